package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Job 13: a match from a room's opponent list, played until a seat wins (a match of drawn hands is
 * followed by another against the same opponent). The player buys the first pattern, takes every
 * claim and win the table offers and throws the tile the computer would throw from its hand; the
 * computer plays its own seat. The settlement lists the winner's fans and moves
 * their points (10 a point) from the loser's seat to the winner's.
 */
public class PlayHandTest {
	@Test
	public void aHandIsPlayedToAWinAndTheSettlementMovesTheMoney() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.room1OpponentList();
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE); // the first opponent, confirmed
		Phone.waitForScene(MahjongScreen.class);
		final MahjongScreen table = canvas.table;
		final Globals game = canvas.game;

		int[] before = new int[2];
		long end = System.currentTimeMillis() + 180000; // about 25 s; a drawn hand adds 30 s
		// State 14 is the settlement; a winnerIndex below 0 there is a drawn hand, so play goes
		// on.
		while ((Byte) Phone.get(table, "state") != 14 || (Short) Phone.get(table, "winnerIndex") < 0) {
			assertTrue("no win in time", System.currentTimeMillis() < end);
			if (Phone.scene() != table) {
				// every hand of the match was drawn: the same opponent again
				Phone.waitForScene(CardBattleScene.class);
				Phone.press(Phone.FIRE);
				Phone.press(Phone.FIRE);
				Phone.waitForScene(MahjongScreen.class);
				continue;
			}
			// Read on every pass, so before holds the money from just ahead of the settlement.
			before[0] = game.getSlotValue((byte) 0);
			before[1] = game.getSlotValue((byte) 1);
			byte state = (Byte) Phone.get(table, "state");
			if ((Byte) Phone.get(table, "menuMode") != 0) {
				// a claim or a win offered: take it; on the player's own turn only a win
				boolean take = (Byte) Phone.get(table, "menuMode") == 2 || (Integer) Phone.get(table, "menuSelection") == 4;
				Phone.press(take ? Phone.FIRE : Phone.RIGHT_SOFT);
			} else if (state == 50 || game.isSlideOpen()) {
				Phone.press(Phone.RIGHT_SOFT); // no tile swap
			} else if (state == 97 || state == 98 || state == 11) {
				Phone.press(Phone.FIRE); // the round notice, the first pattern bought, a chow choice
			} else if (state == 6 && (Integer) Phone.get(table, "subState") == 0 && (Byte) Phone.get(table, "currentPlayer") == 0) {
				// the cursor to the tile the computer would throw from the player's hand
				PlayerHand me = ((PlayerHand[]) Phone.get(table, "players"))[0];
				me.chooseDiscard();
				short[] cursor = (short[]) Phone.get(table, "cursorPositions");
				// At most 14 taps; it steps left only when the target is fewer than 7 places to
				// the left.
				for (int i = 0; i < 14 && cursor[0] != me.discardIndex; i++) {
					tap(cursor[0] > me.discardIndex && cursor[0] - me.discardIndex < 7 ? Phone.LEFT : Phone.RIGHT);
				}
				tap(Phone.FIRE);
			} else {
				Thread.sleep(30);
			}
		}
		// The settlement runs by itself: it scores the win once more as it opens, lists the winner's
		// fans, then pays them.
		settlementStep(table, 2);
		int winner = (Short) Phone.get(table, "winnerIndex");
		int[] fans = ((PlayerHand[]) Phone.get(table, "players"))[winner].fanScores.clone();
		// Step 4, or the end of the settlement: by then the money has moved.
		settlementStep(table, 4);
		int listed = 0;
		// Fans 0..14 are limit hands, so the first one found ends the count; fans 20 = 1 and 36 =
		// 2 list 3, a 30 gain.
		for (int fan = 0; fan < 42; fan++) {
			if (fans[fan] > 0) {
				listed += fans[fan];
				if (fan <= 14) {
					break; // a limit hand lists that fan alone
				}
			}
		}
		assertTrue(listed > 0);
		int gain = game.getSlotValue((byte) winner) - before[winner];
		// 10 money a point; with two seats the loser pays exactly what the winner gains.
		assertEquals(10 * listed, gain);
		assertEquals(-gain, game.getSlotValue((byte) (1 - winner)) - before[1 - winner]);
	}

	/** Waits until the settlement has reached the given step, or is over. */
	private static void settlementStep(final MahjongScreen table, final int step) throws Exception {
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Byte) Phone.get(table, "state") != 14 || (Integer) Phone.get(table, "subState") >= step;
			}
		});
	}

	/** A quick thumb: the key down and up at once (the table takes it at once). */
	private static void tap(int key) throws Exception {
		Phone.canvas.keyPressed(key);
		Phone.canvas.keyReleased(key);
		Thread.sleep(30);
	}
}
