package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Engine.Midlet;

/**
 * Job 10: Exit asks "确认退出？" (left soft = no), then shows the closing screen, whose right soft calls
 * Midlet.shutdown. Headless is started without --quit, so notifyDestroyed does not end the JVM.
 */
public class ExitTest {
	@Test
	public void exitAsksThenClosesThenShutsDown() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		BaseScene menu = Phone.scene();
		Phone.menu(9);
		// Entry 9 opens the question as menuState 10; left soft answers no and the cursor is back
		// on 9.
		assertEquals(10, Phone.get(menu, "menuState"));
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(9, Phone.get(menu, "menuState"));
		Phone.press(Phone.FIRE);
		// FIRE asks again; right soft confirms and opens the closing screen, menuState 11.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(11, Phone.get(menu, "menuState"));
		assertNotNull(Midlet.instance);

		Phone.press(Phone.RIGHT_SOFT);
		// After shutdown the instance, the canvas timer and the sound player are all null.
		assertNull(Midlet.instance);
		assertNull(Phone.get(canvas, "timer"));
		assertNull(canvas.soundPlayer);
	}
}
