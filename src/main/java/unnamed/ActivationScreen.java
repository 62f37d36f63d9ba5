/*
 * Runs the activation screen as a scene. init loads a sprite animation set to play once and reads
 * the start-note flag into bSend. update counts ticks in delay2 and, once the animation rests on
 * its last frame and 20 more ticks have passed, hands control to the main menu. paint draws either
 * the animation with a blinking prompt or, while bSend is false at the last frame, a fixed
 * message. A first key press jumps the sprite to its last frame and restarts the count; a second
 * press marks the start note and leaves at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the activation animation. After it finishes and a short delay, or after a second key
 * press, the screen moves on to the mainMenu item.
 */
public final class ActivationScreen extends BaseScene{
	private SpriteAnimator	animation	= null;
	/**
	 * Set by the first accepted key press, so the next press exits instead of skipping again.
	 */
	private boolean			keySyn		= false;
	private boolean			bSend		= false;
	/**
	 * Tick counter shared by the prompt blink in paint and the exit delay in update.
	 */
	private byte	delay2		= 0;
	private boolean			bSoftKey	= false;
	
	public final void init(){
		animation = new SpriteAnimator();
		animation.loadSprite( "/activation" , false );
		// Makes the current action play a single pass and then hold on its last frame, which is
		// the end condition that update and paint test for.
		animation.setLoop( 1 );
		Globals.musicTrack = 0;
		System.out.println("m_Manager.m_global.m_nVolume = " + Globals.volume+"    CGlobal.m_nSound = "+
		Globals.musicTrack );
		
		canvas.game.adjustVolume( Globals.volume, Globals.musicTrack );
		keySyn = false;
		bSend= canvas.game.readStartNoteFlag( (byte) 0 );
		delay2 = 0;
		bSoftKey = false;
	}
	
	public final void release(){
		animation.image = null;
		animation = null;
	}
	
	public final void paint( Graphics g )
	{
		if( canvas.game.isSmsAvailable(g) )return;
		g.setColor(Globals.palette[0]);
		g.fillRect( 0 , 0 , 240 , 320 );
		
		if( !bSend )
		{ //判断是否发送完激活短信
			
			canvas.game.readStartNoteFlag( (byte) 0 );
			// On an empty sprite getFrameCount returns 0, so this reads 0 >= -1 and is true at
			// once.
			if( animation.getFrameIndex() >= (animation.getFrameCount( animation.currentAction ) - 1) )
			{ //屏幕上所播放的动画是否已经结束
				
				//发送完毕后显示 发送成功
				g.setColor(Globals.palette[1]);
				System.out.println( "发送成功" );
				g.drawString( "发送成功", 84, 151 , 20 );
				return;
				
			}
		}
		animation.draw( g , 120 , 160 );
		// The prompt shows on four ticks out of five, giving a blink: delay2 values 4, 9 and 14
		// hide it.
		if( delay2 % 5 <= 3 )
		{ //"按任意键继续" 开始显示
			
			g.setColor(Globals.palette[1]);
			String strMessage0 = "按任意键继续";
			g.drawString( strMessage0,
					(240 - GameCanvas2.gameFont.stringWidth( strMessage0 )) / 2,
					302, 20 );
			// Keeps the counter small while the animation is still running; after the last frame
			// update leaves at 20, before this reset can apply.
			if( delay2 > 20 )
				delay2 = 0;
		}
	}
	
	public final void update(){
		
		if( canvas.game.pollSmsPending() ) return;
		// selectedIndex 0 and 1 are both set back to -1 so each choice is handled on one update
		// only.
		if( canvas.game.selectedIndex == 1 )
		{
			bSend = false;
			canvas.game.markStartNote( (byte) 0 );
			canvas.game.selectedIndex = -1;
		}else if( canvas.game.selectedIndex == 0 )
		{
			canvas.game.selectedIndex = -1;
		}
		//判断屏幕上所播放的动画是否已经结束
		if( animation.getFrameIndex() >= (animation.getFrameCount( animation.currentAction ) - 1) )
		{
			
			canvas.game.readStartNoteFlag( (byte) 0 );
			// After the last frame the screen waits 20 more updates before moving on.
			if( delay2 >= 20 )
			{
				canvas.itemFinished( canvas.mainMenu );
				bSoftKey = false;
			}
			else delay2++;
		}
		else
			delay2++;
	}
	
	public final void keyPressed( int key ){
		System.out.println( "key = " + key );
		int k = canvas.getGameAction( key );
		System.out.println( "k = " + k );
		System.out.println( "K_KEYSOFT1 = " + -6 );
		System.out.println( "K_KEYSOFT2 = " + -7 );
		
		if( canvas.game.isSmsActive(k) )
			return;
		
		// Second accepted press: skips the remaining wait entirely.
		if( keySyn )
		{
			canvas.game.markStartNote( (byte) 0 );
			canvas.itemFinished( canvas.mainMenu );
			return;
		}else
		{
			keySyn = true;
		}
		// jump to the last frame of the last action
		int lastAction = animation.actionCount - 1;
		int lastFrame = animation.getFrameCount( lastAction ) - 1;
		// The bounds check stops an empty sprite from being indexed.
		if( lastAction >= 0 && lastFrame >= 0 && lastAction < animation.actionCount && lastFrame < animation.actions[lastAction][1] )
		{	
			animation.currentAction = lastAction;
			// Writes the sprite's frame index directly, so the next last-frame test in update
			// succeeds.
			animation.frameIndices[lastAction] = lastFrame;
		}
		// Restarts the 20-tick wait from the moment of the skip.
		delay2 = 0;
	}
}
