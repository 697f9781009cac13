/*
 * Creates the per-campaign detail table named by getStatsTableNameCurrent and fills it with one
 * row per recipient through a single INSERT ... SELECT on the recipients table. A test campaign
 * whose recipients table is absent is filled from its vacant entries instead. insertRecipients
 * removes unsubscribed and hard-bounced rows through removeBounced and stores the net count that
 * getInsertedCount returns. cleanSoftBounces runs separately: it bumps recipient counters and
 * decrements soft-bounce error counts for the emails now in the detail table.
 */
package Appli;

import Datas.Data;
import Datas.Datas;
import Datas.FollowUpRecord;
import Datas.MailStatus;
import Datas.Message2;
import Datas.Parameters;
import Datas.RecipientStats;
import Datas.RecipientTable;

import Stockage.ConnectionHolder;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import syslog.LoggerAppli;

import app.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Crée la table de détails de la campagne et la remplit avec l'id, l'email,
 * les champs de publipostage, le contactListId et la date de routage
 *
 */
public class CampaignTableFiller
{

	private volatile boolean cancelled;
	private final FollowUpRecord campaign;
	private final String tableName;
	private final ConnectionHolder storage;
	private final MailStatus routing;
	private int insertedCount;
	private final boolean testMode;

	public CampaignTableFiller(FollowUpRecord campaign, ConnectionHolder storage, MailStatus routage, boolean test)
	{
		cancelled = false;
		this.campaign = campaign;
		this.routing = routage;
		tableName = this.campaign.getStatsTableNameCurrent();
		this.storage = storage;
		this.testMode = test;
	}

