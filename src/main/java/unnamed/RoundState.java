/*
 * Drives a four-mode menu scene: an intro text page (mode 0), a five-row room list (mode 1), a
 * six-row slot list (mode 2) and a four-row test list (mode 3). init loads images and sprites,
 * works out which rows are open through canAfford, and fills infoBox for the current mode. paint
 * draws the tiled backdrop, the list for the mode, and the shared slide and menu layers.
 * keyPressed moves selectedIndex, switches modes or hands over to another scene, and opens
 * dialogs; update applies dialog results from canvas.game and the 4000 deduction from timeLimit.
 * Mode, selectedIndex and the dialog flags are shared by all modes, so keyPressed checks the flags
 * in a fixed order before its mode switch runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoundState extends BaseScene
{
    /**
     * Mode values for the room and slot lists. The start-confirm switch in keyPressed matches mode
     * against these, so they must equal the numbers that setMode and paint use for those lists.
     */
    private static final int MENU_ROOMS = 1;
    private static final int MENU_SLOTS = 2;

    /**
     * Tiled over the whole 240x320 screen in paint; its width and height set the column and row
     * counts.
     */
    private Image backImage;
    /**
     * Title image for the mode 1 header; its height plus 6 sets the header panel height and
     * centres the timeLimit number.
     */
    private Image selectImage;
    /**
     * Title image for the mode 2 header, drawn at (10, 3) inside a panel six pixels taller than
     * the image.
     */
    private Image modeImage;
    /**
     * Tiled in one row along the bottom edge, with its bottom at y = 320.
     */
    private Image bottomImage;
    /**
     * Strip for the room list: frame i labels row i, and the size of frame 0 sets the size of
     * every row panel.
     */
    private Sprite roomMenu0;
    /**
     * Strip for the slot list; each row draws the frame picked by that slot's type, so every type
     * must be below the frame total summed in init.
     */
    private Sprite roomMenu1;
    /**
     * Strip for mode 3: frame 0 is the header and frames 1 to 4 label the four rows.
     */
    private Sprite testMenu;
    /**
     * Text box under the list that shows the note or description of the selected row; paint draws
     * it only during the loop pass for the selected row.
     */
    private TextBox infoBox;
    /**
     * Ranges from 0 to 3 and picks the branch that init, paint and keyPressed take. It changes
     * through setMode, which also refreshes the unlock flags; init leaves it unchanged.
     */
    private byte mode;
    /**
     * Row under the cursor: 0 to 4 in mode 1, 0 to 5 in mode 2 and 0 to 3 in mode 3, with
     * keyPressed wrapping at both ends. update indexes roomSlots with it in every mode, so it must
     * stay below 6.
     */
    private byte selectedIndex;
    /**
     * True while the mode 3 help panel (Globals.textPanel) covers the list; the next key other
     * than LEFT or RIGHT closes it.
     */
    private boolean showingNotice;
    /**
     * One flag per rooms[0] entry, taken from canAfford; each flag sets the row colour and decides
     * whether FIRE opens the entry.
     */
    private boolean[] unlockedRooms;
    /**
     * Same rule for the six roomSlots entries.
     */
    private boolean[] unlockedSlots;
    /**
     * Set when FIRE lands on a closed entry, or on a slot whose count is 1, and a dialog opens.
     * While it is true, keyPressed sends every key to the answer block and returns.
     */
    private boolean pendingAnswer;
    /**
     * Set when FIRE on an open entry shows message 7. While it is true, keys go to the
     * start-confirm switch and paint draws the slide once more on top. update clears it once the
     * slide has height 0 and reports closed.
     */
    private boolean overlayShown;
    /**
     * Package-visible, so other code can set it. init compares it with playerData.count and then
     * copies count into it.
     */
    byte lastLevel;
    /**
     * Set by init when lastLevel was above playerData.count; the next key press only closes that
     * slide.
     */
    private boolean levelUpPending;
    /**
     * Carries a pending 4000 deduction from keyPressed to update. update subtracts 4000 from
     * timeLimit when the slot under the cursor has count 1 in mode 2. It keeps the flag and sets
     * message 34 while timeLimit is 4000 or less.
     */
    private boolean confirmPending;

    public final void init()
    {
        System.out.println("CreateResource");
        try
        {
            // Flags and arrays are rebuilt on every init so that state from the previous visit
            // does not carry over; mode and lastLevel are kept.
            confirmPending = false;
            selectedIndex = 0;
            overlayShown = false;
            unlockedRooms = new boolean[5];
            unlockedSlots = new boolean[6];
            // All image loads sit inside the try. If one throws, the catch returns and every later
            // step (sprites, volume, unlock flags, infoBox) is skipped.
            backImage = GameCanvas2.loadImage("/back.png");
            selectImage = GameCanvas2.loadImage("/sel_room.png");
            modeImage = GameCanvas2.loadImage("/runmode.png");
            bottomImage = GameCanvas2.loadImage("/bottom.png");
            // The six roomCounts are summed and the total goes to loadFrames for the slot strip.
            // room0 and test pass 5 in the same position, which matches the frames their rows
            // draw. Example: counts 2, 2, 1, 1, 1, 1 give 8, so slot types 0 to 7 can be drawn.
            int tmpNum=0;
            for(int i=0;i<6;i++){
            	tmpNum+=Globals.roomCounts[i];
            }
            System.out.println("tmpNum = "+tmpNum);
            roomMenu0 = new Sprite();
            roomMenu0.loadFrames("/room0.png", 1, 5, 0);
            roomMenu1 = new Sprite();
            roomMenu1.loadFrames("/room1.png", 1, tmpNum, 0);
            testMenu = new Sprite();
            testMenu.loadFrames("/test.png", 1, 5, 0);
            // The volume is forced to 0 before being applied, so this scene always starts silent
            // at the current musicTrack.
            Globals.volume = 0;
            canvas.game.adjustVolume(Globals.musicTrack, Globals.volume);
            infoBox = new TextBox();
            // Unlock flags are computed from the current player state, here and again in setMode,
            // because timeLimit and level change between visits.
            for(int i=0;i<5;i++)
            {
                unlockedRooms[i] = canAfford(canvas.game.rooms[0][i]);
            }
            for(int i=0;i<6;i++)
            {
                unlockedSlots[i] = canAfford(canvas.game.roomSlots[i]);
            }
            // The freshly computed level goes to setPendingAction before the turn flag is cleared.
            canvas.game.setPendingAction(canvas.game.playerData.computeLevel());
            canvas.game.setOwnTurn(false);
            levelUpPending = false;
            // True when the stored lastLevel is above playerData.count. Example: lastLevel 3 and
            // count 2 open the slide with message 15 (12 + 3); equal values open nothing.
            boolean levelChanged = lastLevel > canvas.game.playerData.count;
            if(levelChanged)
            {
                levelUpPending = true;
                canvas.game.toggleSlide();
                canvas.game.setMessageIndex(12 + lastLevel);
            }
            // Stored after the comparison, so the next init compares against the count from this
            // visit.
            lastLevel = canvas.game.playerData.count;
            String message=null;
            switch(mode)
            {
            // Any mode other than 0 and 3, modes 1 and 2 included, starts with the note of
            // rooms[0][selectedIndex] in the box under the list.
            default:
                // The box is at x 18 and 222 wide. y = 320 - bottomBarHeight + 5 - dialog height
                // puts its top 5 pixels inside the dialog band that paint draws in modes 1 to 3.
                // Example: bottom bar 30 and dialog 60 give a band at 230 and a box at y 235 that
                // is 50 tall.
                infoBox.setText(canvas.game.rooms[0][selectedIndex].note, 18, 320 - Globals.bottomBarHeight + 5 - Globals.dialogBackground.getHeight(), 222, Globals.dialogBackground.getHeight() - 10
                        , 0, Globals.palette[1], 20, false);
                break;

            // Mode 0 shows message 0 from canvas.game to the right of the head image, inside the
            // band at 310 - dialog height - 76. It is the only setText call here whose last
            // argument is true.
            case 0:
                message = canvas.game.getMessageText((byte)0);
                infoBox.setText(message, Globals.headBackImage.getWidth() + 10, 310 - Globals.dialogBackground.getHeight() - 76
                        , 240 - (Globals.headBackImage.getWidth() + 10), Globals.dialogBackground.getHeight(), 0, Globals.palette[1], 20, true);
                break;

            // Mode 3 shows the fixed text for the selected test row; an index outside 0 to 3
            // leaves textString null.
            case 3:
                String textString=null;
                switch(selectedIndex)
                {
                default:
                    break;

                case 0:
                    textString = "\u901a\u8fc7\u6d4b\u8bd5\u8003\u9a8c\u73a9\u5BB6\u5BF9\u4E8E\u6240\u80E1\u724C\u578B\u7684\u57FA\u672C\u638C\u63E1\u80FD\u529B\u3002\u65E0\u96BE\u5EA6\uFF0C\u9002\u5408\u4E8E\u521D\u7EA7\u73A9\u5BB6\u3002";
                    break;

                case 1:
                    textString= "\u8003\u9A8C\u73A9\u5BB6\u7684\u5728\u542C\u724C\u540E\uFF0C\u5BF9\u6240\u80E1\u724C\u578B\u7684\u8FC5\u901F\u628A\u63E1\u80FD\u529B\u3002\u6709\u4E00\u5B9A\u96BE\u5EA6\uFF0C\u9002\u4E8E\u4E2D\u7EA7\u73A9\u5BB6\u6311\u6218\u3002";
                    break;

                case 2:
                    textString = "\u6D4B\u8BD5\u6700\u5177\u8D4C\u5F92\u5929\u8D4B\u7684\u73A9\u5BB6\uFF0C\u6253\u724C\u65F6\u6240\u5177\u6709\u7684\u654F\u9510\u6D1E\u5BDF\u529B\u3002\u6700\u5177\u6311\u6218\u6027\uFF0C\u9002\u4E8E\u9AD8\u7EA7\u73A9\u5BB6\u3002";
                    break;

                case 3:
                    textString = "\u901A\u8FC7\u6D4B\u8BD5\uFF0C\u63D0\u5347\u5404\u7EA7\u522B\u73A9\u5BB6\u7684\u6253\u724C\u80FD\u529B\u3002";
                    break;
                }
                // x 18 = 0 + 1 + 17 and width 222 = 239 - 2 - 15 give the same box that the other
                // list modes use.
                infoBox.setText(textString, 0 + 1 + 17, 320 - Globals.bottomBarHeight + 5 - Globals.dialogBackground.getHeight()
                        , 239 - 2 - 15, Globals.dialogBackground.getHeight() - 10, 0, Globals.palette[1], 20, false);
                break;
            }
        }
        catch(Exception e)
        {
            // Any exception ends init without a message, and no error reaches the caller.
            return;
        }
    }

    public final void release()
    {
        // Drops the scene's images and sprites. paint dereferences them, so it must not run again
        // until init has reloaded them.
        backImage = null;
        selectImage = null;
        modeImage = null;
        bottomImage = null;
        roomMenu0 = null;
        roomMenu1 = null;
        testMenu = null;
        // The text is cleared before the reference is dropped. This needs infoBox to be non-null,
        // so release must follow an init that got as far as creating it.
        infoBox.text = "";
        infoBox = null;
    }

    public final void paint(Graphics g)
    {
        // When this returns true, the scene draws nothing else this frame.
        if(canvas.game.isSmsAvailable(g))
        {
            return;
        }
        // Clears the 240x320 screen to black before tiling.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int columns = 0;
        int rows = 0;
        // The column count is 240 / width rounded up, so a partial last tile covers the right
        // edge. Example: width 64 leaves 240 % 64 = 48, so 3 + 1 = 4 columns cover 256 pixels;
        // width 80 gives exactly 3.
        if(240 % backImage.getWidth() != 0)
        {
            columns = 240 / backImage.getWidth() + 1;
        } else
        {
            columns = 240 / backImage.getWidth();
        }
        // Rows are rounded up the same way against 320.
        if(320 % backImage.getHeight() != 0)
        {
            rows = 320 / backImage.getHeight() + 1;
        } else
        {
            rows = 320 / backImage.getHeight();
        }
        for(int k = 0; k < columns; k++)
        {
            for(int l = 0; l < rows; l++)
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the tile's top-left
                // corner; every drawImage here uses it.
                g.drawImage(backImage, k * backImage.getWidth(), l * backImage.getHeight(), 20);
            }

        }

        // The bottom strip uses the same rounded-up count across the width, pinned so its bottom
        // touches y = 320.
        int bottomColumns = 0;
        if(240 % bottomImage.getWidth() != 0)
        {
            bottomColumns = 240 / bottomImage.getWidth() + 1;
        } else
        {
            bottomColumns = 240 / bottomImage.getWidth();
        }
        for(int k = 0; k < bottomColumns; k++)
        {
            g.drawImage(bottomImage, k * bottomImage.getWidth(), 320 - bottomImage.getHeight(), 20);
        }

        // While the player intro is open, drawGameScreen covers the frame and the mode layers,
        // slides and menus are skipped.
        if(canvas.game.playerIntroOpen)
        {
            canvas.game.drawGameScreen(g);
            return;
        }
        switch(mode)
        {
        default:
            break;

        case 0:
        {
            // The band spans the full width. With a remainder, the <= bound draws 240 / width + 1
            // tiles, otherwise exactly 240 / width, which is the same rounding up as the backdrop.
            if(240 % Globals.dialogBackground.getWidth() != 0)
            {
                for(int k = 0; k <= 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    // Mode 0 places the band at 310 - dialog height - 76; a dialog height of 60
                    // gives y 174.
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 310 - Globals.dialogBackground.getHeight() - 76, 20);
                }

            } else
            {
                for(int k = 0; k < 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 310 - Globals.dialogBackground.getHeight() - 76, 20);
                }

            }
            g.setColor(Globals.palette[1]);
            g.drawLine(0, 310 - Globals.dialogBackground.getHeight() - 76, 240, 310 - Globals.dialogBackground.getHeight() - 76);
            // The head image sits at the left end of the band with its bottom at 234 (310 - 76),
            // the same y as the second line drawn next.
            g.drawImage(Globals.headBackImage, 0, 310 - Globals.headBackImage.getHeight() - 76, 20);
            g.drawLine(0, 161 + 70 + 3, 240, 161 + 70 + 3);
            infoBox.paint(g);
            // Bottom-right button: a panel six pixels larger than button frame 0, with frame 4
            // inset by 3 pixels.
            Globals.drawTiledPanel(g, Globals.menuBack1, 240 - Globals.buttonSprite.getWidth(0) - 6, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
            Globals.buttonSprite.drawFrameAt(g, 4, 240 - Globals.buttonSprite.getWidth(0) - 3, 320 - Globals.buttonSprite.getHeight(0) - 3);
            break;
        }

        case 1:
        {
            // The header panel spans the width and is selectImage height + 6 tall.
            Globals.drawTiledPanel(g, Globals.menuBack2, 0, 0, 240, selectImage.getHeight() + 2 + 2 + 2, 2, Globals.palette[0]);
            g.drawImage(selectImage, 0 + 5 + 5, 0 + 1 + 2, 20);
            // The timeLimit number is right-aligned at x = 240 - (text width + 18), and label
            // frame 2 sits 5 pixels to its left. Example: text width 30 and label width 40 put the
            // number at 192 and the label at 147.
            Globals.assistTextSprite.drawFrameAt(g, 2, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(canvas.game.playerData.timeLimit)) + 18) - Globals.assistTextSprite.getWidth(0) - 5, 0 + 1 + 2);
            // The number's itemHeight is centred in the header panel: (image height + 6 -
            // itemHeight) / 2.
            Globals.numberDisplay.drawNumber(g, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(canvas.game.playerData.timeLimit)) + 18), (selectImage.getHeight() + 6 - Globals.numberDisplay.itemHeight) / 2, canvas.game.playerData.timeLimit, false, 1);
            g.setColor(Globals.palette[1]);
            // The head image is right-aligned and stands on the dialog band, whose top is 320 -
            // bottomBarHeight - dialog height.
            g.drawImage(Globals.headBackImage, 240 - Globals.headBackImage.getWidth(), (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) - Globals.headBackImage.getHeight(), 20);
            if(240 % Globals.dialogBackground.getWidth() != 0)
            {
                for(int k = 0; k <= 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
                }

                // A new jitter of at most two pixels is picked on every paint. The two pointer
                // frames shift by the same amount, one from the left edge and one mirrored from
                // the right.
                byte offset = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);
                Globals.introPointSprite.drawFrameAt(g, 0, offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
                Globals.introPointSprite.drawFrameAt(g, 1, (240 - Globals.introPointSprite.getWidth(0)) - offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
            } else
            {
                for(int k = 0; k < 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
                }

                byte offset = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);
                Globals.introPointSprite.drawFrameAt(g, 0, offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
                Globals.introPointSprite.drawFrameAt(g, 1, (240 - Globals.introPointSprite.getWidth(0)) - offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
            }
            // The two lines mark the top of the dialog band and the top of the bottom bar.
            g.setColor(Globals.palette[1]);
            g.drawLine(0, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 240, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight());
            g.drawLine(0, 320 - Globals.bottomBarHeight, 240, 320 - Globals.bottomBarHeight);
            // Row panels are twice the width of a room frame and six pixels taller than it.
            int itemWidth = roomMenu0.getWidth(0)*2;
            int itemHeight = roomMenu0.getHeight(0)+6;
            // Rows stack from y 29 with a pitch of itemHeight + 5. Example: frame height 20 gives
            // itemHeight 26 and rows at 29, 60, 91, 122 and 153.
            for(int i = 0; i < 5; i++)
            {
                int color;
                // Open rooms use palette[0] and closed ones palette[3].
                if(unlockedRooms[i])
                {
                    color = Globals.palette[0];
                } else
                {
                    color = Globals.palette[3];
                }
                // The selected row shifts 5 pixels to the right, from x 18 to 23.
                if(i == selectedIndex)
                {
                    Globals.drawTiledPanel(g, Globals.menuBack1, 23, 29 + (itemHeight + 5) * i, itemWidth, itemHeight, 2, color);
                } else
                {
                    Globals.drawTiledPanel(g, Globals.menuBack1, 18, 29 + (itemHeight + 5) * i, itemWidth, itemHeight, 2, color);
                }
                // x works out to the frame width, since it is 18 + width - 18.
                roomMenu0.drawFrameAt(g,i,18+roomMenu0.getWidth(0)-18,29+(itemHeight+5)*i+3);
                if(i == selectedIndex)
                {
                	// The effect sprite advances one frame per paint, so its speed follows the
                	// repaint rate. The info box is painted here once, because only one row
                	// matches selectedIndex.
                	Globals.boultEffectSprite.drawFrame(g, 28,29+(itemHeight + 5) * i);
                	Globals.boultEffectSprite.nextFrame();
                    g.setColor(Globals.palette[1]);
                    infoBox.paint(g);
                }
            }

            // Bottom-left button: a padded panel with frame 0 inset by 3 pixels.
            Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
            Globals.buttonSprite.drawFrameAt(g, 0, 3, 320 - Globals.buttonSprite.getHeight(0) - 3);
            break;
        }

        case 2:
        {
            // The mode 2 header uses modeImage with the same timeLimit label and number as mode 1.
            Globals.drawTiledPanel(g, Globals.menuBack2, 0, 0, 240, modeImage.getHeight() + 2 + 2 + 2, 2, Globals.palette[0]);
            g.drawImage(modeImage, 0 + 5 + 5, 0 + 1 + 2, 20);
            Globals.assistTextSprite.drawFrameAt(g, 2, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(canvas.game.playerData.timeLimit)) + 18) - Globals.assistTextSprite.getWidth(0) - 5, 0 + 1 + 2);
            // The vertical centring here uses the label sprite height rather than the header image
            // height.
            Globals.numberDisplay.drawNumber(g, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(canvas.game.playerData.timeLimit)) + 18), (Globals.assistTextSprite.getHeight(0) + 6 - Globals.numberDisplay.itemHeight) / 2, canvas.game.playerData.timeLimit, false, 1);
            if(240 % Globals.dialogBackground.getWidth() != 0)
            {
                for(int k = 0; k <= 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
                }

                byte offset = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);
                Globals.introPointSprite.drawFrameAt(g, 0, offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
                Globals.introPointSprite.drawFrameAt(g, 1, (240 - Globals.introPointSprite.getWidth(0)) - offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
            } else
            {
                for(int k = 0; k < 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
                }

                byte offset = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);
                Globals.introPointSprite.drawFrameAt(g, 0, offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
                Globals.introPointSprite.drawFrameAt(g, 1, (240 - Globals.introPointSprite.getWidth(0)) - offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
            }
            g.setColor(Globals.palette[1]);
            g.drawLine(0, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 240, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight());
            g.drawLine(0, 320 - Globals.bottomBarHeight, 240, 320 - Globals.bottomBarHeight);
            // Slot panels are one and a half frame widths wide; a frame 60 wide gives 90.
            int itemWidth = roomMenu1.getWidth(0)*3/2;
            int itemHeight = roomMenu1.getHeight(0)+6;
            // Six rows use the same 29 + (itemHeight + 5) * i layout as the room list, coloured by
            // unlockedSlots.
            for(int i = 0; i < 6; i++)
            {
                int color;
                if(unlockedSlots[i])
                {
                    color = Globals.palette[0];
                } else
                {
                    color = Globals.palette[3];
                }
                if(i == selectedIndex)
                {
                    Globals.drawTiledPanel(g, Globals.menuBack1, 23, 29 + (itemHeight + 5) * i, itemWidth, itemHeight, 2, color);
                } else
                {
                    Globals.drawTiledPanel(g, Globals.menuBack1, 18, 29 + (itemHeight + 5) * i, itemWidth, itemHeight, 2, color);
                }
                // The frame comes from the slot's type rather than the row index, so two slots can
                // show the same label. x = 18 + width / 2 - 18, which is width / 2.
                roomMenu1.drawFrameAt(g,canvas.game.roomSlots[i].type,18+roomMenu1.getWidth(0)/2-18,29+(itemHeight+5)*i+3);
                if(i == selectedIndex)
                {
                	Globals.boultEffectSprite.drawFrame(g, 28,29+(itemHeight + 5) * i);
                	Globals.boultEffectSprite.nextFrame();
                    g.setColor(Globals.palette[1]);
                    infoBox.paint(g);
                }
            }

            // Mode 2 shows both buttons: frame 0 at the bottom left and frame 1 at the bottom
            // right.
            Globals.drawTiledPanel(g, Globals.menuBack1, 0, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
            Globals.buttonSprite.drawFrameAt(g, 0, 3, 320 - Globals.buttonSprite.getHeight(0) - 3);
            Globals.drawTiledPanel(g, Globals.menuBack1, 240 - Globals.buttonSprite.getWidth(0) - 6, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
            Globals.buttonSprite.drawFrameAt(g, 1, 240 - Globals.buttonSprite.getWidth(0) - 3, 320 - Globals.buttonSprite.getHeight(0) - 3);
            break;
        }

        case 3:
        {
            // The header panel is the size of testMenu frame 0 plus 20 pixels across and 6 down.
            Globals.drawTiledPanel(g, Globals.menuBack2, 0, 0, testMenu.getWidth(0) + 20, testMenu.getHeight(0) + 6, 2, Globals.palette[0]);
            testMenu.drawFrameAt(g,0,10,3);
            if(240 % Globals.dialogBackground.getWidth() != 0)
            {
                for(int k = 0; k <= 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
                }

                byte offset = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);
                Globals.introPointSprite.drawFrameAt(g, 0, offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
                Globals.introPointSprite.drawFrameAt(g, 1, (240 - Globals.introPointSprite.getWidth(0)) - offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
            } else
            {
                for(int k = 0; k < 240 / Globals.dialogBackground.getWidth(); k++)
                {
                    g.drawImage(Globals.dialogBackground, Globals.dialogBackground.getWidth() * k, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 20);
                }

                byte offset = (byte)(Math.abs(GameCanvas2.random.nextInt()) % 3);
                Globals.introPointSprite.drawFrameAt(g, 0, offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
                Globals.introPointSprite.drawFrameAt(g, 1, (240 - Globals.introPointSprite.getWidth(0)) - offset, (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) + (Globals.dialogBackground.getHeight() - Globals.introPointSprite.getHeight(0)) / 2);
            }
            g.drawImage(Globals.headBackImage, 240 - Globals.headBackImage.getWidth(), (320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight()) - Globals.headBackImage.getHeight(), 20);
            g.setColor(Globals.palette[1]);
            g.drawLine(0, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight(), 240, 320 - Globals.bottomBarHeight - Globals.dialogBackground.getHeight());
            g.drawLine(0, 320 - Globals.bottomBarHeight, 240, 320 - Globals.bottomBarHeight);
            // listTop starts the four rows three item heights down. Example: frame height 24 gives
            // itemHeight 30 and rows at 90, 125, 160 and 195.
            int itemWidth = testMenu.getWidth(0)*2;
            int itemHeight = testMenu.getHeight(0)+6;
            int listTop = itemHeight*3;
            for(int i = 0; i < 4; i++)
            {
                // Mode 3 colours rows by selection, not by unlock state: the selected row uses
                // palette[0] at x 20 and the others palette[3] at x 10.
                if(i == selectedIndex)
                {
                	Globals.drawTiledPanel(g, Globals.menuBack1, 20, listTop+(itemHeight+5)*i, itemWidth, itemHeight, 2, Globals.palette[0]);
                } else
                {
                	Globals.drawTiledPanel(g, Globals.menuBack1, 10, listTop+(itemHeight+5)*i, itemWidth, itemHeight, 2, Globals.palette[3]);
                }
                // Frame i + 1 is used because frame 0 is the header title; x = 10 + width - 10,
                // which is width.
                testMenu.drawFrameAt(g,i+1,10+testMenu.getWidth(0)-10,listTop+3+(itemHeight+5)*i);
                if(i == selectedIndex)
                {
                	// The effect is drawn at x = width / 2 of the test frame, above the selected
                	// row.
                	Globals.boultEffectSprite.drawFrame(g, 10+testMenu.getWidth(0)/2-10,listTop+(itemHeight + 5) * i);
                	Globals.boultEffectSprite.nextFrame();
                    g.setColor(Globals.palette[1]);
                    infoBox.paint(g);
                }
            }

            // The help panel covers (18, 18) to (222, 302) over the list and paints
            // Globals.textPanel, whose text is set by FIRE on the fourth row.
            if(showingNotice)
            {
                Globals.drawTiledPanel(g, Globals.menuBack0, 0 + 1 + 17, 0 + 1 + 17, 240-18-18, 284, 2, Globals.palette[0]);
                g.setColor(Globals.palette[1]);
                Globals.textPanel.paint(g);
            }
            Globals.drawTiledPanel(g, Globals.menuBack1, 240 - Globals.buttonSprite.getWidth(0) - 6, 320 - (Globals.buttonSprite.getHeight(0) + 6), Globals.buttonSprite.getWidth(0) + 6, Globals.buttonSprite.getHeight(0) + 6, 2, Globals.palette[0]);
            Globals.buttonSprite.drawFrameAt(g, 1, 240 - Globals.buttonSprite.getWidth(0) - 3, 320 - Globals.buttonSprite.getHeight(0) - 3);
            break;
        }
        }
        // In modes 1 to 3 the slide is drawn with true when the slot at selectedIndex has count 1;
        // mode 0 always passes false.
        if(mode != 0)
        {
            if(canvas.game.roomSlots[selectedIndex].count == 1)
            {
                canvas.game.drawSlide(g, true);
            } else
            {
                canvas.game.drawSlide(g, false);
            }
        } else
        {
            canvas.game.drawSlide(g, false);
        }
        // Menus are drawn after the slide. When overlayShown is set, the slide is drawn once more
        // with true so that it sits above the menus.
        canvas.game.drawMenus(g);
        if(overlayShown)
        {
            canvas.game.drawSlide(g, true);
        }
    }
    public final void update()
    {
        // While this reports pending, no dialog result, item or deduction is handled this tick.
        if(canvas.game.pollSmsPending())
        {
            return;
        }
        // canvas.game.selectedIndex carries a dialog result, and 1 and 0 are handled here. Both
        // reset it to -1 and clear purchased, so each result is applied once.
        if(canvas.game.selectedIndex == 1)
        {
            // Result 1 shows message 36; the slide toggles unless smsId is 3.
            canvas.game.setMessageIndex(36);
            if(canvas.game.smsId != 3)
            {
                canvas.game.toggleSlide();
            }
            canvas.game.selectedIndex = -1;
            canvas.game.purchased = false;
            // smsId picks what result 1 does.
            switch(canvas.game.smsId)
            {
            case 3:
                // smsId 3 sets count to 0 on the selected slot and on the rooms[1] entry for its
                // type. That lifts the count == 1 block on FIRE in mode 2, and pendingAnswer is
                // cleared.
                canvas.game.rooms[1][canvas.game.roomSlots[selectedIndex].type].count = 0;
                canvas.game.roomSlots[selectedIndex].count = 0;
                pendingAnswer = false;
                canvas.game.setStartNoteFlag((byte)3, (byte)2);
                canvas.game.markStartNote((byte)0);
                break;

            case 4:
				// smsId 4 adds 60000 to timeLimit.
				canvas.game.playerData.timeLimit += 60000;
				break;

            // smsId 5 sets start-note flag (4, 2), marks start note 0, sets ownedItems[3] and sets
            // finished on playerData.
            case 5:
                canvas.game.setStartNoteFlag((byte)4, (byte)2);
                canvas.game.markStartNote((byte)0);
                canvas.game.ownedItems[3] = true;
				TitleSession playerMiddle = canvas.game.playerData;
                playerMiddle.finished = true;
                break;

            case 6:
                // smsId 6 calls setTime with computeDelay only while the computed level is below
                // 9; the result of the second computeLevel call is not used.
                if(canvas.game.playerData.computeLevel() < 9)
                {
                    canvas.game.playerData.setTime(canvas.game.playerData.computeDelay());
                    canvas.game.playerData.computeLevel();
                }
                break;
            }
        } else
        if(canvas.game.selectedIndex == 0)
        {
            // Result 0 clears pendingAnswer and shows message 37, with the same slide and reset
            // handling as result 1.
            pendingAnswer = false;
            canvas.game.setMessageIndex(37);
            if(canvas.game.smsId != 3)
            {
                canvas.game.toggleSlide();
            }
            canvas.game.selectedIndex = -1;
            canvas.game.purchased = false;
        }
        // overlayShown is cleared only when the slide has fully collapsed to height 0 and reports
        // closed, which ends the start-confirm state in keyPressed.
        if(canvas.game.getSlideHeight() == 0)
        {
            if(!canvas.game.isSlideOpen())
            {
                overlayShown = false;
            }
        }
        // Runs while help is open and purchased is set. unlockItem is called, then at most one of
        // ownedItems 2, 4 and 3 is applied, checked in that order.
        if(canvas.game.isHelpOpen() && canvas.game.purchased)
        {
            canvas.game.unlockItem();
            if(canvas.game.ownedItems[2])
            {
                // The bonus applies only when (level - 1) / 3 is 0, 1 or 2, which covers levels up
                // to 9; integer division truncates toward zero, so level 0 also gives 0. Example:
                // level 7 gives 2 and a bonus, level 10 gives 3 and none.
                switch((canvas.game.playerData.computeLevel() - 1) / 3)
                {
                default:
                    break;

                case 0:
                case 1:
                case 2:
                    // Adds 0 to 5999: the remainder lies in -5999 to 5999 and abs makes it
                    // non-negative.
                    canvas.game.playerData.timeLimit += Math.abs(GameCanvas2.random.nextInt() % 6000);
                    break;
                }
                // Items 2 and 4 are used up after they apply; item 3 only sets finished and stays
                // owned.
                canvas.game.ownedItems[2] = false;
            } else
            if(canvas.game.ownedItems[4])
            {
                if(canvas.game.playerData.computeLevel() < 9)
                {
                    canvas.game.playerData.setTime(canvas.game.playerData.computeDelay());
                    canvas.game.playerData.computeLevel();
                }
                canvas.game.ownedItems[4] = false;
            } else
            if(canvas.game.ownedItems[3])
            {
				TitleSession playerMiddle = canvas.game.playerData;
                playerMiddle.finished = true;
            }
            // purchased is cleared so that this branch runs once per purchase.
            canvas.game.purchased = false;
        }
        // The confirmPending flag set in keyPressed is settled on the next update. Example:
        // timeLimit 10000 drops to 6000 and the flag clears. With timeLimit 4000, message 34 is
        // shown and the flag stays, so the check repeats on every update.
        if(canvas.game.roomSlots[selectedIndex].count == 1 && mode == 2)
        {
            if(confirmPending)
            {
                if(canvas.game.playerData.timeLimit <= 4000)
                {
                    canvas.game.setMessageIndex(34);
                    confirmPending = true;
                    return;
                }
				TitleSession playerMiddle = canvas.game.playerData;
                playerMiddle.timeLimit -= 4000;
                confirmPending = false;
            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        // i is the MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8). The mode switches
        // compare i, and also the values -6 and -7, while the answer block compares the raw
        // keyCode.
        int i = canvas.getGameAction(keyCode);
        System.out.println("k = "+i);
        // The checks run in a fixed order and each handled case returns: SMS, closing message 36
        // or 37, the start confirm, the level-up slide, canvas.game.handleKey, the answer block,
        // then the mode switch. Reordering them changes which layer receives a key.
        if(canvas.game.isSmsActive(i))
        {
            return;
        }
        // Any key closes the slide showing result message 36 or 37 and resets the message index to
        // 0.
        if(canvas.game.isSlideOpen() && (canvas.game.getMessageIndex() == 36 || canvas.game.getMessageIndex() == 37))
        {
            canvas.game.toggleSlide();
            canvas.game.setMessageIndex(0);
            return;
        }
        // While the start confirm is up, only FIRE, -6 and -7 act, and every key returns here.
        if(overlayShown)
        {
        	switch (i){
        	case 8: // Canvas.FIRE
        	case -6:
        		// The slide closes and its height resets before the stage is set up and the scene
        		// hands over to cardBattle.
        		canvas.game.toggleSlide();
                canvas.game.resetSlideHeight((byte)0);
                // The mode and selection at confirm time choose the stage. Every case charges the
                // entry's score to timeLimit before the scene switches to cardBattle.
                switch(mode)
                {
                // Room 0 has no case because FIRE on it opens the slot list instead of this
                // confirm. Rooms 1 to 4 differ only in accent and background colour; the stage
                // type comes from rooms[1] at the same index, while the charge uses rooms[0].
                case MENU_ROOMS:
                	switch(selectedIndex)
                    {
                    case 1:
                    	canvas.cardBattle.setAccentColor((byte)0);
                    	canvas.table.setBackgroundColor((byte) 0);
                    	canvas.cardBattle.loadStage((byte)1, canvas.game.rooms[1][selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.rooms[0][selectedIndex].score;
                    	break;
                    case 2:
                    	canvas.cardBattle.setAccentColor((byte)1);
                    	canvas.table.setBackgroundColor((byte) 1);
                    	canvas.cardBattle.loadStage((byte)1, canvas.game.rooms[1][selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.rooms[0][selectedIndex].score;
                    	break;
                    case 3:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 2);
                    	canvas.cardBattle.loadStage((byte)1, canvas.game.rooms[1][selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.rooms[0][selectedIndex].score;
                    	break;
                    case 4:
                    	canvas.cardBattle.setAccentColor((byte)0);
                    	canvas.table.setBackgroundColor((byte) 3);
                    	canvas.cardBattle.loadStage((byte)1, canvas.game.rooms[1][selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.rooms[0][selectedIndex].score;
                    	break;
                    }
        			break;
        		// Slots 0 and 1 load stage 2 with the slot's type; slots 2 to 5 call selectLevel
        		// with 0 to 3 instead.
        		case MENU_SLOTS:
        			switch(selectedIndex)
                    {
                    case 0:
                    	canvas.table.setBackgroundColor((byte) 0);
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.cardBattle.loadStage((byte)2, canvas.game.roomSlots[selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                    	break;
                    case 1:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 1);
                    	canvas.cardBattle.loadStage((byte)2, canvas.game.roomSlots[selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                    	break;
                    case 2:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 2);
                    	canvas.cardBattle.selectLevel((byte)0);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                    	break;
                    case 3:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 3);
                    	canvas.cardBattle.selectLevel((byte)1);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                    	break;
                    case 4:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 2);
                    	canvas.cardBattle.selectLevel((byte)2);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                    	break;
                    case 5:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 3);
                    	canvas.cardBattle.selectLevel((byte)3);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                    	break;
                    }
        			break;
        			default:
        				break;
        		}
        		// Runs whatever the mode, after the charge, and makes cardBattle the active scene.
        		canvas.itemFinished(canvas.cardBattle);
        		return;
        	// -7 closes the slide if it is open; overlayShown stays set until update sees the
        	// slide fully closed.
        	case -7:
        		if(canvas.game.isSlideOpen())
                {
                    canvas.game.toggleSlide();
                }
        		break;
            default:
            	break;
        	}
            return;
        }
        // Any key closes the level-up slide opened in init and does nothing else.
        if(levelUpPending)
        {
            levelUpPending = false;
            canvas.game.toggleSlide();
            return;
        }
        // Keys that canvas.game handles itself stop here.
        if(canvas.game.handleKey(keyCode))
        {
            return;
        }
        // Every key is consumed here until pendingAnswer clears.
        if(pendingAnswer)
        {
            // Once a confirm has been given, the next key closes the dialog.
            if(confirmPending)
            {
                pendingAnswer = false;
                canvas.game.toggleSlide();
                return;
            }
			TitleSession playerMiddle = canvas.game.playerData;
            // Raw keyCode 8 with timeLimit below 4000 toggles the slide and sets confirmPending
            // but keeps pendingAnswer, so the following key takes the branch above. Example:
            // timeLimit 3000 with keyCode 8 does this; 5000 does nothing here.
            if(playerMiddle.timeLimit < 4000 && keyCode == 8)
            {
                canvas.game.toggleSlide();
                confirmPending = true;
            }
            // -6 confirms; confirmPending then lets update deduct 4000 when the slot has count 1
            // in mode 2.
            if(keyCode == -6)
            {
                confirmPending = true;
                pendingAnswer = false;
                canvas.game.toggleSlide();
            }
            // -7 cancels without setting confirmPending.
            if(keyCode == -7)
            {
                pendingAnswer = false;
                canvas.game.toggleSlide();
            }
            return;
        }
        switch(mode)
        {
        case 0:
            // Mode 0 passes every action to the intro box first.
            infoBox.handleKey(i);
            switch(i)
            {
            // FIRE or -7 leaves the intro for the room list, refreshing the unlock flags through
            // setMode and loading the selected room's note at width 231.
            case 8:
            case -7:
            	setMode((byte) 1);
            	infoBox.setText(canvas.game.rooms[0][selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),231,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
                break;
            case -6:
            	break;
            default:
                break;
            }
            break;

        case 1:
            // While item 0 is locked, the first key only clears the lock and closes the slide that
            // setMode opened with message 25.
            if(Globals.itemLocked[0])
            {
                Globals.itemLocked[0] = false;
                canvas.game.toggleSlide();
                return;
            }
            switch(i)
            {
            // UP moves up and wraps from 0 to 4, and the box is refilled with that room's note.
            case 1:
                if(selectedIndex > 0)
                {
                    selectedIndex--;
                } else
                {
                    selectedIndex = 4;
                }
                infoBox.setText(canvas.game.rooms[0][selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),222,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
                break;
            // -6 opens the system menu, as it does in mode 2.
            case -6:
            	canvas.game.toggleSystemMenu();
            	break;
            // DOWN moves down and wraps from 4 to 0.
            case 6:
                if(selectedIndex < 4)
                {
                    selectedIndex++;
                } else
                {
                    selectedIndex = 0;
                }
                infoBox.setText(canvas.game.rooms[0][selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),222,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
                break;

            // LEFT and RIGHT go to the box as UP and DOWN.
            case 2:
                infoBox.handleKey(1);
                break;
            case 5:
                infoBox.handleKey(6);
                break;
            case 8:
            	// On FIRE, an open room 0 opens the slot list with slot 0 selected and no pending
            	// charge. Open rooms 1 to 4 show message 7 and wait for the start confirm, and a
            	// closed room shows message 1 and waits for an answer.
            	if(unlockedRooms[selectedIndex])
                {
                    switch(selectedIndex)
                    {
                    case 0:
                    	selectedIndex = 0;
                        setMode((byte)2);
                    	infoBox.setText(canvas.game.roomSlots[selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),222,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
                        confirmPending = false;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        canvas.game.setMessageIndex(7);
                        canvas.game.toggleSlide();
                        overlayShown = true;
                        break;
                    default:
                        break;
                    }
                } else
                {
                    canvas.game.setMessageIndex(1);
                    canvas.game.toggleSlide();
                    pendingAnswer = true;
                }
                break;

            default:
                break;
            }
            break;

        case 2:
            // Same lock handling as mode 1, for item 1 and message 26.
            if(Globals.itemLocked[1])
            {
                Globals.itemLocked[1] = false;
                canvas.game.toggleSlide();
                return;
            }
            switch(i)
            {
            // -7 returns to the room list with room 0 selected.
            case -7:
            	selectedIndex = 0;
                setMode((byte) 1);
            	infoBox.setText(canvas.game.rooms[0][selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),231,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
                break;
            case -6:
            	canvas.game.toggleSystemMenu();
            	break;
            // UP and DOWN wrap over 0 to 5 and refill the box with the slot's note.
            case 1:
                if(selectedIndex > 0)
                {
                    selectedIndex--;
                } else
                {
                    selectedIndex = 5;
                }
                infoBox.setText(canvas.game.roomSlots[selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),222,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
				break;
            case 2:
                infoBox.handleKey(1);
            	break;
            case 5:
                infoBox.handleKey(6);
				break;
            case 6:
                if(selectedIndex < 5)
                {
                    selectedIndex++;
                } else
                {
                    selectedIndex = 0;
                }
                infoBox.setText(canvas.game.roomSlots[selectedIndex].note,18,320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(),222,Globals.dialogBackground.getHeight()-10,0,Globals.palette[1],20,false);
                break;

            default:
                break;

            case 8:
                // FIRE on a closed slot, or on one with count 1, opens a dialog and waits for an
                // answer. Count 1 takes precedence and shows message 2 with dialogTexts[8]; a
                // closed slot shows message 1.
                if(!unlockedSlots[selectedIndex] || canvas.game.roomSlots[selectedIndex].count == 1)
                {
                    if(canvas.game.roomSlots[selectedIndex].count == 1)
                    {
                        canvas.game.setMessageIndex(2);
                        canvas.game.setMessageText(Dialog.dialogTexts[8]);
                    } else
                    {
                        canvas.game.setMessageIndex(1);
                    }
                    canvas.game.toggleSlide();
                    pendingAnswer = true;
                } else
                {
                    // Slots 0 and 2 to 5 show message 7 and wait for the start confirm. Slot 1
                    // starts stage 2 at once, charging its score and switching to cardBattle
                    // without a confirm.
                    switch(selectedIndex)
                    {
                    default:
                        break;

                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    	canvas.game.setMessageIndex(7);
                        canvas.game.toggleSlide();
                        overlayShown = true;
                        break;
                    case 1:
                    	canvas.cardBattle.setAccentColor((byte)2);
                    	canvas.table.setBackgroundColor((byte) 1);
                        overlayShown = true;
                    	canvas.cardBattle.loadStage((byte)2, canvas.game.roomSlots[selectedIndex].type);
                    	canvas.cardBattle.skillNumber = 3;
                    	canvas.game.playerData.timeLimit -= canvas.game.roomSlots[selectedIndex].score;
                        canvas.itemFinished(canvas.cardBattle);
                        break;
                    }
                }
                break;
            }
            break;

        case 3:
            // While the help panel shows, LEFT and RIGHT get through to scroll it and any other
            // key only closes it.
            if(showingNotice && i != 2 && i != 5)
            {
                showingNotice = false;
                return;
            }
            switch(i)
            {
            // -7 leaves for the main menu.
            case -7:
            	canvas.itemFinished(canvas.mainMenu);
				break;
            case -6:
            	break;

            // UP wraps from 0 to 3 and swaps in the fixed description for the new row; the DOWN
            // case builds the same texts again.
            case 1:
                if(selectedIndex > 0)
                {
                    selectedIndex--;
                } else
                {
                    selectedIndex = 3;
                }

                String description = null;
                switch(selectedIndex)
                {
                default:
                    break;

                case 0:
                    description = "\u901a\u8fc7\u6d4b\u8bd5\u8003\u9a8c\u73a9\u5bb6\u5bf9\u4e8e\u6240\u80e1\u724c\u578b\u7684\u57fa\u672c\u638c\u63e1\u80fd\u529b\u3002\u65e0\u96be\u5ea6\uff0c\u9002\u5408\u4e8e\u521d\u7ea7\u73a9\u5bb6\u3002";
                    break;

                case 1:
                    description= "\u8003\u9A8C\u73A9\u5BB6\u7684\u5728\u542C\u724C\u540E\uFF0C\u5BF9\u6240\u80E1\u724C\u578B\u7684\u8FC5\u901F\u628A\u63E1\u80FD\u529B\u3002\u6709\u4E00\u5B9A\u96BE\u5EA6\uFF0C\u9002\u4E8E\u4E2D\u7EA7\u73A9\u5BB6\u6311\u6218\u3002";
                    break;

                case 2:
                    description = "\u6D4B\u8BD5\u6700\u5177\u8D4C\u5F92\u5929\u8D4B\u7684\u73A9\u5BB6\uFF0C\u6253\u724C\u65F6\u6240\u5177\u6709\u7684\u654F\u9510\u6D1E\u5BDF\u529B\u3002\u6700\u5177\u6311\u6218\u6027\uff0c\u9002\u4E8E\u9AD8\u7EA7\u73A9\u5BB6\u3002";
                    break;

                case 3:
                    description = "\u901A\u8FC7\u6D4B\u8BD5\uFF0C\u63D0\u5347\u5404\u7EA7\u522B\u73A9\u5BB6\u7684\u6253\u724C\u80FD\u529B\u3002";
                break;
                }
                // Same box geometry as the mode 3 text set in init.
                infoBox.setText(description, 0+1+17, 320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(), 222, Globals.dialogBackground.getHeight()-10, 0, Globals.palette[1], 20, false);
                break;
            // LEFT and RIGHT reach here even with the help panel up, and they drive whichever text
            // is showing.
            case 2:
            	if(showingNotice){
            		Globals.textPanel.handleKey(1);
            	}else{
            		infoBox.handleKey(1);
            	}
                break;

            case 5:
                if(showingNotice){
                	Globals.textPanel.handleKey(6);
                }else{
                	infoBox.handleKey(6);
                }
                break;

            // DOWN wraps from 3 to 0.
            case 6:
                if(selectedIndex < 3)
                {
                    selectedIndex++;
                } else
                {
                    selectedIndex = 0;
                }
                description = null;
                switch(selectedIndex){
                default:
                	break;
                case 0:
                	description= "\u901A\u8FC7\u6D4B\u8BD5\u8003\u9A8C\u73A9\u5BB6\u5BF9\u4E8E\u6240\u80E1\u724C\u578B\u7684\u57FA\u672C\u638C\u63E1\u80FD\u529B\u3002\u65E0\u96BE\u5EA6\uFF0C\u9002\u5408\u4E8E\u521D\u7EA7\u73A9\u5BB6\u3002";
                	break;
                case 1:
                	description= "\u8003\u9A8C\u73A9\u5BB6\u7684\u5728\u542C\u724C\u540E\uFF0C\u5BF9\u6240\u80E1\u724C\u578B\u7684\u8FC5\u901F\u628A\u63E1\u80FD\u529B\u3002\u6709\u4E00\u5B9A\u96BE\u5EA6\uFF0C\u9002\u4E8E\u4E2D\u7EA7\u73A9\u5BB6\u6311\u6218\u3002";
                	break;
                case 2:
                	description= "\u6D4B\u8BD5\u6700\u5177\u8D4C\u5F92\u5929\u8D4B\u7684\u73A9\u5BB6\uFF0C\u6253\u724C\u65F6\u6240\u5177\u6709\u7684\u654F\u9510\u6D1E\u5BDF\u529B\u3002\u6700\u5177\u6311\u6218\u6027\uFF0C\u9002\u4E8E\u9AD8\u7EA7\u73A9\u5BB6\u3002";
                	break;
                case 3:
                	description= "\u901A\u8FC7\u6D4B\u8BD5\uFF0C\u63D0\u5347\u5404\u7EA7\u522B\u73A9\u5BB6\u7684\u6253\u724C\u80FD\u529B\u3002";
                	break;
                }
                infoBox.setText(description, 0+1+17, 320-Globals.bottomBarHeight+5-Globals.dialogBackground.getHeight(), 222, Globals.dialogBackground.getHeight()-10, 0, Globals.palette[1], 20, false);
                break;
            
            case 8:
                // Rows 0 to 2 set skillTest.difficulty to their index and open skillTest. Row 3
                // opens the help panel and leaves difficulty unchanged.
                if(selectedIndex != 3)
                {
                    canvas.skillTest.difficulty = selectedIndex;
                }
                switch(selectedIndex)
                {
                default:
                    break;
                case 0:
                	canvas.itemFinished(canvas.skillTest);
                	break;
                case 1:
                    canvas.itemFinished(canvas.skillTest);
                    break;

                case 2:
                    canvas.itemFinished(canvas.skillTest);
                    break;

                case 3:
                    showingNotice = true;
                    // The help text box sits at (36, 36) and is 168 wide by 248 tall, inside the
                    // 204 by 284 panel that paint draws from (18, 18).
                    Globals.textPanel.setText("\u6839\u636E\u7ED9\u51FA\u7684\u724C\u578B\u63D0\u793A\uFF0C\u731C\u6D4B\u542C\u724C\u4E4B\u540E\uFF0C\u80E1\u724C\u5185\u5BB9\u3002\n"
                            + "\u6BCF5\u9053\u9898\u4E3A\u4E00\u7EC4\uFF0C\u6700\u540E\u7EDF\u8BA1\u6210\u7EE9\uFF0C\u7ED9\u4E88\u73A9\u5BB6\u5BF9\u724C\u578B\u638C\u63E1\u80FD\u529B\u7684\u57FA\u672C\u5206\u6790\uFF0C\u968F\u6D4B\u8BD5\u7B49\u7EA7\u63D0\u5347\uFF0C\u5C06\u9010\u6E10\u589E\u52A0\u6311\u6218\u96BE\u5EA6\u3002\n"
                            + "\u521D\u7EA7\u6D4B\u8BD5\u6BCF\u9898\u65F6\u965040\u79D2\n"
                            + "\u4E2D\u7EA7\u6D4B\u8BD5\u6BCF\u9898\u65F6\u965040\u79D2\n"
                            + "\u9AD8\u7EA7\u6D4B\u8BD5\u6BCF\u9898\u65F6\u965040\u79D2",
                            36, 36, 168, 248, 0, Globals.palette[1], 20, false);
                    break;
                }
                break;
            }
            break;
        }
    }

    public final void setMode(byte newMode)
    {
        // mode is set first, so paint and later keys see the new value even when the method
        // returns early.
        mode = newMode;
        switch(mode)
        {
        // Modes 0 and 1 both refresh all five room flags.
        case 0:
        case 1:
            if(unlockedRooms == null)
            {
                unlockedRooms = new boolean[5];
            }
            for(int i = 0; i < 5; i++)
            {
                unlockedRooms[i] = canAfford(canvas.game.rooms[0][i]);
            }

            // Only mode 1 raises message 25 for a locked item 0. The slide opens only if it is
            // closed, and the next key in mode 1 clears the lock.
            if(Globals.itemLocked[0] && mode == 1)
            {
                canvas.game.setMessageIndex(25);
                if(!canvas.game.isSlideOpen())
                {
                    canvas.game.toggleSlide();
                    return;
                }
            }
            break;

        // Mode 2 refreshes the six slot flags.
        case 2:
            if(unlockedSlots == null)
            {
                unlockedSlots = new boolean[5];
            }
            for(int j = 0; j < 6; j++)
            {
                unlockedSlots[j] = canAfford(canvas.game.roomSlots[j]);
            }

            // A locked item 1 sets message 26 and opens the slide if it is closed. Unlike the mode
            // 1 check, this returns whether or not the slide was already open.
            if(Globals.itemLocked[1])
            {
                canvas.game.setMessageIndex(26);
                if(!canvas.game.isSlideOpen())
                {
                    canvas.game.toggleSlide();
                }
                return;
            }
            break;
        // Mode 3 needs no refresh, because its rows are not gated by canAfford.
        case 3:
        	break;
        }
    }

    /**
     * A seat is open only when all four checks pass: enough timeLimit for its score, a computed
     * level of at least seat.level, countVisited() of at least seat.lives, and startX no more than
     * one above playerData.count. With count 2, startX 3 passes (3 - 2 = 1) but startX 4 fails (4
     * - 2 = 2). The result feeds unlockedRooms and unlockedSlots, which set the row colour and
     * whether FIRE starts the entry or shows message 1.
     */
    private boolean canAfford(SaveRecord seat)
    {
        if(canvas.game.playerData.timeLimit < seat.score)
        {
            return false;
        }
        if(canvas.game.playerData.computeLevel() < seat.level)
        {
            return false;
        }
        if(canvas.game.playerData.countVisited() < seat.lives)
        {
            return false;
        }
        if(seat.startX - canvas.game.playerData.count > 1)
        {
            return false;
        }
        return true;
    }


}
