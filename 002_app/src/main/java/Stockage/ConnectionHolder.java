/*
 * Wraps one database connection (an SGBD instance) together with the settings used to build it,
 * and runs the application's data operations through it: bounce bookkeeping, campaign
 * (Ent_Suivis), message and folder loading and cascaded deletion, recipient filter SQL, the
 * table-structure registry, counters and schema upgrades. The settings live in Data fields owned
 * by this holder. Constructors fill them, createSgbd turns them into an SGBD, and connect opens
 * it, so the settings must be set before createSgbd runs. Most operations catch SQLException, log
 * it and return a default such as false, null, -1 or an empty list. Deletions go through
 * TrashBackup with a base path so removed rows and tables are backed up first, and upgradeFormat
 * is the single schema migration path.
 */
package Stockage;

import Appli.CampaignLocks;
import Appli.InterProcessRequest;

import Datas.AttachmentRecord;
import Datas.CipherProvider;
import Datas.ContactList;
import Datas.ContactListLink;
import Datas.Counters;
import Datas.Data;
import Datas.Datas;
import Datas.DatasTableSGBD;
import Datas.Destinataire;
import Datas.EmailAccount;
import Datas.Encodage;
import Datas.EncryptionType;
import Datas.ExcludedDomain;
import Datas.FblUrlInfos;
import Datas.FiltreDestinataire;
import Datas.Folder2;
import Datas.FollowUpRecord;
import Datas.GeneralParams;
import Datas.HardBounce;
import Datas.LinkTracking;
import Datas.LinkTrackingDetail;
import Datas.ListeRouge;
import Datas.LockRecord;
import Datas.LogicalOperator;
import Datas.MailStatus;
import Datas.Message2;
import Datas.MessageLink;
import Datas.Parameters;
import Datas.ProblemRecipientTable;
import Datas.RecipientDetail;
import Datas.RecipientStats;
import Datas.SoftBounce;
import Datas.StatusLabel;
import Datas.TableFieldDescriptor;
import Datas.TableStructure;

import IHM.MessageDialog;

import syslog.LoggerAppli;

import Langues.Trd;

import app.util.DateUtils;
import app.util.FileUtils;
import app.util.StringUtil;

import java.awt.Component;
import java.io.Closeable;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extends SgbdBackedData, which supplies the sgbd field used by every method here. Being Closeable
 * lets try-with-resources call close.
 */
public class ConnectionHolder extends SgbdBackedData implements Closeable {

    /**
     * Each setting is a Data owned by this holder under the given key. The initial value also
     * fixes its kind: String for the text settings and Boolean for the two flags read back with
     * casts.
     */
    public Data host = new Data(this, "HostDatabase", "");
    public Data databaseName = new Data(this, "NameDatabase", "");
    public Data userName = new Data(this, "UserDatabase", "");
    public Data passwordDatabase = new Data(this, "PasswordDatabase", "");
    /**
     * Flagged as a password in the no-arg constructor. It is decrypted when read from XML and
     * encrypted again in appendToXml.
     */
    public Data password = new Data(this, "Password", "");
    /**
     * Selects the cipher through CipherProvider.getCipher for the stored password, both when
     * reading and when writing XML.
     */
    public Data aspDatabase = new Data(this, "ASPDatabase", false);
    /**
     * Holds a SGBD.TypeSGBD constant name. createSgbd passes it to valueOf, so the text must match
     * a constant exactly.
     */
    public Data sgbdType = new Data(this, "SGBD", "");
    public Data useSSL = new Data(this, "UseSSL", false);
    /**
     * Created in the no-arg constructor. Every other constructor chains to it directly or through
     * another constructor, so this is set on any instance.
     */
    private CampaignLocks eventHandler;

    /**
     * Stores the settings, then builds the SGBD from them. A connection is opened only when
     * connect is true; otherwise the caller must call connect() before running queries.
     */
    public ConnectionHolder(String host, String databaseName, String userName, String password, SGBD.TypeSGBD sgbdType, boolean useSSL, boolean aspDatabase, boolean connect) throws SQLException {
        this();
        this.host.setModifiedValue(host);
        this.databaseName.setModifiedValue(databaseName);
        this.userName.setModifiedValue(userName);
        this.password.setModifiedValue(password);
        this.sgbdType.setModifiedValue(sgbdType.name());
        this.useSSL.setModifiedValue(useSSL);
        this.aspDatabase.setModifiedValue(aspDatabase);
        createSgbd();
        if (connect) {
            connect();
        }
    }

    /**
     * Copies the settings of datas through the inherited copySettings, then builds a new SGBD with
     * SGBD.getNew instead of reusing datas' instance.
     */
    public ConnectionHolder(ConnectionHolder datas, boolean connect) throws SQLException {
        this();
        copySettings(datas);
        createSgbd();
        if (connect) {
            connect();
        }
    }

    /**
     * Same as the full constructor with connect set to true, so the connection is opened
     * immediately.
     */
    public ConnectionHolder(String host, String databaseName, String userName, String password, SGBD.TypeSGBD sgbdType, boolean useSSL, boolean aspDatabase) throws SQLException {
        this(host, databaseName, userName, password, sgbdType, useSSL, aspDatabase, true);
    }

    /**
     * Adopts an existing SGBD as is. The settings fields keep their initial values, so the getters
     * and appendToXml do not describe this SGBD.
     */
    public ConnectionHolder(SGBD sgbd) {
        this();
        this.sgbd = sgbd;
    }

    public ConnectionHolder() {
        password.setPassword(true);
        eventHandler = new CampaignLocks(this);
    }

    /**
     * Reads a Database element in the layout written by appendToXml. SGBD, Host, DatabaseName,
     * UserName and Password must be present, because item(0) on a missing tag gives null. UseSSL
     * and ASPDatabase are optional and keep false when absent. The SGBD is built but no connection
     * is opened.
     */
    public ConnectionHolder(Element element) throws SQLException {
        this();
        sgbdType.setModifiedValue(element.getElementsByTagName("SGBD").item(0).getTextContent());
        host.setModifiedValue(element.getElementsByTagName("Host").item(0).getTextContent());
        databaseName.setModifiedValue(element.getElementsByTagName("DatabaseName").item(0).getTextContent());
        userName.setModifiedValue(element.getElementsByTagName("UserName").item(0).getTextContent());
        if (element.getElementsByTagName("UseSSL").getLength() > 0) {
            useSSL.setModifiedValue(Boolean.valueOf(element.getElementsByTagName("UseSSL").item(0).getTextContent()));
        }
        if (element.getElementsByTagName("ASPDatabase").getLength() > 0) {
            aspDatabase.setModifiedValue(Boolean.valueOf(element.getElementsByTagName("ASPDatabase").item(0).getTextContent()));
        }
        // ASPDatabase must be read before this line, because its value chooses the cipher that
        // decrypts the password.
        password.setModifiedValue(CipherProvider.getCipher((Boolean) aspDatabase.get()).decrypt(element.getElementsByTagName("Password").item(0).getTextContent()));
        password.setPassword(true);
        createSgbd();
    }

