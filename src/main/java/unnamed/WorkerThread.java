/*
 * A thread whose constructor stores nothing and whose run returns immediately.
 */
package unnamed;

final class WorkerThread extends Thread
{
	WorkerThread(GameCanvas2 view){
	}

	public final void run()
	{
	}
}
