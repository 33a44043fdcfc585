import static org.junit.Assert.*;

import org.junit.Test;

/** The title menu's own screens; 更多游戏 and 退出游戏 end the MIDlet and are in MoreGamesTest / ExitTest. */
public class TitleMenuTest {
    /** The title with its key delay over; GameHarness.title() starts the game with the music off. */
    static MainCanvas atTitle() throws Exception {
        // An existing title screen is reused; otherwise the game is restarted to the title.
        if (MainCanvas.instance == null || GameHarness.state() != 6)
            GameHarness.title();
        // Keys are ignored until menuDelay reaches 0.
        GameHarness.waitFor(() -> ((Number) GameHarness.get(MainCanvas.class, GameHarness.game(), "menuDelay")).intValue() == 0, 5000);
        GameHarness.frames(1); // the frame that ends the delay clears the keys after it
        return GameHarness.game();
    }

    static void noSaves() {
        // "空" marks a slot as holding no game, which makes the menu skip 读取 (item 1).
        for (int i = 0; i < MainCanvas.saveSlotNames.length; i++)
            MainCanvas.saveSlotNames[i][0] = "空";
    }

    static int item() {
        return MainCanvas.menuSubIndex;
    }

    static int field(String name) throws Exception {
        return ((Number) GameHarness.get(MainCanvas.class, GameHarness.game(), name)).intValue();
    }

    @Test
    public void settingsHelpAndAboutOpenFromTheTitleAndGoBack() throws Exception {
        atTitle();
        noSaves();
        MainCanvas.menuSubIndex = 0;
        // With no saves, item 1 is skipped, so 0 goes to 2 and then to 3.
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(3, item());

        // 游戏设置 after a start with the music off: no track has played, so there is no volume
        // control until the first change selects the title track.
        GameHarness.press(GameHarness.FIRE);
        assertEquals(10, GameHarness.state());
        // The game started with the music off, so no track has played yet and volumeControl is
        // still null.
        assertNull(MidiPlayer.volumeControl);
        assertFalse(MainCanvas.musicOn);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, MidiPlayer.volume);
        assertNotNull(MidiPlayer.volumeControl);
        assertTrue(MainCanvas.musicOn);
        // From 1, five presses would give 6, but the volume stops at 5.
        for (int i = 0; i < 5; i++)
            GameHarness.press(GameHarness.RIGHT);
        assertEquals(5, MidiPlayer.volume);
        // Six presses from 5 stop at 0.
        for (int i = 0; i < 6; i++)
            GameHarness.press(GameHarness.LEFT);
        assertEquals(0, MidiPlayer.volume);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(6, GameHarness.state());
        assertFalse("volume 0 turns the music off", MainCanvas.musicOn);

        // 游戏帮助: three tabs, the third one scrolls and stops at its last page.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(4, item());
        GameHarness.press(GameHarness.FIRE);
        assertEquals(11, GameHarness.state());
        assertEquals(0, field("helpIndex"));
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, field("helpIndex"));
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(2, field("helpIndex"));
        // Sixteen presses go past the last page, so the scroll stops at lines - visibleItemCount.
        for (int i = 0; i < 16; i++)
            GameHarness.press(GameHarness.DOWN);
        int lines = ((String[]) GameHarness.get(MainCanvas.class, GameHarness.game(), "activeHelpTexts")).length;
        assertEquals(lines - field("visibleItemCount"), field("scrollOffset"));
        GameHarness.press(GameHarness.UP);
        assertEquals(lines - field("visibleItemCount") - 1, field("scrollOffset"));
        // RIGHT from the third tab wraps to the first and resets the scroll. LEFT then wraps back
        // to the third.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(0, field("helpIndex"));
        assertEquals(0, field("scrollOffset"));
        GameHarness.press(GameHarness.LEFT);
        assertEquals(2, field("helpIndex"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(6, GameHarness.state());
        // Leaving help resets the tab to the first.
        assertEquals(0, field("helpIndex"));

        // 关于: its lines fit on one page; back returns to the title.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(5, item());
        GameHarness.press(GameHarness.FIRE);
        assertEquals(12, GameHarness.state());
        // The 关于 lines fit on one page, so neither key moves scrollOffset from 0.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(6, GameHarness.state());
        assertEquals(0, field("scrollOffset"));
    }

    @Test
    public void theMenuSkipsLoadWhileNoSlotHoldsAGameAndWraps() throws Exception {
        atTitle();
        noSaves();
        MainCanvas.menuSubIndex = 0;
        // The items run 0 to 6. Moving skips 1, and both ends wrap: LEFT from 0 goes to 6, and
        // RIGHT from 6 goes to 0.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(2, item());
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, item());
        GameHarness.press(GameHarness.LEFT);
        assertEquals(6, item());
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(0, item());

        // One named slot makes item 1 reachable again.
        MainCanvas.saveSlotNames[3][0] = "百紫隆";
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, item());
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(1, item());
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, item());
        // Moving through the items never leaves the title.
        assertEquals(6, GameHarness.state());
    }
}
