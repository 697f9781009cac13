/*
 * Runs a campaign copy as a background task. run opens a second connection built from the caller's
 * one and may first duplicate the attachments. When messages are copied, it either links the
 * target campaign to an existing contact list or builds its own recipient table from the source's,
 * which can be restricted to rows joined with the follow-up statistics table. It then copies the
 * text and HTML message files when that option is set, and inserts the target campaign row last.
 * startCopy starts the task, blocks on a progress dialog and reports the first error that run
 * recorded through addDefaut.
 */
package Appli;

import syslog.LoggerAppli;

import Com.ComM4UClientWS;

import Datas.Campagne;
import Datas.EnumOperateurLogique;
import Datas.FiltreDestinataire;
import Datas.ListeContacts;
import Datas.ListeListeContacts;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import Stockage.SGBD;
import Stockage.Stockage_2;

import Langues.Trd;

import Lib.FileFct;
import Lib.StringFct;
import Lib.TacheRun;

import IHM.ActionBar;
import IHM.MessageBox;

import app.ui.ShareHelper;
import app.ui.TaskProgressDialog;

import java.awt.Window;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CampaignCopyTask extends TacheRun {

    /**
     * Not final because the constructor can clear it for test routes, and run reads only the
     * adjusted value.
     */
    boolean copyMessages;
    /**
     * Set in run from sourceConnection, so it stays null until run has opened that connection.
     * copyAttachments and copyFilteredRecipients both use it, so they only work when called from
     * inside run.
     */
    SGBD sgbd;
    private final boolean useFilter;
    private final boolean sendNotifications;
    Campagne sourceCampaign;
    Campagne targetCampaign;
    /**
     * Route used only when useFilter is set. It supplies the contact list label, the statistics
     * table name, the IdSuivi value and the global-stats switch.
     */
    Routage campaignFilter;
    /**
     * Private connection derived from the caller's one. It is opened at the start of run and
     * closed in run's finally block.
     */
    private Stockage_2 sourceConnection;
    private Stockage_2 connection;
    /**
     * Raw SQL condition placed after "where" or inside an EXISTS subquery. An empty value means
     * the only extra restriction is the optional IdSuivi test.
     */
    private String whereClause;
    private final boolean copyFiles;
    private ParamsAppliM4UClient settings;
    
    CampaignCopyTask(ParamsAppliM4UClient settings, Stockage_2 connection, boolean copyMessages, boolean useFilter,
        boolean sendNotifications, boolean copyFiles, Campagne sourceCampaign, Campagne targetCampaign,
        Routage campaignFilter, String whereClause) throws SQLException, ClassNotFoundException {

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
        // Only the connection object is built here; the database is opened later in run, so all
        // database work happens on the task thread.
        sourceConnection = new Stockage_2(connection, false);

        // Message copying is switched off when filtering on a test route. For example, useFilter
        // true, copyMessages true and isCampagneTest true give copyMessages false, so run skips
        // the recipient and filter steps entirely.
        if (this.useFilter && this.copyMessages && this.campaignFilter != null && this.campaignFilter.isCampagneTest()) {
            this.copyMessages = false;
        }
    }

    @Override
    public void run() {
        
        super.run();
        try {
            this.sourceConnection.open();
            this.sgbd = sourceConnection.getSGBD();
            // Attachments are copied before any recipient work. An IOException here jumps to the
            // catch, so no later step runs, including the insert of the target campaign.
            if (copyFiles) {
                copyAttachments();
            }
            // Copy message
            if (this.copyMessages) {
                // Message recipients
                this.targetCampaign.idListeContacts.set(-1);
                ListeContacts contactList = null;
                // With a filter, the contact list is looked up by the label stored on the route;
                // without one, by the source campaign's id. An empty label leaves contactList
                // null.
                if (this.useFilter) {
                    String label = this.campaignFilter.nomListContact.get();
                    if (StringFct.isNotNullOrEmpty(label)) {
                        String where = String.format("[Label]=%s", this.sgbd.convertSQLTxt(label));
                        contactList = this.sgbd.getDatasSGBD(ListeContacts.class, where);
                    }
                } else {
                    contactList = sourceConnection.getListContactsFromCampagneId(sourceCampaign.idCampagne);
                }
                // A missing list yields the sentinel -1, which makes linkWithExistingRecipients
                // false below.
                Integer recipients = (contactList == null) ? Integer.valueOf(-1) : contactList.id.get();
                boolean linkWithExistingRecipients = (recipients != -1);
                if (linkWithExistingRecipients && contactList != null) {
                    // A list in folder 0 can be linked from any folder. Otherwise the folders must
                    // match: a list in folder 5 and a target in folder 7 force a new copied table,
                    // while a list in folder 0 stays linked.
                    if (contactList.idDossier.get() != 0 && !contactList.idDossier.get().equals(this.targetCampaign.idDossier.get())) {
                        // Use new link because different group
                        linkWithExistingRecipients = false;
                    }
                }
                // Message table
                String destTable = "";
                // destTable is only named when a new table will be created. In the linking case it
                // stays empty and is never used.
                if (!linkWithExistingRecipients) {
                    destTable = targetCampaign.getNomTableDestinataires(false);
                }
                String sourceTable = sourceCampaign.getNomTableDestinataires(false);
                String distTable = "";
                // SQL Server needs the 'select into/bulkcopy' option set on the current database
                // before the SELECT INTO statements below.
                if (this.sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer) {
                    // The current database name (db_name()) is passed to sp_dboption, which allows
                    // SELECT INTO on SQL Server.
                    String query = "declare @db sysname; set @db = db_name(); exec sp_dboption @db,'select into/bulkcopy',true";
                    this.sgbd.execSQL(query);
                }

                String where = "";                            
                // On MySQL the charset clause is placed inside CREATE TABLE ... AS so the copied
                // table uses utf8. Other databases get an empty string.
                String charset = (this.sgbd.typeSGBD == SGBD.TypeSGBD.MySQL) ? "DEFAULT CHARSET=utf8" : "";

                // If the source recipient table does not exist, no rows are copied, but the
                // linking and filter steps further down still run.
                if (this.sgbd.isTableExist(sourceTable)) {
                    // Restrict to the recipients found in the statistics table
                    if (this.useFilter) {
                        String tableStats = campaignFilter.getNomTableDetStatCampagne();
                        if (StringFct.isNotNullOrEmpty(whereClause)) {
                            where = "where " + whereClause;
                        }
                        // The IdSuivi test is added only when the route uses the global statistics
                        // table. It starts with " where " or " and " depending on whether a where
                        // clause exists. For example, with no whereClause and idRoutage 12 it
                        // becomes " where [stats].[IdSuivi]=12".
                        String whereSuivi = this.campaignFilter.useDetStatsGlobal.get() ? String.format("%s [%s].[IdSuivi]=%s", StringFct.isNullOrEmpty(where) ? " where " : " and ", tableStats, this.campaignFilter.idRoutage.get()) : "";
                        if (linkWithExistingRecipients) {
                            if (StringFct.isNotNullOrEmpty(whereClause)) {
                                this.sgbd.execSQLFormat("update [%s] set [Resend]=%s", sourceTable, this.sgbd.getStrValeurFalse());
                                // A null database type takes the same UPDATE ... INNER JOIN form
                                // as the default branch.
                                if (null == this.sgbd.typeSGBD) {
                                    this.sgbd.execSQLFormat("update [%s] inner join [%s]  on [%s].[Indice Auto] = [%s].[Indice Email]  set [Resend]=%s %s %s",
                                            sourceTable, tableStats, sourceTable, tableStats, this.sgbd.getStrValeurTrue(), where, whereSuivi);
                                } else {
                                    switch (this.sgbd.typeSGBD) {
                                        case SQLServer: {
                                            this.sgbd.execSQLFormat("update [%s] set [Resend]=%s from [%s] inner join [%s] on [%s].[Indice Auto] = [%s].[Indice Email] %s %s "
                                                    , sourceTable, this.sgbd.getStrValeurTrue(), sourceTable, tableStats, sourceTable, tableStats, where, whereSuivi);
                                            break;
                                        }
                                        case PostgreSQL:
                                        case Oracle:
                                        case H2: {
                                            // These databases use an EXISTS subquery instead of
                                            // UPDATE with a join. whereClause is inserted in
                                            // parentheses directly. whereSuivi already begins with
                                            // " and " here, because where is non-empty on this
                                            // path.
                                            this.sgbd.execSQLFormat("update [%s] set [Resend]=%s where exists(select [Indice Email] from [%s] where (%s) and  [%s].[Indice Auto] = [%s].[Indice Email] %s)",
                                                    sourceTable, this.sgbd.getStrValeurTrue(), tableStats, whereClause, sourceTable, tableStats, whereSuivi);
                                            break;
                                        }
                                        default: {
                                            this.sgbd.execSQLFormat("update [%s] inner join [%s]  on [%s].[Indice Auto] = [%s].[Indice Email] set [Resend]=%s %s %s",
                                                    sourceTable, tableStats, sourceTable, tableStats, this.sgbd.getStrValeurTrue(), where, whereSuivi);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // 1. copy the recipients into destination
                            String query;
                            // Access and SQL Server create the new table with SELECT INTO; the
                            // others use CREATE TABLE ... AS. Either way only the source table's
                            // columns are copied, and only for rows joined with the statistics
                            // table.
                            if (this.sgbd.typeSGBD == SGBD.TypeSGBD.Access || this.sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer) {
                                query = String.format("select [%s].* INTO [%s] from [%s] inner join  [%s] on [%s].[Indice Auto]=[%s].[Indice Email] %s %s",
                                        sourceTable, destTable, tableStats, sourceTable, sourceTable, tableStats, where, whereSuivi);
                            } else {
                                query = String.format("create table [%s] %s as select [%s].*  from [%s] inner join  [%s] on [%s].[Indice Auto]=[%s].[Indice Email] %s %s",
                                        destTable, charset, sourceTable, tableStats, sourceTable, sourceTable, tableStats, where, whereSuivi);
                            }
                            this.sgbd.execSQL(query);
                        }
                    } else {
                        // 1. copy the recipients into destination
                        if (!linkWithExistingRecipients) {
                            String query;
                            if (this.sgbd.typeSGBD == SGBD.TypeSGBD.Access || this.sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer) {
                                query = String.format("select * INTO [%s] from [%s]", destTable, sourceTable);
                            } else {
                                query = String.format("create table [%s] %s as select *  from [%s] ", destTable, charset, sourceTable);
                            }
                            this.sgbd.execSQL(query);
                        }
                    }
                }

                // 2. modify the messages
                if (linkWithExistingRecipients) {
                    // The target now points to the shared list. The link row below records that
                    // association for the target campaign id.
                    this.targetCampaign.idListeContacts.set(recipients);
                    // Add a recipient table link
                    ListeListeContacts row = new ListeListeContacts();
                    row.idCampagne.set(this.targetCampaign.idCampagne);
                    row.idListeContact.set(this.targetCampaign.idListeContacts);
                    this.sgbd.insert(row);
                }
                // Called after idListeContacts has its final value, either -1 or the linked list
                // id.
                this.targetCampaign.initListeContact();

                if (linkWithExistingRecipients && this.useFilter && StringFct.isNotNullOrEmpty(this.whereClause)) {
                    FiltreDestinataire filtreDestinataire = new FiltreDestinataire(
                            this.targetCampaign.idCampagne.get(),
                            this.sgbd.incrementeChamp("Compteurs", "Indice Filtre Dest"),
                            this.targetCampaign.idListeContacts.get());

                    filtreDestinataire.champ.set("Resend");
                    filtreDestinataire.operateur.set("=");
                    filtreDestinataire.valeur.set(this.sgbd.getStrValeurTrue());
                    // This filter has a single condition, so no logical operator links it to a
                    // next one.
                    filtreDestinataire.operateurLiaisonSuivant.set(EnumOperateurLogique.Aucun.getVal());
                    this.sgbd.insert(filtreDestinataire);
                } else if (!this.useFilter) {
                    this.copyFilteredRecipients();
                }
            }

            if (this.sendNotifications) {
                if (this.targetCampaign.isMsgTxt.get()) {
                    // The target directory is created before copying, so the copy does not depend
                    // on the folder already existing. A missing source text file is silently
                    // skipped.
                    FileFct.createDirRecursive(FileFct.extractDir(this.targetCampaign.getCheminMsgTxt()));
                    
                    if (FileFct.fileExist(this.sourceCampaign.getCheminMsgTxt())) {
                        FileFct.copyFile(this.sourceCampaign.getCheminMsgTxt(), this.targetCampaign.getCheminMsgTxt());
                    }
                    
                    // For ASP text messages the target is also saved through the web service, with
                    // 1 here and 0 for the HTML message below.
                    if (this.targetCampaign.isMsgTxtASP()) {
                        ComM4UClientWS mailNotifService = new ComM4UClientWS(settings);
                        mailNotifService.saveMsg(this.targetCampaign, 1);
                    }
                }
                if (this.targetCampaign.isMsgHtml.get()) {
                    String sourceFile = this.sourceCampaign.getCheminMsgHtml();
                    String destFile = this.targetCampaign.getCheminMsgHtml();
                    if (FileFct.fileExist(sourceFile)) {
                        // Unlike the text branch, the HTML web-service save only happens when the
                        // source HTML file exists.
                        ShareHelper.copyAttachments(sourceFile, destFile);
                        
                        if (this.targetCampaign.isMsgHtmlASP()) {

                            ComM4UClientWS mailNotifService = new ComM4UClientWS(settings);                            
                            mailNotifService.saveMsg(this.targetCampaign, 0);
                        }
                    }
                }
            } else if (this.targetCampaign.isMsgHtml.get() && !ParamsAppliM4UClient.isDatabaseASPClient()) {
                // Without the notification copy, the target HTML path is still passed to
                // createHtmlFileIfMissing, except on ASP databases.
                ActionBar.createHtmlFileIfMissing(this.targetCampaign.getCheminMsgHtml());
            }

            // The campaign row is inserted only after every earlier step has succeeded. A failure
            // earlier leaves any tables, rows or files already created in place, with no campaign
            // row.
            this.sgbd.insert(targetCampaign);            
        } catch (SQLException | IOException ex) {
            // SQL and I/O errors are recorded with addDefaut, which is what startCopy checks. A
            // ClassNotFoundException below is only logged, so startCopy still reports success in
            // that case.
            LoggerAppli.log(ex);
            addDefaut(ex.getMessage());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(CampaignCopyTask.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Runs on every path, so the private connection opened in run is always released.
            this.sourceConnection.close();
        }
    }

    /**
     * Reads every recipient filter of the source message, re-points each to the target campaign id
     * with a fresh counter id, and inserts it. If the source has no filters, nothing is inserted.
     */
    void copyFilteredRecipients() throws SQLException {
        String where = String.format("[Indice Message] = %d", this.sourceCampaign.getIdMessage());
        ArrayList<FiltreDestinataire> listDest = this.sgbd.getDatasListSGBD(FiltreDestinataire.class, where);
        for (FiltreDestinataire filtre : listDest) {
            filtre.idMessage.set(this.targetCampaign.idCampagne);
            // A new id is drawn from the "Indice Filtre Dest" counter for each row, so the copies
            // do not reuse the source rows' keys.
            filtre.id.set(this.sgbd.incrementeChamp("Compteurs", "Indice Filtre Dest"));
            this.sgbd.insert(filtre);
        }
    }

    /**
     * ASP databases copy attachments through the web service, and a false result becomes an
     * IOException that aborts run. Otherwise each Attachments row of the source message is
     * re-inserted for the target message with Verrou forced to false.
     */
    void copyAttachments() throws IOException, SQLException {
        if (ParamsAppliM4UClient.isDatabaseASPClient()) {
            ComM4UClientWS serviceClient = new ComM4UClientWS(settings);
            if (!serviceClient.copierPcsJointe(this.sourceCampaign.getIdMessage(), this.targetCampaign.getIdMessage()))
                throw new IOException("ComM4UClientWS(paramsAppliM4UClient).copierPcsJoint error");
        } else {

            String findCommand = String.format("select * from [Attachments] where [Indice Message] = %d", this.sourceCampaign.getIdMessage());
            ResultSet columns = this.sgbd.ouvreQuery(findCommand);
            while (columns.next()) {
                // Attachment, sizeKo and ASP are re-quoted through convertSQLTxt. Other columns of
                // the source row are not carried over.
                String insertCommand = String.format("insert into [Attachments] "
                        + "([Indice Message], [Attachment],[sizeKo],[Verrou],[ASP]) "
                        + "values (%d, %s, %s, %s,%s)",
                        this.targetCampaign.getIdMessage(),
                        this.sgbd.convertSQLTxt(columns.getString("Attachment")),
                        this.sgbd.convertSQLTxt(columns.getString("sizeKo")),
                        this.sgbd.getStrValeurFalse(),
                        this.sgbd.convertSQLTxt(columns.getBoolean("ASP")));
                this.sgbd.execSQL(insertCommand);

            }
            this.sgbd.fermeQuery(columns);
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
     * @return true when the copy succeeded
     */
    public static boolean startCopy(Window window, ParamsAppliM4UClient settings, Stockage_2 paramsAppliM4UClient, boolean copyVar, boolean sendNotifications, 
        boolean useWhereClause, boolean copyFiles, Campagne sourceCampaign, Campagne targetCampaign, 
        Routage campaignFilter, String whereClause) {
        // Building the task can throw SQLException or ClassNotFoundException. Both are only
        // logged, and startCopy then returns false.
        try {
            CampaignCopyTask copyTask = new CampaignCopyTask(settings, paramsAppliM4UClient, copyVar, 
                sendNotifications, useWhereClause, copyFiles, sourceCampaign, targetCampaign, campaignFilter, 
                whereClause);
            copyTask.start();
            // This call blocks until the copy ends. The first error inside run is shown, and the
            // caller is told whether the copy succeeded.
            new TaskProgressDialog(window, false, new TacheRun[]{copyTask}).initLayout();
            // Only the first recorded error is shown to the user, even if run recorded several.
            if (copyTask.getListeDefauts().size() > 0) {
                MessageBox.showMessage(window, copyTask.getListeDefauts().get(0), 0);
            }
            // Success means run recorded no error through addDefaut.
            return copyTask.getListeDefauts().isEmpty();
        } catch (ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return false;
    }

}
