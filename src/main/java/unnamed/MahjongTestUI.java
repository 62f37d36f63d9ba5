/*
 * Runs a five-round mahjong quiz scene. For each round, dealRound builds a 14-tile hand from a
 * pattern chosen for a random target, hides a few of its slots and offers ten candidate tiles that
 * include the hidden ones. update drives a state machine (0 deal, 1 timed selection, 2 check, 3
 * verdict or answer, 4 pause, 5 summary), keyPressed moves the cursor, raises candidates and skips
 * pauses, and paint draws what the current state needs. The hand builder (tryArrange, takeMeld,
 * addTileCounts) takes tiles from and returns them to the shared tileCounts pool, which holds four
 * copies of each of 34 tile values. A round is won when the filled hand evaluates as complete and
 * its scoring marks the round's target in fanScores.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one quiz session; init must run before update or paint, since it allocates every array the
 * other methods index.
 */
public final class MahjongTestUI extends BaseScene implements LookupTables {
	private Image backImage;
	private Image selectImage;
	private Sprite tileSheet;
	private Sprite windTypeSheet;
	/**
	 * One flag per hand slot: true shows player.hand[i], false hides the slot for the player to
	 * fill; dealRound hides exactly selectNumber slots.
	 */
	private boolean[] slotUsed;
	/**
	 * Ten tile values offered in the top row: the hidden slots' tiles plus random values from 1 to
	 * 34, shuffled together.
	 */
	private byte[] candidateTiles;
	/**
	 * Raised candidates; state 2 judges a submission only when their count equals the number of
	 * hidden slots.
	 */
	private boolean[] candidateSelected;
	private PlayerHand player;
	/**
	 * Remaining copies per tile value, indexed 1 to 34 with index 0 unused; takeMeld draws from it
	 * and addTileCounts gives back.
	 */
	private int[] tileCounts;
	private int deckSize;
	/**
	 * Filled by buildDeck in ascending value order, one entry per copy still in tileCounts.
	 */
	private int[] deck;
	/**
	 * Candidate column 0 to 9 under the cursor; state 3 sets it to 10 so no column matches and the
	 * cursor is not drawn.
	 */
	private int cursor;

	/**
	 * Base of selectNumber, which is difficulty*3 plus 1 to 3.
	 */
	byte difficulty;
	private byte selectNumber;
	/**
	 * Target per round, used both as a windTypeSheet frame and as the index into player.fanScores.
	 */
	private byte[] roundTiles;
	private boolean[] roundResults;
	private byte state;
	private boolean won;
	private byte lastAction;
	/**
	 * Counts frames in states 3 to 5; it stays at or below 100, so the byte casts never wrap.
	 */
	private byte frameTimer;
	private byte round;
	/**
	 * Rises once every 12 updates in state 1; reaching 40 ends the selection time.
	 */
	private int displayCount;
	private int subTimer;

	public final void init() {
		System.out.println("CreateResource CTestUI");
		this.backImage = GameCanvas2.loadImage("/back.png");
		this.selectImage = GameCanvas2.loadImage("/test_select.png");
		this.tileSheet = new Sprite();
		this.tileSheet.loadFrames("/mahjong0.png", 9, 4, 0);
		this.windTypeSheet = new Sprite();
		this.windTypeSheet.loadFrames("/wintype.png", 1, 42, 0);
		Globals.musicTrack = 0;
		this.canvas.game.adjustVolume(Globals.volume,
				Globals.musicTrack);
		this.player = new PlayerHand();
		this.player.reset();
		this.player.aiControlled = false;
		this.canvas.game.resetSlideHeight((byte) 0);
		this.deck = new int[136];
		this.tileCounts = new int[35];
		this.roundTiles = new byte[5];
		this.roundResults = new boolean[5];
		for (int i = 0; i < 5; i++)
			this.roundResults[i] = false;
		this.slotUsed = new boolean[14];
		for (int i = 0; i < 14; i++)
			this.slotUsed[i] = false;
		this.candidateTiles = new byte[10];
		this.candidateSelected = new boolean[10];
		for (int i = 0; i < 10; i++) {
			this.candidateSelected[i] = false;
			this.candidateTiles[i] = 0;
		}
		this.round = 0;
		this.state = 0;
		this.displayCount = 0;
		this.cursor = 0;
		// update's state 0 deals round 0 again before it is shown, so this deal is replaced.
		dealRound();
	}

	/**
	 * Drops the scene's own images and sprites; the shared Globals sprites and the PlayerHand are
	 * kept.
	 */
	public final void release() {
		this.backImage = null;
		this.selectImage = null;
		this.tileSheet = null;
		this.windTypeSheet = null;
	}

