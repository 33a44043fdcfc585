import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The things of 机关林 (map 2, things_2.dat), used with OK or by stepping on them: the chest, the
 * key spot and the locked door, the lever and the lift, the marker and the wall picture, the
 * moving platform, the candle and the dog. Each keeps its state in MainCanvas.flagBits.
 */
public class ThingsTest {
    /**
     * These are the phase values that thing() matches; the dog uses 101.
     */
    static final int PLATFORM = 0, DOOR = 1, MARKER = 2, LIFT = 4, CHEST = 5, WALL = 6, LEVER = 7, CANDLE = 8, DOG = 101;

    /**
     * All tests share one game, and JUnit does not fix their order. Each test therefore sets the
     * flags it relies on before entering the map.
     */
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.newGame();
    }

    /**
     * Returns the first side object with this phase, or null if the map has none.
     */
    static Pawn thing(int phase) {
        Pawn[] things = MainCanvas.instance.sideObjects;
        for (int i = 0; i < things.length; i++)
            if (things[i].phase == phase)
                return things[i];
        return null;
    }

    /**
     * Values as the tests read them: the door's cells go from 0 to -1 when it opens, and the
     * lift's rows switch between 0 and 1.
     */
    static int block(int row, int col) {
        return MapRenderer.getInstance().getLayer(2).blockGrid[row][col];
    }

    /** Presses OK and then OK until the script it starts has ended. */
    static void use(MainCanvas mc) throws Exception {
        // Waits up to 3 s for a script to start, then pages through it with at most 30 more
        // presses.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> mc.eventRunning, 3000);
        for (int i = 0; mc.eventRunning && i < 30; i++)
            GameHarness.press(GameHarness.FIRE);
        assertFalse(mc.eventRunning);
        GameHarness.frames(2); // the frame that ends a script clears the keys
    }

    /** Enters map 2 with the story flag after the boss (4), where no map-2 script starts by itself. */
    static MainCanvas afterTheBoss(int row, int col) throws Exception {
        MainCanvas mc = GameHarness.game();
        // The story flag is set before entering, because map scripts are chosen on entry.
        mc.eventFlags[0] = 4;
        GameHarness.enterMap(2, row, col);
        GameHarness.frames(2);
        return mc;
    }

    @Test
    public void theChestGivesItsItemsOnceAndStaysOpenAfterAReload() throws Exception {
        MainCanvas mc = GameHarness.game();
        // The flag is set before the map loads, so the door is already open when it does.
        Pawn.setFlag(DOOR, 0, 1); // the door to its room is open
        afterTheBoss(22, 3);
        // Counts are read first because earlier tests may already have given these items.
        int stone = GameData.getGainedAmount((short) 9001), bone = GameData.getGainedAmount((short) 9002);
        assertEquals(0, thing(CHEST).mode);
        use(mc);
        assertEquals(stone + 1, GameData.getGainedAmount((short) 9001));
        assertEquals(bone + 1, GameData.getGainedAmount((short) 9002));
        assertEquals(1, Pawn.queryFlag(CHEST, 0));
        assertEquals(1, thing(CHEST).mode); // drawn open

        // Re-entering reloads the map. The chest is drawn open from its flag, and OK then starts
        // no script and gives nothing.
        GameHarness.enterMap(2, 22, 3);
        GameHarness.frames(2);
        assertEquals(1, thing(CHEST).mode);
        GameHarness.press(GameHarness.FIRE);
        // Nothing is expected to start, so a fixed wait is used in place of waitFor.
        Thread.sleep(300);
        assertFalse(mc.eventRunning);
        assertEquals(stone + 1, GameData.getGainedAmount((short) 9001));
    }

    @Test
    public void theDoorStaysLockedUntilTheKeyFromItsSpotOpensItAndChuYiJoins() throws Exception {
        MainCanvas mc = GameHarness.game();
        Hero h = MainCanvas.heroList[0];
        Pawn.setFlag(DOOR, 0, 0);
        // eventFlags[1] becomes 1 when the key is taken. It is cleared here so the key spot works
        // even after another test.
        mc.eventFlags[1] = 0;
        afterTheBoss(20, 3); // in front of the door (row 21, cols 2-3)
        assertEquals(0, block(21, 2));
        use(mc); // 门锁着，要钥匙。
        assertEquals(0, Pawn.queryFlag(DOOR, 0));

        GameHarness.hold(GameHarness.UP, () -> h.tileY == 18, 3000);
        GameHarness.hold(GameHarness.RIGHT, () -> h.tileX == 6, 3000); // the key spot
        use(mc);
        assertEquals(1, mc.eventFlags[1]);
        assertEquals(1, GameData.getGainedAmount((short) 4001)); // 钥匙

        GameHarness.hold(GameHarness.LEFT, () -> h.tileX == 3, 3000);
        GameHarness.hold(GameHarness.DOWN, () -> h.tileY == 20, 3000);
        int party = MainCanvas.partyList.length;
        // Any exception from emptying the list would be printed rather than thrown, so stderr is
        // captured and searched. The finally block restores stderr even if use() fails.
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try {
            use(mc); // the key was the last 任务物品: taking it empties that list
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("Exception"));
        assertEquals(1, Pawn.queryFlag(DOOR, 0));
        assertEquals(-1, block(21, 2));
        assertEquals(-1, block(21, 3));
        assertEquals(0, GameData.getGainedAmount((short) 4001));
        // The new member is appended at the old length.
        assertEquals(party + 1, MainCanvas.partyList.length);
        assertEquals(3, MainCanvas.partyList[party].phase); // 楚情
        assertEquals(85, mc.eventFlags[0]);
        GameHarness.hold(GameHarness.DOWN, () -> h.tileY == 22, 3000); // through the door
    }

    @Test
    public void aDoorOfTheSecondSetOpensAndClosesWithItsOwnClips() throws Exception {
        Pawn.setFlag(DOOR, 0, 0);
        afterTheBoss(20, 3);
        Pawn door = thing(DOOR);
        // A sixth value of 1 moves the door to the second set of clips, so startIndex is 4 + mode:
        // closed 0, opening 1, closing 2 and open 3.
        door.applyConfig(new short[] {1, 0, 21, 2, 0, 0, 1}); // the door's row with a sixth value of 1
        assertEquals(4 + 0, door.startIndex); // closed
        EventScript use = new EventScript();
        // Each run of command 12 toggles the door: from closed it opens, and from open it closes.
        use.data = new short[] {-1, 12, DOOR, 0, 0, 0, 0}; // script command 12 on the door, as its script has it
        TransitionHelper.applyAction(use);
        assertEquals(4 + 1, door.startIndex); // opening
        // Mode 3 is reached only when the opening clip has finished.
        GameHarness.waitFor(() -> door.mode == 3, 3000);
        assertEquals(4 + 3, door.startIndex); // open
        TransitionHelper.applyAction(use);
        assertEquals(4 + 2, door.startIndex); // closing
        GameHarness.waitFor(() -> door.mode == 0, 3000);
        assertEquals(4 + 0, door.startIndex);
    }

    @Test
    public void eachPullOfTheLeverMovesTheLiftOneStep() throws Exception {
        // Each pull flips the lever flag and moves the lift one 24-pixel row down, then back up.
        MainCanvas mc = afterTheBoss(12, 3); // below the lever (row 11, col 3)
        Pawn lift = thing(LIFT);
        int y = lift.pixelY;
        assertEquals(1, block(11, 8));
        use(mc);
        assertEquals(1, Pawn.queryFlag(LEVER, 0));
        assertEquals(y + 24, lift.pixelY); // one row down
        // The lift's blocking cell moves from row 11 to row 14 as the lift goes down.
        assertEquals(0, block(11, 8));
        assertEquals(1, block(14, 8));
        use(mc);
        assertEquals(0, Pawn.queryFlag(LEVER, 0));
        assertEquals(y, lift.pixelY); // back
        assertEquals(0, Pawn.queryFlag(LIFT, 0));
    }

    @Test
    public void theMarkerShowsAndHidesTheWallPicture() throws Exception {
        MainCanvas mc = afterTheBoss(6, 2); // on the marker
        use(mc);
        assertEquals(1, thing(MARKER).mode); // lit
        assertEquals(1, thing(WALL).mode); // drawn
        use(mc);
        assertEquals(0, thing(MARKER).mode);
        // The hidden wall picture uses mode 2, not 0.
        assertEquals(2, thing(WALL).mode); // not drawn
    }

    @Test
    public void steppingOnThePlatformCarriesTheLeadAcrossTheWater() throws Exception {
        MainCanvas mc = afterTheBoss(5, 4); // the platform waits at row 4, col 4
        Hero h = MainCanvas.heroList[0];
        assertEquals(0, block(3, 4)); // water
        // Holding UP walks onto the platform, and the script starts as soon as the lead steps on
        // it.
        GameHarness.hold(GameHarness.UP, () -> mc.eventRunning, 3000);
        GameHarness.waitFor(() -> !mc.eventRunning, 5000);
        assertEquals(1, Pawn.queryFlag(PLATFORM, 0));
        assertEquals(4, h.tileX);
        assertEquals(2, h.tileY);
        GameHarness.hold(GameHarness.UP, () -> h.tileY == 1, 3000); // the north shore
    }

    @Test
    public void theCandleIsLitAndBlownOut() throws Exception {
        MainCanvas mc = afterTheBoss(1, 2);
        use(mc); // 点亮了蜡烛。
        assertEquals(1, Pawn.queryFlag(CANDLE, 0));
        assertEquals(1, thing(CANDLE).mode);
        use(mc); // 吹灭了蜡烛。
        assertEquals(0, Pawn.queryFlag(CANDLE, 0));
        assertEquals(0, thing(CANDLE).mode);
    }

    @Test
    public void theDogWalksAlongRowSixteen() throws Exception {
        afterTheBoss(12, 3);
        Pawn dog = thing(DOG);
        int x = dog.pixelX;
        GameHarness.waitFor(() -> dog.pixelX != x, 5000);
        assertEquals(17 * 24, dog.pixelY);
        // Tile centres of columns 2 to 7: 2 * 24 + 12 = 60 up to 7 * 24 + 12 = 180.
        assertTrue(dog.pixelX >= 2 * 24 + 12 && dog.pixelX <= 7 * 24 + 12);
    }
}
