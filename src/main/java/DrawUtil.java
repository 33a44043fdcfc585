import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static drawing, text, random, geometry and array helpers shared by the game, and the save slots.
 */
public final class DrawUtil {
    /**
     * Not final: BattleRulesTest replaces it through GameHarness.set with dice that roll a fixed
     * value, and puts it back after each case.
     */
    private static Random random = new Random();

    /**
     * Draws the region (sx, sy, w, h) of img with the given transform; (dx, dy) is the top-left
     * corner of the transformed region.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform) {
        // Graphics.drawRegion takes the transform before the destination, unlike this method's
        // order; the anchor is fixed to TOP|LEFT, so (dx, dy) is the top-left corner after
        // transforming.
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the whole of img with the given transform at (x, y) by anchor; anchor 0 is TOP|LEFT.
     */
    public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Returns the image of the resource at path, whatever its file ending, or null after printing
     * the error. While MainCanvas.needNpcReload is set (maps 13 and 35) the image is recoloured grey
     * and sepia as CartoonData.readImage does, which is why MenuScreen.loadImages clears the flag
     * around the menu images.
     */
    public static Image loadImage(String path) {
        try {
            Image image = Image.createImage(path);
            if (MainCanvas.needNpcReload) {
                int w = image.getWidth();
                int h = image.getHeight();
                int[] pixels = new int[w * h];
                image.getRGB(pixels, 0, w, 0, 0, w, h);
                PngPaletteReader.recolour(pixels);
                // processAlpha true keeps the transparent pixels of the loaded image through the
                // recolouring.
                image = Image.createRGBImage(pixels, w, h, true);
            }
            return image;
        } catch (Exception e) {
            System.out.println("loadImage " + path + " : " + e);
            // Callers get null for a missing or unreadable resource and must check it.
            return null;
        }
    }

