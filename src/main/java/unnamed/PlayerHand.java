package unnamed;

/**
 * One seat's hand in the two-player game: the tiles, the meld plan it was dealt to, claims, the
 * ready test, the computer's discard and the scoring.
 *
 * Tiles are 1..34 as in the sprite sheet: suits start at 1, 10 (bamboo, as gapsE and gapsF show)
 * and 19 (taken as circles), then the winds 28..31 and the dragons 32 (red), 33 (green) and 34.
 * hand[] holds the exposed melds first (meldCount * 3 slots, a kong takes three slots too), then
 * the hidden tiles. Slot 13 is the drawn or claimed tile, and -1 is an empty slot.
 *
 * Fan ids are the frames of wintype.png; 0..14 are limit hands:
 * 0 heavenly win, 1 earthly win, 2 win on the first discard, 3 big four winds, 4 little four
 * winds, 5 big three dragons, 6 all honours, 7 all terminals, 8 red peacock, 9 big wheels,
 * 10 all green, 11 four consecutive pungs, 12 four concealed pungs, 13 nine gates, 14 thirteen
 * orphans, 15 full flush, 16 little three dragons, 17 half flush, 18 three concealed pungs,
 * 19 two double chows, 20 terminal in each set, 21 heavenly ready, 22 triple pung, 23 all pungs,
 * 24 all terminals and honours, 25 three kongs, 26 pure straight, 27 seven pairs, 28 terminal or
 * honour in each set, 29 mixed triple chow, 30 ready declared, 31 concealed hand, 32 self-drawn,
 * 33 all chows, 34 all simples, 35 double chow, 36 dragon pung (each), 37 last tile,
 * 38 win after a kong, 39 plain win (no other fan), 41 indicator tiles (each).
 */
final class PlayerHand implements LookupTables {
	short[] hand;
	/** Used slots, meld slots included (13, or 14 with slot 13). */
	int tileCount;
	int meldCount;
	/** Per exposed meld: 1 chow, 2 pung, 3 kong, 4 concealed kong; and its first tile. */
	byte[] openMeldKinds;
	short[] openMeldTiles;
	/** Display state per slot: 0 face up, 1 laid open, 2 face down, 3 drawn. */
	byte[] tileStates;
	/** The dealt hand, built meld by meld (slots 0..14). */
	short[] dealtTiles;
	/** The plan, five melds: 0 random, 1 chow, 2 pung, 5 pair; start tile range; placed tile. */
	short[] meldTypes;
	byte[] meldStarts;
	byte[] meldEnds;
	short[] meldTiles;
	/** A pattern that deals fourteen fixed tiles in place of melds. */
	boolean presetHand;
	short[] presetTiles;
	/** Fan id the hand is dealt to, -1 none. */
	short patternId;
	/** Tiles traded for wall tiles after the deal. */
	int swapCount;
	/** Bounds of swapCount, see preparePattern. */
	byte minLevel;
	byte maxLevel;
	byte seat;
	/** Set for the seat the computer plays. */
	boolean aiControlled;
	int score;
	int discardIndex;
	/** Discards made, and the turn of the ready declaration (-1 none). */
	int turnCount;
	int tingTurn;
	boolean declaringTing;
	boolean tingShown;
	/** A discard that keeps the hand ready, found before chooseDiscard. */
	boolean hasHint;
	int hintTile;
	int actionIcon;
	/** Set after a kong until the next discard; read for fan 38. */
	boolean kongFlag;
	boolean pongFlag;
	/** Claim on the last discard: -1 undecided, 0 pass, 1 chow, 2 pung, 4 kong, 8 hu. */
	int decision;
	int availableUsage;
	byte pendingMeld;
	boolean[] meldDone;
	boolean[] savedMeldDone;
	/** Tiles that would finish an unfinished planned meld. */
	short[] waitTiles;
	int waitCount;
	/** Tiles that would win the hand when it is ready. */
	short[] wantedTiles;
	int wantedCount;
	/** Skill bits and per-skill flags and turns. Nothing in this class sets them. */
	int skillMask;
	byte[] skillFlags;
	int[] skillTurns;
	int[] choiceTiles;
	int choiceCount;
	int choiceIndex;
	short[] testHand;
	/** Points per fan id, filled by scoreWin. */
	int[] fanScores;
	/** Counts of the hidden tiles that evaluateHand last tested in mode 1, for scoreWin. */
	byte[] previousHand;
	/** Counts: every tile of the winning hand, the plan in updateMelds and chooseDiscard. */
	byte[] spareTiles;
	/** Counts for the ready tests. */
	byte[] choiceBuffer;
	/** Slots while a meld is moved into the meld area. */
	short[] tempHand;
	/** Counts being taken apart into sets. */
	byte[] tempCounts;
	/** Sets found: first tile, kind (1 chow, 2 pung, 3 kong, 4 concealed kong), concealed. */
	short[] tempMelds;
	byte[] tempPairs;
	boolean[] tempFlags;

	PlayerHand() {
		hand = new short[14];
		openMeldKinds = new byte[5];
		openMeldTiles = new short[5];
		tileStates = new byte[14];
		dealtTiles = new short[15];
		meldTypes = new short[5];
		meldStarts = new byte[5];
		meldEnds = new byte[5];
		meldTiles = new short[5];
		presetTiles = new short[14];
		meldDone = new boolean[5];
		savedMeldDone = new boolean[5];
		waitTiles = new short[34];
		wantedTiles = new short[34];
		skillFlags = new byte[9];
		skillTurns = new int[6];
		choiceTiles = new int[5];
		testHand = new short[14];
		fanScores = new int[42];
		previousHand = new byte[35];
		spareTiles = new byte[35];
		choiceBuffer = new byte[35];
		tempHand = new short[14];
		tempCounts = new byte[35];
		tempMelds = new short[8];
		tempPairs = new byte[8];
		tempFlags = new boolean[8];
		reset();
	}

