package Appli;

import syslog.LoggerAppli;

import Com.LicenceClient;

import Datas.ContactList;
import Datas.ContactListLink;
import Datas.FiltreDestinataire;
import Datas.FollowUpRecord;
import Datas.LogicalOperator;
import Datas.Message2;
import Datas.Parameters;

import IHM.FolderTreeDialog;
import IHM.ShareHelper;
import IHM.TaskProgressDialog;

import Stockage.ConnectionHolder;
import Stockage.SGBD;

import Langues.Trd;

import app.util.BackgroundTask;
import app.util.FileUtils;
import app.util.StringUtil;

import java.awt.Window;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a campaign into targetCampaign: attachments, recipients, recipient filters and message
 * files. The target row is inserted last.
 */
public class CampaignCopyTask extends BackgroundTask {

    boolean copyMessages;
    SGBD sgbd;
    private final boolean useFilter;
    private final boolean sendNotifications;
    Message2 sourceCampaign;
    Message2 targetCampaign;
    FollowUpRecord campaignFilter;
    private ConnectionHolder sourceConnection;
    private ConnectionHolder connection;
    private String whereClause;
    private final boolean copyFiles;
    private Parameters settings;
    
    private CampaignCopyTask(Parameters settings, ConnectionHolder connection, boolean copyMessages, boolean useFilter,
        boolean sendNotifications, boolean copyFiles, Message2 sourceCampaign, Message2 targetCampaign,
        FollowUpRecord campaignFilter, String whereClause) throws SQLException {

        super(Trd.getStrApp("Copie en cours"));
        this.copyMessages = copyMessages;
        this.settings = settings;
        this.useFilter = useFilter;
        this.sourceCampaign = sourceCampaign;
        this.targetCampaign = targetCampaign;
        this.campaignFilter = campaignFilter;
        this.sendNotifications = sendNotifications;
        this.whereClause = whereClause;
        this.copyFiles = copyFiles;
        this.connection = connection;
        // A separate connection is opened on the task thread and always closed when run ends.
        sourceConnection = new ConnectionHolder(connection, false);

        // When the filter is a test follow-up, recipients are not copied at all.
        if (this.useFilter && this.copyMessages && this.campaignFilter != null && this.campaignFilter.isTest()) {
            this.copyMessages = false;
        }
    }

