/*
 * Sends waiting follow-up campaigns to the ASP server and keeps their state in step. The
 * constructor resets the storage lock and prepares the query of Ent_Suivis rows at status -2. It
 * creates MailProcessor and, unless storage is an ASP database, TrackingPoller and PurgeTask, then
 * deletes inter-process requests older than 30 days. start launches those workers and stop shuts
 * them down. Each tick sends pending follow-ups (detail file, zipped package, upload for an ASP
 * id, state -1 report), refreshes the remote status of ASP-sent follow-ups when storage is not an
 * ASP database, and handles DmdInterProcess requests addressed to this station.
 */
package Appli;

import Datas.Data;
import Datas.Datas;
import Datas.DatasTableSGBD;
import Datas.Edition;
import Datas.Folder2;
import Datas.FollowUpRecord;
import Datas.HtmlMessage;
import Datas.MailStatus;
import Datas.Message2;
import Datas.NamedEntry;
import Datas.NotificationType;
import Datas.ObjectHolder;
import Datas.Parameters;
import Datas.UniqueEntryList;

import Stockage.ConnectionHolder;
import Stockage.CredentialStore;
import Stockage.CsvColumnExporter;
import Stockage.QueryExporter;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;
import Stockage.SgbdProvider;

import Com.LicenceClient;
import Com.RoutageClient;

import app.util.DateUtils;
import util.FileUtils;
import app.util.StringUtil;
import app.util.ZipUtils;

import syslog.LoggerAppli;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.transform.TransformerException;

// Scrute la table des suivis et échange les campagnes et leurs status avec le serveur ASP
final public class CampaignDispatcher
{
	private ConnectionHolder storage;
	private Parameters context;
	private SGBD database;
	/**
	 * Built once in the constructor from the status -2 query; processPendingSuivis walks it on
	 * every tick.
	 */
	private final DatasTableSGBD pendingTable;
	private TrackingPoller sender;
	private MailProcessor statusUpdater;
	/**
	 * Tracking URL strings, seeded in the constructor and handed to TrackingPoller; addPendingFile
	 * extends it while synchronized on the list itself, so every access to it should hold that
	 * same monitor.
	 */
	private final ArrayList pendingFiles = new ArrayList();
	/**
	 * Counts ticks to schedule the parameter reload (every third tick) and the licence refresh.
	 */
	private int tickCount = 0;
	private InterProcessRequest gateWatcher;
	private DatasTableSGBD dmdTable;
	private final RoutageClient campaignSender;
	private final SgbdProvider queryHelper;
	/**
	 * Stays null when storage is an ASP database, which is why start and stop test it.
	 */
	private PurgeTask auxThread = null;

	CampaignDispatcher(Parameters context, ConnectionHolder storage) throws SQLException
	{
		this.storage = storage;
		// The lock is initialised, purged and released before any query runs, so the dispatcher
		// starts with it released; purgeExpiredSuivis only proceeds when its tryLock succeeds.
		this.storage.getLock().init();
		this.storage.getLock().purge();
		this.storage.getLock().unlock();
		database = this.storage.getSgbd();
		this.context = context;
		queryHelper = new SgbdProvider(database);
		if (!storage.aspDatabase.get())
			auxThread = new PurgeTask(this.context, queryHelper);
		// Only the index is read from each row; processPendingSuivis reloads the full follow-up
		// through getSuivi.
		String sql = String.format("SELECT [Indice Suivi],[SendViaASP] FROM [Ent_Suivis] where [Status]=%d", -2);
		// In demo mode of the enterprise edition only rows whose Poste equals this station's
		// quoted id are picked up.
		if (Parameters.isDemoMode() && Parameters.edition == Edition.M4UENT)
		{
			sql += String.format(" and [Poste]=%s", database.quote(Parameters.getIdWithSuffix()));
		}
		pendingTable = new DatasTableSGBD(database, sql, true);
		// Filled before the TrackingPoller below is created with the same list.
		this.storage.collectTrackingUrls(this.context, pendingFiles, 5);
		try
		{
			// garde le bloc catch valide pour le compilateur
			if (false)
				throw (ClassNotFoundException) null;
			statusUpdater = new MailProcessor(this.storage);
			// No poller for an ASP database; sender stays null and start and stop skip it.
			if (!storage.aspDatabase.get())
				sender = new TrackingPoller(this.storage, pendingFiles);
		}
		catch (ClassNotFoundException ee)
		{
			LoggerAppli.log(ee);
		}
		campaignSender = new RoutageClient();
		try
		{
			// A failure here leaves dmdTable null; processDmdRequests creates it again on its next
			// call.
			dmdTable = new DatasTableSGBD("DmdInterProcess", this.storage.getSgbd());
		}
		catch (SQLException ee)
		{
			LoggerAppli.log(ee);
		}
		gateWatcher = new InterProcessRequest(this.storage);
		// Runs once per construction; tick does not repeat it.
		purgeOldRequests();
	}

