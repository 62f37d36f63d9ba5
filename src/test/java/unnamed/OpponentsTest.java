package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 12: room 1's opponent list is drawn from room and user data; confirming an opponent starts the
 * match in MahjongScreen with its bet; giving up there hands back and pays the bet.
 */
public class OpponentsTest {
	@Test
	public void opponentListStartsMatchAndGivingUpPaysTheBet() throws Exception {
		final GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		CardBattleScene scene = Phone.room1OpponentList();
		Globals game = canvas.game;
		assertEquals((byte) 0, Phone.get(scene, "stageType")); // list
		byte[] ids = (byte[]) Phone.get(scene, "cardIds");
		assertEquals(game.rooms[0][1].flag, ids.length); // 7 opponents from "1,7"
		for (byte id : ids) {
			// Id 0 is never drawn as an opponent; every id indexes characters.
			assertTrue(id >= 1 && id < game.userCount);
		}
		// DOWN selects the second opponent, ids[1], which the seat and bet checks use.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(6, game.getMessageIndex()); // "challenge this opponent?"
		Phone.press(canvas.getKeyCode(Canvas.FIRE)); // the phone's own FIRE key code
		Phone.waitForScene(MahjongScreen.class);
		assertEquals(ids[1], game.getSeatCharacter((byte) 1));
		// Bet is the room's limit plus the chosen opponent's health.
		int bet = game.rooms[0][1].limit + game.characters[ids[1]].health;
		assertEquals(bet, game.getBet());
		assertTrue(canvas.table.getFlag());
		int money = game.playerData.timeLimit;

		// Decline the pattern, swap and claim offers with the right soft key until the player's turn,
		// then give up from the item menu (left soft, third entry).
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				byte state = (Byte) Phone.get(canvas.table, "state");
				boolean menu = (Byte) Phone.get(canvas.table, "menuMode") != 0;
				if (state == 98 || state == 50 || menu) {
					Phone.press(Phone.RIGHT_SOFT);
				}
				// Done on the player's turn: state 6, no menu open and subState 0, where the item
				// menu opens.
				return state == 6 && !menu && (Integer) Phone.get(canvas.table, "subState") == 0;
			}
		});
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(CardBattleScene.class);
		// Giving up costs exactly the bet.
		assertEquals(money - bet, game.playerData.timeLimit);
	}
}
