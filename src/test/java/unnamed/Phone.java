package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import Engine.Midlet;

/**
 * Starts Engine.Midlet in MicroEmulator's headless host (with the system class loader, so the test
 * sees the MIDlet's own classes) and presses the phone's keys on the canvas it shows.
 */
final class Phone {
	/**
	 * UP..FIRE equal the Canvas game action values, which the game takes as keys; -6 and -7 are
	 * the soft keys.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

	/**
	 * One canvas for the whole JVM; tests share the running MIDlet and whatever state earlier ones
	 * left.
	 */
	static GameCanvas2 canvas;

	/** Launches the MIDlet once per test JVM and waits until the splash scene runs. */
	static GameCanvas2 start() throws Exception {
		if (canvas == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "Engine.Midlet" });
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Midlet.instance != null
							&& Display.getDisplay(Midlet.instance).getCurrent() instanceof GameCanvas2
							&& scene((GameCanvas2) Display.getDisplay(Midlet.instance).getCurrent()) instanceof SplashScreen;
				}
			});
			canvas = (GameCanvas2) Display.getDisplay(Midlet.instance).getCurrent();
		}
		return canvas;
	}

	/** Starts the game, answers the sound question and waits for the main menu. */
	static GameCanvas2 toMenu(int soundKey) throws Exception {
		start();
		pressUntil(soundKey, ActivationScreen.class);
		waitForScene(MenuScene.class);
		return canvas;
	}

	/** Opens main menu entry n by moving the cursor down from entry 0 and pressing FIRE. */
	static void menu(int entry) throws Exception {
		// The cursor skips entries 3 and 4, so no DOWN is spent on them; entry 5 takes 3 presses.
		for (int i = 0; i < entry; i++) {
			if (i != 3 && i != 4) {
				press(DOWN);
			}
		}
		press(FIRE);
	}

	static BaseScene scene(GameCanvas2 c) {
		return GameCanvas2.getCurrentItem(c);
	}

	static BaseScene scene() {
		return scene(canvas);
	}

	/** Presses and releases a key once the canvas takes keys, then lets a few frames run. */
	static void press(int key) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A key is sent only once a scene runs, no load is in progress and the last key
				// was released (current key -1).
				return scene() != null && !GameCanvas2.isLoading(canvas) && GameCanvas2.getCurrentKey(canvas) == -1;
			}
		});
		canvas.keyPressed(key);
		// The hold and the pause give the game loop time to see the key down and then act on it.
		Thread.sleep(70);
		canvas.keyReleased(key);
		Thread.sleep(150);
	}

	/** Presses the key again and again until the given scene is shown. */
	static void pressUntil(int key, Class scene) throws Exception {
		// At most 60 presses; waitForScene then fails by timeout if the scene never came.
		for (int i = 0; i < 60 && !scene.isInstance(scene()); i++) {
			press(key);
		}
		waitForScene(scene);
	}

	static void waitForScene(final Class scene) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return scene.isInstance(scene()) && !GameCanvas2.isLoading(canvas);
			}
		});
		Thread.sleep(100);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 20 s per wait; a timeout fails the test with "timed out" instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Reads a private field of the program's own object, for what a scene keeps to itself. */
	static Object get(Object target, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** New game from the main menu: FIRE leaves the intro, a key closes the room list's first notice. */
	static RoundState roomList() throws Exception {
		menu(0);
		waitForScene(RoundState.class);
		press(FIRE);
		press(RIGHT);
		return canvas.roundState;
	}

	/** Room 1 from the room list, confirmed, up to its opponent list with the first notice closed. */
	static CardBattleScene room1OpponentList() throws Exception {
		roomList();
		// DOWN to room 1, FIRE picks it, FIRE confirms the entry question.
		press(DOWN);
		press(FIRE);
		press(FIRE);
		waitForScene(CardBattleScene.class);
		press(RIGHT);
		return canvas.cardBattle;
	}
}