	/**
	 * First tile of the tile's suit: 1, 10 or 19, and 28 for honours.
	 */
	static int suitBase(int tile) {
		// E.g. tile 15 gives 10 and tile 30 gives 28; a tile's rank is tile - suitBase(tile), 0..8
		// within a suit.
		return tile >= 28 ? 28 : tile >= 19 ? 19 : tile >= 10 ? 10 : 1;
	}

	/**
	 * 0..n-1 at random.
	 */
	private static int rnd(int n) {
		// The remainder is taken before Math.abs, so the result stays in 0..n-1; abs of
		// Integer.MIN_VALUE itself would stay negative.
		return Math.abs(GameCanvas2.random.nextInt() % n);
	}

	/**
	 * Per-deal reset. minLevel and maxLevel are kept, since they are set before it.
	 */
	void reset() {
		for (int i = 0; i < 14; i++) {
			hand[i] = -1;
			tileStates[i] = 0;
		}
		tileCount = 0;
		meldCount = 0;
		turnCount = 0;
		tingTurn = -1;
		discardIndex = -1;
		declaringTing = false;
		tingShown = false;
		hasHint = false;
		hintTile = -1;
		actionIcon = -1;
		kongFlag = false;
		pongFlag = false;
		decision = -1;
		availableUsage = 0;
		pendingMeld = 0;
		waitCount = 0;
		wantedCount = 0;
		skillMask = 0;
		choiceCount = 0;
		choiceIndex = 0;
		presetHand = false;
		swapCount = 0;
		patternId = -1;
		for (int i = 0; i < 5; i++) {
			meldDone[i] = false;
			savedMeldDone[i] = false;
		}
		for (int i = 0; i < skillFlags.length; i++) {
			skillFlags[i] = 0;
		}
		for (int i = 0; i < skillTurns.length; i++) {
			skillTurns[i] = 0;
		}
		clearHand();
	}

	/**
	 * Clears the last scoring result; the tiles stay as dealt.
	 */
	void clearHand() {
		for (int i = 0; i < 42; i++) {
			fanScores[i] = 0;
		}
	}

	/**
	 * Keeps the pattern if a plan can deal it (3..29 except 25), otherwise -1.
	 */
	void choosePattern(short pattern) {
		// Patterns 0..2, 25 and anything above 29 give -1.
		patternId = pattern >= 3 && pattern <= 29 && pattern != 25 ? pattern : (short) -1;
	}

	/**
	 * Plans meld as type (0 random, 1 chow, 2 pung, 5 pair) starting in low..high, as fillHand reads it.
	 */
	private void plan(int meld, int type, int low, int high) {
		meldTypes[meld] = (short) type;
		meldStarts[meld] = (byte) low;
		meldEnds[meld] = (byte) high;
	}

