import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The elder's 小游戏: script command 31 opens the puzzle board (state 28, level 0: cells (1,3) and
 * (4,4) blocked); command 32 then branches on whether it was solved (灵石 gained) or not (a line).
 */
public class PuzzleTest {

    static PuzzleBoard openBoard() throws Exception {
        // Entry 2 of the elder's menu opens the board, with the story flag at 3.
        RestoreAndTravelTest.askElder(3, RestoreAndTravelTest.PUZZLE);
        GameHarness.waitFor(() -> GameHarness.state() == 28, 5000);
        return PuzzleBoard.getInstance();
    }

    /** Slides in each direction in turn, waiting for each slide to stop. */
    static void slide(PuzzleBoard board, String moves) throws Exception {
        for (int i = 0; i < moves.length(); i++) {
            // Each letter maps to its place in URDL, which picks the key below; any other letter
            // gives -1 and an array index out of bounds.
            int key = "URDL".indexOf(moves.charAt(i));
            GameHarness.press(new int[] {GameHarness.UP, GameHarness.RIGHT, GameHarness.DOWN, GameHarness.LEFT}[key]);
            // State 2 means the path is still sliding, and the next key is pressed only after it
            // stops.
            GameHarness.waitFor(() -> board.state != 2, 5000);
        }
    }

    static short[] cursor(PuzzleBoard board) throws Exception {
        return (short[]) GameHarness.get(PuzzleBoard.class, board, "cursor");
    }

    @Test
    public void solvingTheBoardGivesItsReward() throws Exception {
        PuzzleBoard board = openBoard();
        int stones = GameData.getToolCount((short) 9001);
        // Row 0 is where the cursor starts.
        GameHarness.press(GameHarness.UP); // the cursor wraps from row 0 to row 4
        for (int i = 0; i < 3; i++)
            GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE); // start at row 4, col 3
        // State 1 means a path has started.
        assertEquals(1, board.state);
        slide(board, "LURDLURD");
        assertEquals(1, board.state);
        slide(board, "R"); // the last empty cell
        // State 3 means solved, and the game then returns to the map, state 7.
        assertEquals(3, board.state);
        GameHarness.waitFor(() -> GameHarness.state() == 7, 5000);
        GameHarness.waitFor(() -> GameHarness.shown(15) != null, 5000); // 获得物品
        GameHarness.waitFor(() -> GameData.getToolCount((short) 9001) == stones + 1, 2000); // 灵石
        // The rest of the script is pressed through, so the next test does not start with a script
        // running.
        while (MainCanvas.instance.eventRunning)
            GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void aBlockedStartIsRefusedADeadEndUnwindsAndLeavingUnsolvedTakesTheOtherBranch() throws Exception {
        PuzzleBoard board = openBoard();
        int stones = GameData.getToolCount((short) 9001);
        // One DOWN and three RIGHTs from (0,0) reach (1,3).
        GameHarness.press(GameHarness.DOWN);
        for (int i = 0; i < 3; i++)
            GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE); // (1,3) is blocked
        // A blocked start leaves the board in state 0.
        assertEquals(0, board.state);

        // From col 3, two RIGHTs go to col 4 and then wrap to col 0.
        GameHarness.press(GameHarness.UP);
        for (int i = 0; i < 2; i++)
            GameHarness.press(GameHarness.RIGHT); // wraps to (0,0)
        assertArrayEquals(new short[] {0, 0}, cursor(board));
        GameHarness.press(GameHarness.FIRE);
        slide(board, "DRULD");
        GameHarness.press(GameHarness.RIGHT); // stops at (3,2) with 9 cells left and no way on
        // A dead end with cells still empty undoes the whole path.
        GameHarness.waitFor(() -> board.state == 1, 5000); // the path unwinds back to the start
        assertArrayEquals(new short[] {0, 0}, cursor(board));
        short[][] grid = (short[][]) GameHarness.get(PuzzleBoard.class, board, "grid");
        int visited = 0;
        for (int r = 0; r < 5; r++)
            for (int c = 0; c < 5; c++)
                visited += grid[r][c] == 1 ? 1 : 0;
        // Only the start cell is still marked 1.
        assertEquals(1, visited);

        GameHarness.press(GameHarness.RIGHT_SOFT); // leave unsolved
        GameHarness.waitFor(() -> GameHarness.state() == 7, 5000);
        GameHarness.waitFor(() -> GameHarness.shown(0) != null, 5000);
        EventScript line = GameHarness.shown(0);
        assertEquals("没有解开。", MainCanvas.instance.getCurrentScript().names[line.data[6]]);
        while (MainCanvas.instance.eventRunning)
            GameHarness.press(GameHarness.FIRE);
        // Leaving unsolved gives no 灵石.
        assertEquals(stones, GameData.getToolCount((short) 9001));
    }
}
