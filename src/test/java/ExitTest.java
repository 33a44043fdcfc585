/*
 * Walks the title's exit entry through its confirmation screen (52), back to the title on 否 and on
 * to the exit screen (53), then checks that the MIDlet has left MicroEmulator, the game thread is
 * cleared and the host raised no message.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** 退出游戏 ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {
    @Test
    public void exitAsksToConfirmThenShowsTheExitScreenAndEndsTheMidlet() throws Exception {
        Vector requests = new Vector();
        // Records the text of every message the host raises, so the last assertion can see any
        // that exiting caused.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> requests.addElement(text));
        MainCanvas mc = TitleMenuTest.atTitle();
        TitleMenuTest.noSaves();
        MainCanvas.menuSubIndex = 0;
        // From the first entry, LEFT wraps to entry 6.
        GameHarness.press(GameHarness.LEFT);
        assertEquals(6, MainCanvas.menuSubIndex);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(52, GameHarness.state());
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertEquals("否 goes back to the title", 6, GameHarness.state());
        GameHarness.press(GameHarness.FIRE);
        assertEquals(52, GameHarness.state());
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(53, GameHarness.state());
        assertTrue(GameHarness.get(MainCanvas.class, mc, "gameThread") != null);

        javax.microedition.midlet.MIDlet midlet = MainCanvas.midlet;
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(midlet) == null, 5000);
        assertNull(GameHarness.get(MainCanvas.class, mc, "gameThread"));
        // Leaves time for a late message to arrive before the list is checked.
        Thread.sleep(500);
        assertTrue("退出 requests no link: " + requests, requests.isEmpty());
    }
}
