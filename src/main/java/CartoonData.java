/*
 * Loads animation data from a binary format that opens with a fixed version string, and draws its
 * frames as transformed image parts. Each part owns seven shorts in partData: sheet index, source
 * x, source y, width, height, anchor x, anchor y. A frame is a partLists entry of four-short
 * records (transform mode, part id, x offset, y offset), and an animation is a list of such frame
 * ids with per-frame durations. load reads the data and loadImages then supplies one image per
 * part, while loadAnimation reads the data and its embedded palette images together. Swap tables
 * rewrite part ids inside every frame in place.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Cartoon/skeletal animation data controller.
 * Handles loading and rendering of skeletal animations with image parts.
 */
public final class CartoonData {

    /**
     * Decides where each part's anchor comes from: types 0 and 5 read it from the file, 1 leaves
     * it 0, and 2 to 4 derive it from width and height.
     */
    private byte frameType;
    /**
     * Once true, drawFrame draws images[imageIndex] whole instead of cutting a region out of a
     * sheet image.
     */
    private boolean imagesLoaded;
    private int spriteCount;
    private int groupCount;
    private short[] partData;
    /**
     * Part ids in file order, kept by load so loadImages can build image names from them.
     */
    private short[] partIds;
    /**
     * After loading, maps a part id to its position in file order; see buildInverseIndex.
     */
    private short[] partIndex;
    /**
     * One array per frame id. applySwapForward and applySwapBackward edit the id field of its
     * records in place, so a swap changes every later draw.
     */
    private short[][] partLists;
    /**
     * Indexed by animation, frame and entry; each entry holds four-short records, and
     * getPointCount reports how many.
     */
    private short[][][][] frameParts;
    
    public short[][] animFrames;
    public short[][] animFrameDurations;
    /**
     * Each table is a list of (from, to) part-id pairs.
     */
    private short[][] swapTables;
    public Image[] images;

    /**
     * Parses the same layout as load into a new object and returns null on a wrong header string.
     * In loadAnimation, computeImageBounds later rewrites width, height and the derived anchors
     * once the images are decoded.
     */
    private static final CartoonData readHeader(DataInputStream stream) throws IOException {
        CartoonData data = new CartoonData();

        if (!stream.readUTF().equals("CartoonEditV1.0.0")) {
            return null;
        }

        stream.readByte();
        // Read as unsigned, so up to 65535 parts.
        data.spriteCount = stream.readShort() & 0xffff;
        data.frameType = stream.readByte();

        int idx = 0;
        data.partIndex = new short[data.spriteCount];
        data.partData = new short[data.spriteCount * 7];

        boolean wideIds = stream.readBoolean();
        for (int p = 0; p < data.spriteCount; p++) {
            if (wideIds) {
                data.partIndex[p] = stream.readShort();
            } else {
                data.partIndex[p] = (short)(stream.readByte() & 0xff);
            }
            
            data.partData[idx++] = (short)(stream.readByte() & 0xff);
            data.partData[idx++] = stream.readShort();
            data.partData[idx++] = stream.readShort();
            data.partData[idx++] = stream.readShort();
            data.partData[idx++] = stream.readShort();
            
            switch (data.frameType) {
                case 0:
                case 5:
                    data.partData[idx++] = stream.readShort();
                    data.partData[idx++] = stream.readShort();
                    break;
                    
                case 1:
                    idx++;
                    idx++;
                    break;
                    
                // After the five reads idx is 5, so each idx - 2 here reaches back two slots: a
                // written anchor x becomes width - 1 and a written anchor y becomes height - 1.
                case 2:
                    idx++;
                    data.partData[idx] = (short)(data.partData[idx - 2] - 1);
                    idx++;
                    break;
                    
                case 3:
                    data.partData[idx] = (short)(data.partData[idx - 2] - 1);
                    idx++;
                    data.partData[idx] = (short)(data.partData[idx - 2] - 1);
                    idx++;
                    break;
                    
                case 4:
                    idx++;
                    data.partData[idx] = (short)(data.partData[idx - 2] - 1);
                    idx++;
                    break;
            }
        }

        data.groupCount = stream.readShort();
        data.partLists = new short[data.groupCount][];
        
        for (int g = 0; g < data.groupCount; g++) {
            // The file stores a record count; shifting by 2 gives four shorts per record, so 3
            // records take 12 shorts.
            int len = stream.readShort() << 2;
            int j = 0;
            data.partLists[g] = new short[len];
            
            while (j < len) {
                data.partLists[g][j++] = (short)(stream.readByte() & 0xff);
                data.partLists[g][j++] = stream.readShort();
                data.partLists[g][j++] = stream.readShort();
                data.partLists[g][j++] = stream.readShort();
            }
        }

        short animCount = stream.readShort();
        data.animFrames = new short[animCount][];
        data.animFrameDurations = new short[animCount][];
        data.frameParts = new short[animCount][][][];
        
        for (int a = 0; a < animCount; a++) {
            short frameCount = stream.readShort();
            data.animFrames[a] = new short[frameCount];
            data.animFrameDurations[a] = new short[frameCount];
            data.frameParts[a] = new short[frameCount][][];
            
            for (int f = 0; f < frameCount; f++) {
                data.animFrames[a][f] = stream.readShort();
                data.animFrameDurations[a][f] = (short)(stream.readByte() & 0xff);
                
                short partCount = stream.readShort();
                data.frameParts[a][f] = new short[partCount][];
                
                for (int q = 0; q < partCount; q++) {
                    int len = stream.readShort() << 2;
                    int j = 0;
                    data.frameParts[a][f][q] = new short[len];
                    
                    while (j < len) {
                        data.frameParts[a][f][q][j] = stream.readShort();
                        data.frameParts[a][f][q][j + 1] = stream.readShort();
                        data.frameParts[a][f][q][j + 2] = stream.readShort();
                        data.frameParts[a][f][q][j + 3] = stream.readShort();
                        j += 4;
                    }
                }
            }
        }

        data.partIndex = buildInverseIndex(data.partIndex);
        return data;
    }

