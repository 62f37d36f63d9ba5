package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: New game resets progress and opens RoundState on the intro, which FIRE turns to the room list. */
public class NewGameTest {
	@Test
	public void newGameResetsProgressAndShowsIntroThenRooms() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Globals game = canvas.game;
		int startMoney = game.playerData.timeLimit;
		// Money and the last character's unlock are changed first, so the reset has something to
		// undo.
		game.playerData.timeLimit = 1;
		game.characters[game.userCount - 1].enabled = true;

		Phone.menu(0);
		Phone.waitForScene(RoundState.class);
		assertEquals((byte) 0, Phone.get(canvas.roundState, "mode"));
		// New game restores the starting money and locks the last character again.
		assertEquals(startMoney, game.playerData.timeLimit);
		assertFalse(game.characters[game.userCount - 1].enabled);
		assertNotNull(Dialog.dialogTexts[0]);
		// The intro shows dialog text 0.
		assertEquals(Dialog.dialogTexts[0], ((TextBox) Phone.get(canvas.roundState, "infoBox")).text);

		Phone.press(Phone.FIRE);
		assertEquals((byte) 1, Phone.get(canvas.roundState, "mode"));
	}
}
