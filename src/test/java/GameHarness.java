import java.lang.reflect.Field;

/**
 * Test helper: starts GameMidlet once per test JVM in MicroEmulator's headless host (the same
 * MIDP implementation the README's start command uses), then drives MainCanvas through its own key
 * handling and reads its state.
 */
final class GameHarness {
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;

    static synchronized MainCanvas game() throws Exception {
        if (MainCanvas.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
            waitFor(() -> MainCanvas.instance != null, 20000);
        }
        return MainCanvas.instance;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; screen state " + state());
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, holding it for two frames of the game loop. */
    static void press(int keyCode) throws Exception {
        game().keyPressed(keyCode);
        Thread.sleep(200);
        game().keyReleased(keyCode);
        Thread.sleep(100);
    }

    static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static int state() throws Exception {
        return ((Number) get(MainCanvas.class, null, "screenState")).intValue();
    }
}