	/**
	 * Fills the plan for the pattern: melds 0..3 and the pair as meld 4, or presetTiles. mode 0 (the
	 * tile test) trades no tiles. Otherwise swapCount is minLevel..maxLevel, half of that for a
	 * bought pattern and two thirds for any other; pattern 21 trades one (none for a non-dealer, which
	 * the caller sees to). extra is not used, and no skill is set.
	 */
	void preparePattern(short pattern, boolean bought, byte mode, byte extra) {
		presetHand = false;
		for (int j = 0; j < 4; j++) {
			plan(j, 0, 0, 0);
		}
		plan(4, 5, 0, 0);
		// k is 0..6; the cases that need a smaller range narrow it with & 3 or % 6 before use.
		int k = rnd(7);
		int base = indexListA[rnd(3)];
		switch (pattern) {
			case 3:
				for (int j = 0; j < 4; j++) {
					plan(j, 2, 28 + j, 28 + j);
				}
				break;
			case 4:
				// k is now the wind that forms the pair; that meld becomes a chow planned with
				// range 0..0, as the free chows of pattern 16 are.
				k &= 3;
				for (int j = 0; j < 4; j++) {
					plan(j, j != k ? 2 : 1, j != k ? 28 + j : 0, j != k ? 28 + j : 0);
				}
				plan(4, 5, 28 + k, 28 + k);
				break;
			case 5:
				for (int j = 0; j < 3; j++) {
					plan(j, 2, 32 + j, 32 + j);
				}
				break;
			case 6:
				// five of the seven honours, from a random one on
				for (int j = 0; j < 5; j++) {
					// E.g. k = 5 gives pungs of 33, 34, 28 and 29 and a pair of 30.
					plan(j, j < 4 ? 2 : 5, 28 + (k + j) % 7, 28 + (k + j) % 7);
				}
				break;
			case 7:
			case 8:
				// five of the six terminals, or the five red peacock tiles
				for (int j = 0; j < 5; j++) {
					int tile = pattern == 7 ? indexListG[(k + j) % 6] : gapsF[(k + j) % 5];
					plan(j, j < 4 ? 2 : 5, tile, tile);
				}
				break;
			case 10:
				// three pungs and the pair from the green tiles, with a chow of bamboo 2-3-4
				k %= 6;
				for (int j = 0; j < 3; j++) {
					plan(j, 2, gapsE[(k + j) % 6], gapsE[(k + j) % 6]);
				}
				plan(3, 1, 11, 11);
				plan(4, 5, gapsE[(k + 3) % 6], gapsE[(k + 3) % 6]);
				break;
			case 11:
				// The start is rank 0..5, so the fourth pung, k + 3, stays within rank 8 of the
				// suit.
				k = base + rnd(6);
				for (int j = 0; j < 4; j++) {
					plan(j, 2, k + j, k + j);
				}
				break;
			case 12:
			case 23:
				for (int j = 0; j < 4; j++) {
					plan(j, 2, 0, 0);
				}
				break;
			case 15:
			case 17:
				// one suit; the half flush has an honour pung
				for (int j = 0; j < 4; j++) {
					plan(j, 0, 0, base);
				}
				plan(4, 5, 0, base);
				if (pattern == 17) {
					plan(0, 2, 0, 28);
				}
				break;
			case 16:
				plan(0, 2, 32 + (k + 1) % 3, 32 + (k + 1) % 3);
				plan(1, 2, 32 + (k + 2) % 3, 32 + (k + 2) % 3);
				plan(2, 1, 0, 0);
				plan(3, 1, 0, 0);
				plan(4, 5, 32 + k % 3, 32 + k % 3);
				break;
			case 18:
				// three pungs in three different groups (so no chows can be read in them) and a chow
				k &= 3;
				for (int j = 0; j < 3; j++) {
					plan(j, 2, 0, indexListA[(k + j) % 4]);
				}
				plan(3, 1, 0, 0);
				break;
			case 19:
				// two different chows, twice each
				k = base + rnd(7);
				int other;
				do {
					other = indexListA[rnd(3)] + rnd(7);
				} while (other == k);
				plan(0, 1, k, k);
				plan(1, 1, k, k);
				plan(2, 1, other, other);
				plan(3, 1, other, other);
				break;
			case 20:
			case 24:
			case 28:
				// Four different sets with a terminal or honour: 0..5 a chow 1-2-3 or 7-8-9, 6..18
				// a pung of indexListG[set - 6]. The pair is a tile no pung takes.
				int used = 0;
				for (int j = 0; j < 4; j++) {
					int set;
					if (pattern == 20) {
						set = rnd(12);
					} else if (j == 0) {
						set = pattern == 24 ? 6 + rnd(6) : rnd(6);
					} else if (j == 1) {
						set = 12 + rnd(7);
					} else {
						set = pattern == 24 ? 6 + rnd(13) : rnd(19);
					}
					// A set already taken is drawn again by repeating this j.
					if ((used & 1 << set) != 0) {
						j--;
						continue;
					}
					used |= 1 << set;
					// E.g. set 3 is the chow from indexListA[1] + 6, and set 10 is the pung of
					// indexListG[4].
					k = set < 6 ? indexListA[set >> 1] + (set & 1) * 6 : indexListG[set - 6];
					plan(j, set < 6 ? 1 : 2, k, k);
				}
				do {
					// Only a pair tile whose own pung set (6 + k) is unused is taken; at most four
					// of the 6 or 13 choices are used, so the loop ends.
					k = rnd(pattern == 20 ? 6 : 13);
				} while ((used & 1 << 6 + k) != 0);
				plan(4, 5, indexListG[k], indexListG[k]);
				break;
			case 22:
				k = rnd(9);
				for (int j = 0; j < 3; j++) {
					plan(j, 2, indexListA[j] + k, indexListA[j] + k);
				}
				break;
			case 26:
				for (int j = 0; j < 3; j++) {
					plan(j, 1, base + j * 3, base + j * 3);
				}
				break;
			case 29:
				for (int j = 0; j < 3; j++) {
					plan(j, 1, indexListA[j] + k, indexListA[j] + k);
				}
				break;
			case 9:
			case 13:
			case 14:
			case 27:
				presetHand = true;
				for (int i = 0; i < 14; i++) {
					switch (pattern) {
						case 9:
							// circles 2..8, two each
							presetTiles[i] = (short) (20 + (i >> 1));
							break;
						case 13:
							// 1112345678999 of one suit and one more of it
							presetTiles[i] = (short) (i == 13 ? base + rnd(9) : base + (i < 3 ? 0 : i > 9 ? 8 : i - 2));
							break;
						case 14:
							presetTiles[i] = indexListG[i == 13 ? rnd(13) : i];
							break;
						default:
							// seven different tiles, two each
							if ((i & 1) != 0) {
								presetTiles[i] = presetTiles[i - 1];
							} else {
								boolean again;
								do {
									// Each even slot is redrawn until it differs from every tile
									// placed before it, so the seven pairs are distinct.
									presetTiles[i] = (short) (1 + rnd(34));
									again = false;
									for (int j = 0; j < i; j++) {
										again |= presetTiles[j] == presetTiles[i];
									}
								} while (again);
							}
							break;
					}
				}
				break;
			default:
				break;
		}
		swapCount = 0;
		if (mode != 0) {
			// E.g. minLevel 3, maxLevel 9 and a draw of 9: a bought pattern trades 4, another
			// pattern 6, and no pattern (-1) all 9.
			swapCount = minLevel + rnd(maxLevel - minLevel + 1);
			if (pattern >= 0) {
				swapCount = bought ? swapCount / 2 : swapCount * 2 / 3;
			}
			if (pattern == 21) {
				swapCount = 1;
			}
		}
	}

	/**
	 * Adds d copies of each tile of a meld (type 1 chow, 2 pung, 3 or 4 kong, 5 pair) to counts.
	 */
	private static void addMeld(byte[] counts, int type, int tile, int d) {
		// Tiles outside 1..34 are ignored, so a meld with tile 0 changes no count.
		if (tile < 1 || tile > 34) {
			return;
		}
		if (type == 1) {
			counts[tile] += d;
			counts[tile + 1] += d;
			counts[tile + 2] += d;
		} else {
			// Any type other than 1 adds copies of one tile: 2 for a pair, 4 for types 3 and 4,
			// and 3 for the rest, type 0 included.
			counts[tile] += d * (type == 5 ? 2 : type >= 3 ? 4 : 3);
		}
	}

