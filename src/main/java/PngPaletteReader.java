import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngPaletteReader {
    public byte[] data;
    int paletteStart;
    int paletteEnd;
    int paletteCount;
    int[] crcTable;

    public PngPaletteReader() {
        initCrcTable();
    }

    public final void loadResource(String path) {
        try {
            // Get the resource as an input stream
            InputStream stream;
            // The path is absolute, so it resolves from the root of the game's resources; a missing
            // resource throws IllegalArgumentException, which the IOException handler below does
            // not catch.
            if ((stream = PngPaletteReader.class.getResourceAsStream(path)) == null) {
                // Resource not found
                throw new IllegalArgumentException();
            }

            // Read the resource data
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = stream.read()) != -1) {
                buffer.write(b);
            }
            stream.close();

            this.data = buffer.toByteArray();
            // The palette offsets are set only after a full read; if an IOException occurs, data
            // and offsets keep their previous values.
            this.locatePaletteChunk();
        } catch (IOException e) {
            // Ignore IO exceptions
        }
    }

    /**
     * Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the next chunk
     * starts at offset + length + 12. Bytes 80, 76, 84, 69 are the ASCII type "PLTE". With no such
     * chunk, the walk runs past the array and throws ArrayIndexOutOfBoundsException.
     */
    void locatePaletteChunk() {
        int offset;
        // Skip the PNG signature, then walk the chunks until the PLTE chunk
        for(offset = 8; this.data[offset + 4] != 80 || this.data[offset + 5] != 76 || this.data[offset + 6] != 84 || this.data[offset + 7] != 69; offset += this.readInt(offset) + 8 + 4) {
        }

        // Found the PLTE chunk
        int length = this.readInt(offset);
        // Calculate the number of entries in the palette
        this.paletteCount = length / 3;
        // Set the start and end indexes of the palette
        this.paletteStart = offset + 8;
        // A length of 48 gives 16 entries, with the palette running from offset + 8 up to offset +
        // 56, exclusive.
        this.paletteEnd = offset + 8 + length;
    }

    /**
     * This method reads a 32-bit integer from the byte array starting at the given index
     * @param offset the index to read the integer from
     * @return the 32-bit integer
     */
    private int readInt(int offset) {
        // Masking with 255 stops sign extension of negative bytes; the value is read big-endian,
        // as PNG stores it.
        return (this.data[offset] & 255) << 24 | (this.data[offset + 1] & 255) << 16 | (this.data[offset + 2] & 255) << 8 | this.data[offset + 3] & 255;
    }

    void initCrcTable() {
        // Initialize the CRC table
        this.crcTable = new int[256];
        // Loop through each table entry and calculate its value using Cyclic Redundancy Check (CRC) algorithm
        for(int n = 0; n < 256; ++n) {
            int crc = n;
            for(int bit = 0; bit < 8; ++bit) {
                // Check if the least significant bit is set
                if ((crc & 1) == 1) {
                    // If the least significant bit is set, shift right by one and XOR with the CRC polynomial value
                    crc = 0xedb88320 ^ crc >>> 1;
                } else {
                    // If the least significant bit is not set, simply shift right by one
                    crc >>>= 1;
                }
            }
            // Entry n is the reflected CRC-32 remainder for the single byte n.
            this.crcTable[n] = crc;
        }
    }

    static int[] swap(int first, int second) {
        // Swap first and second
        first += second;
        // This swaps without a temporary; int overflow in the sum wraps and still gives exact
        // results. For 3 and 5: first becomes 8, second 3, then first 5.
        first -= second = first - second;
        // Return an array with the swapped values
        return new int[]{first, second};
    }

    /**
     * Values of -7 and 300 become 0 and 255.
     */
    static int clamp(int value) {
        // Clamp the value to the range of 0-255
        if (value < 0) {
            value = 0;
        } else if (value > 255) {
            value = 255;
        }
        return value;
    }

    /**
     * Loads the PNG resource at path (the .mpng part images). While MainCanvas.needNpcReload is set
     * (maps 13 and 35) its palette is recoloured grey and sepia, as CartoonData.readImage does with
     * its pixels. On failure it prints the error and returns null.
     */
    static Image loadImage(String path) {
        try {
            PngPaletteReader png = new PngPaletteReader();
            png.loadResource(path);
            if (MainCanvas.needNpcReload) {
                png.recolourPalette();
            }
            return Image.createImage(png.data, 0, png.data.length);
        } catch (Exception e) {
            System.out.println("loadImage " + path + " : " + e);
            return null;
        }
    }

    /**
     * Loads the part images named in names. Each part is read as its own resource in the folder of
     * the package file pkg.
     */
    static Image[] loadImages(String pkg, String[] names) {
        String dir = pkg.substring(0, pkg.lastIndexOf('/') + 1);
        Image[] images = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            images[i] = loadImage(dir + names[i]);
        }
        return images;
    }

    /**
     * Recolours every non-zero pixel grey and sepia (maps 13 and 35).
     */
    static void recolour(int[] pixels) {
        for (int j = pixels.length - 1; j >= 0; j--) {
            if (pixels[j] != 0) {
                pixels[j] = sepia(pixels[j]);
            }
        }
    }

    /**
     * The grey-and-sepia colour of argb: grey, a little brighter, then mapped from black to sand.
     */
    static int sepia(int argb) {
        return blend(3, adjustColor(0, -100, 10, 0, argb), -1389964, -16777216);
    }

    /**
     * Recolours every palette entry with sepia, then rewrites the CRC of the PLTE
     * chunk, which covers its type and data.
     */
    void recolourPalette() {
        for (int i = this.paletteStart; i + 2 < this.paletteEnd; i += 3) {
            int rgb = 0xff000000 | (this.data[i] & 255) << 16 | (this.data[i + 1] & 255) << 8 | this.data[i + 2] & 255;
            rgb = sepia(rgb);
            this.data[i] = (byte) (rgb >> 16);
            this.data[i + 1] = (byte) (rgb >> 8);
            this.data[i + 2] = (byte) rgb;
        }
        int crc = 0xffffffff;
        for (int i = this.paletteStart - 4; i < this.paletteEnd; i++) {
            crc = this.crcTable[(crc ^ this.data[i]) & 255] ^ crc >>> 8;
        }
        crc = ~crc;
        this.data[this.paletteEnd] = (byte) (crc >> 24);
        this.data[this.paletteEnd + 1] = (byte) (crc >> 16);
        this.data[this.paletteEnd + 2] = (byte) (crc >> 8);
        this.data[this.paletteEnd + 3] = (byte) crc;
    }

    /**
     * Adjusts an ARGB colour, keeping its alpha: hue turns the colour about the grey axis by that many
     * degrees, saturation (-100 grey to 100) scales its distance from grey, brightness (-100 to 100)
     * adds that share of 255 and contrast (-100 to 100) scales the distance from 128.
     */
    static int adjustColor(int hue, int saturation, int brightness, int contrast, int argb) {
        int r = argb >> 16 & 255;
        int g = argb >> 8 & 255;
        int b = argb & 255;
        if (hue != 0) {
            int c = MathUtil.cos(hue * 25736 / 360);
            // sin(hue) / sqrt(3), both scaled by 4096
            int s = MathUtil.sin(hue * 25736 / 360) * 2365 / 4096;
            int t = (4096 - c) / 3;
            int r1 = (r * (c + t) + g * (t - s) + b * (t + s)) >> 12;
            int g1 = (r * (t + s) + g * (c + t) + b * (t - s)) >> 12;
            int b1 = (r * (t - s) + g * (t + s) + b * (c + t)) >> 12;
            r = clamp(r1);
            g = clamp(g1);
            b = clamp(b1);
        }
        int grey = (r * 299 + g * 587 + b * 114) / 1000;
        r = grey + (r - grey) * (100 + saturation) / 100;
        g = grey + (g - grey) * (100 + saturation) / 100;
        b = grey + (b - grey) * (100 + saturation) / 100;
        r = 128 + (r + brightness * 255 / 100 - 128) * (100 + contrast) / 100;
        g = 128 + (g + brightness * 255 / 100 - 128) * (100 + contrast) / 100;
        b = 128 + (b + brightness * 255 / 100 - 128) * (100 + contrast) / 100;
        return argb & 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    /**
     * Maps the brightness of argb onto the gradient from dark to light, keeping its alpha. The game
     * uses only mode 3 (sand over black, which gives sepia).
     */
    static int blend(int mode, int argb, int light, int dark) {
        int lum = ((argb >> 16 & 255) * 299 + (argb >> 8 & 255) * 587 + (argb & 255) * 114) / 1000;
        int r = (dark >> 16 & 255) + ((light >> 16 & 255) - (dark >> 16 & 255)) * lum / 255;
        int g = (dark >> 8 & 255) + ((light >> 8 & 255) - (dark >> 8 & 255)) * lum / 255;
        int b = (dark & 255) + ((light & 255) - (dark & 255)) * lum / 255;
        return argb & 0xff000000 | r << 16 | g << 8 | b;
    }
}