	public final void paint(Graphics g) {
		// Any exception while drawing ends this frame's drawing quietly, because the catch at the
		// end ignores it. All positions assume a 240 by 320 screen.
		try {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			int cols;
			int rows;
			// Rounds the column count up so a partial last column still reaches the edge; with a
			// 50-pixel-wide image, 240 % 50 = 40, so 5 columns are drawn.
			if (240 % this.backImage.getWidth() != 0)
				cols = 240 / this.backImage.getWidth() + 1;
			else
				cols = 240 / this.backImage.getWidth();
			if (320 % this.backImage.getHeight() != 0)
				rows = 320 / this.backImage.getHeight() + 1;
			else
				rows = 320 / this.backImage.getHeight();
			for (int c = 0; c < cols; c++)
				for (int r = 0; r < rows; r++)
					g.drawImage(this.backImage, c
							* this.backImage.getWidth(), r
							* this.backImage.getHeight(), 20);
			// When the band width doesn't divide 240, the loop runs one extra step (<=) so the
			// remainder is covered too.
			if (240 % Globals.dialogBackground.getWidth() != 0)
				for (int c = 0; c <= 240 / Globals.dialogBackground.getWidth(); c++) {
					g.drawImage(Globals.dialogBackground, c
							* Globals.dialogBackground.getWidth(), this.selectImage
							.getHeight() + 6, 20);
					// "h + 6 << 1" parses as (h + 6) << 1, so the lower band starts 2*(selectImage
					// height + 6) plus one band height above the bottom.
					g.drawImage(Globals.dialogBackground, c
							* Globals.dialogBackground.getWidth(), 320 - (this.selectImage
							.getHeight() + 6 << 1)
							- Globals.dialogBackground.getHeight(), 20);
				}
			else
				for (int c = 0; c < 240 / Globals.dialogBackground.getWidth(); c++) {
					g.drawImage(Globals.dialogBackground, c
							* Globals.dialogBackground.getWidth(), this.selectImage
							.getHeight() + 6, 20);
					g.drawImage(Globals.dialogBackground, c
							* Globals.dialogBackground.getWidth(), 320 - (this.selectImage
							.getHeight() + 6 << 1)
							- Globals.dialogBackground.getHeight(), 20);
				}
			// Outlines the top and bottom edges of both bands: the upper band holds the
			// candidates, the lower one the hand.
			g.setColor(Globals.palette[1]);
			g.drawLine(0, this.selectImage.getHeight() + 6, 240, this.selectImage
					.getHeight() + 6);
			g.drawLine(0, this.selectImage.getHeight() + 6
					+ Globals.dialogBackground.getHeight(), 240, this.selectImage
					.getHeight() + 6 + Globals.dialogBackground.getHeight());
			g.drawLine(0, 320 - (this.selectImage.getHeight() + 6 << 1)
					- Globals.dialogBackground.getHeight(), 240, 320 - (this.selectImage
					.getHeight() + 6 << 1)
					- Globals.dialogBackground.getHeight());
			g.drawLine(0, 320 - (this.selectImage.getHeight() + 6 << 1), 240, 320 - (this.selectImage
					.getHeight() + 6 << 1));

			// Two soft-key panels in the bottom corners, each holding a buttonSprite frame (2 on
			// the left, 3 on the right).
			Globals.drawTiledPanel(g, Globals.menuBack2, 0, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite
					.getWidth(0)
					+ (Globals.menuBack2.getWidth(0) << 1), Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
			Globals.drawTiledPanel(g, Globals.menuBack2, 240 - (Globals.buttonSprite
					.getWidth(0) + (Globals.menuBack2.getWidth(0) << 1)), 320 - (Globals.buttonSprite.getHeight(0) + 6),
					Globals.buttonSprite.getWidth(0) + (Globals.menuBack2.getWidth(0) << 1),
					Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
			Globals.buttonSprite.drawFrameAt(g, 2, Globals.menuBack2.getWidth(0), 320 - Globals.buttonSprite
					.getHeight(0)
					- 3);
			Globals.buttonSprite.drawFrameAt(g, 3, 240 - Globals.buttonSprite
					.getWidth(0)
					- Globals.menuBack2.getWidth(0), 320 - Globals.buttonSprite.getHeight(0) - 3);
			String roundStr;
			// After the last round, round is 5, so it shows as 5/5 rather than 6/5.
			if (this.round < 5)
				roundStr = new StringBuffer().append(this.round + 1).append(
						"/").append(5).toString();
			else
				roundStr = new StringBuffer().append(this.round).append("/")
						.append(5).toString();
			Globals.drawTiledPanel(g, Globals.menuBack2, (240 - GameCanvas2.gameFont.stringWidth(roundStr)
					- (Globals.menuBack2.getWidth(0) << 1)) / 2, 296, GameCanvas2.gameFont
					.stringWidth(roundStr)
					+ (Globals.menuBack2.getWidth(0) << 1), 24, 2, Globals.palette[0]);
			g.setColor(Globals.palette[1]);
			g.drawString(roundStr, (240 - GameCanvas2.gameFont
					.stringWidth(roundStr)) / 2, 299, 20);

			g.drawImage(this.selectImage, (240 - this.selectImage.getWidth()) / 2, 3, 20);

			// Centred panel for the current round's target tile.
			Globals.drawTiledPanel(g, Globals.menuBack1, (240 - this.windTypeSheet.getWidth(0) - 10) / 2, (320 - this.windTypeSheet
					.getHeight(0) - 10) / 2, this.windTypeSheet.getWidth(0) + 10,
					this.windTypeSheet.getHeight(0) + 10, 2, Globals.palette[0]);
			// roundTiles has five entries, so the target is skipped once round reaches 5.
			if (this.round != 5)
				this.windTypeSheet.drawFrameAt(g, this.roundTiles[this.round],
						(240 - this.windTypeSheet.getWidth(0)) / 2, (320 - this.windTypeSheet
								.getHeight(0)) / 2);

			// Small box at the left showing displayCount as it counts up to 40.
			Globals.drawTiledPanel(g, Globals.menuBack1, 18, 142, 36, 36, 2, Globals.palette[0]);
			g.setColor(Globals.palette[1]);
			g.drawString(String.valueOf(this.displayCount), 27, 151, 20);

			// Fourteen hand tiles centred in the lower band, vertically at the band's middle.
			for (int i = 0; i < 14; i++) {
				if (this.slotUsed[i])
					drawTile(g, (240 - this.tileSheet.getWidth(0) * 14) / 2
							+ this.tileSheet.getWidth(0) * i, 320 - (this.selectImage
							.getHeight() + 6 << 1)
							- Globals.dialogBackground.getHeight() / 2
							- this.tileSheet.getHeight(0) / 2,
							this.player.hand[i], 0, 1);
				else {
					// Hidden slots are drawn with tile value 36, which drawTile turns into sheet
					// frame 35.
					drawTile(g, (240 - this.tileSheet.getWidth(0) * 14) / 2
							+ this.tileSheet.getWidth(0) * i, 320 - (this.selectImage
							.getHeight() + 6 << 1)
							- Globals.dialogBackground.getHeight() / 2
							- this.tileSheet.getHeight(0) / 2, 36, 0, 1);
				}
			}

			// Green is used for the outline drawn around the tile under the cursor.
			g.setColor(0, 255, 0);
			for (int i = 0; i < 10; i++) {
				if (i == this.cursor) {
					// The effect sprite sits just above the cursor column's raised position.
					Globals.boultEffectSprite.drawFrame(g, (240 - (this.tileSheet
							.getWidth(0) + 3) * 10)
							/ 2
							+ (this.tileSheet.getWidth(0) + 3) * i,
							this.selectImage.getHeight()
									+ 6
									+ (Globals.dialogBackground.getHeight() - this.tileSheet
											.getHeight(0)) / 2
									- Globals.boultEffectSprite.getHeight(0));
					// Advances the effect animation once per paint, so it only moves while it is
					// being drawn.
					Globals.boultEffectSprite.nextFrame();
					if (this.candidateSelected[i]) {
						drawTile(g, (240 - (this.tileSheet.getWidth(0) + 3) * 10)
								/ 2
								+ (this.tileSheet.getWidth(0) + 3) * i,
								this.selectImage.getHeight()
										+ 6
										+ (Globals.dialogBackground.getHeight() - this.tileSheet
												.getHeight(0)) / 2,
								this.candidateTiles[i], 0, 1);
						g.drawRect((240 - (this.tileSheet.getWidth(0) + 3) * 10)
								/ 2
								+ (this.tileSheet.getWidth(0) + 3) * i,
								this.selectImage.getHeight()
										+ 6
										+ (Globals.dialogBackground.getHeight() - this.tileSheet
												.getHeight(0)) / 2,
								this.tileSheet.getWidth(0), this.tileSheet
										.getHeight(0));
					} else {
						// Unselected candidates sit 5 pixels lower than selected ones, so raising
						// a candidate lifts it visibly.
						drawTile(g, (240 - (this.tileSheet.getWidth(0) + 3) * 10)
								/ 2
								+ (this.tileSheet.getWidth(0) + 3) * i,
								this.selectImage.getHeight()
										+ 6
										+ (Globals.dialogBackground.getHeight() - this.tileSheet
												.getHeight(0)) / 2 + 5,
								this.candidateTiles[i], 0, 1);
						g.drawRect((240 - (this.tileSheet.getWidth(0) + 3) * 10)
								/ 2
								+ (this.tileSheet.getWidth(0) + 3) * i,
								this.selectImage.getHeight()
										+ 6
										+ (Globals.dialogBackground.getHeight() - this.tileSheet
												.getHeight(0)) / 2 + 5,
								this.tileSheet.getWidth(0), this.tileSheet
										.getHeight(0));
					}
				} else if (this.candidateSelected[i]) {
					drawTile(g, (240 - (this.tileSheet.getWidth(0) + 3) * 10)
							/ 2
							+ (this.tileSheet.getWidth(0) + 3) * i,
							this.selectImage.getHeight()
									+ 6
									+ (Globals.dialogBackground.getHeight() - this.tileSheet
											.getHeight(0)) / 2,
							this.candidateTiles[i], 0, 1);
				} else {
					drawTile(g, (240 - (this.tileSheet.getWidth(0) + 3) * 10)
							/ 2
							+ (this.tileSheet.getWidth(0) + 3) * i,
							this.selectImage.getHeight()
									+ 6
									+ (Globals.dialogBackground.getHeight() - this.tileSheet
											.getHeight(0)) / 2 + 5,
							this.candidateTiles[i], 0, 1);
				}
			}
			// Only the verdict (3) and summary (5) states add an overlay; the other states draw
			// nothing extra.
			switch (this.state) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				// Panel twice the frame's size behind assistTextSprite frame 9 on a win and 10
				// otherwise; the summary uses the same pair per round.
				if (this.won) {
					Globals.drawTiledPanel(g, Globals.menuBack1,
							(240 - (Globals.assistTextSprite.getWidth(0) << 1)) / 2,
							(320 - (Globals.assistTextSprite.getHeight(0) << 1)) / 2,
							Globals.assistTextSprite.getWidth(0) << 1, Globals.assistTextSprite
									.getHeight(0) << 1, 2, Globals.palette[3]);
					Globals.assistTextSprite.drawFrameAt(g, 9, (240 - Globals.assistTextSprite.getWidth(0)) / 2,
							(320 - Globals.assistTextSprite.getHeight(0)) / 2);
				} else {
					Globals.drawTiledPanel(g, Globals.menuBack1,
							(240 - (Globals.assistTextSprite.getWidth(0) << 1)) / 2,
							(320 - (Globals.assistTextSprite.getHeight(0) << 1)) / 2,
							Globals.assistTextSprite.getWidth(0) << 1, Globals.assistTextSprite
									.getHeight(0) << 1, 2, Globals.palette[3]);
					Globals.assistTextSprite.drawFrameAt(g, 10, (240 - Globals.assistTextSprite.getWidth(0)) / 2,
							(320 - Globals.assistTextSprite.getHeight(0)) / 2);
				}
				break;
			case 4:
				break;
			case 5:
				// Summary panel: a title, then one row per round with its number, its target frame
				// and a pass or fail frame.
				Globals.drawTiledPanel(g, Globals.menuBack1, 18, 18, 204, 284, 2, Globals.palette[3]);
				g.setColor(Globals.palette[1]);
				g.drawString("测试结果",
						(240 - GameCanvas2.gameFont
								.stringWidth("测试结果"))
								/ 2, 28, 20);
				g.drawLine(18, 51, 204, 51);
				for (int i = 0; i < 5; i++) {
					// Rows are spaced by the target frame height plus 5 pixels.
					Globals.numberDisplay.drawNumber(g, 23, 59 + (5 + this.windTypeSheet
							.getHeight(0))
							* i, i + 1, false, 1);
					if (this.roundResults[i]) {
						this.windTypeSheet.drawFrameAt(g,
								this.roundTiles[i], 36, 56 + (5 + this.windTypeSheet
										.getHeight(0))
										* i);
						Globals.assistTextSprite.drawFrameAt(g, 9, 138, 56 + (5 + this.windTypeSheet
								.getHeight(0))
								* i);
					} else {
						this.windTypeSheet.drawFrameAt(g,
								this.roundTiles[i], 36, 56 + (5 + this.windTypeSheet
										.getHeight(0))
										* i);
						Globals.assistTextSprite.drawFrameAt(g, 10, 138, 56 + (5 + this.windTypeSheet
								.getHeight(0))
								* i);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Advances the round state machine by one frame; paint shows the state left here and
	 * keyPressed can shorten its timers.
	 */
	public final void update() {
		switch (this.state) {
		case 0:
			// round reaches 5 only after the fifth result is recorded, so this goes straight to
			// the summary.
			if (this.round >= 5) {
				this.state = 5;
			} else {
				dealRound();
				this.player.clearHand();
				this.state = 1;
			}
			break;
		case 1:
			// subTimer runs from 0 to 11, so displayCount rises once every 12 updates and 40
			// counts take 480 updates.
			if (this.subTimer > 10) {
				this.displayCount += 1;
				this.subTimer = 0;
			} else {
				this.subTimer += 1;
			}
			if (this.displayCount >= 40) {
				this.displayCount = 0;
				this.subTimer += 1;
				this.won = false;
				this.state = 2;
			}
			break;
		case 2:
			// Example: three hidden slots and two raised candidates give 3 != 2, so the else
			// branch shows the answer without testing a hand.
			boolean flag = countFlags(this.slotUsed, (byte) 14, false) == countFlags(this.candidateSelected, (byte) 10, true);
			int i = 0;
			if (flag) {
				System.out.println(new StringBuffer().append(
						"m_SelectNumber = ").append(this.selectNumber)
						.toString());

				// With equal counts and selectNumber slots hidden by dealRound, exactly
				// selectNumber pairs are recorded below.
				short[] tmp1 = new short[this.selectNumber];
				short[] tmp2 = new short[this.selectNumber];

				int k = 0;
				byte byte2 = 0;
				// Each hidden slot takes the lowest-index raised candidate and clears its flag, so
				// the next slot gets the next one; tmp1 collects placed tiles and tmp2 the tiles
				// they replaced.
				for (int j = 0; j < 14; j++) {
					if (!this.slotUsed[j])
						for (k = 0; k < 10; k++)
							if (this.candidateSelected[k]) {
								System.out.println(new StringBuffer().append(
										"tmp[").append(byte2).append("] = ")
										.append(tmp1[byte2]).toString());
								tmp1[byte2] = ((short) this.candidateTiles[k]);
								tmp2[byte2] = ((short) this.player.hand[j]);
								byte2 = (byte) (byte2 + 1);
								this.player.hand[j] = ((short) this.candidateTiles[k]);
								this.candidateSelected[k] = false;
								break;
							}
				}
				// evaluateHand is run on the sorted hand. The arrangement must then contain the round
				// tile, counted through fanScores, for the round to count as won.
				this.player.sortRange(this.player.hand, 0, 14);

				flag = this.player.evaluateHand(this.player.hand, 0, 14, 1, true) != 0;
				if (flag) {
					this.player
							.scoreWin(!this.player.isSelfDrawn(), (byte) 0, (byte) 0, 0);
					if (this.player.fanScores[this.roundTiles[this.round]] != 0) {
						this.won = true;
						// Revealing every slot shows the completed hand, and won makes state 3
						// show the win frame.
						for (int l = 0; l < 14; l++)
							this.slotUsed[l] = true;
					}
				}
				if (!this.won) {
					k = 0;

					for (int j = 0; j < tmp1.length; j++) {
						System.out.println(new StringBuffer().append("tmp[")
								.append(j).append("] = ").append(tmp1[j])
								.toString());
						System.out.println(new StringBuffer().append(
								"tmpSelect[").append(j).append("] = ").append(
								tmp2[j]).toString());
					}

					// Put the replaced tiles back in place of the chosen ones
					this.player.sortRange(tmp1, 0, this.selectNumber);
					// One pass over the sorted hand matches each sorted placed tile to an equal
					// hand tile and puts back a replaced one. Example: tmp1 [12,5] sorts to [5,12]
					// with tmp2 [7,9], so hand 5 becomes 7 and hand 12 becomes 9, giving back the
					// dealt set of tiles.
					for (int j = 0; j < 14; j++) {
						System.out.println(new StringBuffer().append(
								"m_Player.m_Tiles[").append(j).append("] = ")
								.append(this.player.hand[j]).toString());
						if (k < tmp1.length && tmp1[k] == this.player.hand[j]) {
							System.out.println(new StringBuffer().append("i = ")
									.append(j).toString());
							this.player.hand[j] = tmp2[k];
							k++;
						}
					}
				}

			} else {
				// Count mismatch: for each hidden slot, raises the first candidate with the same
				// tile, so the answer is shown.
				for (int j = 0; j < 10; j++) {
					this.candidateSelected[j] = false;
				}
				for (int j = 0; j < 14; j++) {
					if (!this.slotUsed[j])
						for (int l = 0; l < 10; l++)
							if (this.player.hand[j] == this.candidateTiles[l]) {
								this.candidateSelected[l] = true;
								break;
							}
				}
			}
			// Every path through state 2 goes on to state 3 with a fresh timer.
			this.frameTimer = 0;
			this.state = 3;
			break;
		case 3:
			if (!this.won) {
				if (this.frameTimer < 50) {
					// On the first verdict frame the hand is sorted as dealRound left it and the
					// answer is raised; the !candidateSelected test lets equal hidden tiles claim
					// separate candidates.
					if (this.frameTimer == 0) {
						this.player.sortRange(this.player.hand, 0, 14);
						for (int j = 0; j < 10; j++) {
							this.candidateSelected[j] = false;
						}
						for (int j = 0; j < 14; j++) {
							if (!this.slotUsed[j])
								for (int l = 0; l < 10; l++)
									if ((this.candidateTiles[l] == this.player.hand[j])
											&& (!this.candidateSelected[l])) {
										this.candidateSelected[l] = true;
										break;
									}
						}
					}
					this.frameTimer = ((byte) (this.frameTimer + 1));
				} else {
					// Records the loss; cursor 10 hides the cursor for the pause in state 4.
					this.roundResults[round] = false;
					this.frameTimer = 0;
					this.cursor = 10;
					this.state = 4;
				}
			} else if (this.frameTimer < 50) {
				this.frameTimer = ((byte) (this.frameTimer + 1));
			} else {
				this.roundResults[round] = true;
				round = ((byte) (round + 1));
				frameTimer = 0;
				if (round >= 5)
					state = 5;
				else
					state = 0;
			}
			break;
		case 4:
			if (this.frameTimer < 50) {
				this.frameTimer = ((byte) (this.frameTimer + 1));
			} else {
				round = ((byte) (round + 1));
				frameTimer = 0;
				if (round >= 5)
					state = 5;
				else
					state = 0;
			}
			break;
		case 5:
			// After 100 frames, control returns to the main menu.
			if (this.frameTimer < 100)
				this.frameTimer = ((byte) (this.frameTimer + 1));
			else
				this.canvas.itemFinished(this.canvas.mainMenu);
		}
	}

	public final void keyPressed(int keyCode) {
		// Action -7 leaves for the main menu from any state, and the state switch below still runs
		// afterwards.
		int k = this.canvas.getGameAction(keyCode);
		switch (k) {
		case -7:
			this.canvas.itemFinished(this.canvas.mainMenu);
		}

		switch (this.state) {
		case 0:
			break;
		case 1:
			// Only state 1 takes play input: -6 submits at once, LEFT (2) and RIGHT (5) move the
			// cursor with wrap-around between 0 and 9, and FIRE (8) toggles the candidate under
			// it.
			switch (k) {
			case -6:
				this.won = false;
				this.state = 2;
				break;
			case 2:
				if (this.cursor > 0)
					this.cursor -= 1;
				else
					this.cursor = (10 - 1);
				break;
			case 5:
				if (this.cursor < 10 - 1)
					this.cursor += 1;
				else
					this.cursor = 0;
				break;
			case 8:
				this.candidateSelected[this.cursor] = (!this.candidateSelected[this.cursor]);
			}

			break;
		case 2:
			break;
		case 3:
			// A key press in states 3 to 5 sets frameTimer to its limit, ending the pause on the
			// next update.
			this.frameTimer = 50;
			break;
		case 4:
			this.frameTimer = 50;
			break;
		case 5:
			this.frameTimer = 100;
		}
	}

	/**
	 * Tile values are 1-based and sheet frames 0-based; -1 marks an empty hand slot and draws
	 * nothing.
	 */
	private void drawTile(Graphics g, int x, int y, int tile, int mode,
			int visualMode) {
		if (tile == -1)
			return;

		this.tileSheet.drawFrameAt(g, (byte) tile - 1, x, y);
	}

	/**
	 * Deals one round: resets timers and flags, restocks the pool, picks a target whose pattern
	 * can be built, copies the built hand, hides selectNumber slots and fills the ten candidates.
	 */
	private void dealRound() {
		this.displayCount = 0;
		this.subTimer = 0;
		this.cursor = 0;
		this.frameTimer = 0;
		// Every slot starts revealed, and the hand is emptied to -1 before the pattern fills it.
		for (int i = 0; i < 14; i++) {
			this.slotUsed[i] = true;
			this.player.hand[i] = -1;
		}
		for (int i = 0; i < 10; i++) {
			this.candidateSelected[i] = false;
			this.candidateTiles[i] = 0;
		}
		for (int i = 1; i <= 34; i++) {
			this.tileCounts[i] = 4;
		}
		this.deckSize = 136;
		do {
			// Picks a target from 3 to 29; 25 is moved to 26 and 21 is rejected, so 26 comes up
			// twice as often as the others. Math.abs(Integer.MIN_VALUE) stays negative: its
			// remainder -11 plus 3 gives -8, which the <= 2 test rejects.
			this.roundTiles[round] = ((byte) (Math.abs(GameCanvas2.random.nextInt()) % 27 + 3));
			System.out.println(new StringBuffer().append("m_Mahjong[")
					.append(round).append("] = ").append(roundTiles[round])
					.toString());
			if (this.roundTiles[round] == 25) {
				this.roundTiles[round]++;
			}
		} while ((this.roundTiles[round] == 21)
				|| (this.roundTiles[round] <= 2));

		this.player.choosePattern((short) this.roundTiles[round]);

		int i = 0;
		// Each failing tryArrange call uses up to three attempts; after the fourth failing call (i
		// reaches 4) a new target and pattern are chosen, and the loop keeps going until a hand is
		// built.
		while (!tryArrange(this.player)) {
			i = (byte) (i + 1);
			if (i > 3) {
				i = 0;
				do {
					this.roundTiles[round] = ((byte) (Math.abs(GameCanvas2.random
							.nextInt()) % 27 + 3));
					if (this.roundTiles[round] == 25) {
						this.roundTiles[round]++;
					}
				} while ((this.roundTiles[round] == 21)
						|| (this.roundTiles[round] <= 2));
				this.player.choosePattern((short) this.roundTiles[round]);
			}
		}

		buildDeck();
		copyHand(this.player);

		for (int j = 1; j < 34; j++) {
			this.tileCounts[j] = 0;
		}

		// Sorting fixes the dealt order that state 3 brings back by sorting again.
		this.player.sortRange(this.player.hand, 0, 14);

		// Example: difficulty 1 gives 3 plus 1 to 3, so 4 to 6 hidden slots; candidateTiles has 10
		// entries, so selectNumber must stay at or below 10.
		this.selectNumber = ((byte) (this.difficulty * 3
				+ Math.abs(GameCanvas2.random.nextInt()) % 3 + 1));

		for (int j = 0; j < this.selectNumber; j++) {
			this.slotUsed[j] = false;
		}
		// Ten random swaps scatter the hidden flags over the 14 slots without changing how many
		// there are.
		for (int j = 0; j < 10; j++) {
			byte index1 = ((byte) (Math.abs(GameCanvas2.random.nextInt()) % 14));
			byte index2 = ((byte) (Math.abs(GameCanvas2.random.nextInt()) % 14));
			boolean m_Select = this.slotUsed[index1];
			this.slotUsed[index1] = this.slotUsed[index2];
			this.slotUsed[index2] = m_Select;
		}
		int j = 0;
		byte index = 0;
		// Copies the hidden tiles into the first candidate places, in slot order.
		while (index < 14) {
			if (!this.slotUsed[index]) {
				this.candidateTiles[j] = ((byte) this.player.hand[index]);
				j = (byte) (j + 1);
			}
			index = (byte) (index + 1);
		}
		// Fills the remaining places with random values from 1 to 34, which may repeat tiles
		// already in the hand.
		while (j < 10) {
			this.candidateTiles[j] = ((byte) (Math.abs(GameCanvas2.random
					.nextInt()) % 34 + 1));
			j = (byte) (j + 1);
		}
		// Shuffles the candidates so the hidden tiles end up at mixed positions among them.
		for (j = 0; j < 10; j++) {
			byte index1 = ((byte) (Math.abs(GameCanvas2.random.nextInt()) % 10));
			byte index2 = ((byte) (Math.abs(GameCanvas2.random.nextInt()) % 10));
			byte tmp = this.candidateTiles[index1];
			this.candidateTiles[index1] = this.candidateTiles[index2];
			this.candidateTiles[index2] = tmp;
		}
		this.lastAction = 0;
	}

	// Makes up to three attempts to build the hand from the remaining tile counts
	private boolean tryArrange(PlayerHand player) {
		// Returns true once an attempt has placed every tile, with the hand in player.dealtTiles
		// and those tiles taken from tileCounts; a failed attempt gives back what it took, so a
		// false result leaves the pool as it was.
		byte i = 0;

		int j = 0;
		int k;
		for (k = 0; k < 3; k++) {
			boolean flag = true;

			// When presetHand is set, each of the 14 tiles is taken singly at presetTiles. Otherwise
			// five three-tile melds fill slots l*3, so slots 0..14 are written. The sizes of
			// dealtTiles, meldTypes and rank arrays are assumed large enough for these indices.
			player.preparePattern(player.patternId, true, (byte) 0, (byte) 0);
			if (player.presetHand) {
				boolean flag2 = true;

				int l;
				for (l = 0; (l < 14) && (flag2); l++) {
					flag2 = takeMeld(6, player.presetTiles[l],
							player.dealtTiles, l, true);
				}

				// l is one past the failing index after the loop. Only the singles before it are
				// returned, since the failed take removed nothing.
				if (!flag2) {
					while (--l > 0) {
						addTileCounts(6, player.dealtTiles[l - 1]);
					}
				}

				flag = flag2;
			} else {
				int l;
				for (l = 0; l < 5; l++) {
					int kind = 0;
					int minRank = 0;
					int maxRank = 0;
					int selectedRank = 0;
					boolean merge = false;
					// Up to three tries per meld, each re-reading the pattern's kind and rank
					// range, so a failed try starts over from the pattern.
					for (int n = 0; (n < 3) && (!merge); n++) {
						kind = player.meldTypes[l];
						minRank = player.meldStarts[l];
						maxRank = player.meldEnds[l];
						// Kind 0 is left open: a run (kind 1) three times in four, otherwise a
						// triplet (kind 2); a full 0 to 28 range forces a triplet.
						if (kind == 0) {
							int roll = Math.abs(GameCanvas2.random.nextInt()) % 4;
							kind = (short) (roll > 0 ? 1 : 2);
							if ((minRank == 0) && (maxRank == 28) && (kind == 1)) {
								kind = 2;
							}
						}
						// A run needs value+2 in the same suit: ranges reaching 28 or spanning two
						// suits are cleared to 0 for a random pick, and both ends are clamped to
						// the suit base plus 6.
						if (kind == 1) {
							if ((maxRank == 28) && (minRank == 0)) {
								maxRank = 0;
							}
							if ((minRank != 0)
									&& ((minRank >= 28) || (maxRank >= 28))) {
								maxRank = 0;
								minRank = 0;
							} else if (minRank != 0) {
								int minSuit = PlayerHand.suitBase(minRank);
								int maxSuit = PlayerHand.suitBase(maxRank);
								if (minSuit != maxSuit) {
									maxRank = 0;
									minRank = 0;
								} else {
									if (minRank > minSuit + 6) {
										minRank = minSuit + 6;
									}
									if (maxRank > maxSuit + 6) {
										maxRank = maxSuit + 6;
									}
								}
							}
						}
						// A zero start means no fixed rank: a base comes from indexListA unless
						// maxRank is already set, then bases 1, 10 and 19 get an offset (0 to 6
						// for runs, 0 to 8 otherwise) and other values become 28 to 34. Example:
						// base 10 for a run gives 10 to 16, so the run ends at 18 at most.
						if (minRank == 0) {
							if (maxRank == 0) {
								int pick = Math.abs(GameCanvas2.random
										.nextInt())
										% (kind == 1 ? 3 : 4);
								maxRank = indexListA[pick];
							}
							switch (maxRank) {
							case 1:
							case 10:
							case 19:
								maxRank +=
										Math.abs(GameCanvas2.random.nextInt())
												% (kind == 1 ? 7 : 9);
								break;
							default:
								maxRank =
										28 + Math.abs(GameCanvas2.random
												.nextInt()) % 7;
							}
							minRank = maxRank;
						}
						// Tries random ranks in the range at most as many times as the range has
						// values; picks may repeat, so some ranks may go untried.
						int attempt = 0;
						do {
							if ((attempt < (maxRank + 1) - minRank) && (!merge)) {
								selectedRank = minRank + Math.abs(GameCanvas2.random.nextInt()) % ((maxRank + 1) - minRank);
								merge = takeMeld(kind, selectedRank, player.dealtTiles, l * 3, true);
								attempt++;
							} else {
								break;
							}
						} while (true);
					}

					// A placed meld's kind and rank are written back into the pattern arrays;
					// meldTiles is what the unwind below gives back to the pool.
					if (merge) {
						player.meldTypes[l] = (byte) kind;
						player.meldTiles[l] = (byte) selectedRank;

						player.meldStarts[l] = (byte) minRank;
						player.meldEnds[l] = (byte) maxRank;
					}

					flag = merge;
					if (!flag) {
						break;
					}
				}

				// Unwinds the melds placed in this attempt.
				if (!flag) {
					while (--l >= 0) {
						addTileCounts(player.meldTypes[l], player.meldTiles[l]);
					}
				}
			}

			boolean flag2 = flag;
			if (flag2) {
				break;
			}
		}

		// k stays below 3 only through the break on success.
		return k != 3;
	}

	/**
	 * Gives back to tileCounts what takeMeld took for the same kind and value: 1 a run value to
	 * value+2, 2 a triplet, 5 a pair, 6 a single; values outside 1 to 34 are ignored.
	 */
	private void addTileCounts(int kind, int value) {
		if ((value < 1) || (value >= 35)) {
			return;
		}
		switch (kind) {
		case 1:
			this.tileCounts[value]++;
			this.tileCounts[(value + 1)]++;
			this.tileCounts[(value + 2)]++;

			break;
		case 2:
			this.tileCounts[value] += 3;
			break;
		case 5:
			this.tileCounts[value] += 2;
			break;
		case 6:
			this.tileCounts[value] += 1;
		}
	}

	/**
	 * Counts how many of the first len flags equal want; a byte is enough for the 14- and
	 * 10-element arrays passed here.
	 */
	private byte countFlags(boolean[] flags, byte len, boolean want) {
		byte cnt = 0;
		for (int i = 0; i < len; i++) {
			if (flags[i] == want) {
				cnt = (byte) (cnt + 1);
			}
		}
		return cnt;
	}

	/**
	 * Rebuilds the deck from the pool, so deckSize ends equal to the sum of tileCounts[1..34].
	 */
	private void buildDeck() {
		this.deckSize = 0;
		for (int v = 1; v <= 34; v++) {
			for (int k = 0; k < this.tileCounts[v]; k++) {
				this.deck[this.deckSize] = ((short) v);
				this.deckSize += 1;
			}
		}
	}

	/**
	 * Only the first 14 dealt tiles become the hand; player.tileCount is reset to 0 and the result
	 * is always true.
	 */
	private boolean copyHand(PlayerHand player) {
		for (int i = 0; i < 14; i++) {
			player.hand[i] = player.dealtTiles[i];
		}
		player.tileCount = 0;
		return true;
	}

	/**
	 * Checks that enough copies remain before taking any, so a failure leaves tileCounts and slots
	 * untouched; on success the meld's tiles are written from slotOffset on. Example: a kind 1 run
	 * at 10 with counts 1, 0, 2 for 10 to 12 fails because 11 has none left.
	 */
	private boolean takeMeld(int kind, int value, short[] slots,
			int slotOffset, boolean updateCounts) {
		boolean success = true;
		switch (kind) {
		case 6:
			if (this.tileCounts[value] < 1) {
				success = false;
			} else {
				this.tileCounts[value]--;

				slots[slotOffset] = ((byte) value);
			}
			break;
		case 5:
			if (this.tileCounts[value] < 2) {
				success = false;
			} else {
				this.tileCounts[value] -= 2;

				byte byteVal = (byte) value;
				slots[(slotOffset + 1)] = byteVal;
				slots[slotOffset] = byteVal;
			}
			break;
		case 2:
			if (this.tileCounts[value] < 3) {
				success = false;
			} else {
				this.tileCounts[value] -= 3;

				byte b_ = (byte) value;
				slots[(slotOffset + 2)] = b_;
				slots[(slotOffset + 1)] = b_;
				slots[slotOffset] = b_;
			}
			break;
		case 1:
			if ((this.tileCounts[value] < 1) || (this.tileCounts[(value + 1)] < 1)
					|| (this.tileCounts[(value + 2)] < 1)) {
				success = false;
			} else {
				this.tileCounts[value]--;
				this.tileCounts[(value + 1)]--;
				this.tileCounts[(value + 2)]--;

				slots[slotOffset] = ((byte) value);
				slots[(slotOffset + 1)] = ((byte) (value + 1));
				slots[(slotOffset + 2)] = ((byte) (value + 2));
			}
			break;
		}
		return success;
	}
}