    /**
     * Loads cartoon data from a file.
     */
    public static CartoonData load(String path) {
        CartoonData data = new CartoonData();

        try {
            DataInputStream stream;
            // A missing resource gives a null stream, so readUTF throws; the catch then prints the
            // trace and returns null.
            if (!(stream = new DataInputStream(CartoonData.class.getResourceAsStream(path))).readUTF().equals("CartoonEditV1.0.0")) {
                stream.close();
                return null;
            }

            // One header byte is read and ignored.
            stream.readByte();
            short spriteCount = stream.readShort();
            data.frameType = stream.readByte();
            data.spriteCount = spriteCount;
            data.partIndex = new short[spriteCount];
            data.partData = new short[spriteCount * 7];

            int idx = 0;
            // The flag picks 16-bit part ids or unsigned 8-bit ones; apart from that the two loops
            // read the same fields.
            if (stream.readBoolean()) {
                for (int p = 0; p < spriteCount; p++) {
                    data.partIndex[p] = stream.readShort();
                    data.partData[idx] = (short)(stream.readByte() & 0xff);
                    data.partData[idx + 1] = stream.readShort();
                    data.partData[idx + 2] = stream.readShort();
                    data.partData[idx + 3] = stream.readShort();
                    data.partData[idx + 4] = stream.readShort();
                    
                    // Type 2 copies the width into anchor x, type 3 copies width and height, and
                    // type 4 copies only the height. Type 1 keeps both anchors at 0 because the
                    // new array is zero-filled.
                    switch (data.frameType) {
                        case 0:
                        case 5:
                            data.partData[idx + 5] = stream.readShort();
                            data.partData[idx + 6] = stream.readShort();
                            break;
                            
                        case 1:
                            break;
                            
                        case 2:
                            data.partData[idx + 5] = data.partData[idx + 3];
                            break;
                            
                        case 3:
                            data.partData[idx + 5] = data.partData[idx + 3];
                            // fall through
                        case 4:
                            data.partData[idx + 6] = data.partData[idx + 4];
                            break;
                    }
                    // Each part takes seven slots whether or not all were read, which keeps
                    // position * 7 addressing valid.
                    idx += 7;
                }
            } else {
                for (int p = 0; p < spriteCount; p++) {
                    data.partIndex[p] = (short)(stream.readByte() & 0xff);
                    data.partData[idx] = (short)(stream.readByte() & 0xff);
                    data.partData[idx + 1] = stream.readShort();
                    data.partData[idx + 2] = stream.readShort();
                    data.partData[idx + 3] = stream.readShort();
                    data.partData[idx + 4] = stream.readShort();
                    
                    switch (data.frameType) {
                        case 0:
                        case 5:
                            data.partData[idx + 5] = stream.readShort();
                            data.partData[idx + 6] = stream.readShort();
                            break;
                            
                        case 1:
                            break;
                            
                        case 2:
                            data.partData[idx + 5] = data.partData[idx + 3];
                            break;
                            
                        case 3:
                            data.partData[idx + 5] = data.partData[idx + 3];
                            // fall through
                        case 4:
                            data.partData[idx + 6] = data.partData[idx + 4];
                            break;
                    }
                    idx += 7;
                }
            }

            short groupCount = stream.readShort();
            data.groupCount = groupCount;
            data.partLists = new short[groupCount][];
            
            for (int g = 0; g < groupCount; g++) {
                int len = stream.readShort() << 2;
                int j = 0;
                data.partLists[g] = new short[len];
                
                while (j < len) {
                    // The transform mode is an unsigned byte; part id and offsets are signed
                    // shorts.
                    data.partLists[g][j] = (short)(stream.readByte() & 0xff);
                    data.partLists[g][j + 1] = stream.readShort();
                    data.partLists[g][j + 2] = stream.readShort();
                    data.partLists[g][j + 3] = stream.readShort();
                    j += 4;
                }
            }

            short animCount = stream.readShort();
            data.animFrames = new short[animCount][];
            data.animFrameDurations = new short[animCount][];
            data.frameParts = new short[animCount][][][];
            
            for (int a = 0; a < animCount; a++) {
                short frameCount = stream.readShort();
                data.animFrames[a] = new short[frameCount];
                data.animFrameDurations[a] = new short[frameCount];
                data.frameParts[a] = new short[frameCount][][];
                
                for (int f = 0; f < frameCount; f++) {
                    // animFrames holds partLists indices, and -1 makes drawFrame draw nothing.
                    // Durations are unsigned bytes, 0 to 255.
                    data.animFrames[a][f] = stream.readShort();
                    data.animFrameDurations[a][f] = (short)(stream.readByte() & 0xff);
                    
                    short partCount = stream.readShort();
                    data.frameParts[a][f] = new short[partCount][];
                    
                    for (int q = 0; q < partCount; q++) {
                        int len = stream.readShort() << 2;
                        int j = 0;
                        data.frameParts[a][f][q] = new short[len];
                        
                        while (j < len) {
                            data.frameParts[a][f][q][j] = stream.readShort();
                            data.frameParts[a][f][q][j + 1] = stream.readShort();
                            data.frameParts[a][f][q][j + 2] = stream.readShort();
                            data.frameParts[a][f][q][j + 3] = stream.readShort();
                            j += 4;
                        }
                    }
                }
            }

            stream.close();
            // The original ids are saved for loadImages before partIndex is replaced by its
            // inverse.
            data.partIds = data.partIndex;
            data.partIndex = buildInverseIndex(data.partIndex);
            System.gc();
            
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }

        return data;
    }

