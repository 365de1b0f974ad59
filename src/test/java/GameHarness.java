import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs MainApp in MicroEmulator with no window, set up the way org.microemu.app.Headless does it,
 * but with record stores on disk (so a save outlives a restart) and platform requests recorded.
 * The MIDlet's classes live in MicroEmulator's own class loader, so their static fields are read
 * through it by reflection. Keys go through the display, as the phone's keypad sends them.
 */
public final class GameHarness {
    // Canvas key codes of MicroEmulator's default device.
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** URLs the game asked the phone to open. */
    public static final List requests = new ArrayList();

    private final ClassLoader loader;
    private static ClassLoader lastLoader;

    private GameHarness(ClassLoader loader) {
        this.loader = loader;
    }

    /** Wipes the record stores, so the next start is a first start. */
    public static void clearSaves() {
        // The "--rms file" start keeps record stores under this folder, so removing it drops every
        // save.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles gives null
     * for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] list = f.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            delete(list[i]);
        }
        f.delete();
    }

    /** Starts the MIDlet through its own startApp and waits until the splash has handed over. */
    public static GameHarness start() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                // Resources resolve through the running MIDlet's class, so they come from the
                // MIDlet's class loader, not the test's.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // The URL is only recorded. Returning false tells the MIDlet, as MIDP defines it, that
            // it need not exit for the request to go ahead.
            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        List args = new ArrayList();
        // File-backed record stores, a 240 x 320 screen, and MainApp as the MIDlet class to run.
        String[] a = {"--rms", "file", "--resizableDevice", "240", "320", "MainApp"};
        for (int i = 0; i < a.length; i++) {
            args.add(a[i]);
        }
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        // The new MIDlet, not the one a previous start left behind.
        long end = System.currentTimeMillis() + 20000;
        // This polls every 20 ms for up to 20 s.
        while (MIDletBridge.getCurrentMIDlet() == null
                || MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == lastLoader) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the MIDlet");
            }
            Thread.sleep(20);
        }
        // This is kept static, so the next start can tell its MIDlet from this one.
        lastLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        final GameHarness game = new GameHarness(lastLoader);
        game.waitFor("the game canvas", new Condition() {
            public boolean holds() throws Exception {
                // getInt reads the boolean running as 1, so this waits for a canvas and a live
                // frame loop.
                return game.get("GameCanvas2", "canvas") != null && game.getInt("GameCanvas2", "running") == 1;
            }
        }, 20000);
        return game;
    }

    /** Ends the frame thread so that the next start has the device to itself. */
    public void stop() throws Exception {
        set("GameCanvas2", "running", Boolean.FALSE);
        // This gives the frame thread time to see running turn false and leave its loop before
        // anything else starts.
        Thread.sleep(300);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitFor(String what, Condition c, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        // A condition that already holds returns at once, without sleeping. A timeout throws an
        // AssertionError that names what was awaited.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the menu or game state (GameCanvas2.state) is the one given. */
    public void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            public boolean holds() throws Exception {
                return getInt("GameCanvas2", "state") == state;
            }
        }, 20000);
    }

    /** Waits until GameCanvas.nextScreen, the in-game sub-state, is the one given. */
    public void waitForScreen(final int screen) throws Exception {
        waitFor("in-game screen " + screen, new Condition() {
            public boolean holds() throws Exception {
                return getInt("GameCanvas", "nextScreen") == screen;
            }
        }, 30000);
    }

    /** Lets the game run some frames (a frame is at least 62 ms). */
    public void frames(int n) throws Exception {
        // Sleeping 70 ms, a little over the shortest frame, allows for about n frames: frames(4)
        // sleeps 280 ms.
        Thread.sleep(70L * n);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, the way the keypad does, and lets a few frames pass. */
    public void press(int key) throws Exception {
        display().keyPressed(key);
        // The key stays down for two frames, so the game's per-frame poll can see it before the
        // release.
        frames(2);
        display().keyReleased(key);
        frames(2);
    }

    /** Taps the touch screen at (x, y) and lets a few frames pass. */
    public void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        frames(2);
        display().pointerReleased(x, y);
        frames(2);
    }

    /** Presses and releases a key on the canvas at once, before the game's next frame can take it. */
    public void quickTap(int key) throws Exception {
        // This goes past the display and calls the canvas's own handlers back to back, with no
        // sleep. Press and release then both land between two frames.
        Object canvas = get("GameCanvas2", "canvas");
        Object[] k = {new Integer(key)};
        canvas.getClass().getMethod("keyPressed", new Class[] {int.class}).invoke(canvas, k);
        canvas.getClass().getMethod("keyReleased", new Class[] {int.class}).invoke(canvas, k);
    }

    /**
     * The key stays down until release is called. walk pairs the two in a finally block.
     */
    public void hold(int key) {
        display().keyPressed(key);
    }

    public void release(int key) {
        display().keyReleased(key);
    }

    private Field field(String cls, String name) throws Exception {
        // The class must come from the MIDlet's loader. The same name in the test's loader is a
        // different class with its own static fields.
        Field f = Class.forName(cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Object get(String cls, String name) throws Exception {
        // A null target means only static fields can be read.
        return field(cls, name).get(null);
    }

    /** An int, short, byte or boolean (as 0/1) static field. */
    public int getInt(String cls, String name) throws Exception {
        Object v = get(cls, name);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        // A value that is neither Boolean nor Number throws ClassCastException, and a null one
        // throws NullPointerException.
        return ((Number) v).intValue();
    }

    /** A field of an object the game holds, such as the hero. */
    public Object member(Object target, String name) throws Exception {
        Class c = target.getClass();
        // getDeclaredField sees only a class's own fields, so the search climbs the superclasses.
        // Past Object, the last NoSuchFieldException is rethrown.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    public void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** Calls a static method of one of the game's classes. */
    public Object call(String cls, String name, Class[] types, Object[] args) throws Exception {
        // getDeclaredMethod finds only methods the class itself declares, not inherited ones.
        Method m = Class.forName(cls, true, loader).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    // ----- play, as the tests reach it -----

    /** Waits for a menu state and lets it draw. */
    public void menu(int state) throws Exception {
        waitForState(state);
        frames(4);
    }

    /** Sound prompt, title, main menu and the first slot, into play. */
    public void enterSlot() throws Exception {
        // Each menu is waited for and given frames to draw before FIRE, so the press isn't lost on
        // a screen not yet taking keys.
        menu(10);
        press(FIRE);
        menu(2);
        press(FIRE);
        menu(3);
        press(FIRE);
        menu(5);
        press(FIRE);
        waitForState(13);
        waitForScreen(1);
        frames(6);
    }

    public Object hero() throws Exception {
        return get("GameCanvas", "player");
    }

    /** An int field of a unit, such as the hero. */
    public int memberInt(Object unit, String name) throws Exception {
        // The cast holds only for int fields. A short or byte field throws ClassCastException
        // here.
        return ((Integer) member(unit, name)).intValue();
    }

    public int heroInt(String name) throws Exception {
        return memberInt(hero(), name);
    }

    public int heroX() throws Exception {
        // Positions carry 8 fraction bits, so 46080 >> 8 is pixel 180. The arithmetic shift rounds
        // negatives down.
        return heroInt("posX") >> 8;
    }

    public int heroY() throws Exception {
        return heroInt("posY") >> 8;
    }

    public byte[] slot() throws Exception {
        return (byte[]) get("GameCanvas", "slotData");
    }

    public int uiFlags() throws Exception {
        return getInt("GameCanvas", "uiFlags");
    }

    public boolean shopOpen() throws Exception {
        return getInt("SmsMenuCanvas", "busy") == 1;
    }

    /** The active unit of the given kind (1 monster, 3 object) and type, or null. */
    public Object unit(int kind, int type) throws Exception {
        Object[] u = (Object[]) get("GameCanvas", "units");
        // Index 0 is never examined. Only units with bit 8 of stateFlags set are counted as
        // active.
        for (int i = 1; u != null && i < u.length; i++) {
            if ((memberInt(u[i], "stateFlags") & 8) != 0 && memberInt(u[i], "category") == kind
                    && memberInt(u[i], "typeIndex") == type) {
                return u[i];
            }
        }
        return null;
    }

    /** True when a unit standing dx, dy from the hero is in the box in front of the hero facing face. */
    public static boolean inReach(int face, int dx, int dy) {
        // Facing codes as the tests read them: 0 up, 1 right, 2 down, anything else left. A unit
        // 30 pixels straight above a hero facing up (dx 0, dy -30) is in reach.
        switch (face) {
        case 0:
            return dx > -20 && dx < 20 && dy > -40 && dy < 4;
        case 2:
            return dx > -20 && dx < 20 && dy > -4 && dy < 40;
        case 1:
            return dx > -2 && dx < 38 && dy > -24 && dy < 20;
        default:
            return dx > -38 && dx < 2 && dy > -24 && dy < 20;
        }
    }

    /** Closes a shop offer with the back key. */
    public void declineShop() throws Exception {
        waitFor("the shop offer", new Condition() {
            public boolean holds() throws Exception {
                return shopOpen();
            }
        }, 20000);
        // The offer gets two frames to take keys before the back key is sent.
        frames(2);
        press(SOFT_RIGHT);
        waitFor("the offer to close", new Condition() {
            public boolean holds() throws Exception {
                return !shopOpen();
            }
        }, 5000);
    }

    /**
     * Holds a direction until the hero's x (left, right) or y is past to, it stops moving, a
     * message or an offer opens, or play stops or moves to another map.
     */
    public void walk(int key, int to) throws Exception {
        boolean across = key == LEFT || key == RIGHT;
        // With sign -1 for LEFT and UP, (v - to) * sign >= 0 means past the target. Walking left
        // to 108: at 180 it gives -72 and goes on; at 107 it gives 1 and stops.
        int sign = key == LEFT || key == UP ? -1 : 1;
        // A change in metrics[22] means another map has loaded.
        int map = ((int[]) get("Renderer", "metrics"))[22];
        hold(key);
        try {
            int last = Integer.MIN_VALUE, still = 0;
            // The walk gives up after 300 polls, about 21 s, or once the coordinate has stayed the
            // same for six polls in a row.
            for (int i = 0; i < 300 && still < 6; i++) {
                if (getInt("GameCanvas", "nextScreen") != 1 || ((int[]) get("Renderer", "metrics"))[22] != map) {
                    break;
                }
                int v = across ? heroX() : heroY();
                if ((v - to) * sign >= 0 || shopOpen() || (uiFlags() & 128) != 0) {
                    break;
                }
                still = v == last ? still + 1 : 0;
                last = v;
                frames(1);
            }
        } finally {
            // The release runs even when a check throws, so the key is never left down for the
            // next step.
            release(key);
        }
        // Two frames let the hero settle after the release.
        frames(2);
    }
}