    /**
     * Builds the SGBD from the current settings with a UTF-8 Encodage and "rw" mode. An unknown
     * type name makes valueOf throw IllegalArgumentException.
     */
    private void createSgbd() throws SQLException {
        this.sgbd = SGBD.getNew(SGBD.TypeSGBD.valueOf((String) sgbdType.get()), getHost(), getDatabaseName(), getUserName(), (String) password.get(), new Encodage("utf-8"), true, "rw", (boolean) useSSL.get(), false);
    }

    /**
     * Writes the settings as a Database child of module, mirroring the XML constructor. The
     * password is encrypted with the cipher chosen by aspDatabase, the same choice the constructor
     * uses to decrypt it, so a written element reads back correctly only while that flag is
     * unchanged.
     */
    public void appendToXml(Document doc, Element module) {
        Element databaseElem = doc.createElement("Database");
        appendTextElement(doc, databaseElem, "SGBD", sgbdType.getTxt());
        appendTextElement(doc, databaseElem, "Host", host.getTxt());
        appendTextElement(doc, databaseElem, "DatabaseName", databaseName.getTxt());
        appendTextElement(doc, databaseElem, "UserName", userName.getTxt());
        appendTextElement(doc, databaseElem, "Password",
                CipherProvider.getCipher((Boolean) aspDatabase.get()).encrypt(password.getTxt()));
        appendTextElement(doc, databaseElem, "UseSSL", useSSL.getTxt());
        appendTextElement(doc, databaseElem, "ASPDatabase", aspDatabase.getTxt());
        module.appendChild(databaseElem);
    }

    /**
     * Final, so the constructors that call it cannot reach a subclass override.
     */
    public final void connect() throws SQLException {
        sgbd.connect();
    }

    /**
     * Only switches autocommit off through the inherited setAutoCommit. testConnection and the H2
     * branch of upgradeFormat call it.
     */
    @Override
    public void close() {
        setAutoCommit(false);
    }