    /**
     * Loads swap tables from a file.
     */
    public static void loadSwapTables(CartoonData data, String path) {
        try {
            DataInputStream stream;
            // A wrong header returns without touching swapTables. A read error prints the trace
            // and may leave the tables partly filled.
            if (!(stream = new DataInputStream(CartoonData.class.getResourceAsStream(path))).readUTF().equals("CartoonEditV1.0.0")) {
                stream.close();
                return;
            }

            // The table count and pair counts are unsigned bytes. Each pair count is doubled
            // because a pair is two shorts, so 5 pairs take 10 shorts.
            short swapCount = (short)(stream.readByte() & 0xff);
            data.swapTables = new short[swapCount][];
            
            for (int swap = 0; swap < swapCount; swap++) {
                int len = (stream.readByte() & 0xff) << 1;
                data.swapTables[swap] = new short[len];
                
                for (int j = 0; j < len; j++) {
                    data.swapTables[swap][j] = stream.readShort();
                }
            }

            stream.close();
            System.gc();
            
        } catch (Exception error) {
            error.printStackTrace();
            return;
        }
    }

    /**
     * Loads frame images by name pattern.
     */
    public static Image[] loadImages(CartoonData data, String pkg, String prefix) {
        String[] names = new String[data.spriteCount];

        for (int i = 0; i < data.spriteCount; i++) {
            // Names use the original ids from load: prefix a and id 12 give a-12_1.mpng.
            names[i] = new StringBuffer().append(prefix).append("-").append(data.partIds[i]).append("_1.mpng").toString();
        }

        Image[] images = PngPaletteReader.loadImages(pkg, names);
        
        // Width and height are taken from the loaded images over the file values, so drawFrame
        // mirrors anchors against the real sizes.
        for (int i = 0; i < data.spriteCount; i++) {
            int base = i * 7;
            data.partData[base + 3] = (short)images[i].getWidth();
            data.partData[base + 4] = (short)images[i].getHeight();
        }

        data.imagesLoaded = true;
        return images;
    }