	/**
	 * userdatas is the SELECT list and listeChamps the target column list, and each step appends
	 * to both so that the nth expression lands in the nth column. Every row gets the routing date
	 * in Date and UpdateDate, the routing code in Status, the dialect's false value in Read and
	 * Remove, and 0 in both click counters.
	 */
	public int insertRecipients() throws IOException, SQLException
	{
		Datas listChampMessageCible;
		String userdatas;
		String listeChamps;
		SGBD sgbd = storage.getSgbd();
		String sDateRoutage = sgbd.formatDateTime(campaign.getScheduleDate());
		String nomTableDestinataire = campaign.getRecipientsTableName();
		Message2 campagne = storage.getMessageForSuivi(campaign);
		if (testMode)
		{
			// An empty name is replaced by the one the message derives from the test value, and
			// the campaign is updated with it so that later calls use the same table.
			if (StringUtil.isEmptyOrNull(nomTableDestinataire))
			{
				nomTableDestinataire = campagne.getRecipientTable(campaign.test.get());
				campaign.recipientsTblName.setModifiedValue(nomTableDestinataire);
				System.out.println("Correction nom table destinataire");
			}
			// Test rows carry ContactListId -1 and no MobilePhone. For a table T the list starts
			// "[T].[Indice Auto], [T].[Email],[T].[Domaine],-1", giving 11 expressions for the 11
			// columns below.
			userdatas = String.format("[%s].[Indice Auto], [%s].[Email],[%s].[Domaine],%d, %s,%d,%s,%s,0,0,%s",
				nomTableDestinataire, nomTableDestinataire, nomTableDestinataire, -1, sDateRoutage,
				routing.getCode(), sgbd.getFalseValue(), sgbd.getFalseValue(), sDateRoutage);
			listeChamps = "[Indice Email],[Email],[Domaine],[ContactListId],[Date],[Status],[Read],[Remove],[NbClic],[NbLiensClic], [UpdateDate]";
			campagne.indexField.setValueFrom(campaign.indexField);
			campagne.statusField.setValueFrom(campaign.statusField);
		}
		else
		{
			if (nomTableDestinataire == null)
			{
				System.out.println("nomTableDestinataire == null");
			}
			if (campagne == null)
			{
				System.out.println("campagne == null");
			}
			if (campagne.recipients == null)
			{
				System.out.println("campagne.idListeContacts == null");
			}
			if (sDateRoutage == null)
			{
				System.out.println("dateRoutage == null");
			}
			// Non-test rows add MobilePhone and take ContactListId from the message's recipients
			// value, giving 12 expressions for 12 columns.
			userdatas = String.format("[%s].[Indice Auto], [%s].[Email],[%s].[MobilePhone],[%s].[Domaine],%d, %s,%d,%s,%s,0,0,%s",
				nomTableDestinataire, nomTableDestinataire, nomTableDestinataire, nomTableDestinataire,
				campagne.recipients.get(), sDateRoutage,
				routing.getCode(), sgbd.getFalseValue(), sgbd.getFalseValue(), sDateRoutage);
			listeChamps = "[Indice Email],[Email],[MobilePhone],[Domaine],[ContactListId],[Date],[Status],[Read],[Remove],[NbClic],[NbLiensClic], [UpdateDate]";
		}
		listChampMessageCible = campaign.getDetailData(storage, campaign.isTest(), campaign.replyEmail.get());
		if (listChampMessageCible != null)
		{
			// In global stats mode a non-empty detail column list aborts with SQLException before
			// any table is touched.
			if (campaign.useDetStatsGlobal.get() && listChampMessageCible.size() > 0)
			{
				throw new SQLException("listChampMessage != null && useDetStatsGlobal is true ");
			}
			for (Data c : listChampMessageCible)
			{
				// on n'ajoute pas une colonne déjà présente
				if (!listeChamps.contains("[" + c.getColumnName() + "]"))
				{
					// The check looks for the bracketed name in the column list, so a detail
					// column called Email or Domaine is skipped rather than added twice.
					userdatas += ",[" + c.getColumnName() + "]";
					listeChamps += ",[" + c.getColumnName() + "]";
				}
			}
		}
		if (campaign.useDetStatsGlobal.get())
		{
			// In global mode every row is tagged with the client campaign id in the counter
			// column, and removeBounced uses that tag to limit its deletes to this campaign.
			userdatas += String.format(",%d", campaign.idCampagneClient.get());
			listeChamps += String.format(",[%s]", new RecipientStats().counterColumn.getColumnName());
		}
		// création de la table si ce n'est pas stats uniquement
		if (!campaign.useDetStatsGlobal.get())
		{
			storage.copyTableStructure(storage, listChampMessageCible, tableName);
		}
		if (campaign.isTest() && !sgbd.tableExists(campaign.getRecipientsTableName()))
		{
			// insertion des vacants
			RecipientTable rfc = new RecipientTable(campaign.getVacants());
			// This path inserts the vacants directly and does not call removeBounced.
			insertedCount = rfc.insertRecipients(sgbd, tableName, campaign);
		}
		else
		{
			Datas dataCible = sgbd.readTableStructure(nomTableDestinataire, false);
			String selectRqt = campagne.buildSelect(dataCible, campaign.test.get(),
				userdatas, false, false, null);
			insertedCount = sgbd.runUpdate(String.format("INSERT INTO [%s] (%s) %s ",
				tableName, listeChamps, selectRqt));
			// Example: 120 rows inserted and 7 removed leaves 117.
			insertedCount -= removeBounced(sgbd, campaign);
		}

		if (campaign.isTest() && insertedCount > 5)
		{
			throw new IOException(" campagne test and  nbEnr > 5 !");
		}

		return insertedCount;
	}

