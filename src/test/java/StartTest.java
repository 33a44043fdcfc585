import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoSoundChoiceSplashAndLoadingReachTheTitleMenu() throws Exception {
        GameHarness.game();
        GameHarness.waitFor(() -> GameHarness.state() == 51, 10000);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(3, MidiPlayer.volume);
        GameHarness.waitFor(() -> GameHarness.state() == 15, 10000);
        GameHarness.waitFor(() -> GameHarness.state() == 6, 30000);
    }
}
