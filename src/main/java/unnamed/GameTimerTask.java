/*
 * Runs each timer tick against the GameCanvas2 engine. The first tick, in screen state 0, builds
 * Globals and every screen, registers them and marks the splash finished. Later ticks in states 2,
 * 3 or 4, while the canvas is visible and not already painting, either hand a pending key to the
 * current item or update, paint and count frames.
 */
package unnamed;

import java.util.TimerTask;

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
    			
				try
				{
					engine.game = new Globals(engine);
					engine.splash = new SplashScreen();
					engine.activation = new ActivationScreen();
					engine.mainMenu = new MenuScene();
					engine.roundState = new RoundState();
					engine.skillTest = new MahjongTestUI();
					engine.cardBattle = new CardBattleScene();
					engine.table = new MahjongScreen();
					engine.addItem(engine.splash);
					engine.addItem(engine.activation);
					engine.addItem(engine.mainMenu);
					engine.addItem(engine.roundState);
					engine.addItem(engine.skillTest);
					engine.addItem(engine.cardBattle);
					engine.addItem(engine.table);
					engine.itemFinished(engine.splash);
				}
				catch(Exception e) {
					
				}
    			
    			// Any failure during construction is swallowed, and the state still becomes 2.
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
	    	
	    	// State 3, a missing current item or the loading flag skips the logic and only
	    	// repaints, through the else branch.
	    	if ((GameCanvas2.getCurrentItem(engine) != null) && 
	    		(!GameCanvas2.isLoading(engine)) &&
	    		(GameCanvas2.getScreenState(engine) != 3))
	    	{
	    		
	    		// A pending key uses up the whole tick: no update or paint runs until the next
	    		// one.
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
	    		engine.repaint();
         	    engine.serviceRepaints();    //always paint immediately
         	    GameCanvas2.setBusy(engine, false);
         	    		 
         	    //	Calc frame rate
         	    GameCanvas2.nextFrameCount(engine);
         	    
         	    // Frames are counted on each tick. Once last minus start exceeds 1000 ms (for
         	    // example start 0, last 1001), the count resets and the start moves up to last.
         	    if (GameCanvas2.getLastTime(engine) - GameCanvas2.getStartTime(engine) > 1000)
	        	{
	        	    GameCanvas2.resetFrameCount(engine, 0L);
	        	    GameCanvas2.setStartTime(engine, GameCanvas2.getLastTime(engine));
	        	    GameCanvas2.nextCounter(engine);
	        	}
			}	    	
	    	else
	    	{
	    		engine.repaint();      
         	    engine.serviceRepaints();
	    	}
    	}
        catch (Exception e) 
        { 
        	GameCanvas2.ignore(e);
        }
    }
}