	public void start()
	{
		if (sender != null)
			sender.start();
		// statusUpdater is started in every case, while sender and auxThread only exist for a
		// non-ASP database.
		statusUpdater.start();
		if (auxThread != null)
			auxThread.start();
	}

	/**
	 * Order matters: new sends first, then remote status refresh (non-ASP storage only), then
	 * inter-process requests. An SQLException skips the rest of this tick, is logged and triggers
	 * a reconnect; InterruptedException reaches the caller.
	 */
	public void tick() throws InterruptedException
	{
		try
		{
			processPendingSuivis();
			if (!storage.aspDatabase.get())
				purgeExpiredSuivis();
			processDmdRequests(context);
			tickCount++;
			// Reloads parameters on ticks 3, 6, 9 and so on; the first test keeps tick 0 out,
			// though it is never reached after the increment.
			if (tickCount >= 3 && ((tickCount % 3) == 0))
			{
				context.reload(storage);
			}
			// On tick 301 the counter goes back to 0, so the licence is refreshed once every 301
			// ticks and the reload cycle starts over.
			if (tickCount > 300)
			{
				tickCount = 0;
				// Only a licence change that refreshLicence reports as true rewrites the general
				// parameters and the context rows.
				if (LicenceClient.refreshLicence(context))
				{
					storage.getSgbd().updateAllRows(context.generalParams);
					storage.getSgbd().updateRow(context);
				}
			}
		}
		catch (SQLException ee)
		{
			LoggerAppli.log(ee);
			storage.getSgbd().reconnectIfLost();
		}
		catch (IOException ee)
		{
			LoggerAppli.log(ee);
		}
	}

	private void processPendingSuivis() throws IOException, InterruptedException, SQLException
	{
		pendingTable.setAutoCommit(true);
		while (pendingTable.nextRow())
		{
			int suiviIndex = pendingTable.resultSet.getInt("Indice Suivi");
			FollowUpRecord record = storage.getSuivi(suiviIndex);
			// A row whose follow-up cannot be loaded is skipped with no status change.
			if (record != null)
			{
				record.setIdCampagneClient(record.trackingIndex.get());
				Folder2 folder = storage.loadDossier(record.folderIndex.get());
				boolean noRecipientsTable = false;
				// In the enterprise edition a blank recipients table makes the cursor work without
				// one, and missing tracking or ASP server URLs default from the parameters.
				if (Parameters.isEnterprise())
				{
					if (StringUtil.isEmptyOrNull(record.getRecipientsTableName()))
						noRecipientsTable = true;
					if (StringUtil.isEmptyOrNull((String) record.trackingServerUrl.getWithNull()))
						record.trackingServerUrl.setModifiedValue(context.getTrackingUrlFor(storage.aspDatabase.get()));
					if (StringUtil.isEmptyOrNull((String) record.aspServerUrl.getWithNull()))
						record.aspServerUrl.setModifiedValue(context.getUrlAspServer());
				}
				// An empty sender email means the message fields were never copied into the
				// follow-up; they are taken from the stored message, with a null folder name when
				// the folder is missing.
				if (StringUtil.isEmptyOrNull((String) record.senderEmail.get()))
				{
					Message2 message = storage.getMessage(record.messageIndex.get());
					record.setVal(folder == null ? null : folder.name, message.title, message.message, message.htmlPath, message.txtPath, message.replyEmail,
								  message.htmlEnabled, message.txtEnabled, message.replyEmail,
								  message.sender, message.senderEmail, message.visuMailWebTxt, message.unsubscribeHtmlTag, message.unsubscribeTxtTag, message.sendToFriendTag, message.htmlPathSendToFriend);
				}
				AccessRowCursor cursor = new AccessRowCursor(record, storage, MailStatus.Ok, noRecipientsTable);
				try
				{
					cursor.createDetailFile();
				}
				catch (SQLException ee)
				{
					LoggerAppli.log(ee);
					record.setStatus(-99);
					storage.getSgbd().updateRow(record);
					continue;
				}
				gateWatcher.requestDestinatairesRefresh(false);// on informe l'application de la table qui a été modifiée
				// maj de ent suivi
				record.setToSent(cursor.getRecordCount());
				// Zero recipients is handled like a detail-file failure: logged with client
				// campaign id and licence, status -99, no send.
				if (cursor.getRecordCount() == 0)
				{
					LoggerAppli.log(String.format("creerFichierDetSuivi.getNbEnr() == 0 sur routage client %d licence %s", record.idCampagneClient.get(), record.licence.get()));
					record.setStatus(-99);
					storage.getSgbd().updateRow(record);
					continue;
				}
				if (record.isEmailMode() && record.htmlEnabled.get())
				{
					record.deleteLinks(storage);// deleteLocalLinks
					record.deleteLinks(storage.getSgbd());// deleteRemoteLink
				}
				// A zero licence id falls back to the general parameters, an empty licence to the
				// tracking URL.
				if (record.idLicence.get() == 0)
					record.setLicenceId(context.generalParams.idLicence.get());
				if (StringUtil.isEmptyOrNull((String) record.licence.get()))
					record.licence.setModifiedValue(context.getTrackingUrl());
				record.setIdCampagneClient(record.trackingIndex.get());
				// markSent runs only when the server accepted the campaign; the tracking URL is
				// queued in both cases.
				if (sendCampaignSafely(record))
				{
					cursor.markSent();
				}
				addPendingFile(record.getTrackingUrl());
			}
		}
	}

