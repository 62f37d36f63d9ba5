package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: Continue opens the intro with no save, and the room list with the saved progress after a save. */
public class ContinueTest {
	@Test
	public void continueOpensIntroWithoutSaveAndRoomsWithSave() throws Exception {
		// Right soft answers the sound question the same way in every test.
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.menu(1);
		Phone.waitForScene(RoundState.class);
		assertEquals((byte) 0, Phone.get(canvas.roundState, "mode"));

		// A distinct money value shows the loaded save, not a reset, is in use.
		canvas.game.playerData.timeLimit = 12345;
		assertTrue(canvas.game.saveGame());
		// Back to the main menu the way the system menu's last entry goes there.
		canvas.itemFinished(canvas.mainMenu);
		Phone.waitForScene(MenuScene.class);
		Phone.menu(1);
		Phone.waitForScene(RoundState.class);
		// With a save, Continue skips the intro: mode 1 is the room list.
		assertEquals((byte) 1, Phone.get(canvas.roundState, "mode"));
		assertEquals(12345, canvas.game.playerData.timeLimit);
	}
}
