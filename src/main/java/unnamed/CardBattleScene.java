/*
 * Runs the opponent-selection screen that comes before a match at the table, and the duel and
 * bracket result screens between rounds, then hands control to the table or round scene. loadStage
 * builds the opponent ids from a room's fixed label list plus a random draw from a numbered pool,
 * while selectLevel restores them from a stored roomPlayers entry; one of them must run before
 * init, which reads the first card's title. stageType picks one of four layouts (a scrollable
 * opponent list, a duel, an eight-seat bracket, a profile with a title grid). resultTier, which
 * this class only ever clears to 0, picks the round or result drawn inside the duel and bracket
 * layouts. paint draws the chosen layout, update applies SMS, purchase and item results stored on
 * canvas.game, and keyPressed passes each key through a fixed chain of modal checks before it
 * moves the cursor or starts a match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardBattleScene extends BaseScene {
  /**
   * Layout selector: 0 is the scrollable opponent list, 1 the duel, 2 the bracket, 3 the profile
   * with the title grid. loadStage sets it to the room's startY minus one, selectLevel copies a
   * stored value, and init forces 3 once every title has been visited.
   */
  private byte stageType;
  /**
   * Round or result shown inside stageType 1 and 2. In the duel, 0 is the match-up, 1 the champion
   * screen and 4 the failure screen. In the bracket, 0 to 2 are the three rounds, 3 is the
   * champion screen and 4 the failure screen. On a load that rearranges, a non-zero value selects
   * the arrangeCards mode; otherwise the loaders reset it to 0.
   */
  byte resultTier;
  /**
   * Number of opponent ids, and so the length of cardIds once a loader has run.
   */
  private byte cardCount;
  /**
   * Selected row among the at most three visible rows of stageType 0; the selected card is
   * cardIds[cursorIndex + scrollOffset].
   */
  private byte cursorIndex;
  /**
   * How far the list can scroll: cardCount minus 3, or 0 when every card fits. With five cards it
   * is 2, so the last window shows cards 2 to 4.
   */
  private byte maxScroll;
  /**
   * Index into cardIds of the card shown in the top visible row.
   */
  private byte scrollOffset;
  private byte areaIndex;
  private byte levelIndex;
  /**
   * Opponent character ids, used both as frame numbers for headIconSprite and as indexes into
   * game.characters.
   */
  private byte[] cardIds;
  /**
   * First id of the random pool, parsed from the room description.
   */
  private byte cardBase;
  /**
   * Size of the random pool as parsed by parseCardRange.
   */
  private byte cardRange;
  /**
   * Passed to game.setPendingCount when a match starts; loadStage sets it to 0 and selectLevel to
   * the entry number plus one.
   */
  private byte levelNumber;
  private TextBox messageBox;
  /**
   * Counts update calls while stageType is 3; once it passes 200, update leaves for the main menu.
   */
  private int idleTicks;
  private Image vsImage;
  private Image backImage;
  private Sprite roomPanel;
  /**
   * Panel colour of the opponent rows in stageType 0, chosen by setAccentColor.
   */
  private int accentColor;
  /**
   * Passed to table.setCount when a match starts.
   */
  byte skillNumber;
  /**
   * True while the slide opened from the list or result screens waits for confirm or back. update
   * clears it only once the slide is both closed and at height 0.
   */
  private boolean actionMenuOpen;
  /**
   * True while the level-up message opened by init is showing; the next key press, or the slide
   * reaching height 0, clears it.
   */
  private boolean levelUpPending;
  /**
   * Set by init when timeLimit is negative. While it is set, paint draws the slide with
   * drawSlide's flag true, and update turns a purchase into SMS billing.
   */
  private boolean bankrupt;
  /**
   * Makes the next key press do nothing but close the slide and then either lift itemLocked[2]
   * (when message 36 is shown) or leave for the main menu.
   */
  private boolean confirmPending;

  /**
   * Prepares the scene after loadStage or selectLevel. It resets the cursor and flags, loads
   * images, builds the room-title sprite and the message box for the first card, then opens at
   * most one startup slide. cardIds must hold at least one entry, because the message box reads
   * cardIds[0].
   */
  public final void init()
  {
    this.bankrupt = false;
    this.actionMenuOpen = false;
    this.levelUpPending = false;
    this.cursorIndex = 0;
    this.scrollOffset = 0;
    // Three rows fit on screen. For example, cardCount 5 gives maxScroll 2, and cardCount 2 gives
    // 0.
    if (this.cardCount > 3)
    {
      this.maxScroll = ((byte)(this.cardCount - 3));
    }
    else
    {
      this.maxScroll = 0;
    }
    this.vsImage = GameCanvas2.loadImage("/vs.png");
    this.backImage = GameCanvas2.loadImage("/back.png");
    // roomPanel needs one frame per room, so the six per-area room counts are summed into its
    // frame count; paint later uses a room's type as the frame number.
    int roomTotal = 0;
    this.confirmPending = false;
    for (int i = 0; i < 6; i++)
    {
      roomTotal += Globals.roomCounts[i];
      System.out.println(new StringBuffer().append("CGlobal.m_RoomNumber[").append(i).append("] = ").append(Globals.roomCounts[i]).toString());
    }
    this.roomPanel = new Sprite();
    this.roomPanel.loadFrames("/room1.png", 1, roomTotal, 0);
    // Selects music track 0 and applies it at the current volume.
    Globals.musicTrack = 0;
    this.canvas.game.adjustVolume(Globals.volume, Globals.musicTrack);
    this.messageBox = new TextBox();
    // The text box sits inside the dialog strip above the bottom bar, 18 px from the left and 231
    // px wide. It starts with the title of the card under cursor 0.
    this.messageBox.setText(this.canvas.game.characters[this.cardIds[(this.cursorIndex + this.scrollOffset)]].title, 18, 320 - Globals.bottomBarHeight + 5 - Globals.dialogBackground.getHeight(), 231, Globals.dialogBackground.getHeight() - 10, 0, Globals.palette[1], 20, false);
    // Only one startup slide opens. The locked-item notice comes first, then a negative timeLimit,
    // then a level above the recorded pending action.
    if (Globals.itemLocked[2])
    {
      this.canvas.game.setMessageIndex(27);
      if (!this.canvas.game.isSlideOpen()) {
        this.canvas.game.toggleSlide();
      }
    }
    else
    {
      // A negative timeLimit marks the player bankrupt. It also makes keyPressed leave for the
      // main menu once a key gets past the earlier checks.
      if (this.canvas.game.playerData.timeLimit < 0)
      {
        this.canvas.game.setMessageIndex(12);
        this.canvas.game.setMessageText(Dialog.dialogTexts[35]);
        this.canvas.game.toggleSlide();
        this.bankrupt = true;
      }
      else if (this.canvas.game.playerData.computeLevel() > this.canvas.game.getPendingAction())
      {
        // The new level is recorded so that its message opens only once. The message index is 15
        // plus the level, so level 3 shows message 18.
        this.canvas.game.setPendingAction(this.canvas.game.playerData.computeLevel());
        this.levelUpPending = true;
        this.canvas.game.setMessageIndex(15 + this.canvas.game.playerData.computeLevel());
        this.canvas.game.toggleSlide();
      }
    }
    // Reads start-note flag 0 only while the game object is not yet marked ready.
    if (!this.canvas.game.ready) {
      this.canvas.game.readStartNoteFlag((byte)0);
    }
    // The profile layout replaces whatever layout the loader chose once all titleCount visited
    // flags are set. The loop stops at the first unvisited title.
    boolean allVisited = true;
    for (int j = 0; j < this.canvas.game.titleCount; j++) {
      if (!this.canvas.game.playerData.visited[j])
      {
        allVisited = false;
        break;
      }
    }
    if (allVisited) {
      this.stageType = 3;
    }
    this.canvas.game.setOwnTurn(false);
  }

  /**
   * Drops the images, sprite and message box, clearing the box text first. init must run again
   * before the next paint or key press, since those read these fields.
   */
  public final void release()
  {
    this.vsImage = null;
    this.backImage = null;
    this.roomPanel = null;
    this.messageBox.text = "";
    this.messageBox = null;
  }

  /**
   * Draws in layers: the tiled background, the stageType layout, and then, except in stageType 3,
   * the dialog strip, reward line, message box, soft-key buttons, game menus and at most one
   * slide. Every coordinate assumes a 240 by 320 screen.
   */
  public final void paint(Graphics g)
  {
    // When the SMS screen takes the frame, nothing else is drawn.
    if (this.canvas.game.isSmsAvailable(g)) {
      return;
    }
    g.setColor(Globals.palette[0]);
    g.fillRect(0, 0, 240, 320);

    // Tile counts round up so partial tiles cover the edge. A 50 px wide image gives 240 % 50 =
    // 40, so 240 / 50 + 1 = 5 columns.
    byte tileCols = (byte)(240 % this.backImage.getWidth() != 0 ? 240 / this.backImage.getWidth() + 1 : 240 / this.backImage.getWidth());

    byte tileRows = (byte)(320 % this.backImage.getHeight() != 0 ? 320 / this.backImage.getHeight() + 1 : 320 / this.backImage.getHeight());

    for (int i = 0; i < tileCols; i++) {
      for (int j = 0; j < tileRows; j++) {
        g.drawImage(this.backImage, i * this.backImage.getWidth(), j * this.backImage.getHeight(), 20);
      }
    }
    // While the player intro is open, it is drawn over the background instead of any layout.
    if (this.canvas.game.playerIntroOpen)
    {
      this.canvas.game.drawGameScreen(g);
      return;
    }
    switch (this.stageType)
    {
    case 0:
      // Header strip. The timeLimit number is right-aligned with 18 px to spare, and frame 2 of
      // assistTextSprite sits 5 px left of it; both x values use the width of the number rendered
      // as text.
      Globals.drawTiledPanel(g, Globals.menuBack2, 0, 0, 240, Globals.assistTextSprite.getHeight(0) + 6, 2, Globals.palette[0]);

      Globals.assistTextSprite.drawFrameAt(g, 2, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(this.canvas.game.playerData.timeLimit)) + 18) - Globals.assistTextSprite.getWidth(0) - 5, 3);

      Globals.numberDisplay.drawNumber(g, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(this.canvas.game.playerData.timeLimit)) + 18), (Globals.assistTextSprite.getHeight(0) + 6 - Globals.numberDisplay.itemHeight) / 2, this.canvas.game.playerData.timeLimit, false, 1);

      // At most three rows are drawn; cardCount 2 draws two.
      byte displayCount = 0;
      if (this.cardCount > 3)
        displayCount = 3;
      else {
        displayCount = this.cardCount;
      }
      // Row height is the icon height plus 8, but at least 42. A 30 px icon gives 38, so rows are
      // 42 px high with 3 px gaps.
      int cellHeight = 8 + Globals.headIconSprite.getHeight(0) > 42 ? 8 + Globals.headIconSprite.getHeight(0) : 42;
      // Row i shows cardIds[i + scrollOffset], so scrolling shifts which ids fill the three rows.
      for (int i = 0; i < displayCount; i++) {
        Globals.drawTiledPanel(g, Globals.menuBack0, 0, Globals.assistTextSprite.getHeight(0) + 4 + 3 + (cellHeight + 3) * i, 240, cellHeight, 2, this.accentColor);

        Globals.drawTiledPanel(g, Globals.menuBack0, 12, Globals.assistTextSprite.getHeight(0) + 4 + 3 + (cellHeight + 3) * i + (cellHeight - (Globals.headIconSprite.getHeight(0) + 4)) / 2, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, this.cardIds[(i + this.scrollOffset)], 16, Globals.assistTextSprite.getHeight(0) + 4 + 3 + (cellHeight + 3) * i + (cellHeight - (Globals.headIconSprite.getHeight(0) - 4)) / 2);

        // A character whose enabled flag is set gets lostImage over the lower right corner of its
        // icon.
        if (this.canvas.game.characters[this.cardIds[(i + this.scrollOffset)]].enabled) {
          g.drawImage(Globals.lostImage, 14 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), Globals.assistTextSprite.getHeight(0) + 10 + 3 + (cellHeight + 3) * i + (cellHeight - (Globals.headIconSprite.getHeight(0) + 4)) / 2 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
        }

        g.setColor(Globals.palette[1]);

        Globals.nameSprite.drawFrameAt(g, this.canvas.game.characters[this.cardIds[(i + this.scrollOffset)]].mode, 14 + Globals.headIconSprite.getWidth(0) + 4 + 12, Globals.assistTextSprite.getHeight(0) + 12 + 3 + (cellHeight + 3) * i);

        // A score of -1 means no title frame is drawn after the name.
        if (this.canvas.game.characters[this.cardIds[(i + this.scrollOffset)]].score != -1) {
          Globals.titleSprite.drawFrameAt(g, this.canvas.game.characters[this.cardIds[(i + this.scrollOffset)]].score, 14 + Globals.headIconSprite.getWidth(0) + 4 + 12 + Globals.nameSprite.getWidth(0), Globals.assistTextSprite.getHeight(0) + 12 + 3 + (cellHeight + 3) * i);
        }

        Globals.assistTextSprite.drawFrameAt(g, 6, 14 + Globals.headIconSprite.getWidth(0) + 4 + 12, Globals.assistTextSprite.getHeight(0) + 12 + 3 + (cellHeight + 3) * i + 18);

        Globals.numberDisplay.drawNumber(g, 14 + Globals.headIconSprite.getWidth(0) + 4 + 12 + Globals.assistTextSprite.getWidth(0) + 5, Globals.assistTextSprite.getHeight(0) + 12 + 3 + (cellHeight + 3) * i + 18 + 3, this.canvas.game.characters[this.cardIds[(i + this.scrollOffset)]].levelCount, false, 1);

        Globals.assistTextSprite.drawFrameAt(g, 1, 14 + Globals.headIconSprite.getWidth(0) + 4 + 12 + Globals.nameSprite.getWidth(0), Globals.assistTextSprite.getHeight(0) + 12 + 3 + (cellHeight + 3) * i + 18);

        // Shows the room limit plus this character's health, the same sum keyPressed passes to
        // setBet when the match starts.
        Globals.numberDisplay.drawNumber(g, 14 + Globals.headIconSprite.getWidth(0) + 4 + 12 + Globals.nameSprite.getWidth(0) + Globals.assistTextSprite.getWidth(0) + 5, Globals.assistTextSprite.getHeight(0) + 12 + 3 + (cellHeight + 3) * i + 18 + 3, this.canvas.game.rooms[this.areaIndex][this.levelIndex].limit + this.canvas.game.characters[this.cardIds[(i + this.scrollOffset)]].health, false, 1);

        // The arrow is drawn only beside the selected row, and it advances one animation frame per
        // paint.
        if (this.cursorIndex == i) {
          Globals.boultEffectSprite.drawFrame(g, 0, Globals.assistTextSprite.getHeight(0) + 8 + 3 + (cellHeight + 3) * this.cursorIndex + 3);

          Globals.boultEffectSprite.nextFrame();
        }
      }

      break;
    case 1:
      // Duel layout. The room-title sprite is centred near the top in a panel 30 px wider than it,
      // and the room type picks the frame.
      Globals.drawTiledPanel(g, Globals.menuBack2, (240 - this.roomPanel.getWidth(0) - 30) / 2, this.roomPanel.getHeight(0), this.roomPanel.getWidth(0) + 30, this.roomPanel.getHeight(0) + 6, 2, Globals.palette[0]);

      this.roomPanel.drawFrameAt(g, this.canvas.game.rooms[this.areaIndex][this.levelIndex].type, (240 - this.roomPanel.getWidth(0)) / 2, this.roomPanel.getHeight(0) + 3);

      switch (this.resultTier) {
      case 0:
      {
        // Gap that places the two icon panels symmetrically about x = 120. With a 30 px icon, (240
        // - 144) / 4 = 24, so the left panel spans 58 to 96 and the right panel spans 144 to 182.
        int i = (240 - ((Globals.headIconSprite.getWidth(0) + 6) * 2 << 1)) / 4;

        int x = 120 - (Globals.headIconSprite.getWidth(0) + 8) - i;
        int y = (320 - Globals.dialogBackground.getHeight()) / 2;
        Globals.drawTiledPanel(g, Globals.menuBack0, x, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.drawTiledPanel(g, Globals.menuBack0, x + (i << 1) + Globals.headIconSprite.getWidth(0) + 8, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        // Frame 0 is the player's own icon; in this layout the opponent is cardIds[0].
        Globals.headIconSprite.drawFrameAt(g, 0, x + 4, y + 4);
        Globals.headIconSprite.drawFrameAt(g, this.cardIds[0], x + (i << 1) + Globals.headIconSprite.getWidth(0) + 8 + 4, y + 4);

        if (this.canvas.game.characters[this.cardIds[0]].enabled) {
          g.drawImage(Globals.lostImage, x + 3 + (i << 1) + Globals.headIconSprite.getWidth(0) + 8 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
        }

        g.drawImage(this.vsImage, (240 - this.vsImage.getWidth()) / 2, y + 3 + (Globals.headIconSprite.getHeight(0) - this.vsImage.getHeight()) / 2, 20);

        break;
      }
      // Champion screen: the player icon is centred, the player's name sits below it and the
      // champion text above it.
      case 1:
        Globals.drawTiledPanel(g, Globals.menuBack0, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 4, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, 0, 120, (320 - Globals.headIconSprite.getHeight(0)) / 2);

        g.setColor(Globals.palette[1]);
        g.drawString(this.canvas.game.playerData.name, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 3 + Globals.headIconSprite.getHeight(0) + 6, 20);

        g.drawString("恭喜获得冠军", (240 - GameCanvas2.gameFont.stringWidth("恭喜获得冠军")) / 2, (320 - Globals.headIconSprite.getHeight(0) - 6 - 72) / 2, 20);

        break;
      // Failure screen, drawn like the champion screen but with the other text. Tiers 2 and 3 draw
      // nothing in the duel.
      case 4:
        Globals.drawTiledPanel(g, Globals.menuBack0, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 4, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, 0, 120, (320 - Globals.headIconSprite.getHeight(0)) / 2);

        g.setColor(Globals.palette[1]);
        g.drawString(this.canvas.game.playerData.name, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 3 + Globals.headIconSprite.getHeight(0) + 6, 20);

        g.drawString("挑战失败，请继续努力", (240 - GameCanvas2.gameFont.stringWidth("挑战失败，请继续努力")) / 2, (320 - Globals.headIconSprite.getHeight(0) - 6 - 72) / 2, 20);
      }

      break;
    case 2:
      // Bracket layout; resultTier selects which round of the eight seats is drawn.
      Globals.drawTiledPanel(g, Globals.menuBack2, (240 - this.roomPanel.getWidth(0) - 30) / 2, this.roomPanel.getHeight(0), this.roomPanel.getWidth(0) + 30, this.roomPanel.getHeight(0) + 6, 2, Globals.palette[0]);

      this.roomPanel.drawFrameAt(g, this.canvas.game.rooms[this.areaIndex][this.levelIndex].type, (240 - this.roomPanel.getWidth(0)) / 2, this.roomPanel.getHeight(0) + 3);

      g.setColor(Globals.palette[1]);
      switch (this.resultTier) {
      case 0:
      {
        // The gap is half the duel's, because four panels share a row. With a 30 px icon, (240 -
        // 144) / 8 = 12, so the panels start at 12, 72, 132 and 192.
        int padding = (240 - ((Globals.headIconSprite.getWidth(0) + 6) * 2 << 1)) / 8;

        int x = padding;
        // The first row starts four title heights down; the second row sits an icon height plus 20
        // px lower.
        int y = this.roomPanel.getHeight(0) << 2;
        // Row 0 seats the player, then cardIds 0, 1 and 2. Row 1 seats cardIds 3 to 6 through the
        // indexes i*4-1 to i*4+2, so this tier reads seven ids.
        for (int i = 0; i < 2; i++) {
          if (i > 0) {
            y += Globals.headIconSprite.getHeight(0) + 20;
          }
          Globals.drawTiledPanel(g, Globals.menuBack0, x, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

          Globals.drawTiledPanel(g, Globals.menuBack0, x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

          Globals.drawTiledPanel(g, Globals.menuBack0, x + (padding << 2) + (Globals.headIconSprite.getWidth(0) + 6 << 1), y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

          Globals.drawTiledPanel(g, Globals.menuBack0, x + padding * 6 + (Globals.headIconSprite.getWidth(0) + 6) * 3, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

          if (i == 0) {
            Globals.headIconSprite.drawFrameAt(g, 0, x + 4, y + 4);
          } else {
            Globals.headIconSprite.drawFrameAt(g, this.cardIds[((i << 2) - 1)], x + 4, y + 4);

            if (this.canvas.game.characters[this.cardIds[((i << 2) - 1)]].enabled) {
              g.drawImage(Globals.lostImage, x + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
            }
          }
          Globals.headIconSprite.drawFrameAt(g, this.cardIds[i << 2], x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6 + 4, y + 4);

          if (this.canvas.game.characters[this.cardIds[(i << 2)]].enabled) {
            g.drawImage(Globals.lostImage, x + 3 + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
          }

          Globals.headIconSprite.drawFrameAt(g, this.cardIds[((i << 2) + 1)], x + (padding << 2) + (Globals.headIconSprite.getWidth(0) + 6 << 1) + 4, y + 4);

          if (this.canvas.game.characters[this.cardIds[((i << 2) + 1)]].enabled) {
            g.drawImage(Globals.lostImage, x + (padding << 2) + (Globals.headIconSprite.getWidth(0) + 6 << 1) + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
          }

          Globals.headIconSprite.drawFrameAt(g, this.cardIds[((i << 2) + 2)], x + padding * 6 + (Globals.headIconSprite.getWidth(0) + 6) * 3 + 4, y + 4);

          if (this.canvas.game.characters[this.cardIds[((i << 2) + 2)]].enabled) {
            g.drawImage(Globals.lostImage, x + padding * 6 + (Globals.headIconSprite.getWidth(0) + 6) * 3 + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
          }
          // One vs image is centred in each half of the screen, between the first and second
          // panels and between the third and fourth.
          g.drawImage(this.vsImage, (120 - this.vsImage.getWidth()) / 2, y + 3 + (Globals.headIconSprite.getHeight(0) - this.vsImage.getHeight()) / 2, 20);

          g.drawImage(this.vsImage, (120 - this.vsImage.getWidth()) / 2 + 120, y + 3 + (Globals.headIconSprite.getHeight(0) - this.vsImage.getHeight()) / 2, 20);
        }

        break;
      }
      // Second round: one row of four, with the player against cardIds[0] and cardIds[1] against
      // cardIds[2]. After arrangeCards mode 0, these slots hold the first-round winners.
      case 1:
      {
        int padding = (240 - ((Globals.headIconSprite.getWidth(0) + 6) * 2 << 1)) / 8;

        int x = padding;
        int y = (320 - Globals.dialogBackground.getHeight()) / 2;
        Globals.drawTiledPanel(g, Globals.menuBack0, x, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.drawTiledPanel(g, Globals.menuBack0, x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.drawTiledPanel(g, Globals.menuBack0, x + (padding << 2) + (Globals.headIconSprite.getWidth(0) + 6 << 1), y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.drawTiledPanel(g, Globals.menuBack0, x + padding * 6 + (Globals.headIconSprite.getWidth(0) + 6) * 3, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, 0, x + 4, y + 4);
        Globals.headIconSprite.drawFrameAt(g, this.cardIds[0], x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6 + 4, y + 4);

        if (this.canvas.game.characters[this.cardIds[0]].enabled) {
          g.drawImage(Globals.lostImage, x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6 + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
        }

        Globals.headIconSprite.drawFrameAt(g, this.cardIds[1], x + (padding << 2) + (Globals.headIconSprite.getWidth(0) + 6 << 1) + 4, y + 4);

        if (this.canvas.game.characters[this.cardIds[1]].enabled) {
          g.drawImage(Globals.lostImage, x + (padding << 2) + (Globals.headIconSprite.getWidth(0) + 6 << 1) + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
        }

        Globals.headIconSprite.drawFrameAt(g, this.cardIds[2], x + padding * 6 + (Globals.headIconSprite.getWidth(0) + 6) * 3 + 4, y + 4);

        if (this.canvas.game.characters[this.cardIds[2]].enabled) {
          g.drawImage(Globals.lostImage, x + padding * 6 + (Globals.headIconSprite.getWidth(0) + 6) * 3 + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
        }

        g.drawImage(this.vsImage, (120 - this.vsImage.getWidth()) / 2, y + 3 + (Globals.headIconSprite.getHeight(0) - this.vsImage.getHeight()) / 2, 20);

        g.drawImage(this.vsImage, (120 - this.vsImage.getWidth()) / 2 + 120, y + 3 + (Globals.headIconSprite.getHeight(0) - this.vsImage.getHeight()) / 2, 20);

        break;
      }
      // Final round: the duel-style pair, with the player against cardIds[0].
      case 2:
      {
        int padding = (240 - ((Globals.headIconSprite.getWidth(0) + 6) * 2 << 1)) / 4;

        int x = 120 - (Globals.headIconSprite.getWidth(0) + 8) - padding;
        int y = (320 - Globals.dialogBackground.getHeight()) / 2;
        Globals.drawTiledPanel(g, Globals.menuBack0, x, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.drawTiledPanel(g, Globals.menuBack0, x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6, y, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, 0, x + 4, y + 4);
        Globals.headIconSprite.drawFrameAt(g, this.cardIds[0], x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6 + 4, y + 4);

        if (this.canvas.game.characters[this.cardIds[0]].enabled) {
          g.drawImage(Globals.lostImage, x + (padding << 1) + Globals.headIconSprite.getWidth(0) + 6 + 3 + Globals.headIconSprite.getWidth(0) - Globals.lostImage.getWidth(), y + 3 + Globals.headIconSprite.getHeight(0) - Globals.lostImage.getHeight(), 20);
        }

        g.drawImage(this.vsImage, (240 - this.vsImage.getWidth()) / 2, y + 3 + (Globals.headIconSprite.getHeight(0) - this.vsImage.getHeight()) / 2, 20);

        break;
      }
      // Tiers 3 and 4 are the bracket's champion and failure screens, drawn like the duel's tiers
      // 1 and 4.
      case 3:
        Globals.drawTiledPanel(g, Globals.menuBack0, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 4, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, 0, 120, (320 - Globals.headIconSprite.getHeight(0)) / 2);

        g.setColor(Globals.palette[1]);
        g.drawString(this.canvas.game.playerData.name, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 3 + Globals.headIconSprite.getHeight(0) + 6, 20);

        g.drawString("恭喜获得冠军", (240 - GameCanvas2.gameFont.stringWidth("恭喜获得冠军")) / 2, (320 - Globals.headIconSprite.getHeight(0) - 6 - 72) / 2, 20);

        break;
      case 4:
        Globals.drawTiledPanel(g, Globals.menuBack0, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 4, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

        Globals.headIconSprite.drawFrameAt(g, 0, 120, (320 - Globals.headIconSprite.getHeight(0)) / 2);

        g.setColor(Globals.palette[1]);
        g.drawString(this.canvas.game.playerData.name, 116, (320 - Globals.headIconSprite.getHeight(0)) / 2 - 3 + Globals.headIconSprite.getHeight(0) + 6, 20);

        g.drawString("挑战失败，请继续努力", (240 - GameCanvas2.gameFont.stringWidth("挑战失败，请继续努力")) / 2, (320 - Globals.headIconSprite.getHeight(0) - 6 - 72) / 2, 20);
      }

      break;
    // Profile layout. The player icon is at the top left with the name, level and timeLimit beside
    // it, then a band holds one title frame per title in a grid of three columns.
    case 3:
      Globals.drawTiledPanel(g, Globals.menuBack1, Globals.headIconSprite.getWidth(0) - 4 - 5, Globals.headIconSprite.getHeight(0) - 4, Globals.headIconSprite.getWidth(0) + 8, Globals.headIconSprite.getHeight(0) + 8, 2, Globals.palette[0]);

      Globals.headIconSprite.drawFrameAt(g, 0, Globals.headIconSprite.getWidth(0) - 5, Globals.headIconSprite.getHeight(0));

      g.setColor(Globals.palette[1]);
      g.drawString(new StringBuffer().append(this.canvas.game.playerData.name).append(" LV:").append(this.canvas.game.playerData.computeLevel()).toString(), (Globals.headIconSprite.getWidth(0) << 1) + 10, Globals.headIconSprite.getHeight(0) - 4 + 3, 20);

      g.drawString(new StringBuffer().append("金钱:").append(this.canvas.game.playerData.timeLimit).toString(), (Globals.headIconSprite.getWidth(0) << 1) + 10, Globals.headIconSprite.getHeight(0) - 4 + 6 + 18, 20);

      g.setColor(Globals.palette[2]);
      // The band runs from just below the header down to y = 284. Its top edge is drawn as a
      // double line, and its bottom as lines at 281 and 284.
      g.fillRect(0, Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6), 240, 284 - (Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6)));

      g.setColor(Globals.palette[1]);
      g.drawLine(0, Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6), 240, Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6));

      g.drawLine(0, Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6) + 3, 240, Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6) + 3);

      g.drawLine(0, 284, 240, 284);
      g.drawLine(0, 281, 240, 281);
      // The colour is set to palette[2], the band's fill colour, for unvisited titles, and to
      // palette[1] for visited ones.
      for (int i = 0; i < this.canvas.game.titleCount; i++) {
        if (!this.canvas.game.playerData.visited[i]) {
          g.setColor(Globals.palette[2]);
        }
        else {
          g.setColor(Globals.palette[1]);
        }
        int dataY = Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6);

        // padX splits the spare width into four gaps around three columns, and padY splits the
        // spare band height into five gaps around four rows. Title i goes to column i % 3 and row
        // i / 3, so title 4 lands in column 1 of row 1.
        int padX = (240 - Globals.titleSprite.getWidth(0) * 3) / 4;
        int padY = (284 - (Globals.headIconSprite.getHeight(0) - 3 + 36 + (Globals.headIconSprite.getHeight(0) + 6)) - (Globals.titleSprite.getHeight(0) << 2)) / 5;
        Globals.titleSprite.drawFrameAt(g, i, padX + (padX + Globals.titleSprite.getWidth(0)) * (i % 3), dataY + padY + (padY + Globals.titleSprite.getHeight(0)) * (i / 3));
      }

    }

    // The profile layout has no dialog strip, buttons or slides.
    if (this.stageType == 3) {
      return;
    }
    // When 240 is not a multiple of the strip's tile width, one extra tile is drawn. A width of 50
    // draws tiles 0 to 4.
    if (240 % Globals.dialogBackground.getWidth() != 0) {
      for (int c = 0; c <= 240 / Globals.dialogBackground.getWidth(); c++) {
        g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * c, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
      }

      // The two side arrows jitter by 0 to 2 px, with a new value picked on every paint.
      byte shiftX = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);

      Globals.introPointSprite.drawFrameAt(g, 0, shiftX, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight() + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);

      Globals.introPointSprite.drawFrameAt(g, 1, 240 - Globals.introPointSprite.getWidth(0) - shiftX, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight() + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
    }
    else {
      for (int c = 0; c < 240 / Globals.dialogBackground.getWidth(); c++) {
        g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * c, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
      }

      byte shiftX = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);

      Globals.introPointSprite.drawFrameAt(g, 0, shiftX, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight() + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);

      Globals.introPointSprite.drawFrameAt(g, 1, 240 - Globals.introPointSprite.getWidth(0) - shiftX, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight() + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
    }

    g.setColor(Globals.palette[1]);
    g.drawLine(0, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 240, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight());

    g.drawLine(0, 320 - Globals.bottomBarHeight, 240, 320 - Globals.bottomBarHeight);

    // Reward line on the final win screens. The number is the room limit, the amount selectLevel
    // adds to timeLimit under the same condition.
    if (((this.resultTier >= 3) && (this.stageType == 2)) || ((this.resultTier >= 1) && (this.stageType == 1)))
    {
      g.drawImage(Globals.headBackImage, 0, 320 - Globals.bottomBarHeight - Globals.headBackImage.getHeight(), 20);

      Globals.explainSprite.drawFrameAt(g, 4, Globals.headBackImage.getWidth() + 10, 320 - Globals.dialogBackground.getHeight() + Globals.explainSprite.getHeight(0) - Globals.bottomBarHeight);

      Globals.numberDisplay.drawNumber(g, Globals.headBackImage.getWidth() + 10, 320 - Globals.dialogBackground.getHeight() + (Globals.numberDisplay.itemHeight << 1), this.canvas.game.rooms[this.areaIndex][this.levelIndex].limit, false, 1);
    }

    // The message box is hidden on every result screen, meaning duel tiers above 0 and bracket
    // tiers above 2.
    if (((this.stageType != 1) || (this.resultTier <= 0)) && 
      ((this.stageType != 2) || (this.resultTier <= 2)))
    {
      g.setColor(Globals.palette[1]);
      this.messageBox.paint(g);
    }

    // Soft-key buttons in both bottom corners, frame 0 on the left and frame 1 on the right.
    Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);

    Globals.drawTiledPanel(g, Globals.menuBack1, 240 - Globals.buttonSprite.getWidth(0) - 6, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);

    Globals.buttonSprite.drawFrameAt(g, 0, 3, 320 - Globals.buttonSprite.getHeight(0) - 3);

    Globals.buttonSprite.drawFrameAt(g, 1, 240 - Globals.buttonSprite.getWidth(0) - 3, 320 - Globals.buttonSprite.getHeight(0) - 3);

    this.canvas.game.drawMenus(g);

    // Only one slide is drawn, checked in this order. actionMenuOpen and bankrupt use drawSlide's
    // true flag, and the other cases use false.
    if (Globals.itemLocked[2]) {
      this.canvas.game.drawSlide(g, false);
      return;
    }
    if ((this.actionMenuOpen) || (this.bankrupt)) {
      this.canvas.game.drawSlide(g, true);
      return;
    }
    if (this.levelUpPending) {
      this.canvas.game.drawSlide(g, false);
      return;
    }
    if (this.confirmPending) {
      this.canvas.game.drawSlide(g, false);
    }
  }

  /**
   * Applies results that the game object has stored since the last call: an SMS outcome through
   * selectedIndex, an item purchase through purchased, and the profile timeout.
   */
  public final void update()
  {
    // Nothing else runs while an SMS request is still pending.
    if (this.canvas.game.pollSmsPending()) {
      return;
    }
    // selectedIndex 1 applies the effect for smsId and then shows message 36. An smsId other than
    // 0, 4, 5 or 6 only shows the message.
    if (this.canvas.game.selectedIndex == 1) {
      if (this.canvas.game.smsId == 0)
      {
        this.canvas.game.setStartNoteFlag((byte)0, (byte)2);
        this.canvas.game.markStartNote((byte)0);
        // With smsId 0, the next key press goes to confirmPending in keyPressed.
        this.confirmPending = true;
      }
      else if (this.canvas.game.smsId == 5)
      {
        this.canvas.game.setStartNoteFlag((byte)4, (byte)2);
        this.canvas.game.markStartNote((byte)0);
        this.canvas.game.ownedItems[3] = true;
        this.canvas.game.playerData.finished = true;
      }
      else if (this.canvas.game.smsId == 6) {
        // setTime receives computeDelay's value only below level 9.
        if (this.canvas.game.playerData.computeLevel() < 9)
        {
          this.canvas.game.playerData.setTime(this.canvas.game.playerData.computeDelay());

          this.canvas.game.playerData.computeLevel();
        }
      } else if (this.canvas.game.smsId == 4) {
        // Adds 60000 to timeLimit, so a timeLimit of -500 becomes 59500.
        this.canvas.game.playerData.timeLimit += 60000;
      }

      this.canvas.game.setMessageIndex(36);

      this.canvas.game.toggleSlide();

      // Resetting selectedIndex to -1 makes each result apply only once. Clearing purchased also
      // keeps the help-screen branch below from acting on it in the same call.
      this.canvas.game.selectedIndex = -1;

      this.canvas.game.purchased = false;
    } else if (this.canvas.game.selectedIndex == 0)
    {
      // selectedIndex 0 applies no effect of its own; it only chooses the message and cycles the
      // slide.
      if (this.canvas.game.smsId == 0) {
        this.confirmPending = true;
      }
      // Message 38 while timeLimit is still negative, 37 otherwise. With smsId 0, that next
      // key leaves for the about scene, because only message 36 stays.
      if (this.canvas.game.playerData.timeLimit < 0)
      {
        this.canvas.game.setMessageIndex(38);
      }
      else {
        this.canvas.game.setMessageIndex(37);
      }
      this.canvas.game.resetSlideHeight((byte)0);
      this.canvas.game.closeSlide(false);
      this.canvas.game.toggleSlide();

      this.canvas.game.selectedIndex = -1;

      this.canvas.game.purchased = false;
    }

    // In the profile layout, the 201st update call leaves for the main menu.
    if (this.stageType == 3) {
      this.idleTicks += 1;
      if (this.idleTicks > 200) {
        this.canvas.itemFinished(this.canvas.mainMenu);
      }
    }
    // Both flags follow a slide opened earlier, and each is cleared only once that slide's height
    // has dropped to 0.
    if ((this.levelUpPending) && (this.canvas.game.getSlideHeight() == 0)) {
      this.levelUpPending = false;
    }
    if ((this.canvas.game.getSlideHeight() == 0) && 
      (!this.canvas.game.isSlideOpen())) {
      this.actionMenuOpen = false;
    }
    // A purchase made while help is open unlocks the item, then applies the first owned item of 2,
    // 4 and 3 in that order. Items 2 and 4 are used up; item 3 stays owned.
    if ((this.canvas.game.isHelpOpen()) && (this.canvas.game.purchased)) {
      this.canvas.game.unlockItem();
      if (this.canvas.game.ownedItems[2])
      {
        // (level - 1) / 3 groups levels 1 to 3, 4 to 6 and 7 to 9, and level 0 also gives 0 by
        // truncation. Each group adds a random 0 to 5999, while level 10 gives (10 - 1) / 3 = 3
        // and adds nothing.
        switch ((this.canvas.game.playerData.computeLevel() - 1) / 3) {
        case 0:
          this.canvas.game.playerData.timeLimit += Math.abs(GameCanvas2.random.nextInt() % 6000);

          break;
        case 1:
          this.canvas.game.playerData.timeLimit += Math.abs(GameCanvas2.random.nextInt() % 6000);

          break;
        case 2:
          this.canvas.game.playerData.timeLimit += Math.abs(GameCanvas2.random.nextInt() % 6000);
        }

        this.canvas.game.ownedItems[2] = false;

      }
      else if (this.canvas.game.ownedItems[4])
      {
        if (this.canvas.game.playerData.computeLevel() < 9)
        {
          this.canvas.game.playerData.setTime(this.canvas.game.playerData.computeDelay());

          this.canvas.game.playerData.computeLevel();
        }

        this.canvas.game.ownedItems[4] = false;

      }
      else if (this.canvas.game.ownedItems[3]) {
        this.canvas.game.playerData.finished = true;
      }

      this.canvas.game.purchased = false;
    }

    // If purchased is still set after the help branch, a bankrupt player's purchase starts SMS
    // billing with id 4.
    if ((this.bankrupt) && (this.canvas.game.purchased))
    {
      this.canvas.game.startSmsBilling(4);
      this.canvas.game.purchased = false;
    }
  }

  /**
   * Passes a key through a chain of checks, any of which may consume it. The order is: SMS screen,
   * confirm slide, message 36 or 37 slide, start-note prompt, locked-item notice, game key
   * handling, the action menu, a negative timeLimit, and only then the stageType navigation and
   * soft keys. Moving a check changes which overlay sees the key first.
   */
  public final void keyPressed(int key)
  {
    // Standard MIDP game actions apply here: 1 is up, 6 down, 2 left, 5 right and 8 fire.
    int action = this.canvas.getGameAction(key);
    if (this.canvas.game.isSmsActive(action)) {
      return;
    }
    if (this.confirmPending) {
      this.confirmPending = false;
      this.canvas.game.toggleSlide();
      // Message 36 is the one update shows after a selectedIndex 1 result, so the lock is lifted
      // and the scene stays; any other message leaves.
      if (this.canvas.game.getMessageIndex() == 36) {
        Globals.itemLocked[2] = false;
      } else {
        this.canvas.itemFinished(this.canvas.mainMenu);
      }return;
    }if ((this.canvas.game.isSlideOpen()) && ((this.canvas.game.getMessageIndex() == 36) || 
       (this.canvas.game.getMessageIndex() == 37)))
    {
      // Closing message 36 or 37 also clears bankrupt, so paint stops drawing that slide and
      // update stops starting billing.
      this.canvas.game.toggleSlide();
      this.canvas.game.setMessageIndex(0);
      this.bankrupt = false;
      return; }
    // The level-up slide closes on any key, but the key is not consumed and continues down the
    // chain.
    if (this.levelUpPending) {
      this.levelUpPending = false;
      this.canvas.game.toggleSlide();
    }
    // While start-note flag 0 reads 1, only two values act: -6 sets purchased for update to
    // handle, and -7 leaves for the main menu. Every other key is swallowed.
    if (this.canvas.game.readStartNoteByte((byte)0) == 1) {
      switch (action) {
      case -6:
        this.canvas.game.purchased = true;
        break;
      case -7:
        this.canvas.itemFinished(this.canvas.mainMenu);
      }
      return; }
    // The locked-item notice opened by init closes on any key.
    if (Globals.itemLocked[2]) {
      Globals.itemLocked[2] = false;
      this.canvas.game.toggleSlide();
      return; }
    // Keys that the game object handles itself stop here.
    if (this.canvas.game.handleKey(key)) {
      return;
    }
    // With the slide open, fire or -6 confirms and -7 only closes it; other keys are swallowed.
    // Message 5, opened by the -7 soft key, confirms going to the round scene; any other message
    // starts a match.
    if (this.actionMenuOpen) {
      switch (action)
      {
      case 8:
      case -6:
        this.canvas.game.toggleSlide();
        this.canvas.game.resetSlideHeight((byte)0);
        this.actionMenuOpen = false;
        if (this.canvas.game.getMessageIndex() == 5) {
          this.canvas.game.assignRoomPlayers();
          this.canvas.itemFinished(this.canvas.roundState); return;
        }

        // Seat 0 gets the player's character 0 and seat 1 the selected card, each with slot value
        // 500.
        this.canvas.game.setSlotValue((byte)0, 500);
        this.canvas.game.setSeatCharacter((byte)0, 0);

        this.canvas.game.setSlotValue((byte)1, 500);
        this.canvas.game.setSeatCharacter((byte)1, this.cardIds[(this.cursorIndex + this.scrollOffset)]);

        this.canvas.game.setRoundCount((byte)this.canvas.game.rooms[this.areaIndex][this.levelIndex].roundCount);

        // The bet is the room limit plus the opponent's health, the same figure shown in that
        // opponent's row.
        this.canvas.game.setBet(this.canvas.game.rooms[this.areaIndex][this.levelIndex].limit + this.canvas.game.characters[this.cardIds[(this.cursorIndex + this.scrollOffset)]].health);

        this.canvas.game.setWinValue(this.canvas.game.rooms[this.areaIndex][this.levelIndex].level);

        this.canvas.game.setPendingCount(this.levelNumber);
        this.canvas.game.setSelection(this.areaIndex, this.levelIndex);

        // The seven entries hold only four different texts, and three different ones are needed,
        // so the retry loop below can always find them.
        String[] randomPhrases = { "牌打的不错哦", "不要想太久，赶紧出牌", "出牌啊，我等到花都谢了！", "俺玩的不是麻将，是寂寞！", "牌打的不错哦", "不要想太久，赶紧出牌", "俺玩的不是麻将，是寂寞！" };

        String[] chosen = new String[3];
        byte[] indexes = new byte[3];
        // pick three distinct phrases at random
        for (byte i = 0; i < 3; i = (byte)(i + 1)) {
          // On a repeat, i steps back and the outer increment redraws the same slot. For example,
          // picks 0 and then 4 hit the same text, so slot 1 is drawn again.
          indexes[i] = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 7);
          for (byte j = 0; j != i; j = (byte)(j + 1))
            if (randomPhrases[indexes[i]].equals(randomPhrases[indexes[j]])) { i = (byte)(i - 1); break;
            }
        }
        for (byte i = 0; i < 3; i = (byte)(i + 1)) {
          chosen[i] = randomPhrases[indexes[i]];
        }
        // The table receives the three texts, its flag and the skill number, and the sound player
        // is reset before switching to the table scene.
        this.canvas.table.setPlayerNames(chosen);
        this.canvas.table.setFlag(true);

        System.out.println(new StringBuffer().append("getSkillNumber() = ").append(this.skillNumber).toString());
        this.canvas.table.setCount(this.skillNumber);
        this.canvas.soundPlayer.reset();
        this.canvas.itemFinished(this.canvas.table);

        break;
      // -7 only closes the slide; actionMenuOpen stays set until update sees the slide fully
      // closed.
      case -7:
        this.canvas.game.toggleSlide();
      }return; }
    // When handleKey reports the key handled on this second call, an owned item is applied. Item 2
    // adds 60000 when (level - 1) / 3 is 0 to 2, item 4 sets the time below level 9, and item 3
    // marks the player finished. Only items 2 and 4 are used up.
    if (this.canvas.game.handleKey(key)) {
      if (this.canvas.game.ownedItems[2])
      {
        switch ((this.canvas.game.playerData.computeLevel() - 1) / 3) {
        case 0:
          this.canvas.game.playerData.timeLimit += 60000;
          break;
        case 1:
          this.canvas.game.playerData.timeLimit += 60000;
          break;
        case 2:
          this.canvas.game.playerData.timeLimit += 60000;
        }
        this.canvas.game.ownedItems[2] = false;
        return;
      }if (this.canvas.game.ownedItems[4])
      {
        if (this.canvas.game.playerData.computeLevel() < 9)
        {
          this.canvas.game.playerData.setTime(this.canvas.game.playerData.computeDelay());
        }

        this.canvas.game.ownedItems[4] = false;
        return; }
      if (this.canvas.game.ownedItems[3]) {
        this.canvas.game.playerData.finished = true;
      }
      return; }
    // With timeLimit negative, any key that gets this far closes the slide and leaves for the main
    // menu.
    if (this.canvas.game.playerData.timeLimit < 0) {
      this.canvas.game.toggleSlide();
      this.canvas.itemFinished(this.canvas.mainMenu); return;
    }

    // Stage navigation: right and left scroll the message box text, and in stageType 0 down and up
    // move the selection.
    switch (this.stageType) {
    case 0:
      switch (action) {
      case 5:
        this.messageBox.handleKey(6);
        break;
      case 2:
        this.messageBox.handleKey(1);
        break;
      case 6:
        // Down moves the cursor within the visible rows first, then scrolls. With five cards, the
        // cursor goes 0, 1, 2 and then scrollOffset goes 1, 2, so the selection reaches card 4.
        if (this.cardCount <= 3) {
          if (this.cursorIndex < this.cardCount - 1) {
            this.cursorIndex = ((byte)(this.cursorIndex + 1)); } 
        }
        else if (this.cursorIndex < 2) {
          this.cursorIndex = ((byte)(this.cursorIndex + 1));
        }
        else if (this.scrollOffset < this.maxScroll) {
          this.scrollOffset = ((byte)(this.scrollOffset + 1));
        }
        // Each up or down resets the message box to the selected card's title, even when the
        // selection did not move.
        this.messageBox.setText(this.canvas.game.characters[this.cardIds[(this.cursorIndex + this.scrollOffset)]].title, 18, 320 - Globals.bottomBarHeight + 5 - Globals.dialogBackground.getHeight(), 231, Globals.dialogBackground.getHeight() - 10, 0, Globals.palette[1], 20, false);

        break;
      case 1:
        if (this.cursorIndex > 0) {
          this.cursorIndex = ((byte)(this.cursorIndex - 1));
        } else if (this.scrollOffset > 0) {
          this.scrollOffset = ((byte)(this.scrollOffset - 1));
        }
        this.messageBox.setText(this.canvas.game.characters[this.cardIds[(this.cursorIndex + this.scrollOffset)]].title, 18, 320 - Globals.bottomBarHeight + 5 - Globals.dialogBackground.getHeight(), 231, Globals.dialogBackground.getHeight() - 10, 0, Globals.palette[1], 20, false);

        break;
      // Fire opens the action menu slide with message 6; confirming it in the action-menu branch
      // starts the match.
      case 8:
        this.actionMenuOpen = true;
        this.canvas.game.setMessageIndex(6);
        this.canvas.game.toggleSlide();
      }
      break;
    case 1:
      switch (action)
      {
      case 5:
        this.messageBox.handleKey(6);
        break;
      case 2:
        this.messageBox.handleKey(1);
        break;
      case 8:
        // Before a result screen, fire opens the action menu. On a result screen, it assigns room
        // players, switches to the round scene and applies the outcome.
        if (this.resultTier < 1)
        {
          this.actionMenuOpen = true;
          this.canvas.game.setMessageIndex(6);
          this.canvas.game.toggleSlide();
        } else {
          this.canvas.game.assignRoomPlayers();
          this.canvas.itemFinished(this.canvas.roundState);

          applyOutcome();
        }
      }

      break;
    case 2:
      switch (action)
      {
      case 5:
        this.messageBox.handleKey(6);
        break;
      case 2:
        this.messageBox.handleKey(1);
        break;
      case 8:
        // In the bracket, only tiers 3 and 4 are result screens.
        if (this.resultTier < 3)
        {
          this.actionMenuOpen = true;
          this.canvas.game.setMessageIndex(6);
          this.canvas.game.toggleSlide();
        }
        else {
          applyOutcome();
        }
      }
    }

    // Soft keys are matched on the raw key code, separately from the stage switch, so they also
    // work in stageType 3. -6 toggles the system menu, and -7 opens message 5 or applies the
    // outcome on a result screen.
    switch (key) {
    case -6:
      this.canvas.game.toggleSystemMenu();
      break;
    case -7:
      System.out.println("4");
      switch (this.stageType) {
      case 0:
        this.actionMenuOpen = true;
        this.canvas.game.setMessageIndex(5);
        this.canvas.game.toggleSlide();
        break;
      case 1:
        if (this.resultTier >= 1) {
          applyOutcome();
        }
        else
        {
          this.actionMenuOpen = true;
          this.canvas.game.setMessageIndex(5);
          this.canvas.game.toggleSlide();
        }break;
      case 2:
        if (this.resultTier >= 3) {
          applyOutcome();
        }
        else
        {
          this.actionMenuOpen = true;
          this.canvas.game.setMessageIndex(5);
          this.canvas.game.toggleSlide();
        }break;
      }
    }
  }

  /**
   * Sets up a stage from rooms[area - 1][level], with area counted from 1 and level from 0. The
   * layout comes from startY, the card count from flag, the fixed ids from label, and the
   * remaining ids from a random draw over the pool described by description.
   */
  public final void loadStage(byte area, byte level)
  {
    this.areaIndex = ((byte)(area - 1));
    this.levelIndex = level;

    // startY 1 gives the list, 2 the duel, 3 the bracket and 4 the profile.
    this.stageType = ((byte)(this.canvas.game.rooms[this.areaIndex][this.levelIndex].startY - 1));
    this.cardCount = this.canvas.game.rooms[this.areaIndex][this.levelIndex].flag;
    this.levelNumber = 0;

    parseCardRange();
    System.out.println(new StringBuffer().append("m_Area = ").append(this.cardRange).toString());

    this.cardIds = new byte[this.cardCount];

    byte index = 0;

    byte height = 0;
    byte offset = 0;
    String spec;
    // fixed card ids come first as a comma separated list, "0" meaning none
    if ((spec = this.canvas.game.rooms[this.areaIndex][this.levelIndex].label).charAt(0) != '0') {
      for (byte h = 0; h < spec.length(); h = (byte)(h + 1)) {
        if (spec.charAt(h) == ',') {
          String token = spec.substring(offset, offset + height);
          this.cardIds[index] = ((byte)Integer.parseInt(token));
          offset = (byte)(h + 1);
          height = -1;
          index = (byte)(index + 1);
        }
        height = (byte)(height + 1);
      }
      String token = spec.substring(offset, offset + height);
      this.cardIds[index] = ((byte)Integer.parseInt(token));

      index = (byte)(index + 1);
    }

    // Pool of candidate ids from cardBase to cardBase + cardRange - 1. The array has userCount
    // slots, so cardRange must not exceed userCount.
    byte[] Num = new byte[this.canvas.game.userCount];
    byte tmpNumber = 0;
    for (byte i = 0; i < this.cardRange; i = (byte)(i + 1)) {
      Num[i] = ((byte)(this.cardBase + i));
    }
    // fill the remaining slots with random ids drawn without repetition
    try {
      // Each pick removes the chosen id by shifting the tail left. With base 10 and range 4,
      // picking index 1 takes 11 and leaves {10, 12, 13} with range 3. If the pool empties first,
      // the modulo by zero throws, the catch ends the loop, and the unfilled slots stay 0.
      while (index < this.cardCount) {
        System.out.println(new StringBuffer().append("tmpNumber = ").append(tmpNumber).append(" m_Area = ").append(this.cardRange).toString());

        tmpNumber = (byte)(Math.abs(GameCanvas2.random.nextInt()) % this.cardRange);

        this.cardIds[index] = Num[tmpNumber];

        index = (byte)(index + 1);

        // Because cardRange shrinks here, after loadStage it holds what is left of the pool, not
        // the size read from description.
        this.cardRange = (byte)(this.cardRange - 1); for (byte i = tmpNumber; i < this.cardRange; i = (byte)(i + 1))
          Num[i] = Num[(i + 1)];
      }
    }
    catch (Exception ignored)
    {
    }

    // Only bracket rooms (startY 3) rearrange here: tier 1 applies mode 0 and tier 2 mode 1, while
    // tiers 3 and 4 reach arrangeCards with modes it ignores. Every other load resets resultTier
    // to 0.
    if ((this.canvas.game.rooms[this.areaIndex][this.levelIndex].startY == 3) && (this.resultTier != 0))
    {
      arrangeCards((byte)(this.resultTier - 1));
    }
    else
      this.resultTier = 0;
  }

  /**
   * Restores a stage from the stored roomPlayers entry num instead of drawing cards. The area and
   * level indexes, stageType and card count all come from that entry.
   */
  public final void selectLevel(byte num)
  {
    // Any exception, such as num beyond roomPlayers or a payload shorter than channel, ends the
    // method silently and keeps whatever fields were already set.
    try
    {
      this.areaIndex = Globals.roomPlayers[num].kind;
      this.levelIndex = Globals.roomPlayers[num].priority;

      this.stageType = Globals.roomPlayers[num].checksum;
      this.cardCount = Globals.roomPlayers[num].channel;
      this.levelNumber = ((byte)(num + 1));

      // On a final win, the room limit is added to timeLimit here, matching the reward number
      // paint shows.
      if (((this.resultTier == 3) && (this.stageType == 2)) || ((this.resultTier == 1) && (this.stageType == 1)))
      {
        this.canvas.game.playerData.timeLimit += this.canvas.game.rooms[this.areaIndex][this.levelIndex].limit;
      }

      // This call only sets cardBase and cardRange; cardIds come from the stored payload below.
      parseCardRange();

      this.cardIds = new byte[this.cardCount];
      for (int i = 0; i < this.cardCount; i++) {
        // payload is read in reverse, so its last entry becomes cardIds[0].
        this.cardIds[i] = Globals.roomPlayers[num].payload[(this.cardCount - i - 1)];
      }

      // Unlike loadStage, a duel room (startY 2) also rearranges when resultTier is non-zero.
      if ((this.canvas.game.rooms[this.areaIndex][this.levelIndex].startY >= 2) && (this.resultTier != 0))
      {
        arrangeCards((byte)(this.resultTier - 1));
      }
      else
        this.resultTier = 0;
    }
    catch (Exception ignored)
    {
    }
  }

  // moves the higher id of each pair up into the next round
  private void arrangeCards(byte mode)
  {
    // Mode 0 writes max(cardIds[2i+2], cardIds[2i+1]) into slot i for i = 0 to 2, so {9, 3, 7, 5,
    // 2, 8, 4} becomes {7, 5, 8, ...}. Slot 0, the player's first opponent, is overwritten. Each
    // write lands below every index read later, so nothing is overwritten before it is read. The
    // comparison is on signed bytes.
    switch (mode)
    {
    case 0:
      for (int i = 0; i < 3; i++)
      {
        if (this.cardIds[(i + 1 << 1)] > this.cardIds[((i << 1) + 1)])
          this.cardIds[i] = this.cardIds[(i + 1 << 1)];
        else {
          this.cardIds[i] = this.cardIds[((i << 1) + 1)];
        }
      }
      break;
    case 1:
      for (int i = 0; i < 3; i++)
      {
        if (this.cardIds[(i + 1 << 1)] > this.cardIds[((i << 1) + 1)])
          this.cardIds[i] = this.cardIds[(i + 1 << 1)];
        else {
          this.cardIds[i] = this.cardIds[((i << 1) + 1)];
        }
      }

      // Mode 1 also settles the other second-round pair: with {7, 5, 8}, cardIds[0] becomes 8, the
      // final opponent. Any mode other than 0 or 1 changes nothing.
      if (this.cardIds[1] > this.cardIds[2])
        this.cardIds[0] = this.cardIds[1];
      else
        this.cardIds[0] = this.cardIds[2];
    }
  }

  /**
   * Maps 0 to palette[3] and 1 to palette[4]; any other value, negative ones included, gives
   * palette[5].
   */
  public final void setAccentColor(byte colorIndex)
  {
    switch (colorIndex)
    {
    case 0:
      this.accentColor = Globals.palette[3];
      break;
    case 1:
      this.accentColor = Globals.palette[4];
      break;
    default:
      this.accentColor = Globals.palette[5];
    }
  }

  // description holds the base id before the comma and the range size after it
  private void parseCardRange()
  {
    // j counts the characters since the last comma plus one, because on the comma it is reset to 0
    // and then incremented in the same pass.
    byte j = 0;
    byte i = 0;
    String k = this.canvas.game.rooms[this.areaIndex][this.levelIndex].description;

    this.cardBase = 0;
    // The byte counter limits description to 127 characters.
    for (byte m = 0; m < k.length(); m = (byte)(m + 1)) {
      if (k.charAt(m) == ',') {
        this.cardBase = ((byte)Integer.parseInt(k.substring(i, i + j)));
        i = (byte)(m + 1);
        j = 0;
      }
      j = (byte)(j + 1);
    }
    // The trailing -1 removes that extra count. "10,4" gives cardBase 10 from substring(0, 2) and
    // cardRange 4 from substring(3, 4).
    this.cardRange = ((byte)Integer.parseInt(k.substring(i, i + j - 1)));
  }

  /**
   * A final win (tier 1 in the duel, tier 3 in the bracket) adds one to count and sets roundState mode
   * 2. Tier 4 resets count to 0. Both reset resultTier, so the next load does not rearrange cards.
   * For stageType 0 the scene is not changed here.
   */
  private void applyOutcome()
  {
    // In stageType 0, tier 4 also calls assignRoomPlayers but tier 1 does not, and resultTier is
    // left unchanged. stageType 3 has no case and changes nothing.
    switch (this.stageType) {
    case 0:
      switch (this.resultTier) {
      case 1:
        this.canvas.game.playerData.count++;
        break;
      case 4:
        this.canvas.game.playerData.count = 0;
        this.canvas.game.assignRoomPlayers();
      }
      break;
    case 1:
      switch (this.resultTier) {
      case 1:
        this.canvas.itemFinished(this.canvas.roundState);

        this.canvas.game.playerData.count++;

        this.resultTier = 0;
        this.canvas.roundState.setMode((byte)2);

        this.canvas.game.assignRoomPlayers();
        break;
      case 4:
        this.canvas.itemFinished(this.canvas.roundState);
        this.canvas.game.playerData.count = 0;
        this.resultTier = 0;
        this.canvas.game.assignRoomPlayers();
      }
      break;
    case 2:
      switch (this.resultTier) {
      case 3:
        this.canvas.itemFinished(this.canvas.roundState);

        this.canvas.game.playerData.count++;

        this.resultTier = 0;
        this.canvas.roundState.setMode((byte)2);

        this.canvas.game.assignRoomPlayers();
        break;
      case 4:
        this.canvas.itemFinished(this.canvas.roundState);
        this.canvas.game.playerData.count = 0;
        this.resultTier = 0;
        this.canvas.game.assignRoomPlayers();
      }
    }
  }
}
