/*
 * Maps the DmdInterProcess table and signals refresh requests between processes and threads. Each
 * request method can write one row per post index into the table, then raises a static flag under
 * lock. The matching is...Pending method reads and clears that flag, so each raised flag is
 * reported once. The flags, pendingNames and lock are static, so all instances in the process
 * share them.
 */
package Appli;

import Datas.Data;
import Datas.Datas;
import Datas.Index;
import Datas.NotificationType;

import Stockage.ConnectionHolder;
import Stockage.KeyType;

import syslog.LoggerAppli;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * déclaration d'une classe regroupant les utilitaires de synchronisations
 * inter-process
 *
 */
public class InterProcessRequest extends Datas
{

	/**
	 * These pending flags are guarded by lock, and every read-and-clear of them happens inside a
	 * synchronized block.
	 */
	private static volatile boolean suiviPending = false,
		listerougeGlobalePending = false,
		listerougeDossierPending = false, hardBouncesPending = false;
	private static volatile HashSet pendingNames = new HashSet();
	public final static Object lock = new Object();
	private static volatile boolean statusCampagnesPending = false, destinatairesPending = false;
	public Data idNumber = new Data(this, "IdNumber", 0),
		dmd = new Data(this, "Dmd", 0),
		param1 = new Data(this, "Param1", 0),
		param2 = new Data(this, "Param2", 0),
		destination = new Data(this, "Destination", 0),
		infos = new Data(this, "Infos", "");
	private Data date = new Data(this, 91, "Date");
	private ConnectionHolder storage;
	List ids;

	public InterProcessRequest()
	{
		super("DmdInterProcess");
		// The primary key spans IdNumber, Dmd, Param1 and Param2, the same four columns that
		// insertRequest checks before it inserts a row.
		this.addIndex(new Index(KeyType.ClefPrimaire, "Dmd", idNumber, dmd, param1, param2));
	}

	public InterProcessRequest(ConnectionHolder storage)
	{
		this();
		this.storage = storage;
		// ids is set only here, so only instances built with a ConnectionHolder can write requests
		// to the table.
		this.ids = this.storage.getPosteIndexes();
	}

	public void requestStatusRefresh(boolean mainThread)
	{

		// Only a main-thread call writes request rows; any call raises the flag.
		if (mainThread)
		{
			this.insertRequest(NotificationType.RefreshStatusCampagnesEnCours);
		}
		synchronized (lock)
		{
			statusCampagnesPending = true;
		}
	}

	public void requestSuiviRefresh(boolean mainThread)
	{
		if (mainThread)
		{
			this.insertRequest(NotificationType.RefreshSuivi);
		}
		synchronized (lock)
		{
			suiviPending = true;
		}
	}

	public void requestListerougeGlobaleRefresh(boolean mainThread)
	{
		if (mainThread)
		{
			this.insertRequest(NotificationType.RefreshListerougeGlobale);
		}
		synchronized (lock)
		{
			listerougeGlobalePending = true;
		}

	}

	public void requestDestinatairesRefresh(boolean mainThread)
	{
		if (mainThread)
		{
			this.insertRequest(NotificationType.RefreshDestinataires);
		}
		synchronized (lock)
		{
			destinatairesPending = true;
		}

	}

	public void requestListerougeDossierRefresh(boolean mainThread)
	{
		if (mainThread)
		{
			this.insertRequest(NotificationType.RefreshListerougeDossier);
		}
		synchronized (lock)
		{
			listerougeDossierPending = true;
		}

	}

	void requestHardBouncesRefresh(boolean mainThread)
	{
		if (mainThread)
		{
			this.insertRequest(NotificationType.RefreshHardBounces);
		}
		synchronized (lock)
		{
			hardBouncesPending = true;
		}
	}