    /**
     * Draws a frame to the graphics.
     */
    public static void drawFrame(Graphics graphics, Image[] images, CartoonData data, int frame, int x, int y, boolean flipX, boolean flipY) {
        if (frame == -1) {
            return;
        }
        
        // frame indexes partLists; the -1 check above lets an empty frame id draw nothing.
        short[] parts = data.partLists[frame];
        int trans = Sprite.TRANS_NONE;

        for (int j = 0; j < parts.length; j += 4) {
            short partMode = parts[j];
            short slot = parts[j + 1];
            short imageIndex;
            // The part id goes through the inverse index to its file position, and that part's
            // seven slots start at position * 7.
            int base = (imageIndex = data.partIndex[slot]) * 7;
            short w = data.partData[base + 3];
            short h = data.partData[base + 4];
            int ox = data.partData[base + 5];
            int oy = data.partData[base + 6];
            // Bit 0 of the mode is a horizontal mirror and bit 1 a vertical one, so a whole-frame
            // flip only toggles those bits. Mode 2 under flipX becomes 3 and is drawn as
            // TRANS_ROT180.
            int flipped = flipX ? (partMode ^ 1) : partMode;
            int mode = flipY ? (flipped ^ 2) : flipped;

            // an unknown mode keeps the previous part's transform
            switch (mode) {
                case 0:
                    trans = Sprite.TRANS_NONE;
                    break;
                    
                case 1:
                    // The anchor moves to where the same pixel lands after the transform: with
                    // width 20 and anchor x 5, a mirror puts it at 14.
                    ox = w - ox - 1;
                    trans = Sprite.TRANS_MIRROR;
                    break;
                    
                case 2:
                    oy = h - oy - 1;
                    trans = Sprite.TRANS_MIRROR_ROT180;
                    break;
                    
                case 3:
                    ox = w - ox - 1;
                    oy = h - oy - 1;
                    trans = Sprite.TRANS_ROT180;
                    break;
                    
                case 4: {
                    int tmp = ox;
                    // Quarter turns swap width and height, so the anchor coordinates trade places
                    // and are reflected against the untransformed height or width.
                    ox = h - oy - 1;
                    oy = tmp;
                    trans = Sprite.TRANS_ROT90;
                    break;
                }
                    
                case 5: {
                    int tmp = ox;
                    ox = oy;
                    oy = tmp;
                    trans = Sprite.TRANS_MIRROR_ROT270;
                    break;
                }
                    
                case 6: {
                    int tmp = ox;
                    ox = h - oy - 1;
                    oy = w - tmp - 1;
                    trans = Sprite.TRANS_MIRROR_ROT90;
                    break;
                }
                    
                case 7: {
                    int tmp = ox;
                    ox = oy;
                    oy = w - tmp - 1;
                    trans = Sprite.TRANS_ROT270;
                    break;
                }

                default:
                    break;
            }

            // The record's offset is added, or subtracted under a flip so the part lands on the
            // other side of x,y. Subtracting the transformed anchor then puts that anchor pixel on
            // the computed spot: x 100, offset 10 and anchor 14 give 96 unflipped and 76 flipped.
            int dx = flipX ? (x - parts[j + 2] - ox) : (x + parts[j + 2] - ox);
            int dy = flipY ? (y - parts[j + 3] - oy) : (y + parts[j + 3] - oy);

            // With per-part images the whole image is drawn. Otherwise slot 0 picks the sheet, and
            // slots 1 and 2 give the source corner.
            if (data.imagesLoaded) {
                DrawUtil.drawTransformed(graphics, images[imageIndex], dx, dy,
                        Graphics.TOP | Graphics.LEFT, trans);
            } else {
                DrawUtil.drawRegion(graphics, images[data.partData[base]],
                        data.partData[base + 1], data.partData[base + 2], w, h,
                        dx, dy, trans);
            }
        }
    }

