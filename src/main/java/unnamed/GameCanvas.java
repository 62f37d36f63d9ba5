package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds every screen object; paint draws nothing here.
 */
public class GameCanvas extends Canvas
{
	/**
	 * Set up once by the timer task on its first run.
	 */
	public SplashScreen splash   = null;
	public ActivationScreen menu       = null;
	public MenuScene about        = null;
	public RoundState world       = null;
	public MahjongTestUI help          = null;
	public CardBattleScene settings = null;
	public MahjongScreen records          = null;
	public Globals game         = null;
	
	public void paint(Graphics graphics) 
	{		
		
	}
}
