import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            // Resolving through the String class finds the path from the classpath root; a missing
            // resource throws IllegalArgumentException, which the IOException handler below does
            // not catch.
            if ((stream = "".getClass().getResourceAsStream(path)) == null) {
                // Resource not found
                throw new IllegalArgumentException();
            }

            // Read the resource data
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = stream.read()) != -1) {
                buffer.write(b);
            }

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
}