	/**
	 * Marks in meldDone the planned melds that are exposed or in hand[meldCount * 3, n). With rebuild
	 * it also lists waitTiles (the one tile an unfinished planned meld lacks) and wantedTiles.
	 */
	void updateMelds(int n, boolean rebuild) {
		int start = meldCount * 3;
		for (int i = 0; i < 35; i++) {
			spareTiles[i] = 0;
		}
		for (int i = start; i < n; i++) {
			if (hand[i] > 0 && hand[i] < 35) {
				spareTiles[hand[i]]++;
			}
		}
		for (int j = 0; j < 5; j++) {
			meldDone[j] = false;
		}
		for (int m = 0; m < meldCount && !presetHand; m++) {
			for (int j = 0; j < 5; j++) {
				// An exposed meld settles one planned meld of the same tile, and only if both are
				// chows or both are not.
				if (!meldDone[j] && meldTypes[j] != 5 && meldTiles[j] == openMeldTiles[m]
						&& (meldTypes[j] == 1) == (openMeldKinds[m] == 1)) {
					meldDone[j] = true;
					break;
				}
			}
		}
		for (int j = 0; j < 5 && !presetHand; j++) {
			if (!meldDone[j] && meldTypes[j] != 0) {
				int tile = meldTiles[j];
				// Subtracting first and then testing for negative counts makes the planned melds
				// take hand tiles in order, so a later one cannot reuse a tile an earlier one
				// took; the subtraction is undone when the meld is not held.
				addMeld(spareTiles, meldTypes[j], tile, -1);
				boolean held = spareTiles[tile] >= 0;
				if (meldTypes[j] == 1) {
					held &= spareTiles[tile + 1] >= 0 && spareTiles[tile + 2] >= 0;
				}
				if (held) {
					meldDone[j] = true;
				} else {
					addMeld(spareTiles, meldTypes[j], tile, 1);
				}
			}
		}
		if (!rebuild) {
			return;
		}
		waitCount = 0;
		for (int j = 0; j < 5 && !presetHand; j++) {
			if (meldDone[j] || meldTypes[j] == 0) {
				continue;
			}
			int tile = meldTiles[j];
			int missing = 0;
			int wait = tile;
			if (meldTypes[j] == 1) {
				for (int t = tile; t < tile + 3; t++) {
					if (spareTiles[t] <= 0) {
						missing++;
						wait = t;
					}
				}
			} else {
				// Extra copies make this negative, so only a meld exactly one tile short lists a
				// wait.
				missing = (meldTypes[j] == 5 ? 2 : 3) - spareTiles[tile];
			}
			if (missing == 1 && findTile(wait, waitTiles, 0, waitCount) < 0) {
				waitTiles[waitCount++] = (short) wait;
			}
		}
		wantedCount = 0;
		// An empty slot makes count return -1, and -1 % 3 is -1 in Java, so nothing is listed;
		// otherwise only 1, 4, 7, 10 or 13 tiles can be one short of a win.
		int count = count(hand, start, n - start, choiceBuffer);
		for (int t = 1; t < 35 && count % 3 == 1; t++) {
			// A fifth copy cannot exist, so a tile already held four times is skipped.
			if (choiceBuffer[t] < 4) {
				choiceBuffer[t]++;
				if (winForm(choiceBuffer, count + 1) != 0) {
					wantedTiles[wantedCount++] = (short) t;
				}
				choiceBuffer[t]--;
			}
		}
	}

	/**
	 * Sets the display state of count slots from start.
	 */
	void setTileStates(int state, int start, int count) {
		for (int i = start; i < start + count && i < 14; i++) {
			tileStates[i] = (byte) state;
		}
	}

	/**
	 * Sorts the hidden tiles, hand[meldCount * 3, tileCount).
	 */
	void sortTiles() {
		sortRange(hand, meldCount * 3, tileCount - meldCount * 3);
	}

	/**
	 * Sorts a[start, start + n) ascending.
	 */
	void sortRange(short[] a, int start, int n) {
		for (int i = start + 1; i < start + n; i++) {
			short t = a[i];
			int j = i;
			for (; j > start && a[j - 1] > t; j--) {
				a[j] = a[j - 1];
			}
			a[j] = t;
		}
	}

