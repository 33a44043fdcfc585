/*
 * Runs a 5x5 sliding path puzzle on one shared instance from getInstance. The player picks an
 * empty start cell, then picks a direction, and the path slides through empty cells until
 * something blocks it. Each cell passed is marked visited and added to path. update moves through
 * the states in `state`: 0 choose start, 1 choose direction, 2 sliding, 3 every free cell filled,
 * 4 dead end, where the path unwinds. render draws whatever that state shows. loadLevel must run
 * before render, because the three images it loads are static and render uses them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PuzzleBoard {
    /**
     * Each pair is {row, col} of a blocked cell for level 0. The next two arrays do the same for
     * levels 1 and 2. Any other level number leaves the grid with no blocked cells.
     */
    private static short[][] level0Cells = { { 1, 3 }, { 4, 4 } };
    private static short[][] level1Cells = { { 1, 1 }, { 1, 3 }, { 3, 1 }, { 3, 2 }, { 3, 4 }, { 4, 4 } };
    private static short[][] level2Cells = { { 0, 2 }, { 0, 3 }, { 0, 4 }, { 4, 0 }, { 4, 1 } };
    private int level = 0;
    /**
     * The four has* flags are set only by refreshNeighbors and say whether the cell next to the
     * cursor on that side is in bounds and empty. update gates direction input on them, and render
     * draws an arrow for each flag that is set.
     */
    private boolean hasUp = false;
    private boolean hasDown = false;
    private boolean hasRight = false;
    private boolean hasLeft = false;
    /**
     * Public, so other code can read or reset the phase. Values 0 to 4 match the cases in update
     * and render.
     */
    public byte state = 0;
    // Cell values: 0 = empty, 1 = visited, 2 = blocked
    private short[][] grid = new short[5][5];
    /**
     * Ordered {row, col} entries from the start cell to the current cell. It is null until a start
     * cell is confirmed, and the last entry always equals the cursor while sliding.
     */
    private short[][] path;
    /**
     * Holds {row, col}. In state 0 it is the selection box, and after that it is the head of the
     * path.
     */
    private short[] cursor = { 0, 0 };
    public static Image boardImage;
    private static Image tileImage;
    private static Image markImage;
    private static PuzzleBoard instance;
    /**
     * Tick countdown that paces sliding, unwinding and the finish delay. Each phase resets it to
     * 1, so a step happens on every update call.
     */
    private int moveDelay = 1;
    /**
     * Direction codes used by state 2: 0 up, 1 right, 2 down, 3 left.
     */
    private int pendingDirection = 0;
    /**
     * Set by render and read only when drawing arrows, so the arrows follow the board origin of
     * the last frame.
     */
    private int boardX = 0;
    private int boardY = 0;

    public static PuzzleBoard getInstance() {
        if (instance == null) instance = new PuzzleBoard(); 
        return instance;
    }

    /**
     * Resets all puzzle state for the given level and then marks that level's blocked cells with
     * 2. The grid and cursor are new arrays, so no visited marks or cursor position carry over
     * from an earlier attempt.
     */
    public final void loadLevel(int level) {
        this.level = level;
        // The images are loaded once and shared across all levels and resets.
        if (boardImage == null) {
            boardImage = DrawUtil.loadImage("/ui/xiaoyouxi_a.gxz");
            tileImage = DrawUtil.loadImage("/ui/xiaoyouxi_b.gxz");
            markImage = DrawUtil.loadImage("/ui/xiaoyouxi_c.gxz");
        }
        this.state = 0;
        this.path = null;
        this.moveDelay = 1;
        this.grid = new short[5][5];
        this.cursor = new short[] { 0, 0 };
        switch (this.level) {
            case 0: 
                for (int i = 0; i < level0Cells.length; i++) grid[level0Cells[i][0]][level0Cells[i][1]] = (short) 2; 
                break;
            case 1: 
                for (int i = 0; i < level1Cells.length; i++) grid[level1Cells[i][0]][level1Cells[i][1]] = (short) 2; 
                break;
            case 2: 
                for (int i = 0; i < level2Cells.length; i++) grid[level2Cells[i][0]][level2Cells[i][1]] = (short) 2; 
        }
    }

    /**
     * Cell (row, col) is drawn at x + 18 + col*32 and 58 + row*32. For example, with x = 0, cell
     * (2, 3) goes at (114, 122). The grid origin is 58 pixels down whatever y is.
     */
    public final void render(Graphics graphics, int x, int y) {
        boardX = x + 18;
        boardY = 58;
        MenuScreen.drawFrame2(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - MainCanvas.fontHeight - 8);
        // The board image is drawn at x, and a mirrored copy is drawn right after it, so the two
        // halves form one background twice the image width.
        graphics.drawImage(boardImage, x, 40, Graphics.LEFT | Graphics.TOP);
        DrawUtil.drawRegion(graphics, boardImage, 0, 0, boardImage.getWidth(), boardImage.getHeight(), x + boardImage.getWidth(), 40, Sprite.TRANS_MIRROR);
        graphics.setColor(8833457);
        graphics.fillRect(4, MainCanvas.screenHeight - MainCanvas.fontHeight - 8, MainCanvas.screenWidth - 8, MainCanvas.fontHeight + 4);
        MenuScreen.drawDivider(graphics, 0, MainCanvas.screenHeight - MainCanvas.fontHeight - 8, MainCanvas.screenWidth);
        DrawUtil.setTextColor(1521225);
        DrawUtil.drawText(graphics, "2\u30014\u30016\u30018\u9009\u62e9\u65b9\u5411     0\u952e\u91cd\u7f6e", MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - MainCanvas.fontHeight - 6, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(MenuScreen.confirmButtonImage, 0, MainCanvas.screenHeight - MenuScreen.confirmButtonImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(MenuScreen.backButtonImage, MainCanvas.screenWidth - MenuScreen.backButtonImage.getWidth(), MainCanvas.screenHeight - MenuScreen.backButtonImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        int row;
        int col;
        switch (this.state) {
            case 0: 
                int cursorX = x + 18 + (this.cursor[1] << 5);
                int cursorY = 58 + (this.cursor[0] << 5);
                int outlineSize = 30;
                graphics.setColor(8190719);
                // Blinking cursor outline
                if ((MainCanvas.frameCounter / 2 & 0x1) == 0) {
                    graphics.drawLine(cursorX, cursorY, cursorX + outlineSize, cursorY);
                    graphics.drawLine(cursorX, cursorY + outlineSize, cursorX + outlineSize, cursorY + outlineSize);
                    graphics.drawLine(cursorX, cursorY, cursorX, cursorY + outlineSize);
                    graphics.drawLine(cursorX + outlineSize, cursorY, cursorX + outlineSize, cursorY + outlineSize);
                } else {
                    cursorX++;
                    cursorY++;
                    outlineSize -= 2;
                    graphics.drawLine(cursorX, cursorY, cursorX + outlineSize, cursorY);
                    graphics.drawLine(cursorX, cursorY + outlineSize, cursorX + outlineSize, cursorY + outlineSize);
                    graphics.drawLine(cursorX, cursorY, cursorX, cursorY + outlineSize);
                    graphics.drawLine(cursorX + outlineSize, cursorY, cursorX + outlineSize, cursorY + outlineSize);
                }
                for (row = 0; row < grid.length; row++) {
                    for (col = 0; col < grid[row].length; col++) {
                        drawCell(graphics, x + 18 + (col << 5), 58 + (row << 5), grid[row][col]);
                    }
                }
                return;
            case 1: 
                for (row = 0; row < grid.length; row++) {
                    for (col = 0; col < grid[row].length; col++) {
                        drawCell(graphics, x + 18 + (col << 5), 58 + (row << 5), grid[row][col]);
                    }
                }
                // Each arrow is centred in the 32-pixel neighbour cell and shifted outward by
                // frameCounter % 3, which is 0 to 2 pixels, so it bobs in the direction of travel.
                // The up, down and right arrows are rotated or mirrored copies of one image, and
                // the left arrow uses the image as it stands.
                if (this.hasUp) DrawUtil.drawRegion(graphics, MenuScreen.arrowImage, 0, 0, MenuScreen.arrowImage.getWidth(), MenuScreen.arrowImage.getHeight(), this.boardX + (this.cursor[1] << 5) + (32 - MenuScreen.arrowImage.getWidth()) / 2, this.boardY + (this.cursor[0] - 1 << 5) + (32 - MenuScreen.arrowImage.getHeight()) / 2 - MainCanvas.frameCounter % 3, Sprite.TRANS_ROT90);
                if (this.hasDown) DrawUtil.drawRegion(graphics, MenuScreen.arrowImage, 0, 0, MenuScreen.arrowImage.getWidth(), MenuScreen.arrowImage.getHeight(), this.boardX + (this.cursor[1] << 5) + (32 - MenuScreen.arrowImage.getWidth()) / 2, this.boardY + (this.cursor[0] + 1 << 5) + (32 - MenuScreen.arrowImage.getHeight()) / 2 + MainCanvas.frameCounter % 3, Sprite.TRANS_ROT270);
                if (this.hasLeft) graphics.drawImage(MenuScreen.arrowImage, this.boardX + (this.cursor[1] - 1 << 5) + (32 - MenuScreen.arrowImage.getWidth()) / 2 - MainCanvas.frameCounter % 3, this.boardY + (this.cursor[0] << 5) + (32 - MenuScreen.arrowImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                if (this.hasRight) DrawUtil.drawRegion(graphics, MenuScreen.arrowImage, 0, 0, MenuScreen.arrowImage.getWidth(), MenuScreen.arrowImage.getHeight(), this.boardX + (this.cursor[1] + 1 << 5) + (32 - MenuScreen.arrowImage.getWidth()) / 2 + MainCanvas.frameCounter % 3, this.boardY + (this.cursor[0] << 5) + (32 - MenuScreen.arrowImage.getHeight()) / 2, Sprite.TRANS_MIRROR);
                return;
            case 2: 
                for (row = 0; row < grid.length; row++) {
                    for (col = 0; col < grid[row].length; col++) {
                        drawCell(graphics, x + 18 + (col << 5), 58 + (row << 5), grid[row][col]);
                    }
                }
                return;
            case 3: 
                // In the finished state the cells are drawn only on frames divisible by 3, so the
                // filled board flashes.
                if (MainCanvas.frameCounter % 3 != 0) return;
                for (row = 0; row < grid.length; row++) {
                    for (col = 0; col < grid[row].length; col++) {
                        drawCell(graphics, x + 18 + (col << 5), 58 + (row << 5), grid[row][col]);
                    }
                }
                return;
            case 4: 
                for (row = 0; row < grid.length; row++) {
                    for (col = 0; col < grid[row].length; col++) {
                        drawCell(graphics, x + 18 + (col << 5), 58 + (row << 5), grid[row][col]);
                    }
                }
                return;

        }
    }

    /**
     * Handles one tick of input and phase logic. Keys are taken with consumeKey, and because ||
     * short-circuits, when the first key code of a pair is consumed the second is left for a later
     * call.
     */
    public final void update() {
        switch (state) {
            case 0: 
                if ((MainCanvas.consumeKey(11)) || (MainCanvas.consumeKey(2))) {
                    // Moving up from row 0 wraps to row 4, and moving down from row 4 wraps to row
                    // 0. The column checks below also use grid.length, which is correct only
                    // because the grid is square.
                    this.cursor[0] = ((short)(this.cursor[0] - 1));
                    if (this.cursor[0] < 0) {
                        this.cursor[0] = ((short)(this.grid.length - 1));
                    }
                }
                if ((MainCanvas.consumeKey(13)) || (MainCanvas.consumeKey(8))) {
                    this.cursor[0] = ((short)(this.cursor[0] + 1));
                    if (this.cursor[0] >= this.grid.length) {
                        this.cursor[0] = 0;
                    }
                }
                if ((MainCanvas.consumeKey(10)) || (MainCanvas.consumeKey(4))) {
                    this.cursor[1] = ((short)(this.cursor[1] - 1));
                    if (this.cursor[1] < 0) {
                        this.cursor[1] = ((short)(this.grid.length - 1));
                    }
                }
                if ((MainCanvas.consumeKey(12)) || (MainCanvas.consumeKey(6))) {
                    this.cursor[1] = ((short)(this.cursor[1] + 1));
                    if (this.cursor[1] >= this.grid.length) {
                        this.cursor[1] = 0;
                    }
                }
                // A start cell can be chosen only if it is empty, which rules out blocked cells.
                // refreshNeighbors then sets the next state, normally 1, or 3 or 4 if the start
                // cell is already boxed in.
                if (((MainCanvas.confirmPressed()) || (MainCanvas.consumeKey(17))) && (this.grid[this.cursor[0]][this.cursor[1]] == 0))
                {
                    this.state = 1;
                    this.path = new short[1][2];
                    this.path[0][0] = this.cursor[0];
                    this.path[0][1] = this.cursor[1];
                    this.visitCell(this.cursor[0], this.cursor[1]);
                    this.refreshNeighbors();
                }
                break;
            case 1: 
                // A direction is accepted only if the neighbour cell on that side is free. Each
                // accepted key overwrites pendingDirection, so if several keys are consumed in one
                // tick, the last one checked wins.
                if (((MainCanvas.consumeKey(11)) || (MainCanvas.consumeKey(2))) && (this.hasUp)) {
                    this.pendingDirection = 0;
                    this.state = 2;
                }
                if (((MainCanvas.consumeKey(13)) || (MainCanvas.consumeKey(8))) && (this.hasDown)) {
                    this.pendingDirection = 2;
                    this.state = 2;
                }
                if (((MainCanvas.consumeKey(10)) || (MainCanvas.consumeKey(4))) && (this.hasLeft)) {
                    this.pendingDirection = 3;
                    this.state = 2;
                }
                if (((MainCanvas.consumeKey(12)) || (MainCanvas.consumeKey(6))) && (this.hasRight)) {
                    this.pendingDirection = 1;
                    this.state = 2;
                }
                break;
            case 2: 
                int currentRow;
                short[] step;
                switch (this.pendingDirection) {
                    case 0: 
                        // moveDelay counts down from 1, so the path advances one cell on every
                        // tick. When the next cell is out of bounds or not empty, refreshNeighbors
                        // ends the slide and picks state 1, 3 or 4.
                        this.moveDelay -= 1;
                        if (this.moveDelay <= 0) {
                            if ((this.cursor[0] - 1 >= 0) && (this.isEmpty(this.cursor[0] - 1, this.cursor[1])))
                            {
                                this.cursor[0] = ((short)(this.cursor[0] - 1));
                                this.visitCell(this.cursor[0], this.cursor[1]);
                                step = new short[] { this.cursor[0], 
                                    this.cursor[1] };
                                // The step is inserted at index path.length, which puts it after
                                // the last entry and keeps the cursor as the path's head.
                                this.path = DrawUtil.insertAt(this.path, (short)this.path.length, step);
                            } else {
                                this.refreshNeighbors();
                            }
                            this.moveDelay = 1;
                        }
                        break;
                    case 1: 
                        this.moveDelay -= 1;
                        if (this.moveDelay <= 0) {
                            // Moving right checks the upper bound against grid.length. Moving up
                            // and left check that the index stays at or above 0.
                            if ((this.cursor[1] + 1 < this.grid.length) && (this.isEmpty(this.cursor[0], this.cursor[1] + 1)))
                            {
                                this.cursor[1] = ((short)(this.cursor[1] + 1));
                                this.visitCell(this.cursor[0], this.cursor[1]);
                                step = new short[] { this.cursor[0], this.cursor[1] };
                                this.path = DrawUtil.insertAt(this.path, (short)this.path.length, step);
                            } else {
                                this.refreshNeighbors();
                            }
                            this.moveDelay = 1;
                        }
                        break;
                    case 2: 
                        this.moveDelay -= 1;
                        if (this.moveDelay <= 0) {
                            if ((this.cursor[0] + 1 < this.grid.length) && (this.isEmpty(this.cursor[0] + 1, this.cursor[1])))
                            {
                                this.cursor[0] = ((short)(this.cursor[0] + 1));
                                this.visitCell(this.cursor[0], this.cursor[1]);
                                step = new short[] { this.cursor[0], 
                                    this.cursor[1] };
                                this.path = DrawUtil.insertAt(this.path, (short)this.path.length, step);
                            } else {
                                this.refreshNeighbors();
                            }
                            this.moveDelay = 1;
                        }
                        break;
                    case 3: 
                        this.moveDelay -= 1;
                        if (this.moveDelay <= 0) {
                            if ((this.cursor[1] - 1 >= 0) && (this.isEmpty(this.cursor[0], this.cursor[1] - 1)))
                            {
                                this.cursor[1] = ((short)(this.cursor[1] - 1));
                                this.visitCell(this.cursor[0], this.cursor[1]);
                                step = new short[] { this.cursor[0], 
                                    this.cursor[1] };
                                this.path = DrawUtil.insertAt(this.path, (short)this.path.length, step);
                            } else {
                                this.refreshNeighbors();
                            }
                            this.moveDelay = 1;
                        }
                        break;
                }
                break;
            case 3: 
                // moveDelay arrives here at 1 and steps through 0, -1 and -2 to reach -3. That is
                // four ticks of flashing before control passes to canvas state 7.
                moveDelay -= 1;
                if (moveDelay <= -3) {
                    moveDelay = 1;
                    MainCanvas.changeState((byte)7);
                }
                break;
            case 4: 
                // Dead end: unwind the path one cell per tick
                this.moveDelay -= 1;
                if (this.moveDelay <= 0) {
                    // Each tick clears the last cell back to empty and drops it from path. For
                    // example, a path of 5 entries takes four ticks to shrink to the start cell.
                    // The start cell stays marked visited.
                    if (this.path.length > 1) {
                        currentRow = this.path[(this.path.length - 1)][0];
                        int currentCol = this.path[(this.path.length - 1)][1];
                        this.grid[currentRow][currentCol] = 0;
                        this.path = DrawUtil.removeAt(this.path, (short)(this.path.length - 1));
                    } else {
                        // With only the start left, the cursor returns there. refreshNeighbors
                        // overwrites the state set just above, so the player chooses a direction
                        // again from the start.
                        this.cursor[0] = this.path[(this.path.length - 1)][0];
                        this.cursor[1] = this.path[(this.path.length - 1)][1];
                        this.state = 2;
                        this.refreshNeighbors();
                    }
                    this.moveDelay = 1;
                }
                break;
        }
        // Key 18 leaves the puzzle in any phase. Resetting state first means re-entry begins in
        // start selection unless loadLevel runs again.
        if (MainCanvas.consumeKey(18)) {
            this.state = 0;
            MainCanvas.changeState((byte)7);
        }
        // Key 0 rebuilds the current level from scratch, except after completion, so the finish
        // sequence cannot be undone.
        if (MainCanvas.consumeKey(0)) {
            if (this.state != 3) {
                loadLevel(this.level);
            }
        }
    }

    /**
     * Marks a cell visited with 1 and prints its row and column to standard output. Callers pass
     * only cells that were in bounds and empty.
     */
    private void visitCell(int row, int col) {
        System.out.println(new StringBuffer().append("").append(row).append("******************").append(col).toString());
        this.grid[row][col] = 1;
    }
    /**
     * Cell value 0 draws nothing, so the black fill from render shows through. Value 1 draws the
     * visited mark, and value 2 draws the blocked tile.
     */
    private static void drawCell(Graphics graphics, int x, int y, int cell) {
        switch (cell) {
            case 0: 
                break;
            case 1: 
                graphics.drawImage(markImage, x, y, Graphics.LEFT | Graphics.TOP);
                break;
            case 2: 
                graphics.drawImage(tileImage, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Recomputes the four neighbour flags around the cursor and also decides the next phase. Any
     * free neighbour gives state 1. No free neighbour and no empty cell left anywhere gives state
     * 3, the win. Otherwise it gives state 4, which starts the unwind. For level 0, with 2 blocked
     * cells, a win needs all 23 other cells visited.
     */
    private void refreshNeighbors() {
        this.hasUp = false;
        this.hasDown = false;
        this.hasLeft = false;
        this.hasRight = false;
        if ((this.cursor[0] - 1 >= 0) && (isEmpty(this.cursor[0] - 1, this.cursor[1]))) this.hasUp = true;
        if ((this.cursor[0] + 1 < this.grid.length) && (isEmpty(this.cursor[0] + 1, this.cursor[1]))) this.hasDown = true;
        if ((this.cursor[1] - 1 >= 0) && (isEmpty(this.cursor[0], this.cursor[1] - 1))) {
            this.hasLeft = true;
            System.out.println("*************islift");
        }
        if ((this.cursor[1] + 1 < this.grid.length) && (isEmpty(this.cursor[0], this.cursor[1] + 1))) {
            this.hasRight = true;
        }
        if ((!this.hasUp) && (!this.hasDown) && (!this.hasLeft) && (!this.hasRight)) {
            // Starts at 1 and drops to 0 when any empty cell is found. The scan does not stop
            // early, so the whole grid is always checked.
            int allVisited = 1;
            for (int row = 0; row < this.grid.length; row++) {
                for (int col = 0; col < this.grid[row].length; col++) {
                    if (this.grid[row][col] == 0) allVisited = 0;
                }
            }
            if (allVisited != 0) this.state = 3; 
            else this.state = 4;
        } else {
            this.state = 1;
        }
    }

    /**
     * Callers must check bounds first, because no range check is done here.
     */
    private boolean isEmpty(int row, int col) {
        return this.grid[row][col] == 0;
    }
}