	public void cleanSoftBounces()
	{
		try
		{
			SGBD sgbd = storage.getSgbd();
			// CampSent and CampRec are bumped only for real campaigns outside server mode. With an
			// empty filter the where clause is dropped and every row of the recipients table is
			// updated.
			if (!campaign.isTest() && !Parameters.serverMode)
			{
				Message2 campagne = storage.getMessageForSuivi(campaign);
				String nomTableDestinataire = campaign.getRecipientsTableName();
				Datas dataCible = sgbd.readTableStructure(nomTableDestinataire, false);
				// la partie filtre du select
				String filtre = storage.buildFilterClause(dataCible, campagne);
				sgbd.runFormattedUpdate("update [%s] set [CampSent] = [CampSent]+1, [CampRec]=[CampRec]+1 %s",
					nomTableDestinataire, StringUtil.isEmptyOrNull(filtre) ? "" : "where " + filtre);
			}
			// Rows are purged before the decrement, so an entry that this call pushes below zero
			// stays in the table until the next call removes it.
			sgbd.runUpdate("delete from [SoftBounces] where [NbError] < 0");
			// décrément du compteur d'erreurs des emails présents dans la
			// table de suivi courante
			if (null == sgbd.type)
			{
				// An unset dialect type uses the multi-table UPDATE ... INNER JOIN form, as the
				// default branch does. SQL Server joins through UPDATE ... FROM instead, and
				// Oracle, H2 and PostgreSQL use a correlated EXISTS.
				sgbd.runFormattedUpdate("update [SoftBounces] as T1 inner join [%s] as T2 on T1.[Email] = T2.[Email] set [NbError]=[NbError]-1", tableName);
			}
			else switch (sgbd.type)
			{
				case SQLServer:
				sgbd.runFormattedUpdate("update [SoftBounces] set [SoftBounces].[NbError]=[SoftBounces].[NbError]-1 from [SoftBounces] inner join [%s] as T2 on [SoftBounces].[Email] = T2.[Email] ", tableName);
				break;
				case Oracle:
				case H2:
				case PostgreSQL:
				sgbd.runFormattedUpdate("update [SoftBounces] set [NbError]=[NbError]-1 where exists(select [Email] from [%s] where [SoftBounces].[Email] = [%s].[Email])", tableName, tableName);
				break;
				default:
				sgbd.runFormattedUpdate("update [SoftBounces] as T1 inner join [%s] as T2 on T1.[Email] = T2.[Email] set [NbError]=[NbError]-1", tableName);
				break;
			}
		}
		catch (SQLException ex)
		{
			// SQL errors are logged and not rethrown, so the caller cannot tell which updates ran.
			LoggerAppli.log(ex);
		}

	}

	public int getInsertedCount()
	{
		return insertedCount;
	}

	int removeBounced(SGBD sgbd, FollowUpRecord campaign)
	{
		int retVal = 0;
		// supprime de la table les désabonnés et les hard bounces
		int nbUnsubscribed = 0,
			nbBounces = 0;

		// Only non-test campaigns on MySQL are filtered. Every other case deletes nothing and
		// returns 0, which leaves the insert count unchanged.
		if (sgbd.type == TypeSGBD.MySQL && !campaign.isTest())// juste pour MySQL
		{
			//on retire les désabonnés
			if (!campaign.excludeRedList.get())
			{
				// Red-list entries match on email when their IdDossier is 0 or equals this
				// campaign's folder index.
				String rqt
					= String.format("DELETE [%s] FROM [%s] INNER JOIN [ListeRouge] ON  [ListeRouge].[Email]= [%s].[Email] where ([ListeRouge].[IdDossier]=0 or  [ListeRouge].[IdDossier]=%d)",
						tableName, tableName, tableName, campaign.folderIndex.get());
				if (campaign.useDetStatsGlobal.get())
				{
					// Here the clause is appended with "and" because the query already has a
					// where. The hard-bounce query below has none, so it adds "where".
					rqt += String.format(" and [%s].[%s] = %d", tableName, new RecipientStats().counterColumn.getColumnName(), campaign.idCampagneClient.get());
				}
				nbUnsubscribed = sgbd.runUpdate(rqt);
			}
			String rqt
				= String.format("DELETE [%s] FROM [%s] INNER JOIN [HardBounces] ON  [HardBounces].[Email]= [%s].[Email]", tableName, tableName, tableName);
			if (campaign.useDetStatsGlobal.get())
			{
				rqt += String.format(" where [%s].[%s] = %d", tableName, new RecipientStats().counterColumn.getColumnName(), campaign.idCampagneClient.get());
			}
			nbBounces = sgbd.runUpdate(rqt);
			// Example: 2 unsubscribed rows plus 5 hard bounces returns 7.
			retVal = nbUnsubscribed + nbBounces;

			if (retVal > 0)
			{
				LoggerAppli.log(String.format("CreerEtRemplirTableDetStatCampagneEtDecBounces, suppression desabo (%d) et nbpai (%d), routage %s, licence %s",
					nbUnsubscribed, nbBounces, campaign.routingName.get(), campaign.licence.get()));
			}
		}
		return retVal;
	}

}
