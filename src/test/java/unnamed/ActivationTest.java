package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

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
		canvas.itemFinished(canvas.activation);
		Phone.waitForScene(ActivationScreen.class);
		Phone.waitForScene(MenuScene.class);
	}

	@Test
	public void aPieceInEveryDrawModeShowsItsRegionAtItsPlace() throws Exception {
		Phone.start();
		SpriteAnimator animation = new SpriteAnimator();
		animation.loadSprite("/activation", false); // one grey 16x16 region, drawn at the screen's centre
		for (int mode = 0; mode <= 3; mode++) {
			((int[][]) Phone.get(animation, "frameData"))[0][11] = mode;
			Image screen = Image.createImage(240, 320);
			animation.draw(screen.getGraphics(), 120, 160);
			int[] centre = new int[1];
			screen.getRGB(centre, 0, 1, 120, 160, 1, 1);
			// The alpha byte is masked off, so only the colour is compared.
			assertEquals("mode " + mode, 0x808080, centre[0] & 0xffffff);
		}
	}
}
