/*
 * Pools SGBD connections copied from a model, using two concurrent queues: busy and free. openSGBD
 * takes a free one, or makes a new one owned by this pool, and adds it to the busy queue.
 * closeSGBD moves it back to the free queue and stamps its release time. cleanUpAllSGBD, at most
 * once every 30 seconds, closes free connections idle for more than 30 seconds.
 */
package Stockage;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import syslog.LoggerAppli;

public class PoolSGBD {

	// synchro
	protected ConcurrentLinkedQueue<SGBD> listSGBDEnCours = new ConcurrentLinkedQueue<>();
	protected ConcurrentLinkedQueue<SGBD> listSGBDLibre = new ConcurrentLinkedQueue<>();
	private final SGBD sgbdModele;
	long lastCleanupTime = System.currentTimeMillis();

	public PoolSGBD(SGBD sgbdModele) {
		this.sgbdModele = sgbdModele;
	}

	public SGBD openSGBD() throws SQLException {
		// poll returns null when no connection is free.
		SGBD sgbd = listSGBDLibre.poll();
		if (sgbd == null) {
			try {
				// A ClassNotFoundException is only logged, so openSGBD returns null and callers
				// must check for it.
				sgbd = SGBD.getNew(sgbdModele).owner(this);
			} catch (ClassNotFoundException ex) {
				LoggerAppli.log(ex);
			}
		}
		if (sgbd != null) {
			listSGBDEnCours.add(sgbd);
		}
		return sgbd;
	}

	public void closeSGBD(SGBD sgbd) {
		libereSGBD(sgbd);
	}

	private void libereSGBD(SGBD sgbd) {
		// remove is false for a connection that was already released or not opened here; that case
		// is only logged.
		if (listSGBDEnCours.remove(sgbd)) {
			sgbd.updateTimeLastRessourceFree();
			listSGBDLibre.add(sgbd);
		} else {
			LoggerAppli.log(this.sgbdModele.database + " - libereSGBD sgbd déjà libéré ");
		}
	}

	void cleanUpAllSGBD() {
		final long currentTime = System.currentTimeMillis();
		// Runs at most once per 30 000 ms, however often it is called.
		if ((currentTime - lastCleanupTime) > 30000) {
			SGBD s = listSGBDLibre.poll();
			while (s != null) {
				// Stops at the first free connection idle 30 s or less and puts it back at the
				// tail; connections behind it wait for a later pass.
				if ((currentTime - s.timeLastRessourceFree()) > 30000) {
					s.owner(null);
					s.close();
					s = listSGBDLibre.poll();
				} else {
					listSGBDLibre.add(s);
					s = null;
				}
			}
			lastCleanupTime = currentTime;
		}
	}
}
