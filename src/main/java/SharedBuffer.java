/**
 * Static buffer for shared data storage.
 */
public final class SharedBuffer {
    static byte[] bytes;
    static int cursor;
}
