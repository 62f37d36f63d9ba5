/*
 * Drives the main menu. keyPressed moves menuState through the entries and starts actions. update
 * polls the game's SMS results, runs starts deferred by keyPressed, and hands control to the table
 * or round screen through canvas.itemFinished. paint draws the screen for the current state, with
 * the exit confirmation, promo screen and success message each replacing the menu. keyPressed and
 * update share simIndex, pendingStart and noteStarted, so a start chosen by a key takes effect on
 * a following update.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScene extends BaseScene {
	private Image backgroundImage;
	private Sprite menuText;
	/**
	 * Which flow was started: 2 for new or continued games, 4 for entry 2, 3 for entry 3. update
	 * subtracts 2 to get the flag index, so 4 maps to flag 2.
	 */
	private byte simIndex;
	private TextBox textBox;
	/**
	 * Values 0 to 9 are menu entries, 10 is the exit confirmation and 11 is the promo screen.
	 */
	private int menuState;
	private boolean showingInfo;
	private boolean noteStarted;
	/**
	 * Set by keyPressed when an entry's flag is unset; consumed by the next update.
	 */
	private boolean pendingStart;
	private boolean Send_Ok;

	private String wapUrl = null;
	private Image logoImage = null;
	private String downloadLabel = null;

	@Override
	public final void init() {
		Send_Ok=false;
		showingInfo = false;
		this.backgroundImage = GameCanvas2.loadImage("/menuback.png");
		this.menuText = new Sprite();
		this.menuText.loadFrames("/menutext.png", 1, 10, 0);
		this.textBox = new TextBox();
		pendingStart = false;
		simIndex = 0;
		noteStarted = false;
		this.menuState = 0;
		Dialog.reset();

		int num = canvas.game.readStartNoteByte((byte) 0);
		if (num == 1) {
			canvas.game.ready = false;
		}

		// 初始化音量大小
		Globals.musicTrack = 0;

		canvas.game.adjustVolume(Globals.volume,
				Globals.musicTrack);
	}

	@Override
	public final void release() {
		this.backgroundImage = null;
		this.menuText = null;
		this.textBox.text = "";
		this.textBox = null;
	}

	@Override
	public final void paint(final Graphics graphics) {

		// When isSmsAvailable returns true, that layer owns the frame and the menu is not drawn.
		if (canvas.game.isSmsAvailable(graphics))
			return;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);

		// States 10 and 11 return early, so the menu, overlays and slide are not painted under
		// them.
		if (menuState == 10) {

			graphics.setColor(Globals.palette[1]);
			graphics.drawString("确认退出？", 120, 160,
					17);
			graphics.drawString("否", 2, 299, 20);
			graphics.drawString("是", 220, 299, 20);

			return;
		}


		if (menuState == 11) {

			graphics.drawImage(logoImage, 120, 160,3);
			graphics.setColor(Globals.palette[1]);
			graphics.drawString("更多精彩游戏",
					120, 140, 17);
			graphics.drawString("尽在游戏频道",
					120, 160, 17);
			graphics.drawString("wap.gamesite.example",
					120, 180, 17);
			graphics.drawString("确定", 2, 299, 20);
			graphics.drawString("退出", 202, 299, 20);

			return;
		}

		if (Send_Ok) {

			graphics.setColor(Globals.palette[1]);
			System.out.println("发送成功0");
			graphics.drawString("发送成功", 84, 151, 20);
			return;
		}

		graphics.drawImage(backgroundImage, 0, 0, 20);
		// The sprite holds 10 frames, and menuState % 10 picks the label of entry 0 to 9.
		menuText.drawFrameAt(graphics, (menuState % 10), 120, 283);


		// nextInt() % 3 ranges from -2 to 2, so the upper arrow moves up and the lower one down by
		// the same random amount each frame, making a jitter of up to 2 px.
		byte Color_Cursor = (byte) (GameCanvas2.random.nextInt() % 3);
		Globals.menuPointSprite.drawFrameAt(graphics, 0, 120
						+ menuText.getWidth(0)
						- Globals.menuPointSprite.getWidth(0)
						+ Globals.boultEffectSprite.getWidth(0)
						- Globals.menuPointSprite.getWidth(0) / 2, 278
						- Globals.menuPointSprite.getHeight(0) - Color_Cursor);
		Globals.menuPointSprite.drawFrameAt(graphics, 1, 120
						+ menuText.getWidth(0)
						- Globals.menuPointSprite.getWidth(0)
						+ Globals.boultEffectSprite.getWidth(0)
						- Globals.menuPointSprite.getWidth(0) / 2, 283
						+ Globals.boultEffectSprite.getHeight(0) + Color_Cursor);
		Globals.boultEffectSprite.drawFrame(graphics, 120
				+ menuText.getWidth(0) + 3, 280);
		Globals.boultEffectSprite.nextFrame();
		if (Globals.showSoundDialog)
			Globals.drawSoundSettings(graphics);

		// Drawn after the menu so the info text box covers the full screen.
		if (showingInfo) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			textBox.paint(graphics);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(240 - 36, 320 - 18, 36, 18);
			graphics.setColor(0);
			graphics.drawString("确定", 240 - 36, 320 - 18, 0 | 4
					| 16);
		}

		canvas.game.drawSlide(graphics, false);
	}

	@Override
	public final void update() {

		// While an SMS exchange is pending nothing else is updated.
		if (canvas.game.pollSmsPending())
			return;

		// Both branches reset selectedIndex to -1 so each SMS result is handled once; result 1
		// records success for flag simIndex - 2 and shows the success message.
		if (canvas.game.selectedIndex == 1) {
			Send_Ok = true;
			noteStarted = false;
			canvas.game.markStartNote((byte) (simIndex - 2));

			System.out.println("m_SimIndex = " + this.simIndex);
			canvas.game.selectedIndex = -1;
		} else if (canvas.game.selectedIndex == 0) {

			simIndex = 1;
			canvas.game.selectedIndex = -1;
		}

		// noteStarted true means the chosen mode is unlocked: simIndex 3 builds a two-seat table
		// match, and any other value goes to the round screen, in mode 3 for simIndex 4.
		if (noteStarted) {

			System.out.println("m_SimIndex = " + this.simIndex);
			if (simIndex == 3) {
				System.out.println("m_SimIndex 1 = " + this.simIndex);
				canvas.game.setSlotValue(
						(byte) 0, 10000);
				canvas.game.setSeatCharacter((byte) 0, 0);
				canvas.game.setSlotValue(
						(byte) 1, 10000);
				// The opponent's character index is random in 1 to userCount - 1; with userCount
				// 5, abs % 4 + 1 gives 1 to 4.
				canvas.game.setSeatCharacter((byte) 1,
						Math.abs(GameCanvas2.random.nextInt())
								% (canvas.game.userCount - 1)
								+ 1);
				canvas.table.setBackgroundColor((byte) 0);
				canvas.table.setFlag(false);
				canvas.game.setHelpOpen(false);
				final String[] arr = { "我老虎不发威是给你hello kitty面子", "牌打的不错哦",
						"不要想太久，赶紧出牌", "出牌啊，我等到花都谢了！",
						"胡别人的牌，让别人无牌可胡……",
						"你打牌的样子，颇有我年轻时候的神韵", "俺玩的不是麻将，是寂寞！" };
				final String[] array2 = new String[3];
				byte[] array3;
				final byte[] array = array3 = new byte[3];
				byte b = 0;
				// 随机选出三句互不相同的台词
				while (b < array3.length) {
					array[b] = (byte) (Math.abs(GameCanvas2.random.nextInt()) % 7);
					// A repeat steps b back so the same slot is drawn again: with array {4, 4}, b
					// drops to 0, then the ++ returns it to 1.
					for (byte b2 = 0; b2 != b; ++b2) {
						if (array[b] == array[b2]) {
							--b;
							break;
						}
					}
					++b;
				}
				for (byte b3 = 0; b3 < 3; ++b3) {
					((Object[]) array2)[b3] = arr[array[b3]];
				}
				canvas.table.setPlayerNames(array2);
				canvas.table.setCount((byte) 0);
				this.canvas.soundPlayer.reset();
				this.canvas.itemFinished(canvas.table);
			} else {
				if (simIndex == 4) {
					canvas.roundState
							.setMode((byte) 3);
				}
				// 发送成功后的处理
				canvas.game.closeSlide(false);
				canvas.game.resetSlideHeight((byte) 0);
				canvas.game.readStartNoteFlag((byte) 3);
				canvas.game.roomSlots[1].count = 0;
				canvas.game.rooms[1][1].count = 0;
				this.canvas.itemFinished(canvas.roundState);
			}
		}

		if (pendingStart) {
			// The flag is read again; if still unset, billing starts with code 2 for simIndex 3, 1
			// for simIndex 4 and 0 otherwise. Clearing pendingStart limits this to one request per
			// activation.
			noteStarted = canvas.game.readStartNoteFlag((byte) (simIndex - 2));

			if (!noteStarted) {
				switch (simIndex) {
				case 3:
					canvas.game.startSmsBilling(2);
					break;

				case 4:
					canvas.game.startSmsBilling(1);
					break;

				default:
					canvas.game.startSmsBilling(0);
					break;
				}
			}
			pendingStart = false;
		}

		// While in state 10, each update prepares the promo screen: downloadLabel ends up non-null
		// only for a non-empty WAPURL, and that enables the download key in state 11.
		switch (menuState) {

		case 10:

			logoImage = GameCanvas2.loadImage("/logo/last.png");

			wapUrl = Midlet.getProperty("WAPURL");

			if (wapUrl != null) {
				downloadLabel = "下载";
			} else {
				downloadLabel = null;
			}

			// downloadLabel is cleared for an empty value too.
			if (wapUrl == null || wapUrl.length() <= 0) {
				downloadLabel = null;
			}


			textBox.setText("更多精彩游戏\n尽在游戏频道\n"+ "wap.gamesite.example", 0, 0, 0, 0, 1, Globals.palette[1],
					(0 | 4 | 16), true);
			break;
		}
	}

	@Override
	public final void keyPressed(final int keycode) {

		// In this method 1, 6 and 8 act as up, down and fire; -6 and -7 act as the left and right
		// soft keys, matching the labels paint draws.
		final int gameAction = canvas.getGameAction(keycode);

		// The right key moves on to the promo screen; the left returns to entry 9.
		if (menuState == 10) {
			switch (gameAction) {
			case -7:
				menuState = 11;
				break;
			case -6:
				menuState = 9;
				return;
			}
			return;
		}

		// The right key exits. Left or fire opens wapUrl and exits only when a download label is
		// set. Up and down scroll the text box.
		if (menuState == 11) {
			switch (gameAction) {
			case -7:
				Midlet.shutdown();
				break;
			case -6:
			case 8:
				if (downloadLabel != null) {
					try {
						((MIDlet) Midlet.instance)
								.platformRequest(wapUrl);
					} catch (final Exception ex) {
					}

					Midlet.shutdown();
					return;
				}
				break;
			case 1:
			case 6:
				textBox.handleKey(gameAction);
				break;

			}
			return;
		}

		if (canvas.game.isSmsActive(gameAction))
			return;


		// Any key dismisses the success message.
		if (Send_Ok) {
			Send_Ok = false;
			return;
		}

		if (showingInfo) {
			switch (gameAction) {
			case 1:
				textBox.handleKey(1);
				break;
			case 6:
				textBox.handleKey(6);
				break;
			case -7:
				showingInfo = false;
				break;
			}
			return;
		}
		if (Globals.showSoundDialog) {

			System.out.println("CGlobal.m_nSound = " + Globals.musicTrack);
			// The sound dialog closes only when handleSoundKey returns true.
			if (canvas.game.handleSoundKey(gameAction,
					Globals.musicTrack))
				Globals.showSoundDialog = false;
			return;
		}

		// The cursor wraps from 0 to 9 and back. Entries 3 and 4 are skipped both ways: up from 5
		// reaches 2, and down from 2 reaches 5.
		switch (gameAction) {
		case 1:
			if (menuState == 0) {
				menuState = 9;
			} else {
				--menuState;
			}
			if (menuState == 4) {
				--menuState;
			}
			if (menuState == 3) {
				--menuState;
			}
			break;
		case 6:
			if (menuState == 9) {
				menuState = 0;
			} else {
				++menuState;
				if (menuState == 3) {
					++menuState;
				}
			}
			if (menuState == 4) {
				++menuState;
			}
			break;
		case -6:
		case 8:
			switch (menuState % 10) {
			case 0:


				// A new game resets player data, disables every character, sets mode 0, locks the
				// first three items, clears room counts and switches to the round screen.
				simIndex = 2;

				canvas.game.playerData.reset(canvas.game.titleCount, canvas.game.characters[0]);

				canvas.roundState.lastLevel = 0;
				for (int i = 0; i < canvas.game.userCount; ++i) {
					canvas.game.characters[i].enabled = false;
				}
				canvas.roundState
						.setMode((byte) 0);
				for (int j = 0; j < 3; ++j) {
					Globals.itemLocked[j] = true;
				}
				canvas.game.closeSlide(false);
				canvas.game
						.resetSlideHeight((byte) 0);
				canvas.game.readStartNoteFlag((byte) 3);
				canvas.game.roomSlots[1].count = 0;
				canvas.game.rooms[1][1].count = 0;
				this.canvas.itemFinished(canvas.roundState);
				break;

			case 1:
				simIndex = 2;
				canvas.game.playerData.reset(canvas.game.titleCount, canvas.game.characters[0]);

				for (int k = 0; k < canvas.game.userCount; ++k) {
					canvas.game.characters[k].enabled = false;
				}
				canvas.table.setCount((byte) 0);

				// Loads the saved game after player data is reset; the start flags it reads mark
				// items and progress as owned.
				canvas.game.loadGame();
				canvas.game.readStartNoteFlag((byte) 3);
				canvas.game.roomSlots[1].count = 0;
				canvas.game.rooms[1][1].count = 0;
				canvas.game.readStartNoteFlag((byte) 4);
				canvas.game.ownedItems[3] = true;
				canvas.game.playerData.finished = true;
				canvas.game.closeSlide(false);
				canvas.game
						.resetSlideHeight((byte) 0);
				this.canvas.itemFinished(canvas.roundState);
				break;

			case 2:

				simIndex = 4;
				// If flag 2 is already set, the mode is set now and the next update's noteStarted
				// branch opens the round screen; otherwise billing is deferred to update.
				noteStarted = canvas.game.readStartNoteFlag((byte) 2);
				System.out.println("startNote = " + this.noteStarted);
				if (!noteStarted) {
					pendingStart = true;
					break;
				}

				canvas.roundState
						.setMode((byte) 3);
				break;

			case 3:
				simIndex = 3;
				// Same deferral as entry 2 but with flag 1; once set, update builds the table
				// match.
				noteStarted = canvas.game.readStartNoteFlag((byte) 1);
				if (!noteStarted) {
					pendingStart = true;
				}
				break;

			case 4:

				try {
					showingInfo=true;
					textBox.setText(
							"激活游戏部分：\n" +
									"1、激活麻将大会：4元激活麻将大会游戏\n" +
									"2、开启自由模式：2元开启自由对战模式\n"+
									"3、开启牌力测试：2元开启牌力测试模式\n" +
									"4、BOSS战：可以提前挑战四圣，开启2元\n" +
									"短信部分：\n" +
									"1、短信换钱：兑换金币60000，2元/次\n" +
									"2、短信升级：提升等级，2元/级\n" +
									"3、短信打折卡：对局中失败筹码，金钱减半，胜利不变，2元\n" +
									"4、短信技能1：禁手-禁止对方在本局内胡牌，2元\n" +
									"5、短信技能2：逆转乾坤-调换对局中双方的筹码，2元\n" +
									"上传积分：赢取超值大奖，2元/次\n" +
									"移动、联通用户可直接发送，移动用户1元/条，联通用户2元/条（不含通信费）",

							0, 0, 240, 320, 1,
							Globals.palette[1],
							(0 | 4 | 16), true);

				} catch (Exception ex) {

				}

				break;
			case 5:
					try {
						String wapurl = Midlet.getProperty("WAPURL");
						((MIDlet) Midlet.instance)
								.platformRequest(wapurl);
					} catch (Exception ex) {
					} finally {
						// Runs even when the request throws, so WAPEXIT decides whether the MIDlet
						// closes.
						if (Midlet.getProperty("WAPEXIT") != null) {
							Midlet.shutdown();
						}
					}
				break;

			case 6:
				Globals.showSoundDialog = true;
				break;

			case 7:
				this.canvas.openOverlay(true);
				break;

			case 8:
				this.canvas.openOverlay(false);
				break;

			case 9:
				menuState = 10;
				break;
			}
		}
	}
}
