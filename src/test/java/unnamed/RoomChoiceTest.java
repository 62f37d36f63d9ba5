package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: on the room list an open room asks to confirm, charges its entry fee and opens CardBattleScene. */
public class RoomChoiceTest {
	@Test
	public void openRoomAsksChargesAndOpensOpponents() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.roomList();
		Globals game = canvas.game;
		assertEquals(20000, game.playerData.timeLimit);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // room 1, fee 1000
		assertTrue(game.isSlideOpen());
		assertEquals(7, game.getMessageIndex()); // "enter this room?"
		// Asking charges nothing; the 1000 fee is taken only on confirm, 20000 to 19000.
		assertEquals(20000, game.playerData.timeLimit);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(CardBattleScene.class);
		assertEquals(19000, game.playerData.timeLimit);
		// levelIndex 1 is the room chosen.
		assertEquals((byte) 1, Phone.get(canvas.cardBattle, "levelIndex"));
	}
}
