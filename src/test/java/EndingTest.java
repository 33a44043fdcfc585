import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The end: with the story flag at 85, walking to the north rows of map 3 runs the elder's last
 * line, which sets the flag to 95; the fade leads to the ending text (state 14), the scrolling
 * credits (state 24) and the title (state 6).
 */
public class EndingTest {
    @Test
    public void theNorthRowsAtFlag85LeadToTheEndingTextTheCreditsAndTheTitle() throws Exception {
        MainCanvas mc = GameHarness.newGame();
        // At flag 85 the north rows run the elder's last line.
        mc.eventFlags[0] = 85;
        GameHarness.enterMap(3, 4, 4); // row 4, col 4
        GameHarness.frames(2);
        GameHarness.hold(GameHarness.UP, () -> mc.eventRunning, 10000); // walk north until the elder speaks
        // The script started only once the lead reached row 2 or above.
        assertTrue(MainCanvas.heroList[0].tileY <= 2);
        while (mc.eventRunning)
            GameHarness.press(GameHarness.FIRE);
        assertEquals(95, mc.eventFlags[0]);

        GameHarness.waitFor(() -> GameHarness.state() == 14, 10000);
        // The first FIRE only uncovers the text and does not leave state 14.
        GameHarness.press(GameHarness.FIRE); // uncovers the whole text
        assertEquals(14, GameHarness.state());
        // textLine at or past the line count means every line is shown.
        assertTrue("no line left covered", ((Number) GameHarness.get(MainCanvas.class, mc, "textLine")).intValue()
                >= ((String[]) GameHarness.get(MainCanvas.class, mc, "currentTextLines")).length);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(24, GameHarness.state());

        GameHarness.hold(GameHarness.FIRE, () -> GameHarness.state() == 6, 30000); // held, the credits scroll faster
        assertEquals(0, MainCanvas.currentMapId);
        // Back at the title the story flag is reset.
        assertEquals(0, mc.eventFlags[0]);
    }
}
