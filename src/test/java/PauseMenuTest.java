import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {
    /**
     * Reads a private boolean field of the running canvas by its name.
     */
    static boolean flag(String name) throws Exception {
        return (Boolean) GameHarness.get(MainCanvas.class, GameHarness.game(), name);
    }

    @Test
    public void thePauseMenuContinuesOpensSettingsAndHelpAndReturnsToTheTitle() throws Exception {
        // On 青石村 with the story flag at 3 no script runs (a running script clears the keys
        // on every frame it draws).
        MainCanvas mc = GameHarness.newGame();
        mc.eventFlags[0] = 3;
        GameHarness.enterMap(3, 5, 2);
        GameHarness.frames(2); // the map loader clears the keys once more after showing the map
        assertFalse(mc.eventRunning);

        // The left soft key opens the pause menu on entry 0.
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue(MainCanvas.menuOpen);
        assertEquals(0, MainCanvas.menuSubIndex);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertFalse("back continues the game", MainCanvas.menuOpen);

        // 游戏设置: the music was off from the start; a volume above 0 turns it on.
        GameHarness.press(GameHarness.LEFT_SOFT);
        // DOWN moves to entry 1, 游戏设置.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(flag("settingsOpen"));
        GameHarness.press(GameHarness.RIGHT);
        // One RIGHT raises the volume from 0 to 1.
        assertEquals(1, MidiPlayer.volume);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertFalse(flag("settingsOpen"));
        // Closing the settings returns to the pause menu, not to the map.
        assertTrue(MainCanvas.musicOn);
        assertTrue(MainCanvas.menuOpen);

        // 游戏帮助: a tab change, then back to the pause menu.
        GameHarness.press(GameHarness.DOWN);
        // The cursor stayed on entry 1 after the settings, so one DOWN reaches 2.
        assertEquals(2, MainCanvas.menuSubIndex);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(flag("helpOpen"));
        GameHarness.press(GameHarness.RIGHT);
        // RIGHT moves to help tab 1.
        assertEquals(1, ((Number) GameHarness.get(MainCanvas.class, mc, "helpIndex")).intValue());
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertFalse(flag("helpOpen"));
        assertTrue(MainCanvas.menuOpen);
        assertEquals(7, GameHarness.state());

        // 继续游戏 closes the menu and starts the map's track again.
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        assertEquals(0, MainCanvas.menuSubIndex);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(MainCanvas.menuOpen);
        // A currentIndex of 0 or above means a track was started.
        assertTrue(((Number) GameHarness.get(MidiPlayer.class, null, "currentIndex")).intValue() >= 0);

        // 回主菜单: the confirm can be declined, and accepting it ends the game.
        GameHarness.press(GameHarness.LEFT_SOFT);
        // UP from entry 0 wraps to entry 3, 回主菜单.
        GameHarness.press(GameHarness.UP);
        assertEquals(3, MainCanvas.menuSubIndex);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(mc.returnToTitleConfirmOpen);
        // The right soft key declines the confirm and leaves the pause menu open.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertFalse(mc.returnToTitleConfirmOpen);
        assertTrue(MainCanvas.menuOpen);
        assertEquals(7, GameHarness.state());
        // FIRE on entry 3 opens the confirm again, and the left soft key accepts it.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.LEFT_SOFT);
        // State 6 is the title.
        assertEquals(6, GameHarness.state());
        assertFalse(MainCanvas.menuOpen);
        assertNull(MainCanvas.partyList);
        assertNull(MainCanvas.heroList[0]);
        // Every story flag is back to 0.
        for (short f : mc.eventFlags)
            assertEquals(0, f);
    }
}