    /**
     * Inserts a HardBounces row only when none exists yet for this email, with Date and UsedDate
     * both set to now. It returns true only when a row was inserted; a duplicate address or an SQL
     * error (logged) gives false.
     */
    public boolean addHardBounce(String email, MailStatus status, int idCamapgne) {
        String sql;
        boolean record = false;
        try {
            if (this.sgbd.countRows("HardBounces", "[Email]=" + this.sgbd.quote(email)) == 0) {
                String datetime = this.sgbd.formatDateTime(new Date());
                sql = "insert into [HardBounces] ([Date],[UsedDate],[Email],[Status],[IdCampagne]) values (%s,%s,%s,%d,%d)";
                this.sgbd.runFormattedUpdate(sql, datetime, datetime, this.sgbd.quote(email), status.getCode(), idCamapgne);
                record = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return record;
    }

    @SneakyThrows
    public FollowUpRecord getSuivi(int indSuivi) {
        FollowUpRecord sui = null;
        ResultSet resSuivi = this.sgbd.runQuery("select * from [Ent_Suivis] where [Indice Suivi] = " + String.valueOf(indSuivi));
        if (resSuivi.next()) {
            sui = new FollowUpRecord(this, resSuivi);
        }
        this.sgbd.closeResultSet(resSuivi);
        return (sui);
    }

    /**
     * Builds an empty record and fills it with loadValuesSafe from the first matching row. It
     * returns null when none matches and throws SQLException checked.
     */
    public FollowUpRecord loadSuivi(int indSuivi) throws SQLException {
        FollowUpRecord sui = null;
        ResultSet resSuivi = this.sgbd.runQuery("select * from [Ent_Suivis]"
                + " where [Indice Suivi] = " + String.valueOf(indSuivi));
        if (resSuivi.next()) {
            sui = new FollowUpRecord();
            sui.loadValuesSafe(this.sgbd, resSuivi);
        }
        this.sgbd.closeResultSet(resSuivi);
        return (sui);
    }

    /**
     * Turns the stored filter rows of this message and its contact list, taken in [Indice] order,
     * into one SQL condition on the recipient table. Each row adds a condition joined by the
     * keyword taken from the previous row's LinkNext, so the last row's LinkNext is never used.
     * For example, rows (Age, >, 30, link K) then (Ville, Contient, Lyon) give " [T].[Age] > 30 K
     * [T].[Ville] LIKE '%Lyon%'", with T the recipient table, K the SQL keyword of the first row's
     * LinkNext and the value formatting coming from the SGBD. An empty string means no usable row.
     */
    public String buildFilterClause(Datas structSel, Message2 message) throws SQLException {
        String whereClause = "";
        String link = "";
        boolean first = true;
        String separator = "";
        int idMsg = message.getMessageIndex();
        // Every column is prefixed with the recipient table name, so the clause can be used in a
        // query that joins other tables.
        String alias = '[' + message.getRecipientTable(false) + "].";
        String sql = String.format("SELECT * FROM [Filtres_Destinataires]"
                + " WHERE [Filtres_Destinataires].[Indice Message] = %d"
                + " and [ContactListId]=%d order by [Indice]", idMsg, message.recipients.getInteger());
        ResultSet resFiltres = this.sgbd.runQuery(sql);
        while (resFiltres.next()) {
            String nomChamp = resFiltres.getString("Champ");
            String operat = resFiltres.getString("Operateur");
            String valeur = resFiltres.getString("Valeur");
            Data data = structSel.findData(nomChamp);
            // A row is skipped when its field is missing from structSel, when the field or
            // operator is empty, or when its value is null. Skipped rows do not consume a link.
            if (null != data && !StringUtil.isEmptyOrNull(nomChamp) && !StringUtil.isEmptyOrNull(operat) && valeur != null) {
                String queryString = String.format(" %s[%s]", alias, resFiltres.getString("Champ"));
                try {
                    // Parses the text into the field's type, so formatDataValue can render it with
                    // the right SQL literal form. A parse failure closes the result set before it
                    // is rethrown as SQLException.
                    data.setFromTxt(valeur);
                } catch (NumberFormatException ex) {
                    this.sgbd.closeResultSet(resFiltres);
                    throw new SQLException(ex);
                }
                // The labels are matched case-sensitively. "Ne contient pas" and "Do not contain"
                // hold the lowercase "contient" and "contain", so they fall through to the
                // negative branch and not into this one.
                if (resFiltres.getString("Operateur").contains("Contain") || resFiltres.getString("Operateur").contains("Contient")) {
                    separator = String.format(" %s LIKE %s", queryString, this.sgbd.quote("%" + valeur + "%"));
                } else if (resFiltres.getString("Operateur").contains("Ne contient pas") || resFiltres.getString("Operateur").contains("Do not contain")) {
                    // The "or is null" part keeps recipients whose column is empty in the "does
                    // not contain" results.
                    separator = String.format("( %s NOT LIKE %s or %s is null )", queryString, this.sgbd.quote("%" + resFiltres.getString("Valeur").toString() + "%"), queryString);
                } else {
                    // Any other operator text is inserted verbatim between the column and the
                    // typed value.
                    separator = String.format(" %s %s %s", queryString, operat, sgbd.formatDataValue(data));
                }
                if (first) {
                    whereClause += separator;
                    first = false;
                } else {
                    whereClause += link + separator;
                }
                LogicalOperator linkNext = LogicalOperator.fromCode(resFiltres.getInt("LinkNext"));
                // A row with no explicit link (Aucun) is joined to the next one with ET.
                if (linkNext == LogicalOperator.Aucun) {
                    linkNext = LogicalOperator.ET;
                }
                link = " " + linkNext.toSqlKeyword() + " ";
            }
        }
        this.sgbd.closeResultSet(resFiltres);
        return (whereClause);
    }

    /**
     * Loads the message with the default recipient table, passing null as the table name.
     */
    public Message2 getMessage(int indMessage) {
        return loadMessage(indMessage, null);
    }

    public Message2 getMessageForSuivi(FollowUpRecord suivi) {
        return loadMessage(((Integer) suivi.messageIndex.get()).intValue(), null);
    }

    /**
     * Same as getMessageForSuivi, but the message uses recipientsTableName as its recipient table.
     */
    public Message2 getMessageForSuiviTable(FollowUpRecord suivi, String recipientsTableName) {
        return loadMessage(((Integer) suivi.messageIndex.get()).intValue(), recipientsTableName);
    }

    /**
     * Returns null both when no message has this index and when an SQL or IO error occurs
     * (logged). Callers therefore cannot tell a missing message from a failure.
     */
    public Message2 loadMessage(int indMessage, String recipientsTableName) {
        try {
            Message2 message = null;
            ResultSet resMsg = this.sgbd.runQuery("select * from [Messages] where [Indice Message] = " + String.valueOf(indMessage));
            if (resMsg.next()) {
                message = new Message2(this, recipientsTableName, resMsg);
            }
            this.sgbd.closeResultSet(resMsg);
            return (message);
        } catch (SQLException | IOException ex) {
            LoggerAppli.log(ex);
            return null;
        }
    }

    public String getHost() {
        // getWithNull can return null, unlike the get() used elsewhere in this class.
        return (String) host.getWithNull();
    }

    public String getDatabaseName() {
        return (String) databaseName.getWithNull();
    }

    public String getUserName() {
        return (String) userName.getWithNull();
    }

    public String getSgbdType() {
        return sgbdType.getTxt();
    }

    /**
     * Drops nomTable in the target database and recreates it with the RecipientDetail base columns
     * plus every column of structure not already present by name. The table's previous contents in
     * the target are lost. The RecipientStats table is refused with an SQLException before
     * anything is dropped.
     */
    public void copyTableStructure(ConnectionHolder cibleSgbd, Datas structure, String nomTable) throws SQLException {

        if (RecipientStats.getTableName().equals(nomTable)) {
            throw new SQLException("Suppression de la table " + nomTable + " non autorisé !");
        }

        if (cibleSgbd.getSgbd().tableExists(nomTable)) {
            cibleSgbd.getSgbd().dropTableIfExists(nomTable);
        }
        RecipientDetail dataset = new RecipientDetail(nomTable);
        if (structure != null) {
            for (Data data : structure) {
                if (dataset.findData(data.getColumnName()) == null) {
                    dataset.add(data);
                }
            }
        }
        cibleSgbd.getSgbd().createTable(dataset);
    }

    /**
     * One element per Parametres row, holding its IndicePoste as an Integer. An error leaves the
     * list empty or partly filled, and it is logged.
     */
    public List getPosteIndexes() {
        List list = new ArrayList();
        ResultSet resPostes;
        try {
            resPostes = this.sgbd.runQuery("select [IndicePoste] from [Parametres]");
            while (resPostes.next()) {
                list.add(resPostes.getInt(1));
            }
            this.sgbd.closeResultSet(resPostes);
        } catch (NullPointerException | SQLException ex) {
            LoggerAppli.log(ex);
        }
        return (list);
    }

    /**
     * Keeps per-address soft bounce counts. With an existing row, the elapsed time is taken in
     * whole hours, truncated, so only 2 or more full hours pass the "> 1" test; 90 minutes gives 1
     * and just adds 1 to NbError without touching UpdateDate. Past that window, a stored NbError
     * of 6 or more promotes the address to a hard bounce and removes the soft row; otherwise
     * NbError grows by nbError + 1 and UpdateDate is refreshed. A new address is inserted with
     * NbError = nbError. It returns true only when a promotion inserted a hard bounce.
     */
    public boolean recordSoftBounce(String email, MailStatus status, int idCamapgne, int nbError) {
        boolean record = false;
        try {
            ResultSet res = this.sgbd.runQuery("select * from [SoftBounces] where [Email]=" + this.sgbd.quote(email));
            Date today = new Date();
            if (res.next()) {
                // A null UpdateDate would throw NullPointerException at getTime, which the
                // SQLException handler below does not catch.
                Date updateDate = res.getDate("UpdateDate");
                if (((today.getTime() - updateDate.getTime()) / 1000 / 60 / 60 > 1)) {
                    if (res.getInt("NbError") >= 6) {
                        record = addHardBounce(email, status, idCamapgne);
                        this.sgbd.runFormattedUpdate("delete from [SoftBounces] where [Email]=%s", this.sgbd.quote(email));
                    } else {
                        this.sgbd.runFormattedUpdate("update [SoftBounces] set [NbError]=[NbError"
                                + "]+%d,[UpdateDate]=%s where [Email]=%s", (nbError + 1), sgbd.formatDateTime(today), this.sgbd.quote(email));
                    }
                } else {
                    this.sgbd.runFormattedUpdate("update [SoftBounces] set [NbError]=[NbError"
                            + "]+1 " + "where [Email]=%s", this.sgbd.quote(email));
                }
            } else {

                this.sgbd.runFormattedUpdate("insert into [SoftBounces"
                        + "] ([UpdateDate],[Email],[Status],[IdCampagne],[NbError]) values (%s,%s,%d,%d,%d)",
                        this.sgbd.formatDateTime(today), this.sgbd.quote(email), status.getCode(), idCamapgne, nbError);
            }
            this.sgbd.closeResultSet(res);

        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return record;
    }

    /**
     * Issues both deletes through executeBoth and returns true when it reports a positive count.
     * Errors are logged and give false.
     */
    public boolean removeBounces(String email) {
        boolean removed = false;
        try {
            removed = sgbd.executeBoth(String.format("delete from [HardBounces] where [Email]= %s", sgbd.quote(email)),
                    String.format("delete from [SoftBounces] where [Email]= %s", sgbd.quote(email))) > 0;
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return removed;
    }

    /**
     * Remplit la liste avec les différents serveurs de liens utilisés par les
     * campagnes, des plus récentes aux plus anciennes.
     *
     * @param parms paramètres, fournissent le serveur par défaut si aucune
     * campagne n'en indique
     * @param list liste à remplir
     * @param limit nombre maximal de campagnes examinées
     */
    public void collectTrackingUrls(Parameters parms, List list, int limit) {
        try {
            list.clear();
            // cnt counts every campaign with a non-empty server, duplicates included, so limit
            // bounds the campaigns examined and not the distinct URLs collected.
            int cnt = 0;
            ResultSet resSrv = this.sgbd.runQuery("select [URLTrackingServer] from [Ent_Suivis] order by [Indice Suivi] DESC");
            while (resSrv.next() && cnt < limit) {
                if (!StringUtil.isEmptyOrNull(resSrv.getString(1))) {

                    // Only the value returned by stripTrackingPaths is kept, and a result that is
                    // already in the list is not added again.
                    String strTmp = FollowUpRecord.stripTrackingPaths(resSrv.getString(1));
                    if (!StringUtil.isEmptyOrNull(strTmp) && list.indexOf(strTmp) == -1) {
                        list.add(strTmp);
                    }
                    cnt++;
                }
            }
            this.sgbd.closeResultSet(resSrv);
            // The default server from the parameters is used only when no campaign carried a
            // server at all.
            if (cnt == 0) {
                String serServer = parms.getUrlTrackingServer();
                if (!StringUtil.isEmptyOrNull(serServer)) {
                    list.add(serServer);
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }

    }

    /**
     * Returns the highest non-negative [Indice Import] in tableName, optionally narrowed by
     * critere, which is appended as "AND critere" inside the parentheses. For example, imports 0,
     * 3 and 7 give 7. It returns -10 when no row matches or an error occurs.
     */
    public int getLastImportIndex(String tableName, String critere) {
        int indexImport = -10;
        try {
            String sDeplacement = "";
            if (!StringUtil.isEmptyOrNull(critere)) {
                sDeplacement = "AND " + critere;
            }
            String sql = String.format(
                    "SELECT DISTINCT [Indice Import] from [%s] "
                    + "WHERE ([Indice Import] >= 0 %s) "
                    + "ORDER BY [Indice Import] DESC", tableName, sDeplacement);
            ResultSet res = this.sgbd.runQuery(sql);
            if (res.next()) {
                indexImport = res.getInt("Indice Import");
            }
            this.sgbd.closeResultSet(res);
        } catch (SQLException ex) {
            Logger.getLogger(ConnectionHolder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return indexImport;
    }

    /**
     * Deletes the import from the table behind the current dataset, then restores autocommit on
     * that table.
     */
    public void deleteImport(DatasTableSGBD datasTable, int indImport, boolean confirm, JFrame parent) {
        deleteImport(datasTable.getCurrentData().getNom(), indImport, confirm, parent);
        datasTable.setAutoCommit(true);
    }

    /**
     * Only strictly positive import indexes are deleted; for 0 or below a dialog is shown when
     * confirm is set, and nothing else happens. With Access, the thread waits 500 ms after the
     * delete.
     */
    public void deleteImport(String nomTable, int indImport, boolean confirm, JFrame parent) {
        if (indImport > 0) {
            try {
                this.sgbd.runFormattedUpdate("DELETE FROM [%s] WHERE [Indice Import] = %d", nomTable, indImport);
                if (sgbd.type == SGBD.TypeSGBD.Access) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException | SQLException ex) {
                LoggerAppli.log(ex);
            }
        } else {
            if (confirm) {
                MessageDialog.showDialog(parent, Trd.getStrApp("AucunImportASupprimer"));
            }
        }
    }

    /**
     * Looks the folder up by its key through loadByKeys. SQL errors are logged and give null.
     */
    public Folder2 loadDossier(Integer dossierIndex) {
        Folder2 dossier = null;
        try {
            dossier = (Folder2) sgbd.loadByKeys(new Data[]{new Folder2().folderIndex.setModifiedValue(dossierIndex)});
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return dossier;
    }

    /**
     * Does nothing for a null message. Otherwise it drops the "Destinataires<index>" table and the
     * message's own recipient table with backups, which are name-checked separately and may be the
     * same table. It then deletes the message's rows in Messages, Attachments, EntLiensMessages
     * and LstContactLst, and finally the registry entry of the "Destinataires<index>" table.
     * basePath is passed to TrashBackup for the backups.
     */
    public void deleteMessage(String basePath, Message2 message) throws IOException, SQLException {
        if (message != null) {
            String recipientsTableName = "Destinataires" + String.valueOf(message.messageIndex.get());
            if (sgbd.tableExists(recipientsTableName)) {
                TrashBackup.dropTableWithBackup(basePath, sgbd, recipientsTableName);
            }
            if (sgbd.tableExists(message.getRecipientTable(true))) {
                TrashBackup.dropTableWithBackup(basePath, sgbd, message.getRecipientTable(true));
            }
            TrashBackup.deleteWithBackup(basePath, sgbd, "delete from [Messages] where [Indice Message]= ?", message.getMessageIndex());
            TrashBackup.deleteWithBackup(basePath, sgbd, "delete from [Attachments] where [Indice Message]= ?", message.getMessageIndex());
            TrashBackup.deleteWithBackup(basePath, sgbd, "delete from [EntLiensMessages] where [IdMessage]= ?", message.getMessageIndex());
            TrashBackup.deleteWithBackup(basePath, sgbd, "delete from [LstContactLst] where [CampaignId]= ?", message.getMessageIndex());
            deleteStructure(recipientsTableName);
        }
    }

    /**
     * Finds the registry index by table name. When one exists, it removes the header row from
     * Ent_Structs_Tables and its column rows from Det_Structs_Tables; a missing entry leaves both
     * tables untouched.
     */
    public void deleteStructure(String nomTableDestinataires) {
        try {
            String reqint = "select [Indice Structure Table] from [Ent_Structs_Tables] "
                    + " where [Nom Table]=" + this.sgbd.quote(nomTableDestinataires);
            Integer indice = sgbd.queryInteger(reqint);
            if (indice != null) {
                sgbd.execute("DELETE from [Ent_Structs_Tables] WHERE [Indice Structure Table] = ?", new Object[]{indice});
                sgbd.execute("DELETE from [Det_Structs_Tables] WHERE [Indice Structure Table] = ?", new Object[]{indice});
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Deletes a campaign and its tracking data with backups, using the campaign's licence value as
     * the backup base path. A null campaign is ignored, and SQL errors are logged, which stops the
     * remaining steps.
     */
    public void deleteSuivi(FollowUpRecord suivi) throws IOException {
        if (suivi != null) {
            try {
                String nomTableDetailStatCampagne = suivi.getStatsTableNameCurrent();
                TrashBackup.deleteWithBackup((String) suivi.licence.get(), sgbd, "delete "
                        + " from [Ent_Suivis]"
                        + " where [Indice Suivi] = ?", suivi.trackingIndex.get());
                // With a per-campaign stats table present, a shared global table only loses this
                // campaign's rows (IdSuivi), while a dedicated table is dropped whole. The
                // RecipientStats table name is refused and only logged. Without a stats table, the
                // rows are removed from the Det_Suivis table when it exists.
                if (sgbd.tableExists(nomTableDetailStatCampagne)) {
                    if ((boolean) suivi.useDetStatsGlobal.get()) {
                        TrashBackup.deleteWithBackup((String) suivi.licence.get(), sgbd, String.format("delete "
                                + " from [%s]"
                                + " where [IdSuivi] = ?", nomTableDetailStatCampagne), suivi.trackingIndex.get());
                    } else {
                        if (!nomTableDetailStatCampagne.equals(RecipientStats.getTableName())) {
                            TrashBackup.dropTableWithBackup((String) suivi.licence.get(), sgbd, nomTableDetailStatCampagne);
                        } else {
                            LoggerAppli.log("nomTableDetailStatCampagne == DetailStatsCampagne.nomTable() !!");
                        }
                    }
                } else {
                    if (sgbd.tableExists("Det_Suivis")) {
                        TrashBackup.deleteWithBackup((String) suivi.licence.get(), sgbd, "delete "
                                + " from [Det_Suivis]"
                                + " where [Indice Suivi] = ?", suivi.trackingIndex.get());
                    }
                }
                TrashBackup.deleteWithBackup((String) suivi.licence.get(), sgbd, "delete "
                        + " from [EntSuivisLiens]"
                        + " where [Indice Suivi] = ?", suivi.trackingIndex.get());

                TrashBackup.deleteWithBackup((String) suivi.licence.get(), sgbd, "delete "
                        + " from [DetSuivisLiens]"
                        + " where [Indice Suivi] = ?", suivi.trackingIndex.get());

                //Recupere et efface les messages s'ils n'ont plus de campagnes
                int nbSuivis = sgbd.countRows("Ent_Suivis", String.format("[Indice Message] = %d", suivi.messageIndex.get()));
                if (nbSuivis == 0) {
                    String whereSuivis = String.format("[Indice Message] = %d", suivi.messageIndex.get());
                    if (sgbd.countRows("Messages", whereSuivis) == 0) {
                        Message2 message;
                        message = getMessage((int) suivi.messageIndex.get());
                        deleteMessage((String) suivi.licence.get(), message);
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Brings the message's recipient table in line with its registered column structure through
     * alterTable. This happens only when the message has a recipient table, the table exists, or
     * alwaysCreateTable is set. validator and oldTable go straight to alterTable. It returns
     * alterTable's result, or false when skipped or on error.
     */
    public boolean addRecipient(Parameters parms, Message2 msg, String validator, String oldTable) {
        boolean toReturn = false;
        String rcptTable = msg.getRecipientTable(false);
        if (msg.hasRecipientTable() || sgbd.tableExists(rcptTable) || (boolean) parms.alwaysCreateTable.get()) {
            Destinataire dataset = new Destinataire(buildRecipient(rcptTable));
            try {
                toReturn = sgbd.alterTable(dataset, validator, oldTable);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

        return toReturn;
    }

    public void addRecipient(Parameters parms, Message2 msg) {
        addRecipient(parms, msg, null, null);
    }

    /**
     * Starts from the Destinataire base columns and adds each registered column not already
     * present by name, each created with result as its owner. getStructureIndex may register an
     * existing table on the way. On error the partly built dataset is returned and the error
     * logged.
     */
    private Destinataire buildRecipient(String tableName) {
        Destinataire result = new Destinataire(tableName);
        try {
            Integer idxStruct = getStructureIndex(tableName);
            if (idxStruct!= null) {
                String sql = "SELECT * FROM [Det_Structs_Tables] "
                        + "WHERE [Indice Structure Table] = %d";
                ResultSet res = sgbd.queryFormatted(sql, idxStruct);
                while (res.next()) {
                    int type = res.getInt("Type");
                    int length = res.getInt("Taille");
                    String nom = res.getString("Nom Champ");
                    if (result.findData(nom)==null) {
                        Data data = new Data(result, type, nom, length);
                    }
                }
                sgbd.closeResultSet(res);
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return result;
    }

    /**
     * Creates the table with only the Destinataire base columns when it is missing. It then opens
     * a DatasTableSGBD for filter whose current data is wrapped as a Destinataire.
     */
    public DatasTableSGBD createTable(String name, String filter, boolean forInsertOnly) throws SQLException {
        if (!getSgbd().tableExists(name)) {
            getSgbd().createTable(new Destinataire(name));
        }
        DatasTableSGBD tbl = new DatasTableSGBD(getSgbd(), filter, forInsertOnly);
        tbl.setDatasClass(Destinataire.class);
        tbl.setDatas(new Destinataire(tbl.getCurrentData()));
        return tbl;
    }

    /**
     * Runs the migration only when the stored schema version is behind.
     */
    public void upgradeIfNeeded(Parameters parms) {
        upgradeFormat(parms, false);
    }

    /**
     * Migrates the schema when the stored version is below GeneralParams.getSchemaVersion(), or
     * always when force is set. Nothing is changed unless backupDatabase succeeds. Soft bounces
     * older than 730 days are purged on every call, migration or not. Any exception is logged and
     * never reaches the caller.
     */
    public void upgradeFormat(Parameters parms, boolean force) {
        try {
            if ((int) parms.generalParams.sgbdVersion.get() < GeneralParams.getSchemaVersion() || force) {
                try {
                    System.out.println("Updating database format");

                    // For H2, close is called before the file copy and connect after it, around
                    // the database backup.
                    if (sgbd.type == SGBD.TypeSGBD.H2) {
                        close();
                    }
                    // When the backup fails the whole migration is skipped, and the stored version
                    // stays old, so the next call tries again.
                    if (backupDatabase()) {
                        if (sgbd.type == SGBD.TypeSGBD.H2) {
                            connect();
                        }
                        // Each dataset's table is created or altered to its declared columns.
                        // These run before the data fixes below, which rely on the new columns.
                        sgbd.createOrAlterTable(new ContactList());
                        sgbd.createOrAlterTable(new ContactListLink());
                        sgbd.createOrAlterTable(new Parameters());
                        sgbd.createOrAlterTable(new GeneralParams());
                        sgbd.createOrAlterTable(new Folder2());
                        sgbd.createOrAlterTable(new StatusLabel());
                        sgbd.createOrAlterTable(new ListeRouge());
                        sgbd.createOrAlterTable(new ExcludedDomain());
                        sgbd.createOrAlterTable(new HardBounce());
                        sgbd.createOrAlterTable(new Message2());
                        sgbd.createOrAlterTable(new EmailAccount());
                        sgbd.createOrAlterTable(new FollowUpRecord());
                        sgbd.createOrAlterTable(new TableStructure());
                        sgbd.createOrAlterTable(new TableFieldDescriptor());
                        sgbd.createOrAlterTable(new MessageLink());
                        sgbd.createOrAlterTable(new LinkTracking());
                        sgbd.createOrAlterTable(new LinkTrackingDetail());
                        sgbd.createOrAlterTable(new AttachmentRecord());
                        sgbd.createOrAlterTable(new ProblemRecipientTable());
                        sgbd.createOrAlterTable(new SoftBounce());
                        sgbd.createOrAlterTable(new LockRecord());
                        try {
                            // These removals drop soft-deleted folders and messages and the
                            // registry rows of columns that belong to every recipient table. A
                            // failure here is logged, and the migration goes on.
                            sgbd.runFormattedUpdate("delete from [Dossiers] where [Deleted]=%s", sgbd.getTrueValue());
                            sgbd.runFormattedUpdate("delete from [Messages] where [Deleted]=%s", sgbd.getTrueValue());
                            sgbd.runUpdate("delete from [Det_Structs_Tables] where [Nom Champ]='Indice Auto'");
                            sgbd.runUpdate("delete from [Det_Structs_Tables] where [Nom Champ]='Indice Import'");
                            sgbd.runUpdate("delete from [Det_Structs_Tables] where [Nom Champ]='Indice Message'");
                            sgbd.runUpdate("delete from [Det_Structs_Tables] where [Nom Champ]='Domaine'");
                            sgbd.runUpdate("update [EmailAccountM4U] set [IdDossier]=0 where [IdDossier] is NULL");

                        } catch (SQLException ex) {
                            LoggerAppli.log(ex);

                        }
                        sgbd.createOrAlterTable(new FiltreDestinataire());
                        try {
                            // A failure to clear this table is ignored, and the table is then
                            // created or altered from InterProcessRequest.
                            sgbd.clearTable("DmdInterProcess");
                        } catch (SQLException e) {
                        }
                        sgbd.createOrAlterTable(new InterProcessRequest());
                        // The counters row is created or refreshed only when createOrAlterTable
                        // reports a change.
                        if (sgbd.createOrAlterTable(new Counters())) {
                            ensureStatsTable();
                        }
                        populateEnumTable();
                        onUpgrade();
                        // The non-short-circuit | makes all three seed scripts run even when an
                        // earlier one returns true; the counters are then refreshed once if any of
                        // them inserted rows.
                        if (runSqlScript(new Folder2(), true) | runSqlScript(new Message2(), true) | runSqlScript(new ContactListLink(), false)) {
                            ensureStatsTable();
                        }

                        // These backfills only touch rows whose target column is 0 or null, so
                        // running them again on later upgrades leaves filled values alone.
                        sgbd.runUpdate("update [Ent_Suivis]"
                                + " set [HardBounces] = [Nb Email Invalid], [SoftBounces]=0 "
                                + " where [HardBounces]=0 or [HardBounces] is null");
                        sgbd.runUpdate("update [Ent_Suivis]"
                                + " set [NbClic] = [NbLiensClic], [RecipientsClic]=[NbLiensClic] "
                                + " where [NbClic]=0 or [NbClic] is null");
                        sgbd.runUpdate("update [Ent_Suivis]"
                                + " set [Vacants] = 0 "
                                + " where [Vacants]=0 or [Vacants] is null");
                        sgbd.runUpdate("update [EntSuivisLiens]"
                                + " set [RecipientsClic]=[NbClic] "
                                + " where [RecipientsClic]=0 or [RecipientsClic] is null");

                        // Seeds a default sender account when none exists, so getEmailAccount has
                        // an IdDossier 0 fallback to return.
                        if (sgbd.countQueryRows("EmailAccountM4U"
                        ) == 0) {
                            EmailAccount eAccount = new EmailAccount(0, "demo@sender.example", "", 110, EncryptionType.Aucune.getCode(), "",
                                    "", "", "");
                            sgbd.insertRow(eAccount);
                        }
                        if (sgbd.countQueryRows("Locks") == 0) {
                            LockRecord lockRecord = new LockRecord();
                            sgbd.insertRow(lockRecord);
                        }
                        // Server mode only adds the FblUrlInfos table. Desktop mode instead seeds
                        // a first translated contact list when none exists and creates the
                        // RecipientStats table.
                        if (Parameters.serverMode) {
                            sgbd.createOrAlterTable(new FblUrlInfos());
                        } else {
                            if (sgbd.countQueryRows("ContactList") == 0) {
                                ContactList list1 = ContactList.getNew(this);
                                list1.label.setModifiedValue(Trd.getStrApp("Liste") + " 1");
                                sgbd.insertRow(list1);
                            }
                            sgbd.createOrAlterTable(new RecipientStats());
                        }
                        // Campaigns lacking a stored folder name get their folder and message
                        // names copied in, or '' when the folder or message no longer loads.
                        ResultSet resSuivis = sgbd.runQuery("select * from ["
                                + "Ent_Suivis] where [Dossier] is null");
                        while (resSuivis.next()) {
                            Folder2 folder = loadDossier(resSuivis.getInt("Indice Dossier"));
                            Message2 message = getMessage(resSuivis.getInt("Indice Message"));

                            sgbd.runFormattedUpdate("update [Ent_Suivis] set [Dossier]=%s "
                                    + ", [Message]=%s where [Indice Suivi]=%d",
                                    (folder == null ? "''" : sgbd.quote((String) folder.folderName.get())),
                                    (message == null ? "''" : sgbd.quote((String) message.message.get())),
                                    resSuivis.getInt("Indice Suivi"));
                        }
                        sgbd.closeResultSet(resSuivis);
                        // The new version is stored last, so any exception earlier leaves the old
                        // version in place and the migration runs again next time.
                        parms.generalParams.sgbdVersion.setModifiedValue(GeneralParams.getSchemaVersion());
                        sgbd.updateAllRows(parms.generalParams);

                    }
                } catch (IOException | SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
            try {
                sgbd.runFormattedUpdate("delete from [SoftBounces] "
                        + "where [UpdateDate] < %s ",
                        sgbd.formatDateTime(DateUtils.addDays(new Date(), -730)));
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        } catch (Exception e) {
            LoggerAppli.log(e);
        }
    }

    /**
     * Inserts a counters row when none exists, or refreshes and saves the first one found. For an
     * existing row, a refresh failure is logged and the row is still saved; for a new row, it
     * propagates before any insert.
     */
    public void ensureStatsTable() throws SQLException {
        Counters counters = (Counters) sgbd.findFirst(Counters.class);
        if (counters == null) {
            counters = new Counters();
            counters.refreshCounters(this);
            sgbd.insertRow(counters);
        } else {
            try {
                counters.refreshCounters(this);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
            sgbd.updateRow(counters);
        }
    }

    /**
     * Returns the registry index for tableName. When the table is not registered but exists, it
     * registers it through createStructure. It returns null when the table is neither registered
     * nor present.
     */
    public Integer getStructureIndex(String tableName) throws SQLException {
        Integer result = null;
        TableStructure filtre = new TableStructure();
        Data[] tabData = new Data[]{filtre.tableName.setModifiedValue(tableName)};
        TableStructure tableStruct = (TableStructure) sgbd.loadByKeys(tabData);
        if (tableStruct != null) {
            result = (Integer) tableStruct.indexStructure.get();
        }
        if (result==null && getSgbd().tableExists(tableName)) {
            result = createStructure(tableName);
        }
        return result;
    }

    /**
     * Registers an existing table's columns under a fresh counter value and returns that value, or
     * -1 when the table does not exist. Stale rows under that value are removed first.
     * Destinataire base columns are skipped except Email and MobilePhone; for example, columns
     * Email, Nom and a base column give detail rows for Email and Nom only. Every column is stored
     * as not mandatory.
     */
    public Integer createStructure(String tableDestinataires) throws SQLException {
        Integer ind = -1;
        if (sgbd.tableExists(tableDestinataires)) {
            Datas models = sgbd.readTableStructure(tableDestinataires, false);
            // When getCounter fails, it returns -1 and the rows are written under index -1.
            int indStt = getCounter("Indice Structure Table");
            sgbd.runFormattedUpdate("DELETE FROM [Ent_Structs_Tables] where [Indice Structure Table]=%d", indStt);
            String sql = String.format(
                    "INSERT INTO [Ent_Structs_Tables] ([Indice Structure Table], [Nom Table]) VALUES ( %d, %s)",
                    indStt,
                    sgbd.quote(tableDestinataires));
            sgbd.runUpdate(sql);
            sgbd.runFormattedUpdate("DELETE FROM [Det_Structs_Tables] where [Indice Structure Table]=%d", indStt);
            Destinataire tmp = new Destinataire("tmp");
            for (Data data : models) {
                if ((!data.getColumnName().equals("Email")
                        && !data.getColumnName().equals("MobilePhone"))
                        && tmp.findData(data.getColumnName()) != null) {
                    continue;
                }
                sql = String.format(
                        "INSERT INTO [Det_Structs_Tables] "
                        + "([Indice Structure Table], [Nom Champ], [Taille],[Type],[Obligatoire]) "
                        + "VALUES ( %d, %s, %d, %d, %s)",
                        indStt,
                        sgbd.quote(data.getColumnName()),
                        data.getMaxLength(),
                        data.getDataType(),
                        sgbd.falseValue);
                sgbd.runUpdate(sql);
            }
            ind = indStt;
        }
        return ind;
    }

    /**
     * Rebuilds the status label table: it is cleared, then one row per MailStatus is inserted with
     * its code and its label translated in the current language. Because the table is emptied
     * first, the count check passes unless clearing had no effect.
     */
    private void populateEnumTable() {
        StatusLabel statusLabel = new StatusLabel();
        try {
            sgbd.clearTable(statusLabel.getNom());
            if (sgbd.countQueryRows(statusLabel.getNom()) == 0) {
                DatasTableSGBD tbl = new DatasTableSGBD(statusLabel, sgbd);
                for (MailStatus item : MailStatus.values()) {
                    statusLabel.id.setModifiedValue(item.getCode());
                    statusLabel.label.setModifiedValue(Trd.getStrApp(item.name()));
                    tbl.insert(statusLabel);
                }
                tbl.close();
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Replaces the sgbd field with one built from the current settings and connects it. It returns
     * true when no exception occurred, and close runs in every case.
     */
    public boolean testConnection() {
        boolean validate = false;
        try {
            createSgbd();
            connect();
            if (sgbd != null) {
                validate = true;
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);
        } finally {
             close();
        }
        return validate;
    }

    /**
     * Writes the dataset's current values through sgbd.updateRow; SQL errors propagate.
     */
    public void saveRow(Datas data) throws SQLException {
        sgbd.updateRow(data);
    }

    /**
     * Shows the translated warning and returns true when the folder has campaigns with a status of
     * 9 or below.
     */
    public boolean checkDossierInUse(Component parent, int indicDossier) {
        boolean toReturn = hasActiveSuivisForDossier(indicDossier);
        if (toReturn) {
            String msge = Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois");
            MessageDialog.showDialog(parent, msge);

        }
        return toReturn;

    }

    /**
     * A campaign counts when its Status is 9 or below. SQL errors are logged and give false.
     */
    public boolean hasActiveSuivisForDossier(int indicDossier) {
        boolean toReturn = false;
        String where1 = String.format(
                "[Indice Dossier] = %d and [Status] <=9 ",
                indicDossier);
        try {
            if (sgbd.countRows(
                    "Ent_Suivis",
                    where1) > 0) {
                toReturn = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return toReturn;
    }

    /**
     * Same check as checkDossierInUse, applied to a message.
     */
    public boolean checkMessageInUse(Component parent, int indMessage) {
        boolean toReturn = hasActiveSuivisForMessage(indMessage);
        if (toReturn) {
            String msge = Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois");
            MessageDialog.showDialog(parent, msge);
        }
        return toReturn;
    }

    /**
     * A campaign counts when its Status is 9 or below. SQL errors are logged and give false.
     */
    public boolean hasActiveSuivisForMessage(int indMessage) {
        boolean toReturn = false;
        try {
            String where = String.format(
                    "[Indice Message] = %d and [Status] <=9 ",
                    indMessage);
            if (sgbd.countRows("Ent_Suivis", where) > 0) {
                toReturn = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return toReturn;
    }

    /**
     * True when at least one campaign of this message has Status -2. Errors are logged and give
     * false.
     */
    public boolean hasSentSuivisForMessage(int indMessage) {
        boolean toReturn = false;
        try {
            String where = String.format(
                    "[Indice Message] = %d and [Status] =-2 ",
                    indMessage);
            if (sgbd.countRows("Ent_Suivis", where) > 0) {
                toReturn = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return toReturn;
    }

    /**
     * Returns the Message2 rows whose [Indice Dossier] equals indicDossier, as a raw list.
     */
    public List getMessagesOfDossier(int indicDossier) {
        return sgbd.findAllFiltered(Message2.class, "[Indice Dossier]=" + String.valueOf(indicDossier));
    }

    /**
     * Deletes every message of the folder with backups under licence; a failure on one message is
     * logged and the others still proceed. The folder row is deleted last.
     */
    public void deleteDossier(String licence, Folder2 dossier) throws IOException {
        List msg
                = getMessagesOfDossier(((Integer) dossier.folderIndex.get()).intValue());
        for (Message2 item : (Iterable<Message2>) msg) {
            try {
                deleteMessage(licence, item);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        try {
            sgbd.deleteRow(dossier);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Loads the row whose indiceAuto equals iduser from the message's recipient table, with its
     * registered columns included in the dataset.
     */
    public Destinataire getRecipient(Message2 message, int iduser) throws SQLException {
        return (Destinataire) sgbd.loadByKeys(new Data[]{
            new Destinataire(buildRecipient(
                            message.getRecipientTable(false))).
            indiceAuto.setModifiedValue(iduser)
        });
    }

    /**
     * Runs a bundled seed script only while the table is empty. The resource is /Ressources/sql/
     * plus, when translated, the lowercased language code and "_", then the table name and ".sql";
     * language "FR" and table T give "/Ressources/sql/fr_T.sql". It returns true when
     * executeScript reports more than zero.
     */
    private boolean runSqlScript(Datas data, boolean useTranslation) throws IOException, SQLException {
        boolean toReturn = false;
        if (sgbd.countQueryRows(data.getNom()) == 0) {
            toReturn = sgbd.executeScript(getClass().getResourceAsStream("/Ressources/sql/"
                    + (useTranslation ? Trd.trdDesktopApp().langue().toLowerCase() + "_" : "")
                    + data.getNom() + ".sql")) > 0;

        }
        return toReturn;
    }

    /**
     * Returns 0 both when the table does not exist and when MAX is NULL for an empty table, since
     * JDBC getInt maps SQL NULL to 0.
     */
    public int getMaxValue(String table, String field) throws SQLException {
        int toReturn = 0;
        if (sgbd.tableExists(table)) {
            String req = String.format("select MAX([%s]) from [%s]", field, table);
            ResultSet res = sgbd.runQuery(req);
            if (res.next()) {
                toReturn = res.getInt(1);
            }
            sgbd.closeResultSet(res);
        }
        return toReturn;
    }

    /**
     * Adds win to the named column of Compteurs and returns incrementColumnBy's result, or -1 on
     * error.
     */
    public int incrementCounter(String columnName, int win) {
        int min = -1;
        try {
            min = sgbd.incrementColumnBy("Compteurs", columnName, win);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return min;
    }

    /**
     * Same as incrementCounter with a step of one, through incrementColumn. It returns -1 on
     * error.
     */
    public int getCounter(String columnName) {
        int min = -1;
        try {
            min = sgbd.incrementColumn("Compteurs", columnName);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return min;
    }

    /**
     * Copies the database file to a slot chosen from the current milliseconds modulo 8, so up to
     * eight copies rotate; a time ending in ...13 ms gives slot 5. Access copies host directly,
     * with the copy's outcome not used. H2 copies the .h2.db file when present, otherwise the
     * .mv.db file. Other types copy nothing and return true. An exception gives false.
     */
    public boolean backupDatabase() {
        boolean result = true;
        int bkp = (int) (new Date().getTime() % 8);
        try {
            if (this.sgbd.type == SGBD.TypeSGBD.Access) {
                FileUtils.copyFile(this.sgbd.host, this.sgbd.host + ".bk" + String.valueOf(bkp));
            } else if (this.sgbd.type == SGBD.TypeSGBD.H2) {
                if (FileUtils.isFile(this.sgbd.host + ".h2.db")) {
                    result = FileUtils.copyFile(this.sgbd.host + ".h2.db", this.sgbd.host + ".h2.db" + String.valueOf(bkp));
                } else {
                    result = FileUtils.copyFile(this.sgbd.host + ".mv.db", this.sgbd.host + ".mv.db" + String.valueOf(bkp));
                }
            }
        } catch (Exception e) {
            LoggerAppli.log(e);
            result = false;
        }
        return result;
    }

    public ContactList getOrCreateContactList(Data listIdName) throws SQLException {
        ContactList list = new ContactList();
        ContactListLink listLnk = new ContactListLink();
        // The campaign id comes from listIdName, and the linked contact list id is looked up in
        // ContactListLink from it.
        listLnk.campaignId.setValueFrom(listIdName);
        list.contactListId.setValue(sgbd.lookupValue(listLnk.contactListId, listLnk.campaignId));
        // Returns null when no list loads for that id. A loaded list gets lastUsed set to now and
        // saved, and a failure of that save is only logged.
        list = (ContactList) sgbd.loadByKeys(new Data[]{list.contactListId});
        if (list != null) {
            try {
                list.lastUsed.setModifiedValue(new Date());
                sgbd.updateRow(list);
            } catch (Exception ex) {
                LoggerAppli.log(ex);
            }
        }
        return list;
    }

    /**
     * Writes a configuration set holding only this holder to the configured SGBD settings path.
     */
    public void saveSettings() throws TransformerException {
        DatabaseConfigSet connexions = new DatabaseConfigSet();
        connexions.add(this);
        ResendWizard.write(connexions, Parameters.getConfigSgbdPath());
    }

    /**
     * Returns the folder's own account when one exists, else the shared IdDossier 0 account,
     * because the DESC order puts the folder's id first. For dossierId 4 with rows 4 and 0, row 4
     * is returned.
     */
    public EmailAccount getEmailAccount(int dossierId) {
        EmailAccount accountPrefetched = (EmailAccount) sgbd.findFirstWhere(EmailAccount.class, String.format("[IdDossier]=%d or [IdDossier]=0 order by [IdDossier] DESC", dossierId));
        return accountPrefetched;
    }

    /**
     * Called by upgradeFormat after the status labels are rebuilt and before the seed scripts run.
     */
    protected void onUpgrade() {
        // point d'extension pour les sous-classes, appelé pendant la mise à jour du format
    }

    public CampaignLocks getEventHandler() {
        return eventHandler;
    }

    /**
     * Appends <name>content</name> under parent, with content added as a text node by the DOM.
     */
    private void appendTextElement(Document doc, Element parent, String name, String content) {
        Element el = doc.createElement(name);
        el.appendChild(doc.createTextNode(content));
        parent.appendChild(el);
    }

}