	/**
	 * Turns file, XML transform and I/O failures into status 9, saves the row, posts refreshes and
	 * returns false; SQLException and InterruptedException still reach tick.
	 */
	private boolean sendCampaignSafely(FollowUpRecord record) throws InterruptedException, SQLException
	{
		boolean sent = false;
		try
		{
			sent = sendCampaign(context, record);
		}
		catch (FileNotFoundException ee)
		{
			record.setStatus(9);
			storage.getSgbd().updateRow(record);
			gateWatcher.requestSuiviRefresh(true);
			gateWatcher.requestStatusRefresh(false);
			LoggerAppli.log(ee);
		}
		catch (TransformerException | IOException ee)
		{
			record.setStatus(9);
			storage.getSgbd().updateRow(record);
			gateWatcher.requestSuiviRefresh(true);
			gateWatcher.requestStatusRefresh(false);
			LoggerAppli.log(ee);
		}
		return sent;
	}

	/**
	 * When more than 10 entries are held the list is refilled through collectTrackingUrls before
	 * the add; a URL already present (by equals) is not added twice.
	 */
	public void addPendingFile(String file)
	{
		synchronized (pendingFiles)
		{
			if (pendingFiles.size() > 10)
				storage.collectTrackingUrls(context, pendingFiles, 5);
			if (pendingFiles.indexOf(file) == -1)
				pendingFiles.add(file);
		}
	}

	private void purgeOldRequests()
	{
		// Run at time T, rows dated before T minus 30 days are deleted; an SQL failure is only
		// logged.
		Date date = DateUtils.addDays(new Date(), -30);
		try
		{
			storage.getSgbd().runFormattedUpdate("delete from [DmdInterProcess] where [Date] < %s", storage.getSgbd().formatDateTime(date));
		}
		catch (SQLException ee)
		{
			LoggerAppli.log(ee);
		}
	}

	void stop()
	{
		if (pendingTable != null)
			pendingTable.close();
		if (sender != null)
			sender.shutdown();
		if (statusUpdater != null)
			statusUpdater.shutdown();
		if (auxThread != null)
			auxThread.shutdown();
	}

