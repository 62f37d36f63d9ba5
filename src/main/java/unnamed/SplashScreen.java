/*
 * Runs the start-up splash as a small state machine driven by update and keyPressed. Stage 0 moves
 * to stage 1 on the first update, and stage 1 shows the game logo until stageTimer reaches 15.
 * Stage 2 adds the sound prompt and waits for game action -6 (sound on) or -7 (sound off). Stage 3
 * animates three logo pieces and hands control to the activation screen once stageTimer passes 60.
 * Choosing sound on sets bMusic, so the following update starts track 999 once. release drops the
 * images and asks the game object to load its resources.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScene{
	/**
	 * Index 0 is the background, 1 the game logo, 2 stays null, 3 to 10 are logo pieces and 11 is
	 * the sound prompt.
	 */
	private Image[]	images		= null;			
	private int	stage=0;
	private int	stageTimer=0;
	
	/**
	 * Top-left corner that centres the background on the 240 by 320 screen; the logo pieces are
	 * placed relative to it.
	 */
	private int	gameLogoX, gameLogoY;
	private boolean bMusic=false;
	private static boolean soundOn=false;
	
	public final  void init(){
		
		images	= new Image[12];
		images[0] = GameCanvas2.loadImage("/logo/bg.png");
		images[1] = GameCanvas2.loadImage("/logo/gameLogo.png"); 	
		images[2]= null;
		images[3] = GameCanvas2.loadImage("/logo/logo0.png");
		images[4] = GameCanvas2.loadImage("/logo/logo1.png");
		images[5] = GameCanvas2.loadImage("/logo/logo2.png");
		images[6] = GameCanvas2.loadImage("/logo/logo3.png");
		images[7] = GameCanvas2.loadImage("/logo/logo4.png");
		images[8] = GameCanvas2.loadImage("/logo/logo5.png");
		images[9] = GameCanvas2.loadImage("/logo/logo51.png");
		images[10] = GameCanvas2.loadImage("/logo/logo52.png");
		images[11] = GameCanvas2.loadImage("/logo/soundAsk.png");

		canvas.game.syncSoundSetting( false, canvas, -1 );
		// The global volume is scaled by 10 for the player, so 9 becomes 90 and SoundPlayer clamps
		// anything above 100.
		canvas.soundPlayer.setVolume( Globals.volume * 10 );

		gameLogoX = (240 - images[0].getWidth()) /2 ;
		gameLogoY = (320 - images[0].getHeight()) / 2;
		bMusic=false;
		soundOn=false;
	}
	
	public final  void release(){
		images = null;
		canvas.game.loadResources();
	}
	
	public final void paint(Graphics g) {
		
		// Resets the clip and clears the whole screen every frame, so each stage draws from
		// scratch.
		g.setClip(0, 0, 240, 320);
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, 240, 320 );
		switch (stage) {
			case 0:
				break;

			case 1:
				drawCentered(g, images[1]);
				break;
			case 2:
				drawCentered(g, images[1]);
				g.drawImage( images[11], 0,
						 320-images[11].getHeight(),     20 );
				break;

			case 3:

				g.drawImage( images[0], gameLogoX, gameLogoY,     20 );
				// First 20 ticks: pieces 5, 3 and 4 sit in three 51-pixel slots at x offsets 10,
				// 62 and 114, within an 88-pixel band starting 55 below the background top; pieces
				// 3 and 4 are centred on the height of piece 5.
				if (stageTimer < 20) {
					int j = 55 + (88 - images[5].getHeight()) / 2;
					int t = images[5].getHeight();
					g.drawImage( images[5], gameLogoX + 10 +
							 (51 - images[5].getWidth()) / 2,
							 gameLogoY + j,     20 );
					g.drawImage( images[3], gameLogoX + 62 +
							 (51 - images[3].getWidth()) / 2,
							 gameLogoY + j + (t - images[3].getHeight()) / 2,
							 20 );
					g.drawImage( images[4], gameLogoX + 114 +
							 (51 - images[4].getWidth()) / 2,
							 gameLogoY + j + (t - images[4].getHeight()) / 2,     20 );
				}
				else if (stageTimer >= 20 && stageTimer < 30) {
					// Ticks 20 to 29 rotate pieces 8, 9 and 10 through the slots each tick: at
					// stageTimer 22, i starts at 1, so the slots show 9, 10 and 8.
					int i = stageTimer % 3;
					g.drawImage( images[8 + i], gameLogoX + 10 +
							 (51 - images[8 + i].getWidth()) / 2,
							 gameLogoY + 55 +
							 (88 - images[8 + i].getHeight()) / 2,     20 );
					i = ( ++i) % 3;
					g.drawImage( images[8 + i], gameLogoX + 62 +
							 (51 - images[8 + i].getWidth()) / 2,
							 gameLogoY + 55 +
							 (88 - images[8 + i].getHeight()) / 2,     20 );
					i = ( ++i) % 3;
					g.drawImage( images[8 + i], gameLogoX + 114 +
							 (51 - images[8 + i].getWidth()) / 2,
							 gameLogoY + 55 +
							 (88 - images[8 + i].getHeight()) / 2,     20 );
				}
				else if (stageTimer >=
						 30) {
					// From tick 30 the slots hold their final pieces 6, 5 and 7 until the scene
					// ends.
					g.drawImage( images[6], gameLogoX + 10 +
							 (51 - images[6].getWidth()) / 2,
							 gameLogoY + 55 +
							 (88 - images[6].getHeight()) / 2,     20 );
					g.drawImage( images[5], gameLogoX + 62 +
							 (51 - images[5].getWidth()) / 2,
							 gameLogoY + 55 +
							 (88 - images[5].getHeight()) / 2,     20 );
					g.drawImage( images[7], gameLogoX + 114 +
							 (51 - images[7].getWidth()) / 2,
							 gameLogoY + 55 +
							 (88 - images[7].getHeight()) / 2,     20 );
				}
				break;
		}
	}
	
	private void drawCentered( Graphics g, Image imb){
		g.drawImage( imb,(240 - imb.getWidth()) / 2, (320 -
				 imb.getHeight()) / 2,     20 );
	}
	
	public final void update() {
		if( bMusic )
		{
			// The flag is cleared before playing so the track starts once, on the update after the
			// key press.
			bMusic = false;
			if( soundOn )
			{
				canvas.soundPlayer.play( 999 , 1 );
			}
		}
		
		stageTimer++;
		
		switch (stage) {
			case 0: stage = 1;
				break;

			case 1: {
				// stageTimer counts from the first update, so stage 2 starts on update 15; stage 2
				// has no case here and waits for a key.
				if (stageTimer >= 15) {
					stage = 2;
				}
			}
			break;

			case 3: {
				// stageTimer is reset to 0 by the key press, so stage 3 lasts 61 updates, covering
				// all three paint phases.
				if( stageTimer > 60 )
					canvas.itemFinished(  canvas.activation );
			}
			break;

		}
	}

	public final void keyPressed(int key) {
		
		int k = canvas.getGameAction( key );
		switch (stage) {
			case 0:
				break;

			case 2:
				if( k == -6 )
				{
					if( Globals.volume == 0 )
					{
						// A zero volume is raised to 9 so that choosing sound on is audible.
						Globals.volume = 9;
					}
					canvas.game.syncSoundSetting( true, canvas, 1 );
					soundOn = true;
					bMusic = true;
					stage = 3;

					stageTimer = 0;
				}else if( k == -7 ) {
					Globals.volume = 0;
					canvas.game.syncSoundSetting( true, canvas, 0 );
					soundOn = false;
					stage = 3;
					stageTimer = 0;
				}
				break;
		}
	}

}
