import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Leaving the game (another screen comes up, pauseApp) and coming back (startApp). */
public class SuspendResumeTest {
    static int frame() throws Exception {
        return ((Number) GameHarness.get(MainCanvas.class, null, "animFrame")).intValue();
    }

    /** What the phone does on an interrupt: its own screen takes the display, then pauseApp. */
    static void leave(MainCanvas mc) throws Exception {
        // Another screen takes the display before pauseApp, so canvasVisible is false first, in
        // the same order as on a phone.
        Display.getDisplay(MainCanvas.midlet).setCurrent(new Form("call"));
        GameHarness.waitFor(() -> !mc.canvasVisible, 5000);
        org.microemu.MIDletBridge.getMIDletAccess(MainCanvas.midlet).pauseApp();
        // The sleep lets a frame already in progress finish. After that, animFrame must not change
        // for 500 ms.
        Thread.sleep(300);
        int frame = frame();
        Thread.sleep(500);
        assertEquals("the game loop stops", frame, frame());
    }

    /** Coming back: startApp restarts the loop and shows the canvas again. */
    static void comeBack(MainCanvas mc) throws Exception {
        // startApp alone has to restart the loop and bring the canvas back.
        org.microemu.MIDletBridge.getMIDletAccess(MainCanvas.midlet).startApp();
        GameHarness.waitFor(() -> mc.canvasVisible && Display.getDisplay(MainCanvas.midlet).getCurrent() == mc, 5000);
        int frame = frame();
        // The loop counts as running again only once animFrame moves on.
        GameHarness.waitFor(() -> frame() != frame, 5000);
    }

    @Test
    public void theGamePausesWhenLeftAndGoesOnWhenResumed() throws Exception {
        // On the title nothing is paused but the loop; it answers keys again afterwards.
        MainCanvas mc = TitleMenuTest.atTitle();
        leave(mc);
        // Leaving from the title opens no pause menu.
        assertFalse(MainCanvas.menuOpen);
        comeBack(mc);
        assertEquals(6, GameHarness.state());
        // Item 0 starts a new game, which lands in state 7 on map 0.
        MainCanvas.menuSubIndex = 0;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.state() == 7 && MainCanvas.currentMapId == 0, 20000);

        // On a map the pause menu comes up and stays until the player continues.
        GameHarness.waitFor(() -> mc.eventRunning, 5000);
        leave(mc);
        assertTrue(MainCanvas.menuOpen);
        assertEquals(0, MainCanvas.menuSubIndex);
        comeBack(mc);
        assertEquals(7, GameHarness.state());
        assertTrue(MainCanvas.menuOpen);
        // One OK closes the pause menu, and the game stays on the map.
        GameHarness.press(GameHarness.FIRE);
        assertFalse(MainCanvas.menuOpen);
        assertEquals(7, GameHarness.state());
    }
}