	/**
	 * Returns true only when the package got an ASP id and the server accepted state -1.
	 */
	public boolean sendCampaign(Parameters params, FollowUpRecord record) throws IOException, InterruptedException, SQLException, TransformerException
	{
		boolean sent = false;
		// raz des status digitale ASP.
		record.indiceEmailEnvoye.setForceUpdate(0);
		record.vacants.setForceUpdate(0);
		record.hardBounces.setForceUpdate(0);
		record.softBounces.setForceUpdate(0);
		record.recipientsClic.setForceUpdate(0);
		record.nbLiensClic.setForceUpdate(0);
		record.nbClic.setForceUpdate(0);
		record.nbDesabonnement.setForceUpdate(0);
		record.nbRead.setForceUpdate(0);
		Date scheduleDate = record.getScheduleDate();
		// The schedule date is converted to Europe/Paris wall time while packageCampaign writes
		// the campaign. It is set back to the original once packaging ends.
		record.setScheduleDate(DateUtils.toLocalWallTime(scheduleDate, "Europe/Paris"));
		Integer integer;
		try
		{
			integer = packageCampaign(record);
		}
		finally
		{
			record.setScheduleDate(scheduleDate);
		}
		// A null id means no package was uploaded: no state report and no save here, and the
		// 10-second sleep slows the next retry.
		if (integer != null)
		{
			record.setIdSuiviASP(integer.intValue());
			record.setScheduleDate(scheduleDate);
			// An ASP database reports through pushBatchState with the parameters, other storage
			// through reportRoutageState; either way the record is saved and refreshes posted even
			// if the report failed.
			if (storage.aspDatabase.get())
			{
				if (campaignSender.pushBatchState(params, record, -1))
				{
					record.setStatus(-1);
					sent = true;
				}
			}
			else
			{
				if (campaignSender.reportRoutageState(record, -1))
				{
					record.setStatus(-1);
					sent = true;
				}
			}
			storage.getSgbd().updateRow(record);
			gateWatcher.requestSuiviRefresh(true);
			gateWatcher.requestStatusRefresh(false);
		}
		else
		{
			Thread.sleep(10000);
		}
		return sent;
	}

	// met à jour les suivis envoyés via ASP avec leur status distant
	public void purgeExpiredSuivis() throws SQLException
	{
		// When the lock is held elsewhere the whole pass is skipped; the inner finally closes the
		// result set and the outer one releases the lock.
		if (storage.getLock().tryLock())
		{
			try
			{
				String sql = String.format("SELECT * from [Ent_Suivis] where [Status] < 10  and [SendViaASP]=%s", storage.getSgbd().sqlTrue());
				ResultSet set = storage.query(sql);
				try
				{
				while (set.next())
				{
					FollowUpRecord record = new FollowUpRecord(storage, set);
					// Follow-ups with no ASP id, or id 0, were never uploaded and are left alone.
					if (record.getIdSuiviASP() != null && record.getIdSuiviASP().intValue() != 0)
					{
						campaignSender.refreshStatus(record);
						// A negative status after refreshStatus leaves the record unsaved.
						if (record.getStatus() >= 0)
						{
							if (record.getStatus() >= 10)
							{
								// Example: sentCount 40 and pendingCount 5 become 45 and 0; with
								// sentCount 0 the 5 pending are dropped and both end at 0.
								int total = record.sentCount.get() + record.pendingCount.get();
								record.sentCount.setModifiedValue(record.sentCount.get() > 0 ? total : 0);
								record.pendingCount.setModifiedValue(0);
								// Status 11: stats rows past the last sent email index are marked
								// not sent, and for non-test runs each matching recipient's
								// CampSent and CampRec drop by one.
								if (record.getStatus() == 11)
								{
									String statsTable = record.getStatsTableNameCurrent();
									int lastSentIndex = record.indiceEmailEnvoye.get();
									database.runFormattedUpdate("update [%s] set [Status]=%d where [Indice Email] > %d %s", statsTable,
											MailStatus.mailNonEnvoye.getCode(), lastSentIndex, record.getAndSuiviClause());
									String recipientsTable = record.getRecipientsTableName();
									if (!record.isTest())
									{
										try
										{
											if (null != database.typeSgbd)
											{
												// Same decrement in three SQL dialects: SQL Server
												// joins in UPDATE...FROM, Oracle, H2 and PostgreSQL
												// use a correlated EXISTS, and the default form
												// joins on Email instead of the index. Errors here
												// are logged and the save below still happens.
												switch (database.typeSgbd)
												{
													case SQLServer:
														database.runFormattedUpdate("update [%s] set [CampSent] = [CampSent]-1, [CampRec]=[CampRec]-1 from [%s] as T1 inner join [%s] as T2 on T1.[Indice Auto] = T2.[Indice Email] where T2.[Indice Email] > %d",
																recipientsTable, recipientsTable, statsTable, lastSentIndex);
														break;
													case Oracle:
													case H2:
													case PostgreSQL:
														database.runFormattedUpdate("update [%s]  as T1 set T1.[CampSent] = T1.[CampSent]-1, T1.[CampRec]=T1.[CampRec]-1 where exists (select [Indice Email] from [%s] where T1.[Indice Auto] = [%s].[Indice Email] and  [%s].[Indice Email] > %d)",
																recipientsTable, statsTable, statsTable, statsTable, lastSentIndex);
														break;
													default:
														database.runFormattedUpdate("update [%s] as T1 inner join [%s] as T2 on T1.[Email] = T2.[Email] set T1.[CampSent] = T1.[CampSent]-1, T1.[CampRec]=T1.[CampRec]-1 where T2.[Indice Email] > %d",
																recipientsTable, statsTable, lastSentIndex);
														break;
												}
											}
										}
										catch (SQLException ee)
										{
											LoggerAppli.log(ee);
										}
									}
								}
							}
							// Saved only when something changed; the recipients view is refreshed
							// only when its table is the current folder's table.
							if (record.isModified())
							{
								storage.saveSuivi(record);
								gateWatcher.requestSuiviRefresh(true);
								gateWatcher.requestStatusRefresh(true);
								if (Parameters.currentFolder != null && !record.isTest() && record.getRecipientsTableName().equals(Parameters.currentFolder.getTableName(false)))
									gateWatcher.requestDestinatairesRefresh(false);
							}
						}
					}
				}
				}
				finally
				{
					storage.closeResultSet(set);
				}
			}
			finally
			{
				storage.getLock().unlock();
			}
		}
	}

