package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the activation screen moves on to the main menu on a second key, or by itself after its delay. */
public class ActivationTest {
	@Test
	public void secondKeyOrDelayLeadsToMainMenu() throws Exception {
		GameCanvas2 canvas = Phone.start();
		Phone.pressUntil(Phone.RIGHT_SOFT, ActivationScreen.class);
		Phone.press(Phone.FIRE);
		assertTrue("the first key only ends the animation", Phone.scene() instanceof ActivationScreen);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.scene() instanceof MenuScene);

		// Shown again as the splash shows it, it moves on without a key.
		canvas.itemFinished(canvas.menu);
		Phone.waitForScene(ActivationScreen.class);
		Phone.waitForScene(MenuScene.class);
	}
}
