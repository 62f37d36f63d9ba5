/*
 * Runs the current item's init on its own thread, then clears the loading flag and resets the
 * pending key to -1.
 */
package unnamed;

final class EngineThread extends Thread
{
	private final GameCanvas2	engine;

	EngineThread(final GameCanvas2 gameEngine)
	{
		engine			= gameEngine;
	}

	public final void run()
	{
		GameCanvas2.getCurrentItem(engine).init();
		GameCanvas2.clearLoading(engine, false);
		GameCanvas2.resetKey(engine, (byte)-1);
	}
}