	/**
	 * Index of the first tile in a[start, start + len), or -1.
	 */
	int findTile(int tile, short[] a, int start, int len) {
		for (int i = start; i < start + len; i++) {
			if (a[i] == tile) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts t[start, start + len) into counts. Returns len, or -1 if a slot holds no tile.
	 */
	private static int count(short[] t, int start, int len, byte[] counts) {
		for (int i = 0; i < 35; i++) {
			counts[i] = 0;
		}
		for (int i = start; i < start + len; i++) {
			if (t[i] < 1 || t[i] > 34) {
				return -1;
			}
			counts[t[i]]++;
		}
		return len;
	}

	/**
	 * Takes counts w apart into sets from the lowest tile up, into tempMelds and tempPairs. Three or
	 * four copies make a pung, unless the bit of mask for that tile (the k-th such tile, bit k) asks
	 * for chows. Returns the number of sets, or -1 if a tile is left over.
	 */
	private int split(byte[] w, int mask) {
		int sets = 0;
		int bit = 1;
		for (int i = 1; i < 35; i++) {
			if (w[i] >= 3) {
				// Bit k covers the k-th tile with three or more copies; when it is set those
				// copies go into chows instead, and with four copies and the bit clear one copy is
				// left for a chow.
				if ((mask & bit) == 0) {
					w[i] -= 3;
					tempMelds[sets] = (short) i;
					tempPairs[sets++] = 2;
				}
				bit <<= 1;
			}
			int r = w[i];
			if (r > 0) {
				// The order of these tests keeps the w[i + 1] and w[i + 2] reads inside the array,
				// because honours and ranks 7 and 8 fail first. The sets limit keeps the hidden
				// sets at four.
				if (i >= 28 || i - suitBase(i) > 6 || w[i + 1] < r || w[i + 2] < r || sets + r > 4) {
					return -1;
				}
				w[i + 1] -= r;
				w[i + 2] -= r;
				w[i] = 0;
				for (; r > 0; r--) {
					tempMelds[sets] = (short) i;
					tempPairs[sets++] = 1;
				}
			}
		}
		return sets;
	}

	/**
	 * Non-zero if the n counted tiles win: bit 1 sets and a pair, 2 seven pairs, 4 thirteen orphans.
	 */
	private int winForm(byte[] c, int n) {
		int form = 0;
		if (n % 3 != 2) {
			return 0;
		}
		if (n == 14) {
			int pairs = 0;
			int orphans = 0;
			int kinds = 0;
			for (int i = 1; i < 35; i++) {
				// Only exactly two copies count, so four of a kind does not make two of the seven
				// pairs.
				if (c[i] == 2) {
					pairs++;
				}
			}
			for (int i = 0; i < 13; i++) {
				orphans += c[indexListG[i]];
				if (c[indexListG[i]] > 0) {
					kinds++;
				}
			}
			if (pairs == 7) {
				form = 2;
			}
			// All thirteen kinds present and fourteen tiles among them means that exactly one of
			// them is doubled.
			if (orphans == 14 && kinds == 13) {
				form |= 4;
			}
		}
		for (int p = 1; p < 35; p++) {
			// Each tile held twice is tried as the pair, and the first one that splits returns at
			// once.
			if (c[p] >= 2) {
				System.arraycopy(c, 0, tempCounts, 0, 35);
				tempCounts[p] -= 2;
				if (split(tempCounts, 0) >= 0) {
					return form | 1;
				}
			}
		}
		return form;
	}

	/**
	 * True if one more tile makes the n counted tiles win. Only a held tile, a suit tile within two
	 * of one, or (for thirteen tiles) a terminal or honour can do that.
	 */
	private boolean ready(byte[] c, int n) {
		for (int t = 1; t < 35; t++) {
			int base = suitBase(t);
			// With 13 tiles a terminal or honour can complete thirteen orphans with nothing near
			// it, so those are always tried.
			boolean near = c[t] > 0 || n == 13 && (t >= 28 || t == base || t == base + 8);
			// Honours are near only themselves, so they skip this loop; suit neighbours count
			// within two ranks and the same suit.
			for (int d = 1; d < 3 && !near && t < 28; d++) {
				near = t - d >= base && c[t - d] > 0 || t + d < base + 9 && c[t + d] > 0;
			}
			if (near && c[t] < 4) {
				c[t]++;
				int form = winForm(c, n + 1);
				c[t]--;
				if (form != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Non-zero if the hand wins with slot 13 (the drawn or claimed tile). mode is not needed.
	 */
	int checkHu(int mode) {
		return evaluateHand(hand, meldCount * 3, 14 - meldCount * 3, 0, true);
	}

	/**
	 * Non-zero (see winForm) if t[start, start + len) is a winning set of hidden tiles. Mode 1 keeps
	 * the tiles for scoreWin; keep is not needed.
	 */
	int evaluateHand(short[] t, int start, int len, int mode, boolean keep) {
		// Mode 1 fills previousHand, which scoreWin reads; any other mode writes the shared
		// choiceBuffer.
		byte[] counts = mode == 1 ? previousHand : choiceBuffer;
		int n = count(t, start, len, counts);
		return n < 0 ? 0 : winForm(counts, n);
	}

	/**
	 * Points of a fan: rowStarts splits the ids into tiers, sizes gives each tier's points.
	 */
	private static int points(int fan) {
		int tier = 0;
		// The tier is the highest of 0..5 whose rowStarts entry the fan reaches.
		while (tier < 5 && fan >= rowStarts[tier + 1]) {
			tier++;
		}
		return sizes[tier];
	}

	/**
	 * The bit of fan when on.
	 */
	private static long bit(int fan, boolean on) {
		// 1L matters because fans 32..38 need a long; an int shift would wrap into the low bits.
		return on ? 1L << fan : 0;
	}

	/**
	 * True if one of the first sets found is a chow (kind 1) or a pung or kong (any other kind) at tile.
	 */
	private boolean hasSet(int sets, int kind, int tile) {
		for (int i = 0; i < sets; i++) {
			if (tempMelds[i] == tile && (tempPairs[i] == 1) == (kind == 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the winning hand holds no tile outside tiles.
	 */
	private boolean only(short[] tiles) {
		int n = 0;
		for (int i = 0; i < tiles.length; i++) {
			// The counts of the listed tiles minus the counts of all tiles; zero means every tile
			// of the hand is in the list.
			n += spareTiles[tiles[i]];
		}
		for (int i = 1; i < 35; i++) {
			n -= spareTiles[i];
		}
		return n == 0;
	}

	/**
	 * Scores the hidden sets in tempMelds with the exposed melds and the pair into fanScores, and
	 * returns the total. pair is 0 for seven pairs and thirteen orphans.
	 */
	private int scoreSets(int sets, int pair, boolean onDiscard, byte dealer, int indicator) {
		// Each split is scored from scratch, so no result of an earlier split remains.
		clearHand();
		boolean concealed = true;
		for (int i = 0; i < sets; i++) {
			tempFlags[i] = true;
		}
		System.arraycopy(previousHand, 0, spareTiles, 0, 35);
		for (int m = 0; m < meldCount; m++) {
			tempMelds[sets] = openMeldTiles[m];
			tempPairs[sets] = openMeldKinds[m];
			// An exposed meld counts as concealed only when it is a concealed kong (kind 4).
			tempFlags[sets++] = openMeldKinds[m] == 4;
			concealed &= openMeldKinds[m] == 4;
			addMeld(spareTiles, openMeldKinds[m], openMeldTiles[m], 1);
		}
		int suits = 0;
		int honours = 0;
		int terminals = 0;
		int simples = 0;
		int pairs = 0;
		for (int i = 1; i < 35; i++) {
			if (spareTiles[i] > 0) {
				if (i >= 28) {
					honours++;
				} else {
					// Bit 0, 1 or 2 by suit: e.g. tile 15 gives (15 - 1) / 9 = 1, bit value 2.
					// oneSuit below means exactly one bit is set.
					suits |= 1 << (i - 1) / 9;
					if ((i - 1) % 9 == 0 || (i - 1) % 9 == 8) {
						terminals++;
					} else {
						simples++;
					}
				}
				// pairs counts every tile held exactly twice in the whole hand, exposed melds
				// included.
				if (spareTiles[i] == 2) {
					pairs++;
				}
			}
		}
		int chows = 0;
		int pungs = 0;
		int hidden = 0;
		int kongs = 0;
		int winds = 0;
		int dragons = 0;
		int ends = 0;
		int honourSets = 0;
		int twins = 0;
		for (int i = 0; i < sets; i++) {
			int tile = tempMelds[i];
			int rank = tile - suitBase(tile);
			if (tempPairs[i] == 1) {
				chows++;
				if (rank == 0 || rank == 6) {
					ends++;
				}
				// a chow with an odd number of equal chows before it completes a twin
				int same = 0;
				for (int j = 0; j < i; j++) {
					if (tempPairs[j] == 1 && tempMelds[j] == tile) {
						same++;
					}
				}
				// With same & 1 the second and the fourth equal chow each complete a twin, so four
				// equal chows give twins 2.
				twins += same & 1;
				continue;
			}
			pungs++;
			if (tempFlags[i]) {
				hidden++;
			}
			if (tempPairs[i] >= 3) {
				kongs++;
			}
			if (tile >= 32) {
				dragons++;
			} else if (tile >= 28) {
				winds++;
			}
			if (tile >= 28) {
				honourSets++;
			} else if (rank == 0 || rank == 8) {
				ends++;
			}
		}
		boolean pairEnd = pair >= 28 || pair > 0 && ((pair - 1) % 9 == 0 || (pair - 1) % 9 == 8);
		boolean standard = pair > 0 && sets == 4;
		boolean oneSuit = suits == 1 || suits == 2 || suits == 4;
		boolean first = turnCount == 0 && meldCount == 0;
		boolean sevenPairs = pairs == 7 && meldCount == 0;
		boolean runs = false;
		boolean straight = false;
		boolean triple = false;
		boolean chain = false;
		for (int i = 1; i < 10; i++) {
			runs |= i < 8 && hasSet(sets, 1, i) && hasSet(sets, 1, i + 9) && hasSet(sets, 1, i + 18);
			int b = i * 9 - 8;
			straight |= i < 4 && hasSet(sets, 1, b) && hasSet(sets, 1, b + 3) && hasSet(sets, 1, b + 6);
			triple |= hasSet(sets, 2, i) && hasSet(sets, 2, i + 9) && hasSet(sets, 2, i + 18);
		}
		for (int i = 0; i < sets && pungs == 4; i++) {
			int tile = tempMelds[i];
			// This is tested only with four pungs; a start rank of 5 or less keeps the tile + 3
			// pung in the same suit.
			chain |= tile < 28 && tile - suitBase(tile) < 6 && hasSet(sets, 2, tile + 1) && hasSet(sets, 2, tile + 2)
					&& hasSet(sets, 2, tile + 3);
		}
		boolean nineGates = concealed && meldCount == 0 && honours == 0 && oneSuit;
		// Maps the single suit bit (1, 2 or 4) to that suit's first tile.
		int base = suits == 1 ? 1 : suits == 2 ? 10 : 19;
		for (int i = 0; i < 9 && nineGates; i++) {
			// Ranks 0 and 8 need three copies each, the others one.
			nineGates = spareTiles[base + i] >= (i == 0 || i == 8 ? 3 : 1);
		}
		boolean wheels = sevenPairs;
		for (int i = 20; i < 27; i++) {
			wheels &= spareTiles[i] == 2;
		}
		// bit n of won is fan n
		long won = bit(0, first && !onDiscard && seat == dealer) | bit(1, first && !onDiscard && seat != dealer)
				| bit(2, first && onDiscard) | bit(3, winds == 4) | bit(4, winds == 3 && pair >= 28 && pair < 32)
				| bit(5, dragons == 3) | bit(6, suits == 0) | bit(7, honours == 0 && simples == 0) | bit(8, only(gapsF))
				| bit(9, wheels) | bit(10, only(gapsE)) | bit(11, chain) | bit(12, hidden == 4) | bit(13, nineGates)
				| bit(14, only(indexListG) && pairs == 1 && honours + terminals == 13) | bit(15, honours == 0 && oneSuit)
				| bit(16, dragons == 2 && pair >= 32) | bit(17, honours > 0 && oneSuit) | bit(18, hidden >= 3)
				| bit(19, concealed && twins == 2) | bit(20, standard && honours == 0 && ends == 4 && pairEnd)
				| bit(21, tingTurn == 0) | bit(22, triple) | bit(23, pungs == 4)
				| bit(24, simples == 0 && honours > 0 && terminals > 0) | bit(25, kongs >= 3) | bit(26, straight)
				| bit(27, sevenPairs) | bit(28, standard && honours > 0 && ends + honourSets == 4 && pairEnd)
				| bit(29, runs)
				| bit(30, tingTurn >= 0) | bit(31, concealed) | bit(32, !onDiscard) | bit(33, chows == 4)
				| bit(34, honours == 0 && terminals == 0) | bit(35, concealed && twins == 1) | bit(36, dragons > 0)
				| bit(37, !onDiscard && turnCount == 29) | bit(38, !onDiscard && kongFlag);
		int total = 0;
		// Only fans 0..38 come from won; 39 and 41 are set below.
		for (int fan = 0; fan < 39; fan++) {
			if ((won >> fan & 1) != 0) {
				// Fan 36 pays once per dragon pung.
				fanScores[fan] = points(fan) * (fan == 36 ? dragons : 1);
				total += fanScores[fan];
			}
		}
		// a win with no other fan
		if (total == 0) {
			fanScores[39] = 1;
			total = 1;
		}
		if (indicator > 0 && indicator < 35 && spareTiles[indicator] > 0) {
			// Pays one point per copy of the indicator tile in the hand, exposed melds included.
			fanScores[41] = spareTiles[indicator];
			total += fanScores[41];
		}
		return total;
	}

	/**
	 * Fills fanScores for the tiles evaluateHand kept in mode 1 and the exposed melds, using the
	 * split into sets that pays most. discarder is not needed: the winner is the seat scored.
	 */
	void scoreWin(boolean onDiscard, byte discarder, byte dealer, int indicator) {
		int best = -1;
		int bestPair = 0;
		int bestMask = 0;
		for (int p = 1; p < 35; p++) {
			// For each possible pair, mask 0..15 tries every pung-or-chows choice for up to four
			// tiles held three or more times.
			for (int mask = 0; mask < 16 && previousHand[p] >= 2; mask++) {
				System.arraycopy(previousHand, 0, tempCounts, 0, 35);
				tempCounts[p] -= 2;
				int sets = split(tempCounts, mask);
				int total = sets < 0 ? -1 : scoreSets(sets, p, onDiscard, dealer, indicator);
				// Strictly greater keeps the first split on a tie.
				if (total > best) {
					best = total;
					bestPair = p;
					bestMask = mask;
				}
			}
		}
		// the best split once more, or seven pairs and thirteen orphans without one
		int sets = 0;
		// The search left fanScores and tempMelds from its last try, so the chosen split is made
		// again. With no split found, best stays -1, bestPair 0 and sets 0, which scores seven
		// pairs or thirteen orphans with no sets.
		if (best >= 0) {
			System.arraycopy(previousHand, 0, tempCounts, 0, 35);
			tempCounts[bestPair] -= 2;
			sets = split(tempCounts, bestMask);
		}
		scoreSets(sets, bestPair, onDiscard, dealer, indicator);
	}

	/**
	 * True if the winner's last tile was drawn, that is the hand did not call hu on a discard.
	 */
	boolean isSelfDrawn() {
		// Decision 8 is a hu claim on a discard; any other value counts as drawn.
		return decision != 8;
	}

	/**
	 * True if t[start, 13) is ready: some tile in slot 13 would win. keep is not needed.
	 */
	boolean canWin(short[] t, int start, boolean keep) {
		return isComplete(t, start, 13 - start, keep);
	}

	/**
	 * True if the tiles t[start, start + len) are ready. keep is not needed.
	 */
	boolean isComplete(short[] t, int start, int len, boolean keep) {
		int n = count(t, start, len, choiceBuffer);
		return n >= 0 && ready(choiceBuffer, n);
	}

	/**
	 * True if some discard from the hidden tiles leaves the hand ready.
	 */
	boolean canDeclareTing() {
		int n = count(hand, meldCount * 3, 14 - meldCount * 3, choiceBuffer);
		// n is -1 when a slot is empty, and then the loop does not run.
		for (int t = 1; t < 35 && n > 0; t++) {
			if (choiceBuffer[t] > 0) {
				choiceBuffer[t]--;
				boolean ready = ready(choiceBuffer, n - 1);
				choiceBuffer[t]++;
				if (ready) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The computer's discard. A ready hand throws the drawn tile; the ready discard found before
	 * (hasHint) is thrown with a ready declaration. Otherwise the hidden tile that the plan does not
	 * want and that has the fewest copies and neighbours goes, the drawn tile first on a tie.
	 */
	void chooseDiscard() {
		int start = meldCount * 3;
		discardIndex = 13;
		// A ready hand keeps its tiles and throws the new one.
		if (tingTurn >= 0 && hand[13] > 0) {
			return;
		}
		if (hasHint) {
			// The hint is used once, whether or not its tile is still held.
			hasHint = false;
			int i = findTile(hintTile, hand, start, 14 - start);
			if (i >= 0) {
				discardIndex = i;
				declaringTing = true;
				return;
			}
		}
		for (int i = 0; i < 35; i++) {
			spareTiles[i] = 0;
			tempCounts[i] = 0;
		}
		if (presetHand) {
			for (int i = 0; i < 14; i++) {
				spareTiles[presetTiles[i]]++;
			}
		} else {
			for (int j = 0; j < 5; j++) {
				// The planned melds count as wanted and the exposed melds are taken off, so only
				// tiles still to be gathered get the +5 below.
				addMeld(spareTiles, meldTypes[j], meldTiles[j], 1);
			}
			for (int m = 0; m < meldCount; m++) {
				addMeld(spareTiles, openMeldKinds[m] == 1 ? 1 : 2, openMeldTiles[m], -1);
			}
		}
		for (int i = start; i < 14; i++) {
			if (hand[i] > 0 && hand[i] < 35) {
				tempCounts[hand[i]]++;
			}
		}
		int least = 100;
		for (int i = 13; i >= start; i--) {
			int t = hand[i];
			if (t < 1 || t > 34) {
				continue;
			}
			// E.g. a lone bamboo 5 with bamboo 6 and 7 held scores 0 + 3 + 1 = 4; a wanted tile
			// adds 5.
			int value = tempCounts[t] >= 3 ? 6 : tempCounts[t] == 2 ? 4 : 0;
			if (t < 28) {
				int rank = t - suitBase(t);
				// The rank guards keep neighbours in the same suit, so rank 8 never looks at the
				// next suit's rank 0.
				value += (rank > 0 && tempCounts[t - 1] > 0 ? 3 : 0) + (rank < 8 && tempCounts[t + 1] > 0 ? 3 : 0);
				value += (rank > 1 && tempCounts[t - 2] > 0 ? 1 : 0) + (rank < 7 && tempCounts[t + 2] > 0 ? 1 : 0);
				value -= rank == 0 || rank == 8 ? 1 : 0;
			}
			if (spareTiles[t] > 0) {
				value += 5;
			}
			// Scanning from slot 13 down with a strict < throws the drawn tile on a tie, and
			// otherwise the highest slot.
			if (value < least) {
				least = value;
				discardIndex = i;
			}
		}
	}

	/**
	 * Moves a meld (type 1 chow from tile, 2 pung, 3 kong) out of the hidden tiles and slot 13 into
	 * the meld area at meldCount * 3; the rest follow in order. A kong's fourth tile comes right after
	 * the meld's three slots, for the caller to remove.
	 */
	void claimTile(int tile, int type) {
		int start = meldCount * 3;
		int size = type == 3 ? 4 : 3;
		for (int i = 0; i < 35; i++) {
			tempCounts[i] = 0;
		}
		for (int i = 0; i < size; i++) {
			tempHand[start + i] = (short) (type == 1 ? tile + i : tile);
			tempCounts[tempHand[start + i]]++;
		}
		int next = start + size;
		for (int i = start; i < 14; i++) {
			short t = hand[i];
			// One copy of each meld tile, the first one found, is taken from the hand; the rest
			// keep their order.
			if (t > 0 && t < 35 && tempCounts[t] > 0) {
				tempCounts[t]--;
			} else if (t != -1 && next < 14) {
				tempHand[next++] = t;
			}
		}
		for (; next < 14; next++) {
			tempHand[next] = -1;
		}
		System.arraycopy(tempHand, start, hand, start, 14 - start);
	}

	/**
	 * Records an exposed meld (1 chow, 2 pung, 3 kong, 4 concealed kong) after the others.
	 */
	void addOpenMeld(int kind, int tile) {
		openMeldKinds[meldCount] = (byte) kind;
		openMeldTiles[meldCount] = (short) tile;
		meldCount++;
	}

	/**
	 * Makes a chow from start with the claimed tile in slot 13.
	 */
	void chow(int start) {
		claimTile(start, 1);
		addOpenMeld(1, start);
	}

	/**
	 * The hand's own kong: an exposed pung takes its fourth tile, or four hidden copies become a
	 * concealed kong. Leaves 13 tiles, sorted, with slot 13 free for the replacement tile.
	 */
	void kong(int tile) {
		int start = meldCount * 3;
		int m = 0;
		while (m < meldCount && (openMeldKinds[m] != 2 || openMeldTiles[m] != tile)) {
			m++;
		}
		if (m < meldCount) {
			openMeldKinds[m] = 3;
			// The fourth tile comes from the hidden tiles or slot 13; removeAt ignores the -1 of a
			// tile not found.
			removeAt(findTile(tile, hand, start, 14 - start), true);
		} else {
			claimTile(tile, 3);
			addOpenMeld(4, tile);
			// addOpenMeld has already raised meldCount, so meldCount * 3 is the fourth tile that
			// claimTile left after the meld's three slots.
			removeAt(meldCount * 3, true);
		}
		// A kong holds four tiles in three slots, so the hand is back to 13 with slot 13 empty.
		tileCount = 13;
		sortTiles();
		kongFlag = true;
	}

	/**
	 * Picks chow choice idx and puts the slots of its two hand tiles, ascending, in cursors[0..1].
	 */
	void selectChoice(int idx, short[] cursors) {
		choiceIndex = idx;
		int start = meldCount * 3;
		int k = 0;
		for (int t = choiceTiles[idx]; t < choiceTiles[idx] + 3 && k < 2; t++) {
			// The claimed tile in slot 13 is skipped; the other two are looked up in the hidden
			// slots below 13.
			if (t != hand[13]) {
				cursors[k++] = (short) findTile(t, hand, start, 13 - start);
			}
		}
	}

	/**
	 * Removes hand[index], moving the later tiles and their states down; slot 13 becomes empty. keep
	 * is not needed.
	 */
	void removeAt(int index, boolean keep) {
		if (index < 0) {
			return;
		}
		// The display states move along with their tiles.
		for (int i = index; i < 13; i++) {
			hand[i] = hand[i + 1];
			tileStates[i] = tileStates[i + 1];
		}
		hand[13] = -1;
	}

	/**
	 * Told that a dealt tile went back to the wall. Nothing is recorded: updateMelds checks the plan
	 * against the hand once the deal is done.
	 */
	void returnTile(short tile) {
	}
}
