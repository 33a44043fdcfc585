/**
 * Integer maths for movement: square root, heading angle, and sine and cosine scaled by 4096.
 */
public final class MathUtil {
    /**
     * tan(d) * 4096 for d = 0 to 45 degrees.
     */
    private static final int[] TAN = new int[46];

    static {
        for (int d = 0; d <= 45; d++) {
            // Rounded to nearest: TAN[45] is 4096, TAN[26] is 1998, TAN[27] is 2087.
            TAN[d] = (int) (Math.tan(Math.toRadians(d)) * 4096 + 0.5);
        }
    }

    /**
     * The integer square root of n.
     */
    public static int sqrt(int n) {
        // A negative n yields NaN from Math.sqrt, which the cast turns into 0.
        return (int) Math.sqrt(n);
    }

    /**
     * The heading of the step (dx, dy) in whole degrees, 0 to 359, clockwise from screen-up (y grows
     * downwards): 0 up, 90 right, 180 down, 270 left, like the direction codes 0 to 3. So a walker
     * moves towards its target by x += d * sin(a) / 4096, y -= d * cos(a) / 4096.
     */
    public static int atan2(int dy, int dx) {
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        if (ax == 0 && ay == 0) {
            // A zero step has no heading; returning 0 keeps atanDegrees from dividing by zero.
            return 0;
        }
        // deg is the angle from the horizontal axis, 0 to 90
        int deg = ay <= ax ? atanDegrees(ay, ax) : 90 - atanDegrees(ax, ay);
        if (dx >= 0) {
            return dy <= 0 ? 90 - deg : 90 + deg;
        }
        // The modulo turns 360 into 0 when a tiny dx rounds deg up to 90, e.g. (dy -1000, dx -1)
        // gives 0, not 360.
        return dy >= 0 ? 270 - deg : (270 + deg) % 360;
    }

    /**
     * The nearest whole degree, 0 to 45, whose tangent is num / den (num <= den, den > 0).
     */
    private static int atanDegrees(int num, int den) {
        // The long keeps num << 12 from overflowing once num reaches 2^19.
        long t = ((long) num << 12) / den;
        int d = 0;
        while (d < 45 && TAN[d + 1] <= t) {
            d++;
        }
        // Rounds to the nearer whole degree: 1/2 gives t 2048, between 1998 and 2087, so 27.
        if (d < 45 && TAN[d + 1] - t < t - TAN[d]) {
            d++;
        }
        return d;
    }

    /**
     * sin(a) * 4096, rounded, for a in radians * 4096 (degrees * 25736 / 360).
     */
    public static int sin(int a) {
        // 90 degrees is a = 6434, giving 4096. Adding 0.5 and taking the floor rounds halves
        // upward for negative results too, which a plain cast would not.
        return (int) Math.floor(Math.sin(a / 4096.0) * 4096 + 0.5);
    }

    /**
     * cos(a) * 4096, rounded, for a in radians * 4096 (degrees * 25736 / 360).
     */
    public static int cos(int a) {
        return (int) Math.floor(Math.cos(a / 4096.0) * 4096 + 0.5);
    }
}
