package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: the main menu cursor wraps and skips entries 3 and 4 both ways; left soft picks like FIRE. */
public class MainMenuTest {
	@Test
	public void cursorWrapsSkipsThreeAndFourAndLeftSoftPicks() throws Exception {
		Phone.toMenu(Phone.RIGHT_SOFT);
		BaseScene menu = Phone.scene();
		String down = "", up = "";
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.DOWN);
			down += Phone.get(menu, "menuState");
		}
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.UP);
			up += Phone.get(menu, "menuState");
		}
		// Down skips 3 and 4 and wraps from 9 to 0; up retraces the same path backwards.
		assertEquals("12567890", down);
		assertEquals("98765210", up);

		// With the cursor back on 0, left soft opens New game as FIRE would.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScene(RoundState.class);
	}
}
