/*
 * Holds the shared state of a card game on a fixed 240x320 screen and draws the screens laid over
 * play. It loads images and sprites, reads character, room and title tables from bundled binary
 * files, and keeps progress, sound settings and start-note bytes in RecordStores. It also paints
 * and drives the system menu, sound dialog, item help list, intro screen and slide-in message
 * panel. The constructor runs loadUsers, loadRooms and loadTitles in that order, because later
 * steps size arrays by userCount and titleCount. handleKey takes each key and passes it down
 * through the message box, sound dialog, intro screen, help list and menu rows.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Globals
{

    /**
     * Owning canvas, set once by the constructor. Every call to the sound player, round state,
     * card battle, table and key mapping goes through it.
     */
    private GameCanvas2 canvas;
    public static  Image pointerImage;
    public static Image headBackImage;
    private static Image tileImage;
    public static Image dialogBackground;
    public static Image lostImage;
    private static Image myDataImage;
    private static Image switchImage;
    private static Image expImage;
    public static Sprite menuBack0;
    public static Sprite menuBack1;
    public static Sprite menuBack2;
    public static Sprite headIconSprite;
    public static Sprite assistTextSprite;
    public static Sprite buttonSprite;
    public static Sprite nameSprite;
    public static Sprite titleSprite;
    public static Sprite explainSprite;
    private static Sprite smsPropSprite;
    private static Sprite propSprite;
    public static Sprite boultEffectSprite;
    public static Sprite introPointSprite;
    public static Sprite menuPointSprite;
    public static DigitDisplay numberDisplay;
    private static Sprite sysMenuSprite;
    /**
     * Shared text box for the slide panel and the intro screen. Whichever of drawSlide or
     * showHelpText last called setText decides what it shows.
     */
    public static TextBox textPanel;
    /**
     * Text box for the item help list. handleKey and handleHelpKey fill it and drawItemMenu paints
     * it.
     */
    public static TextBox helpTextPanel;
    /**
     * Padding computed in loadResources that rounds the assist-text sprite up to whole menuBack1
     * tiles; the worked numbers are there.
     */
    private static byte offsetX;
    private static byte offsetY;
    public byte userCount;
    /**
     * Two room tables: rooms[0] from /room0.bin and rooms[1] from /room1.bin. saveGame and
     * loadGame touch rooms[1][1].count, and assignRoomPlayers draws opponents only from rooms[1].
     */
    public SaveRecord[][] rooms;
    /**
     * Six room picks. loadRooms first points slots 0 and 1 at rooms[1][0] and rooms[1][1], then
     * assignRoomPlayers reassigns all six. A slot holds the same object as the room table, so
     * writing a slot's fields changes that room record.
     */
    public SaveRecord[] roomSlots;
    public TitleSession playerData;
    /**
     * One picker per /user.bin entry, with mode set to its index. In this class only the enabled
     * flags change after loading, and saveGame and loadGame keep them.
     */
    public IntListPicker[] characters;
    private TextHolder[] titles;
    /**
     * Sound level on a 0 to 9 scale, multiplied by 10 before every setVolume call. The left and
     * right keys in handleSoundKey set only 0 or 9.
     */
    public static int volume;
    public static int musicTrack;
    public static boolean showSoundDialog;
    /**
     * Snapshot of volume taken in syncSoundSetting and after a confirmed sound change. The -7 key
     * in handleSoundKey restores it, dropping unconfirmed changes.
     */
    private static int savedVolume;
    /**
     * Four opponent descriptors that assignRoomPlayers builds from roomSlots[2] to roomSlots[5].
     */
    public static Packet[] roomPlayers;
    /**
     * Six group sizes for assignRoomPlayers. Entries 0 and 1 are fixed at 1, and entry k for k
     * from 2 to 5 counts the /room1.bin entries whose startX is k - 1.
     */
    public static byte[] roomCounts;
    /**
     * Three lock flags, allocated in loadRooms and all set to true when loadGame fails.
     */
    public static boolean[] itemLocked;
    /**
     * Five item flags. On the player's own turn unlockItem writes entry helpIndex (0 to 2);
     * otherwise it writes entry helpIndex + 2 (2 to 4).
     */
    public boolean[] ownedItems;
    /**
     * Turned on only by startSmsBilling with id 0. pollSmsPending, isSmsAvailable and isSmsActive
     * all depend on it.
     */
    private boolean smsAvailable = false;
    public int smsId = 0;
    /**
     * Index into Dialog.dialogTexts shown by the slide panel. handleHelpKey also compares it to
     * tell whether a purchase text is already showing.
     */
    private byte messageIndex;
    private boolean slideOpen;
    /**
     * Current panel height in pixels. toggleSlide moves it by 150 at once, and drawSlide moves it
     * by 10 per frame while it is not 150.
     */
    private int slideHeight;
    /**
     * Number of titles read from /title.bin. It sizes titles, playerData and introMaxOffset, and
     * sets how many visited flags saveGame writes and loadGame reads.
     */
    public byte titleCount;
    /**
     * Cursor over the seven system menu rows, 0 to 6, wrapping at both ends.
     */
    private int systemMenuIndex;
    private boolean systemMenuOpen;
    /**
     * Saving banner timer. 0 means hidden; drawMenus advances any other value each frame and
     * resets it to 0 after it passes 30.
     */
    private byte saveTimer;
    public boolean playerIntroOpen;
    private boolean helpOpen;
    private byte helpIndex;
    /**
     * True while the intro screen shows the title list, false while it shows the three item rows.
     */
    private boolean introSubMode;
    /**
     * First title shown in the three title rows of the intro list, from 0 to introMaxOffset.
     */
    private byte introOffset;
    /**
     * Intro cursor: 1 to 3 among the title rows in the title list, 0 to 2 among the item rows
     * otherwise.
     */
    private byte introCursor;
    /**
     * Largest introOffset, titleCount - 3, so the last page shows the final three titles.
     */
    private byte introMaxOffset;
    /**
     * Set when handleHelpKey takes the 4000 charge for an item.
     */
    public boolean purchased;
    public boolean ready;
    /**
     * Height of the bottom button bar. loadResources computes it and the intro screen and its text
     * box are laid out above it.
     */
    public static int bottomBarHeight;
    private boolean messageBoxOpen = false;
    /**
     * Fixed RGB colours used by index throughout the drawing code. Reordering the array changes
     * colours everywhere.
     */
    public static final int[] palette = {
            0, 16777215, 5592405, 6700618, 4084070, 5531173, 16711680, 12965740, 16772971, 8695039,
            16777215, 6515630, 16777168, 14648631, 0, 8421504, 16754276, 12968317,
            13274229, 11160386, 15917757, 4555186, 3874304, 16711680, 10391235, 801284
    };
    /**
     * Set by startSmsBilling and cleared by the first pollSmsPending call after it.
     */
    private boolean smsPending = false;
    public byte selectedIndex = -1;
    /**
     * Counts the second poll after billing starts; startSmsBilling resets it to 0.
     */
    private byte smsCounter;
    /**
     * Two values read and written by index through setSlotValue and getSlotValue. Indexes outside
     * 0 and 1 throw.
     */
    private int[] slotValues;
    private byte roundCount;
    /**
     * Two character values kept by seat index through setSeatCharacter and getSeatCharacter.
     * Indexes outside 0 and 1 throw.
     */
    private int[] seatCharacters;
    private byte pendingCount;
    private byte selectedCard;
    private byte selectedSlot;
    /**
     * Stake set by setBet. When the player gives up a table, handleHelpKey deducts it in full, or
     * only half once playerData.finished is true.
     */
    private int bet;
    private int winValue;
    /**
     * Selects the item set in the help list, drawItemMenu and unlockItem: true uses the own-turn
     * items, false the other three.
     */
    private boolean isOwnTurn;
    private byte pendingAction;

    /**
     * Run this after the constructor, because nameSprite's loadFrames call is passed userCount,
     * which loadUsers fills. The other sprites use fixed counts.
     */
    public final void loadResources() {
        pointerImage = (GameCanvas2.loadImage("/point0.png"));
        headBackImage = (GameCanvas2.loadImage("/headback.png"));
        tileImage = (GameCanvas2.loadImage("/back.png"));
        dialogBackground = (GameCanvas2.loadImage("/dialogbk.png"));
        lostImage = (GameCanvas2.loadImage("/lost.png"));
        myDataImage = (GameCanvas2.loadImage("/mydata.png"));
        switchImage = (GameCanvas2.loadImage("/switch0.png"));
        expImage = (GameCanvas2.loadImage("/exp.png"));
        menuBack0 = (new Sprite());
        menuBack0.loadFrames("/menubac0.png", 8, 1, 0);
        menuBack1 = (new Sprite());
        menuBack1.loadFrames("/menubac1.png", 8, 1, 0);
        menuBack2 = (new Sprite());
        menuBack2.loadFrames("/menubac2.png", 8, 1, 0);
        boultEffectSprite = (new Sprite());
        boultEffectSprite.loadFrames("/boult_effect.png", 3, 1, 0);
        headIconSprite = (new Sprite());
        headIconSprite.loadFrames("/headicon.png", 0x14, 1, 0);
        sysMenuSprite = (new Sprite());
        sysMenuSprite.loadFrames("/sysmenu.png", 1, 8, 0);
        assistTextSprite = (new Sprite());
        assistTextSprite.loadFrames("/assitext.png", 1, 11, 0);
        buttonSprite = (new Sprite());
        buttonSprite.loadFrames("/button.png", 1, 7, 0);
        titleSprite = (new Sprite());
        titleSprite.loadFrames("/title.png", 1, 12, 0);
        explainSprite = (new Sprite());
        explainSprite.loadFrames("/explain0.png", 1, 8, 0);
        smsPropSprite = (new Sprite());
        smsPropSprite.loadFrames("/sms_prop.png", 1, 6, 0);
        propSprite = (new Sprite());
        propSprite.loadFrames("/prop.png", 1, 3, 0);
        menuPointSprite = (new Sprite());
        menuPointSprite.loadFrames("/menu_point.png", 1, 2, 0);
        introPointSprite = (new Sprite());
        introPointSprite.loadFrames("/intro_point.png", 2, 1, 0);
        nameSprite = (new Sprite());
        nameSprite.loadFrames("/name.png", 1, userCount, 0);
        numberDisplay = (new DigitDisplay(GameCanvas2.loadImage("/number.png"), 0xd));
        // Distance that rounds assistTextSprite's width up to whole menuBack1 tiles. With a tile
        // of 8 and a text width of 30, 30 % 8 = 6 gives 2. Since 2 is under half a tile, a full
        // tile is added, giving 10.
        offsetX = (byte) (menuBack1.getWidth(0) - assistTextSprite.getWidth(0) % menuBack1.getWidth(0));
        if (offsetX < menuBack1.getWidth(0) / 2)
            offsetX = (byte) (offsetX + menuBack1.getWidth(0));
        // Same rounding for height, with the same rule that a remainder under half a tile gets one
        // more tile.
        offsetY = (byte) (menuBack1.getHeight(0) - assistTextSprite.getHeight(0) % menuBack1.getHeight(0));
        if (offsetY < menuBack1.getHeight(0) / 2)
            offsetY = (byte) (offsetY + menuBack1.getHeight(0));
        // Button sprite height plus 3 pixels above and below. drawGameScreen and showHelpText
        // place the dialog strip just above this bar.
        bottomBarHeight = buttonSprite.getHeight(0) + 6;
    }

    /**
     * Load order matters. characters must exist before playerData is built from characters[0], and
     * titleCount must be known before introMaxOffset and playerData are set.
     */
    public Globals(GameCanvas2 gamecanvas) {
        canvas = gamecanvas;
        slotValues = new int[2];
        seatCharacters = new int[2];
        slideHeight = 0;
        String s;
        // Reads the bw_cpid application property and, only when it exists, passes it to
        // Base64Decoder.decode with mode 1.
        if((s=Midlet.getProperty("bw_cpid")) !=null){
            Base64Decoder.decode(s, 1);
        }

        // Runs first so userCount is known; assignRoomPlayers, called from loadRooms, sizes its
        // candidate pool by it.
        loadUsers();
        showSoundDialog = false;
        systemMenuOpen = false;
        playerIntroOpen = false;
        introSubMode = false;
        textPanel = new TextBox();
        helpTextPanel = new TextBox();
        Dialog.loadTexts();
        loadRooms();
        loadTitles();
        // With 12 titles this is 9, so the list can scroll until its rows show titles 9, 10 and
        // 11.
        introMaxOffset = (byte) (titleCount - 3);
        introOffset = 0;
        playerData = new TitleSession(titleCount, characters[0]);
        // All five item flags start cleared, and loadGame does not restore them.
        ownedItems = new boolean[5];
        for (int i = 0; i < 5; i++)
            ownedItems[i] = false;

        System.out.println((new StringBuffer()).append("level = ").append(playerData.computeLevel()).toString());
        System.out.println((new StringBuffer()).append("money = ").append(playerData.timeLimit).toString());
        helpOpen = false;
        saveTimer = 0;
        purchased = false;
        ready = true;
    }

    /**
     * Save layout, which loadGame reads back in the same order: int timeLimit, int timeBudget,
     * titleCount visited flags, byte count, finished flag, userCount character-enabled flags, and
     * one flag for rooms[1][1].count == 0. Changing the order or any count breaks existing saves.
     * Returns false if serializing, opening the store or writing the record failed.
     */
    public final boolean saveGame() {
        byte abyte0[] = null;
        boolean flag = true;
        RecordStore R = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(playerData.timeLimit);
            dataoutputstream.writeInt(playerData.timeBudget);
            for (int i = 0; i < titleCount; i++)
                dataoutputstream.writeBoolean(playerData.visited[i]);
            dataoutputstream.writeByte(playerData.count);
            dataoutputstream.writeBoolean(playerData.finished);
            for (int j = 0; j < userCount; j++)
                dataoutputstream.writeBoolean(characters[j].enabled);
            // Only whether the count is zero is stored. loadGame turns it back into 0 or 1 and
            // writes it to both rooms[1][1] and roomSlots[1].
            dataoutputstream.writeBoolean(rooms[1][1].count == 0);
            dataoutputstream.close();
            abyte0 = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            // Opening with create set makes the store on the first save. If serializing threw
            // before this, R stays null, the probe below fails too and flag stays false.
            R = RecordStore.openRecordStore("save", true);
        } catch (Exception exception) {
            flag = false;
        }
        int x = 0;
        try {
            // Record 1 is probed by asking its size. When that throws, as on a fresh store, an
            // empty record is added; RMS gives the first added record id 1, so setRecord(1, ...)
            // then has a target.
            x = R.getRecordSize(1);
            System.out.println((new StringBuffer()).append("x = ").append(x).toString());
        } catch (Exception exception1) {
            try {
                R.addRecord(null, 0, 0);
            } catch (Exception exception2) {
                flag = false;
            }
        }
        // The write happens only when both earlier steps succeeded. The store is closed on every
        // path that opened it.
        if (flag) {
            try {
                R.setRecord(1, abyte0, 0, abyte0.length);
            } catch (Exception exception5) {
                flag = false;
            }
        }
        try {
            if (R != null)
                R.closeRecordStore();
        } catch (Exception exception6) {
        }
        return flag;
    }

    /**
     * Reads the layout written by saveGame, using the current titleCount and userCount. If any
     * step throws, including a missing record on first run, the roundState save state is set to 0 and
     * all three items are marked locked. cardBattle.resultTier is reset on both paths.
     */
    public final boolean loadGame() {
        RecordStore R = null;
        DataInputStream dataInputStream = null;
        byte abyte0[] = null;
        boolean flag = true;
        try {
            R = RecordStore.openRecordStore("save", true);
            // On a fresh store record 1 does not exist, so this throws and control moves to the
            // failure path.
            abyte0 = R.getRecord(1);
            dataInputStream = new DataInputStream(new ByteArrayInputStream(abyte0));
            playerData.timeLimit = dataInputStream.readInt();
            // timeBudget is restored through setTime rather than by a direct field write.
            playerData.setTime(dataInputStream.readInt());
            for (int i = 0; i < titleCount; i++)
                playerData.visited[i] = dataInputStream.readBoolean();
            // The last visited flag is cleared after reading, so it is always false after a
            // reload.
            playerData.visited[titleCount - 1] = false;
            playerData.count = dataInputStream.readByte();
            playerData.finished = dataInputStream.readBoolean();
            for (int j = 0; j < userCount; j++)
                characters[j].enabled = dataInputStream.readBoolean();
            // The saved flag says rooms[1][1].count was 0. The room table and its slot entry both
            // get the same value.
            if (dataInputStream.readBoolean()) {
                roomSlots[1].count = 0;
                rooms[1][1].count = 0;
            } else {
                roomSlots[1].count = 1;
                rooms[1][1].count = 1;
            }
            dataInputStream.close();
            // Mode 1 marks a loaded game; the failure path sets mode 0 instead.
            canvas.roundState.setMode((byte) 1);
            dataInputStream.close();
            if (R != null)
                R.closeRecordStore();
        } catch (Exception exception) {
            canvas.roundState.setMode((byte) 0);
            for (int k = 0; k < 3; k++)
                itemLocked[k] = true;

            flag = false;
            try {
                if (R != null)
                    R.closeRecordStore();
            } catch (Exception exception1) {
            }
        }
        canvas.cardBattle.resultTier = 0;
        return flag;
    }

    /**
     * The index is narrowed to a byte, so values above 127 wrap to negative.
     */
    public final void setMessageIndex(int i) {
        messageIndex = (byte) i;
    }

    public final byte getMessageIndex() {
        return messageIndex;
    }

    /**
     * Overwrites the shared Dialog.dialogTexts slot at messageIndex, so every later reader of that
     * slot sees the new text.
     */
    public final void setMessageText(String s) {
        Dialog.dialogTexts[messageIndex] = s;
    }

    public final String getMessageText(byte byte0) {
        return Dialog.dialogTexts[0];
    }

    public final boolean isSlideOpen() {
        return slideOpen;
    }

    public final void closeSlide(boolean flag) {
        slideOpen = false;
    }

    /**
     * Flips the panel and changes its height by 150 in one step. From 0 the panel opens at full
     * size on the next drawSlide, and closing drops it straight back to 0.
     */
    public final void toggleSlide() {
        slideOpen = !slideOpen;
        if (slideOpen)
            slideHeight += 150;
        else
            slideHeight -= 150;
    }

    /**
     * Puts the panel height back to 0 whether the panel is open or not.
     */
    public final void resetSlideHeight(byte byte0) {
        slideHeight = 0;
    }

    public final int getSlideHeight() {
        return slideHeight;
    }

    /**
     * Returns at once when the panel is closed and its height is 0. Otherwise it fills a
     * palette[0] band centred on the 320-pixel height, with its top at (320 - h) / 2. At h = 150
     * the band spans 85 to 234, with palette[1] rules at 84 and 235.
     */
    public final void drawSlide(Graphics g, boolean flag) {
        if (!slideOpen && slideHeight == 0)
            return;
        g.setColor(palette[0]);
        g.fillRect(0, (320 - slideHeight) / 2, 240, slideHeight);
        g.setColor(palette[1]);
        g.drawLine(0, (320 - slideHeight) / 2 - 1, 240, (320 - slideHeight) / 2 - 1);
        g.drawLine(0, (320 - slideHeight) / 2 + slideHeight, 240, (320 - slideHeight) / 2 + slideHeight);
        // The left button, frame 5, is always drawn; the right one, frame 1, only when flag is
        // true.
        drawTiledPanel(g, menuBack1, 0, 320 - (buttonSprite.getHeight(0) + 6), buttonSprite.getWidth(0) + 6, buttonSprite.getHeight(0) + 6, 2, palette[0]);
        buttonSprite.drawFrameAt(g, 5, 3, 320 - buttonSprite.getHeight(0) - 3);
        if (flag) {
            drawTiledPanel(g, menuBack1, 240 - buttonSprite.getWidth(0) - 6, 320 - (buttonSprite.getHeight(0) + 6), buttonSprite.getWidth(0) + 6, buttonSprite.getHeight(0) + 6, 2, palette[0]);
            buttonSprite.drawFrameAt(g, 1, 240 - buttonSprite.getWidth(0) - 3, 320 - buttonSprite.getHeight(0) - 3);
        }
        // Text is laid out only when the panel is open and exactly 150 high. Otherwise the height
        // steps by 10 each frame, up while open and down while closed.
        if (slideOpen && slideHeight == 150) {
            // Index 4 shows a fixed built-in text in place of Dialog's slot 4.
            if (messageIndex == 4) {
                String s3 = "\u83b7\u5f97\u4e00\u6b21\u535a\u5f69\u673a\u4f1a\uff0c\u968f\u673a\u83b7\u5f970-8000\u4e4b\u95f4\u7684\u94f6\u4e24\u3002";
                System.out.println((new StringBuffer()).append("3str = ").append(s3).toString());
                // The text box starts right of headBackImage's width so the portrait drawn at the
                // panel's left edge does not cover it. It is 20 pixels shorter than the panel,
                // leaving a 10-pixel margin top and bottom.
                textPanel.setText(s3, headBackImage.getWidth(), (320 - slideHeight) / 2 + 10, 240 - headBackImage.getWidth(), slideHeight - 20, 0, palette[1], 20, false);
                textPanel.paint(g);
            } else {
                textPanel.setText(Dialog.dialogTexts[messageIndex], headBackImage.getWidth(), (320 - slideHeight) / 2 + 10, 240 - headBackImage.getWidth(), slideHeight - 20, 0, palette[1], 20, false);
                textPanel.paint(g);
            }
            // Anchor 20 is TOP|LEFT. The portrait's bottom edge lines up with the panel's bottom.
            g.drawImage(headBackImage, 0, (320 - slideHeight) / 2 + slideHeight - headBackImage.getHeight(), 20);
        } else if (slideOpen)
            slideHeight += 10;
        else
            slideHeight -= 10;
    }

    /**
     * /title.bin holds a short count, then two UTF strings per title, and only the second string
     * is kept. Read errors are swallowed, leaving titleCount and titles as far as reading got.
     */
    private void loadTitles() {
        try {
            String s = "/title.bin";
            InputStream inputstream = getClass().getResourceAsStream(s);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            // The short is narrowed to a byte, so a count above 127 would wrap.
            titleCount = (byte) datainputstream.readShort();
            titles = new TextHolder[titleCount];
            for (int i = 0; i < titleCount; i++) {
                titles[i] = new TextHolder();
                String s1 = datainputstream.readUTF();
                String s2 = datainputstream.readUTF();
                titles[i].text = s2;
            }

            datainputstream.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Each /roomN.bin starts with a short entry count, and every entry is a fixed run of shorts
     * and UTF strings read in order. Dropping any read would shift every later field. Errors are
     * swallowed, so a bad file leaves the tables partly built.
     */
    private void loadRooms() {
        try {
            rooms = new SaveRecord[2][];
            roomCounts = new byte[6];
            // Groups 0 and 1 hold one entry each, so slots 0 and 1 always get entries 0 and 1 of
            // rooms[1].
            roomCounts[0] = 1;
            roomCounts[1] = 1;
            for (int i = 0; i < 2; i++) {
                String s = (new StringBuffer()).append("/room").append(i).append(".bin").toString();
                InputStream inputstream = getClass().getResourceAsStream(s);
                DataInputStream datainputstream = new DataInputStream(inputstream);
                byte byte0 = (byte) datainputstream.readShort();
                rooms[i] = new SaveRecord[byte0];
                for (int j = 0; j < byte0; j++) {
                    rooms[i][j] = new SaveRecord();
                    byte byte1 = (byte) datainputstream.readShort();
                    String s1 = datainputstream.readUTF();
                    short word0 = datainputstream.readShort();
                    short word1 = datainputstream.readShort();
                    System.out.println((new StringBuffer()).append("room_win_value ").append(j).append(" = ").append(word1).toString());
                    // The limit is the file value times 100, so 25 in the file becomes 2500. The
                    // score read further down uses the same scale.
                    int i1 = datainputstream.readShort() * 100;
                    short word2 = datainputstream.readShort();
                    // Only /room1.bin entries feed the groups. A nonzero startX of v adds one to
                    // roomCounts[v + 1], so startX 1 counts toward group 2.
                    if (i == 1 && word2 != 0) {
                        roomCounts[word2 + 1]++;
                    }
                    short word3 = datainputstream.readShort();
                    short word4 = datainputstream.readShort();
                    byte byte3 = (byte) datainputstream.readShort();
                    String s3 = datainputstream.readUTF();
                    String s4 = datainputstream.readUTF();
                    int j1 = datainputstream.readShort() * 100;
                    short word5 = datainputstream.readShort();
                    short word6 = datainputstream.readShort();
                    String s5 = datainputstream.readUTF();
                    rooms[i][j].type = byte1;
                    rooms[i][j].count = word0;
                    rooms[i][j].offset = word1;
                    rooms[i][j].limit = i1;
                    rooms[i][j].startX = word2;
                    rooms[i][j].startY = word3;
                    rooms[i][j].roundCount = word4;
                    rooms[i][j].flag = byte3;
                    rooms[i][j].label = s3;
                    rooms[i][j].description = s4;
                    rooms[i][j].score = j1;
                    rooms[i][j].level = word5;
                    rooms[i][j].lives = word6;
                    rooms[i][j].note = s5;
                }

                datainputstream.close();
            }

            roomSlots = new SaveRecord[6];
            for (int k = 0; k < roomSlots.length; k++)
                roomSlots[k] = new SaveRecord();

            // Slots 0 and 1 now hold the records rooms[1][0] and rooms[1][1], replacing the
            // objects the loop above made for them.
            roomSlots[0] = rooms[1][0];
            roomSlots[1] = rooms[1][1];
            roomPlayers = new Packet[4];
            for (int l = 0; l < roomPlayers.length; l++)
                roomPlayers[l] = new Packet();

            // Allocated here, so loadGame's failure path depends on loadRooms having reached this
            // point.
            itemLocked = new boolean[3];
            // Picks the first opponents as soon as the tables exist. Calling assignRoomPlayers
            // again draws a fresh set.
            assignRoomPlayers();
        } catch (Exception exception) {
        }
    }

    /**
     * /user.bin holds a short count, then a fixed run of UTF strings and shorts per user. Values
     * that are not stored are still read so the stream stays aligned for the next field and the
     * next user.
     */
    private void loadUsers() {
        try {
            String s = "/user.bin";
            InputStream inputstream = getClass().getResourceAsStream(s);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            userCount = (byte) datainputstream.readShort();
            characters = new IntListPicker[userCount];
            for (int i = 0; i < userCount; i++) {
                characters[i] = new IntListPicker();
                characters[i].mode = (byte) i;
                String s1 = datainputstream.readUTF();
                characters[i].characterName = s1;
                short word0 = datainputstream.readShort();
                characters[i].levelCount = word0;
                datainputstream.readShort();
                short word1 = datainputstream.readShort();
                characters[i].score = word1;
                datainputstream.readShort();
                short word2 = datainputstream.readShort();
                // Health is the file value times 100.
                characters[i].health = word2 * 100;
                String s3 = datainputstream.readUTF();
                characters[i].playerName = s3;
                short word3 = datainputstream.readShort();
                characters[i].coins = word3;
                String s4 = datainputstream.readUTF();
                characters[i].playerTag = s4;
                short word4 = datainputstream.readShort();
                characters[i].timeLeft = word4;
                String s5 = datainputstream.readUTF();
                short word5 = datainputstream.readShort();
                String s6 = datainputstream.readUTF();
                characters[i].title = s6;
                // Every character starts disabled; loadGame sets the saved flags later.
                characters[i].enabled = false;
            }

            datainputstream.close();
        } catch (Exception exception) {
            // Errors are only logged, leaving characters partly filled and userCount as read.
            System.out.println((new StringBuffer()).append("XXX e = ").append(exception.toString()).toString());
        }
    }

    /**
     * Picks one /room1.bin entry for each of the six groups, then builds the four opponents from
     * slots 2 to 5. Each group's entries are taken as the consecutive range after all earlier
     * groups, so room1 entries need to be ordered by group.
     */
    public final void assignRoomPlayers() {
        int j = 0;
        for (int k = 0; k < 6; k++) {
            // Random position from 0 to roomCounts[k] - 1 inside group k.
            byte byte0 = (byte) (Math.abs(GameCanvas2.random.nextInt()) % roomCounts[k]);
            // j becomes the start of group k, the sum of the earlier group sizes. With sizes {1,
            // 1, 3, 2, ...}, group 2 starts at 2 and picks entry 2, 3 or 4, and group 3 starts at
            // 5.
            if (k != 0)
                j += roomCounts[k - 1];
            else
                j = 0;
            roomSlots[k] = rooms[1][j + byte0];
        }

        // Each opponent reads rooms[1][t], where t is the type field of its slot, not the slot's
        // own record.
        for (byte byte1 = 0; byte1 < 4; byte1++) {
            if (roomPlayers[byte1].payload != null)
                roomPlayers[byte1].payload = null;
            // kind 1 together with priority selects the row rooms[kind][priority] used for every
            // field below.
            roomPlayers[byte1].kind = 1;
            roomPlayers[byte1].priority = roomSlots[byte1 + 2].type;

            // the description holds two comma-separated numbers
            byte byte2 = byte1;
            byte byte3 = 0;
            byte byte5 = 0;
            String s2 = rooms[roomPlayers[byte2].kind][roomPlayers[byte2].priority].description;
            roomPlayers[byte2].size = 0;
            // For "3,12", the comma at index 1 stores size 3. The counter then restarts at 0 but
            // is bumped for the comma itself, so the tail length is byte5 - 1 and flags becomes
            // 12.
            for (byte byte7 = 0; byte7 < s2.length(); byte7++) {
                if (s2.charAt(byte7) == ',') {
                    String s = s2.substring(byte3, byte3 + byte5);
                    roomPlayers[byte2].size = (byte) Integer.parseInt(s);
                    byte3 = (byte) (byte7 + 1);
                    byte5 = 0;
                }
                byte5++;
            }

            String s1 = s2.substring(byte3, byte3 + byte5 - 1);
            roomPlayers[byte2].flags = (byte) Integer.parseInt(s1);

            // checksum is the row's startY minus 1.
            roomPlayers[byte1].checksum = (byte) (rooms[roomPlayers[byte1].kind][roomPlayers[byte1].priority].startY - 1);
            System.out.println((new StringBuffer()).append("m_RoomPlayer[").append(byte1).append("].m_Index = ").append(roomPlayers[byte1].checksum).toString());
            roomPlayers[byte1].channel = rooms[roomPlayers[byte1].kind][roomPlayers[byte1].priority].flag;
            // channel, taken from the row's flag, is how many numbers the opponent's payload
            // holds.
            roomPlayers[byte1].payload = new byte[roomPlayers[byte1].channel];
            // label lists fixed payload numbers separated by commas, or starts with '0' when there
            // are none.
            String s4 = rooms[roomPlayers[byte1].kind][roomPlayers[byte1].priority].label;
            byte byte4 = 0;
            byte byte6 = 0;
            byte3 = 0;
            byte5 = 0;
            // Candidate pool sized by userCount, so flags - byte4 may not exceed userCount.
            byte abyte1[] = new byte[userCount];
            // For "4,7", the comma stores 4 and sets byte6 to -1, so the increment brings it to 0
            // at the next character. The tail "7" is stored after the loop, leaving byte4 at 2.
            if (s4.charAt(0) != '0') {
                for (byte byte8 = 0; byte8 < s4.length(); byte8++) {
                    if (s4.charAt(byte8) == ',') {
                        String s5 = s4.substring(byte5, byte5 + byte6);
                        roomPlayers[byte1].payload[byte4] = (byte) Integer.parseInt(s5);
                        byte5 = (byte) (byte8 + 1);
                        byte6 = -1;
                        byte4++;
                    }
                    byte6++;
                }

                String s6 = s4.substring(byte5, byte5 + byte6);
                roomPlayers[byte1].payload[byte4] = (byte) Integer.parseInt(s6);
                byte4++;
            }
            // Fills the pool with flags - byte4 numbers counting up from size, bumping past fixed
            // numbers. Size 3, flags 5 and fixed {4} give candidates 3, 5, 6 and 7, and size rises
            // to 4.
            for (byte byte9 = 0; byte9 < roomPlayers[byte1].flags - byte4; byte9++) {
                abyte1[byte9] = (byte) (roomPlayers[byte1].size + byte9);
                for (byte byte10 = 0; byte10 < byte4; byte10++)
                    if (abyte1[byte9] == roomPlayers[byte1].payload[byte10]) {
                        abyte1[byte9]++;
                        roomPlayers[byte1].size++;
                        break;
                    }

            }

            // Fills the remaining payload slots up to channel by drawing pool entries at random
            // without replacement. Each draw copies one entry, shortens the pool by decrementing
            // flags and shifts later entries left, so afterwards flags no longer holds the parsed
            // number.
            while (byte4 < roomPlayers[byte1].channel) {
                byte byte11 = (byte) (Math.abs(GameCanvas2.random.nextInt()) % roomPlayers[byte1].flags);
                roomPlayers[byte1].payload[byte4] = abyte1[byte11];
                byte4++;
                roomPlayers[byte1].flags--;
                while (byte11 < roomPlayers[byte1].flags) {
                    abyte1[byte11] = abyte1[byte11 + 1];
                    byte11++;
                }
            }
        }

    }

    /**
     * Loads or writes the two-byte "setting" record, [on flag, volume], then applies it in the
     * finally block, which runs even when the store fails. An i of -1 means the defaults, on at
     * level 5; otherwise i is the on flag and the current volume is used.
     */
    public final void syncSoundSetting(boolean flag, GameCanvas2 gamecanvas, int i) {
        RecordStore R = null;
        byte abyte0[] = {0x0, 0x0, 0x0};
        if (i == -1) {
            abyte0[0] = 1;
            abyte0[1] = 5;
        } else {
            abyte0[0] = (byte) i;
            abyte0[1] = (byte) volume;
        }
        savedVolume = volume;
        try {
            R = RecordStore.openRecordStore("setting", true);
            // nextRecordID - 1 is 0 for a store that has never held a record, which marks a first
            // run.
            int x = R.getNextRecordID() - 1;
            // A forced write or a first run deletes and recreates the store, so the new record is
            // again id 1.
            if (flag || x == 0) {
                R.closeRecordStore();
                RecordStore.deleteRecordStore("setting");
                R = RecordStore.openRecordStore("setting", true);
                // On a first run sound is forced on, and a nonzero volume is replaced by 5.
                if (x == 0) {
                    abyte0[0] = 1;
                    if (abyte0[1] != 0)
                        abyte0[1] = 5;
                }
                R.addRecord(abyte0, 0, 2);
                R.closeRecordStore();
            } else {
                // Otherwise the stored bytes replace the values built from the arguments.
                R.getRecord(1, abyte0, 0);
                R.closeRecordStore();
            }
        } catch (Exception exception) {
        }  finally {
            // An on flag of 1 unmutes at the stored volume; any other value mutes and sets volume
            // to 0.
            if (abyte0[0] == 1) {
                gamecanvas.soundPlayer.setMuted(false);
                volume = abyte0[1];
            } else {
                gamecanvas.soundPlayer.setMuted(true);
                volume = 0;
                abyte0[1] = 0;
            }
        }
    }

    /**
     * The clip is reset to the whole screen so any clip left by earlier drawing cannot cut the
     * dialog. Background -2 tiles the panel with tileImage. Anchors 17, 20 and 24 are TOP|HCENTER,
     * TOP|LEFT and TOP|RIGHT, and the filled inner square marks the right box when volume is
     * nonzero and the left box at 0.
     */
    public static void drawSoundSettings(Graphics g) {
        g.setClip(0, 0, 240, 320);
        drawTiledPanel(g, menuBack0, 56, 134, 128, 52, 2, -2);
        g.setColor(palette[1]);
        g.drawString("\u58f0\u97f3\u8bbe\u7f6e", 120, 139, 17);
        g.drawString("\u5173", 61, 159, 20);
        g.drawString("\u5f00", 179, 159, 24);
        g.setColor(palette[7]);
        g.fillRect(147, 162, 10, 10);
        g.fillRect(83, 162, 10, 10);
        g.setColor(0, 0, 0);
        if (volume != 0) {
            g.fillRect(148, 163, 8, 8);
        } else {
            g.fillRect(84, 163, 8, 8);
        }
        // Bottom-left and bottom-right button panels are sized from assistTextSprite, and button
        // frames 5 and 1 are drawn in them.
        drawTiledPanel(g, menuBack1, 0, 320 - (assistTextSprite.getHeight(0) + 6), assistTextSprite.getWidth(0) + 6, assistTextSprite.getHeight(0) + 6, 2, palette[3]);
        drawTiledPanel(g, menuBack1, 240 - (assistTextSprite.getWidth(0) + 6), 320 - (assistTextSprite.getHeight(0) + 6), assistTextSprite.getWidth(0) + 6, assistTextSprite.getHeight(0) + 6, 2, palette[3]);
        buttonSprite.drawFrameAt(g, 5, 3, 320 - (assistTextSprite.getHeight(0) + 3));
        buttonSprite.drawFrameAt(g, 1, 240 - (assistTextSprite.getWidth(0) + 3), 320 - (assistTextSprite.getHeight(0) + 3));
    }

    /**
     * Stops playback. Only if the player then reports it is not playing does it set level i * 10
     * and, when i is positive, play track j. The second play argument is 1 for a positive j and -1
     * otherwise.
     */
    public final void adjustVolume(int i, int j) {
        canvas.soundPlayer.stop();
        if (!canvas.soundPlayer.isPlaying()) {
            canvas.soundPlayer.setVolume(i * 10);
            if (i > 0)
                if (j > 0) {
                    canvas.soundPlayer.play(j, 1);
                } else {
                    canvas.soundPlayer.play(j, -1);
                }
        }
    }

    /**
     * Keys are the MIDP Canvas game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8, plus the
     * values -6 and -7. It returns false when the dialog is hidden, and true only for -7 and the
     * confirm keys.
     */
    public final boolean handleSoundKey(int i, int j) {
        if (!showSoundDialog)
            return false;
        switch (i) {
            case -7:
                System.out.println((new StringBuffer()).append("m_nSaveVolume = ").append(savedVolume).toString());
                // -7 drops changes. volume goes back to savedVolume and the mute state is made to
                // match it, restarting track j when unmuting.
                volume = savedVolume;
                canvas.soundPlayer.setVolume(savedVolume * 10);
                System.out.println((new StringBuffer()).append("m_nVolume = ").append(volume).append("    m_Manager.m_sound.getMute() = ").append(canvas.soundPlayer.isMuted()).toString());
                if (volume <= 0) {
                    System.out.println("0");
                    canvas.soundPlayer.setMuted(true);
                    canvas.soundPlayer.reset();
                } else if (canvas.soundPlayer.isMuted()) {
                    System.out.println("1");
                    canvas.soundPlayer.setMuted(false);
                    canvas.soundPlayer.play(j, -1);
                }
                return true;

            // LEFT turns sound off: volume becomes 0, and the player is muted and reset if it was
            // still unmuted.
            case 2:
                if (volume > 0) {
                    volume = 0;
                    canvas.soundPlayer.setVolume(volume * 10);
                }
                if (volume <= 0 && !canvas.soundPlayer.isMuted()) {
                    canvas.soundPlayer.setMuted(true);
                    canvas.soundPlayer.reset();
                }
                break;

            // RIGHT turns sound on at the top level 9 and restarts track j if the player was
            // muted.
            case 5:
                if (volume < 9) {
                    volume = 9;
                    canvas.soundPlayer.setVolume(volume * 10);
                }
                if (canvas.soundPlayer.isMuted()) {
                    canvas.soundPlayer.setMuted(false);
                    canvas.soundPlayer.play(j, -1);
                }
                break;
            case 8:
            case -6:
                // Confirm forces a rewrite of the setting record with on flag 0 or 1, which also
                // reapplies the mute state. It then takes a new savedVolume snapshot.
                if (volume == 0)
                    syncSoundSetting(true, canvas, 0);
                else
                    syncSoundSetting(true, canvas, 1);
                savedVolume = volume;
                return true;
        }
        System.out.println((new StringBuffer()).append("m_Manager.m_global.m_nVolume = ").append(volume).toString());
        return false;
    }

    /**
     * Draws a filled rounded box with a three-ring border: the outer and inner rings in
     * strokeColor and the ring between them in innerColor.
     */
    public static void drawRoundedPanel(Graphics g, int x, int y, int width, int height, int radius, int fillColor, int strokeColor, int innerColor) {
        g.setColor(fillColor);
        g.fillRoundRect(x, y, width, height, radius, radius);
        g.setColor(strokeColor);
        g.drawRoundRect(x, y, width, height, radius, radius);
        g.drawRoundRect(x + 2, y + 2, width - 4, height - 4, radius, radius);
        g.setColor(innerColor);
        g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, radius, radius);
    }

    /**
     * backgroundColor picks the fill inside a 2-pixel margin: -2 tiles tileImage, -1 leaves it
     * empty, and any other value fills with that colour. The border then uses sprite frames 0 to
     * 7: corners 0, 2, 5 and 7, top edge 1, bottom edge 6, left edge 3 and right edge 4.
     */
    public static void drawTiledPanel(Graphics g, Sprite sprite, int x, int y, int width, int height, int inset, int backgroundColor) {
        if (backgroundColor == -2) {
            // Tile counts round up. For width 128 and a 40-pixel tile, the 124-pixel inside needs
            // 4 columns, and the last is clipped to 128 - 120 - 4 = 4 pixels.
            int cols = (width - 4) / tileImage.getWidth();
            int rows = (height - 4) / tileImage.getHeight();
            if ((width - 4) % tileImage.getWidth() != 0)
                cols++;
            if ((height - 4) % tileImage.getHeight() != 0)
                rows++;
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < cols; k++) {
                    // The caller's clip is saved before each tile and restored after it, so the
                    // tile clip never outlasts the tile.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipH = g.getClipHeight();
                    int clipW = g.getClipWidth();
                    int drawW;
                    int drawH;

                    drawW = (k == cols - 1) ? (width - tileImage.getWidth() * k - 4) : tileImage.getWidth();

                    drawH = (j == rows - 1) ? (height - tileImage.getHeight() * j - 4) : tileImage.getHeight();

                    g.setClip(x + 2 + k * tileImage.getWidth(), y + 2 + j * tileImage.getHeight(), drawW, drawH);
                    g.drawImage(tileImage, x + 2 + k * tileImage.getWidth(), y + 2 + j * tileImage.getHeight(), 20);
                    g.setClip(clipX, clipY, clipW, clipH);
                }
            }
        } else if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
        }

        int frameWidth = sprite.getWidth(1);
        int frameHeight = sprite.getHeight(1);
        // Edge tiles between the corners. Width 32 with 8-pixel frames gives 2, ending at 24 where
        // the corner starts. Width 30 also gives 2, and the corner drawn last at 22 covers the
        // overlap.
        int xx = (width % frameWidth == 0) ? (width / frameWidth - 2) : (width / frameWidth - 1);
        int yy = (height % frameHeight == 0) ? (height / frameHeight - 2) : (height / frameHeight - 1);

        for (int j = 0; j < xx; j++)
            sprite.drawFrameAt(g, 1, x + frameWidth * (j + 1), y);

        for (int j = 0; j < xx; j++)
            sprite.drawFrameAt(g, 6, x + frameWidth * (j + 1), y + height - frameHeight);

        for (int j = 0; j < yy; j++) {
            sprite.drawFrameAt(g, 3, x, y + frameHeight * (j + 1));
            sprite.drawFrameAt(g, 4, x + width - frameWidth, y + frameHeight * (j + 1));
        }

        // Corners are drawn after the edges so they sit on top of any edge overlap.
        sprite.drawFrameAt(g, 0, x, y);
        sprite.drawFrameAt(g, 2, x + width - frameWidth, y);
        sprite.drawFrameAt(g, 5, x, y + height - frameHeight);
        sprite.drawFrameAt(g, 7, x + width - frameWidth, y + height - frameHeight);
    }

    /**
     * Draws five 8-pixel squares at x = 160 + 13 * i, y = 10, then outlines square activeIndex.
     * Index 2 puts the 9x9 outline at 185, 9.
     */
    public static void drawVolumeBars(Graphics g, int x, int y, int width, int height, int spacing, int filledSize, int cornerParam, int filledColor, int activeColor, int activeIndex) {
        g.setColor(filledColor);
        for (int i = 0; i < 5; ++i) {
            int barX = 160 + i * (8 + 5);
            int barY = 10;
            g.fillRect(barX, barY, 8, 8);
        }
        g.setColor(activeColor);
        int activeX = 160 + activeIndex * (8 + 5);
        int activeY = 10;
        g.drawRect(activeX - 1, activeY - 1, 9, 9);
    }

    /**
     * Each open or close puts the cursor back on row 0 and hides the saving banner.
     */
    public final boolean toggleSystemMenu() {
        systemMenuIndex = 0;
        saveTimer = 0;
        systemMenuOpen = !systemMenuOpen;
        return systemMenuOpen;
    }

    /**
     * The menu is a bottom-anchored panel of seven rows, each sysMenuSprite's height plus 3. Row i
     * sits at 320 - (h + 3) * (7 - i) - 4, so row 6 is just above the bottom. Overlays follow in
     * order: sound dialog, intro, item help, then the saving banner. The message box is drawn even
     * with the menu closed.
     */
    public final void drawMenus(Graphics g) {
        if (systemMenuOpen) {
            drawTiledPanel(g, menuBack0, 0, 320 - ((sysMenuSprite.getHeight(0) + 3) * 7 + 10), sysMenuSprite.getWidth(0) + 30 + pointerImage.getWidth(), (sysMenuSprite.getHeight(0) + 3) * 7 + 10, 2, palette[0]);
            // yPos holds the x column of the row sprites, leaving room for the pointer image to
            // its left.
            int yPos = 22 + pointerImage.getWidth();
            System.out.println((new StringBuffer()).append("m_SystemMenuIndex = ").append(systemMenuIndex).toString());
            for (int i = 0; i < 7; i++) {
                g.setColor(palette[1]);
                // Rows 4 to 6 use frames 5 to 7, so this menu skips frame 4 of the sprite.
                if (i > 3) {
                    sysMenuSprite.drawFrameAt(g, i + 1, yPos, 320 - (sysMenuSprite.getHeight(0) + 3) * (8 - i - 1) - 4);
                    if (i == systemMenuIndex)
                        g.drawImage(pointerImage, yPos - pointerImage.getWidth() - 3, 320 - (sysMenuSprite.getHeight(0) + 3) * (8 - i - 1) - 3, 20);
                    continue;
                }
                sysMenuSprite.drawFrameAt(g, i, yPos, 320 - (sysMenuSprite.getHeight(0) + 3) * (8 - i - 1) - 4);
                if (i == systemMenuIndex)
                    g.drawImage(pointerImage, yPos - pointerImage.getWidth() - 3, 320 - (sysMenuSprite.getHeight(0) + 3) * (8 - i - 1) - 3, 20);
            }

            if (showSoundDialog)
                drawSoundSettings(g);
            if (playerIntroOpen)
                drawGameScreen(g);
            if (helpOpen)
                drawItemMenu(g);
            if (saveTimer > 0) {
                drawTiledPanel(g, menuBack1, (240 - (GameCanvas2.gameFont.stringWidth("\u4fdd\u5b58\u4e2d\u2026") + 36)) / 2, 133, GameCanvas2.gameFont.stringWidth("\u4fdd\u5b58\u4e2d\u2026") + 36, 54, 2, palette[0]);
                // The text blinks off on every fifth count and stays up for about 31 frames, from
                // 1 until the timer passes 30.
                if (saveTimer % 5 != 0) {
                    g.setColor(palette[1]);
                    g.drawString("\u4fdd\u5b58\u4e2d\u2026", (240 - GameCanvas2.gameFont.stringWidth("\u4fdd\u5b58\u4e2d\u2026")) / 2, 151, 20);
                }

                if (saveTimer > 30)
                    saveTimer = 0;
                else
                    saveTimer++;
            }
        }
        // Message box buttons: frame 5 on the left, frame 6 on the right.
        if (messageBoxOpen) {
            Dialog.paint(g);
            drawTiledPanel(g, menuBack1, 0, 320 - (buttonSprite.getHeight(0) + 6), buttonSprite.getWidth(0) + 6, buttonSprite.getHeight(0) + 6, 2, palette[0]);
            buttonSprite.drawFrameAt(g, 5, 3, 320 - buttonSprite.getHeight(0) - 3);
            drawTiledPanel(g, menuBack1, 240 - buttonSprite.getWidth(0) - 6, 320 - (buttonSprite.getHeight(0) + 6), buttonSprite.getWidth(0) + 6, buttonSprite.getHeight(0) + 6, 2, palette[0]);
            buttonSprite.drawFrameAt(g, 6, 240 - buttonSprite.getWidth(0) - 3, 320 - buttonSprite.getHeight(0) - 3);
        }
    }

    /**
     * Returns true when the key was used here. An open message box takes every key. Inside the
     * system menu, the sound dialog gets the key first, then the intro screen, then the item help
     * list, and only then the menu rows.
     */
    public final boolean handleKey(int i) {
        int j = canvas.getGameAction(i);
        if (messageBoxOpen) {
            switch (j) {
                // -6 confirms the return to the main menu through itemFinished; -7 only closes the
                // box.
                case -6:
                    canvas.itemFinished(canvas.mainMenu);
                    messageBoxOpen = false;
                    Dialog.hide();
                    break;
                case -7:
                    messageBoxOpen = false;
                    Dialog.hide();
                    break;
            }
            return true;
        }
        if (systemMenuOpen) {
            boolean flag = false;
            if (showSoundDialog) {
                // While the sound dialog shows, keys go to canvas.game.handleSoundKey, and a true
                // result closes the dialog.
                if (canvas.game.handleSoundKey(j, musicTrack))
                    showSoundDialog = false;
                return true;
            }
            flag = handleSoundKey(j, musicTrack);
            if (flag)
                return true;
            flag = false;
            j = canvas.getGameAction(i);
            System.out.println((new StringBuffer()).append("m_PlayerIntro = ").append(playerIntroOpen).toString());
            if (playerIntroOpen) {
                System.out.println((new StringBuffer()).append("000 keyCode = ").append(i).toString());
                System.out.println((new StringBuffer()).append("000 Framework.KEY_NUM0 = ").append(48).toString());
                // The raw key code, not the game action, is compared with KEY_NUM0. It switches
                // between the item rows and the title list, and both paths refresh the text.
                if (i == GameCanvas2.KEY_NUM0) {
                    System.out.println("keyCodekeyCode");
                    if (introSubMode) {
                        introSubMode = false;
                        introCursor = 0;
                        introOffset = 0;
                    } else {
                        introSubMode = true;
                        introCursor = 1;
                    }
                    showHelpText((byte) 0);
                } else {
                    switch (j) {
                        case -7:
                            playerIntroOpen = false;
                            introCursor = 0;
                            introOffset = 0;
                        break;

                        // In the title list, UP moves the cursor up to row 1, then scrolls. The
                        // title shown is introOffset + introCursor - 1, so offset 2 and cursor 1
                        // shows title 2. Among the item rows it wraps from 0 to 2.
                        case 1:
                            if (introSubMode) {
                                if (introCursor > 1)
                                    introCursor--;
                                else if (introOffset > 0)
                                    introOffset--;
                                showHelpText((byte) ((introOffset + introCursor) - 1));
                            } else {
                                if (introCursor > 0)
                                    introCursor--;
                                else
                                    introCursor = 2;
                                showHelpText(introCursor);
                            }
                            break;

                        // LEFT and RIGHT scroll the text panel instead of moving the cursor.
                        case 5:
                            textPanel.handleKey(6);
                            break;

                        case 2:
                            textPanel.handleKey(1);
                            break;

                        // DOWN mirrors UP: the cursor moves to row 3, then the list scrolls up to
                        // introMaxOffset. Among the item rows it wraps from 2 to 0.
                        case 6:
                            if (introSubMode) {
                                if (introCursor < 3)
                                    introCursor++;
                                else if (introOffset < introMaxOffset)
                                    introOffset++;
                                showHelpText((byte) ((introOffset + introCursor) - 1));
                            } else {
                                if (introCursor < 2)
                                    introCursor++;
                                else
                                    introCursor = 0;
                                showHelpText(introCursor);
                            }
                            break;
                    }
                }
                // Every key while the intro shows is used here, so none reaches the menu rows.
                flag = true;
            }
            // The item help list sees the key next, and the menu row actions run only while it is
            // closed.
            if (!flag && !handleHelpKey(j)) {
                switch (j) {
                    case -6:
                    case 8:
                        switch (systemMenuIndex) {
                            case 0:
                                // Opens item help with the text for helpIndex as it stands; unlike
                                // setHelpOpen, this does not reset helpIndex.
                                helpOpen = true;
                                String tmpStr = null;
                                if (isOwnTurn) {
                                    switch (helpIndex) {
                                        case 0:
                                            tmpStr = "\u4f7f\u7528\u540e\uff0c\u672c\u5c40\u5185\u5bf9\u624b\u7981\u6b62\u80e1\u724c\uff08\u6301\u7eed\u4e00\u56de\u5408\uff09\u3002";
                                            break;

                                        case 1:
                                            tmpStr = "\u4f7f\u7528\u540e\uff0c\u5c06\u4ea4\u6362\u76f8\u4e92\u7684\u7b79\u7801\uff0c\u4e00\u76f4\u5230\u672c\u5c40\u7ed3\u675f\uff0c\u8bf7\u8c28\u614e\u4f7f\u7528\u3002";
                                            break;

                                        case 2:
                                            if (canvas.table.getFlag())
                                                tmpStr = "\u653e\u5f03\u6311\u6218\uff1a\u9000\u51fa\u5f53\u524d\u724c\u5c40\uff0c\u8fd4\u56de\u5230\u4eba\u7269\u9009\u62e9\u754c\u9762\uff0c\u5c06\u6263\u9664\u4e0e\u5f53\u524d\u5bf9\u624b\u6311\u6218\u65f6\u7684\u8d4c\u91d1\u3002";
                                            else
                                                tmpStr = "\u56de\u4e3b\u83dc\u5355\uff1a\u8fd4\u56de\u5230\u6e38\u620f\u4e3b\u83dc\u5355\u3002";
                                            break;
                                    }
                                } else {
                                    switch (helpIndex) {
                                        case 0:
                                            tmpStr = "\u83b7\u5f97\u4e00\u6b21\u535a\u5f69\u673a\u4f1a\uff0c\u5c06\u968f\u673a\u83b7\u5f970-8000\u4e4b\u95f4\u7684\u94f6\u4e24\uff0c\u5c0f\u8d4c\u6021\u60c5\uff0c\u5927\u8d4c\u53d1\u5bb6\uff0c\u5feb\u6765\u8bd5\u8bd5\u8fd0\u6c14\u3002";
                                            System.out.println((new StringBuffer()).append("4tmpStr = ").append(tmpStr).toString());
                                            break;

                                        case 1:
                                            tmpStr = "\u83b7\u5f97\u8f93\u94b1\u51cf\u534a\uff0c\u771f\u6b63\u7684\u8d85\u503c\u597d\u4e70\u5356\uff0c\u771f\u6b63\u7684\u7269\u7f8e\u4ef7\u5ec9\u3002";
                                            break;

                                        case 2:
                                            tmpStr = "\u8fc5\u901f\u63d0\u5347\u7b49\u7ea71\u7ea7\uff0c\u7701\u5374\u5347\u7ea7\u7684\u70e6\u607c\uff0c\u5c3d\u65e9\u5f00\u542f\u66f4\u591a\u623f\u95f4\u3002";
                                            break;
                                    }
                                }
                                helpTextPanel.setText(tmpStr, 9, 169, 0xde, 142, 2, palette[1], 20, false);
                                break;

                            case 1:
                                toggleSystemMenu();
                                break;

                            case 2:
                                // The banner timer is set before the save, so drawMenus shows the
                                // banner on the frames after saveGame returns.
                                saveTimer = 1;
                                saveGame();
                                break;

                            case 3:
                                playerIntroOpen = true;
                                introSubMode = false;
                                showHelpText((byte) 0);
                                break;

                            case 4:
                                showSoundDialog = true;
                                break;

                            case 5:
                                canvas.openOverlay(true);
                                break;

                            case 6:
                                // The menu is closed first. drawMenus paints the message box even
                                // with the menu closed, and handleKey gives it every following
                                // key.
                                toggleSystemMenu();
                                messageBoxOpen = true;
                                String msg[] = {
                                        "\u8fd4\u56de\u5230\u6e38\u620f\u4e3b\u83dc\u5355"
                                };
                                Dialog.toggle((byte) 0, 120, 160, 150, 100, msg);
                                break;
                        }
                        break;

                    case -7:
                        toggleSystemMenu();
                        break;

                    // UP and DOWN move between rows 0 and 6, wrapping at each end.
                    case 1:
                        if (systemMenuIndex == 0)
                            systemMenuIndex = 6;
                        else
                            systemMenuIndex--;
                        break;

                    case 6:
                        if (systemMenuIndex == 6)
                            systemMenuIndex = 0;
                        else
                            systemMenuIndex++;
                        break;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drives the item help list and returns true whenever it is open. With the slide closed,
     * confirm opens a slide explaining the chosen item, or leaves the table for own-turn row 2.
     * With the slide open, only -6 buys the item.
     */
    public final boolean handleHelpKey(int i) {
        if (helpOpen) {
            switch (i) {
                case -6:
                case 8:
                    if (!slideOpen) {
                        // Own-turn row 2 with the table flag set gives up the table. With pending
                        // levels, it sets resultTier 4 and calls selectLevel(pendingCount - 1).
                        // Otherwise the bet is deducted, or half of it once playerData.finished is
                        // set, and loadStage gets selectedCard + 1 and selectedSlot. A bet of 1000
                        // costs 500 when finished.
                        if (isOwnTurn && helpIndex == 2) {
                            if (canvas.table.getFlag()) {
                                if (pendingCount > 0)
                                    canvas.cardBattle.resultTier = 4;
                                if (pendingCount == 0)
                                    if (playerData.finished) {
                                        playerData.timeLimit = playerData.timeLimit - bet / 2;
                                    } else {
                                        playerData.timeLimit = playerData.timeLimit - bet;
                                    }
                                if (pendingCount > 0)
                                    canvas.cardBattle.selectLevel((byte) (pendingCount - 1));
                                else
                                    canvas.cardBattle.loadStage((byte) (selectedCard + 1), selectedSlot);
                                setHelpOpen(false);
                                canvas.itemFinished(canvas.cardBattle);
                            } else {
                                setHelpOpen(false);
                                canvas.itemFinished(canvas.mainMenu);
                            }
                        } else if (!isOwnTurn && helpIndex == 2) {
                            // Off-turn row 2 shows message 10 at level 9 or higher, where -6 then
                            // only closes the slide, and message 2 otherwise.
                            System.out.println((new StringBuffer()).append("m_PlayerData.getPlayerLevel() = ").append(playerData.computeLevel()).toString());
                            System.out.println((new StringBuffer()).append("m_PlayerData.getPlayerValue() = ").append(playerData.timeBudget).toString());
                            if (playerData.computeLevel() >= 9) {
                                messageIndex = 10;
                                toggleSlide();
                            } else {
                                messageIndex = 2;
                                setMessageText(Dialog.dialogTexts[2]);
                                toggleSlide();
                            }
                        } else if (!isOwnTurn && helpIndex == 1) {
                            // Off-turn row 1 shows message 33 once ownedItems[3] is set, and
                            // message 2 otherwise.
                            if (ownedItems[3]) {
                                messageIndex = 33;
                                toggleSlide();
                            } else {
                                messageIndex = 2;
                                setMessageText(Dialog.dialogTexts[2]);
                                toggleSlide();
                            }
                        } else if (isOwnTurn && helpIndex == 0) {
                            // Own-turn rows 0 and 1 show message 2 at a table and 39 away from
                            // one. While 39 shows, the purchase branch below does nothing.
                            if (canvas.table.getFlag()) {
                                messageIndex = 2;
                            } else {
                                messageIndex = 39;
                            }
                            setMessageText(Dialog.dialogTexts[messageIndex]);
                            toggleSlide();
                        } else if (isOwnTurn && helpIndex == 1) {
                            if (canvas.table.getFlag()) {
                                messageIndex = 2;
                            } else {
                                messageIndex = 39;
                            }
                            setMessageText(Dialog.dialogTexts[messageIndex]);
                            toggleSlide();
                        } else {
                            messageIndex = 2;
                            String tmpStr = Dialog.dialogTexts[2];
                            System.out.println((new StringBuffer()).append("1tmpStr = ").append((String) null).toString());
                            setMessageText(tmpStr);
                            toggleSlide();
                        }
                    } else if (i == -6) {
                        // A purchase needs more than 4000, deducts exactly 4000 and sets
                        // purchased; at 4000 or less, message 34 is set instead. Pressing -6 again
                        // while the purchase message already shows closes the slide.
                        if (playerData.timeLimit > 4000) {
                            if (isOwnTurn) {
                                switch (helpIndex) {
                                    case 0:
                                        if (messageIndex != 39)
                                            if (messageIndex == 31) {
                                                toggleSlide();
                                            } else {
                                                messageIndex = 31;
                                                playerData.timeLimit = playerData.timeLimit - 4000;
                                                purchased = true;
                                            }
                                        break;

                                    case 1:
                                        if (messageIndex != 39)
                                            if (messageIndex == 32) {
                                                toggleSlide();
                                            } else {
                                                messageIndex = 32;
                                                playerData.timeLimit = playerData.timeLimit - 4000;
                                                purchased = true;
                                            }
                                        break;
                                }
                            } else {
                                switch (helpIndex) {
                                    case 0:
                                        if (messageIndex != 28) {
                                            messageIndex = 28;
                                            playerData.timeLimit = playerData.timeLimit - 4000;
                                            purchased = true;
                                            break;
                                        }
                                        toggleSlide();
                                        break;

                                    case 1:
                                        if (messageIndex != 29) {
                                            // Off-turn item 1 can be bought only while
                                            // ownedItems[3] is clear; once it is owned, -6 just
                                            // closes the slide.
                                            if (!ownedItems[3]) {
                                                messageIndex = 29;
                                                playerData.timeLimit = playerData.timeLimit - 4000;
                                                purchased = true;
                                            } else {
                                                toggleSlide();
                                            }
                                        } else {
                                            toggleSlide();
                                        }
                                        break;

                                    case 2:
                                        if (messageIndex != 30 && playerData.computeLevel() < 9) {
                                            messageIndex = 30;
                                            playerData.timeLimit = playerData.timeLimit - 4000;
                                            purchased = true;
                                        } else {
                                            toggleSlide();
                                        }
                                        break;
                                }
                            }
                        } else {
                            messageIndex = 34;
                        }
                    }
                    break;

                // UP moves helpIndex within 0 to 2, wrapping, but only while the slide is closed.
                // The text for the current row is set again either way.
                case 1:
                    if (!slideOpen)
                        if (isOwnTurn) {
                            if (helpIndex > 0) {
                                helpIndex--;
                            } else {
                                helpIndex = 2;
                            }
                        } else if (helpIndex > 0) {
                            helpIndex--;
                        } else {
                            helpIndex = 2;
                        }
                    String tmpStr2 = null;
                    // The text is chosen from the same fixed strings handleKey uses, by isOwnTurn
                    // and, for own-turn row 2, by the table flag.
                    if (isOwnTurn) {
                        switch (helpIndex) {
                            case 0:
                                tmpStr2 = "\u4f7f\u7528\u540e\uff0c\u672c\u56de\u5408\u5185\u5bf9\u624b\u7981\u6b62\u80e1\u724c\uff08\u6301\u7eed\u4e00\u56de\u5408\uff09\u3002";
                                break;

                            case 1:
                                tmpStr2 = "\u4f7f\u7528\u540e\uff0c\u5c06\u4ea4\u6362\u76f8\u4e92\u7684\u7b79\u7801\uff0c\u4e00\u76f4\u5230\u672c\u5c40\u7ed3\u675f\uff0c\u8bf7\u8c28\u614e\u4f7f\u7528\u3002";
                                break;

                            case 2:
                                if (canvas.table.getFlag()) {
                                    tmpStr2 = "\u653e\u5f03\u6311\u6218\uff1a\u9000\u51fa\u5f53\u524d\u724c\u5c40\uff0c\u8fd4\u56de\u5230\u4eba\u7269\u9009\u62e9\u754c\u9762\uff0c\u5c06\u6263\u9664\u4e0e\u5f53\u524d\u5bf9\u624b\u6311\u6218\u65f6\u7684\u8d4c\u91d1\u3002";
                                    break;
                                }
                                tmpStr2 = "\u56de\u4e3b\u83dc\u5355\uff1a\u8fd4\u56de\u5230\u6e38\u620f\u4e3b\u83dc\u5355\u3002";
                                break;
                        }
                    } else {
                        switch (helpIndex) {
                            case 0:
                                tmpStr2 = "\u83b7\u5f97\u4e00\u6b21\u535a\u5f69\u673a\u4f1a\uff0c\u5c06\u968f\u673a\u83b7\u5f970-8000\u4e4b\u95f4\u7684\u94f6\u4e24\uff0c\u5c0f\u8d4c\u6021\u60c5\uff0c\u5927\u8d4c\u53d1\u5bb6\uff0c\u5feb\u6765\u8bd5\u8bd5\u8fd0\u6c14\u3002";
                                System.out.println((new StringBuffer()).append("0tmpStr = ").append(tmpStr2).toString());
                                break;

                            case 1:
                                tmpStr2 = "\u83b7\u5f97\u8f93\u94b1\u51cf\u534a\uff0c\u771f\u6b63\u7684\u8d85\u503c\u597d\u4e70\u5356\uff0c\u771f\u6b63\u7684\u7269\u7f8e\u4ef7\u5ec9\u3002";
                                break;

                            case 2:
                                tmpStr2 = "\u8fc5\u901f\u63d0\u5347\u7b49\u7ea71\u7ea7\uff0c\u7701\u5374\u5347\u7ea7\u7684\u70e6\u607c\uff0c\u5c3d\u65e9\u5f00\u542f\u66f4\u591a\u623f\u95f4\u3002";
                                break;
                        }
                    }
                    helpTextPanel.setText(tmpStr2, 9, 169, 0xde, 142, 2, palette[1], 20, false);
                    break;

                // LEFT and RIGHT scroll the help text.
                case 5:
                    helpTextPanel.handleKey(6);
                    break;

                case 2:
                    helpTextPanel.handleKey(1);
                    break;

                // DOWN mirrors UP, wrapping from row 2 to row 0, again only while the slide is
                // closed.
                case 6:
                    if (!slideOpen)
                        if (isOwnTurn) {
                            if (helpIndex < 2) {
                                helpIndex++;
                            } else {
                                helpIndex = 0;
                            }
                        } else if (helpIndex < 2) {
                            helpIndex++;
                        } else {
                            helpIndex = 0;
                        }
                    String tmpStr3 = null;
                    if (isOwnTurn) {
                        switch (helpIndex) {
                            case 0:
                                tmpStr3 = "\u4f7f\u7528\u540e\uff0c\u672c\u5c40\u5185\u5bf9\u624b\u7981\u6b62\u80e1\u724c\uff08\u6301\u7eed\u4e00\u56de\u5408\uff09\u3002";
                                break;

                            case 1:
                                tmpStr3 = "\u4f7f\u7528\u540e\uff0c\u5c06\u4ea4\u6362\u76f8\u4e92\u7684\u7b79\u7801\uff0c\u4e00\u76f4\u5230\u672c\u5c40\u7ed3\u675f\uff0c\u8bf7\u8c28\u614e\u4f7f\u7528\u3002";
                                break;

                            case 2:
                                if (canvas.table.getFlag()) {
                                    tmpStr3 = "\u653e\u5f03\u6311\u6218\uff1a\u9000\u51fa\u5f53\u524d\u724c\u5c40\uff0c\u8fd4\u56de\u5230\u4eba\u7269\u9009\u62e9\u754c\u9762\uff0c\u5c06\u6263\u9664\u4e0e\u5f53\u524d\u5bf9\u624b\u6311\u6218\u65f6\u7684\u8d4c\u91d1\u3002";
                                    break;
                                }
                                tmpStr3 = "\u56de\u4e3b\u83dc\u5355\uff1a\u8fd4\u56de\u5230\u6e38\u620f\u4e3b\u83dc\u5355\u3002";
                                break;
                        }
                    } else {
                        switch (helpIndex) {
                            case 0:
                                tmpStr3 = "\u83b7\u5f97\u4e00\u6b21\u535a\u5f69\u673a\u4f1a\uff0c\u5c06\u968f\u673a\u83b7\u5f970-8000\u4e4b\u95f4\u7684\u94f6\u4e24\uff0c\u5c0f\u8d4c\u6021\u60c5\uff0c\u5927\u8d4c\u53d1\u5bb6\uff0c\u5feb\u6765\u8bd5\u8bd5\u8fd0\u6c14\u3002";
                                System.out.println((new StringBuffer()).append("4tmpStr = ").append(tmpStr3).toString());
                                break;

                            case 1:
                                tmpStr3 = "\u83b7\u5f97\u8f93\u94b1\u51cf\u534a\uff0c\u771f\u6b63\u7684\u8d85\u503c\u597d\u4e70\u5356\uff0c\u771f\u6b63\u7684\u7269\u7f8e\u4ef7\u5ec9\u3002";
                                break;

                            case 2:
                                tmpStr3 = "\u8fc5\u901f\u63d0\u5347\u7b49\u7ea71\u7ea7\uff0c\u7701\u5374\u5347\u7ea7\u7684\u70e6\u607c\uff0c\u5c3d\u65e9\u5f00\u542f\u66f4\u591a\u623f\u95f4\u3002";
                                break;
                        }
                    }
                    helpTextPanel.setText(tmpStr3, 9, 169, 0xde, 142, 2, palette[1], 20, false);
                    break;

                // -7 closes the slide first if it is open; only a second press closes the help
                // list.
                case -7:
                    if (slideOpen) {
                        toggleSlide();
                        break;
                    }
                    setHelpOpen(false);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also puts the cursor back on row 0.
     */
    public final void setHelpOpen(boolean flag) {
        helpOpen = flag;
        helpIndex = 0;
    }

    public final boolean isHelpOpen() {
        return helpOpen;
    }

    /**
     * Paints the item help screen: two half-screen panels, the title line, three item rows with an
     * animated marker, the help text and two buttons. drawSlide runs last, so the slide panel sits
     * on top.
     */
    public final void drawItemMenu(Graphics g) {
        int i = 6;
        int j = 0;
        drawTiledPanel(g, menuBack0, 0, 0, 240, 160, 2, palette[0]);
        drawTiledPanel(g, menuBack0, 0, 160, 240, 160, 2, palette[0]);
        g.setColor(palette[1]);
        g.drawString("\u8bf7\u9009\u62e9\u9053\u5177", 18, 6, 20);
        i += smsPropSprite.getHeight(0);
        g.drawLine(6, i + 5, 234, i + 5);
        // The marker sits helpIndex + 1 rows below the title line, each row being smsPropSprite's
        // height plus 6, centred within its row.
        boultEffectSprite.drawFrame(g, 18, i + (smsPropSprite.getHeight(0) + 6) * (helpIndex + 1) + (smsPropSprite.getHeight(0) - boultEffectSprite.getHeight(0)) / 2);
        boultEffectSprite.nextFrame();
        g.setColor(palette[1]);
        j = 36 + boultEffectSprite.getWidth(0);
        // Own-turn items use frames 3 to 5; the others use frames 0 to 2.
        if (isOwnTurn) {
            for (int i1 = 0; i1 < 3; i1++) {
                i += smsPropSprite.getHeight(0) + 6;
                smsPropSprite.drawFrameAt(g, i1 + 3, j, i);
            }
        } else {
            for (int i1 = 0; i1 < 3; i1++) {
                i += smsPropSprite.getHeight(0) + 6;
                smsPropSprite.drawFrameAt(g, i1, j, i);
            }
        }
        if (!isOwnTurn) {
            switch (helpIndex) {
                case 0:
                    String s = "\u83b7\u5f97\u4e00\u6b21\u535a\u5f69\u673a\u4f1a\uff0c\u5c06\u968f\u673a\u83b7\u5f970-8000\u4e4b\u95f4\u7684\u94f6\u4e24\uff0c\u5c0f\u8d4c\u6021\u60c5\uff0c\u5927\u8d4c\u53d1\u5bb6\uff0c\u5feb\u6765\u8bd5\u8bd5\u8fd0\u6c14\u3002";
                    System.out.println((new StringBuffer()).append("2tmpStr = ").append(s).toString());
                    break;
            }
        }
        helpTextPanel.paint(g);
        drawTiledPanel(g, menuBack1, 0, 320 - (assistTextSprite.getHeight(0) + 6), assistTextSprite.getWidth(0) + 6, assistTextSprite.getHeight(0) + 6, 2, palette[3]);
        drawTiledPanel(g, menuBack1, 240 - (assistTextSprite.getWidth(0) + 6), 320 - (assistTextSprite.getHeight(0) + 6), assistTextSprite.getWidth(0) + 6, assistTextSprite.getHeight(0) + 6, 2, palette[3]);
        assistTextSprite.drawFrameAt(g, 4, 3, 320 - (assistTextSprite.getHeight(0) + 3));
        buttonSprite.drawFrameAt(g, 3, 240 - (assistTextSprite.getWidth(0) + 3), 320 - (assistTextSprite.getHeight(0) + 3));
        drawSlide(g, true);
    }

    /**
     * Paints the intro screen: a full-screen tile background, a header with timeLimit and level,
     * five info rows, the dialog strip with its text, and the right button. It reads introSubMode,
     * introOffset and introCursor, which handleKey keeps in range.
     */
    public final void drawGameScreen(Graphics g) {
        byte byte0;
        byte byte1;
        int k;
        int i1;
        // Tile counts round up so the background covers the whole 240 by 320 screen.
        if (240 % tileImage.getWidth() == 0)
            byte0 = (byte) (240 / tileImage.getWidth());
        else
            byte0 = (byte) (240 / tileImage.getWidth() + 1);
        if (320 % tileImage.getHeight() == 0)
            byte1 = (byte) (320 / tileImage.getHeight());
        else
            byte1 = (byte) (320 / tileImage.getHeight() + 1);
        for (int i = 0; i < byte0; i++) {
            for (int j = 0; j < byte1; j++)
                g.drawImage(tileImage, i * tileImage.getWidth(), j * tileImage.getHeight(), 20);

        }

        drawTiledPanel(g, menuBack2, 0, 0, 240, myDataImage.getHeight() + 6, 2, palette[0]);
        g.drawImage(myDataImage, 10, 3, 20);
        assistTextSprite.drawFrameAt(g, 2, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(playerData.timeLimit)) + 18) - assistTextSprite.getWidth(0) - 5, 3);
        numberDisplay.drawNumber(g, 240 - (GameCanvas2.gameFont.stringWidth(String.valueOf(playerData.timeLimit)) + 18), (myDataImage.getHeight() + 6 - numberDisplay.itemHeight) / 2, playerData.timeLimit, false, 1);
        // << binds more loosely than +, so the row origin is (myDataImage height + 6) * 2, one
        // header height below the header.
        drawTiledPanel(g, menuBack1, 3, myDataImage.getHeight() + 6 << 1, headIconSprite.getWidth(0) + 6, headIconSprite.getHeight(0) + 6, 2, palette[0]);
        drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6, myDataImage.getHeight() + 6 << 1, nameSprite.getWidth(0) + 6, nameSprite.getHeight(0) + 6, 2, palette[0]);
        drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6 + nameSprite.getWidth(0) + 6, myDataImage.getHeight() + 6 << 1, nameSprite.getWidth(0) + 6, nameSprite.getHeight(0) + 6, 2, palette[0]);
        headIconSprite.drawFrameAt(g, 0, 6, (myDataImage.getHeight() + 6 << 1) + 3);
        nameSprite.drawFrameAt(g, 0, 3 + headIconSprite.getWidth(0) + 6 + 3, (myDataImage.getHeight() + 6 << 1) + 3);
        assistTextSprite.drawFrameAt(g, 6, 3 + headIconSprite.getWidth(0) + 6 + nameSprite.getWidth(0) + 6 + 3, (myDataImage.getHeight() + 6 << 1) + 3);
        numberDisplay.drawNumber(g, 3 + headIconSprite.getWidth(0) + 6 + nameSprite.getWidth(0) + 6 + 3 + assistTextSprite.getWidth(0) + 6, (myDataImage.getHeight() + 6 << 1) + 5, playerData.computeLevel(), false, 1);
        // When 240 is not a multiple of the strip image width, one extra copy is drawn to fill the
        // right edge.
        if (240 % dialogBackground.getWidth() != 0) {
            for (int l = 0; l <= 240 / dialogBackground.getWidth(); l++)
                g.drawImage(dialogBackground, dialogBackground.getWidth() * l, 320 - bottomBarHeight - dialogBackground.getHeight(), 20);

            // The two arrows jitter inward by a random 0 to 2 pixels each frame.
            byte byte2 = (byte) (Math.abs(GameCanvas2.random.nextInt()) % 3);
            introPointSprite.drawFrameAt(g, 0, byte2, 320 - bottomBarHeight - dialogBackground.getHeight() + (dialogBackground.getHeight() - introPointSprite.getHeight(0)) / 2);
            introPointSprite.drawFrameAt(g, 1, 240 - introPointSprite.getWidth(0) - byte2, 320 - bottomBarHeight - dialogBackground.getHeight() + (dialogBackground.getHeight() - introPointSprite.getHeight(0)) / 2);
        } else {
            for (int l = 0; l < 240 / dialogBackground.getWidth(); l++)
                g.drawImage(dialogBackground, dialogBackground.getWidth() * l, 320 - bottomBarHeight - dialogBackground.getHeight(), 20);
        }
        g.setColor(palette[1]);
        g.drawLine(0, 320 - bottomBarHeight - dialogBackground.getHeight(), 240, 320 - bottomBarHeight - dialogBackground.getHeight());
        g.drawLine(0, 320 - bottomBarHeight, 240, 320 - bottomBarHeight);
        // k is the row width: the screen width left after the head-icon column and its margins.
        k = 240 - (3 + headIconSprite.getWidth(0) + 6 + 3);
        i1 = nameSprite.getHeight(0) + 6;
        // Title list view. Row 0 shows visited titles out of titleCount. Rows 1 to 3 show titles
        // introOffset to introOffset + 2, on palette[0] when visited and palette[2] otherwise. Row
        // 4 shows switchImage. The marker row is introCursor + 1, so cursor 1 to 3 lands on the
        // title rows.
        if (introSubMode) {
            for (int j1 = 0; j1 < 5; j1++)
                if (j1 == 0) {
                    drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1), k, i1, 2, palette[0]);
                    assistTextSprite.drawFrameAt(g, 8, 6 + headIconSprite.getWidth(0) + 6 + 10, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1) + 3);
                    int k1 = 0;
                    numberDisplay.drawNumber(g, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2 + expImage.getWidth() + 10, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1) + 3 + 3, playerData.countVisited(), false, 1);
                    k1 += (numberDisplay.drawnWidth + numberDisplay.itemWidth + 1);
                    numberDisplay.drawUnit(g, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2 + expImage.getWidth() + 10 + k1, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1) + 3 + 3, 12);
                    k1 += numberDisplay.itemWidth + 1;
                    numberDisplay.drawNumber(g, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2 + expImage.getWidth() + 10 + k1, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1) + 3 + 3, titleCount, false, 1);
                } else if (j1 < 4) {
                    int k1 = playerData.visited[introOffset + j1 - 1] ? palette[0] : palette[2];
                    drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1), k, i1, 2, k1);
                    titleSprite.drawFrameAt(g, introOffset + j1 - 1, 3 + headIconSprite.getWidth(0) + 6 + k - (propSprite.getWidth(0) + 20), (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1) + 3);
                } else {
                    drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1), k, i1, 2, palette[0]);
                    g.drawImage(switchImage, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2, (myDataImage.getHeight() + 6 << 1) + i1 * (j1 + 1) + 3, 20);
                }

            boultEffectSprite.drawFrame(g, 3 + headIconSprite.getWidth(0) + k - (propSprite.getWidth(0) + 30) - 20, (myDataImage.getHeight() + 6 << 1) + i1 * (introCursor + 1));
            boultEffectSprite.nextFrame();
        } else {
            // Item view. Row 0 shows timeBudget and computeDelay, rows 1 to 3 the three prop
            // frames, and row 4 switchImage. The marker row is introCursor + 2, so cursor 0 to 2
            // lands on rows 1 to 3.
            for (int k1 = 0; k1 < 5; k1++)
                if (k1 <= 0 || k1 >= 4) {
                    drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1), k, i1, 2, palette[0]);
                    if (k1 == 0) {
                        g.drawImage(expImage, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1) + 3, 20);
                        int j2 = 0;
                        numberDisplay.drawNumber(g, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2 + expImage.getWidth() + 10, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1) + 3 + 3, playerData.timeBudget, false, 1);
                        j2 += numberDisplay.drawnWidth + numberDisplay.itemWidth + 1;
                        numberDisplay.drawUnit(g, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2 + expImage.getWidth() + 10 + j2, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1) + 3 + 3, 12);
                        j2 += numberDisplay.itemWidth + 1;
                        numberDisplay.drawNumber(g, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2 + expImage.getWidth() + 10 + j2, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1) + 3 + 3, playerData.computeDelay(), false, 1);
                    } else {
                        g.drawImage(switchImage, 6 + headIconSprite.getWidth(0) + 6 + (k - switchImage.getWidth()) / 2, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1) + 3, 20);
                    }
                } else {
                    drawTiledPanel(g, menuBack1, 3 + headIconSprite.getWidth(0) + 6, (myDataImage.getHeight() + 6 << 1) + i1 * (k1 + 1), k, i1, 2, palette[0]);
                }

            g.setColor(palette[1]);
            for (int l1 = 0; l1 < 3; l1++)
                propSprite.drawFrameAt(g, l1, 3 + headIconSprite.getWidth(0) + 6 + k - (propSprite.getWidth(0) + 10), (myDataImage.getHeight() + 6 << 1) + i1 * (l1 + 2) + 3);

            boultEffectSprite.drawFrame(g, 3 + headIconSprite.getWidth(0) + k - (propSprite.getWidth(0) + 30) - 20, (myDataImage.getHeight() + 6 << 1) + i1 * (introCursor + 2));
            boultEffectSprite.nextFrame();
        }
        textPanel.paint(g);
        byte byte3 = (byte) (Math.abs(GameCanvas2.random.nextInt()) % 3);
        introPointSprite.drawFrameAt(g, 0, byte3, 320 - bottomBarHeight - dialogBackground.getHeight() + (dialogBackground.getHeight() - introPointSprite.getHeight(0)) / 2);
        introPointSprite.drawFrameAt(g, 1, 240 - introPointSprite.getWidth(0) - byte3, 320 - bottomBarHeight - dialogBackground.getHeight() + (dialogBackground.getHeight() - introPointSprite.getHeight(0)) / 2);
        drawTiledPanel(g, menuBack1, 240 - buttonSprite.getWidth(0) - 6, 320 - (buttonSprite.getHeight(0) + 6), buttonSprite.getWidth(0) + 6, buttonSprite.getHeight(0) + 6, 2, palette[0]);
        buttonSprite.drawFrameAt(g, 1, 240 - buttonSprite.getWidth(0) - 3, 320 - buttonSprite.getHeight(0) - 3);
    }

    /**
     * Sets textPanel, placed inside the dialog strip above the bottom bar. In the title list it
     * gets title byte0's text; otherwise it gets one of three fixed item texts indexed 0 to 2.
     */
    private void showHelpText(byte byte0) {
        String tmpStr = null;
        if (introSubMode) {
            textPanel.setText(titles[byte0].text, 18, 320 - bottomBarHeight + 5 - dialogBackground.getHeight(), 231, dialogBackground.getHeight() - 10, 0, palette[1], 20, false);

        } else {
            switch (byte0) {
                case 0:
                    tmpStr = "\u5141\u8bb8\u67e5\u770b\u5bf9\u624b\u724c\uff0c\u76f4\u5230\u672c\u5c40\u7ed3\u675f\uff08\u6d88\u8017\u4e00\u70b9\u6280\u80fd\u503c\uff09";
                    break;

                case 1:
                    tmpStr = "\u542c\u724c\u540e\u4f7f\u7528\uff0c\u6d41\u5c40\u524d\u5fc5\u80e1\uff08\u6d88\u8017\u4e00\u70b9\u6280\u80fd\u503c\uff09";
                    break;

                case 2:
                    tmpStr = "\u53ef\u4ece\u724c\u5806\u4e2d\uff0c\u6413\u51fa\u4efb\u610f\u724c\uff08\u6d88\u8017\u4e00\u70b9\u6280\u80fd\u503c\uff09";
                    break;
            }
            textPanel.setText(tmpStr, 18, 320 - bottomBarHeight + 5 - dialogBackground.getHeight(), 231, dialogBackground.getHeight() - 10, 0, palette[1], 20, false);
        }
    }

    public final boolean readStartNoteFlag(byte byte0) {
        RecordStore R = null;
        byte byte1 = 0;
        byte abyte0[];
        DataInputStream dataInputStream = null;
        try {
            R = RecordStore.openRecordStore("startnote", true);
            abyte0 = R.getRecord(1);
            dataInputStream = new DataInputStream(new ByteArrayInputStream(abyte0));
            for (int i = 0; i < byte0; i++)
                byte1 = dataInputStream.readByte();

            byte1 = dataInputStream.readByte();
            dataInputStream.close();
            if (R != null)
                R.closeRecordStore();
        } catch (Exception _ex) {
        }
        return true;
    }

    /**
     * Returns the first byte of record 1 in the "startnote" store, or 0 when the store, the record
     * or the byte is missing.
     */
    public final byte readStartNoteByte(byte byte0) {
        RecordStore R = null;
        byte byte1 = 0;
        byte abyte0[] = null;
        DataInputStream datainputstream = null;
        try {
            R = RecordStore.openRecordStore("startnote", true);
            abyte0 = R.getRecord(1);
            datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
            byte1 = datainputstream.readByte();
            datainputstream.close();
            if (R != null)
                R.closeRecordStore();
        } catch (Exception _ex) {
        }
        return byte1;
    }

    /**
     * Reads up to five bytes from "startnote" record 1, with missing bytes left at 0. It raises
     * entry byte0 to 2 if lower and writes all five back. {0, 3, 1, 0, 0} with byte0 2 becomes {0,
     * 3, 2, 0, 0}; with byte0 1, the 3 is kept.
     */
    public final boolean setStartNoteFlag(byte byte0, byte byte1) {
        boolean flag = true;
        RecordStore R = null;
        DataInputStream dataInputStream = null;
        byte abyte1[] = new byte[5];
        try {
            R = RecordStore.openRecordStore("startnote", true);
            byte abyte0[] = R.getRecord(1);
            dataInputStream = new DataInputStream(new ByteArrayInputStream(abyte0));
            for (int i = 0; i < 5; i++) {
                abyte1[i] = dataInputStream.readByte();
                System.out.println((new StringBuffer()).append("tmp[").append(i).append("] = ").append(abyte1[i]).toString());
            }

        } catch (Exception exception) {
        }
        byte abyte2[] = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for (int j = 0; j < 5; j++) {
                System.out.println((new StringBuffer()).append("tmp[").append(j).append("] = ").append(abyte1[j]).toString());
                if (j == byte0 && 2 > abyte1[j])
                    dataoutputstream.writeByte(2);
                else
                    dataoutputstream.writeByte(abyte1[j]);
            }

            dataoutputstream.close();
            abyte2 = bytearrayoutputstream.toByteArray();
            R = RecordStore.openRecordStore("startnote", true);
            System.out.println("");
        } catch (Exception exception1) {
            flag = false;
        }
        int x = 0;
        try {
            // Same probe as saveGame: when record 1 does not exist, an empty record is added so
            // setRecord(1, ...) has a target.
            x = R.getRecordSize(1);
        } catch (Exception exception2) {
            try {
                R.addRecord(null, 0, 0);
            } catch (Exception exception3) {
                flag = false;
            }
        }
        if (flag) {
            try {
                R.setRecord(1, abyte2, 0, abyte2.length);
                if (R != null)
                    R.closeRecordStore();
            } catch (Exception exception4) {
            }
        }
        return true;
    }

    /**
     * Same as setStartNoteFlag, except entry byte0 is set to 2 even when it was higher.
     */
    public final boolean markStartNote(byte byte0) {
        boolean flag = true;
        RecordStore R = null;
        DataInputStream dataInputStream = null;
        byte abyte1[] = new byte[5];
        try {
            R = RecordStore.openRecordStore("startnote", true);
            byte abyte0[] = R.getRecord(1);
            dataInputStream = new DataInputStream(new ByteArrayInputStream(abyte0));
            for (int i = 0; i < 5; i++) {
                abyte1[i] = dataInputStream.readByte();
                System.out.println((new StringBuffer()).append("tmp[").append(i).append("] = ").append(abyte1[i]).toString());
            }

        } catch (Exception exception) {
        }
        byte abyte2[] = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for (int j = 0; j < 5; j++) {
                System.out.println((new StringBuffer()).append("tmp[").append(j).append("] = ").append(abyte1[j]).toString());
                if (j == byte0)
                    dataoutputstream.writeByte(2);
                else
                    dataoutputstream.writeByte(abyte1[j]);
            }

            dataoutputstream.close();
            abyte2 = bytearrayoutputstream.toByteArray();
            R = RecordStore.openRecordStore("startnote", true);
            System.out.println("");
        } catch (Exception exception1) {
            flag = false;
        }
        int x = 0;
        try {
            x = R.getRecordSize(1);
        } catch (Exception exception2) {
            try {
                R.addRecord(null, 0, 0);
            } catch (Exception exception3) {
                flag = false;
            }
        }
        if (flag) {
            try {
                R.setRecord(1, abyte2, 0, abyte2.length);
                if (R != null)
                    R.closeRecordStore();
            } catch (Exception exception4) {
            }
        }
        return true;
    }

    /**
     * Returns false until billing has started. After that it returns true on every call, clearing
     * smsPending on the first call and moving smsCounter from 0 to 1 on the next.
     */
    public final boolean pollSmsPending() {
        if (smsAvailable) {
            if (smsPending) {
                smsPending = false;
                return true;
            }
            if (smsCounter == 0) {
                smsCounter++;
                return true;
            }
            return true;
        }
        return false;
    }

    public final boolean isSmsAvailable(Graphics graphics) {
        if (smsAvailable)
            return true;
        return false;
    }

    public final boolean isSmsActive(int i) {
        if (smsAvailable)
            return true;
        return false;
    }

    /**
     * Resets smsCounter, then acts only for id 0. It reads the application property named
     * "SMS-Billing-Code" plus the id, passes it to Base64Decoder.decode and marks a poll pending.
     */
    public final void startSmsBilling(int i) {
        smsCounter = 0;
        if (i != 0) {
            return;
        } else {
            smsAvailable = true;
            smsId = i;
            System.out.println((new StringBuffer()).append("id = ").append(i).toString());
            String hintMessageKey = (new StringBuffer()).append("SMS-Billing-Code").append(i).toString();
            String s = Midlet.getProperty(hintMessageKey);
            System.out.println((new StringBuffer()).append("intro = ").append(s).toString());
            Base64Decoder.decode(s);
            System.out.println((new StringBuffer()).append("Tool_SMS.smsContent = ").append(Base64Decoder.text).toString());
            smsPending = true;
            return;
        }
    }

    /**
     * Index must be 0 or 1, the size of slotValues.
     */
    public final void setSlotValue(byte byte0, int i) {
        slotValues[byte0] = i;
    }

    public final int getSlotValue(byte byte0) {
        return slotValues[byte0];
    }

    final void setRoundCount(byte byte0) {
        roundCount = byte0;
    }

    final byte getRoundCount() {
        return roundCount;
    }

    /**
     * Index must be 0 or 1, the size of seatCharacters.
     */
    public final void setSeatCharacter(byte byte0, int i) {
        seatCharacters[byte0] = i;
    }

    public final int getSeatCharacter(byte byte0) {
        return seatCharacters[byte0];
    }

    /**
     * pendingCount decides how handleHelpKey gives up a table: above 0, it selects level
     * pendingCount - 1 and sets resultTier 4; at 0, it deducts the bet.
     */
    public final void setPendingCount(byte byte0) {
        pendingCount = byte0;
    }

    public final byte getPendingCount() {
        return pendingCount;
    }

    /**
     * Stores the card and slot that handleHelpKey passes to loadStage, as selectedCard + 1 and
     * selectedSlot, when the player gives up.
     */
    public final void setSelection(byte byte0, byte byte1) {
        selectedCard = byte0;
        selectedSlot = byte1;
    }

    public final byte getSelectedCard() {
        return selectedCard;
    }

    public final byte getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * The bet is deducted in full or halved by handleHelpKey when the player gives up a table.
     */
    public final void setBet(int i) {
        bet = i;
        System.out.println((new StringBuffer()).append("money = ").append(i).toString());
    }

    public final int getBet() {
        return bet;
    }

    public final void setWinValue(int i) {
        winValue = i;
        System.out.println((new StringBuffer()).append("val = ").append(i).toString());
        System.out.println((new StringBuffer()).append("m_WinValue = ").append(winValue).toString());
    }

    public final int getWinValue() {
        return winValue;
    }

    /**
     * Switches the help list, drawItemMenu and unlockItem between the own-turn and off-turn items;
     * helpIndex is not reset.
     */
    public final void setOwnTurn(boolean flag) {
        isOwnTurn = flag;
    }

    /**
     * Needs timeLimit above 4000, the same limit as the purchase in handleHelpKey, but deducts
     * nothing. On the own turn, entry helpIndex becomes true for rows 0 and 1 and false for row 2.
     * Off turn, entry helpIndex + 2 is set under the purchase conditions: row 1 only while
     * ownedItems[3] is clear, row 2 only below level 9.
     */
    public final void unlockItem() {
        if (playerData.timeLimit <= 4000)
            return;
        boolean flag = false;
        System.out.println((new StringBuffer()).append("Tool_SMS.MessageBoolean[").append(smsId).append("] = ").append(Base64Decoder.buffer[smsId]).toString());
        if (isOwnTurn) {
            switch (helpIndex) {
                case 0:
                    flag = true;
                    break;

                case 1:
                    flag = true;
                    break;
            }
            ownedItems[helpIndex] = flag;
        } else {
            switch (helpIndex) {
                case 0:
                    ownedItems[helpIndex + 2] = true;
                    break;

                case 1:
                    if (!ownedItems[3])
                        ownedItems[helpIndex + 2] = true;
                    break;

                case 2:
                    if (playerData.computeLevel() < 9)
                        ownedItems[helpIndex + 2] = true;
                    break;
            }
        }
    }

    /**
     * Stores a single action code for later retrieval through getPendingAction.
     */
    public final void setPendingAction(byte byte0) {
        pendingAction = byte0;
    }

    public final byte getPendingAction() {
        return pendingAction;
    }

    static {
        int[] aui = new int[3];
        aui[0] = palette[9];
        aui[1] = palette[15];
        aui[2] = palette[5];
    }
}
