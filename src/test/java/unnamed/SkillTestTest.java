package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Job 6: menu entry 2 opens the test list; a test deals five rounds with hidden slots. Filling them
 * with the right candidates passes the round, submitting without them fails it and shows the answer,
 * and after the fifth round the game is back at the main menu.
 */
public class SkillTestTest {
	@Test
	public void rightFillPassesWrongFillFailsAndFiveRoundsEndAtTheMenu() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.menu(2);
		Phone.waitForScene(RoundState.class);
		// Mode 3 is the test list.
		assertEquals((byte) 3, Phone.get(canvas.roundState, "mode"));
		Phone.press(Phone.FIRE); // the first test
		Phone.waitForScene(MahjongTestUI.class);
		final MahjongTestUI test = canvas.skillTest;
		// The same array is filled as rounds end, so this one reference is checked at the end.
		boolean[] results = (boolean[]) Phone.get(test, "roundResults");

		// Round 1: pick the candidates that hold the hidden tiles, then submit with the left soft key.
		boolean[] answer = answer(test);
		for (int k = 0; k < 10; k++) {
			if (answer[k]) {
				while ((Integer) Phone.get(test, "cursor") != k) {
					Phone.press(Phone.RIGHT);
				}
				Phone.press(Phone.FIRE);
			}
		}
		Phone.press(Phone.LEFT_SOFT);
		// Round 1 in state 1: the second round waits for a pick, so the first has been scored.
		waitForState(test, 1, 1);
		assertTrue(results[0]);

		// Round 2: submitted without the hidden tiles, it fails and the right candidates are marked.
		answer = answer(test);
		Phone.press(Phone.LEFT_SOFT);
		// State 4 shows the answer, with the right candidates marked.
		waitForState(test, 1, 4);
		assertArrayEquals(answer, (boolean[]) Phone.get(test, "candidateSelected"));

		// Left soft submits when a round waits in state 1, RIGHT moves past the rest; at most 80
		// presses.
		for (int i = 0; i < 80 && Phone.scene() == test; i++) {
			Phone.press((Byte) Phone.get(test, "state") == 1 ? Phone.LEFT_SOFT : Phone.RIGHT);
		}
		Phone.waitForScene(MenuScene.class);
		assertArrayEquals(new boolean[] { true, false, false, false, false }, results);
	}

	/** The candidates that hold the tiles of the hidden slots, once the round waits for a pick. */
	private static boolean[] answer(MahjongTestUI test) throws Exception {
		// A round of -1 matches any round.
		waitForState(test, -1, 1);
		boolean[] shown = (boolean[]) Phone.get(test, "slotUsed");
		short[] hand = ((PlayerHand) Phone.get(test, "player")).hand;
		byte[] candidates = (byte[]) Phone.get(test, "candidateTiles");
		boolean[] answer = new boolean[10];
		for (int j = 0; j < 14; j++) {
			// Shown slots are skipped; each hidden tile claims one unused candidate, so a repeated
			// tile needs as many matches.
			for (int k = 0; k < 10 && !shown[j]; k++) {
				if (!answer[k] && candidates[k] == hand[j]) {
					answer[k] = true;
					break;
				}
			}
		}
		return answer;
	}

	private static void waitForState(final MahjongTestUI test, final int round, final int state) throws Exception {
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (round < 0 || (Byte) Phone.get(test, "round") == round) && (Byte) Phone.get(test, "state") == state;
			}
		});
	}
}