	/**
	 * Reads requests for this station's posteIndex; each handled request is deleted through
	 * removeDmdRow, as are unknown or unmapped codes.
	 */
	public void processDmdRequests(Parameters params) throws SQLException
	{
		if (dmdTable == null)
			dmdTable = new DatasTableSGBD("DmdInterProcess", storage.getSgbd());
		dmdTable.setSqlFormat("select * from [DmdInterProcess] where [IdNumber]=%d", params.posteIndex.get());
		dmdTable.setAutoCommit(true);
		while (dmdTable.resultSet.next())
		{
			NotificationType notification = NotificationType.fromCode(dmdTable.resultSet.getInt("Dmd"));
			int param1 = dmdTable.resultSet.getInt("Param1");
			int param2 = dmdTable.resultSet.getInt("Param2");
			if (notification != null)
			{
				switch (notification)
				{
					case ArretAppli:
						// The row is deleted before exiting so the stop request is not read again
						// on the next start.
						removeDmdRow(dmdTable.resultSet);
						DispatcherSet.exitApplication();
						break;
					case RefreshListerougeGlobale:
						gateWatcher.requestListerougeGlobaleRefresh(false);
						removeDmdRow(dmdTable.resultSet);
						break;
					case RefreshListerougeDossier:
						gateWatcher.requestListerougeDossierRefresh(false);
						removeDmdRow(dmdTable.resultSet);
						break;
					case RefreshSuivi:
						gateWatcher.requestSuiviRefresh(false);
						removeDmdRow(dmdTable.resultSet);
						break;
					case ChangementStatusCampagne:
						// Param1 is the follow-up index and param2 the requested status. A
						// follow-up still at -2 becomes 11 locally; one at -1 is left as is and
						// its request kept for a later pass. An uploaded one forwards param2 to
						// the server; otherwise param2 is applied locally, 8 becoming 11 (for
						// example status 3 with param2 8 is saved as 11). A missing or finished
						// follow-up just drops the request.
						FollowUpRecord record = storage.getSuivi(param1);
						if (record != null && record.getStatus() < 10)
						{
							if (record.getStatus() == -2)
							{
								record.setStatus(11);
								storage.saveSuivi(record);
								gateWatcher.requestSuiviRefresh(true);
								gateWatcher.requestStatusRefresh(false);
							}
							else
							{
								if (record.getStatus() != -1)
								{
									if (record.getIdSuiviASP() != null && record.getIdSuiviASP().intValue() != 0)
									{
										if (storage.aspDatabase.get())
											campaignSender.pushBatchState(params, record, param2);
										else
											campaignSender.reportRoutageState(record, param2);
									}
									else
									{
										if (param2 == 8)
											record.setStatus(11);
										else
											record.setStatus(param2);
										storage.saveSuivi(record);
										gateWatcher.requestSuiviRefresh(true);
										gateWatcher.requestStatusRefresh(false);
									}
								}
							}
							if (record.getStatus() != -1)
								removeDmdRow(dmdTable.resultSet);
						}
						else
							removeDmdRow(dmdTable.resultSet);
						break;
					case RefreshHardBounces:
						gateWatcher.requestHardBouncesRefresh(false);
						removeDmdRow(dmdTable.resultSet);
						break;
					case RefreshStatusCampagnesEnCours:
						gateWatcher.requestStatusRefresh(false);
						removeDmdRow(dmdTable.resultSet);
						break;
					default:
						removeDmdRow(dmdTable.resultSet);
				}
			}
			else
				removeDmdRow(dmdTable.resultSet);
		}
	}

