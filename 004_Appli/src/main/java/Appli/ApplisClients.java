/*
 * Holds the running application components as a set and shuts the process down. close stops each
 * component in turn. finFermerAppli ends the JVM on the Swing event thread: when called from
 * another thread it hands the exit to that thread and blocks until it runs.
 */
package Appli;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import syslog.LoggerAppli;

//*************************************************************************

//--------------------------------------------------------
//  gestion de composant applicatifs
//--------------------------------------------------------
public class ApplisClients	extends HashSet<AppliClient>
{
	private static final long serialVersionUID = 6L;

	//==Constructeurs================================
	ApplisClients()
	{}

	//================================================
	//==Actions======================================
	//================================================
	void close()
	{
		for (AppliClient appliClient :this) {
				appliClient.stop();
		}
	}

	//------------------------------------------------
	//	arrêt de l'application
	//-----------------------------------------------
	private static void fermerAppliSecurise()
	{
		System.exit(0);
	}

	//------------------------------------------------
	//	arrêt de l'application depuis le thread Swing
	//-----------------------------------------------
	public static void finFermerAppli()
	{
		if (SwingUtilities.isEventDispatchThread()) {
			fermerAppliSecurise();
		}
		else {
			Runnable fermerAppliRun = new Runnable() {
				@Override
				public void run() {
					fermerAppliSecurise();
				}
			};
			try {
				// invokeAndWait blocks the caller. If the wait is interrupted or the runnable
				// throws, the exception is only logged and the method returns without exiting.
				SwingUtilities.invokeAndWait(fermerAppliRun);
			} catch (InterruptedException|InvocationTargetException ex) {
				LoggerAppli.log(ex);
			}
		}
	}
}
