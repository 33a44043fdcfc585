/*
 * Picks the title menu's third entry with no saves present and confirms it, then checks that the
 * first reported message carries the link, that the MIDlet's context disappears and that the game
 * thread is cleared.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** 更多游戏 hands a link to the phone and ends the MIDlet, so it has a JVM of its own. */
public class MoreGamesTest {
    @Test
    public void moreGamesRequestsTheLinkAndEndsTheMidlet() throws Exception {
        Vector requests = new Vector();
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> requests.addElement(text));
        MainCanvas mc = TitleMenuTest.atTitle();
        TitleMenuTest.noSaves();
        MainCanvas.menuSubIndex = 0;
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(2, MainCanvas.menuSubIndex);

        // Kept before FIRE so that the later context lookup uses the instance that was running.
        javax.microedition.midlet.MIDlet midlet = MainCanvas.midlet;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> !requests.isEmpty(), 5000);
        assertTrue(String.valueOf(requests.elementAt(0)), ((String) requests.elementAt(0)).contains("http://go.i139.cn/"));
        GameHarness.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(midlet) == null, 5000);
        assertNull(GameHarness.get(MainCanvas.class, mc, "gameThread"));
    }
}