	// Prépare l'archive de la campagne, l'envoie au serveur ASP et renvoie l'identifiant obtenu (null en cas d'échec)
	Integer packageCampaign(FollowUpRecord record) throws IOException, SQLException, TransformerException
	{
		Integer integer = null;
		// Work folder is the temp directory plus the tracking index; the zip goes next to it as
		// the index followed by message.zip.
		String folderPath = FileUtils.getTempDirectory() + Integer.toString(record.trackingIndex.get()) + File.separator;
		FileUtils.makeDirectories(folderPath);
		String campaignXmlPath = folderPath + "campagne.xml";
		String htmlPath = folderPath + FileUtils.getBaseName(record.getHtmlPath());
		String entLinksSchemaPath = folderPath + "entlinks-schema.xml";
		String entLinksCsvPath = folderPath + "entlinks.csv";
		String attachmentsSchemaPath = folderPath + "attachments-schema.xml";
		String attachmentsCsvPath = folderPath + "attachments.csv";
		CredentialStore.writeXml(record, campaignXmlPath);
		// Only files built or copied into the work folder go to filesToDelete; the text message,
		// send-to-friend page and attachments are zipped but kept.
		ArrayList filesToZip = new ArrayList();
		ArrayList filesToDelete = new ArrayList();
		if (record.isEmailMode())
		{
			if (record.htmlEnabled.get())
			{
				HtmlMessage htmlMessage = new HtmlMessage(record.getHtmlPath());
				UniqueEntryList images = htmlMessage.getImages();
				MessageTools.inlineAttachments(record, htmlPath, images);
				for (NamedEntry entry : images)
				{
					if (entry.enabled)
					{
						String localPath = htmlMessage.resolveLocalPath(entry.name);
						String targetPath = folderPath + entry.uniqueName;
						FileUtils.copyFile(localPath, targetPath);
						filesToZip.add(targetPath);
						filesToDelete.add(targetPath);
					}
				}
				filesToZip.add(htmlPath);
				filesToDelete.add(htmlPath);
				// The send-to-friend page is zipped only if its path differs (ignoring case) from
				// the main HTML, the HTML has the tag and the file exists.
				if (!record.getHtmlPath().equalsIgnoreCase((String) record.htmlMsgPathSendToAFriend.get()) && htmlMessage.hasSentToFriendTag() && FileUtils.isFile((String) record.htmlMsgPathSendToAFriend.get()))
					filesToZip.add(record.htmlMsgPathSendToAFriend.get());
				ResultSet linksSet = storage.query("select * from [EntSuivisLiens] where [Indice Suivi]=" + String.valueOf(record.trackingIndex.get()));
				try
				{
				// isBeforeFirst is true only for a non-empty result, so schema and CSV are written
				// only when links exist.
				if (linksSet.isBeforeFirst())
				{
					CredentialStore.writeXml(storage.getSgbd().readTableStructure("EntSuivisLiens", false), entLinksSchemaPath);
					CsvColumnExporter.exportColumnReplaced(TypeSGBD.MySQL, linksSet, entLinksCsvPath, "Indice Suivi", "[IdRoutageASP]");
					filesToZip.add(entLinksSchemaPath);
					filesToDelete.add(entLinksSchemaPath);
					filesToZip.add(entLinksCsvPath);
					filesToDelete.add(entLinksCsvPath);
				}
				}
				finally
				{
					storage.closeResultSet(linksSet);
				}
			}
			if (record.txtEnabled.get())
				filesToZip.add(record.getTxtPath());

			ResultSet attachmentsSet = storage.query("select * from [Attachments] where [Indice Message]=" + record.messageIndex.get());
			try
			{
			if (attachmentsSet.isBeforeFirst())
			{
				CredentialStore.writeXml(storage.getSgbd().readTableStructure("Attachments", false), attachmentsSchemaPath);
				CsvColumnExporter.exportColumnReplaced(TypeSGBD.MySQL, attachmentsSet, attachmentsCsvPath, "Indice Message", "[IdMessageASP]");
				// The CSV export consumed the rows, so the set is rewound to read attachment
				// paths; attachments flagged ASP are not zipped.
				attachmentsSet.beforeFirst();
				while (attachmentsSet.next())
				{
					String attachment = attachmentsSet.getString("Attachment");
					if (!attachmentsSet.getBoolean("ASP"))
						filesToZip.add(attachment);
				}
				filesToZip.add(attachmentsSchemaPath);
				filesToDelete.add(attachmentsSchemaPath);
				filesToZip.add(attachmentsCsvPath);
				filesToDelete.add(attachmentsCsvPath);
			}
			}
			finally
			{
				storage.closeResultSet(attachmentsSet);
			}
		}
		ObjectHolder counter = new ObjectHolder(0);
		if (!storage.aspDatabase.get())
		{
			// Detail columns not already listed are appended, compared case-insensitively with
			// brackets: a column email matches [email] and is skipped, a column Nom adds ,[Nom].
			String recipientFields = record.isEmailMode() ? "[Indice Email],[Email],[Domaine]" : "[Indice Email],[MobilePhone]";
			String lowerFields = recipientFields.toLowerCase();
			Datas recipientsData = record.getMatchingDetailData(storage.getSgbd(), record.isTest(), (String) record.replyEmail.get());
			if (recipientsData != null)
				for (Data data : recipientsData)
				{
					if (!lowerFields.contains("[" + data.getColumnName().toLowerCase() + "]"))
						recipientFields += (",[" + data.getColumnName() + "]");
				}
			String statSql = String.format("select %s from [%s] %s", recipientFields, record.getStatsTableNameCurrent(), record.getWhereSuiviClause());
			String recipientsStatPath = folderPath + "recipientsStat.data";
			String recipientsStatSchemaPath = folderPath + "recipientsStat-schema.xml";
			Datas recipientsStat = QueryExporter.exportQuery(storage.getSgbd(), statSql, TypeSGBD.MySQL, recipientsStatPath, counter);
			// counter holds the number of exported recipient rows; the stat files join the zip
			// only when it is above zero.
			if ((Integer) counter.value > 0)
			{
				CredentialStore.writeXml(recipientsStat, recipientsStatSchemaPath);
				filesToZip.add(recipientsStatSchemaPath);
				filesToDelete.add(recipientsStatSchemaPath);
				filesToZip.add(recipientsStatPath);
				filesToDelete.add(recipientsStatPath);
			}
		}
		filesToZip.add(campaignXmlPath);
		filesToDelete.add(campaignXmlPath);
		String zipPath = FileUtils.getTempDirectory() + String.valueOf(record.trackingIndex.get()) + "message.zip";
		// Without exported recipients a non-ASP package is never uploaded and null is returned; a
		// zip failure also returns null. Every path deletes the generated files, and the folder is
		// removed only once empty.
		if ((Integer) counter.value > 0 || storage.aspDatabase.get())
		{
			if (ZipUtils.zip(filesToZip, zipPath))
			{
				FileUtils.deleteFiles(filesToDelete);
				integer = campaignSender.fetchCampaignId(record, zipPath);
				FileUtils.deleteFile(zipPath);
				FileUtils.deleteEmptyDirectory(folderPath);
			}
			else
			{
				FileUtils.deleteFiles(filesToDelete);
				FileUtils.deleteEmptyDirectory(folderPath);
				LoggerAppli.log("envoyerCampagneVersServeurASP() unable to compress " + zipPath);
			}
		}
		else
		{
			FileUtils.deleteFiles(filesToDelete);
			FileUtils.deleteEmptyDirectory(folderPath);
			LoggerAppli.log("envoyerCampagneVersServeurASP() (nbEnrDestinataireStat.argvalue > 0 ");
		}
		return integer;
	}

	private void removeDmdRow(ResultSet set) throws SQLException
	{
		// Matches on all four columns, so duplicate copies of the same request are deleted
		// together.
		storage.getSgbd().runFormattedUpdate("Delete from [DmdInterProcess] where [IdNumber] = %d and [Dmd]=%d and [Param1] = %d and [Param2]=%d", set.getInt("IdNumber"), set.getInt("Dmd"), set.getInt("Param1"),
									   set.getInt("Param2"));
	}
 }