    /**
     * Draws s in the bitmap font (/ui/Font12.dat) through TextDrawer; '$' toggles the highlight.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        TextDrawer.drawText(g, 12, s, x, y, anchor);
    }

    /**
     * Draws one character in the bitmap font.
     */
    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        TextDrawer.drawChar(g, 12, c, x, y, anchor);
    }

    /**
     * Sets a flat text colour for the bitmap font (24-bit RGB; -1 is white).
     */
    public static void setTextColor(int rgb) {
        // The mask drops the alpha byte, so -1 becomes 0xffffff; passing the same value twice
        // gives the highlight the same colour.
        TextDrawer.pushColors(rgb & 0xffffff, rgb & 0xffffff);
    }

    /**
     * Breaks text into lines of whole MainCanvas.charWidth cells no wider than width; '\n' ends a
     * line. The third argument is not read.
     */
    public static String[] wrapText(String text, int width, int unused) {
        return TransitionHelper.wrapTextByCharWidth(text, width, unused);
    }

    /**
     * Draws value left-aligned from x with the 13-cell digit strip (digit d in cell d).
     */
    public static void drawNumber(Graphics g, Image strip, int value, int x, int y) {
        // The strip holds 13 equal cells, e.g. 130 pixels wide gives 10-pixel cells. Any remainder
        // pixels at the right are never drawn.
        int cell = strip.getWidth() / 13;
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            // A leading '-' is not drawn but still takes its cell, so a negative value starts one
            // cell right of x.
            if (c >= '0' && c <= '9') {
                drawRegion(g, strip, (c - '0') * cell, 0, cell, strip.getHeight(), x + i * cell, y, Sprite.TRANS_NONE);
            }
        }
    }

    /**
     * Draws value right-aligned so that it ends at x, with a strip of cells cells in which digit d
     * is cell d and cell signCell is the minus sign drawn left of a negative number.
     */
    public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int signCell, int cells) {
        int cell = strip.getWidth() / cells;
        int h = strip.getHeight();
        int n = value < 0 ? -value : value;
        // do-while, so 0 still draws one digit. E.g. value -205, cell 8, x 100: 5 at 92, 0 at 84,
        // 2 at 76, sign at 68.
        do {
            x -= cell;
            drawRegion(g, strip, n % 10 * cell, 0, cell, h, x, y, Sprite.TRANS_NONE);
            n /= 10;
        } while (n > 0);
        if (value < 0) {
            drawRegion(g, strip, signCell * cell, 0, cell, h, x - cell, y, Sprite.TRANS_NONE);
        }
    }

    /**
     * A non-negative random int.
     */
    public static int nextRandom() {
        // The unsigned shift clears the sign bit, giving 0 to 2^31 - 1.
        return random.nextInt() >>> 1;
    }

    /**
     * A random int from 0 to n - 1.
     */
    public static int randomInt(int n) {
        // n must be positive: Random.nextInt(n) throws IllegalArgumentException otherwise.
        return random.nextInt(n);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Needs max >= min; randomInt(3, 5) is 3 + nextInt(3).
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Whether (px, py) lies in [x, x + w) x [y, y + h).
     */
    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        // Half-open: a point on the right or bottom edge is outside, and a zero-sized rectangle
        // holds nothing.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Whether two rectangles overlap.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons, so rectangles that only share an edge do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Returns a copy of a with delta empty rows inserted at index, or with -delta rows removed from
     * index when delta is negative.
     */
    public static short[][] resizeArray(short[][] a, int index, int delta) {
        // New rows are null. E.g. length 3, index 1, delta 2 gives a[0], null, null, a[1], a[2];
        // length 5, index 1, delta -2 keeps a[0], a[3], a[4]. index - delta must not pass
        // a.length.
        short[][] b = new short[a.length + delta][];
        if (delta > 0) {
            System.arraycopy(a, 0, b, 0, index);
            System.arraycopy(a, index, b, index + delta, a.length - index);
        } else {
            System.arraycopy(a, 0, b, 0, index);
            System.arraycopy(a, index - delta, b, index, a.length - index + delta);
        }
        return b;
    }

    /**
     * Returns a copy of a with row inserted at index.
     */
    public static short[][] insertAt(short[][] a, int index, short[] row) {
        // index may equal a.length to append.
        short[][] b = resizeArray(a, index, 1);
        b[index] = row;
        return b;
    }

    /**
     * Returns a copy of a without row index.
     */
    public static short[][] removeAt(short[][] a, int index) {
        return resizeArray(a, index, -1);
    }

    /**
     * Returns a copy of a with e inserted at index.
     */
    public static Hero[] appendActor(Hero[] a, int index, Hero e) {
        // index runs from 0 to a.length; a.length appends.
        Hero[] b = new Hero[a.length + 1];
        System.arraycopy(a, 0, b, 0, index);
        b[index] = e;
        System.arraycopy(a, index, b, index + 1, a.length - index);
        return b;
    }

    /**
     * Returns a copy of a without element index.
     */
    public static Hero[] removeActor(Hero[] a, int index) {
        // a must not be empty and index must lie within it.
        Hero[] b = new Hero[a.length - 1];
        System.arraycopy(a, 0, b, 0, index);
        System.arraycopy(a, index + 1, b, index, a.length - index - 1);
        return b;
    }

    /*
     * Save slots. Slot n is record 1 of the record store "save" + n. The record is a header, read
     * by readSlot for the slot card: two name lines (UTF) and the four (hero id, level) pairs of
     * the party (8 shorts, -1 for none); then the body, read by loadGame: the map, the lead's
     * position and facing, every hero, the party order, 法魂, money, the five gained lists, the
     * challenge board, flagBits and the ten eventFlags.
     */

    /**
     * Reads the header of slot MainCanvas.menuCursor into saveSlotNames and saveSlotData ("空" and
     * -1 for an empty slot) and keeps the record in SharedBuffer, with cursor at its body, for
     * loadGame.
     */
    public static void readSlot() {
        // The defaults are set first, so a missing store or a failed read leaves an empty card and
        // no stale record for loadGame.
        int slot = MainCanvas.menuCursor;
        SharedBuffer.bytes = null;
        SharedBuffer.cursor = 0;
        MainCanvas.saveSlotNames[slot][0] = "空";
        MainCanvas.saveSlotNames[slot][1] = "";
        for (int i = 0; i < MainCanvas.saveSlotData[slot].length; i++) {
            MainCanvas.saveSlotData[slot][i] = -1;
        }
        RecordStore rs = null;
        try {
            // false: a slot never saved throws RecordStoreNotFoundException instead of creating an
            // empty store.
            rs = RecordStore.openRecordStore("save" + slot, false);
            byte[] record = rs.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            MainCanvas.saveSlotNames[slot][0] = in.readUTF();
            MainCanvas.saveSlotNames[slot][1] = in.readUTF();
            // The header holds exactly as many shorts as saveSlotData rows; saveGame writes 8, and
            // any other row length would move the body cursor.
            for (int i = 0; i < MainCanvas.saveSlotData[slot].length; i++) {
                MainCanvas.saveSlotData[slot][i] = in.readShort();
            }
            SharedBuffer.bytes = record;
            // Bytes consumed by the header, e.g. a 120-byte record with 80 left gives 40, where
            // the body starts.
            SharedBuffer.cursor = record.length - in.available();
        } catch (RecordStoreNotFoundException e) {
            // no save in this slot
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success and after any failure; rs is null when opening failed.
        closeStore(rs);
    }

    /**
     * Whether any slot holds a game.
     */
    public static boolean hasSaveData() {
        for (int i = 0; i < MainCanvas.saveSlotNames.length; i++) {
            // Only the cards are read, so readSlot must have run for every slot first.
            if (!MainCanvas.saveSlotNames[i][0].equals("空")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the current game into slot MainCanvas.menuCursor.
     */
    public static void saveGame() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            MainCanvas game = MainCanvas.instance;
            // header: the map name, the title of the main story step, and the party
            out.writeUTF(MainCanvas.getMapName(MainCanvas.currentMapId));
            out.writeUTF(GameData.getStoryStrings(0, game.eventFlags[0])[0]);
            // Always four pairs, whatever the party size, so the header length stays fixed.
            for (int i = 0; i < 4; i++) {
                if (i < MainCanvas.partyList.length) {
                    out.writeShort(MainCanvas.partyList[i].phase);
                    out.writeShort(MainCanvas.partyList[i].unitLevel);
                } else {
                    out.writeShort(-1);
                    out.writeShort(-1);
                }
            }
            // body
            out.writeShort(MainCanvas.currentMapId);
            Hero lead = MainCanvas.heroList[0];
            out.writeInt(lead.pixelX);
            out.writeInt(lead.pixelY);
            out.writeInt(lead.tileX);
            out.writeInt(lead.tileY);
            out.writeByte(lead.getDirection());
            // Counts are single bytes read back as signed by loadGame, so heroList, partyList,
            // flagBits and eventFlags must each stay under 128 entries.
            out.writeByte(MainCanvas.heroList.length);
            for (int i = 0; i < MainCanvas.heroList.length; i++) {
                Hero hero = MainCanvas.heroList[i];
                // One flag per entry, so null entries keep their index when the list is rebuilt.
                out.writeBoolean(hero != null);
                if (hero != null) {
                    out.writeShort(hero.phase);
                    out.writeShort(hero.unitLevel);
                    out.writeInt(hero.hp);
                    out.writeInt(hero.mp);
                    out.writeInt(hero.exp);
                    writeTable(out, hero.equipSlots);
                }
            }
            out.writeByte(MainCanvas.partyList.length);
            for (int i = 0; i < MainCanvas.partyList.length; i++) {
                // loadGame uses this value as an index into heroList, so a member's phase must
                // equal its index there.
                out.writeShort(MainCanvas.partyList[i].phase);
            }
            // Everything below must keep the exact order loadGame reads it in.
            out.writeInt(Hero.soulPoints);
            out.writeInt(GameData.money);
            writeTable(out, GameData.gainedProps);
            writeTable(out, GameData.gainedTools);
            writeTable(out, GameData.gainedWeapons);
            writeTable(out, GameData.gainedArmor);
            writeTable(out, GameData.gainedItems);
            writeTable(out, GameData.stageData);
            out.writeByte(game.flagBits.length);
            for (int i = 0; i < game.flagBits.length; i++) {
                out.writeLong(game.flagBits[i]);
            }
            out.writeByte(game.eventFlags.length);
            for (int i = 0; i < game.eventFlags.length; i++) {
                out.writeShort(game.eventFlags[i]);
            }
            // The whole record is built before the store opens, so a failure while writing fields
            // leaves the previous save untouched.
            byte[] record = bytes.toByteArray();
            rs = RecordStore.openRecordStore("save" + MainCanvas.menuCursor, true);
            // A new store gets record id 1 from addRecord; later saves overwrite that record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore(rs);
    }

    /**
     * Refreshes the card of slot MainCanvas.menuCursor from what saveGame wrote.
     */
    public static void saveSlotInfo() {
        // Reading back also leaves the new record in SharedBuffer, as the load path expects.
        readSlot();
    }

    /**
     * Restores the game from the record readSlot left in SharedBuffer: rebuilds heroList and
     * partyList and sets the map, the lead's place, money, items, the challenge board and the
     * story flags. The lead's sprites are rebuilt by Hero.restoreState once the map is loaded.
     */
    public static void loadGame() {
        try {
            // Needs the record from a successful readSlot; with SharedBuffer.bytes null the stream
            // cannot be built.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(SharedBuffer.bytes));
            // Jumps past the header that readSlot already read.
            in.skip(SharedBuffer.cursor);
            MainCanvas game = MainCanvas.instance;
            MainCanvas.currentMapId = in.readShort();
            int pixelX = in.readInt();
            int pixelY = in.readInt();
            int tileX = in.readInt();
            int tileY = in.readInt();
            byte direction = in.readByte();
            MainCanvas.heroList = new Hero[in.readByte()];
            for (int i = 0; i < MainCanvas.heroList.length; i++) {
                if (in.readBoolean()) {
                    Hero hero = new Hero();
                    hero.phase = in.readShort();
                    hero.unitLevel = in.readShort();
                    hero.hp = in.readInt();
                    hero.mp = in.readInt();
                    hero.exp = in.readInt();
                    hero.equipSlots = readTable(in);
                    MainCanvas.heroList[i] = hero;
                }
            }
            // The lead entry must be present; saveGame reads the lead's fields, so it always
            // writes one.
            Hero lead = MainCanvas.heroList[0];
            lead.pixelX = pixelX;
            lead.pixelY = pixelY;
            lead.tileX = tileX;
            lead.tileY = tileY;
            lead.setDirection(direction);
            // the loader rebuilds the lead after the map (heroList[0].restoreState())
            for (int i = 1; i < MainCanvas.heroList.length; i++) {
                if (MainCanvas.heroList[i] != null) {
                    MainCanvas.heroList[i].restoreState();
                }
            }
            MainCanvas.partyList = new Hero[in.readByte()];
            for (int i = 0; i < MainCanvas.partyList.length; i++) {
                MainCanvas.partyList[i] = MainCanvas.heroList[in.readShort()];
            }
            Hero.soulPoints = in.readInt();
            GameData.money = in.readInt();
            GameData.gainedProps = readTable(in);
            GameData.gainedTools = readTable(in);
            GameData.gainedWeapons = readTable(in);
            GameData.gainedArmor = readTable(in);
            GameData.gainedItems = readTable(in);
            GameData.stageData = readTable(in);
            // flagBits and eventFlags keep their present size; the saved counts must not exceed
            // them.
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                game.flagBits[i] = in.readLong();
            }
            n = in.readByte();
            for (int i = 0; i < n; i++) {
                game.eventFlags[i] = in.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared after a failed read too, so the same record is never restored twice.
        SharedBuffer.bytes = null;
        SharedBuffer.cursor = 0;
    }

    /**
     * Run by every ordinary map load: drops the slot record that readSlot left in SharedBuffer and
     * that no loadGame will read.
     */
    public static void dropSlotRecord() {
        SharedBuffer.bytes = null;
        SharedBuffer.cursor = 0;
    }

    /**
     * Writes a table of short rows: the row count (-1 for null), then each row's length and values.
     */
    private static void writeTable(DataOutputStream out, short[][] table) throws IOException {
        // -1 rows marks null, so readTable gives null back instead of an empty table.
        if (table == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(table.length);
        for (int i = 0; i < table.length; i++) {
            // Rows must not be null; each holds at most 32767 values.
            out.writeShort(table[i].length);
            for (int j = 0; j < table[i].length; j++) {
                out.writeShort(table[i][j]);
            }
        }
    }

    /**
     * Reads what writeTable wrote, e.g. bytes 0002 0002 0003 0007 0000 give {{3, 7}, {}}; a
     * negative row count gives null.
     */
    private static short[][] readTable(DataInputStream in) throws IOException {
        int rows = in.readShort();
        if (rows < 0) {
            return null;
        }
        short[][] table = new short[rows][];
        for (int i = 0; i < rows; i++) {
            table[i] = new short[in.readShort()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = in.readShort();
            }
        }
        return table;
    }

    /**
     * A close failure is only printed, so saving and reading never fail at this point.
     */
    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
