/*
 * A canvas that holds public references to each screen object, which GameTimerTask fills in; its
 * paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
	public SplashScreen splash   = null;
	public ActivationScreen activation = null;
	public MenuScene mainMenu     = null;
	public RoundState roundState  = null;
	public MahjongTestUI skillTest     = null;
	public CardBattleScene cardBattle = null;
	public MahjongScreen table            = null;
	public Globals game         = null;
	
	public void paint(Graphics graphics) 
	{		
		
	}
}
