import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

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
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs HMIDlet in MicroEmulator's headless mode on the 240x320 device, as the phone runs it:
 * keys go in through the display, and the game's state (private statics of GameCanvas, loaded
 * by MicroEmulator's own class loader) is read back by reflection.
 */
final class Phone {
    /**
     * Device key codes: arrows, fire and soft keys are negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Number keys use their character codes: '2' is 50, '*' 42, '#' 35.
     */
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, STAR = 42, POUND = 35;

    static NoUiDisplayComponent display;
    /**
     * The MIDlet's own loader: game classes must come from it to reach the running game's statics.
     */
    static ClassLoader loader;
    static Class<?> game;

    /** Starts the MIDlet and waits for the main menu. */
    static void start() throws Exception {
        display = new NoUiDisplayComponent();
        // A headless context: drawing goes to an off-screen image; input and fonts are J2SE's.
        EmulatorContext context = new EmulatorContext() {
            final InputMethod inputMethod = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                // Resources come through the running MIDlet's class, and so from its loader.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // Platform requests are always refused.
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        // Record stores are kept in memory, not on disk.
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "HMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        game = loader.loadClass("GameCanvas");
        // Screen 2 is the main menu; 100 frames cover the logo splash.
        until(() -> screen() == 2, 100);
    }

    static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // The game's statics are private.
        f.setAccessible(true);
        return f;
    }

