import java.lang.reflect.Field;

/**
 * Test helper: starts GameMidlet once per test JVM in MicroEmulator's headless host (the same
 * MIDP implementation the README's start command uses), then drives MainCanvas through its own key
 * handling and reads its state.
 */
final class GameHarness {
    /**
     * Numeric keys use MIDP's codes (KEY_NUM2 is 50, '#' is 35). The soft keys use -6 and -7.
     */
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;

    /**
     * Synchronized so two callers cannot start two hosts. Only the first call starts one.
     */
    static synchronized MainCanvas game() throws Exception {
        if (MainCanvas.instance == null) {
            // The system class loader makes the game's classes the same ones the tests see, so
            // their static fields are shared. The screen is 240 x 320.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
            waitFor(() -> MainCanvas.instance != null, 20000);
        }
        return MainCanvas.instance;
    }

    /** Starts the game with the music off and waits for the title menu. */
    static MainCanvas title() throws Exception {
        game();
        waitFor(() -> state() == 51, 10000);
        // the host calls showNotify (which clears the keys) before it makes the canvas current
        waitFor(() -> javax.microedition.lcdui.Display.getDisplay(MainCanvas.midlet).getCurrent() == game(), 10000);
        // The left soft key answers the music prompt with off.
        press(LEFT_SOFT);
        waitFor(() -> state() == 6, 40000);
        return game();
    }

    /** From the title, starts a new game and waits until map 0 is shown. */
    static MainCanvas newGame() throws Exception {
        title();
        // FIRE is repeated because the title may ignore presses until its menu is ready.
        while (state() == 6)
            press(FIRE);
        waitFor(() -> state() == 7 && MainCanvas.currentMapId == 0, 20000);
        return game();
    }

    /**
     * Moves the lead to a tile (row, col) of another map the way an exit does, and waits until the
     * map takes keys.
     */
    static void enterMap(int mapId, int row, int col) throws Exception {
        game();
        waitFor(() -> state() == 7, 20000);
        // State 9 loads a map, the same path an exit takes. The position is given as row, then
        // column.
        MainCanvas.changeState((byte) 9);
        MainCanvas.heroList[0].setTilePosition(row, col);
        MainCanvas.currentMapId = (short) mapId;
        // State 7 again means the new map has finished loading.
        waitFor(() -> state() == 7, 20000);
        frames(2);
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
        // 200 ms down and 100 ms after release let the loop see both edges.
        Thread.sleep(200);
        game().keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Holds a key (walking, scrolling) until the condition holds, then releases it. */
    static void hold(int keyCode, Condition until, long millis) throws Exception {
        game().keyPressed(keyCode);
        try {
            waitFor(until, millis);
        } finally {
            // Released even on a timeout, so no held key carries into the next test.
            game().keyReleased(keyCode);
            Thread.sleep(100);
        }
    }

    /** Waits n turns of the game loop (a map load clears the keys once more after state 7 is set). */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            int f = MainCanvas.animFrame;
            // Each of the n loop turns may take up to 2 seconds.
            waitFor(() -> MainCanvas.animFrame != f, 2000);
        }
    }

    /** The running script command with this number (data[1]), or null. */
    static EventScript shown(int command) throws Exception {
        java.util.Vector list = game().effectList;
        // Locked while searching, so the list cannot change under the loop.
        synchronized (list) {
            for (int i = 0; i < list.size(); i++)
                if (((EventScript) list.elementAt(i)).data[1] == command)
                    return (EventScript) list.elementAt(i);
        }
        return null;
    }

    static Object get(Class<?> owner, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself. Pass null as target for
        // static fields.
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
