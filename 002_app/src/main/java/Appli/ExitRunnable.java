package Appli;

/**
 * Lets exitApplication run exitNow on the Swing event thread.
 */
final class ExitRunnable implements Runnable{
		@Override
		public void run()
		{
			DispatcherSet.exitNow();
		}
}
