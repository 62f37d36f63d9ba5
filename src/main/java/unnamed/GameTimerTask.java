package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Drives start-up and the frame loop: state 0 builds the screens, and states 2 to 4 run frames.
 */
final class GameTimerTask extends TimerTask
{ 
	private final GameCanvas2 engine;

	GameTimerTask(final GameCanvas2 gameEngine) 
	{
		engine       = gameEngine;
	}
	
    public final void run()
    {
    	try
    	{
    		if (GameCanvas2.getScreenState(engine)== 0)	
    		{
    			//	Init Game 
    			GameCanvas2.setScreenState(engine, (byte)1);
    			
				GameCanvas gameCanvas = engine;
				GameCanvas2 self = engine.self;
				GameCanvas target = gameCanvas;
				try
				{
					target.game = new Globals(self);
					target.splash = new SplashScreen();
					target.menu = new ActivationScreen();
					target.about = new MenuScene();
					target.world = new RoundState();
					target.help = new MahjongTestUI();
					target.settings = new CardBattleScene();
					target.records = new MahjongScreen();
					self.addItem(target.splash);
					self.addItem(target.menu);
					self.addItem(target.about);
					self.addItem(target.world);
					self.addItem(target.help);
					self.addItem(target.settings);
					self.addItem(target.records);
					// Marking the splash finished starts the flow; setup errors are swallowed and
					// state still becomes 2.
					self.itemFinished(target.splash);
				}
				catch(java.lang.Exception player) {
					
				}
    			
    			GameCanvas2.setScreenState(engine, (byte)2);
    			
    			return;
    		}
    		
	    	if ( (GameCanvas2.getScreenState(engine) != 2 ) &&
	    		 (GameCanvas2.getScreenState(engine) != 4) &&
	    		 (GameCanvas2.getScreenState(engine) != 3) )
	    	{
	    		return;
	    	}
	    		
	    	if (!GameCanvas2.isVisible(engine))
	    	{
	    		return; 
	    	}
	    		
	    	if (GameCanvas2.isPainting(engine))
	    	{ 
	    		return; 
	    	}	    		
	    	
	    	if ((GameCanvas2.getCurrentItem(engine) != null) && 
	    		(!GameCanvas2.isLoading(engine)) &&
	    		(GameCanvas2.getScreenState(engine) != 3))
	    	{
	    		
	    		// A pending key is handled alone in its tick, with no update or paint.
	    		if (GameCanvas2.getCurrentKey(engine)!= -1)	    		
	    		{
	    			//	Stage will handle Key
	    			GameCanvas2.handleItemChange(engine, GameCanvas2.getCurrentKey(engine));
	    			GameCanvas2.resetKey(engine, (byte)-1);
	    			return;
	    		}
	    		
	    		//	Logic
	    		GameCanvas2.setBusy(engine, true);
	    		GameCanvas2.setLastTime(engine, System.currentTimeMillis());
	    		GameCanvas2.updateOverlay(engine);
	    		((Canvas) engine).repaint();
         	    ((Canvas) engine).serviceRepaints();    //always paint immediately
         	    GameCanvas2.setBusy(engine, false);
         	    		 
         	    //	Calc frame rate
         	    GameCanvas2.nextFrameCount(engine);
         	    
         	    // Once per second the frame count restarts and the counter moves on.
         	    if (GameCanvas2.getLastTime(engine) - GameCanvas2.getStartTime(engine) > 1000)
	        	{
	        	    GameCanvas2.resetFrameCount(engine, 0L);
	        	    GameCanvas2.setStartTime(engine, GameCanvas2.getLastTime(engine));
	        	    GameCanvas2.nextCounter(engine);
	        	}
			}	    	
	    	else
	    	{
	    		((Canvas) engine).repaint();      
         	    ((Canvas) engine).serviceRepaints();
	    	}
    	}
        catch (Exception e) 
        { 
        	// Errors never end the timer; every tick is guarded.
        	GameCanvas2.Fake(e);
        }
    }
}
