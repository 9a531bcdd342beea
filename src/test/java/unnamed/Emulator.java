package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet in MicroEmulator the way org.microemu.app.Headless does (one per JVM) and reaches
 * its objects, which live in the MIDlet's own class loader, by reflection.
 */
public final class Emulator {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static final int MENU = 1, LOADING = 2, GAME = 3;

	public static MIDlet midlet;
	public static Object canvas;
	public static DisplayAccess display;

	/** Starts the MIDlet with an in-memory record store, once per JVM. */
	public static void start() throws Exception {
		if (midlet != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private DisplayComponent displayComponent = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context);
		MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
		MIDletSystemProperties.setProperty("microedition.configuration", "CLDC-1.1");
		common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
				"com.bf.midlet.BF_MIDlet")), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true,
				false), J2SEDevice.class);
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		canvas = get(midletClass("com.bf.midlet.BF_MIDlet"), "canvas");
		waitFor("the canvas on the display", () -> current() == canvas);
	}

	/** Starts the MIDlet, lets the logo time run out and answers the sound question with that soft key. */
	public static void startToMenu(int soundKey) throws Exception {
		start();
		Object logo = get(canvas, "logo");
		set(logo, "startTime", (Long) get(logo, "startTime") - 4000);
		waitFor("the sound question", () -> (Integer) get(logo, "state") == 1);
		press(soundKey);
		waitFor("the main menu", () -> state() == MENU);
	}

	/** Starts a new game from the main menu and waits for the tutorial question. */
	public static Object toTutorialQuestion() throws Exception {
		Object menu = get(canvas, "menu");
		set(menu, "menuSelection", 0);
		press(FIRE);
		if ((Integer) get(menu, "subState") == 0) {
			press(LEFT_SOFT); // 删除存档? 确认
		}
		Object game = get(canvas, "gameLogic");
		waitFor("the tutorial question", () -> state() == GAME && (Integer) get(game, "pendingAction") == 1);
		return game;
	}

	/** Starts a new game from the main menu, refuses the tutorial and waits for play to begin. */
	public static Object newGame() throws Exception {
		Object game = toTutorialQuestion();
		press(RIGHT_SOFT);
		set(game, "introStartTime", 0L);
		waitFor("live play", () -> (Integer) get(game, "screenSubState") == 2);
		return game;
	}

	/** Back to the main menu the way the game returns to it. */
	public static void toMenu() throws InterruptedException {
		if (state() != MENU) {
			call(get(midletClass("com.bf.midlet.BF_MIDlet"), "instance"), "returnToMenu");
			waitFor("the main menu", () -> state() == MENU);
		}
	}

	/** The music player's state: 400 (Player.STARTED) while it plays. */
	public static int musicState() {
		Object service = call(midletClass("unnamed.AudioService"), "getInstance");
		return (Integer) call(call(service, "getAudioTask"), "getState");
	}

	/**
	 * Sends a key to the canvas and waits until it has arrived and, unless the frame loop is held, until
	 * the frame that read it is over (or has ended the loop or handed the display to another screen).
	 */
	public static void press(int keyCode) throws InterruptedException {
		Class<?> keys = midletClass("unnamed.KeyInput");
		boolean held = (Boolean) get(canvas, "switched");
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		long end = System.currentTimeMillis() + 500;
		while ((Integer) get(keys, "pending") == 0 && (held || (Integer) get(keys, "keys") == 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		if (!held) {
			waitFor("key " + keyCode + " to be read", () -> (Boolean) get(canvas, "switched")
					|| !(Boolean) get(canvas, "running")
					|| (Integer) get(keys, "pending") == 0 && (Integer) get(keys, "keys") == 0);
		}
	}

	public static void pressDigit(int digit) throws InterruptedException {
		press('0' + digit);
	}

	public static Displayable current() {
		return display.getCurrent();
	}

	public static int state() {
		return (Integer) get(canvas, "state");
	}

	/** Stops the frame loop (as when another screen holds the display) so a test can drive a frame itself. */
	public static void hold() throws InterruptedException {
		set(canvas, "switched", true);
		Thread.sleep(200);
	}

	public static void release() {
		set(canvas, "switched", false);
	}

	/** One frame of the game as the canvas runs it: frame time, input, logic, paint. */
	public static void frame(Object game, long time) {
		set(midletClass("unnamed.Engine"), "currentTime", time);
		call(midletClass("unnamed.KeyInput"), "nextFrame");
		call(game, "processInput");
		call(game, "updateLogic");
		Graphics g = Image.createImage(240, 320).getGraphics();
		call(game, "paint", g);
	}

	public static Class<?> midletClass(String name) {
		try {
			return midlet.getClass().getClassLoader().loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of an object, or a static field when target is a Class. */
	public static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Calls a method by name and argument count, on an object or, when target is a Class, statically. */
	public static Object call(Object target, String name, Object... args) {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target instanceof Class ? null : target, args);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
