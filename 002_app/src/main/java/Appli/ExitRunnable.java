package Appli;

/**
 * Runs the exit on the Swing event thread, where ApplisClients.finFermerAppli exits at once.
 */
final class ExitRunnable implements Runnable{
		@Override
		public void run()
		{
			ApplisClients.finFermerAppli();
		}
}
