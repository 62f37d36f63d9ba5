/*
 * Checks game rules directly on the running Globals after a single launch to the main menu: the
 * counts loaded from the data files, comma lists parsed into brackets and character picks, a
 * save-then-load round trip, and the room locks, tried through the room list and by calling
 * RoundState.canAfford reflectively. The tests share one canvas and its game state, so whatever
 * one test leaves in Globals is seen by the tests that run after it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on: the data loaders, save and load, the room locks of RoundState.canAfford. */
public class RulesTest {
	static GameCanvas2 canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.toMenu(Phone.RIGHT_SOFT);
	}

	@Test
	public void loadersFillTheGameFromTheShippedFiles() {
		Globals game = canvas.game;
		assertEquals(8, game.userCount);
		assertEquals(12, game.titleCount);
		assertEquals(40, Dialog.dialogTexts.length);
		assertEquals(5, game.rooms[0].length);
		assertEquals(6, game.rooms[1].length);
		assertEquals(6, game.roomSlots.length);
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, Globals.roomCounts);
		assertEquals(30000, game.rooms[0][3].score); // stored /100
		assertEquals(2, game.rooms[0][4].level);
		assertEquals(3, game.rooms[1][4].startY);
	}

	@Test
	public void commaListsOfTheDataFiles() {
		Globals game = canvas.game;
		game.rooms[1][2].label = "2,3"; // the bracket of room slot 2 (seven opponents drawn from 1..7)
		game.assignRoomPlayers();
		byte[] bracket = Globals.roomPlayers[0].payload;
		assertEquals(2, bracket[0]);
		assertEquals(3, bracket[1]);
		// Puts the label back to a single 0 and reassigns, so the bracket built here does not stay
		// in Globals.roomPlayers for later tests.
		game.rooms[1][2].label = "0";
		game.assignRoomPlayers();

		// A character's list is picked in turn for as long as the matches last.
		for (int i = 0; i < 300; i++) {
			// nextValue steps through the list in turn: i=0 gives 1, i=1 gives 2, i=2 gives 3 and
			// i=3 gives 1 again, which is i % 3 + 1 for all 300 calls.
			assertEquals(i % 3 + 1, game.characters[1].nextValue("1,2,3", (byte) 1));
		}
	}

	@Test
	public void saveThenLoadGivesTheSameProgress() throws Exception {
		Globals game = canvas.game;
		TitleSession p = game.playerData;
		assertFalse(game.loadGame()); // no save yet: the intro, notices armed
		assertEquals((byte) 0, Phone.get(canvas.roundState, "mode"));
		assertArrayEquals(new boolean[] { true, true, true }, Globals.itemLocked);

		p.reset(game.titleCount, game.characters[0]);
		p.timeLimit = 12345;
		p.setTime(70);
		p.visited[2] = true;
		p.count = 3;
		p.finished = true;
		game.characters[5].enabled = true;
		game.rooms[1][1].count = 1;
		assertTrue(game.saveGame());
		// Clearing the progress again after the save, and undoing the character and room flags,
		// means each assertion after loadGame shows what the record restored rather than what
		// stayed in memory.
		p.reset(game.titleCount, game.characters[0]);
		game.characters[5].enabled = false;
		game.rooms[1][1].count = 0;

		assertTrue(game.loadGame());
		assertEquals(12345, p.timeLimit);
		assertEquals(70, p.timeBudget);
		assertEquals(1, p.countVisited());
		assertTrue(p.visited[2]);
		assertEquals(3, p.count);
		assertTrue(p.finished);
		assertTrue(game.characters[5].enabled);
		assertEquals(1, game.roomSlots[1].count);
	}

	@Test
	public void lockedRoomsRefuseWithTheLockedMessage() throws Exception {
		Globals game = canvas.game;
		RoundState roundState = Phone.roomList();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		for (int room = 3; room <= 4; room++) { // 3: fee 30000 > 20000; 4: level 2 > 1
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			assertEquals(1, game.getMessageIndex());
			assertTrue(game.isSlideOpen());
			// Right soft closes the locked notice; since the money and the scene are unchanged, a
			// refused room charges no fee.
			Phone.press(Phone.RIGHT_SOFT);
			assertFalse(game.isSlideOpen());
			assertEquals(20000, game.playerData.timeLimit);
			assertSame(roundState, Phone.scene());
		}

		// Progress and title locks (no shipped room needs titles, so a bare record).
		Method canAfford = RoundState.class.getDeclaredMethod("canAfford", SaveRecord.class);
		canAfford.setAccessible(true);
		assertEquals(false, canAfford.invoke(roundState, game.rooms[1][3])); // startX 2, count 0
		game.playerData.count = 1;
		assertEquals(true, canAfford.invoke(roundState, game.rooms[1][3]));
		// A bare SaveRecord with lives 1 is refused until visited[0] is set, which ties that field
		// to the title lock.
		SaveRecord titled = new SaveRecord();
		titled.lives = 1;
		assertEquals(false, canAfford.invoke(roundState, titled));
		game.playerData.visited[0] = true;
		assertEquals(true, canAfford.invoke(roundState, titled));
	}
}
