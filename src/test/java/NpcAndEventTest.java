import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scripts of 青石村 (map 3): the arrival line and the help page, the area event on rows 7-8
 * (百紫英 joins, a full-screen picture, items and money gained and lost) and the elder 村长's line
 * and choice.
 */
public class NpcAndEventTest {
    /**
     * All tests share one game, and each sets the story flag and the map itself, so they can run
     * in any order.
     */
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.newGame();
    }

    /** Presses OK until the running script ends. */
    static void confirmToTheEnd(MainCanvas mc) throws Exception {
        // Capped at 30 presses, so a script that never ends fails the assertion instead of
        // hanging.
        for (int i = 0; mc.eventRunning && i < 30; i++)
            GameHarness.press(GameHarness.FIRE);
        assertFalse(mc.eventRunning);
        GameHarness.frames(2); // the frame that ends a script clears the keys
    }

    @Test
    public void arrivalShowsALineThenTheTwoPageHelpThatTheRightSoftKeyCloses() throws Exception {
        MainCanvas mc = GameHarness.game();
        mc.eventFlags[0] = 1; // after map 0
        // The arguments are map, row, col: row 5, col 0 is where a new game arrives.
        GameHarness.enterMap(3, 5, 0);
        GameHarness.frames(2);
        GameHarness.waitFor(() -> GameHarness.shown(0) != null, 5000);
        // shown(0) is the line box, and its data[6] indexes the running script's names.
        assertEquals("回到村里了。", mc.getCurrentScript().names[GameHarness.shown(0).data[6]]);
        for (int i = 0; GameHarness.shown(19) == null && i < 10; i++)
            GameHarness.press(GameHarness.FIRE);
        assertNotNull(GameHarness.shown(19));
        // cycleStep 0 and 1 are the two help pages; FIRE steps 0 to 1 and wraps back to 0, so only
        // the right soft key closes the help.
        assertEquals(0, ((Number) GameHarness.get(MenuScreen.class, null, "cycleStep")).intValue());
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, ((Number) GameHarness.get(MenuScreen.class, null, "cycleStep")).intValue());
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, ((Number) GameHarness.get(MenuScreen.class, null, "cycleStep")).intValue());
        assertTrue(mc.eventRunning);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(() -> !mc.eventRunning, 3000);
        // Closing the help moves the story flag from 1 to 2.
        assertEquals(2, mc.eventFlags[0]);
    }

    @Test
    public void walkingSouthStartsTheAreaEventThatBringsAMemberAPictureItemsAndMoney() throws Exception {
        MainCanvas mc = GameHarness.game();
        mc.eventFlags[0] = 2; // after the help page
        GameHarness.enterMap(3, 5, 2);
        GameHarness.frames(2);
        int party = MainCanvas.partyList.length, money = GameData.money;
        int token = GameData.getGainedAmount((short) 4002), stone = GameData.getGainedAmount((short) 9001);
        // The event covers rows 7 and 8, so holding DOWN from row 5 stops where the script starts,
        // on row 7.
        GameHarness.hold(GameHarness.DOWN, () -> mc.eventRunning, 5000);
        assertEquals(7, MainCanvas.heroList[0].tileY);
        GameHarness.waitFor(() -> TransitionHelper.titleImage != null, 5000);
        assertEquals(party + 1, MainCanvas.partyList.length);
        assertEquals(1, MainCanvas.partyList[party].phase); // 百紫英
        // A width of 240 is the full screen width.
        assertEquals(240, TransitionHelper.titleImage.getWidth()); // /chatu1.gxz
        confirmToTheEnd(mc);
        assertNull(TransitionHelper.titleImage);
        assertEquals(token + 1, GameData.getGainedAmount((short) 4002));
        assertEquals(stone + 1, GameData.getGainedAmount((short) 9001));
        // The same script gives 200 and takes 50.
        assertEquals(money + 200 - 50, GameData.money);
        assertEquals(3, mc.eventFlags[0]);
    }

    @Test
    public void okNearTheElderGivesHisLineAndAChoiceThatLeaveEnds() throws Exception {
        MainCanvas mc = GameHarness.game();
        mc.eventFlags[0] = 3;
        GameHarness.enterMap(3, 3, 7); // row 3, col 7: two tiles east of him, outside his circle
        GameHarness.frames(2);
        Enemy elder = mc.npcList[0];
        // From two tiles east, OK starts nothing.
        GameHarness.press(GameHarness.FIRE);
        // Leaves time for a script to start if OK had started one.
        Thread.sleep(300);
        assertFalse(mc.eventRunning);
        // One step west, to col 6, brings the lead within the elder's circle.
        GameHarness.hold(GameHarness.LEFT, () -> MainCanvas.heroList[0].tileX == 6, 3000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.shown(0) != null, 5000);
        assertEquals("需要帮忙吗？", mc.getCurrentScript().names[GameHarness.shown(0).data[6]]);
        assertEquals(1, elder.getDirection()); // he turned to the lead
        for (int i = 0; GameHarness.shown(1) == null && i < 10; i++)
            GameHarness.press(GameHarness.FIRE);
        EventScript choice = GameHarness.shown(1);
        // phase counts the caption characters written so far, so it reaches the length once the
        // caption is complete.
        GameHarness.waitFor(() -> choice.phase == choice.caption.length(), 3000); // 做什么？ written out
        assertEquals(5, choice.texts.length);
        assertEquals(0, choice.selected);
        for (int i = 0; i < 4; i++)
            GameHarness.press(GameHarness.DOWN);
        assertEquals(4, choice.selected); // 离开
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> !mc.eventRunning, 3000);
        assertEquals(7, GameHarness.state());
        assertEquals(3, MainCanvas.currentMapId);
        // Leaving the elder changes no story flag.
        assertEquals(3, mc.eventFlags[0]);
    }

    /** Runs a script of its own from row 1 on 青石村, as a script that fires runs, and waits for its end. */
    static void run(MainCanvas mc, short[][] rows, GameHarness.Condition during) throws Exception {
        // The map is entered first, because the loader fills scriptList with the map's own
        // scripts; slot 0 is swapped only after that.
        GameHarness.enterMap(3, 5, 2);
        SequenceCursor script = new SequenceCursor();
        script.table = rows;
        // Row 0 is the gate, so running starts at row 1.
        script.index = 1;
        SequenceCursor[] scripts = (SequenceCursor[]) GameHarness.get(MainCanvas.class, mc, "scriptList");
        SequenceCursor kept = scripts[0];
        scripts[0] = script;
        mc.scriptIndex = 0;
        // Setting the index and the running flag starts the script the way a firing script is
        // started.
        mc.eventRunning = true;
        try {
            GameHarness.waitFor(during, 5000);
            confirmToTheEnd(mc);
        } finally {
            // The map's own script goes back even when an assertion fails, so later tests on map 3
            // still find it.
            scripts[0] = kept;
        }
    }

    @Test
    public void aCommandOnAMissingPersonEndsAndTheScriptGoesOnRowByRow() throws Exception {
        MainCanvas mc = GameHarness.game();
        int money = GameData.money;
        short[][] rows = {{9, 99, 2}, // a gate that keeps it from firing again on the map
                {-1, 2, 5, 9, 1, 3, 0, 0, 0}, // nobody 5/9 to animate
                {-1, 4, 5, 9, 0, 2, 2, 0}, // nor to walk
                {1, 5, 0, 0, -1, 2}, // the lead turns; a timer of 1 advances once
                {-1, 15, 0, 1, 200, 0, 0, 0}, {-100}, {0}};
        // Command 15 shows the gain notice, which proves the rows before it ran through.
        run(mc, rows, () -> GameHarness.shown(15) != null);
        assertEquals(money + 200, GameData.money);
        // taking away with data[2] set names nothing; a row that does not wait may stand before the end
        short[][] take = {{9, 99, 2}, {-1, 23, 1, 0, 0, 0, 0, 0}, {0, 21}, {-100}, {0}};
        // Waits for the take notice to reach phase 12, which happens after the row that does not
        // wait.
        run(mc, take, () -> GameHarness.shown(23) != null && GameHarness.shown(23).phase == 12);
        // The take named nothing, so money is unchanged.
        assertEquals(money + 200, GameData.money);
        assertTrue(mc.effectList.isEmpty());
        assertEquals(7, GameHarness.state());
    }
}