    /**
     * Gets the number of four-value entries in a frame part.
     */
    public static int getPointCount(CartoonData data, int animIndex, int frameIndex, int pointIndex) {
        return data.frameParts[animIndex][frameIndex][pointIndex].length >> 2;
    }

    /**
     * Applies forward swap transformation.
     */
    public static void applySwapForward(CartoonData data, int swapIndex) {
        short[][] lists = data.partLists;
        short[] table = data.swapTables[swapIndex];
        
        for (int g = data.groupCount - 1; g >= 0; g--) {
            // Starting at length - 3 and stepping by 4 visits the id field of each record: for
            // three records (12 shorts) it visits 9, 5 and 1.
            for (int j = lists[g].length - 3; j >= 0; j -= 4) {
                // m walks the even from entries; a matching id is replaced by its paired to value.
                for (int m = table.length - 2; m >= 0; m -= 2) {
                    if (table[m] == lists[g][j]) {
                        lists[g][j] = table[m + 1];
                    }
                }
            }
        }
    }

    /**
     * Applies backward swap transformation.
     */
    public static void applySwapBackward(CartoonData data, int swapIndex) {
        short[][] lists = data.partLists;
        short[] table = data.swapTables[swapIndex];
        
        for (int g = data.groupCount - 1; g >= 0; g--) {
            for (int j = lists[g].length - 3; j >= 0; j -= 4) {
                // Here m walks the odd to entries and restores the paired from value, which
                // reverses applySwapForward for the same table.
                for (int m = table.length - 1; m >= 0; m -= 2) {
                    if (table[m] == lists[g][j]) {
                        lists[g][j] = table[m - 1];
                    }
                }
            }
        }
    }

    /**
     * Applies forward and backward swap.
     */
    public static void applySwap(CartoonData data, int backwardIndex, int forwardIndex) {
        // Backward runs first, so ids changed by the earlier table are restored before the new
        // table is matched against them.
        applySwapBackward(data, backwardIndex);
        applySwapForward(data, forwardIndex);
    }

    /**
     * Maps each value to its position: {3, 0, 7} gives length 8 with [3]=0, [0]=1 and [7]=2, while
     * unlisted values map to 0. If a value repeats, its last position wins.
     */
    private static short[] buildInverseIndex(short[] values) {
        short max = 0;
        for (int i = values.length - 1; i >= 0; i--) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        
        short[] inverse = new short[max + 1];
        for (short s = 0; s < values.length; s++) {
            inverse[values[s]] = s;
        }
        return inverse;
    }

    /**
     * Draws frame with transformation mode.
     */
    public static void drawFrameMode(Graphics graphics, Image[] images, CartoonData data, int frame, int x, int y, int mode) {
        // Bit 0 of the mode flips horizontally and bit 1 vertically; modes outside 0 to 3 draw
        // nothing.
        switch (mode) {
            case 0:
                drawFrame(graphics, images, data, frame, x, y, false, false);
                return;
            case 1:
                drawFrame(graphics, images, data, frame, x, y, true, false);
                return;
            case 2:
                drawFrame(graphics, images, data, frame, x, y, false, true);
                return;
            case 3:
                drawFrame(graphics, images, data, frame, x, y, true, true);
                break;
        }
    }