	public static boolean isSuiviPending()
	{
		boolean pendingValue;
		int i = 0;
		// This is a test-and-clear under lock: a raised flag is returned as true once and then
		// reset, so two pollers never both see the same request. The other is...Pending methods
		// follow the same pattern.
		synchronized (lock)
		{
			if (i++ < 0)
			{ // pas jamais le cas
				pendingValue = false;
			}
			else
			{
				pendingValue = suiviPending;
				if (suiviPending)
				{
					suiviPending = false;
				}
			}
			return pendingValue;
		}
	}

	public static boolean isStatusCampagnesPending()
	{
		boolean pendingValue;
		int i = 0;
		synchronized (lock)
		{
			if (i++ < 0)
			{// pas jamais le cas
				pendingValue = false;
			}
			else
			{
				pendingValue = statusCampagnesPending;
				if (statusCampagnesPending)
				{
					statusCampagnesPending = false;
				}
			}
			return pendingValue;
		}
	}

	public static boolean isHardBouncesPending()
	{
		boolean pendingValue;
		int i = 0;
		synchronized (lock)
		{
			if (i++ < 0)
			{// pas jamais le cas
				pendingValue = false;
			}
			else
			{
				pendingValue = hardBouncesPending;
				if (hardBouncesPending)
				{
					hardBouncesPending = false;
				}

			}
			return pendingValue;
		}
	}

	public static boolean isListerougeGlobalePending()
	{
		boolean pendingValue;
		int i = 0;
		synchronized (lock)
		{
			if (i++ < 0)
			{// pas jamais le cas
				pendingValue = false;
			}
			else
			{
				pendingValue = listerougeGlobalePending;
				if (listerougeGlobalePending)
				{
					listerougeGlobalePending = false;
				}

			}
			return pendingValue;
		}
	}

	public static boolean isListerougeDossierPending()
	{
		boolean pendingValue;
		int i = 0;
		synchronized (lock)
		{
			if (i++ < 0)
			{// pas jamais le cas
				pendingValue = false;
			}
			else
			{
				pendingValue = listerougeDossierPending;
				if (listerougeDossierPending)
				{
					listerougeDossierPending = false;
				}

			}
			return pendingValue;
		}
	}

	public static boolean isDestinatairesPending()
	{
		boolean pendingValue;
		int i = 0;
		synchronized (lock)
		{
			if (i++ < 0)
			{// pas jamais le cas
				pendingValue = false;
			}
			else
			{
				pendingValue = destinatairesPending;
				if (destinatairesPending)
				{
					destinatairesPending = false;
				}

			}
			return pendingValue;
		}
	}

	/**
	 * Returns null, not an empty array, when no name is pending, and clears the set under the same
	 * lock.
	 */
	public static String[] drainPendingNames()
	{
		String[] names = null;
		synchronized (lock)
		{
			if (pendingNames.size() > 0)
			{
				names = (String[])pendingNames.toArray(new String[0]);
			}
			pendingNames.clear();
			return names;
		}
	}

    /**
     * insertion d'une nouvelle demande dans la base
     */
	private void insertRequest(NotificationType notificationType)
	{
		try
		{
			// One row is written per post index. The count query keeps duplicates out, so raising
			// the same request twice still leaves a single row per index, with Param1 and Param2
			// at 0.
			for (Object id : ids)
			{
				if (storage.getSgbd()
					.countQueryRows(String.format("select * from [DmdInterProcess] where [IdNumber]=%d and [Dmd]=%d and [Param1]=%d and [Param2]=%d",
						id, notificationType.getCode(), 0, 0)) == 0)
				{
					storage.getSgbd().runFormattedUpdate("insert into [DmdInterProcess] ([IdNumber], [Dmd],[Param1],[Param2], [Date]) values (%d,%d,0,0,%s)",
						id, notificationType.getCode(), storage.getSgbd().formatDateTime(new Date()));
				}
			}
		}
		catch (SQLException ex)
		{
			// SQL errors are only logged, and the caller still raises its flag.
			LoggerAppli.log(ex);
		}
	}

}