    @Override
    public void run() {
        
        super.run();
        try {
            this.sourceConnection.connect();
            this.sgbd = sourceConnection.getSgbd();
            if (copyFiles) {
                copyAttachments();
            }
            // Copy message
            if (this.copyMessages) {
                // Message recipients
                this.targetCampaign.recipients.setModifiedValue(-1);
                ContactList contactList = null;
                // With a filter, the list is the one named by the follow-up's label. Otherwise it
                // is the source campaign's own list, created if needed.
                if (this.useFilter) {
                    String label = (String) this.campaignFilter.contactListLabel.get();
                    if (StringUtil.isNotEmpty(label)) {
                        String where = String.format("[Label]=%s", this.sgbd.quote(label));
                        contactList = this.sgbd.findFirstWhere(ContactList.class, where);
                    }
                } else {
                    contactList = sourceConnection.getOrCreateContactList(sourceCampaign.messageIndex);
                }
                Integer recipients = (contactList == null) ? Integer.valueOf(-1) : contactList.contactListId.get();
                boolean linkWithExistingRecipients = (recipients != -1);
                if (linkWithExistingRecipients && contactList != null) {
                    // A list with folder 0 can be shared from any folder. Any other list is shared
                    // only when the target is in the same folder, otherwise the recipients are
                    // copied into a new table.
                    if (contactList.folderId.get() != 0 && !contactList.folderId.get().equals(this.targetCampaign.folderIndex.get())) {
                        // Use new link because different group
                        linkWithExistingRecipients = false;
                    }
                }
                // Message table
                String destTable = "";
                if (!linkWithExistingRecipients) {
                    destTable = targetCampaign.getRecipientTable(false);
                }
                String sourceTable = sourceCampaign.getRecipientTable(false);
                String distTable = "";
                if (this.sgbd.type == SGBD.TypeSGBD.SQLServer) {
                    // getHost() is passed as the database name for sp_dboption, which allows
                    // SELECT INTO on SQL Server.
                    String query = String.format("sp_dboption %s,'select into/bulkcopy',true", this.sgbd.getHost());
                    this.sgbd.runUpdate(query);
                }

                String where = "";                            
                // Only MySQL gets a default charset on the created table.
                String charset = (this.sgbd.type == SGBD.TypeSGBD.MySQL) ? "DEFAULT CHARSET=utf8" : "";

                // When the source table is missing no rows are copied, but the link and filter
                // steps below still run.
                if (this.sgbd.tableExists(sourceTable)) {
                    // Restrict to the recipients found in the statistics table
                    if (this.useFilter) {
                        String tableStats = campaignFilter.getStatsTableNameCurrent();
                        if (StringUtil.isNotEmpty(whereClause)) {
                            where = "where " + whereClause;
                        }
                        // The follow-up condition is added only when useDetStatsGlobal is set. Its
                        // prefix is "where" or "and", depending on whether a where clause already
                        // exists.
                        String whereSuivi = ((Boolean) this.campaignFilter.useDetStatsGlobal.get()) ? String.format("%s [%s].[IdSuivi]=%s", StringUtil.isEmptyOrNull(where) ? " where " : " and ", tableStats, this.campaignFilter.trackingIndex) : "";
                        // A shared list is not copied. Instead, Resend is reset on every row and
                        // then set only on rows that match the statistics. A matching filter row
                        // is added at 588.
                        if (linkWithExistingRecipients) {
                            if (StringUtil.isNotEmpty(whereClause)) {
                                this.sgbd.runFormattedUpdate("update [%s] set [Resend]=%s", sourceTable, this.sgbd.getFalseValue());
                                if (null == this.sgbd.type) {
                                    // A null engine type uses the same join update as the default
                                    // case.
                                    this.sgbd.runFormattedUpdate("update [%s] inner join [%s]  on [%s].[Indice Auto] = [%s].[Indice Email]  set [Resend]=%s %s %s",
                                            sourceTable, tableStats, sourceTable, tableStats, this.sgbd.getTrueValue(), where, whereSuivi);
                                } else {
                                    switch (this.sgbd.type) {
                                        case SQLServer: {
                                            // SQL Server needs the UPDATE … FROM form to update
                                            // through a join.
                                            this.sgbd.runFormattedUpdate("update [%s] set [Resend]=%s from [%s] inner join [%s] on [%s].[Indice Auto] = [%s].[Indice Email] %s %s "
                                                    , sourceTable, this.sgbd.getTrueValue(), sourceTable, tableStats, sourceTable, tableStats, where, whereSuivi);
                                            break;
                                        }
                                        case PostgreSQL:
                                        case Oracle:
                                        case H2: {
                                            // These engines flag the rows through a correlated
                                            // EXISTS. Here the raw whereClause is used, not the
                                            // prefixed where.
                                            this.sgbd.runFormattedUpdate("update [%s] set [Resend]=%s where exists(select [Indice Email] from [%s] where (%s) and  [%s].[Indice Auto] = [%s].[Indice Email] %s)",
                                                    sourceTable, this.sgbd.getTrueValue(), tableStats, whereClause, sourceTable, tableStats, whereSuivi);
                                            break;
                                        }
                                        default: {
                                            this.sgbd.runFormattedUpdate("update [%s] inner join [%s]  on [%s].[Indice Auto] = [%s].[Indice Email] set [Resend]=%s %s %s",
                                                    sourceTable, tableStats, sourceTable, tableStats, this.sgbd.getTrueValue(), where, whereSuivi);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // 1. copy the recipients into destination
                            String query;
                            // Access and SQL Server create the new table with SELECT INTO. The
                            // other engines use CREATE TABLE AS.
                            if (this.sgbd.type == SGBD.TypeSGBD.Access || this.sgbd.type == SGBD.TypeSGBD.SQLServer) {
                                query = String.format("select [%s].* INTO [%s] from [%s] inner join  [%s] on [%s].[Indice Auto]=[%s].[Indice Email] %s %s",
                                        sourceTable, destTable, tableStats, sourceTable, sourceTable, tableStats, whereSuivi, where);
                            } else {
                                query = String.format("create table [%s] %s as select [%s].*  from [%s] inner join  [%s] on [%s].[Indice Auto]=[%s].[Indice Email] %s %s",
                                        destTable, charset, sourceTable, tableStats, sourceTable, sourceTable, tableStats, whereSuivi, where);
                            }
                            this.sgbd.runUpdate(query);
                        }
                    } else {
                        // 1. copy the recipients into destination
                        if (!linkWithExistingRecipients) {
                            String query;
                            if (this.sgbd.type == SGBD.TypeSGBD.Access || this.sgbd.type == SGBD.TypeSGBD.SQLServer) {
                                query = String.format("select * INTO [%s] from [%s]", destTable, sourceTable);
                            } else {
                                query = String.format("create table [%s] %s as select *  from [%s] ", destTable, charset, sourceTable);
                            }
                            this.sgbd.runUpdate(query);
                        }
                    }
                }

                // 2. modify the messages
                if (linkWithExistingRecipients) {
                    // The target reuses the existing list id, and a ContactListLink row records
                    // which campaign uses which list.
                    this.targetCampaign.recipients.setModifiedValue(recipients);
                    // Add a recipient table link
                    ContactListLink row = new ContactListLink();
                    row.campaignId.setValueFrom(this.targetCampaign.messageIndex);
                    row.contactListId.setValueFrom(this.targetCampaign.recipients);
                    this.sgbd.insertRow(row);
                }
                this.targetCampaign.updateRecipients();

                if (linkWithExistingRecipients && this.useFilter && StringUtil.isNotEmpty(this.whereClause)) {
                    // The new filter limits the shared list to rows with Resend true. Its index
                    // comes from the "Indice Filtre Dest" counter.
                    FiltreDestinataire filtreDestinataire = new FiltreDestinataire(
                            this.targetCampaign.messageIndex.get(),
                            this.sgbd.incrementColumn("Compteurs", "Indice Filtre Dest"),
                            this.targetCampaign.recipients.get());

                    filtreDestinataire.column.setModifiedValue("Resend");
                    filtreDestinataire.operator.setModifiedValue("=");
                    filtreDestinataire.value.setModifiedValue(this.sgbd.getTrueValue());
                    filtreDestinataire.logicalOperator.setModifiedValue(LogicalOperator.Aucun.getCode());
                    this.sgbd.insertRow(filtreDestinataire);
                } else if (!this.useFilter) {
                    // Without a filter, the source campaign's recipient filters are copied. With a
                    // filter but no where clause, no filter row is added.
                    this.copyFilteredRecipients();
                }
            }

            if (this.sendNotifications) {
                if ((Boolean) this.targetCampaign.txtEnabled.get()) {
                    // The target's folder is created before the copy so that copyFile has a place
                    // to write to.
                    FileUtils.makeDirectories(FileUtils.getParentDirectory(this.targetCampaign.getTxtPath()));
                    
                    if (FileUtils.isFile(this.sourceCampaign.getTxtPath())) {
                        FileUtils.copyFile(this.sourceCampaign.getTxtPath(), this.targetCampaign.getTxtPath());
                    }
                    
                    // Text upload uses mode 1 and HTML upload uses mode 0. The text upload happens
                    // even when no source text file existed, while the HTML upload needs a source
                    // file.
                    if (this.targetCampaign.hasTxtEdit()) {
                        LicenceClient mailNotifService = new LicenceClient(settings);
                        mailNotifService.uploadCampaignZip(this.targetCampaign, 1);
                    }
                }
                if ((Boolean) this.targetCampaign.htmlEnabled.get()) {
                    String sourceFile = this.sourceCampaign.getHtmlPath();
                    String destFile = this.targetCampaign.getHtmlPath();
                    if (FileUtils.isFile(sourceFile)) {
                        ShareHelper.copyHtml(sourceFile, destFile);
                        
                        if (this.targetCampaign.hasHtmlEdit()) {

                            LicenceClient mailNotifService = new LicenceClient(settings);                            
                            mailNotifService.uploadCampaignZip(this.targetCampaign, 0);
                        }
                    }
                }
            } else if ((Boolean) this.targetCampaign.htmlEnabled.get() && !Parameters.isTestMode()) {
                // Without notifications, only an HTML file that is missing is created, and only
                // outside test mode.
                FolderTreeDialog.createHtmlFileIfMissing(this.targetCampaign.getHtmlPath());
            }

            // The campaign row is written last. An exception before this point leaves the earlier
            // copies in place without the row.
            this.sgbd.insertRow(targetCampaign);            
        } catch (SQLException | IOException ex) {
            LoggerAppli.log(ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(CampaignCopyTask.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            this.sourceConnection.close();
        }
    }

    /**
     * Each copied filter gets the target campaign id and a fresh index from the "Indice Filtre
     * Dest" counter.
     */
    void copyFilteredRecipients() throws SQLException {
        String where = String.format("[Indice Message] = %d", this.sourceCampaign.getMessageIndex());
        ArrayList<FiltreDestinataire> listDest = this.sgbd.findAllFiltered(FiltreDestinataire.class, where);
        for (FiltreDestinataire filtre : listDest) {
            filtre.campaignId.setValueFrom(this.targetCampaign.messageIndex);
            filtre.filterIndex.setModifiedValue(this.sgbd.incrementColumn("Compteurs", "Indice Filtre Dest"));
            this.sgbd.insertRow(filtre);
        }
    }

    /**
     * In test mode the copy is done by the remote service, and a refusal becomes an IOException.
     * Otherwise each row is copied with Verrou set to false.
     */
    void copyAttachments() throws IOException, SQLException {
        if (Parameters.isTestMode()) {
            LicenceClient serviceClient = new LicenceClient(settings);
            if (!serviceClient.duplicateAttachment(this.sourceCampaign.getMessageIndex(), this.targetCampaign.getMessageIndex()))
                throw new IOException("ComM4UClientWS(paramsAppliM4UClient).copierPcsJoint error");
        } else {

            String findCommand = String.format("select * from [Attachments] where [Indice Message] = %d", this.sourceCampaign.getMessageIndex());
            ResultSet columns = this.sgbd.runQuery(findCommand);
            while (columns.next()) {
                String insertCommand = String.format("insert into [Attachments] "
                        + "([Indice Message], [Attachment],[sizeKo],[Verrou],[ASP]) "
                        + "values (%d, %s, %s, %s,%s)",
                        this.targetCampaign.getMessageIndex(),
                        this.sgbd.quote(columns.getString("Attachment")),
                        this.sgbd.quote(columns.getString("sizeKo")),
                        this.sgbd.getFalseValue(),
                        this.sgbd.formatBoolean(columns.getBoolean("ASP")));
                this.sgbd.runUpdate(insertCommand);

            }
            this.sgbd.closeResultSet(columns);
        }
    }
    
    /**
     * Copy the specified campaign.
     * @param window
     * @param settings
     * @param paramsAppliM4UClient
     * @param copyVar
     * @param sendNotifications
     * @param useWhereClause
     * @param copyFiles
     * @param sourceCampaign
     * @param targetCampaign
     * @param campaignFilter
     * @param whereClause
     */
    public static void startCopy(Window window, Parameters settings, ConnectionHolder paramsAppliM4UClient, boolean copyVar, boolean sendNotifications, 
        boolean useWhereClause, boolean copyFiles, Message2 sourceCampaign, Message2 targetCampaign, 
        FollowUpRecord campaignFilter, String whereClause) {
        try {
            CampaignCopyTask copyTask = new CampaignCopyTask(settings, paramsAppliM4UClient, copyVar, 
                sendNotifications, useWhereClause, copyFiles, sourceCampaign, targetCampaign, campaignFilter, 
                whereClause);
            copyTask.start();
            // This call blocks until the copy ends. Errors inside run are only logged, so the
            // caller cannot tell whether the copy succeeded.
            new TaskProgressDialog(window, false, new BackgroundTask[]{copyTask}).waitForTasks();
        } catch (ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

}