    /**
     * Loads an animation with embedded image data.
     */
    public static final CartoonData loadAnimation(String path) {
        DataInputStream stream = new DataInputStream(CartoonData.class.getResourceAsStream(path));
        
        try {
            CartoonData data;
            if ((data = readHeader(stream)) == null) {
                stream.close();
                return null;
            }
            // After the header come an int image count and then each image in readImage's format.
            // computeImageBounds indexes these images by part position.
            data.images = new Image[stream.readInt()];
            
            for (int i = 0; i < data.images.length; i++) {
                data.images[i] = readImage(stream);
            }
            stream.close();
            
            // Sizes are taken from the decoded images only after all are read, and setting
            // imagesLoaded makes drawFrame draw whole images.
            computeImageBounds(data, data.images);
            data.imagesLoaded = true;
            return data;
            
        } catch (IOException error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Reads width, height, a packing mode byte and an ARGB palette, then unpacks palette indices
     * in row order into an image; an unknown mode returns null.
     */
    private static final Image readImage(DataInputStream stream) throws IOException {
        int width = stream.readInt();
        int height = stream.readInt();
        byte mode = stream.readByte();
        int pixelCount = width * height;
        int[] palette = new int[stream.readInt()];

        for (int i = 0; i < palette.length; i++) {
            palette[i] = stream.readInt();
        }

        int[] pixels = new int[pixelCount];
        int p = 0;
        int bits = 0;

        switch (mode) {
            case 0: { // 4-bit
                while (p < pixelCount) {
                    int packed = stream.readByte() & 0xff;
                    // High nibble first: byte 0x3A gives palette[3] then palette[10]. With an odd
                    // pixel count, the last low nibble is not used.
                    pixels[p++] = palette[packed >> 4 & 0xf];
                    if (p >= pixelCount) {
                        break;
                    }
                    pixels[p++] = palette[packed & 0xf];
                }
                break;
            }
                
            case 1: { // 6-bit, four indices per three bytes
                int state = 0;
                while (p < pixelCount) {
                    switch (state) {
                        case 0: {
                            // Every fourth pixel, three new bytes form 24 bits that split into
                            // four 6-bit indices from the top: bytes 0xFC 0x0F 0xC0 give indices
                            // 63, 0, 63, 0.
                            bits = ((stream.readByte() & 0xff) << 16)
                                    | ((stream.readByte() & 0xff) << 8)
                                    | (stream.readByte() & 0xff);
                            pixels[p++] = palette[bits >> 18 & 0x3f];
                            state = 1;
                            break;
                        }
                        case 1: {
                            pixels[p++] = palette[bits >> 12 & 0x3f];
                            state = 2;
                            break;
                        }
                        case 2: {
                            pixels[p++] = palette[bits >> 6 & 0x3f];
                            state = 3;
                            break;
                        }
                        case 3: {
                            pixels[p++] = palette[bits & 0x3f];
                            state = 0;
                            break;
                        }
                    }
                }
                break;
            }
                
            case 2: { // 8-bit
                while (p < pixelCount) {
                    int index = stream.readByte() & 0xff;
                    pixels[p++] = palette[index];
                }
                break;
            }
                
            case 3: { // 12-bit, two indices per three bytes
                while (p < pixelCount) {
                    int packed = ((stream.readByte() & 0xff) << 16)
                            | ((stream.readByte() & 0xff) << 8)
                            | (stream.readByte() & 0xff);
                    // The upper 12 bits come first; with an odd pixel count, the lower half of the
                    // last group is not used.
                    pixels[p++] = palette[packed >> 12 & 0xfff];
                    if (p >= pixelCount) {
                        break;
                    }
                    pixels[p++] = palette[packed & 0xfff];
                }
                break;
            }
                
            case 4: { // 16-bit
                while (p < pixelCount) {
                    int index = stream.readShort() & 0xffff;
                    pixels[p++] = palette[index];
                }
                break;
            }
                
            default:
                return null;
        }

        // Recolouring works on the decoded pixel array, so it has to happen before createRGBImage.
        if (MainCanvas.needNpcReload) {
            PngPaletteReader.recolour(pixels);
        }

        // The true flag keeps each palette entry's alpha byte in the image.
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Skips each part's sheet index and source corner, then writes the real width and height. For
     * frame types 2 to 4 it moves the anchor to a corner: 2 gives (width - 1, 0), 3 gives (width -
     * 1, height - 1), and 4 gives (0, height - 1); other types keep the anchors read from the
     * file. A 32x16 image under type 3 gets anchor 31,15.
     */
    private static void computeImageBounds(CartoonData data, Image[] images) {
        int idx = 0;
        
        for (int p = 0; p < data.spriteCount; p++) {
            idx += 3;
            data.partData[idx++] = (short)images[p].getWidth();
            data.partData[idx++] = (short)images[p].getHeight();
            
            switch (data.frameType) {
                case 2:
                    data.partData[idx++] = (short)(images[p].getWidth() - 1);
                    data.partData[idx++] = 0;
                    break;
                    
                case 3:
                    data.partData[idx++] = (short)(images[p].getWidth() - 1);
                    data.partData[idx++] = (short)(images[p].getHeight() - 1);
                    break;
                    
                case 4:
                    data.partData[idx++] = 0;
                    data.partData[idx++] = (short)(images[p].getHeight() - 1);
                    break;
                    
                default:
                    idx += 2;
                    break;
            }
        }
    }
}
