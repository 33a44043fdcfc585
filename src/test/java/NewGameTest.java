/*
 * Starts a new game and confirms through the opening script until state 30. It waits for the
 * cutscene step to reach 21, then confirms past it, and checks that the lead is on map 3 at column
 * 0, row 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void aNewGameRunsMapZerosScriptAndTheOpeningAndArrivesOnMapThree() throws Exception {
        MainCanvas mc = GameHarness.newGame();
        GameHarness.waitFor(() -> mc.eventRunning, 5000);
        while (GameHarness.state() == 7)
            GameHarness.press(GameHarness.FIRE);
        assertEquals(30, GameHarness.state());
        GameHarness.waitFor(() -> ((Number) GameHarness.get(MainCanvas.class, null, "cutsceneState")).intValue() >= 21, 60000);
        while (GameHarness.state() == 30)
            GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.state() == 7 && MainCanvas.currentMapId == 3, 30000);
        assertEquals(0, MainCanvas.heroList[0].tileX);
        assertEquals(5, MainCanvas.heroList[0].tileY);
    }
}
