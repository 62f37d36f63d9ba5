package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PlayerHand's rules that jobs 6 and 13 rest on. Tiles: 1..9, 10..18 and 19..27 the suits, 28..31
 * the winds, 32..34 the dragons; hand[] holds the exposed melds first, slot 13 the drawn tile.
 */
public class PlayerHandTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start(); // the dealing draws on GameCanvas2.random
	}

	/**
	 * Tiles go in slot order and tileCount is their count; no meld is recorded.
	 */
	private static PlayerHand hand(int... tiles) {
		PlayerHand h = new PlayerHand();
		for (int i = 0; i < tiles.length; i++) {
			h.hand[i] = (short) tiles[i];
		}
		h.tileCount = tiles.length;
		return h;
	}

	@Test
	public void winsAndReadyHands() {
		// Exposed pung of red dragons and chow 1-2-3; hidden 12-13-14, 25-25-25 and the pair 9.
		PlayerHand h = hand(32, 32, 32, 1, 2, 3, 12, 13, 14, 25, 25, 25, 9, 9);
		// Kind 2 is a pung, kind 1 a chow named by its lowest tile; the six laid tiles stay in
		// slots 0..5.
		h.addOpenMeld(2, 32);
		h.addOpenMeld(1, 1);
		assertTrue(h.checkHu(0) != 0);
		// Checked from slot 6, past the six laid tiles, over the 8 hidden ones: 6 + 8 = 14.
		assertTrue(h.evaluateHand(h.hand, 6, 8, 1, true) != 0);
		h.scoreWin(false, (byte) 1, (byte) 0, 0); // self-drawn
		assertEquals(1, h.fanScores[36]); // one dragon pung
		assertEquals(1, h.fanScores[32]);
		assertEquals(0, h.fanScores[31]); // not concealed
		assertEquals(0, h.fanScores[0]); // melds laid: no heavenly win

		// Ready on 13 tiles: it waits on 9 alone; with 8 drawn it does not win.
		assertTrue(h.canWin(h.hand, 6, true));
		// Over 13 tiles the waits go to wantedTiles and their number to wantedCount.
		h.updateMelds(13, true);
		assertEquals(1, h.wantedCount);
		assertEquals(9, h.wantedTiles[0]);
		h.hand[13] = 8;
		assertEquals(0, h.checkHu(0));
		assertTrue(h.canDeclareTing()); // throwing the 8 keeps it ready
		h.hand[11] = 1;
		h.hand[13] = 30; // 25-25, 1, 9 and a wind: nothing to throw that leaves it ready
		assertFalse(h.canWin(h.hand, 6, true));
		assertFalse(h.canDeclareTing());

		// Seven pairs.
		PlayerHand p = hand(1, 1, 5, 5, 9, 9, 12, 12, 20, 20, 28, 28, 33, 33);
		// Bit 2 of the checkHu result marks seven pairs.
		assertEquals(2, p.checkHu(0) & 2);
		p.evaluateHand(p.hand, 0, 14, 1, true);
		p.scoreWin(true, (byte) 1, (byte) 1, 0);
		assertTrue(p.fanScores[27] > 0);
	}

	@Test
	public void claimsLeaveTheMeldsFirstAndEveryOtherTileInPlace() {
		// Chow of a claimed 3 (slot 13) with 2 and 4: 14 tiles, the meld first.
		PlayerHand c = hand(2, 4, 5, 5, 6, 12, 13, 20, 21, 22, 28, 28, 33, 3);
		c.chow(2);
		// The meld goes first, named by its lowest tile; the other tiles keep their order after
		// it.
		assertArrayEquals(new short[] { 2, 3, 4, 5, 5, 6, 12, 13, 20, 21, 22, 28, 28, 33 }, c.hand);
		assertEquals(1, c.meldCount);
		assertEquals(1, c.openMeldKinds[0]);
		assertEquals(2, c.openMeldTiles[0]);

		// Pung of a claimed 28, as the table makes it.
		PlayerHand p = hand(1, 1, 9, 9, 9, 12, 13, 14, 20, 21, 22, 28, 28, 28);
		// Claim then meld, in the table's order; the three 28s move to the front.
		p.claimTile(28, 2);
		p.addOpenMeld(2, 28);
		assertArrayEquals(new short[] { 28, 28, 28, 1, 1, 9, 9, 9, 12, 13, 14, 20, 21, 22 }, p.hand);
		// The 21 thrown and the fourth 28 drawn, the pung becomes a kong: 13 tiles, slot 13 free
		// for the replacement.
		p.hand[12] = 22;
		p.hand[13] = 28;
		p.kong(28);
		assertEquals(3, p.openMeldKinds[0]);
		assertEquals(1, p.meldCount);
		// -1 marks the empty slot 13.
		assertArrayEquals(new short[] { 28, 28, 28, 1, 1, 9, 9, 9, 12, 13, 14, 20, 22, -1 }, p.hand);

		// Four hidden 5s make a concealed kong; a win on the replacement tile scores fan 38.
		PlayerHand k = hand(1, 1, 5, 5, 5, 9, 9, 9, 12, 13, 14, 20, 21, 5);
		// A kong on four hidden tiles is kind 4, the concealed kong.
		k.kong(5);
		assertEquals(4, k.openMeldKinds[0]);
		assertEquals(5, k.openMeldTiles[0]);
		assertArrayEquals(new short[] { 5, 5, 5, 1, 1, 9, 9, 9, 12, 13, 14, 20, 21, -1 }, k.hand);
		k.hand[13] = 22;
		assertTrue(k.checkHu(0) != 0);
		// The kong fills slots 0..2, so the hidden 11 tiles start at 3: 3 + 11 = 14.
		k.evaluateHand(k.hand, 3, 11, 1, true);
		k.scoreWin(false, (byte) 1, (byte) 1, 0);
		assertTrue(k.fanScores[38] > 0);
		assertTrue(k.fanScores[31] > 0); // a concealed kong keeps the hand concealed
	}

	/**
	 * Puts wall in the dealer's private counts field, then calls its private deal method on h and
	 * returns its result.
	 */
	private static Object deal(Object dealer, String method, String counts, Object wall, PlayerHand h) throws Exception {
		Field f = dealer.getClass().getDeclaredField(counts);
		f.setAccessible(true);
		f.set(dealer, wall);
		Method m = dealer.getClass().getDeclaredMethod(method, PlayerHand.class);
		m.setAccessible(true);
		return m.invoke(dealer, h);
	}

	@Test
	public void everyDealablePatternScoresItsOwnFan() throws Exception {
		// Dealt as the tile test deals a round (its tryArrange), the hand must win with the round's fan.
		MahjongTestUI test = new MahjongTestUI();
		for (short pattern = 3; pattern <= 29; pattern++) {
			// Patterns 21 and 25 are left out; each other one is dealt 20 times, as every deal
			// draws at random.
			for (int deal = 0; deal < 20 && pattern != 21 && pattern != 25; deal++) {
				int[] wall = new int[35];
				// Four of each tile 1..34; index 0 holds no tile.
				java.util.Arrays.fill(wall, 1, 35, 4);
				PlayerHand h = new PlayerHand();
				h.choosePattern(pattern);
				assertEquals(pattern, h.patternId);
				assertTrue((Boolean) deal(test, "tryArrange", "tileCounts", wall, h));
				System.arraycopy(h.dealtTiles, 0, h.hand, 0, 14);
				h.sortRange(h.hand, 0, 14);
				assertTrue("pattern " + pattern, h.evaluateHand(h.hand, 0, 14, 1, true) != 0);
				h.scoreWin(false, (byte) 0, (byte) 0, 0);
				assertTrue("pattern " + pattern, h.fanScores[pattern] > 0);
			}
		}
	}

	@Test
	public void aFailedDealGivesBackTheTilesItTookAndNoOther() throws Exception {
		// Pattern 9 takes circles 20..26 two each, tile by tile; pattern 5 takes dragon pungs. With
		// no 23 (or 33) left, every try fails part-way, while slot 6 still holds a 1 of an earlier deal.
		for (int missing : new int[] { 23, 33 }) {
			int[] wall = new int[35];
			short[] shortWall = new short[35];
			for (int t = 1; t < 35; t++) {
				wall[t] = shortWall[t] = (short) (t == missing ? 0 : 4);
			}
			PlayerHand h = new PlayerHand();
			h.choosePattern((short) (missing == 23 ? 9 : 5));
			java.util.Arrays.fill(h.dealtTiles, (short) 1);

			MahjongTestUI test = new MahjongTestUI();
			// A clone goes in, so wall stays the picture from before to compare against.
			assertEquals(false, deal(test, "tryArrange", "tileCounts", wall.clone(), h));
			// Equal to the start: only the tiles the failed try took came back, not the stale 1s.
			assertArrayEquals(wall, (int[]) Phone.get(test, "tileCounts"));

			MahjongScreen table = new MahjongScreen();
			Field players = MahjongScreen.class.getDeclaredField("players");
			players.setAccessible(true);
			// fillHand runs on a bare table with h in seat 0 and an empty second seat.
			players.set(table, new PlayerHand[] { h, new PlayerHand() });
			assertEquals(false, deal(table, "fillHand", "tileCounts", shortWall.clone(), h));
			// The table counts tiles as short, the tile test as int; both must come back
			// unchanged.
			assertArrayEquals(shortWall, (short[]) Phone.get(table, "tileCounts"));
		}
	}

	@Test
	public void computerDiscardIsLegalAndKeepsTheHandReady() {
		// Planned: chows 1, 10 and 20, pung 25, pair 9; chow 1 laid, 22 drawn, the bamboo 8 stray.
		PlayerHand h = hand(1, 2, 3, 9, 10, 11, 12, 17, 20, 21, 25, 25, 25, 22);
		h.addOpenMeld(1, 1);
		// Planned melds by first tile: type 1 a chow, 2 a pung, 5 the pair.
		short[] types = { 1, 1, 2, 1, 5 }, tiles = { 1, 10, 25, 20, 9 };
		for (int j = 0; j < 5; j++) {
			h.meldTypes[j] = types[j];
			h.meldTiles[j] = tiles[j];
		}
		h.chooseDiscard();
		// Slot 7 holds 17, the bamboo 8 outside every planned meld.
		assertEquals(7, h.discardIndex);
		assertFalse(h.declaringTing);
		// After the throw, 13 tiles from slot 3 must still wait for a win.
		h.removeAt(h.discardIndex, true);
		assertTrue(h.canWin(h.hand, 3, true));

		// Once ready it throws the drawn tile.
		h.tingTurn = 4;
		h.hand[13] = 5;
		h.chooseDiscard();
		assertEquals(13, h.discardIndex);
	}
}