    /** A static of GameCanvas, or of the class named before a dot (SpriteBank.cameraX). */
    static Object get(String name) {
        try {
            int dot = name.indexOf('.');
            Class<?> type = dot < 0 ? game : loader.loadClass(name.substring(0, dot));
            // With no dot, dot is -1 and substring(0) is the whole name.
            return field(type, name.substring(dot + 1)).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static int i(String name) {
        return ((Number) get(name)).intValue();
    }

    static boolean b(String name) {
        // Throws if the field holds no Boolean.
        return (Boolean) get(name);
    }

    static void set(String name, Object value) {
        try {
            // Unlike get, only statics of GameCanvas can be set.
            field(game, name).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** A field of an object the game made (an enemy, an item). */
    static Object of(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static void put(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Calls a static method of GameCanvas (or of Class.method) on the game's paint thread. */
    static Object call(String name, Object... args) throws Exception {
        int dot = name.indexOf('.');
        Class<?> type = dot < 0 ? game : loader.loadClass(name.substring(0, dot));
        for (Method m : type.getDeclaredMethods()) {
            // The first method with this name and argument count is taken; overloads of equal
            // count are not told apart.
            if (m.getName().equals(name.substring(dot + 1)) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int screen() {
        return i("screen");
    }

    static void frames(int n) {
        // Waits n more frames, with 50 to spare before until gives up.
        int end = i("frameCount") + n;
        until(() -> i("frameCount") >= end, n + 50);
    }

    /**
     * Waits until the condition holds; fails once the game has played maxFrames more frames
     * without it, however slowly they come, or after three minutes in all, against a hang.
     */
    static void until(BooleanSupplier condition, int maxFrames) {
        int last = i("frameCount") + maxFrames;
        long deadline = System.currentTimeMillis() + 180000;
        while (true) {
            // Read before the condition: it fails only once it was checked after the last frame.
            int frame = i("frameCount");
            if (condition.getAsBoolean()) {
                return;
            }
            if (frame > last || System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + maxFrames + " frames");
            }
            // Polls every 20 ms while the game runs its frames on its own thread.
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the test rather than being swallowed.
            throw new IllegalStateException(e);
        }
    }

    /** Presses a key for one frame. */
    static void press(int key) {
        hold(key, 1);
    }

    /** Holds a key down for some frames, then lets it go and waits a frame. */
    static void hold(int key, int n) {
        displayAccess().keyPressed(key);
        // The key stays down for n frames, so the game sees it held in each.
        frames(n);
        displayAccess().keyReleased(key);
        // One more frame lets the game act on the release before the caller looks.
        frames(1);
    }

    /** The ARGB colour of a pixel of the phone's screen. */
    static int pixel(int x, int y) {
        // Reads the off-screen image the headless display draws into; alpha is in the top byte.
        return ((java.awt.image.BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y);
    }

    /** From the main menu: 开始游戏, the first level, and waits until it is playable. */
    static void newGame() {
        press(FIRE);
        // Screen 100 is level select; the second FIRE starts the first level.
        until(() -> screen() == 100, 20);
        press(FIRE);
        untilPlaying();
    }

    static void untilPlaying() {
        // Playable means screen 4, the level loaded and stateTimer past 25.
        until(() -> screen() == 4 && !b("needsInit") && i("stateTimer") > 25, 200);
    }

    /** Types *#1026 on the main menu, which opens the cheat menu. */
    static void typeCheat() {
        for (char c : "*#1026".toCharArray()) {
            press(c);
        }
    }

    static Object[] enemies() {
        return (Object[]) get("npcs");
    }

    /**
     * Leaves one enemy of kind 0 in the level, standing still at (x, y) and no longer blinking,
     * and returns it.
     */
    static Object standingEnemy(int x, int y) throws Exception {
        Object enemy = null;
        for (Object npc : enemies()) {
            // The last enemy of kind 0 is kept; with none, enemy stays null and the first put
            // throws.
            if (npc != null && (Integer) of(npc, "kind") == 0) {
                enemy = npc;
            }
        }
        // A fresh array of 30 Settings, the type the game's npcs array holds, with only slot 0
        // filled.
        Object[] only = (Object[]) java.lang.reflect.Array.newInstance(loader.loadClass("Settings"), 30);
        only[0] = enemy;
        put(enemy, "x", x);
        put(enemy, "y", y);
        // Zero blink and step counters keep it from blinking or walking.
        put(enemy, "blinkTimer", 0);
        for (String step : new String[] {"stepLeft", "stepRight", "stepDown", "stepUp"}) {
            put(enemy, step, 0);
        }
        set("npcs", only);
        return enemy;
    }

    /** Takes every enemy out of the level. */
    static void noEnemies() throws Exception {
        set("npcs", java.lang.reflect.Array.newInstance(loader.loadClass("Settings"), 30));
    }

    /** Waits until a Form (the name form) has taken the display, and returns it. */
    static javax.microedition.lcdui.Form untilForm() {
        // The Form must replace the canvas within 5 frames.
        until(() -> displayAccess().getCurrent() instanceof javax.microedition.lcdui.Form, 5);
        return (javax.microedition.lcdui.Form) displayAccess().getCurrent();
    }

    /** The command of a form with this label, as its soft key sends it. */
    static javax.microedition.lcdui.Command command(javax.microedition.lcdui.Displayable form, String label)
            throws Exception {
        // Reached by reflection to read the commands the form holds.
        Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(form)) {
            if (((javax.microedition.lcdui.Command) c).getLabel().equals(label)) {
                return (javax.microedition.lcdui.Command) c;
            }
        }
        // A missing label fails the test.
        throw new AssertionError(label);
    }

    /** Adds a record to a record store, as the game would find it on the phone. */
    static void store(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // In a new store this becomes record 1, the one record() and the game read.
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    /** Stores a full TopList: P0 to P9 with 1000, 900, ... gold; P0 reached topLevel, the rest 1. */
    static void storeTopList(int topLevel) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int i = 0; i < 10; i++) {
            // The layout the game writes: UTF name, int gold, int level.
            out.writeUTF("P" + i);
            out.writeInt(1000 - i * 100);
            out.writeInt(i == 0 ? topLevel : 1);
        }
        store("TopList", bytes.toByteArray());
    }

    /** Record 1 of a record store, as the game wrote it. */
    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            // Record ids start at 1.
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
