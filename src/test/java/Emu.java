import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts GameMidlet once per test JVM in MicroEmulator's Headless mode (240 x 320, record stores in memory)
 *  with a JAD whose Score-Service-URL points at the score server stand-in, and plays the keys. */
final class Emu {
	static ScoreServer server;

	static synchronized void start() throws Exception {
		// Only the first call starts anything, since GameMidlet.instance stays set for the rest of
		// the JVM. It is synchronized so two callers cannot start two MIDlets.
		if (GameMidlet.instance != null) return;
		// Port 0 takes any free port. The JAD is written after this so it names the port actually
		// bound.
		server = ScoreServer.start(0);
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Name: Robot Containers\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Robot Containers\n"
				+ "MIDlet-1: Robot Containers,,GameMidlet\nMIDlet-Info-URL: http://games.example/\n"
				+ "Score-Service-URL: http://localhost:" + server.port() + "/scoreservice.php?a=\n");
		w.close();
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", jad.getPath(), "GameMidlet"});
		// The game sets its first screen some time after the emulator is launched, so the caller
		// waits for it.
		waitFor(new Cond() { public boolean ok() { return GameScreen2.currentScreen != null; } });
	}

	interface Cond { boolean ok(); }

	static void waitFor(Cond c) throws InterruptedException {
		// At most 400 polls 25 ms apart, about 10 s in all.
		for (int i = 0; i < 400 && !c.ok(); i++) Thread.sleep(25);
		// Checked again so a condition that turned true during the last sleep still passes.
		if (!c.ok()) throw new AssertionError("timed out");
	}

	/** A private field of the game's own objects, read for what no screen shows. */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void pause(int ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	/** Presses and releases a key on the game canvas, held over a few frames. */
	static void press(int key) throws InterruptedException {
		GameMidlet.mainCanvas.keyPressed(key);
		// The key stays down for 120 ms and is then released, with a 60 ms gap before the next
		// press.
		pause(120);
		GameMidlet.mainCanvas.keyReleased(key);
		pause(60);
	}

	/**
	 * -6 and -7 are the two soft keys. Directions and fire come from the number pad: 2, 4, 5, 6
	 * and 8.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = Canvas.KEY_NUM5, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8;

	/** From the intro (music NO and the three splash screens) or from anywhere else, to a fresh main menu. */
	static void menu() throws Exception {
		start();
		if (GameScreen2.currentScreen instanceof IntroScreen) {
			press(SOFT_RIGHT);
			for (int i = 0; i < 3; i++) press(FIRE);
		} else {
			// Outside the intro, the menu is rebuilt directly rather than reached by keys.
			// setCurrent brings the canvas back if the score list is showing.
			GameScreen2.currentScreen = GameScreen2.playScreen = new PlayScreen(GameMidlet.mainCanvas);
			Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.mainCanvas);
		}
		waitFor(new Cond() { public boolean ok() { return GameScreen2.currentScreen instanceof PlayScreen; } });
	}

	/** Main menu item n (0 New game .. 6 Exit), reached with the down key. */
	static void choose(int n) throws Exception {
		for (int i = 0; i < n; i++) press(DOWN);
		press(FIRE);
	}
}
