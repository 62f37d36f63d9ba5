package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 13: a match from a room's opponent list; the player passes on claims and throws the drawn
 * tile (taking a win when the command menu offers it) until a seat wins. The settlement lists the
 * winner's fans and moves their points (10 a point) from the loser's seat to the winner's.
 */
public class PlayHandTest {
	@Test
	public void aHandIsPlayedToAWinAndTheSettlementMovesTheMoney() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.roomList();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE); // room 1, confirmed
		Phone.waitForScene(CardBattleScene.class);
		Phone.press(Phone.RIGHT); // closes the first-visit notice
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE); // the first opponent, confirmed
		Phone.waitForScene(MahjongScreen.class);
		MahjongScreen table = canvas.records;
		Globals game = canvas.game;

		int[] before = new int[2];
		long end = System.currentTimeMillis() + 50000;
		while (true) {
			assertTrue("no win in time", System.currentTimeMillis() < end);
			assertSame(table, Phone.scene());
			byte state = (Byte) Phone.get(table, "state");
			int sub = (Integer) Phone.get(table, "subState");
			int menu = (Byte) Phone.get(table, "menuMode");
			if (state == 14 && sub >= 4 && (Short) Phone.get(table, "winnerIndex") >= 0) {
				break;
			}
			if (state != 14) {
				before[0] = game.getSlotValue((byte) 0);
				before[1] = game.getSlotValue((byte) 1);
			}
			if (menu != 0) {
				// a win offered: take it; a claim or any other command: pass
				Phone.press((Integer) Phone.get(table, "menuSelection") == 4 ? Phone.FIRE : Phone.RIGHT_SOFT);
			} else if (state == 98 || state == 50 || game.isSlideOpen()) {
				Phone.press(Phone.RIGHT_SOFT); // no pattern bought, no tile swap
			} else if (state == 97 || state == 14 || state == 6 && sub == 0 && (Byte) Phone.get(table, "currentPlayer") == 0) {
				Phone.press(Phone.FIRE); // round notice, settlement wait, or throwing the drawn tile
			} else {
				Thread.sleep(30);
			}
		}
		int winner = (Short) Phone.get(table, "winnerIndex");
		int[] fans = ((PlayerHand[]) Phone.get(table, "players"))[winner].fanScores;
		int listed = 0;
		for (int fan = 0; fan < 42; fan++) {
			assertTrue(fans[fan] >= 0);
			if (fans[fan] > 0) {
				listed += fans[fan];
				if (fan <= 14) {
					listed = fans[fan]; // a limit hand lists that fan alone
					break;
				}
			}
		}
		assertTrue(listed > 0);
		int gain = game.getSlotValue((byte) winner) - before[winner];
		assertEquals(10 * listed, gain);
		assertEquals(-gain, game.getSlotValue((byte) (1 - winner)) - before[1 - winner]);
	}
}
