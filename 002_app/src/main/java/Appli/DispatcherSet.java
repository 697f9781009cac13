/*
 * Holds CampaignDispatcher instances in a raw HashSet so all can be stopped together, and ends the
 * process on the Swing event thread, calling System.exit directly when already there and otherwise
 * waiting on an ExitRunnable.
 */
package Appli;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import syslog.LoggerAppli;

@SuppressWarnings("rawtypes")
public class DispatcherSet extends HashSet
{
	DispatcherSet()
	{
		
	}

	void stopAll()
	{
		for (CampaignDispatcher dispatcher : (Iterable<CampaignDispatcher>) this)
			dispatcher.stop();
	}

	static void exitNow()
	{
		System.exit(0);
	}

	public static void  exitApplication()
	{
		if (SwingUtilities.isEventDispatchThread())
			exitNow();
		else
		{
			Runnable runnable = new ExitRunnable();
			try
			{
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (InterruptedException | InvocationTargetException e)
			{
				LoggerAppli.log(e);
			}
		}
	}
}
