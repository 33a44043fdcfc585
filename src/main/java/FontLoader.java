/*
 * Loads a bitmap font resource into two parallel arrays, one of character codes and one of glyph
 * bitmaps, and returns the bitmap for a code. loadFont must run before getGlyph, which otherwise
 * finds no arrays.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontLoader {
    public static int fontSize;
    private static byte[][] glyphs;
    private static int[] glyphCodes;

    /**
     * Linear search; a code that is not found returns the first glyph.
     */
    public static byte[] getGlyph(int code) {
        int idx = 0;
        for (int i = 0; i < glyphCodes.length; i++) {
            if (code == glyphCodes[i]) {
                idx = i;
                break;
            }
        }
        return glyphs[idx];
    }

    public static void loadFont(String path) throws IOException {
        InputStream inputStream = FontLoader.class.getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(inputStream);
        fontSize = readUnsignedShort(dis);
        System.out.println(new StringBuffer().append("FONTSIZE------------------>").append(fontSize).toString());
        // The size stored in the file is overridden
        fontSize = 16;
        // The header is a size, which is printed and then replaced by 16, followed by the glyph
        // count.
        glyphCodes = new int[readUnsignedShort(dis)];
        System.out.println(new StringBuffer().append("len---------------------->").append(glyphCodes.length).toString());
        // Bytes per row, rounded up. At size 16 that is 2, so each glyph is 2 × 2 × 8 = 32 bytes,
        // 16 rows of 2 bytes each.
        int byteWidth = (fontSize / 8) + (fontSize % 8 == 0 ? 0 : 1);
        glyphs = new byte[glyphCodes.length][];
        for (int i = 0; i < glyphCodes.length; i++) {
            // Each code is two unsigned shorts, high half first.
            glyphCodes[i] = (readUnsignedShort(dis) << 16) | readUnsignedShort(dis);
            glyphs[i] = new byte[((byteWidth * byteWidth) << 3)];
            for (int j = 0; j < ((byteWidth * byteWidth) << 3); j++) {
                glyphs[i][j] = (byte) readUnsignedByte(dis);
            }
        }
        dis.close();
        inputStream.close();
    }

    private static int readUnsignedShort(DataInputStream dis) {
        return (readUnsignedByte(dis) << 8) | readUnsignedByte(dis);
    }

    /**
     * Any IOException, including end of stream, gives 0, so a short file yields zero-filled glyphs
     * instead of an exception.
     */
    private static int readUnsignedByte(DataInputStream dis) {
        try {
            return dis.readByte() & 255;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
