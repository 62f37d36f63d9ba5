/*
 * Runs a two-seat mahjong round on a 240 × 320 MIDP canvas as a state machine driven by ticks:
 * update advances the byte state with its subState and timer, keyPressed feeds player input into
 * the same states, and paint draws what the current state shows. A round deals from tileCounts
 * (four of each of 34 tile ids) through fillHand, buildTileList and shuffleHand. It then loops
 * through drawing (state 5), discarding (3), claim evaluation (36, 4, 9) and win or draw handling
 * (12, 13, 14, 99). Every state change goes through changeState, which resets subState and timer
 * to 0, so a step that needs another start value sets it after that call. Seat 0 is the human and
 * seat 1 the AI; chip totals live in the game's two slot values and move in steps of 10 at
 * settlement. endRound then chooses between another deal, the match dialog (97) and the final
 * payout.
 */
package unnamed;

import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseScene, whose canvas field reaches the shared game state, the cardBattle scene and
 * itemFinished; the layout and deal tables read below come from LookupTables.
 */
public final class MahjongScreen extends BaseScene implements LookupTables {
   /**
    * Wait in ticks for each step of the win animation in state 12: step s advances once timer
    * exceeds stepDurations[s], so only indexes 0..3 are read.
    */
   private static final byte[] stepDurations;
   /**
    * Wait for each step of scoring in state 13, indexed 0..4; the entry at index 2 (20) is also
    * copied into dealState.
    */
   private static final byte[] stepDelays;
   /**
    * Tick limit for each step of the deal in state 0; every entry is 1, so a deal step fires on
    * every second tick (timer goes 1, then 2 > 1, then resets).
    */
   private static final byte[] maxTimerSteps;
   /**
    * Wait for each step of settlement in state 14, indexed 0..4; a key press in state 14 sets
    * timer to this limit so the next tick passes it.
    */
   private static final short[] shortDelays;
   /**
    * Row 0..7 of the pattern shop in state 98; together with selectedColumn it also chooses the
    * pattern id that state 0 hands to seat 0.
    */
   private byte selectedRow;
   private byte selectedColumn;
   /**
    * Set once a pattern has been paid for in the shop; state 0 passes a pattern id to seat 0 only
    * while it is true, and fillHand forwards it to preparePattern.
    */
   private boolean menuOpen;
   /**
    * Bit 1 lets state 6 discard the drawn tile by itself once seat 0 has declared ting.
    */
   private byte actionFlags;
   private int timer;
   private int subState;
   /**
    * Seat index of the AI opponent, 1, used wherever the code needs the other player's hand,
    * marker or score.
    */
   private byte opponentIndex = 1;
   /**
    * Seat whose turn it is; draws, discards and the own-turn command menu act on this hand.
    * dealerIndex below is the seat dealt 14 tiles.
    */
   private byte currentPlayer;
   private byte dealerIndex;
   /**
    * Current state id, written only by changeState; update and keyPressed branch on it.
    */
   private byte state;
   private Image pointImage;
   private Image tingImage;
   private Image vsImage;
   private Image newImage;
   private Sprite cmdMenuSprites;
   private Sprite auctionSprites;
   private Sprite gameSysSprites;
   private Sprite[] tileSprites;
   private Sprite windSprites;
   private Sprite gameInfoSprites;
   private Image gameBackImage;
   private Image tableImage;
   /**
    * Win animation played in state 12; reaching its last frame ends that state.
    */
   private SpriteAnimator effectSprites;
   /**
    * Copies still free of each tile id 1..34 while hands are built (index 0 unused); matchTiles
    * takes from it, updateTileCount gives back, and buildTileList turns what is left into the
    * wall.
    */
   private short[] tileCounts;
   /**
    * The two seats, created in init; initTileArrays marks seat 0 as human and seat 1 as AI.
    */
   private PlayerHand[] players;
   /**
    * Pattern code drawn for the AI seat in state 0; with -1 fillHand passes false instead of
    * menuOpen to the AI's preparePattern.
    */
   private short aiTileCode;
   private byte lastTileIndex;
   private short poolSize;
   /**
    * How far the wall strip has slid in from the right edge; state 2 grows it by 8 per tick up to
    * 88, and drawScoreBoard shows the counters only once 240 - slideOffset is at most 152.
    */
   private int slideOffset;
   /**
    * Tile taken from the wall at the start of a round in state 2; drawScoreBoard shows it face up
    * in the second wall column and scoreWin receives it. -1 while unset.
    */
   private int cheatTile;
   /**
    * Seat and number of raised cursor tiles for drawPlayerHand; paint recomputes both every frame
    * for the table states and changeState sets them on entering 4, 10 and 11.
    */
   private byte highlightPlayer;
   private byte highlightCount;
   /**
    * Seat that claimed the newest discard; states 8, 9 and 11 work on its hand.
    */
   private byte processorIndex;
   /**
    * Set after table changes; while a command menu is open it decides whether the settlement panel
    * is still drawn, and with cheatActive it enables the enlarged discard preview.
    */
   private boolean needRedraw;
   private boolean cheatActive;
   /**
    * 0 means no command menu, 1 the menu for the player's own turn, 2 the menu answering a
    * discard; menuSelection is the highlighted button 0..5 or -1.
    */
   private byte menuMode;
   private int menuSelection;
   /**
    * Set by owned item 0 or SMS effect 7; while true, states 5, 8 and 9 do not move to the win
    * state for the AI seat, and checkWin and declareWin show no win icon for it.
    */
   private boolean discardedOnce;
   private byte counter;
   /**
    * Filled by countTile: discardTile receives the seat that owns a discard and discardIndex how
    * many earlier discards that seat has.
    */
   private int discardTile;
   private int discardIndex;
   /**
    * False when a ting declaration in state 3 found the remaining hand not ready; state 3 then
    * goes to 27 instead of 36.
    */
   private boolean lastMeldOk;
   /**
    * Discards made this round; the wall counter shows 60 minus it, and skill row 2 needs at least
    * two.
    */
   private int discardCount;
   private int pickIndex;
   private byte settleIndex;
   /**
    * Number of discards on the table in poolTiles and discardOwners; state 3 records only while it
    * is below 60, and popLastTile lowers it when a discard is claimed.
    */
   private int poolTop;
   /**
    * Winning seat or -1; states 12 and 13 and endRound read it, and endRound passes the deal on
    * when it is not the dealer.
    */
   private short winnerIndex;
   /**
    * Position in processorOrder being asked about a claim; evaluateHands sets it to 1 and
    * resolveClaims walks it to 2 and back.
    */
   private int processorStep;
   private int turnCount;
   /**
    * Outcome of a claim worked out in state 9: 0 meld made and the claimer discards next, 1 a chow
    * choice is needed, 2 the claimer draws, 3 kong made and a replacement is drawn, 4 win.
    */
   private int resultCode;
   /**
    * True for five ticks after a skill is chosen in state 20; keys in that state are ignored
    * meanwhile.
    */
   private boolean selectionActive;
   /**
    * State that was left when entering 27; 27 continues with 36 when it came from the discard
    * state 3.
    */
   private byte lastState;
   /**
    * The wall: poolSize tiles in slots 0..poolSize-1; removals shift later tiles down and zero the
    * freed slot.
    */
   private short[] tilePool;
   /**
    * Discard history per seat, up to 31 entries each, with discardCounts as the fill level of each
    * row.
    */
   private short[][] discardLog;
   private short[] discardCounts;
   /**
    * Hand indexes of raised tiles; entry 0 is the normal cursor, and all four are used while
    * choosing a kong.
    */
   private short[] cursorPositions;
   /**
    * One mark per hand slot for the tile exchange of state 51.
    */
   private boolean[] selectedFlags;
   /**
    * Enable flags of the six command buttons: 0 chow, 1 pung, 2 kong, 3 ting, 4 hu, 5 skill menu.
    */
   private boolean[] menuEnabled;
   private short[] poolTiles;
   private short[] discardOwners;
   /**
    * Entry 0 is the discarder, entry 1 the seat that may claim the discard.
    */
   private byte[] processorOrder;
   /**
    * Skill uses left, set through setCount; shown in the state 20 header and spent by state 20 and
    * by accepting the exchange offer of state 50.
    */
   private byte pendingCount;
   /**
    * Skills chosen in state 20: 0 shows the opponent's closed tiles, 1 forces a winning draw on
    * seat 0's turn 29, 2 is the tile pick that leads to state 49.
    */
   private boolean[] cheatFlags;
   /**
    * Highlighted row 0..2 of the skill menu in state 20.
    */
   private byte itemRow;
   /**
    * Set when a ting is declared in state 3, so that state waits 20 ticks while paint shows the
    * ting icon.
    */
   private boolean waitingMeld;
   private byte roundResult;
   /**
    * Copied from stepDelays[2] in state 13; state 13 waits at subState 2 only while it equals 1.
    */
   private int dealState;
   /**
    * Makes paint draw the settlement panel; set in state 13 and on entering 14, cleared by
    * endRound.
    */
   private boolean roundActive;
   /**
    * Units of 10 chips to move at settlement; drawSettlement sums them from the fan scores while
    * state 13 is shown, and state 14 pays them out.
    */
   private int pendingPoints;
   /**
    * Current and best run of rounds won by seat 0, kept by endRound.
    */
   private int streak;
   private int maxStreak;
   /**
    * Lets state 14 add pendingPoints to playerData's time once per settlement; endRound sets it
    * again.
    */
   private boolean firstRound;
   /**
    * Rounds left in a match; endRound lowers it and pays out when it reaches 0.
    */
   private byte roundsLeft;
   /**
    * Match mode, set through setFlag: init opens the round dialog (97) instead of dealing, and
    * endRound keeps slot values between rounds.
    */
   private boolean flag;
   private int stateTicks;
   /**
    * Save prompt shown after a match; paint runs its countdown and keyPressed answers it.
    */
   private boolean savingScreen;
   /**
    * Frame index (tile id minus 1) cycling in state 49; state 48 writes pickedTile + 1 into the
    * hand.
    */
   private byte pickedTile;
   /**
    * Tile id shown enlarged while a discard is in progress.
    */
   private int selectedTile;
   /**
    * Colour that paint clears the screen with, set through setBackgroundColor.
    */
   private int backgroundColor;
   private String[] playerNames;

   static {
      int[] table = {3, 248, 234, 68, 3, 248, 234, 68, 3, 248, 234, 68};
      stepDurations = new byte[]{1, 20, 20, 1};
      stepDelays = new byte[]{0, 10, 20, 30, 1};
      maxTimerSteps = new byte[]{1, 1, 1, 1, 1};
      shortDelays = new short[]{1, 10, 20, 30, 1};
   }

