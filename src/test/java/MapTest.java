import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Walking on the map: walls and NPCs stop the lead, the map view (#) and the exits between
 * 青石村 (map 3) and 机关林 (map 2). The story flag stands at 3 (after the area event), where no
 * map-3 script starts by itself.
 */
public class MapTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.newGame();
        // Set once for the whole class. Every test below relies on it.
        GameHarness.game().eventFlags[0] = 3;
    }

    static void holdFor(int key, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The limit is a second longer than the hold, so the clock condition, not the timeout,
        // releases the key.
        GameHarness.hold(key, () -> System.currentTimeMillis() > end, millis + 1000);
    }

    @Test
    public void theLeadWalksUntilAWallOrTheElderStopsHim() throws Exception {
        Hero h = MainCanvas.heroList[0];
        GameHarness.enterMap(3, 5, 2); // row 5, col 2; the wall is row 0
        GameHarness.frames(2);
        holdFor(GameHarness.UP, 2500);
        assertEquals(2, h.tileX);
        // Stopped at row 1, just below the wall.
        assertEquals(1, h.tileY);
        int y = h.pixelY;
        // Another half second of UP does not move him even a pixel.
        holdFor(GameHarness.UP, 500);
        assertEquals(y, h.pixelY);

        GameHarness.enterMap(3, 6, 5); // row 6, col 5: the elder stands on the floor at row 3
        GameHarness.frames(2);
        holdFor(GameHarness.UP, 2000);
        assertEquals(5, h.tileX);
        // Row 4, the tile below the elder.
        assertEquals(4, h.tileY);
    }

    @Test
    public void theMapViewOpensOnTheLeadScrollsAndCloses() throws Exception {
        Hero h = MainCanvas.heroList[0];
        GameHarness.enterMap(2, 12, 3); // 机关林 is 34 rows: the view scrolls
        GameHarness.frames(2);
        MapRenderer map = MapRenderer.getInstance();
        GameHarness.press(GameHarness.POUND);
        assertTrue((Boolean) GameHarness.get(MainCanvas.class, GameHarness.game(), "mapViewOpen"));
        // The view starts at half the lead's pixelY, e.g. 288 gives 144.
        assertEquals(h.pixelY >> 1, map.targetY);
        // 34 rows of 12 is 408, minus 120 is 288, the bottom edge.
        GameHarness.hold(GameHarness.DOWN, () -> map.targetY == 34 * 12 - 120, 5000); // the bottom edge
        assertEquals(12, h.tileY); // the arrows scroll the view, not the lead
        GameHarness.press(GameHarness.POUND);
        assertFalse((Boolean) GameHarness.get(MainCanvas.class, GameHarness.game(), "mapViewOpen"));
        // With the view closed, DOWN walks the lead one row again.
        GameHarness.hold(GameHarness.DOWN, () -> h.tileY == 13, 3000);
    }

    @Test
    public void aTapOnTheMapWalksTheShortestWayThere() throws Exception {
        Hero h = MainCanvas.heroList[0];
        GameHarness.enterMap(36, 1, 1); // 异界: an open room of 29 x 17 tiles, the view at its top left
        GameHarness.frames(2);
        // Tiles are 24 pixels and the view is at 0,0, so x 84 and y 315 fall in col 3, row 13.
        GameHarness.game().pointerPressed(3 * 24 + 12, 13 * 24 + 3); // row 13, col 3
        assertEquals("the start, 12 rows and 2 columns", 1 + 12 + 2, h.path.length);
        GameHarness.waitFor(() -> h.tileX == 3 && h.tileY == 13, 10000);
    }

    @Test
    public void theEastGapLeadsToMapTwoAndItsExitBack() throws Exception {
        Hero h = MainCanvas.heroList[0];
        GameHarness.enterMap(3, 9, 8); // row 9, col 8, next to the gap at col 9
        GameHarness.frames(2);
        // Walking right reaches the gap and starts a map change.
        GameHarness.hold(GameHarness.RIGHT, () -> GameHarness.state() == 9, 5000);
        GameHarness.waitFor(() -> GameHarness.state() == 7, 20000);
        GameHarness.frames(2);
        assertEquals(2, MainCanvas.currentMapId);
        assertEquals(8, h.tileX);
        // Arrival on map 2 at row 31, col 8.
        assertEquals(31, h.tileY);
        assertEquals(3, h.getDirection());

        // Walking right again takes map 2's exit back.
        GameHarness.hold(GameHarness.RIGHT, () -> GameHarness.state() == 9, 5000);
        GameHarness.waitFor(() -> GameHarness.state() == 7, 20000);
        GameHarness.frames(2);
        assertEquals(3, MainCanvas.currentMapId);
        assertEquals(8, h.tileX);
        assertEquals(9, h.tileY);
    }
}
