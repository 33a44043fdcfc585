/*
 * Loads the font file and checks that a known character gets its own 32-byte glyph, distinct
 * between characters.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FontLoaderTest {
    @Test
    public void knownCharactersHaveTheirOwnGlyphAndUnknownOnesTheBox() throws Exception {
        FontLoader.loadFont("/ui/Font12.dat");
        byte[] unknown = FontLoader.getGlyph(0x2603);
        byte[] known = FontLoader.getGlyph('游');
        assertEquals(32, known.length);
        assertFalse(java.util.Arrays.equals(unknown, known));
        // The same array, not just equal bytes, so unknown code points share one box glyph.
        assertSame(unknown, FontLoader.getGlyph(0xFFFF));
        assertFalse(java.util.Arrays.equals(known, FontLoader.getGlyph('戏')));
    }
}