   /**
    * Loads this scene's images and sprite sheets, creates the two PlayerHand objects and the tile
    * arrays, then opens the match dialog or starts dealing. Each tile sheet is cut into 9 × 4 = 36
    * frames, which is why drawTile can rely on frame indexes 34 and 35 for its special faces.
    */
   public final void init() {
      try {
         this.savingScreen = false;
         // Bit 1 turns on the automatic discard for a seat 0 hand in ting.
         this.actionFlags = 1;
         this.discardedOnce = false;
         this.roundActive = false;
         this.selectionActive = false;
         this.itemRow = 0;
         // roundsLeft comes from the round count only for a match (flag set); otherwise it is set
         // to 0 below.
         this.roundsLeft = super.canvas.game.getRoundCount();
         this.waitingMeld = false;
         this.stateTicks = 0;
         this.roundResult = -1;
         this.discardCount = 0;
         this.turnCount = 0;
         this.menuMode = 0;
         this.menuSelection = 0;
         this.subState = 0;
         this.cheatActive = false;
         this.aiTileCode = -1;
         this.dealerIndex = 0;
         this.firstRound = true;
         super.canvas.game.setHelpOpen(false);
         super.canvas.game.setOwnTurn(true);
         // Index 0 stays unused so tile ids 1..34 index the array directly.
         this.tileCounts = new short[35];
         this.cheatFlags = new boolean[3];
         this.pointImage = GameCanvas2.loadImage("/point.png");
         this.tingImage = GameCanvas2.loadImage("/tingpai.png");
         this.vsImage = GameCanvas2.loadImage("/vs.png");
         this.newImage = GameCanvas2.loadImage("/new.png");
         this.tileSprites = new Sprite[4];
         for (int i = 0; i < this.tileSprites.length; i++) {
            this.tileSprites[i] = new Sprite();
            // Sheets /mahjong0.png to /mahjong3.png; drawTile picks 0..2 by view and style, while
            // sheet 3 serves only the enlarged discard preview in paint.
            this.tileSprites[i].loadFrames(new StringBuffer().append("/mahjong").append(i).append(".png").toString(), 9, 4, 0);
         }
         this.cmdMenuSprites = new Sprite();
         // 6 × 2 frames: the six command buttons, enabled in frames 0..5 and disabled in 6..11, as
         // drawCmdMenu reads them.
         this.cmdMenuSprites.loadFrames("/cmdmenu.png", 6, 2, 0);
         this.auctionSprites = new Sprite();
         // Eight frames for actionIcon: one each for icons 0..3 and two side by side for icons 4
         // (frames 4 and 5) and 5 (frames 6 and 7).
         this.auctionSprites.loadFrames("/aw.png", 4, 2, 0);
         this.gameSysSprites = new Sprite();
         this.gameSysSprites.loadFrames("/gamesys.png", 2, 1, 0);
         this.windSprites = new Sprite();
         // 42 frames, one per index of fanScores, drawn as the names in the fan list of
         // drawSettlement.
         this.windSprites.loadFrames("/wintype.png", 1, 42, 0);
         this.gameInfoSprites = new Sprite();
         // Frame 0 heads the fan list and frame 1 the totals shown in state 14.
         this.gameInfoSprites.loadFrames("/gameinfo.png", 1, 2, 0);
         this.gameBackImage = GameCanvas2.loadImage("/gameback.png");
         this.tableImage = GameCanvas2.loadImage("/table.png");
         this.effectSprites = new SpriteAnimator();
         this.effectSprites.loadSprite("/effect", false);
         SpriteAnimator animator = this.effectSprites;
         // Play action 1 of the effect animation when the loaded file has more than one action.
         if (1 <= animator.actionCount - 1) {
            animator.currentAction = 1;
         }
         this.effectSprites.setLoop(1);
         this.selectedRow = 0;
         this.selectedColumn = 0;
         this.menuOpen = false;
         this.subState = 0;
         this.lastTileIndex = -1;
         System.out.println("0");
         // players must exist before initTileArrays, which fills in seat, aiControlled flag and score for
         // each.
         this.players = new PlayerHand[2];
         for (int i = 0; i < 2; i++) {
            this.players[i] = new PlayerHand();
         }
         this.currentPlayer = 0;
         this.cheatActive = false;
         this.aiTileCode = -1;
         super.canvas.game.resetSlideHeight((byte) 0);
         this.selectedTile = 0;
         this.initTileArrays();
         // One exchange mark per hand slot, all cleared at the start.
         this.selectedFlags = new boolean[14];
         for (int i = 0; i < 14; i++) {
            this.selectedFlags[i] = false;
         }
         // In match mode the round dialog (97) comes first and leads to the pattern shop (98);
         // otherwise roundsLeft becomes 0 and dealing starts at once.
         if (this.flag) {
            this.changeState((byte) 97);
         } else {
            this.roundsLeft = 0;
            this.changeState((byte) 0);
         }
         super.canvas.game.readStartNoteFlag((byte) 0);
         System.out.println("12");
         return;
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Drops every image, sprite and array reference so the objects can be collected, clearing
    * sprite sheets first. It dereferences everything init created, so it must run only after a
    * completed init.
    */
   public final void release() {
      this.pointImage = null;
      this.tingImage = null;
      this.vsImage = null;
      this.newImage = null;
      this.gameSysSprites.clear();
      this.gameSysSprites = null;
      this.cmdMenuSprites.clear();
      this.cmdMenuSprites = null;
      this.auctionSprites.clear();
      this.auctionSprites = null;
      this.windSprites.clear();
      this.windSprites = null;
      this.gameInfoSprites.clear();
      this.gameInfoSprites = null;
      for (int i = 0; i < this.tileSprites.length; i++) {
         this.tileSprites[i].clear();
         this.tileSprites[i] = null;
      }
      this.tileSprites = null;
      this.gameBackImage = null;
      this.tableImage = null;
      this.effectSprites.image = null;
      this.effectSprites = null;
      for (int i = 0; i < 2; i++) {
         PlayerHand hand = this.players[i];
         hand.hand = null;
         hand.tileStates = null;
         hand.dealtTiles = null;
         hand.meldStarts = null;
         hand.meldEnds = null;
         hand.meldTypes = null;
         hand.meldTiles = null;
         hand.presetTiles = null;
         hand.previousHand = null;
         hand.waitTiles = null;
         hand.meldDone = null;
         hand.openMeldKinds = null;
         hand.openMeldTiles = null;
         hand.spareTiles = null;
         hand.wantedTiles = null;
         hand.fanScores = null;
         hand.skillFlags = null;
         hand.skillTurns = null;
         hand.choiceTiles = null;
         hand.choiceBuffer = null;
         hand.tempHand = null;
         hand.tempCounts = null;
         hand.tempMelds = null;
         hand.tempPairs = null;
         hand.tempFlags = null;
         hand.testHand = null;
         hand.savedMeldDone = null;
         this.players[i] = null;
      }
      this.players = null;
      this.tileCounts = null;
      this.cheatFlags = null;
      this.tilePool = null;
      this.discardCounts = null;
      this.cursorPositions = null;
      this.selectedFlags = null;
      this.menuEnabled = null;
      this.poolTiles = null;
      this.discardOwners = null;
      this.processorOrder = null;
      for (int i = 0; i < this.discardLog.length; i++) {
         this.discardLog[i] = null;
      }
      this.discardLog = null;
   }

   /**
    * Allocates the per-round arrays and sets up both seats: seat 0 is the human hand, any other
    * seat AI-controlled, and each starts from its game slot value. 136 is 34 tile ids × 4 copies,
    * the most the wall, the table or its owner list can hold.
    */
   private void initTileArrays() {
      this.menuEnabled = new boolean[6];
      this.tilePool = new short[136];
      this.poolTiles = new short[136];
      this.discardCounts = new short[2];
      // Up to 31 discards per seat; state 3 appends only while fewer than 60 discards lie on the
      // table.
      this.discardLog = new short[2][31];
      this.discardOwners = new short[136];
      this.processorOrder = new byte[2];
      // Four entries so all four tiles of a kong can be raised at once.
      this.cursorPositions = new short[4];
      for (int i = 0; i < 2; i++) {
         this.players[i].seat = (byte) i;
         this.players[i].aiControlled = i != 0;
         this.players[i].score = super.canvas.game.getSlotValue((byte) i);
      }
   }

   /**
    * Draws one frame in layers: background and table, then either the hands and wall of the table
    * states or the pattern shop of state 98, then the overlay of the current state, the command
    * menu and the settlement panel. The match dialog and the help menu return right after drawing;
    * otherwise the save screen or the slide is drawn last.
    */
   public final void paint(Graphics g) {
      try {
         // While isSmsAvailable reports true for this Graphics, nothing of the scene is drawn this
         // frame.
         if (super.canvas.game.isSmsAvailable(g)) {
            return;
         }
         // Under an open command menu the settlement panel stays visible only while needRedraw is
         // set.
         boolean showSettlement = true;
         boolean showMenu = false;
         if (this.menuMode != 0) {
            showMenu = true;
            showSettlement = this.needRedraw;
         }
         g.setColor(this.backgroundColor);
         g.fillRect(0, 0, 240, 320);
         // The table image is anchored to the bottom edge of the fixed 240 × 320 screen; anchor 20
         // is TOP|LEFT and 24 is TOP|RIGHT in MIDP Graphics.
         g.drawImage(this.tableImage, 0, 320 - this.tableImage.getHeight(), 20);
         // States that show the table: the ting markers, both hands and the wall strip are drawn
         // for all of them.
         switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 20:
            case 26:
            case 27:
            case 28:
            case 36:
            case 48:
            case 49:
            case 50:
            case 51:
            case 99: {
               this.highlightCount = 0;
               this.highlightPlayer = 0;
               // Cursor rows per state: one raised tile on the player's own turn and in states
               // 48..51, four while choosing a kong (10), two for the chow choice of the claimer
               // (11).
               switch (this.state) {
                  case 6:
                     this.highlightPlayer = this.currentPlayer;
                     this.highlightCount = 1;
                     break;
                  case 10:
                     this.highlightPlayer = this.currentPlayer;
                     this.highlightCount = 4;
                     break;
                  case 11:
                     this.highlightPlayer = this.processorIndex;
                     this.highlightCount = 2;
                     break;
                  case 34:
                     this.highlightPlayer = this.currentPlayer;
                     this.highlightCount = 1;
                     break;
                  case 48:
                  case 49:
                  case 50:
                  case 51:
                     this.highlightPlayer = this.currentPlayer;
                     this.highlightCount = 1;
                     break;
                  default:
                     break;
               }
               // The discard preview appears only after a table change or once a discard has been
               // made (cheatActive).
               if (!this.needRedraw && !this.cheatActive) {
                  if (this.state == 3 && this.subState == 1 && this.timer == 0) {
                  }
               } else {
                  try {
                     // enlarged preview of the tile being discarded
                     if (this.players[this.currentPlayer].discardIndex >= 0
                           && (this.state == 3 || this.state == 36 || this.state == 27 || this.state == 9 || this.state == 4)) {
                        // Centred over the table image; seat 1's preview sits 15 pixels higher.
                        // The frame is selectedTile - 1 because frames count from 0 and tile ids
                        // from 1.
                        if (this.currentPlayer == 0) {
                           this.tileSprites[3].drawFrameAt(g, this.selectedTile - 1, (this.tableImage.getWidth() - this.tileSprites[3].getWidth(0)) / 2,
                                 320 - this.tableImage.getHeight() + (this.tableImage.getHeight() - this.tileSprites[3].getHeight(0)) / 2);
                        } else {
                           this.tileSprites[3].drawFrameAt(g, this.selectedTile - 1, (this.tableImage.getWidth() - this.tileSprites[3].getWidth(0)) / 2,
                                 320 - this.tableImage.getHeight() + (this.tableImage.getHeight() - this.tileSprites[3].getHeight(0)) / 2 - 15);
                        }
                     }
                  } catch (Exception e) {
                  }
               }
               // Seat 0 is drawn before the opponent, and the wall and counters go on top of both.
               this.drawTingMarkers(g);
               this.drawPlayerHand(g, (byte) 0);
               this.drawPlayerHand(g, this.opponentIndex);
               this.drawScoreBoard(g);
               break;
            }
            // Pattern shop: sixteen names in two lists of eight, the price of the shown list,
            // playerData.timeLimit as the amount prices are paid from, and two boxes marking the
            // chosen list.
            case 98: {
               Globals.drawRoundedPanel(g, 0, 0, 240, 320, 5, Globals.palette[0], Globals.palette[1], Globals.palette[4]);
               // The bar animation follows timer / 5, which runs 0..4 because state 98 keeps timer
               // in 0..24.
               Globals.drawVolumeBars(g, 160, 10, 8, 8, 5, 0, 5, Globals.palette[3], Globals.palette[1], this.timer / 5);
               g.setColor(Globals.palette[1]);
               g.drawString("\u8bf7\u9009\u62e9\u724c\u578b", 5, 5, 20);
               g.drawLine(5, 28, 235, 28);
               g.drawString("\u5f53\u524d\u91d1\u94b1\uff1a", 139, 214, 20);
               g.drawString(new StringBuffer().append("").append(super.canvas.game.playerData.timeLimit).toString(), 139, 237, 20);
               String[] patternNames = {"\u5c0f\u4e09\u5143", "\u6df7\u4e00\u8272", "\u4e09\u6697\u523b",
                     "\u7eaf\u5168\u5e26\u4e48", "\u5929\u542c", "\u4e00\u6c14\u901a\u8d2f",
                     "\u4e03\u5bf9\u5b50", "\u4e09\u8272\u540c\u987a", "\u5927\u56db\u559c",
                     "\u5927\u4e09\u5143", "\u6e05\u8001\u5934", "\u7ea2\u5b54\u96c0", "\u5927\u8f66\u8f6e",
                     "\u7eff\u4e00\u8272", "\u56db\u6697\u523b", "\u56db\u8fde\u523b"};
               // selectedColumn << 3 picks names 0..7 for list 0 and 8..15 for list 1.
               for (int i = 0; i < 8; i++) {
                  g.drawString(patternNames[i + (this.selectedColumn << 3)], 30, 38 + i * 23, 20);
               }
               g.drawImage(Globals.pointerImage, 10, 38 + this.selectedRow * 23, 20);
               int lowColor = 0;
               int highColor = 0;
               switch (this.selectedColumn) {
                  case 0: {
                     g.setColor(Globals.palette[1]);
                     // Doubles once for every three levels above 1, the same rule keyPressed
                     // charges: levels 1..3 pay 3000, level 4 gives (4 - 1) / 3 = 1 doubling,
                     // 6000.
                     int price = 3000;
                     for (int i = 0; i < (super.canvas.game.playerData.computeLevel() - 1) / 3; i++) {
                        price <<= 1;
                     }
                     g.drawString(new StringBuffer().append("\u4f4e\u756a\u724c ").append(price).toString(), 230, 64, 24);
                     lowColor = Globals.palette[2];
                     highColor = Globals.palette[3];
                     // The marker under the chosen box jitters by 0..2 pixels each frame from the
                     // random number.
                     g.drawImage(this.pointImage, 140 + (36 - this.pointImage.getWidth()) / 2,
                           186 + this.pointImage.getHeight() + Math.abs(GameCanvas2.random.nextInt()) % 3, 20);
                     break;
                  }
                  case 1: {
                     g.setColor(Globals.palette[1]);
                     // Starts at 5000 and doubles the same way: level 10 gives (10 - 1) / 3 = 3
                     // doublings, 40000.
                     int price = 5000;
                     for (int i = 0; i < (super.canvas.game.playerData.computeLevel() - 1) / 3; i++) {
                        price <<= 1;
                     }
                     g.drawString(new StringBuffer().append("\u9ad8\u756a\u724c ").append(price).toString(), 230, 64, 24);
                     lowColor = Globals.palette[3];
                     highColor = Globals.palette[2];
                     g.drawImage(this.pointImage, 180 + (36 - this.pointImage.getWidth()) / 2,
                           186 + this.pointImage.getHeight() + Math.abs(GameCanvas2.random.nextInt()) % 3, 20);
                     break;
                  }
                  default:
                     break;
               }
               Globals.drawRoundedPanel(g, 140, 150, 36, 36, 0, lowColor, Globals.palette[1], Globals.palette[0]);
               Globals.drawRoundedPanel(g, 180, 150, 36, 36, 0, highColor, Globals.palette[1], Globals.palette[0]);
               g.setColor(Globals.palette[0]);
               g.drawString("\u4f4e", 149, 159, 20);
               g.setColor(Globals.palette[0]);
               g.drawString("\u9ad8", 189, 159, 20);
               // Frames 4 and 5 of assistTextSprite go into the bottom-left and bottom-right
               // corners on panels 6 pixels larger than the frame.
               Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.assistTextSprite.getHeight(0) + 6), Globals.assistTextSprite.getWidth(0) + 6, Globals.assistTextSprite.getHeight(0) + 6, 2, Globals.palette[0]);
               Globals.drawTiledPanel(g, Globals.menuBack1, 240 - (Globals.assistTextSprite.getWidth(0) + 6), 320 - (Globals.assistTextSprite.getHeight(0) + 6), Globals.assistTextSprite.getWidth(0) + 6,
                     Globals.assistTextSprite.getHeight(0) + 6, 2, Globals.palette[0]);
               g.setColor(Globals.palette[1]);
               Globals.assistTextSprite.drawFrameAt(g, 4, 3, 320 - (Globals.assistTextSprite.getHeight(0) + 3));
               Globals.assistTextSprite.drawFrameAt(g, 5, 240 - (Globals.assistTextSprite.getWidth(0) + 3), 320 - (Globals.assistTextSprite.getHeight(0) + 3));
               break;
            }
            default:
               break;
         }

         // Overlays drawn per state on top of the table.
         switch (this.state) {
            case 3:
               // The ting icon stays up for the 20-tick wait of state 3.
               if (this.waitingMeld) {
                  this.drawActionIcon(g, this.currentPlayer);
               }
               break;
            case 6:
               // While seat 0 chooses its discard, frames 0 and 1 of gameSysSprites sit in the two
               // bottom corners.
               this.gameSysSprites.drawFrameAt(g, 0, 0, 320 - this.gameSysSprites.getHeight(0));
               this.gameSysSprites.drawFrameAt(g, 1, 240 - this.gameSysSprites.getWidth(0), 320 - this.gameSysSprites.getHeight(0));
               break;
            // Claim announcement: the claimer's icon at y 190 for seat 0 and y 50 for the
            // opponent, centred; icons 4 and 5 span two frames centred as a pair.
            case 8: {
               int y;
               if (this.processorIndex == 0) {
                  y = 190;
               } else {
                  y = 50;
               }
               switch (this.players[this.processorIndex].actionIcon) {
                  case 0: {
                     int x = (240 - this.auctionSprites.getWidth(0)) / 2;
                     this.auctionSprites.drawFrameAt(g, 0, x, y);
                     break;
                  }
                  case 1: {
                     int x = (240 - this.auctionSprites.getWidth(0)) / 2;
                     this.auctionSprites.drawFrameAt(g, 1, x, y);
                     break;
                  }
                  case 2: {
                     int x = (240 - this.auctionSprites.getWidth(0)) / 2;
                     this.auctionSprites.drawFrameAt(g, 2, x, y);
                     break;
                  }
                  case 3: {
                     int x = (240 - this.auctionSprites.getWidth(0)) / 2;
                     this.auctionSprites.drawFrameAt(g, 3, x, y);
                     break;
                  }
                  case 4: {
                     int x = (240 - (this.auctionSprites.getWidth(0) << 1)) / 2;
                     this.auctionSprites.drawFrameAt(g, 4, x, y);
                     this.auctionSprites.drawFrameAt(g, 5, x + this.auctionSprites.getWidth(0), y);
                     break;
                  }
                  case 5: {
                     int x = (240 - (this.auctionSprites.getWidth(0) << 1)) / 2;
                     this.auctionSprites.drawFrameAt(g, 6, x, y);
                     this.auctionSprites.drawFrameAt(g, 7, x + this.auctionSprites.getWidth(0), y);
                     break;
                  }
                  default:
                     break;
               }
               break;
            }
            // Win animation on the back panel around the screen centre (120, 160); the win icon is
            // added only for icons 3 and 4.
            case 12:
               g.drawImage(this.gameBackImage, (240 - this.gameBackImage.getWidth()) / 2, (320 - this.gameBackImage.getHeight()) / 2, 20);
               this.effectSprites.draw(g, 120, 160);
               if (this.players[this.currentPlayer].actionIcon != 4 && this.players[this.currentPlayer].actionIcon != 3) {
                  break;
               }
               this.drawActionIcon(g, this.currentPlayer);
               break;
            // Skill menu: the upper panel lists the three skills with the remaining pendingCount,
            // the lower one shows the description of the highlighted row wrapped by textPanel.
            case 20: {
               Globals.drawTiledPanel(g, Globals.menuBack0, 18, 18, 204, 142, 2, Globals.palette[0]);
               Globals.drawTiledPanel(g, Globals.menuBack0, 18, 160, 204, 142, 2, Globals.palette[0]);
               g.setColor(Globals.palette[1]);
               g.drawString(new StringBuffer().append("\u9009\u62e9\u724c\u6280 \u724c\u6280\u6570\u91cf:").append(this.pendingCount).toString(), 36, 21, 20);
               g.setColor(Globals.palette[2]);
               // Highlight bar and pointer follow itemRow in steps of 21 pixels from y 48, so row
               // 2 sits at y 90 beside the third name.
               g.fillRect(36, 48 + 21 * this.itemRow, 168, 18);
               g.drawImage(Globals.pointerImage, 28, 48 + 21 * this.itemRow, 20);
               g.setColor(Globals.palette[1]);
               g.drawString("\u900f\u89c6\u624b\u724c", 56, 48, 20);
               g.drawString("\u795e\u4e4b\u4e00\u624b", 56, 69, 20);
               g.drawString("\u6413\u724c", 56, 90, 20);
               String[] skillTexts = {"\u5141\u8bb8\u67e5\u770b\u5bf9\u624b\u724c\uff0c\u4f7f\u7528\u6b64\u6280\u80fd\uff0c\u5bf9\u624b\u5c06\u4eae\u724c\u5bf9\u6218\uff0c\u76f4\u5230\u672c\u5c40\u7ed3\u675f\uff08\u6d88\u8017\u4e00\u70b9\u6280\u80fd\u503c\uff09\u3002",
                     "\u4e3b\u52a8\u6280\u80fd\uff0c\u542c\u724c\u540e\u4f7f\u7528\uff0c\u6d41\u5c40\u524d\u6700\u540e\u4e00\u5f20\u6d77\u5e95\u635e\u6708\u5fc5\u80e1\uff08\u6d88\u8017\u4e00\u70b9\u6280\u80fd\u503c\uff09\u3002",
                     "\u53ef\u4ee5\u4ece\u724c\u5806\u4e2d\uff0c\u6413\u51fa\u4f60\u9700\u8981\u7684\u4efb\u610f\u4e00\u5f20\u724c\uff0c\u72ec\u4e00\u65e0\u4e8c\u7684\u5343\u738b\u4e4b\u672f\uff08\u6d88\u8017\u4e00\u70b9\u6280\u80fd\u503c\uff09\u3002"};
               Globals.textPanel.setText(skillTexts[this.itemRow], 39, 178, 198, 106, 3, Globals.palette[1], 20, false);
               Globals.textPanel.paint(g);
               break;
            }
            // The cycling tile is shown on a double-size panel at the screen centre; pickedTile is
            // already a zero-based frame index.
            case 49:
               Globals.drawTiledPanel(g, Globals.menuBack1, (240 - (this.tileSprites[0].getWidth(0) << 1)) / 2, (320 - (this.tileSprites[0].getHeight(0) << 1)) / 2,
                     this.tileSprites[0].getWidth(0) << 1, this.tileSprites[0].getHeight(0) << 1, 2, Globals.palette[0]);
               Globals.drawTiledPanel(g, Globals.menuBack1, (240 - (this.tileSprites[0].getWidth(0) << 1)) / 2, (320 - (this.tileSprites[0].getHeight(0) << 1)) / 2,
                     this.tileSprites[0].getWidth(0) << 1, this.tileSprites[0].getHeight(0) << 1, 2, Globals.palette[3]);
               this.tileSprites[0].drawFrameAt(g, this.pickedTile, (240 - this.tileSprites[0].getWidth(0)) / 2, (320 - this.tileSprites[0].getHeight(0)) / 2);
               Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.assistTextSprite.getHeight(0) + 6), Globals.assistTextSprite.getWidth(0) + 6, Globals.assistTextSprite.getHeight(0) + 6, 2, Globals.palette[0]);
               Globals.assistTextSprite.drawFrameAt(g, 4, 3, 320 - (Globals.assistTextSprite.getHeight(0) + 3));
               break;
            case 50:
               super.canvas.game.drawSlide(g, false);
               Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.assistTextSprite.getHeight(0) + 6), Globals.assistTextSprite.getWidth(0) + 6, Globals.assistTextSprite.getHeight(0) + 6, 2, Globals.palette[0]);
               Globals.drawTiledPanel(g, Globals.menuBack1, 240 - (Globals.assistTextSprite.getWidth(0) + 6), 320 - (Globals.assistTextSprite.getHeight(0) + 6), Globals.assistTextSprite.getWidth(0) + 6, Globals.assistTextSprite.getHeight(0) + 6,
                     2, Globals.palette[0]);
               Globals.assistTextSprite.drawFrameAt(g, 4, 3, 320 - (Globals.assistTextSprite.getHeight(0) + 3));
               Globals.assistTextSprite.drawFrameAt(g, 5, 240 - (Globals.assistTextSprite.getWidth(0) + 3), 320 - (Globals.assistTextSprite.getHeight(0) + 3));
               break;
            case 51:
               Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.assistTextSprite.getHeight(0) + 6), Globals.assistTextSprite.getWidth(0) + 6, Globals.assistTextSprite.getHeight(0) + 6, 2, Globals.palette[0]);
               Globals.buttonSprite.drawFrameAt(g, 2, 3, 320 - (Globals.assistTextSprite.getHeight(0) + 3));
               break;
            // Shown while a round ends without a winner.
            case 99:
               g.drawImage(this.newImage, (240 - this.newImage.getWidth()) / 2, (320 - this.newImage.getHeight()) / 2, 20);
               break;
            default:
               break;
         }
         g.setColor(Globals.palette[1]);
         // Command menu and settlement panel come after the state overlays so they cover them.
         if (showMenu) {
            this.drawCmdMenu(g);
         }
         if (showSettlement && this.roundActive) {
            this.drawSettlement(g);
         }
         // The dialog and the help menu end the frame here, so the slide below is not drawn for
         // them.
         if (this.state == 97) {
            Dialog.paint(g);
            return;
         }
         if (super.canvas.game.isHelpOpen()) {
            super.canvas.game.drawItemMenu(g);
            return;
         }
         // The save screen runs for 20 ticks, blinking every fifth. After that it closes the slide
         // and then switches to the cardBattle scene once the slide height is 0.
         if (this.savingScreen) {
            super.canvas.game.drawSlide(g, true);
            if (this.timer < 20) {
               this.timer++;
               Globals.drawTiledPanel(g, Globals.menuBack1, (240 - (GameCanvas2.gameFont.stringWidth("\u4fdd\u5b58\u4e2d\u2026") + 36)) / 2, 133,
                     GameCanvas2.gameFont.stringWidth("\u4fdd\u5b58\u4e2d\u2026") + 36, 54, 2, Globals.palette[0]);
               if (this.timer % 5 != 0) {
                  g.setColor(Globals.palette[1]);
                  g.drawString("\u4fdd\u5b58\u4e2d\u2026", (240 - GameCanvas2.gameFont.stringWidth("\u4fdd\u5b58\u4e2d\u2026")) / 2, 151, 20);
                  return;
               }
            } else {
               if (this.timer == 20 && super.canvas.game.isSlideOpen() && this.state != 14) {
                  super.canvas.game.toggleSlide();
                  return;
               }
               if (super.canvas.game.getSlideHeight() == 0 && this.timer == 20) {
                  super.canvas.itemFinished(super.canvas.cardBattle);
                  return;
               }
            }
         } else if (this.state != 50 && this.state != 51) {
            super.canvas.game.drawSlide(g, false);
         }
         return;
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Advances the scene by one tick: applies a finished SMS result first, then runs one step of
    * the current state. Most states count timer or subState and call changeState when a wait ends,
    * so every duration is measured in calls to update.
    */
   public final void update() {
      if (super.canvas.game.pollSmsPending()) {
         return;
      }
      // selectedIndex 1 applies the effect for smsId (4 adds 60000 to playerData.timeLimit, 7 sets
      // discardedOnce, 8 swaps the two slot values) and shows message 36; 0 shows message 37. Both
      // reset it to -1 so a result acts only once.
      if (super.canvas.game.selectedIndex == 1) {
         super.canvas.game.setMessageIndex(36);
         super.canvas.game.toggleSlide();
         switch (super.canvas.game.smsId) {
            case 4:
               super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit + 60000;
               break;
            case 7:
               this.discardedOnce = true;
               break;
            case 8: {
               int slot = super.canvas.game.getSlotValue((byte) 0);
               super.canvas.game.setSlotValue((byte) 0, super.canvas.game.getSlotValue((byte) 1));
               super.canvas.game.setSlotValue((byte) 1, slot);
               break;
            }
            default:
               break;
         }
         super.canvas.game.selectedIndex = -1;
      } else if (super.canvas.game.selectedIndex == 0) {
         super.canvas.game.setMessageIndex(37);
         super.canvas.game.toggleSlide();
         super.canvas.game.selectedIndex = -1;
      }
      switch (this.state) {
         // Deal, one step every second tick: subState 1 builds both hands and the wall, 2 hands
         // the tiles to the table a few at a time, 3 turns every closed tile to state 0, and after
         // 4 the sort animation of state 1 starts.
         case 0:
            this.timer++;
            if (this.timer > maxTimerSteps[this.subState]) {
               this.timer = 0;
               if (this.subState == 1) {
                  int pattern = -1;
                  // A bought pattern maps row and list to a pattern id; without a purchase seat 0
                  // gets -1. Example: list 1, row 2 gives id 7.
                  if (this.menuOpen) {
                     if (this.selectedColumn == 0) {
                        switch (this.selectedRow) {
                           case 0:
                              pattern = 16;
                              break;
                           case 1:
                              pattern = 17;
                              break;
                           case 2:
                              pattern = 18;
                              break;
                           case 3:
                              pattern = 20;
                              break;
                           case 4:
                              pattern = 21;
                              break;
                           case 5:
                              pattern = 26;
                              break;
                           case 6:
                              pattern = 27;
                              break;
                           case 7:
                              pattern = 29;
                              break;
                           default:
                              break;
                        }
                     } else if (this.selectedColumn == 1) {
                        switch (this.selectedRow) {
                           case 0:
                              pattern = 3;
                              break;
                           case 1:
                              pattern = 5;
                              break;
                           case 2:
                              pattern = 7;
                              break;
                           case 3:
                              pattern = 8;
                              break;
                           case 4:
                              pattern = 9;
                              break;
                           case 5:
                              pattern = 10;
                              break;
                           case 6:
                              pattern = 12;
                              break;
                           case 7:
                              pattern = 11;
                              break;
                           default:
                              break;
                        }
                     }
                  }
                  int[] order = new int[2];
                  // Debug trace of the AI character's values on standard output.
                  System.out.println(new StringBuffer().append("m_Manager.m_global.getGameIndex((byte)1) = ")
                        .append(super.canvas.game.getSeatCharacter((byte) 1)).toString());
                  PrintStream out = System.out;
                  StringBuffer buffer = new StringBuffer()
                        .append("(byte)m_Manager.m_global.m_Character[m_Manager.m_global.getGameIndex((byte)1)].getCheat_Probability() = ");
                  IntListPicker character = super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)];
                  out.println(buffer.append((byte) character.coins).toString());
                  System.out.println(new StringBuffer()
                        .append("m_Manager.m_global.m_Character[m_Manager.m_global.getGameIndex((byte)1)].getCheat() = ")
                        .append(super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].playerName).toString());
                  // The AI's pattern code comes from its character's list, called with the
                  // character's playerName and its coins value.
                  this.aiTileCode = (short) super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)]
                        .nextValue(super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].playerName,
                        (byte) super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].coins);
                  for (int i = 0; i < 2; i++) {
                     this.players[i].choosePattern(i == 0 ? (short) pattern : this.aiTileCode);
                     order[i] = i;
                  }
                  // order players by pattern id
                  boolean swapped;
                  // With two seats a single compare sorts them; the hand with the lower patternId
                  // fills first and so takes its tiles from tileCounts before the other.
                  do {
                     swapped = false;
                     for (int i = 0; i < 1; i++) {
                        if (this.players[order[0]].patternId > this.players[order[1]].patternId) {
                           int tmp = order[0];
                           order[0] = order[1];
                           order[1] = tmp;
                           swapped = true;
                        }
                     }
                  } while (swapped);
                  for (int i = 0; i < 2; i++) {
                     int attempts = 0;
                     int[] countsCopy = new int[35];
                     for (int tile = 1; tile <= 34; tile++) {
                        countsCopy[tile] = this.tileCounts[tile];
                     }
                     // fillHand keeps taking tiles from tileCounts; after more than three failed
                     // calls choosePattern is called again and the attempt count restarts.
                     while (!this.fillHand(this.players[order[i]])) {
                        if (++attempts > 3) {
                           attempts = 0;
                           this.players[order[i]].choosePattern(i == 0 ? (short) pattern : (short) -1);
                        }
                     }
                  }
                  // Whatever is left in tileCounts becomes the wall.
                  this.buildTileList();
                  for (int i = 0; i < 2; i++) {
                     // shuffleHand may exchange tiles with the wall and gives one tile back for
                     // the non-dealer; updateMelds then sees 14 tiles for the dealer and 13 for
                     // the other seat.
                     this.shuffleHand(this.players[i]);
                     this.players[i].updateMelds(i == this.dealerIndex ? 14 : 13, true);
                  }
                  // tileCounts is cleared once the wall holds the remaining tiles.
                  for (int tile = 1; tile < 34; tile++) {
                     this.tileCounts[tile] = 0;
                  }
                  this.currentPlayer = this.dealerIndex;
               }
               // Deal animation, alternating seats from the dealer: four tiles per visit up to 12,
               // then one; the dealer reaches 14, the other stops at 13. Order: D4, N4, D8, N8,
               // D12, N12, D13, N13, D14, then the visit to the non-dealer at 13 adds nothing and
               // the dealer at 14 ends the step.
               if (this.subState == 2) {
                  this.timer = 0;
                  if (this.players[this.currentPlayer].tileCount < 14) {
                     if (this.players[this.currentPlayer].tileCount >= 12) {
                        if (this.currentPlayer == this.dealerIndex || this.players[this.currentPlayer].tileCount < 13) {
                           // New tiles get tile state 2, which drawPlayerHand turns into style 2,
                           // the sheet's last frame.
                           this.players[this.currentPlayer].setTileStates(2, this.players[this.currentPlayer].tileCount, 1);
                           this.players[this.currentPlayer].tileCount++;
                        }
                        this.currentPlayer = (byte) ((this.currentPlayer + 2 - 1) % 2);
                     } else {
                        this.players[this.currentPlayer].setTileStates(2, this.players[this.currentPlayer].tileCount, 4);
                        this.players[this.currentPlayer].tileCount += 4;
                        this.currentPlayer = (byte) ((this.currentPlayer + 2 - 1) % 2);
                     }
                  } else {
                     this.subState++;
                  }
               } else {
                  this.subState++;
               }
               // Once dealing ends, every closed tile of both seats switches to state 0.
               if (this.subState == 3) {
                  for (int i = 0; i < 2; i++) {
                     this.players[i].setTileStates(0, this.players[i].meldCount * 3, 14 - this.players[i].meldCount * 3);
                  }
               }
               if (this.subState > 4) {
                  this.changeState((byte) 1);
                  return;
               }
            }
            break;
         // Sort animation in phases of five ticks: ticks 5..9 set the hands not in ting to state 2
         // and sort them, ticks 10..14 set them back to 0, tick 15 starts state 2.
         case 1:
            this.subState++;
            switch (this.subState / 5) {
               case 1:
                  for (int i = 0; i < 2; i++) {
                     if (this.players[i].tingTurn < 0) {
                        System.out.println(new StringBuffer().append("i = ").append(i).toString());
                        this.players[i].setTileStates(2, 0, this.players[i].tileCount);
                     }
                     this.players[i].sortTiles();
                  }
                  return;
               case 2:
                  for (int i = 0; i < 2; i++) {
                     if (this.players[i].tingTurn < 0) {
                        System.out.println(new StringBuffer().append("i = ").append(i).toString());
                        this.players[i].setTileStates(0, 0, this.players[i].tileCount);
                     }
                  }
                  return;
               case 3:
                  this.changeState((byte) 2);
                  break;
               default:
                  break;
            }
            return;
         // Wall intro: subState 0 takes cheatTile from the wall, 1 slides the wall in by 8 pixels
         // per tick (11 ticks to reach 88), 2 checks the dealer's dealt hand for a win and starts
         // the first turn.
         case 2:
            switch (this.subState) {
               case 0:
                  this.cheatTile = this.takeTileFromPool(-1);
                  this.subState++;
                  return;
               case 1:
                  this.slideOffset += 8;
                  if (240 - this.slideOffset <= 152) {
                     this.slideOffset = 88;
                     this.subState = 2;
                     return;
                  }
                  break;
               case 2:
                  if (this.checkWin()) {
                     this.changeState((byte) 12);
                     return;
                  }
                  // The cursor starts on slot 12 when the AI deals, because seat 0 then holds 13
                  // tiles, and on slot 13 otherwise; with skill uses left the exchange offer
                  // (state 50) comes before the first turn.
                  if (this.players[this.dealerIndex].aiControlled) {
                     this.cursorPositions[0] = 12;
                     if (this.pendingCount > 0) {
                        this.menuMode = 0;
                        super.canvas.game.setMessageIndex(3);
                        super.canvas.game.toggleSlide();
                        this.changeState((byte) 50);
                        return;
                     }
                     this.changeState((byte) 28);
                     return;
                  }
                  this.cursorPositions[0] = 13;
                  if (this.pendingCount > 0) {
                     this.menuMode = 0;
                     super.canvas.game.setMessageIndex(3);
                     super.canvas.game.toggleSlide();
                     this.changeState((byte) 50);
                     return;
                  }
                  this.changeState((byte) 6);
                  break;
               default:
                  break;
            }
            return;
         // Discard of hand[discardIndex] by currentPlayer, spread over four steps.
         case 3:
            switch (this.subState) {
               case 0: {
                  PlayerHand hand = this.players[this.currentPlayer];
                  // subState 0 puts the discard on the table: tile state 3 marks it in the hand,
                  // and the tile and its owner are recorded in poolTiles, discardOwners and the
                  // owner's discardLog row.
                  hand.setTileStates(3, hand.discardIndex, 1);
                  short tile = hand.hand[hand.discardIndex];
                  byte seat = hand.seat;
                  // record the discard on the table
                  if (this.poolTop < 60) {
                     this.poolTiles[this.poolTop] = tile;
                     this.discardOwners[this.poolTop] = (short) seat;
                     this.discardLog[seat][this.discardCounts[seat]] = tile;
                     this.discardCounts[seat]++;
                     this.poolTop++;
                     if (this.discardCounts[seat] % 10 == 0 && this.discardCounts[seat] >= 30) {
                        this.needRedraw = true;
                     }
                  }
                  this.needRedraw = true;
                  this.cheatActive = true;
                  // countTile finds this discard's position among its owner's discards.
                  this.countTile((byte) (this.poolTop - 1));
                  this.subState++;
                  return;
               }
               case 1: {
                  PlayerHand hand = this.players[this.currentPlayer];
                  boolean meldOk = true;
                  // subState 1 closes the gap: the tile in slot 13 moves into the discarded slot,
                  // slot 13 becomes empty (-1) and the hand is sorted. A hand in ting keeps its
                  // tile states.
                  hand.tileCount = 13;
                  hand.hand[hand.discardIndex] = hand.hand[13];
                  hand.hand[13] = -1;
                  hand.setTileStates(0, hand.discardIndex, 1);
                  hand.sortTiles();
                  if (hand.tingTurn < 0) {
                     hand.setTileStates(0, 0, hand.tileCount);
                  }
                  // A pending ting declaration is tested on the 13 tiles left; the first success
                  // shows the ting icon and waits in subState 2, tingTurn records the turn, and
                  // every closed tile is set to state 2.
                  if (hand.declaringTing) {
                     if (hand.canWin(hand.hand, hand.meldCount * 3, false)) {
                        if (hand.tingTurn < 0) {
                           this.waitingMeld = true;
                           hand.actionIcon = 5;
                           Globals.musicTrack = 4;
                           super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
                        }
                        hand.tingTurn = hand.turnCount;
                        hand.setTileStates(2, hand.meldCount * 3, 13 - hand.meldCount * 3);
                     } else {
                        meldOk = false;
                     }
                     hand.declaringTing = false;
                  }
                  // turnCount counts this seat's discards; state 5 ends the round when it reaches
                  // 30.
                  hand.turnCount++;
                  hand.updateMelds(13, true);
                  hand.kongFlag = false;
                  hand.pongFlag = false;
                  this.lastMeldOk = meldOk;
                  this.needRedraw = true;
                  this.discardCount++;
                  this.subState++;
                  this.highlightCount = 0;
                  this.highlightPlayer = 0;
                  return;
               }
               // While the ting icon is up the step waits until timer passes 20, otherwise it
               // moves on at once.
               case 2:
                  if (this.waitingMeld) {
                     this.timer++;
                     if (this.timer > 20) {
                        this.subState++;
                        return;
                     }
                     break;
                  }
                  this.subState++;
                  return;
               // Claim options for the other seat are worked out first; a failed ting declaration
               // passes through state 27 on the way.
               case 3:
                  this.evaluateHands();
                  this.waitingMeld = false;
                  this.changeState(this.lastMeldOk ? (byte) 36 : (byte) 27);
                  break;
               default:
                  break;
            }
            return;
         // Waits while the claim menu is open; once confirmMenu closes it (menuMode 0),
         // resolveClaims runs again with the player's decision.
         case 4:
            if (this.menuMode == 0) {
               this.resolveClaims();
               return;
            }
            break;
         // Draw for currentPlayer in three steps: take a tile into slot 13, reveal it, then hand
         // the turn to the AI (28), the player (6) or a win (12).
         case 5:
            this.subState++;
            switch (this.subState) {
               case 1: {
                  this.players[this.currentPlayer].pongFlag = false;
                  // A seat at 30 turns ends the round as a draw (99), unless seat 0 holds
                  // skillMask bit 0x20 and is in ting or already complete, which leads to state
                  // 35.
                  if (this.players[this.currentPlayer].turnCount >= 30) {
                     boolean drawGame = true;
                     if ((this.players[0].skillMask & 0x20) != 0
                           && (this.players[0].tingTurn >= 0 || this.players[0].canWin(this.players[0].hand, this.players[0].meldCount * 3, true))) {
                        this.changeState((byte) 35);
                        drawGame = false;
                     }
                     if (drawGame) {
                        this.changeState((byte) 99);
                     }
                     return;
                  }
                  this.players[this.currentPlayer].discardIndex = -1;
                  short wanted = -1;
                  // skill: draw one of the wanted tiles
                  if (this.players[this.currentPlayer].wantedCount > 0 && (this.players[this.currentPlayer].skillMask & 4) != 0) {
                     // wantedTiles are tried from a random start with wrap-around until one is
                     // still in the wall: wantedCount 3 and start 2 try indexes 2, 0, 1. A hit
                     // uses up the skill (bit 4 and skillFlags[8]).
                     int start = Math.abs(GameCanvas2.random.nextInt() % this.players[this.currentPlayer].wantedCount);
                     for (int i = 0; i < this.players[this.currentPlayer].wantedCount && wanted == -1; i++) {
                        wanted = this.removeTileValue(this.players[this.currentPlayer].wantedTiles[(i + start) % this.players[this.currentPlayer].wantedCount]);
                     }
                     if (wanted != -1) {
                        this.players[this.currentPlayer].skillMask &= ~4;
                        this.players[this.currentPlayer].skillFlags[8] = 0;
                     }
                  }
                  // Without a wanted tile a random wall tile is drawn; an empty wall returns -1
                  // and the round ends as a draw.
                  short drawn = wanted == -1 ? this.takeTileFromPool(-1) : wanted;
                  this.turnCount++;
                  if (drawn == -1) {
                     this.changeState((byte) 99);
                     return;
                  }
                  // last-tile skill: pick the tile that completes the hand
                  if (this.currentPlayer == 0 && this.cheatFlags[1] && this.players[0].canWin(this.players[0].hand, this.players[0].meldCount * 3, true) && this.players[0].turnCount == 29) {
                     // Tile ids 1..34 are tried in slot 13 until checkWin accepts one; on that hit
                     // checkWin has already opened the command menu with hu enabled. The found
                     // tile stays in the hand and the turn goes to state 6.
                     for (int i = 0; i < 34; i++) {
                        this.players[0].hand[13] = (short) (i + 1);
                        if (this.checkWin()) {
                           drawn = (short) (i + 1);
                           break;
                        }
                     }
                     this.players[this.currentPlayer].hand[13] = drawn;
                     this.players[this.currentPlayer].tileCount = 14;
                     this.players[this.currentPlayer].setTileStates(3, 13, 1);
                     this.changeState((byte) 6);
                  }
                  this.players[this.currentPlayer].hand[13] = drawn;
                  this.players[this.currentPlayer].tileCount = 14;
                  this.players[this.currentPlayer].setTileStates(3, 13, 1);
                  return;
               }
               case 2:
                  // subState 2 shows the drawn tile as an ordinary tile (state 0).
                  this.players[this.currentPlayer].setTileStates(0, 13, 1);
                  return;
               case 3: {
                  // AI turns go to 28 and player turns to 6 with the cursor on the drawn tile. An
                  // AI hand winning on its draw goes to 12 unless discardedOnce holds; for the
                  // player, checkWin opens the command menu instead.
                  int next = this.players[this.currentPlayer].aiControlled ? 28 : 6;
                  if (this.checkWin() && this.currentPlayer != 0 && !this.discardedOnce) {
                     next = 12;
                  }
                  if (next == 6) {
                     this.cursorPositions[0] = 13;
                  }
                  this.changeState((byte) next);
                  break;
               }
               default:
                  break;
            }
            return;
         // Player's turn: the state waits for keys, apart from the automatic discard in ting.
         case 6:
            // With seat 0 in ting and actionFlags bit 1 set, the drawn tile in slot 13 is
            // discarded by itself after 15 ticks, unless a menu or help is open.
            if (this.players[0].tingTurn >= 0 && (this.actionFlags & 1) != 0 && this.menuMode == 0 && !super.canvas.game.isHelpOpen()) {
               this.timer++;
               if (this.timer >= 15) {
                  this.changeState((byte) 3);
                  this.players[this.currentPlayer].discardIndex = 13;
                  this.selectedTile = this.players[this.currentPlayer].hand[this.players[this.currentPlayer].discardIndex];
               }
            }
            // A purchase finished while help is open unlocks the item once and clears the
            // purchased flag.
            if (super.canvas.game.isHelpOpen() && super.canvas.game.purchased) {
               super.canvas.game.unlockItem();
               super.canvas.game.purchased = false;
               return;
            }
            break;
         // AI discard: chooseDiscard sets discardIndex and may set declaringTing; a declaration
         // shows the opponent's ting marker (26) before the discard.
         case 7:
            this.players[this.currentPlayer].chooseDiscard();
            if (this.players[this.currentPlayer].declaringTing) {
               this.settleIndex = this.opponentIndex;
               this.changeState((byte) 26);
            } else {
               this.changeState((byte) 3);
            }
            this.selectedTile = this.players[this.currentPlayer].hand[this.players[this.currentPlayer].discardIndex];
            return;
         // Holds the claim announcement for 25 ticks, then acts on resultCode like subState 3 of
         // state 9. resultCode 1 here means a chow already confirmed in state 11, so the claimer
         // discards next in state 6.
         case 8:
            this.subState++;
            if (this.subState == 25) {
               switch (this.resultCode) {
                  case 0:
                     this.currentPlayer = this.processorIndex;
                     if (this.players[this.currentPlayer].aiControlled) {
                        this.changeState((byte) 28);
                        return;
                     }
                     this.cursorPositions[0] = 13;
                     this.changeState((byte) 6);
                     return;
                  case 1:
                     this.changeState((byte) 6);
                     return;
                  case 2:
                  case 3:
                     this.currentPlayer = this.processorIndex;
                     break;
                  case 4:
                     if (this.discardedOnce && this.currentPlayer != 0) {
                        break;
                     }
                     this.changeState((byte) 12);
                     return;
                  default:
                     return;
               }
               this.changeState((byte) 5);
               return;
            }
            break;
         // Claim of the newest discard by processorIndex in three steps.
         case 9:
            this.subState++;
            switch (this.subState) {
               case 1:
                  // subState 1 puts the newest discard into the claimer's slot 13.
                  this.players[this.processorIndex].hand[13] = this.poolTiles[this.poolTop - 1];
                  return;
               case 2: {
                  PlayerHand hand = this.players[this.processorIndex];
                  int result = 2;
                  hand.tileCount = 14;
                  // A hu decision stands only when checkHu confirms it on the 14 tiles.
                  if (hand.decision == 8 && hand.checkHu(0) != 0) {
                     result = 4;
                  }
                  if (result == 2) {
                     if (hand.aiControlled) {
                        // For an AI hand the planned meld (pendingMeld) is made.
                        hand.claimTile(hand.meldTiles[hand.pendingMeld], hand.meldTypes[hand.pendingMeld]);
                        hand.addOpenMeld(hand.meldTypes[hand.pendingMeld], hand.meldTiles[hand.pendingMeld]);
                        result = 0;
                     } else {
                        short tile = hand.hand[13];
                        switch (hand.decision) {
                           case 1: {
                              // collect the possible chow starts
                              hand.choiceCount = 0;
                              // Tiles below 28 are suited; the checks treat tile - base as the
                              // rank 0..8 and test each window only where it stays inside the
                              // suit. Example: tile 14 with base 10 has rank 4, and holding 12, 13
                              // and 15 gives chow starts 12 and 13.
                              int base = PlayerHand.suitBase((int) tile);
                              if (tile < 28) {
                                 int start = hand.meldCount * 3;
                                 int length = 14 - hand.meldCount * 3;
                                 if (tile - base >= 2) {
                                    int first = hand.findTile(tile - 2, hand.hand, start, length);
                                    int second = hand.findTile(tile - 1, hand.hand, start, length);
                                    if (first >= 0 && second >= 0) {
                                       hand.choiceTiles[hand.choiceCount++] = tile - 2;
                                    }
                                 }
                                 if (tile - base >= 1 && tile - base <= 7) {
                                    int first = hand.findTile((byte) (tile - 1), hand.hand, start, length);
                                    int second = hand.findTile((byte) (tile + 1), hand.hand, start, length);
                                    if (first >= 0 && second >= 0) {
                                       hand.choiceTiles[hand.choiceCount++] = tile - 1;
                                    }
                                 }
                                 if (tile - base <= 6) {
                                    int first = hand.findTile((byte) (tile + 1), hand.hand, start, length);
                                    int second = hand.findTile((byte) (tile + 2), hand.hand, start, length);
                                    if (first >= 0 && second >= 0) {
                                       hand.choiceTiles[hand.choiceCount++] = tile;
                                    }
                                 }
                              }
                              // A single option is made at once; several go to the choice of state
                              // 11 through result 1, with the cursors placed by selectChoice.
                              if (hand.choiceCount == 1) {
                                 hand.chow(hand.choiceTiles[0]);
                                 result = 0;
                                 break;
                              }
                              hand.selectChoice(0, this.cursorPositions);
                              result = 1;
                              break;
                           }
                           // pongFlag marks the pung just claimed; declareWin chooses icon 3 while
                           // it is set, and the next draw or discard clears it.
                           case 2:
                              hand.claimTile(tile, 2);
                              hand.addOpenMeld(2, tile);
                              hand.pongFlag = true;
                              result = 0;
                              break;
                           // A kong on a discard also calls removeAt(meldCount * 3, true), sets
                           // kongFlag and asks for a replacement draw (result 3).
                           case 4:
                              hand.claimTile(tile, 3);
                              hand.addOpenMeld(3, tile);
                              hand.removeAt(hand.meldCount * 3, true);
                              hand.kongFlag = true;
                              result = 3;
                              break;
                           default:
                              break;
                        }
                     }
                  }
                  // Results 1..4 leave 13 tiles; result 0 leaves 14 so the claimer can discard.
                  if (result != 3 && result != 2 && result != 1 && result != 4) {
                     hand.tileCount = 14;
                  } else {
                     hand.tileCount = 13;
                  }
                  hand.sortTiles();
                  this.resultCode = result;
                  // A made meld takes the discard off the table; result 0 needs 14 tiles to
                  // discard from, result 3 keeps 13 before its replacement draw.
                  if (this.resultCode == 0 || this.resultCode == 3) {
                     this.popLastTile();
                     this.players[this.processorIndex].tileCount = this.resultCode == 0 ? 14 : 13;
                  }
                  if (this.resultCode != 1 && this.players[this.processorIndex].decision == 8) {
                     return;
                  }
                  break;
               }
               case 3:
                  // handlePlayerMeld starts the announcement (state 8) for chow, pung and kong,
                  // and state 8 does the follow-up after 25 ticks; a hu falls through to the
                  // switch here.
                  if (this.resultCode != 1 && this.handlePlayerMeld()) {
                     return;
                  }
                  switch (this.resultCode) {
                     case 0:
                        this.currentPlayer = this.processorIndex;
                        if (this.players[this.currentPlayer].aiControlled) {
                           this.changeState((byte) 28);
                           return;
                        }
                        this.cursorPositions[0] = 13;
                        this.changeState((byte) 6);
                        return;
                     case 1:
                        this.currentPlayer = this.processorIndex;
                        this.changeState((byte) 11);
                        return;
                     case 2:
                     case 3:
                        this.currentPlayer = this.processorIndex;
                        break;
                     case 4:
                        this.currentPlayer = this.processorIndex;
                        if (this.discardedOnce && this.currentPlayer != 0) {
                           break;
                        }
                        this.changeState((byte) 12);
                        return;
                     default:
                        return;
                  }
                  this.changeState((byte) 5);
                  break;
               default:
                  break;
            }
            return;
         // Win animation, then scoring.
         case 12:
            try {
               int frame = this.effectSprites.getFrameIndex();
               // At the last frame of the current action the winner shows 14 tiles, track 0 of the
               // animator is rewound for the next use, and scoring (13) starts.
               if (frame >= this.effectSprites.getFrameCount(this.effectSprites.currentAction) - 1) {
                  this.players[this.winnerIndex].tileCount = 14;
                  SpriteAnimator animator = this.effectSprites;
                  animator.tickCounts[0] = 0;
                  animator.frameIndices[0] = 0;
                  animator.loopCounts[0] = animator.loopFlags[0];
                  this.changeState((byte) 13);
               }
               if (this.subState > 3) {
                  return;
               }
               this.timer++;
               // stepDurations {1, 20, 20, 1} paces the reveal. At subState 1, when winnerIndex
               // differs from currentPlayer the winner's closed tiles open; otherwise the winner
               // gets 14 tiles and timer is set to 20, so the next tick passes the limit. subState
               // 2 takes a claimed discard off the table and opens the winner's closed tiles.
               if (this.timer > stepDurations[this.subState]) {
                  this.timer = 0;
                  this.subState++;
                  switch (this.subState) {
                     case 1:
                        if (this.winnerIndex != this.currentPlayer) {
                           this.players[this.winnerIndex].setTileStates(1, this.players[this.winnerIndex].meldCount * 3, 14 - this.players[this.winnerIndex].meldCount * 3);
                           return;
                        }
                        this.players[this.winnerIndex].tileCount = 14;
                        this.timer = stepDurations[this.subState];
                        return;
                     case 2:
                        if (this.winnerIndex != this.currentPlayer) {
                           this.popLastTile();
                        }
                        this.players[this.winnerIndex].setTileStates(1, this.players[this.winnerIndex].meldCount * 3, 14 - this.players[this.winnerIndex].meldCount * 3);
                        break;
                     default:
                        break;
                  }
               }
               return;
            } catch (Exception e) {
               return;
            }
         // Scoring of the winning hand before settlement.
         case 13: {
            // After the last step: endRound when roundResult is 0 and the opponent's score is 0,
            // settlement (14) otherwise.
            if (this.subState >= 4) {
               if (this.roundResult == 0 && this.players[this.opponentIndex].score == 0) {
                  this.endRound();
               } else {
                  this.changeState((byte) 14);
               }
            }
            this.timer++;
            // Waits stepDelays[subState] ticks; at subState 2 the wait is skipped unless dealState
            // is 1, and subState 1 sets dealState to 20.
            if (this.timer <= stepDelays[this.subState] && (this.subState != 2 || this.dealState == 1)) {
               break;
            }
            this.timer = 0;
            this.subState++;
            switch (this.subState) {
               case 1: {
                  System.out.println(new StringBuffer().append("m_nWinner = ").append(this.winnerIndex).toString());
                  PlayerHand winner = this.players[this.winnerIndex];
                  System.out.println("0");
                  // A nonzero evaluateHand result lets scoreWin fill the winner's fan scores, told
                  // whether the hand was not self-drawn and given currentPlayer, dealerIndex and
                  // cheatTile.
                  int handValue = winner.evaluateHand(winner.hand, winner.meldCount * 3, 14 - winner.meldCount * 3, 1, true);
                  System.out.println(new StringBuffer().append("1 b = ").append(handValue).toString());
                  if (handValue != 0) {
                     System.out.println("2");
                     winner.scoreWin(!winner.isSelfDrawn(), this.currentPlayer, this.dealerIndex, this.cheatTile);
                  }
                  this.dealState = stepDelays[2];
                  return;
               }
               case 2:
                  // subState 2 shows the fan list; drawSettlement sums pendingPoints from it while
                  // drawing.
                  this.roundActive = true;
                  break;
               default:
                  break;
            }
            return;
         }
         // Settlement: points move at subState 3, subState 4 decides how the round or match goes
         // on, and 5 and 6 finish a won or lost match.
         case 14:
            this.stateTicks++;
            // While the save prompt is up, paint and keyPressed drive it and nothing else here
            // runs.
            if (this.savingScreen) {
               return;
            }
            this.timer++;
            switch (this.subState) {
               // Won match. After 20 ticks the opponent character's visited entry is set and,
               // outside stage play, the bet is paid, twice the bet when the opponent's slot value
               // is at or below zero. getWinValue is added to playerData's time, then cardBattle
               // gets the result and the save prompt opens.
               case 5:
                  if (this.timer == 20) {
                     if (super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].score != -1) {
                        TitleSession data = super.canvas.game.playerData;
                        byte index = (byte) super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].score;
                        if (!data.visited[index]) {
                           super.canvas.game.playerData.visited[index] = true;
                        }
                     }
                     if (super.canvas.game.getPendingCount() == 0) {
                        if (super.canvas.game.getSlotValue((byte) 1) > 0) {
                           super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit
                                 + super.canvas.game.getBet();
                        } else {
                           super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit
                                 + (super.canvas.game.getBet() << 1);
                        }
                     }
                     super.canvas.game.playerData.setTime(super.canvas.game.playerData.timeBudget + super.canvas.game.getWinValue());
                     // In stage play a win raises resultTier and selectLevel picks the next level;
                     // otherwise loadStage reloads the selected card's stage.
                     if (super.canvas.game.getPendingCount() > 0) {
                        super.canvas.cardBattle.resultTier = (byte) (super.canvas.cardBattle.resultTier + 1);
                     }
                     if (super.canvas.game.getPendingCount() > 0) {
                        super.canvas.cardBattle.selectLevel((byte) (super.canvas.game.getPendingCount() - 1));
                     } else {
                        super.canvas.cardBattle.loadStage((byte) (super.canvas.game.getSelectedCard() + 1), super.canvas.game.getSelectedSlot());
                     }
                     IntListPicker character = super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)];
                     character.enabled = true;
                     this.savingScreen = true;
                     super.canvas.game.toggleSlide();
                     super.canvas.game.setMessageIndex(11);
                  }
                  break;
               // Lost match. Stage play sets resultTier 4; outside it the bet is lost, only half
               // of it when playerData.finished is set (integer half, so a bet of 75 costs 37).
               // With money left the save prompt opens, otherwise the scene hands over to
               // cardBattle at once.
               case 6:
                  if (this.timer == 20) {
                     if (super.canvas.game.getPendingCount() > 0) {
                        super.canvas.cardBattle.resultTier = 4;
                     }
                     if (super.canvas.game.playerData.finished) {
                        if (super.canvas.game.getPendingCount() == 0) {
                           super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit
                                 - super.canvas.game.getBet() / 2;
                        }
                     } else if (super.canvas.game.getPendingCount() == 0) {
                        super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - super.canvas.game.getBet();
                     }
                     if (super.canvas.game.getPendingCount() > 0) {
                        super.canvas.cardBattle.selectLevel((byte) (super.canvas.game.getPendingCount() - 1));
                     } else {
                        super.canvas.cardBattle.loadStage((byte) (super.canvas.game.getSelectedCard() + 1), super.canvas.game.getSelectedSlot());
                     }
                     if (super.canvas.game.playerData.timeLimit > 0) {
                        this.savingScreen = true;
                        super.canvas.game.toggleSlide();
                        super.canvas.game.setMessageIndex(11);
                        break;
                     }
                     super.canvas.itemFinished(super.canvas.cardBattle);
                  }
                  break;
               default:
                  break;
            }
            if (this.subState > 4) {
               return;
            }
            // subState 4 decides: seat 0 at or below zero chips loses, seat 1 at or below zero
            // wins, the last round of a match compares chips with a tie counting as a loss, and
            // any other case starts the next round through endRound.
            if (this.subState == 4) {
               if (super.canvas.game.getSlotValue((byte) 0) <= 0) {
                  this.timer = 0;
                  this.subState = 6;
               } else if (super.canvas.game.getSlotValue((byte) 1) <= 0) {
                  this.timer = 0;
                  this.subState = 5;
               } else if (this.roundsLeft == 1) {
                  this.roundsLeft--;
                  if (super.canvas.game.getSlotValue((byte) 0) > super.canvas.game.getSlotValue((byte) 1)) {
                     this.timer = 0;
                     this.subState = 5;
                  } else {
                     this.timer = 0;
                     this.subState = 6;
                  }
               } else {
                  System.out.println(new StringBuffer().append("m_nSubState = ").append(this.subState).toString());
                  this.endRound();
               }
            }
            // transfer the won points in steps of 10
            if (this.pendingPoints > 0 && this.subState == 3) {
               // On the first tick of a payout won by seat 0, playerData's time grows by the whole
               // pendingPoints.
               if (this.currentPlayer == 0 && this.firstRound) {
                  super.canvas.game.playerData.setTime(super.canvas.game.playerData.timeBudget + this.pendingPoints);
                  this.firstRound = false;
               }
               this.pendingPoints--;
               if (this.currentPlayer == 0) {
                  super.canvas.game.setSlotValue((byte) 0, super.canvas.game.getSlotValue((byte) 0) + 10);
                  super.canvas.game.setSlotValue((byte) 1, super.canvas.game.getSlotValue((byte) 1) - 10);
                  super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit + 10;
               } else {
                  super.canvas.game.setSlotValue((byte) 0, super.canvas.game.getSlotValue((byte) 0) - 10);
                  super.canvas.game.setSlotValue((byte) 1, super.canvas.game.getSlotValue((byte) 1) + 10);
                  super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - 10;
               }
               // Two units move per tick, each shifting 10 chips between the slots and 10 on
               // playerData.timeLimit: pendingPoints 5 runs 5, 3, 1, 0 over three ticks and moves
               // 50 chips.
               if (this.pendingPoints > 0) {
                  this.pendingPoints--;
                  if (this.currentPlayer == 0) {
                     super.canvas.game.setSlotValue((byte) 0, super.canvas.game.getSlotValue((byte) 0) + 10);
                     super.canvas.game.setSlotValue((byte) 1, super.canvas.game.getSlotValue((byte) 1) - 10);
                     super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit + 10;
                  } else {
                     super.canvas.game.setSlotValue((byte) 0, super.canvas.game.getSlotValue((byte) 0) - 10);
                     super.canvas.game.setSlotValue((byte) 1, super.canvas.game.getSlotValue((byte) 1) + 10);
                     super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - 10;
                  }
               }
            }
            if (this.subState > 4) {
               return;
            }
            // Once the shortDelays wait of the step has passed, subState advances, never beyond 4.
            if (this.timer > shortDelays[this.subState]) {
               if (this.roundsLeft != 0) {
                  this.timer = 0;
               }
               if (this.subState < 4) {
                  this.subState++;
                  this.timer = 0;
               }
               switch (this.subState) {
                  case 2:
                     return;
                  case 3: {
                     short player = this.winnerIndex;
                     for (int i = 0; i < 2; i++) {
                        player = this.nextPlayer((byte) player);
                        PlayerHand hand = this.players[player];
                        hand.score = hand.score;
                     }
                     break;
                  }
                  default:
                     break;
               }
               return;
            }
            break;
         // Pause after a skill is taken; keys are blocked until it ends.
         case 20:
            if (this.selectionActive) {
               this.timer++;
               if (this.timer > 5) {
                  this.selectionActive = false;
                  // The tile pick (row 2) opens state 49 after the 5-tick pause, once more than
                  // one discard has been made.
                  if (this.itemRow == 2 && this.discardCount > 1) {
                     this.changeState((byte) 49);
                     return;
                  }
               }
            }
            break;
         // Shows the ting marker for 5 ticks; seat 0 then picks its discard (6), while the AI
         // discards the tile chooseDiscard chose (3).
         case 26:
            if (this.timer >= 5) {
               if (this.settleIndex == 0) {
                  this.players[0].tingShown = true;
                  this.changeState((byte) 6);
               } else {
                  this.players[this.opponentIndex].tingShown = true;
                  this.changeState((byte) 3);
               }
            }
            this.timer++;
            return;
         // Clears the declarer's ting marker after 6 ticks; coming from the discard state the turn
         // goes on in 36, otherwise declareWin runs.
         case 27:
            if (this.timer >= 6) {
               this.players[this.settleIndex].tingShown = false;
               this.needRedraw = true;
               if (this.lastState == 3) {
                  this.changeState((byte) 36);
               } else {
                  this.declareWin();
               }
            }
            this.timer++;
            return;
         // AI turn preparation: a possible ting discard is searched, then state 7 makes the
         // discard.
         case 28: {
            PlayerHand hand = this.players[this.currentPlayer];
            hand.declaringTing = false;
            // look for a discard that leaves a ready hand
            if (hand.tingTurn < 0 && hand.canDeclareTing()) {
               // Works on a sorted copy of the closed tiles; original keeps that order while
               // sorted is overwritten step by step to leave out one tile at a time.
               short[] sorted = new short[14];
               short[] original = new short[14];
               int start = hand.meldCount * 3;
               int length = 14 - start;
               int found = -1;
               for (int i = 0; i < length; i++) {
                  sorted[i] = hand.hand[i + start];
               }
               hand.sortRange(sorted, 0, length);
               for (int i = 0; i < length; i++) {
                  original[i] = sorted[i];
               }
               if (hand.isComplete(sorted, 0, length - 1, true)) {
                  found = hand.findTile(sorted[length - 1], hand.hand, start, length);
               }
               // Writing original[i + 1] into slot i turns the first length - 1 entries into the
               // hand without original[i]. Example with [2, 2, 3, 4, 7]: the checks see [2, 2, 3,
               // 4], [2, 2, 3, 7], [2, 2, 4, 7], [2, 3, 4, 7], and dropping the other 2 is skipped
               // as the same set.
               for (int i = length - 2; i >= 0 && found < 0; i--) {
                  short previous = sorted[i];
                  sorted[i] = original[i + 1];
                  if (previous != sorted[i] && hand.isComplete(sorted, 0, length - 1, true)) {
                     found = hand.findTile(original[i], hand.hand, start, length);
                  }
               }
               // A found tile becomes the AI's discard and hintTile; with none, discardIndex is
               // -1.
               hand.discardIndex = found;
               hand.hintTile = -1;
               if (hand.discardIndex != -1) {
                  hand.hintTile = hand.hand[hand.discardIndex];
                  hand.hasHint = true;
               }
            }
            this.pickIndex = -1;
            this.changeState(this.pickIndex >= 0 ? (byte) 21 : (byte) 7);
            return;
         }
         // Between discard and claims: on seat 0's turn, subState 1 counts down the turns of
         // skills 3 and 5; subState 3, or any turn of the AI, moves on to claim resolution (4).
         case 36:
            if (this.subState < 3 && this.currentPlayer == 0) {
               switch (this.subState) {
                  case 1: {
                     boolean active = true;
                     if (this.players[this.currentPlayer].skillFlags[3] != 0) {
                        this.players[this.currentPlayer].skillTurns[3]--;
                        if (this.players[this.currentPlayer].skillTurns[3] <= 0) {
                           active = false;
                        }
                     }
                     if (active && this.players[this.currentPlayer].skillFlags[5] != 0) {
                        this.players[this.currentPlayer].skillTurns[5]--;
                        if (this.players[this.currentPlayer].skillTurns[5] <= 0) {
                           active = false;
                        }
                     }
                     if (!active) {
                        this.subState = 2;
                        return;
                     }
                     this.subState = 3;
                     return;
                  }
                  case 2:
                     this.subState = 1;
                     return;
                  default:
                     this.subState++;
                     return;
               }
            }
            this.changeState((byte) 4);
            return;
         // Shows the picked tile for 20 ticks, writes it into the cursor slot, returns to state 6
         // and sends key -7 through keyPressed, which there rebuilds the command menu for the
         // changed hand.
         case 48:
            this.timer++;
            if (this.timer == 20) {
               this.players[0].hand[this.cursorPositions[0]] = (short) (this.pickedTile + 1);
               this.changeState((byte) 6);
               this.keyPressed(-7);
               return;
            }
            break;
         // timer wraps at 340, so pickedTile runs 0..33 and each of the 34 faces shows for 10
         // ticks.
         case 49:
            this.timer++;
            if (this.timer >= 340) {
               this.timer = 0;
            }
            this.pickedTile = (byte) (this.timer / 10);
            return;
         // Round dialog: it closes by itself after 30 ticks or on fire, and the pattern shop
         // follows once Dialog reports it closed.
         case 97:
            if (this.timer >= 30) {
               Dialog.hide();
            } else {
               this.timer++;
            }
            if (Dialog.isClosed()) {
               this.changeState((byte) 98);
               return;
            }
            break;
         // timer cycles through 0..24 for the bar animation of the shop.
         case 98:
            this.timer = ++this.timer % 25;
            if (this.selectedColumn != 0) {
               return;
            }
            break;
         // Round without a winner. After 20 ticks subState rises by one per tick, so on the 23rd
         // tick either endRound starts the next round or, in a match's last round, state 14 is
         // entered at subState 4 with timer 100 so the final chip comparison runs on the next
         // tick.
         case 99:
            this.timer++;
            if (this.timer > 20) {
               this.subState++;
            }
            switch (this.subState) {
               case 1:
               case 2:
                  return;
               case 3:
                  if (this.roundsLeft != 1) {
                     this.endRound();
                     return;
                  }
                  this.changeState((byte) 14);
                  this.subState = 4;
                  this.timer = 100;
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   /**
    * Routes a key: the game's own handler first, then the message slides 36 and 37, help, the
    * exchange offer of state 50 and an open command menu, and only then the current state. Both
    * the raw keyCode and its game action are tested; game actions use MIDP numbering, 1 UP, 2
    * LEFT, 5 RIGHT, 6 DOWN, 8 FIRE.
    */
   public final void keyPressed(int keyCode) {
      int gameAction = super.canvas.getGameAction(keyCode);
      System.out.println(new StringBuffer().append("m_nSubState = ").append(this.subState).append("    m_Integral = ")
            .append(this.pendingPoints).append("    m_bActive = ").append(this.roundActive).toString());
      if (this.subState == 2) {
         this.subState = 2;
      }
      if (this.subState == 3) {
         this.subState = 3;
      }
      if (super.canvas.game.handleKey(gameAction)) {
         return;
      }
      if (super.canvas.game.isSlideOpen() && (super.canvas.game.getMessageIndex() == 36 || super.canvas.game.getMessageIndex() == 37)) {
         super.canvas.game.toggleSlide();
         super.canvas.game.setMessageIndex(0);
         return;
      }
      // While help is open, keys reach the help menu only in state 6; an item owned meanwhile is
      // applied once, item 0 setting discardedOnce and item 1 swapping the two slot values.
      if (super.canvas.game.isHelpOpen()) {
         if (this.state == 6) {
            super.canvas.game.handleHelpKey(gameAction);
         }
         if (super.canvas.game.ownedItems[0]) {
            this.discardedOnce = true;
            super.canvas.game.ownedItems[0] = false;
         }
         if (super.canvas.game.ownedItems[1]) {
            int slot = super.canvas.game.getSlotValue((byte) 0);
            super.canvas.game.setSlotValue((byte) 0, super.canvas.game.getSlotValue((byte) 1));
            super.canvas.game.setSlotValue((byte) 1, slot);
            super.canvas.game.ownedItems[1] = false;
         }
         return;
      }
      // Exchange offer: -7 declines and the first turn starts as in state 2; -6 or fire spends one
      // skill use and opens the tile selection (51).
      if (this.state == 50) {
         switch (gameAction) {
            case -7:
               if (this.players[this.dealerIndex].aiControlled) {
                  this.changeState((byte) 28);
               } else {
                  this.changeState((byte) 6);
               }
               super.canvas.game.toggleSlide();
               break;
            case -6:
            case 8:
               this.changeState((byte) 51);
               super.canvas.game.toggleSlide();
               this.pendingCount = (byte) (this.pendingCount - 1);
               return;
            default:
               break;
         }
         return;
      }
      // An open command menu takes every key.
      if (this.menuMode != 0) {
         this.handleCmdKey(keyCode);
         return;
      }
      switch (this.state) {
         case 0:
            return;
         // Keys on the player's own turn are taken only at subState 0.
         case 6:
            if (this.subState == 0) {
               // The raw code -7 opens the command menu for the current hand, -6 opens help with
               // its text.
               switch (keyCode) {
                  case -7:
                     this.computeMenuFlags();
                     break;
                  case -6:
                     super.canvas.game.setHelpOpen(true);
                     Globals.helpTextPanel.setText("\u4f7f\u7528\u540e\uff0c\u672c\u56de\u5408\u5185\u5bf9\u624b\u7981\u6b62\u80e1\u724c\uff08\u6301\u7eed\u4e00\u56de\u5408\uff09\u3002",
                           9, 169, 222, 142, 2, Globals.palette[1], 20, false);
                     break;
                  default:
                     break;
               }
               // A hand in ting with the automatic discard on ignores cursor and fire; state 6
               // discards for it.
               if (this.players[0].tingTurn >= 0 && (this.actionFlags & 1) != 0) {
                  break;
               }
               switch (gameAction) {
                  case 1:
                  case 2:
                  case 5:
                  case 6:
                     if (this.players[0].tingTurn < 0) {
                        this.moveCursor(gameAction);
                        return;
                     }
                     break;
                  // Fire discards the tile under the cursor.
                  case 8:
                     this.changeState((byte) 3);
                     this.players[this.currentPlayer].discardIndex = this.cursorPositions[0];
                     this.selectedTile = this.players[this.currentPlayer].hand[this.players[this.currentPlayer].discardIndex];
                     break;
                  default:
                     break;
               }
               return;
            }
            break;
         // Kong choice: left and right cycle through choiceCount options with wrap-around, so with
         // two options left from 0 goes to 1. Fire makes the kong, -7 cancels back to state 6.
         case 10:
            switch (gameAction) {
               case 2:
                  this.setCursor((byte) ((this.players[this.currentPlayer].choiceIndex + this.players[this.currentPlayer].choiceCount - 1) % this.players[this.currentPlayer].choiceCount), this.players[this.currentPlayer]);
                  break;
               case 5:
                  this.setCursor((byte) ((this.players[this.currentPlayer].choiceIndex + 1) % this.players[this.currentPlayer].choiceCount), this.players[this.currentPlayer]);
                  break;
               case 8:
                  this.confirmKong(true);
                  break;
               default:
                  break;
            }
            if (keyCode == -7) {
               this.confirmKong(false);
               return;
            }
            break;
         // Chow choice for the claimer, cycling the same way; fire confirms, -7 passes on the
         // claim.
         case 11:
            switch (gameAction) {
               case 2:
                  this.players[this.processorIndex].selectChoice((this.players[this.processorIndex].choiceIndex + this.players[this.processorIndex].choiceCount - 1) % this.players[this.processorIndex].choiceCount, this.cursorPositions);
                  break;
               case 5:
                  this.players[this.processorIndex].selectChoice((this.players[this.processorIndex].choiceIndex + 1) % this.players[this.processorIndex].choiceCount, this.cursorPositions);
                  break;
               case 8:
                  this.confirmChow(true);
                  break;
               default:
                  break;
            }
            if (keyCode == -7) {
               this.confirmChow(false);
               return;
            }
            break;
         case 13:
            return;
         // On the save prompt -7 closes the slide and sets timer to 20 so paint leaves the scene;
         // -6 saves and restarts the 20-tick countdown.
         case 14:
            if (this.savingScreen) {
               switch (gameAction) {
                  case -7:
                     super.canvas.game.toggleSlide();
                     this.timer = 20;
                     break;
                  case -6:
                     super.canvas.game.saveGame();
                     this.timer = 0;
                     return;
                  default:
                     break;
               }
               return;
            }
            // Otherwise a key ends the current settlement wait, except while points are still
            // moving at subState 3.
            if (this.subState <= 4 && (this.pendingPoints == 0 || this.subState != 3)) {
               this.timer = shortDelays[this.subState];
            }
            break;
         // Skill menu keys, ignored during the pause after a choice.
         case 20:
            if (this.selectionActive) {
               return;
            }
            switch (gameAction) {
               case -7:
                  this.changeState((byte) 6);
                  break;
               case -6:
               case 8:
                  // A skill can be taken while uses remain and, for row 2, after at least two
                  // discards; it sets cheatFlags for that row, starts the 5-tick pause and spends
                  // one use.
                  if (this.pendingCount > 0 && !this.selectionActive && (super.canvas.game.playerData.computeLevel() - 1) / 3 >= 0 && (this.itemRow != 2 || this.discardCount >= 2)) {
                     this.cheatFlags[this.itemRow] = true;
                     this.selectionActive = true;
                     this.timer = 0;
                     this.pendingCount = (byte) (this.pendingCount - 1);
                     return;
                  }
                  break;
               // Up and down wrap over the three rows.
               case 1:
                  if (this.itemRow > 0) {
                     this.itemRow--;
                     return;
                  }
                  this.itemRow = 2;
                  return;
               case 6:
                  if (this.itemRow < 2) {
                     this.itemRow++;
                     return;
                  }
                  this.itemRow = 0;
                  return;
               default:
                  break;
            }
            return;
         // Fire or -6 takes the tile now shown (state 48); the arrows move the hand cursor that
         // selects the slot to replace.
         case 49:
            switch (gameAction) {
               case -6:
               case 8:
                  this.changeState((byte) 48);
                  break;
               case 1:
               case 2:
               case 5:
               case 6:
                  this.moveCursor(gameAction);
                  return;
               default:
                  break;
            }
            return;
         // Fire toggles the mark on the tile under the cursor, -6 exchanges every marked tile.
         case 51:
            switch (gameAction) {
               case -6:
                  this.discardSelected();
                  break;
               case 1:
               case 2:
               case 5:
               case 6:
                  this.moveCursor(gameAction);
                  return;
               case 8:
                  this.selectedFlags[this.cursorPositions[0]] = !this.selectedFlags[this.cursorPositions[0]];
                  return;
               default:
                  break;
            }
            return;
         // Fire hides the dialog, and every key is also passed on to Dialog.
         case 97:
            if (gameAction == 8) {
               Dialog.hide();
            }
            Dialog.keyPressed(gameAction);
            return;
         // Pattern shop keys.
         case 98:
            switch (gameAction) {
               // -7 closes an open message first; otherwise dealing starts with no pattern bought
               // (menuOpen false).
               case -7:
                  if (super.canvas.game.isSlideOpen()) {
                     super.canvas.game.toggleSlide();
                     return;
                  }
                  this.selectedRow = 0;
                  this.selectedColumn = 0;
                  this.menuOpen = false;
                  this.changeState((byte) 0);
                  break;
               case -6:
               case 8: {
                  this.menuOpen = true;
                  // A pattern costs 3000 (low list) or 5000 (high list), doubled for every 3
                  // levels above 1. For example, level 7 doubles it twice, so 3000 becomes 12000.
                  // Both lists accept money equal to the price.
                  if (this.selectedColumn == 0) {
                     int price = 3000;
                     for (int i = 0; i < (super.canvas.game.playerData.computeLevel() - 1) / 3; i++) {
                        price <<= 1;
                     }
                     if (super.canvas.game.playerData.timeLimit >= price) {
                        super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - price;
                        this.changeState((byte) 0);
                        return;
                     }
                     super.canvas.game.setMessageIndex(34);
                     super.canvas.game.toggleSlide();
                     return;
                  }
                  int price = 5000;
                  for (int i = 0; i < (super.canvas.game.playerData.computeLevel() - 1) / 3; i++) {
                     price <<= 1;
                  }
                  if (super.canvas.game.playerData.timeLimit >= price) {
                     super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - price;
                     this.changeState((byte) 0);
                     return;
                  }
                  super.canvas.game.setMessageIndex(34);
                  super.canvas.game.toggleSlide();
                  return;
               }
               // Rows wrap over 0..7; left and right switch the list and reset the row to 0.
               case 1:
                  if (this.selectedRow == 0) {
                     this.selectedRow = 7;
                     return;
                  }
                  this.selectedRow--;
                  return;
               case 2:
                  if (this.selectedColumn == 0) {
                     this.selectedColumn = 1;
                  } else {
                     this.selectedColumn = 0;
                  }
                  this.selectedRow = 0;
                  return;
               case 5:
                  if (this.selectedColumn == 1) {
                     this.selectedColumn = 0;
                  } else {
                     this.selectedColumn = 1;
                  }
                  this.selectedRow = 0;
                  return;
               case 6:
                  if (this.selectedRow == 7) {
                     this.selectedRow = 0;
                     return;
                  }
                  this.selectedRow++;
                  return;
               default:
                  break;
            }
            return;
         default:
            break;
      }
   }

   /**
    * The single place where state changes: runs the entry work of the new state, then stores it
    * and resets subState and timer to 0. A caller needing another start value sets it afterwards,
    * as state 99 does for 14.
    */
   private void changeState(byte newState) {
      switch (newState) {
         // Entering 0 starts a fresh round: AI level range, hand reset, a full tile set in
         // tileCounts, an empty table, no winner and cleared skill choices.
         case 0: {
            this.waitingMeld = false;
            this.setCmdMenu((byte) 0);
            for (int i = 0; i < 2; i++) {
               PlayerHand hand = this.players[i];
               hand.minLevel = 6;
               hand.maxLevel = 9;
               // A seat below zero drops a level for every 250 it owes (500 is a room match's
               // starting stake), at most two by the clamps below.
               if (hand.aiControlled && hand.score < 0) {
                  hand.minLevel = (byte) (6 - 2 * (0 - hand.score) / 500);
                  hand.maxLevel = (byte) (9 - 2 * (0 - hand.score) / 500);
               }
               // Example: a score of -1000 gives 2 and 5, which the clamps raise to 4 and 7; -300
               // gives 5 and 8 through integer division.
               if (hand.minLevel < 4) {
                  hand.minLevel = 4;
               }
               if (hand.minLevel > 6) {
                  hand.minLevel = 6;
               }
               if (hand.maxLevel < 7) {
                  hand.maxLevel = 7;
               }
               if (hand.maxLevel > 9) {
                  hand.maxLevel = 9;
               }
            }
            for (int i = 0; i < 2; i++) {
               this.players[i].reset();
            }
            // Four copies of each of the 34 tile ids, 136 in all.
            for (int tile = 1; tile <= 34; tile++) {
               this.tileCounts[tile] = 4;
            }
            this.poolSize = 136;
            this.poolTop = 0;
            for (int i = 0; i < 2; i++) {
               this.discardCounts[i] = 0;
               this.players[i].declaringTing = false;
               this.players[i].tingShown = false;
               this.players[i].actionIcon = -1;
            }
            this.winnerIndex = -1;
            this.slideOffset = 0;
            this.cheatTile = -1;
            this.highlightCount = 0;
            this.highlightPlayer = 0;
            for (int i = 0; i < 3; i++) {
               this.cheatFlags[i] = false;
            }
            break;
         }
         case 4:
            this.highlightCount = 0;
            this.highlightPlayer = 0;
            break;
         case 10:
            this.highlightPlayer = this.currentPlayer;
            this.highlightCount = 4;
            break;
         case 11:
            this.highlightPlayer = this.processorIndex;
            this.highlightCount = 2;
            break;
         // Entering 12 makes the current player the winner.
         case 12:
            System.out.println(new StringBuffer().append("m_nProcessorIndex = ").append(this.processorIndex).toString());
            this.winnerIndex = (short) this.currentPlayer;
            break;
         // Entering 14 shows the settlement panel and restarts stateTicks.
         case 14:
            this.roundActive = true;
            this.stateTicks = 0;
            break;
         // Remembers the state left, so 27 can tell a discard from the command menu.
         case 27:
            this.lastState = this.state;
            break;
         // Round dialog text in five parts; the round shown is getRoundCount - roundsLeft + 1, so
         // with 3 rounds and 3 left it shows round 1.
         case 97: {
            String[] lines = new String[5];
            lines[0] = "\u7b2c";
            lines[1] = String.valueOf(super.canvas.game.getRoundCount() - this.roundsLeft + 1);
            lines[2] = "\u5c40(";
            lines[3] = String.valueOf(super.canvas.game.getRoundCount());
            lines[4] = "\u5c40\u6218)";
            Dialog.toggle((byte) 0, 120, 160, 150, 100, lines);
            break;
         }
         default:
            break;
      }
      this.state = newState;
      this.subState = 0;
      this.timer = 0;
      System.out.println(new StringBuffer().append("m_nSubState = ").append(this.subState).toString());
   }

   /**
    * Stores one of four fixed RGB values that paint clears the screen with; any other index keeps
    * the previous colour.
    */
   public final void setBackgroundColor(byte index) {
      switch (index) {
         case 0:
            this.backgroundColor = 2304271;
            return;
         case 1:
            this.backgroundColor = 1842204;
            return;
         case 2:
            this.backgroundColor = 1254707;
            return;
         case 3:
            this.backgroundColor = 3737109;
            break;
         default:
            break;
      }
   }

   /**
    * Builds a pattern-based 14-tile set in hand.dealtTiles from tileCounts, with up to three
    * attempts. Each attempt asks preparePattern for a plan, then places five melds from meldTypes,
    * meldStarts and meldEnds or takes the 14 presetTiles; a failed attempt gives back what it
    * took. Returns true when an attempt succeeded.
    */
   private boolean fillHand(PlayerHand hand) {
      int attempt;
      for (attempt = 0; attempt < 3; attempt++) {
         boolean success = true;
         // Seat 0 passes menuOpen; the AI passes it only while aiTileCode holds a pattern code,
         // else false, and its last argument comes from its character's list.
         if (hand != this.players[0] && this.aiTileCode != -1) {
            IntListPicker character = super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)];
            hand.preparePattern(hand.patternId, this.menuOpen, (byte) 1,
                  (byte) character.nextValue(character.playerTag, (byte) super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].timeLeft));
         } else if (hand == this.players[0]) {
            hand.preparePattern(hand.patternId, this.menuOpen, (byte) 1, (byte) -1);
         } else {
            IntListPicker character = super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)];
            hand.preparePattern(hand.patternId, false, (byte) 1,
                  (byte) character.nextValue(character.playerTag, (byte) super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].timeLeft));
         }
         if (!hand.presetHand) {
            int meld;
            // Meld m fills dealtTiles from m × 3 on; four three-tile melds followed by a pair
            // (type 5) fill exactly 14 slots.
            for (meld = 0; meld < 5; meld++) {
               short type = 0;
               int low = 0;
               int high = 0;
               int tile = 0;
               boolean matched = false;
               for (int tries = 0; tries < 3 && !matched; tries++) {
                  type = hand.meldTypes[meld];
                  low = hand.meldStarts[meld];
                  high = hand.meldEnds[meld];
                  // Type 0 means free: a three-in-four chance of a chow (1), else a pung (2); a
                  // chow drawn for the full range 0..28 becomes a pung.
                  if (type == 0) {
                     type = Math.abs(GameCanvas2.random.nextInt() % 4) > 0 ? (short) 1 : (short) 2;
                     if (low == 0 && high == 28 && type == 1) {
                        type = 2;
                     }
                  }
                  // A chow range must lie in one suit and start no higher than base + 6 so tile +
                  // 2 stays in the suit; a mixed or honour range is cleared and chosen at random
                  // below. Example: range 12..17 with base 10 is cut to 12..16.
                  if (type == 1) {
                     if (high == 28 && low == 0) {
                        high = 0;
                     }
                     if (low != 0) {
                        if (low < 28 && high < 28) {
                           int lowBase = PlayerHand.suitBase(low);
                           int highBase = PlayerHand.suitBase(high);
                           if (lowBase != highBase) {
                              high = 0;
                              low = 0;
                           } else {
                              if (low > lowBase + 6) {
                                 low = lowBase + 6;
                              }
                              if (high > highBase + 6) {
                                 high = highBase + 6;
                              }
                           }
                        } else {
                           high = 0;
                           low = 0;
                        }
                     }
                  }
                  // An empty range picks one start tile: a start from LookupTables.indexListA that
                  // is 1, 10 or 19 gets a random rank added (0..6 for a chow, 0..8 otherwise), any
                  // other value becomes an honour 28..34.
                  if (low == 0) {
                     if (high == 0) {
                        int suit = Math.abs(GameCanvas2.random.nextInt() % (type == 1 ? 3 : 4));
                        high = LookupTables.indexListA[suit];
                     }
                     switch (high) {
                        case 1:
                        case 10:
                        case 19:
                           high += Math.abs(GameCanvas2.random.nextInt() % (type == 1 ? 7 : 9));
                           break;
                        default:
                           high = 28 + Math.abs(GameCanvas2.random.nextInt() % 7);
                           break;
                     }
                     low = high;
                  }
                  // Up to high + 1 - low random tiles of the range are tried; matchTiles takes the
                  // meld from tileCounts only when all its tiles are free.
                  for (int i = 0; i < high + 1 - low && !matched; i++) {
                     tile = low + Math.abs(GameCanvas2.random.nextInt() % (high + 1 - low));
                     matched = this.matchTiles(type, tile, hand.dealtTiles, meld * 3, true);
                  }
               }
               // The placed meld is written back so a later rollback returns exactly these tiles.
               if (matched) {
                  hand.meldTypes[meld] = (byte) type;
                  hand.meldTiles[meld] = (byte) tile;
                  hand.meldStarts[meld] = (byte) low;
                  hand.meldEnds[meld] = (byte) high;
               }
               success = matched;
               if (!matched) {
                  break;
               }
            }
            if (!success) {
               // give the tiles of the placed melds back
               while (--meld >= 0) {
                  this.updateTileCount(hand.meldTypes[meld], hand.meldTiles[meld]);
               }
            }
         } else {
            boolean matched = true;
            int i = 0;
            // A preset hand takes each of its 14 tiles singly (type 6).
            for (; i < 14 && matched; i++) {
               matched = this.matchTiles(6, hand.presetTiles[i], hand.dealtTiles, i, true);
            }
            if (!matched) {
               // i has already moved past the tile that failed, so the slots given back are the
               // ones before it: nothing was taken at the failed one.
               while (--i > 0) {
                  this.updateTileCount(6, hand.dealtTiles[i - 1]);
               }
            }
            success = matched;
         }
         if (success) {
            break;
         }
      }
      // attempt stays below 3 only when the loop was left through a success.
      if (attempt != 3) {
         return true;
      }
      return false;
   }

   /**
    * Rebuilds the wall from tileCounts in ascending tile order; draws pick random positions.
    * Example: 2 copies of tile 1 and 1 of tile 3 give [1, 1, 3].
    */
   private void buildTileList() {
      this.poolSize = 0;
      for (int tile = 1; tile <= 34; tile++) {
         for (int i = 0; i < this.tileCounts[tile]; i++) {
            this.tilePool[this.poolSize++] = (short) tile;
         }
      }
   }

   /**
    * Copies dealtTiles into the playable hand, gives one random tile back to the wall for the
    * non-dealer (leaving 13), exchanges swapCount random hand tiles with random wall tiles, then
    * mixes the hand with size × 3 random pair swaps (39 for 13 tiles). returnTile is called for
    * each tile given up. It always returns true.
    */
   private boolean shuffleHand(PlayerHand hand) {
      for (int i = 0; i < 14; i++) {
         hand.hand[i] = hand.dealtTiles[i];
      }
      int size = 14;
      hand.waitCount = 0;
      if (this.dealerIndex != hand.seat) {
         int index = Math.abs(GameCanvas2.random.nextInt() % 14);
         this.addTileToPool(hand.hand[index]);
         hand.returnTile(hand.hand[index]);
         hand.removeAt(index, true);
         size--;
         // Pattern 21 on the non-dealer skips the wall exchanges.
         if (hand.patternId == 21) {
            hand.swapCount = 0;
         }
      }
      // swap some tiles with random tiles from the wall
      for (int i = 0; i < hand.swapCount; i++) {
         int index = Math.abs(GameCanvas2.random.nextInt() % size);
         short drawn = -1;
         short poolIndex;
         // Each exchange keeps the wall size: one tile leaves at a random position and the
         // replaced hand tile is appended.
         if (this.poolSize > 0 && (poolIndex = (short) (Math.abs(GameCanvas2.random.nextInt() % this.poolSize) % this.poolSize)) < this.poolSize) {
            drawn = this.tilePool[poolIndex];
            for (int j = poolIndex; j < this.poolSize - 1; j++) {
               this.tilePool[j] = this.tilePool[j + 1];
            }
            this.tilePool[this.poolSize - 1] = 0;
            this.poolSize--;
         }
         this.addTileToPool(hand.hand[index]);
         hand.returnTile(hand.hand[index]);
         hand.hand[index] = drawn;
      }
      short[] tiles = hand.hand;
      // The mixing covers only the size slots in use, so the empty slot 13 of a 13-tile hand stays
      // at the end.
      int swaps = size * 3;
      for (int i = 0; i < swaps; i++) {
         int first = Math.abs(GameCanvas2.random.nextInt() % size);
         int second = Math.abs(GameCanvas2.random.nextInt() % size);
         short tmp = tiles[first];
         tiles[first] = tiles[second];
         tiles[second] = tmp;
      }
      return true;
   }

   /**
    * Gives a meld's tiles back to tileCounts, the inverse of matchTiles: type 1 a chow tile..tile
    * + 2, 2 three copies, 5 two copies, 6 one copy. Tiles outside 1..34 and other types change
    * nothing.
    */
   private void updateTileCount(int type, int tile) {
      if (tile >= 1 && tile < 35) {
         switch (type) {
            case 1:
               this.tileCounts[tile]++;
               this.tileCounts[tile + 1]++;
               this.tileCounts[tile + 2]++;
               break;
            case 2:
               this.tileCounts[tile] += 3;
               return;
            case 5:
               this.tileCounts[tile] += 2;
               return;
            case 6:
               this.tileCounts[tile]++;
               return;
            default:
               break;
         }
         return;
      }
   }

   /**
    * Appends a tile to the wall; poolSize must be below 136, the array size.
    */
   private boolean addTileToPool(short tile) {
      this.tilePool[this.poolSize++] = tile;
      return true;
   }

   /**
    * Takes a meld of the given type starting at tile out of tileCounts and writes its tiles to
    * target from offset: 1 chow tile..tile + 2, 2 pung, 5 pair, 6 single. Counts change only when
    * every needed tile is free, so a false result takes nothing; other types return true and
    * change nothing.
    */
   private boolean matchTiles(int type, int tile, short[] target, int offset, boolean unused) {
      boolean matched = true;
      switch (type) {
         case 1:
            if (this.tileCounts[tile] >= 1 && this.tileCounts[tile + 1] >= 1 && this.tileCounts[tile + 2] >= 1) {
               this.tileCounts[tile]--;
               this.tileCounts[tile + 1]--;
               this.tileCounts[tile + 2]--;
               target[offset] = (short) tile;
               target[offset + 1] = (short) (tile + 1);
               target[offset + 2] = (short) (tile + 2);
               break;
            }
            matched = false;
            break;
         case 2: {
            if (this.tileCounts[tile] < 3) {
               matched = false;
               break;
            }
            this.tileCounts[tile] -= 3;
            short value = (short) tile;
            target[offset + 2] = value;
            target[offset + 1] = value;
            target[offset] = value;
            break;
         }
         case 5: {
            if (this.tileCounts[tile] < 2) {
               matched = false;
               break;
            }
            this.tileCounts[tile] -= 2;
            short value = (short) tile;
            target[offset + 1] = value;
            target[offset] = value;
            break;
         }
         case 6:
            if (this.tileCounts[tile] < 1) {
               matched = false;
               break;
            }
            this.tileCounts[tile]--;
            target[offset] = (short) tile;
            break;
         default:
            break;
      }
      return matched;
   }

   /**
    * Draws the ting image for each seat that is in ting, declaring it or showing it, at that
    * seat's x, y pair in LookupTables.colorTable (entries 2 × seat and 2 × seat + 1).
    */
   private void drawTingMarkers(Graphics g) {
      for (byte player = 0; player < 2; player++) {
         if (this.players[player].tingTurn >= 0 || this.players[player].declaringTing || this.players[player].tingShown) {
            this.tingImage.getWidth();
            this.tingImage.getHeight();
            g.drawImage(this.tingImage, LookupTables.colorTable[player << 1], LookupTables.colorTable[(player << 1) + 1], 20);
         }
      }
   }

   /**
    * Draws the wall strip as five two-tile columns starting at x = 240 - slideOffset. The first
    * tile of each column uses the sheet's last frame; the second is offset by deltasB[1] and, in
    * column 1, shows cheatTile face up when set.
    */
   private void drawScoreBoard(Graphics g) {
      int x = 240 - this.slideOffset;
      int width = this.tileSprites[2].getWidth(0);
      int height = this.tileSprites[2].getHeight(0);
      for (int i = 0; i < 5; i++) {
         this.drawTile(g, x, 240 - height, 1, 0, 2);
         int tile;
         int style;
         if (this.cheatTile != -1 && i == 1) {
            tile = this.cheatTile;
            style = 1;
         } else {
            tile = 1;
            style = 2;
         }
         this.drawTile(g, x, 240 - height + LookupTables.deltasB[1], tile, 0, style);
         x += width;
      }
      // Once the strip has arrived, the remaining-tile counter (60 - discardCount, 48 after 12
      // discards), both slot values and the opponent's head icon are drawn on panels sized to
      // their text.
      if (240 - this.slideOffset <= 152) {
         Globals.drawTiledPanel(g, Globals.menuBack1, 15, 240 - height - 5,
               GameCanvas2.gameFont.stringWidth(new StringBuffer().append("\u5269\u724c ").append(60 - this.discardCount).toString())
               + (Globals.numberDisplay.itemWidth << 1) + 10, 28, 2, Globals.palette[0]);
         g.setColor(Globals.palette[1]);
         g.drawString(new StringBuffer().append("\u5269\u724c ").append(60 - this.discardCount).toString(), 20, 240 - height, 20);
         Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - this.tableImage.getHeight() - 48 - 5,
               GameCanvas2.gameFont.stringWidth(new StringBuffer().append("\u7b79\u7801 ")
               .append(super.canvas.game.getSlotValue((byte) 1)).toString()) + 10, 24, 2, Globals.palette[0]);
         Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - this.tableImage.getHeight() - 24 - 5,
               GameCanvas2.gameFont.stringWidth(new StringBuffer().append("\u7b79\u7801 ")
               .append(super.canvas.game.getSlotValue((byte) 0)).toString()) + 10, 24, 2, Globals.palette[0]);
         g.setColor(Globals.palette[1]);
         g.drawString(new StringBuffer().append("\u7b79\u7801 ").append(super.canvas.game.getSlotValue((byte) 1)).toString(),
               5, 320 - this.tableImage.getHeight() - 48 + 3 - 5, 20);
         g.drawString(new StringBuffer().append("\u7b79\u7801 ").append(super.canvas.game.getSlotValue((byte) 0)).toString(),
               5, 320 - this.tableImage.getHeight() - 24 + 3 - 5, 20);
         Globals.drawTiledPanel(g, Globals.menuBack1, 186, 76, Globals.headIconSprite.getWidth(0) + 4, Globals.headIconSprite.getHeight(0) + 4, 2, Globals.palette[0]);
         Globals.headIconSprite.drawFrameAt(g, super.canvas.game.getSeatCharacter((byte) 1), 188, 78);
      }
   }

   /**
    * Draws one seat's row from its origin in LookupTables.boxMetrics: open melds first, three
    * tiles each plus a fourth over the middle one for kinds 3 and 4, then the closed tiles from
    * meldCount × 3 up to at most 14. Cursor tiles sit 5 pixels higher with the pointer below them.
    */
   private void drawPlayerHand(Graphics g, byte player) {
      int meldCount = this.players[player].meldCount;
      int markX = 0;
      short markY = 0;
      int x = LookupTables.boxMetrics[player << 1];
      short y = LookupTables.boxMetrics[(player << 1) + 1];
      for (int meld = 0; meld < meldCount; meld++) {
         int tile = this.players[player].openMeldTiles[meld];
         // Kind 1 (chow) steps the tile id per tile; kind 4 draws its tiles with style 2, the
         // sheet's last frame.
         int step = this.players[player].openMeldKinds[meld] == 1 ? 1 : 0;
         int style = this.players[player].openMeldKinds[meld] == 4 ? 2 : 1;
         for (int i = 0; i < 3; i++) {
            if (i == 1) {
               markX = x;
               markY = y;
            }
            if (player == 0) {
               this.drawTile(g, x, y, tile, 2, style);
            } else {
               this.drawTile(g, x, y, tile, 1, style);
            }
            tile += step;
            switch (player) {
               case 0:
                  x += this.tileSprites[player + 2].getWidth(0);
                  break;
               case 1:
                  x += this.tileSprites[player].getWidth(0);
                  break;
               default:
                  break;
            }
         }
         // fourth tile of a kong on top of the middle one
         if (this.players[player].openMeldKinds[meld] == 3 || this.players[player].openMeldKinds[meld] == 4) {
            this.drawTile(g, markX, markY + LookupTables.offsetsA[player << 1], this.players[player].openMeldTiles[meld], 2, 1);
         }
      }
      // A tile count above 14 still draws at most 14 slots.
      int end = 14 < this.players[player].tileCount ? 14 : this.players[player].tileCount;
      short[] tiles = this.players[player].hand;
      boolean highlighted = player == this.highlightPlayer;
      byte cursor = 0;
      if (meldCount > 0) {
         switch (player) {
            case 0:
               x++;
               break;
            case 1:
               x--;
               break;
            default:
               break;
         }
      }
      for (int i = meldCount * 3; i < end; i++) {
         byte style;
         if (this.selectedFlags[i] && this.state == 51 && player == 0) {
            style = 2;
         } else {
            style = (byte) this.players[player].tileStates[i];
         }
         short tile = tiles[i];
         boolean showCursor;
         // In the exchange states 50 and 51 with the AI dealing, highlightPlayer is the AI seat,
         // so the test is inverted to put the cursor on seat 0's hand.
         if (this.state != 51 && this.state != 50 || this.dealerIndex != this.opponentIndex) {
            showCursor = highlighted;
         } else {
            showCursor = !highlighted;
         }
         // cursorPositions are matched in order while walking the hand, so they must be ascending
         // for all highlightCount tiles to be raised.
         if (showCursor && cursor < this.highlightCount) {
            if (i == this.cursorPositions[cursor]) {
               this.drawTile(g, x, y - 5, tile, player, style);
               // The pointer always goes on seat 0's row, using seat 0's origin and tile width.
               g.drawImage(this.pointImage, LookupTables.boxMetrics[0] + this.cursorPositions[cursor] * this.tileSprites[0].getWidth(0) + (this.tileSprites[0].getWidth(0) - this.pointImage.getWidth()) / 2,
                     LookupTables.boxMetrics[1] + this.tileSprites[0].getHeight(0), 20);
               cursor++;
            } else {
               this.drawTile(g, x, y, tile, player, style);
            }
         } else if (player != 0 && !this.cheatFlags[0] && this.state != 12 && this.state != 13 && this.state != 14) {
            if (style == 2) {
               this.drawTile(g, x, y, tile, player, style);
            } else {
               this.drawTile(g, x, y, tile, 3, style);
            }
         } else {
            if (this.cheatFlags[0] && player != 0 || this.state == 12 || this.state == 13 || this.state == 14) {
               style = 1;
            }
            this.drawTile(g, x, y, tile, player, style);
         }
         x += this.tileSprites[player].getWidth(0);
      }
   }

   /**
    * Draws tile id at x, y. view picks the sheet (0..2), a style-1 tile in view 0 comes from sheet
    * 2, style 2 draws frame 35 (the last of 36) instead of the tile's face, view 3 draws frame 34
    * of sheet 1, and -1 draws nothing. Frames count from 0, so tile 5 uses frame 4.
    */
   private void drawTile(Graphics g, int x, int y, int tile, int view, int style) {
      int sheet = view;
      if (view == 0 && style == 1) {
         sheet = 2;
      }
      if (tile == -1) {
         return;
      }
      byte frame = (byte) tile;
      if (style == 2) {
         frame = 36;
      }
      // view 3 draws the tile face down
      if (view == 3) {
         this.tileSprites[1].drawFrameAt(g, 34, x, y);
         return;
      }
      this.tileSprites[sheet].drawFrameAt(g, frame - 1, x, y);
   }

   /**
    * Opens (mode 1 or 2) or closes (0) the command menu. The first selection is the highest
    * enabled of buttons 4..0, else button 5 when enabled, else -1: with hu enabled it starts on 4.
    * Closing sets needRedraw.
    */
   private void setCmdMenu(byte mode) {
      this.menuMode = mode;
      this.menuSelection = this.menuEnabled[5] ? 5 : -1;
      if (this.menuMode != 0) {
         for (int i = 4; i >= 0; i--) {
            if (this.menuEnabled[i]) {
               this.menuSelection = i;
               return;
            }
         }
         return;
      }
      this.needRedraw = true;
   }

   /**
    * Removes and returns the wall tile at index, or at a random position when index is negative;
    * later tiles shift down and the freed last slot is zeroed. Returns -1 with an empty wall or an
    * index out of range. Example: wall [3, 7, 9] and index 1 return 7 and leave [3, 9].
    */
   private short takeTileFromPool(int index) {
      short tile = -1;
      int position;
      if (this.poolSize > 0 && (position = index < 0 ? Math.abs(GameCanvas2.random.nextInt()) % this.poolSize : index) < this.poolSize) {
         tile = this.tilePool[position];
         for (; position < this.poolSize - 1; position++) {
            this.tilePool[position] = this.tilePool[position + 1];
         }
         this.tilePool[this.poolSize - 1] = 0;
         this.poolSize--;
      }
      return tile;
   }

   /**
    * Checks whether the current player's hand wins. skillMask bit 2 blocks winning completely.
    * Only an AI hand is declared the winner here; any other hand gets the command menu
    * instead.
    */
   private boolean checkWin() {
      boolean won = false;
      if ((this.players[this.currentPlayer].skillMask & 2) == 0) {
         int hu = this.players[this.currentPlayer].checkHu(0);
         // With skill 1 chosen on seat 0's turn 29, a winning hand opens the command menu and
         // counts as a win for the caller even though seat 0 is not AI-controlled.
         if (this.players[0].turnCount == 29 && this.currentPlayer == 0 && this.cheatFlags[1] && hu != 0) {
            this.computeMenuFlags();
            return true;
         }
         if (hu != 0) {
            if (this.players[this.currentPlayer].aiControlled) {
               this.winnerIndex = (short) this.currentPlayer;
               System.out.println(new StringBuffer().append("m_nWinner = ").append(this.winnerIndex).toString());
               System.out.println(new StringBuffer().append("m_nDiscarder = ").append(this.currentPlayer).toString());
               // The win icon and music are skipped for the opponent while discardedOnce holds,
               // though the win is still reported.
               if (this.currentPlayer != this.opponentIndex || !this.discardedOnce) {
                  this.players[this.currentPlayer].actionIcon = 4;
                  Globals.musicTrack = 5;
                  super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
               }
               won = true;
            } else {
               this.computeMenuFlags();
            }
         }
      }
      return won;
   }

   /**
    * Sets pendingCount, the skill uses available in this scene.
    */
   public final void setCount(byte count) {
      this.pendingCount = count;
   }

   /**
    * Selects match mode, read by init and endRound.
    */
   public final void setFlag(boolean flag) {
      this.flag = flag;
   }

   public final boolean getFlag() {
      return this.flag;
   }

   /**
    * Builds the own-turn command menu (mode 1) for currentPlayer: hu when checkHu finds a win and
    * skillMask bit 2 is clear, ting when neither in nor declaring ting and canDeclareTing agrees,
    * kong when a tile can make one, chow and pung never, and the skill button always.
    */
   private void computeMenuFlags() {
      if ((this.players[this.currentPlayer].skillMask & 2) == 0) {
         if (this.players[this.currentPlayer].checkHu(0) != 0) {
            this.menuEnabled[4] = true;
         } else {
            this.menuEnabled[4] = false;
         }
      } else {
         this.menuEnabled[4] = false;
      }
      if (this.players[this.currentPlayer].tingTurn < 0 && !this.players[this.currentPlayer].declaringTing) {
         if (this.players[this.currentPlayer].canDeclareTing()) {
            this.menuEnabled[3] = true;
         } else {
            this.menuEnabled[3] = false;
         }
         PlayerHand hand = this.players[this.currentPlayer];
         hand.choiceCount = 0;
         // collect the tiles that can form a kong
         search: {
            // First, closed tiles matching an open pung (kind 2) can extend it; then any closed
            // tile held four times counts. At most five options are kept in choiceTiles.
            for (int i = 0; i < hand.meldCount; i++) {
               if (hand.openMeldKinds[i] == 2) {
                  for (int j = hand.meldCount * 3; j < hand.tileCount; j++) {
                     if (hand.hand[j] == hand.openMeldTiles[i]) {
                        hand.choiceTiles[hand.choiceCount] = hand.hand[j];
                        hand.choiceCount++;
                        if (hand.choiceCount >= 5) {
                           break search;
                        }
                     }
                  }
               }
            }
            // j stops before tileCount - 3 because a fourth copy needs three later slots; counting
            // only later slots reports each set of four once, from its first copy. Example: 8, 8,
            // 8, 8 in slots 3..6 count 4 only at slot 3.
            for (int j = hand.meldCount * 3; j < hand.tileCount - 3; j++) {
               int same = 1;
               for (int k = j + 1; k < hand.tileCount; k++) {
                  if (hand.hand[k] == hand.hand[j]) {
                     same++;
                  }
               }
               if (same == 4) {
                  hand.choiceTiles[hand.choiceCount++] = hand.hand[j];
                  if (hand.choiceCount >= 5) {
                     break;
                  }
               }
            }
         }
         if (hand.choiceCount > 0) {
            this.menuEnabled[2] = true;
         } else {
            this.menuEnabled[2] = false;
         }
      } else {
         this.menuEnabled[3] = false;
         this.menuEnabled[2] = false;
      }
      this.menuEnabled[0] = false;
      this.menuEnabled[1] = false;
      this.menuEnabled[5] = true;
      this.setCmdMenu((byte) 1);
   }

   /**
    * Moves the hand cursor left or right with wrap-around inside the closed tiles, from meldCount
    * × 3 to limit - 1; limit is 13 when the AI deals in state 51 (seat 0 holds 13 tiles), else 14.
    * With one meld, left from 3 goes to 13. Nothing moves while seat 0 is in ting; counter counts
    * moves in state 6.
    */
   private void moveCursor(int gameAction) {
      int limit;
      if (this.state == 51 && this.dealerIndex == this.opponentIndex) {
         limit = 13;
      } else {
         limit = 14;
      }
      if (this.players[0].tingTurn < 0) {
         switch (gameAction) {
            case 2:
               this.cursorPositions[0]--;
               if (this.cursorPositions[0] < this.players[this.currentPlayer].meldCount * 3) {
                  this.cursorPositions[0] = (short) (limit - 1);
               }
               break;
            case 5:
               this.cursorPositions[0]++;
               if (this.cursorPositions[0] >= limit) {
                  this.cursorPositions[0] = (short) (this.players[this.currentPlayer].meldCount * 3);
               }
               break;
            default:
               break;
         }
      }
      if (this.state == 6) {
         this.counter++;
      }
   }

   /**
    * discardTile gets the seat owning the discard at index and discardIndex how many of that
    * seat's discards come before it. Example: a seat's discards at table positions 0, 2 and 5 give
    * discardIndex 2 for index 5.
    */
   private void countTile(byte index) {
      this.discardTile = this.discardOwners[index];
      this.discardIndex = 0;
      int total = 0;
      for (int i = 0; i < this.poolTop; i++) {
         if (this.discardOwners[i] == this.discardTile) {
            total++;
            if (i < index) {
               this.discardIndex++;
            }
         }
      }
      int rows = (total + 10 - 1) / 10;
      int hiddenRows = rows > 3 ? rows - 3 : 0;
      if (this.discardIndex < hiddenRows * 10) {
         return;
      }
   }

   /**
    * Works out what the player after the discarder can do with the newest discard. The bits are 8
    * hu, 4 kong, 2 pung and 1 chow. The result goes into availableUsage. An AI hand gets a
    * decision straight away, from the highest bit set.
    */
   private void evaluateHands() {
      // With two seats the only possible claimer is the seat after the discarder; its decision
      // starts as -1, undecided.
      this.processorOrder[0] = this.currentPlayer;
      for (int i = 1; i < 2; i++) {
         this.processorOrder[1] = this.nextPlayer(this.processorOrder[0]);
         this.players[this.processorOrder[1]].decision = -1;
         PlayerHand hand = this.players[this.processorOrder[1]];
         short tile = this.poolTiles[this.poolTop - 1];
         int usage = 0;
         // testHand is the claimer's closed hand with the discard in slot 13, so evaluateHand sees
         // the 14 tiles a claim would give.
         for (int j = hand.meldCount * 3; j < hand.tileCount; j++) {
            hand.testHand[j] = hand.hand[j];
         }
         hand.testHand[13] = (short) tile;
         if (hand.evaluateHand(hand.testHand, hand.meldCount * 3, 14 - hand.meldCount * 3, 0, true) != 0) {
            usage = 8;
         }
         // Claims are checked only while the hand has not declared ting. An AI hand with a
         // preset hand is never offered a claim.
         if ((!hand.presetHand || !hand.aiControlled) && hand.tingTurn < 0) {
            if (hand.aiControlled) {
               // An AI hand is offered a chow or pung only if the tile is one of its waitTiles
               // and it completes a planned meld that was not done before. meldDone is saved first
               // and restored afterwards, because updateMelds changes it.
               if (hand.findTile(tile, hand.waitTiles, 0, hand.waitCount) >= 0) {
                  hand.hand[13] = (short) tile;
                  for (int j = 0; j < 5; j++) {
                     hand.savedMeldDone[j] = hand.meldDone[j];
                  }
                  hand.updateMelds(14, false);
                  for (int j = 0; j < 5; j++) {
                     if (hand.savedMeldDone[j] || !hand.meldDone[j]) {
                        continue;
                     }
                     hand.pendingMeld = (byte) j;
                     switch (hand.meldTypes[j]) {
                        case 1:
                           usage |= 1;
                           break;
                        case 2:
                           usage |= 2;
                           break;
                        default:
                           break;
                     }
                     break;
                  }
                  for (int j = 0; j < 5; j++) {
                     hand.meldDone[j] = hand.savedMeldDone[j];
                  }
               }
            } else {
               // The player's options are counted directly: three copies in hand allow kong and
               // pung, two allow pung, and each chow window is tested inside the suit. Example:
               // tile 14 with two 14s and a 12 and 13 in hand gives usage 3.
               int same = 0;
               for (int j = hand.meldCount * 3; j < hand.tileCount; j++) {
                  if (hand.testHand[j] == tile) {
                     same++;
                  }
               }
               if (same == 3) {
                  usage |= 4;
               }
               if (same >= 2) {
                  usage |= 2;
               }
               int base = PlayerHand.suitBase((int) tile);
               if (tile < 28) {
                  int rank = tile - base;
                  int start = hand.meldCount * 3;
                  int length = hand.tileCount - start;
                  if (rank >= 2 && hand.findTile(tile - 2, hand.testHand, start, length) >= 0 && hand.findTile(tile - 1, hand.testHand, start, length) >= 0) {
                     usage |= 1;
                  }
                  if (rank >= 1 && rank <= 7 && hand.findTile(tile - 1, hand.testHand, start, length) >= 0 && hand.findTile(tile + 1, hand.testHand, start, length) >= 0) {
                     usage |= 1;
                  }
                  if (rank <= 6 && hand.findTile(tile + 1, hand.testHand, start, length) >= 0 && hand.findTile(tile + 2, hand.testHand, start, length) >= 0) {
                     usage |= 1;
                  }
               }
            }
         }
         hand.availableUsage = usage;
      }
      this.processorStep = 1;
      for (int i = 1; i < 2; i++) {
         // The AI takes its highest available bit at once: usage 9 (hu and chow) becomes decision
         // 8. The player's decision stays -1 for resolveClaims to ask.
         if (this.players[this.processorOrder[1]].aiControlled) {
            PlayerHand hand = this.players[this.processorOrder[1]];
            if (hand.availableUsage >= 8) {
               hand.decision = 8;
            } else if (hand.availableUsage >= 4) {
               hand.decision = 4;
            } else if (hand.availableUsage >= 2) {
               hand.decision = 2;
            } else if (hand.availableUsage >= 1) {
               hand.decision = 1;
            } else {
               hand.decision = 0;
            }
         }
      }
   }

   /**
    * The next of two seats: 0 gives 1, 1 gives 0.
    */
   private byte nextPlayer(byte player) {
      return (byte) ((player + 2 - 1) % 2);
   }

   /**
    * Asks the claimer about the newest discard. An undecided player (decision -1) with any option
    * gets the claim menu (mode 2) with only those buttons and the method returns false to wait;
    * with no option the decision becomes 0. Then a positive decision hands the tile to that seat
    * (state 9), else the next seat draws (5).
    */
   private boolean resolveClaims() {
      while (this.processorStep < 2) {
         // Debug trace on standard output.
         System.out.println("**------------------------------**-------------------------------**");
         System.out.println(new StringBuffer().append("m_Processor[").append(this.processorStep).append("] = ").append(this.processorOrder[this.processorStep]).toString());
         System.out.println(new StringBuffer().append("m_Players[").append(this.processorOrder[this.processorStep])
               .append("].m_nDiscardedTileDecision = ").append(this.players[this.processorOrder[this.processorStep]].decision).toString());
         System.out.println(new StringBuffer().append("m_Players[").append(this.processorOrder[this.processorStep])
               .append("].m_nDiscardedTileAvailableUsage = ").append(this.players[this.processorOrder[this.processorStep]].availableUsage).toString());
         if (this.players[this.processorOrder[this.processorStep]].decision < 0) {
            if (this.players[this.processorOrder[this.processorStep]].availableUsage != 0) {
               int usage = this.players[this.processorOrder[this.processorStep]].availableUsage;
               System.out.println(new StringBuffer().append("usage = ").append(usage).toString());
               if ((usage & 8) != 0) {
                  System.out.println("USAGE_HU0");
                  this.menuEnabled[4] = true;
               } else {
                  System.out.println("USAGE_HU1");
                  this.menuEnabled[4] = false;
               }
               if ((usage & 4) != 0) {
                  System.out.println("USAGE_GANG0");
                  this.menuEnabled[2] = true;
               } else {
                  System.out.println("USAGE_GANG1");
                  this.menuEnabled[2] = false;
               }
               if ((usage & 2) != 0) {
                  System.out.println("USAGE_PENG0");
                  this.menuEnabled[1] = true;
               } else {
                  System.out.println("USAGE_PENG1");
                  this.menuEnabled[1] = false;
               }
               if ((usage & 1) != 0) {
                  System.out.println("USAGE_CHI0");
                  this.menuEnabled[0] = true;
               } else {
                  System.out.println("USAGE_CHI1");
                  this.menuEnabled[0] = false;
               }
               this.menuEnabled[3] = false;
               this.menuEnabled[5] = false;
               this.setCmdMenu((byte) 2);
               System.out.println(new StringBuffer().append("m_bFullRefresh = ").append(this.needRedraw).toString());
               System.out.println("CMS_AUTO = 2");
               return false;
            }
            this.players[this.processorOrder[this.processorStep]].decision = 0;
         }
         this.processorStep++;
      }
      // processorStep is set back to 1 so entry 1, the claimer, is the seat whose decision counts.
      this.processorStep = 1;
      System.out.println("\u4f18\u5148\u7ea7\u6700\u9ad8\u7684\u4eba\u5904\u7406");
      System.out.println(new StringBuffer().append("m_Players[").append(this.processorOrder[this.processorStep])
            .append("].m_nDiscardedTileDecision = ").append(this.players[this.processorOrder[this.processorStep]].decision).toString());
      System.out.println(new StringBuffer().append("m_Processor[").append(this.processorStep).append("] = ").append(this.processorOrder[this.processorStep]).toString());
      if (this.players[this.processorOrder[this.processorStep]].decision > 0) {
         System.out.println(new StringBuffer().append("m_Processor[").append(this.processorStep).append("] = ").append(this.processorOrder[this.processorStep]).toString());
         this.processorIndex = this.processorOrder[this.processorStep];
         this.changeState((byte) 9);
         return true;
      }
      this.currentPlayer = this.nextPlayer(this.currentPlayer);
      this.changeState((byte) 5);
      return true;
   }

   /**
    * Takes the first wall tile equal to tile out of the wall through takeTileFromPool; -1 when
    * none is left.
    */
   private short removeTileValue(int tile) {
      short result = -1;
      for (int i = 0; i < this.poolSize; i++) {
         if (this.tilePool[i] == tile) {
            result = this.takeTileFromPool(i);
            break;
         }
      }
      return result;
   }

   /**
    * Takes the newest discard off the table after a claim: poolTop and the owner's discardCounts
    * drop by one, so that seat's next discard overwrites its discardLog entry. Returns the tile,
    * or -1 with an empty table.
    */
   private int popLastTile() {
      if (this.poolTop == 0) {
         return -1;
      }
      short tile = this.poolTiles[this.poolTop - 1];
      this.discardCounts[this.discardOwners[this.poolTop - 1]]--;
      this.poolTop--;
      this.needRedraw = true;
      return tile;
   }

   /**
    * Starts the announcement of a claim by processorIndex: chow, pung and kong set actionIcon 0,
    * 1, 2 and music tracks 1..3, enter state 8 and return true. A hu (8) sets icon 3 unless
    * discardedOnce holds on seat 0's turn, enters state 8 only without discardedOnce, plays track
    * 5 and returns false so the caller handles the win.
    */
   private boolean handlePlayerMeld() {
      switch (this.players[this.processorIndex].decision) {
         case 1:
            this.players[this.processorIndex].actionIcon = 0;
            Globals.musicTrack = 1;
            super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
            this.changeState((byte) 8);
            return true;
         case 2:
            this.players[this.processorIndex].actionIcon = 1;
            Globals.musicTrack = 2;
            super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
            this.changeState((byte) 8);
            return true;
         case 4:
            this.players[this.processorIndex].actionIcon = 2;
            Globals.musicTrack = 3;
            super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
            this.changeState((byte) 8);
            return true;
         case 8:
            if (this.currentPlayer != 0 || !this.discardedOnce) {
               this.players[this.processorIndex].actionIcon = 3;
            }
            if (!this.discardedOnce) {
               this.changeState((byte) 8);
            }
            Globals.musicTrack = 5;
            super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
            break;
         default:
            break;
      }
      return false;
   }

   /**
    * Draws a seat's actionIcon centred horizontally, at y 190 for seat 0 and y 50 for the
    * opponent; icons 0..3 use one frame each (0..3), icons 4 and 5 two frames side by side (4 and
    * 5, 6 and 7).
    */
   private void drawActionIcon(Graphics g, byte player) {
      int y;
      if (player == 0) {
         y = 190;
      } else {
         y = 50;
      }
      System.out.println(new StringBuffer().append("tmpY = ").append(y).toString());
      switch (this.players[player].actionIcon) {
         case 0: {
            int x = (240 - this.auctionSprites.getWidth(0)) / 2;
            this.auctionSprites.drawFrameAt(g, 0, x, y);
            return;
         }
         case 1: {
            int x = (240 - this.auctionSprites.getWidth(0)) / 2;
            this.auctionSprites.drawFrameAt(g, 1, x, y);
            return;
         }
         case 2: {
            int x = (240 - this.auctionSprites.getWidth(0)) / 2;
            this.auctionSprites.drawFrameAt(g, 2, x, y);
            return;
         }
         case 3: {
            int x = (240 - this.auctionSprites.getWidth(0)) / 2;
            this.auctionSprites.drawFrameAt(g, 3, x, y);
            if (this.state == 12) {
               return;
            }
            break;
         }
         case 4: {
            int x = (240 - (this.auctionSprites.getWidth(0) << 1)) / 2;
            this.auctionSprites.drawFrameAt(g, 4, x, y);
            this.auctionSprites.drawFrameAt(g, 5, x + this.auctionSprites.getWidth(0), y);
            System.out.println(new StringBuffer().append("tmpY = ").append(y).toString());
            if (this.state == 12) {
               return;
            }
            break;
         }
         case 5: {
            int x = (240 - (this.auctionSprites.getWidth(0) << 1)) / 2;
            this.auctionSprites.drawFrameAt(g, 6, x, y);
            this.auctionSprites.drawFrameAt(g, 7, x + this.auctionSprites.getWidth(0), y);
            break;
         }
         default:
            break;
      }
   }

   /**
    * Draws the settlement panel with both head icons and the vs image: the chip totals in state
    * 14, the fan list before that. Returns true when no fan score was found.
    */
   private boolean drawSettlement(Graphics g) {
      Globals.drawTiledPanel(g, Globals.menuBack0, 18, 18, 204, 284, 2, Globals.palette[0]);
      Globals.drawTiledPanel(g, Globals.menuBack0, 204 - Globals.headIconSprite.getWidth(0) - 4, 32, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);
      Globals.drawTiledPanel(g, Globals.menuBack0, 204 - Globals.headIconSprite.getWidth(0) - 4, 174, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);
      Globals.headIconSprite.drawFrameAt(g, super.canvas.game.getSeatCharacter((byte) 0), 204 - Globals.headIconSprite.getWidth(0), 36);
      Globals.headIconSprite.drawFrameAt(g, super.canvas.game.getSeatCharacter((byte) 1), 204 - Globals.headIconSprite.getWidth(0), 178);
      g.drawImage(this.vsImage, 204 - Globals.headIconSprite.getWidth(0) + (Globals.headIconSprite.getWidth(0) - this.vsImage.getWidth()) / 2, 160 - this.vsImage.getHeight(), 20);
      boolean anyScore = false;
      boolean limitReached = false;
      switch (this.state) {
         // Totals: each seat's slot value and the points moving, pendingPoints × 10.
         case 14: {
            this.gameInfoSprites.drawFrameAt(g, 1, (240 - this.gameInfoSprites.getWidth(0)) / 2 - 18, 36);
            int y = 36 + (this.windSprites.getHeight(0) + 5);
            Globals.assistTextSprite.drawFrameAt(g, 0, 36, y + (this.windSprites.getHeight(0) + 5));
            Globals.assistTextSprite.drawFrameAt(g, 0, 36, y - 18 + 160);
            Globals.numberDisplay.drawNumber(g, 36 + Globals.assistTextSprite.getWidth(0) + 10, y + (this.windSprites.getHeight(0) + 5) + 2, super.canvas.game.getSlotValue((byte) 0),
                  false, 1);
            Globals.numberDisplay.drawNumber(g, 36 + Globals.assistTextSprite.getWidth(0) + 10, y - 18 + 160 + 2, super.canvas.game.getSlotValue((byte) 1), false,
                  1);
            int y2 = y + (this.windSprites.getHeight(0) + 5);
            Globals.assistTextSprite.drawFrameAt(g, 7, 36, y2 + (this.windSprites.getHeight(0) + 5));
            Globals.assistTextSprite.drawFrameAt(g, 7, 36, y2 - 18 + 160);
            g.setColor(Globals.palette[1]);
            // The signs show the direction of the transfer: + on seat 0's line when currentPlayer
            // is 0, - otherwise.
            if (this.currentPlayer == 0) {
               g.drawString("+", 36 + Globals.assistTextSprite.getWidth(0) + 5, y2 + (this.windSprites.getHeight(0) + 5) - 2, 20);
               g.drawString("-", 36 + Globals.assistTextSprite.getWidth(0) + 5, y2 - 18 + 160 - 2, 20);
            } else {
               g.drawString("-", 36 + Globals.assistTextSprite.getWidth(0) + 5, y2 + (this.windSprites.getHeight(0) + 5) - 2, 20);
               g.drawString("+", 36 + Globals.assistTextSprite.getWidth(0) + 5, y2 - 18 + 160 - 2, 20);
            }
            Globals.numberDisplay.drawNumber(g, 36 + Globals.assistTextSprite.getWidth(0) + 18 + 5, y2 + (this.windSprites.getHeight(0) + 5) + 2, this.pendingPoints * 10, false, 1);
            Globals.numberDisplay.drawNumber(g, 36 + Globals.assistTextSprite.getWidth(0) + 18 + 5, y2 - 18 + 160 + 2, this.pendingPoints * 10, false, 1);
            break;
         }
         // Fan list: pendingPoints is reset and summed again on every frame, and each nonzero fan
         // is listed with its name frame and value, one line further down each time.
         default: {
            this.pendingPoints = 0;
            this.gameInfoSprites.drawFrameAt(g, 0, (240 - this.gameInfoSprites.getWidth(0)) / 2 - 18, 36);
            int y = 36 + (this.windSprites.getHeight(0) + 5);
            for (int player = 0; player < 2; player++) {
               for (int fan = 0; fan < 42; fan++) {
                  System.out.println(new StringBuffer().append("m_Players[").append(player).append("].m_Tais[")
                        .append(fan).append("] = ").append(this.players[player].fanScores[fan]).toString());
                  if (this.players[player].fanScores[fan] != 0) {
                     // Fans are scanned from 0 upward; a nonzero fan 0..14 is listed alone and
                     // ends the scan. Example: fan 5 = 16 with fan 20 = 2 lists only fan 5,
                     // pendingPoints 16; fans 20 = 2 and 30 = 1 list both, pendingPoints 3, shown
                     // as 30 in state 14.
                     if (fan <= 14) {
                        limitReached = true;
                     }
                     g.setColor(Globals.palette[1]);
                     if (!limitReached || fan <= 14) {
                        this.pendingPoints += this.players[player].fanScores[fan];
                        this.windSprites.drawFrameAt(g, fan, 18, y);
                        Globals.numberDisplay.drawNumber(g, 36 + this.windSprites.getWidth(0) + 10 - 18, y + 3, this.players[player].fanScores[fan], false, 1);
                        y += this.windSprites.getHeight(0) + 5;
                     }
                     anyScore = true;
                     if (limitReached) {
                        break;
                     }
                  }
               }
            }
            break;
         }
      }
      if (!anyScore) {
         return true;
      }
      return false;
   }

   /**
    * Draws six buttons in a centred row of cells w + 6 wide, where w is the frame width: with w =
    * 30 the row is 216 wide and button i starts at 12 + 36 × i. Enabled buttons use frames 0..5,
    * disabled ones 6..11, and the selected one gets a highlighted panel.
    */
   private void drawCmdMenu(Graphics g) {
      for (int i = 0; i < 6; i++) {
         if (i != this.menuSelection) {
            Globals.drawTiledPanel(g, Globals.menuBack1, (240 - (this.cmdMenuSprites.getWidth(0) + 6) * 6) / 2 + (this.cmdMenuSprites.getWidth(0) + 6) * i,
                  (320 - (this.cmdMenuSprites.getHeight(0) + 6) * 6) / 2 + 6 * this.cmdMenuSprites.getHeight(0) + 20, this.cmdMenuSprites.getWidth(0) + 6, this.cmdMenuSprites.getHeight(0) + 6, 2, Globals.palette[0]);
         }
         if (this.menuEnabled[i]) {
            this.cmdMenuSprites.drawFrameAt(g, i, (240 - (this.cmdMenuSprites.getWidth(0) + 6) * 6) / 2 + (this.cmdMenuSprites.getWidth(0) + 6) * i + 3,
                  (320 - (this.cmdMenuSprites.getHeight(0) + 6) * 6) / 2 + 6 * this.cmdMenuSprites.getHeight(0) + 3 + 20);
         } else {
            this.cmdMenuSprites.drawFrameAt(g, i + 6, (240 - (this.cmdMenuSprites.getWidth(0) + 6) * 6) / 2 + (this.cmdMenuSprites.getWidth(0) + 6) * i + 3,
                  (320 - (this.cmdMenuSprites.getHeight(0) + 6) * 6) / 2 + 6 * this.cmdMenuSprites.getHeight(0) + 3 + 20);
         }
      }
      if (this.menuSelection >= 0) {
         Globals.drawTiledPanel(g, Globals.menuBack1, (240 - (this.cmdMenuSprites.getWidth(0) + 6) * 6) / 2 + (this.cmdMenuSprites.getWidth(0) + 6) * this.menuSelection,
               (320 - (this.cmdMenuSprites.getHeight(0) + 6) * 6) / 2 + 6 * this.cmdMenuSprites.getHeight(0) + 20, this.cmdMenuSprites.getWidth(0) + 6, this.cmdMenuSprites.getHeight(0) + 6, 2, Globals.palette[1]);
         this.cmdMenuSprites.drawFrameAt(g, this.menuSelection, (240 - (this.cmdMenuSprites.getWidth(0) + 6) * 6) / 2 + (this.cmdMenuSprites.getWidth(0) + 6) * this.menuSelection + 3,
               (320 - (this.cmdMenuSprites.getHeight(0) + 6) * 6) / 2 + 6 * this.cmdMenuSprites.getHeight(0) + 3 + 20);
      }
      this.gameSysSprites.drawFrameAt(g, 1, 240 - this.gameSysSprites.getWidth(0), 320 - this.gameSysSprites.getHeight(0));
   }

   /**
    * Keys for an open command menu: -7 cancels, -6 or fire confirms, left and right move to the
    * next enabled button.
    */
   private void handleCmdKey(int keyCode) {
      int gameAction = super.canvas.getGameAction(keyCode);
      boolean confirm = false;
      switch (gameAction) {
         case -7:
            this.confirmMenu(false);
            break;
         case -6:
            confirm = true;
            break;
         default:
            break;
      }
      switch (gameAction) {
         // The search wraps around all six buttons and stops on the first enabled one; with none
         // enabled it comes back to the same index.
         case 2:
            if (this.menuSelection >= 0) {
               for (int i = 0; i < 6; i++) {
                  this.menuSelection = (this.menuSelection + 6 - 1) % 6;
                  if (this.menuEnabled[this.menuSelection]) {
                     System.out.println(new StringBuffer().append("m_CmdMenuButtonEnabled[").append(this.menuSelection)
                           .append("] = ").append(this.menuEnabled[this.menuSelection]).toString());
                     break;
                  }
               }
            }
            break;
         case 5:
            if (this.menuSelection >= 0) {
               for (int i = 0; i < 6; i++) {
                  this.menuSelection = (this.menuSelection + 1) % 6;
                  if (this.menuEnabled[this.menuSelection]) {
                     System.out.println(new StringBuffer().append("m_CmdMenuButtonEnabled[").append(this.menuSelection)
                           .append("] = ").append(this.menuEnabled[this.menuSelection]).toString());
                     break;
                  }
               }
            }
            break;
         case 8:
            confirm = true;
            break;
         default:
            break;
      }
      if (confirm) {
         this.confirmMenu(true);
      }
   }

   /**
    * On cancel in claim mode (2), the responder is set to pass. In mode 1 the choice runs right
    * away; in mode 2 it only records a decision that resolveClaims then acts on.
    */
   private void confirmMenu(boolean confirmed) {
      if (!confirmed) {
         if (2 == this.menuMode) {
            this.players[this.processorOrder[this.processorStep]].decision = 0;
         }
         this.menuSelection = -1;
      } else {
         // Confirming with no selection (-1) closes the menu in mode 1 and passes in mode 2.
         this.players[this.currentPlayer].choiceIndex = 0;
         switch (this.menuMode) {
            case 1:
               switch (this.menuSelection) {
                  // Kong: a single option is made at once and a replacement draw follows (state
                  // 5); several open the choice of state 10 with the cursors on the first option.
                  case 2:
                     if (this.players[this.currentPlayer].choiceCount == 1) {
                        this.players[this.currentPlayer].kong(this.players[this.currentPlayer].choiceTiles[0]);
                        this.changeState((byte) 5);
                        this.players[this.currentPlayer].actionIcon = 2;
                        Globals.musicTrack = 3;
                        super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
                        break;
                     }
                     this.setCursor((byte) 0, this.players[this.currentPlayer]);
                     this.changeState((byte) 10);
                     break;
                  // Ting: a hand not yet in ting marks the declaration and shows its marker (26)
                  // before the discard; a hand already in ting goes back to discarding.
                  case 3:
                     if (this.players[this.currentPlayer].tingTurn < 0) {
                        this.players[this.currentPlayer].declaringTing = true;
                        this.settleIndex = 0;
                        this.changeState((byte) 26);
                        break;
                     }
                     this.cursorPositions[0] = 13;
                     this.changeState((byte) 6);
                     break;
                  // Hu: checked again before declaring; a pending ting declaration is dropped and
                  // the win goes through state 27.
                  case 4:
                     if ((this.players[this.currentPlayer].skillMask & 2) == 0 && this.players[this.currentPlayer].checkHu(0) != 0) {
                        if (this.players[this.currentPlayer].declaringTing) {
                           this.players[this.currentPlayer].declaringTing = false;
                           this.changeState((byte) 27);
                        } else {
                           this.declareWin();
                        }
                     }
                     break;
                  // The skill button opens the skill menu (20).
                  case 5:
                     this.changeState((byte) 20);
                     break;
                  default:
                     break;
               }
               break;
            case 2:
               // Claim mode only records the answer; resolveClaims acts on it on the next tick of
               // state 4.
               switch (this.menuSelection) {
                  case 0:
                     this.players[this.processorOrder[this.processorStep]].decision = 1;
                     break;
                  case 1:
                     this.players[this.processorOrder[this.processorStep]].decision = 2;
                     break;
                  case 2:
                     this.players[this.processorOrder[this.processorStep]].decision = 4;
                     break;
                  case 4:
                     this.players[this.processorOrder[this.processorStep]].decision = 8;
                     break;
                  default:
                     this.players[this.processorOrder[this.processorStep]].decision = 0;
                     break;
               }
               break;
            default:
               break;
         }
      }
      this.setCmdMenu((byte) 0);
   }

   /**
    * Selects kong option choice and raises up to four hand slots holding that tile; unused entries
    * repeat the first slot. Example: tiles in slots 5..8 give [5, 6, 7, 8]; one tile in slot 9
    * gives [9, 9, 9, 9].
    */
   private void setCursor(byte choice, PlayerHand hand) {
      byte count = 0;
      hand.choiceIndex = choice;
      for (int i = 0; i < hand.tileCount && count < 4; i++) {
         if (hand.hand[i] == hand.choiceTiles[hand.choiceIndex]) {
            this.cursorPositions[count++] = (short) i;
         }
      }
      while (count < 4) {
         this.cursorPositions[count++] = this.cursorPositions[0];
      }
   }

   /**
    * Makes currentPlayer the winner; for seat 0 the win animation (12) starts here. The win icon
    * is 3 after a pung claim (pongFlag) and 4 otherwise, skipped for the opponent while
    * discardedOnce holds.
    */
   private void declareWin() {
      this.winnerIndex = (short) this.currentPlayer;
      if (this.currentPlayer == 0) {
         this.changeState((byte) 12);
      }
      if (this.currentPlayer != this.opponentIndex || !this.discardedOnce) {
         this.players[this.currentPlayer].actionIcon = this.players[this.currentPlayer].pongFlag ? 3 : 4;
         Globals.musicTrack = 5;
         super.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
      }
   }

   /**
    * Ends a round: keeps the streak, moves the deal, lowers roundsLeft, then either pays out the
    * match or starts the next round through the dialog or the deal.
    */
   private void endRound() {
      this.discardCount = 0;
      this.counter = 0;
      if (this.roundResult == 0) {
         if (this.winnerIndex == 0 && this.players[0].fanScores[this.lastTileIndex] > 0) {
            this.changeState((byte) 15);
            return;
         }
         return;
      }
      // A win by seat 0 extends the streak and maxStreak; a win by the opponent resets it, a round
      // without a winner leaves it.
      if (this.winnerIndex == 0) {
         this.streak++;
         if (this.maxStreak < this.streak) {
            this.maxStreak = this.streak;
         }
      } else if (this.winnerIndex == this.opponentIndex) {
         this.streak = 0;
      }
      // Seat 0 at or below zero stops here; the opponent at or below zero leads to state 16.
      if (this.players[0].score <= 0) {
         return;
      }
      if (this.players[this.opponentIndex].score <= 0) {
         this.changeState((byte) 16);
         return;
      }
      // The deal passes on unless the dealer won, and also after a round without a winner
      // (winnerIndex -1): dealer 0 with winner 1 makes seat 1 the dealer.
      if (this.winnerIndex != this.dealerIndex) {
         this.dealerIndex = this.nextPlayer(this.dealerIndex);
         System.out.println(new StringBuffer().append("m_nDealer = ").append(this.dealerIndex).toString());
      }
      System.out.println(new StringBuffer().append("m_nProcessorIndex = ").append(this.processorIndex).toString());
      System.out.println(new StringBuffer().append("m_nWinner = ").append(this.winnerIndex).toString());
      System.out.println(new StringBuffer().append("m_nDealer = ").append(this.dealerIndex).toString());
      this.firstRound = true;
      this.roundActive = false;
      this.selectedColumn = 0;
      this.selectedRow = 0;
      this.menuOpen = false;
      this.menuMode = 0;
      // Outside a match roundsLeft starts at 0, so it turns negative here, the payout below is
      // skipped and the next deal starts at once.
      this.roundsLeft--;
      // The last round pays out. In stage play the winner moves to the next stage and a loss sets
      // stage 4. Outside stage play, money changes by the bet: double it if the opponent's slot
      // value fell to zero or below, half of it is lost when playerData.finished is set.
      if (this.roundsLeft == 0) {
         if (super.canvas.game.getPendingCount() > 0) {
            if (super.canvas.game.getSlotValue((byte) 0) > super.canvas.game.getSlotValue((byte) 1)) {
               super.canvas.cardBattle.resultTier = (byte) (super.canvas.cardBattle.resultTier + 1);
               super.canvas.game.playerData.setTime(super.canvas.game.playerData.timeBudget + super.canvas.game.getWinValue());
               super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].enabled = true;
            } else {
               super.canvas.cardBattle.resultTier = 4;
            }
            super.canvas.cardBattle.selectLevel((byte) (super.canvas.game.getPendingCount() - 1));
         } else {
            if (super.canvas.game.getSlotValue((byte) 0) > super.canvas.game.getSlotValue((byte) 1)) {
               if (super.canvas.game.getSlotValue((byte) 1) > 0) {
                  super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit + super.canvas.game.getBet();
               } else {
                  super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit + (super.canvas.game.getBet() << 1);
               }
               super.canvas.game.playerData.setTime(super.canvas.game.playerData.timeBudget + super.canvas.game.getWinValue());
               super.canvas.game.characters[super.canvas.game.getSeatCharacter((byte) 1)].enabled = true;
            } else if (super.canvas.game.playerData.finished) {
               super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - super.canvas.game.getBet() / 2;
            } else {
               super.canvas.game.playerData.timeLimit = super.canvas.game.playerData.timeLimit - super.canvas.game.getBet();
            }
            super.canvas.cardBattle.loadStage((byte) (super.canvas.game.getSelectedCard() + 1), super.canvas.game.getSelectedSlot());
         }
      } else if (this.flag) {
         this.changeState((byte) 97);
      } else {
         this.changeState((byte) 0);
      }
      // Outside a match both slot values start every round at 10000.
      if (!this.flag) {
         super.canvas.game.setSlotValue((byte) 0, 10000);
         super.canvas.game.setSlotValue((byte) 1, 10000);
      }
   }

   /**
    * Stores a new three-entry array holding the first three names; names must have at least three
    * entries.
    */
   public final void setPlayerNames(String[] names) {
      if (this.playerNames != null) {
         this.playerNames = null;
      }
      this.playerNames = new String[3];
      for (int i = 0; i < 3; i++) {
         this.playerNames[i] = names[i];
      }
   }

   /**
    * Replaces each marked tile of seat 0 with a random wall tile, clears the marks, sorts the hand
    * and starts the first turn the same way state 2 does.
    */
   private void discardSelected() {
      for (int i = 0; i < 14; i++) {
         if (this.selectedFlags[i]) {
            this.players[0].hand[i] = this.takeTileFromPool(-1);
         }
      }
      for (int i = 0; i < 14; i++) {
         this.selectedFlags[i] = false;
      }
      this.players[0].sortTiles();
      if (this.players[this.dealerIndex].aiControlled) {
         this.changeState((byte) 28);
         return;
      }
      this.changeState((byte) 6);
   }

   /**
    * Fire makes the kong with the highlighted option and draws a replacement (state 5); cancel
    * returns to discarding with the cursor on slot 13.
    */
   private void confirmKong(boolean confirmed) {
      if (confirmed) {
         this.players[this.currentPlayer].kong(this.players[this.currentPlayer].choiceTiles[this.players[this.currentPlayer].choiceIndex]);
         this.changeState((byte) 5);
         return;
      }
      this.cursorPositions[0] = 13;
      this.changeState((byte) 6);
   }

   /**
    * Fire takes the discard off the table, makes the highlighted chow with 14 tiles and announces
    * it (state 8), which later returns to state 6 for the discard. Cancel lets the claimer draw
    * instead (state 5), since currentPlayer is already the claimer.
    */
   private void confirmChow(boolean confirmed) {
      if (confirmed) {
         this.popLastTile();
         this.players[this.processorIndex].chow(this.players[this.processorIndex].choiceTiles[this.players[this.processorIndex].choiceIndex]);
         this.players[this.processorIndex].tileCount = 14;
         this.players[this.processorIndex].sortTiles();
         this.cursorPositions[0] = 13;
         if (this.handlePlayerMeld()) {
            return;
         }
         this.changeState((byte) 6);
         return;
      }
      this.changeState((byte) 5);
   }
}
