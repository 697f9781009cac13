/*
 * Keeps enterprise-edition counters in the database. markOpened adds one to the open counter of
 * the current folder's message and sets a flag; the decrement methods subtract only while their
 * flag is set, then clear it, so each increment is undone at most once. resetCounters zeroes both
 * columns in every row and clears both flags.
 */
package Appli;

import Datas.Edition;
import Datas.Parameters;

import Stockage.ConnectionHolder;
import Stockage.SGBD;

import syslog.LoggerAppli;

import java.sql.SQLException;

//Mise à jour des compteurs de lecture et d'ouverture de messages pour le mode Enterprise, via des requetes update
public class CounterUpdater
{
	final String selectCounter = "CompteurSelectDsMsg";
	final String openCounter = "CompteurOpen";
	private final ConnectionHolder storage;
	private boolean selectPending; // Verrou empêchant de decrementer deux fois le compteur de sélection
	private boolean openPending; // Verrou empêchant de decrementer deux fois le compteur d'ouverture

	public CounterUpdater(ConnectionHolder storage)
	{
		this.storage = storage;
		database = this.storage.getSgbd();

		selectPending = false;
		openPending = false;
	}

	/**
	 * Undoes whichever increments are still pending; outside the M4UENT edition nothing happens.
	 */
	public void flushCounters()
	{
		if (Parameters.edition == Edition.M4UENT)//M4UENTERPRISE
		{
			if (selectPending)
			{
				try
				{
					// garde le bloc catch valide pour le compilateur
					if (false)
						throw (SQLException) null;
					decrementSelect();
				}
				catch (SQLException ee)
				{
					LoggerAppli.log(ee);
				}
			}
			if (openPending)
			{
				try
				{
					if (false)
						throw (SQLException) null;
					decrementOpen();
				}
				catch (SQLException ee)
				{
					LoggerAppli.log(ee);
				}
			}
		}
	}
	//Réinitialisation des compteurs de sélection et d'ouverture

	public void resetCounters()
	{

		try
		{
			if (false)
				throw (SQLException) null;
			String resetOpen = String.format("update [Messages] set [%s] = 0 ", openCounter);
			database.runUpdate(resetOpen);
			String resetSelect = String.format("update [ParamsGenerauxAppli] set [%s] = 0 ", selectCounter);
			database.runUpdate(resetSelect);
			openPending = false;
			selectPending = false;
		}
		catch (SQLException ee)
		{
			LoggerAppli.log(ee);
		}

	}

	private final SGBD database;

	public void markOpened()
	{
		if (Parameters.edition == Edition.M4UENT && Parameters.currentFolder != null && !openPending)//M4UENTERPRISE
		{
			// With message index 5 this runs: update [Messages] set [CompteurOpen] =
			// [CompteurOpen] + 1 where [Indice Message] = 5.
			incrementCounter("Messages", openCounter, String.format("[Indice Message] = %d", Parameters.currentFolder.getMessageIndex()));
			openPending = true;
		}
	}

	void decrementOpen()
	{
		if (Parameters.edition == Edition.M4UENT && Parameters.currentFolder != null && openPending)//M4UENTERPRISE
		{
			decrementCounterWhere("Messages", openCounter, String.format("[Indice Message] = %d", Parameters.currentFolder.getMessageIndex()));
			openPending = false;
		}
	}

	void decrementSelect()
	{
		if (Parameters.edition == Edition.M4UENT && selectPending)//M4UENTERPRISE
		{
			decrementCounter("ParamsGenerauxAppli", selectCounter);
			selectPending = false;
		}
	}

	void incrementCounter(String table, String column, String where)
	{
		String sql = String.format("update [%s] set [%s] = [%s] + 1", table, column, column);
		if (where.length() > 0)
			sql += " where " + where;
		database.runUpdate(sql);
	}

	void decrementCounter(String table, String column)
	{
		decrementCounterWhere(table, column, "");
	}

	void decrementCounterWhere(String table, String column, String where)
	{
		// The > 0 guard keeps a counter from going negative; an extra clause is joined with and,
		// e.g. ... - 1 where [CompteurOpen] > 0 and  [Indice Message] = 5.
		String sql = String.format("update [%s] set [%s] = [%s] - 1 where [%s] > 0", table, column, column, column);
		if (where.length() > 0)
			sql += " and  " + where;
		database.runUpdate(sql);
	}
}
