/*
 * Models one campaign message row of the Messages table. It adds its folder, sender details, edit
 * and send locks, tracking texts and recipient contact list to the shared content of MessageBase.
 * Instances are built empty, from a connection holder, or from a result-set row; the holder is
 * kept so that later calls can reach the database. getNew prepares a fresh message from the
 * message counter, the folder's email account and the configuration. Around the table chosen by
 * getRecipientTable, the class builds SELECT statements with filters, red-list flags and ordering,
 * and it computes size, credit and limit figures.
 */
package Datas;

import Langues.Trd;

import Stockage.ConnectionHolder;
import Stockage.KeyType;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import util.FileUtils;
import app.util.StringUtil;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Message2 extends MessageBase {

    public Data idMsgClient = new Data(this, 4, "IdMsgClient");

    /**
     * indice du dossier du message
     */
    public Data folderIndex = new Data(this, "Indice Dossier", 1);

    /**
     * Chemin du fichier html
     */
    public Data htmlPathSendToFriend = new Data(this, "HTMLMsgPathSendToAFriend", "");

    public Data dateCreated = new Data(this, "Date Creation", new Date());

    /**
     * email de réponse
     */
    public Data replyEmail = new Data(this, "Reply Email", "");

    public Data message = new Data(this, "Message", "");

    public Data deleted = new Data(this, "Deleted", Boolean.FALSE);

    /**
     * Expéditeur
     */
    public Data sender = new Data(this, "Sender", "");

    /**
     * Url de lien vers la version HTML du message
     *
     */
    @Deprecated
    public Data urlWeb = new Data(this, "URLWeb", "");

    public Data urlWebRemove = new Data(this, "URLWebRemove", "");

    public Data senderEmail = new Data(this, "SenderEmail", "");

    public Data visuMailWebTxt = new Data(this, "TxtVisuMailWeb", "");

    /**
     * Tag transféré à un ami
     *
     */
    public Data sendToFriendTag = new Data(this, "SendToAFriendTxtTag", "");

    public Data unsubscribeHtmlTag = new Data(this, "Txt Balise Desabonnement HTML", "");

    public Data unsubscribeTxtTag = new Data(this, "Txt Desabonnement Msg Texte", "");

    public Data duplicatesAllow = new Data(this, "DuplicatesAllow", false);

    public Data lockEditMsg = new Data(this, "VerrouEditMsg", "");

    public Data lockSendMsg = new Data(this, "VerrouSendMsg", "");

    public Data lockEditDest = new Data(this, "VerrouEditDest", "");

    public Data dtLockEditMsg = new Data(this, "DTVerrouEditMsg", new Date());

    public Data dtLockSendMsg = new Data(this, "DTVerrouSendMsg", new Date());

    public Data dtLockEditDest = new Data(this, "DTVerrouEditDest", new Date());

    /**
     * Date de dernière utilisation
     */
    public Data dateLastUsed = new Data(this, "dateLastUsed", new Date());

    public Data lock = new Data(this, "Verrou", false);

    public Data counterOpen = new Data(this, "CompteurOpen", 0);

    public Data checkCustomFieldExist = new Data(this, "checkCustomFieldExist", true);

    /**
     * Display strings filled by updateCostLabels. Unlike the other fields, they are built without
     * the owning record argument.
     */
    public Data messageSize = new Data("TailleMessage", "");

    public Data creditsPerMsg = new Data("NbCreditParMsg", "");

    @Deprecated
    public Data sendViaAsp = new Data("SendViaASP", Boolean.TRUE);


    /**
     * Holds the selected contact list id, or -1 when the message has none. updateRecipients links
     * this field to the list labels and sets its value.
     */
    public Data recipients = (new ContactList()).contactListId;


    /**
     * Copy of recipients, refreshed by updateRecipients right after recipients is set.
     */
    public Data recipientsBackup = (new ContactList()).contactListId;

    public Encodage encoding = new Encodage("utf-8");;

    /**
     * Set only by the ConnectionHolder constructors. updateRecipients, getStructFields and the
     * query builders dereference it, so on an instance from the no-argument constructor they throw
     * a NullPointerException.
     */
    private Stockage.ConnectionHolder storage;

    /**
     * Cached result of storage.getDatabase(), read by getRecipientFields and by the red-list
     * branch of buildSelectQuery.
     */
    private SGBD database;

    public Message2() {
        super("Messages");
        // The primary key uses messageIndex, which is inherited from MessageBase.
        addIndex(new Index(KeyType.ClefPrimaire, "IdMessage", messageIndex));
        addIndex(new Index(KeyType.ClefNonUnique, "MsgM4UMessage", message));
        replyEmail.setValidator(new EmailValidator(false, true,
                true, true));

        message.setLibelle(Trd.getStrApp("Campagne"));

        // jointure
        Folder2 folder = new Folder2();
        // Joins the folder index to the folder table so that the field can show the folder name
        // for a given id.
        folderIndex.link(folder.idField, folder.nameField);
    }

    public Message2(ConnectionHolder base) {
        this();
        // Must be stored before anything reaches the database, because updateRecipients and the
        // query builders read it.
        this.storage = base;
        this.database = storage.getDatabase();
    }

    public Message2(ConnectionHolder base, String dbPath,
            java.sql.ResultSet rset) throws java.sql.SQLException {
        this(base);

        // Fills every field from the current row first, so the normalisation below works on the
        // loaded values.
        this.loadValues(storage.getDatabase(), rset);
        //valeurs nulles remplacées par des chaînes vides
        if (replyEmail.getWithNull() == null) {
            replyEmail.setModifiedValue("");
        } else if (replyEmail.get().toString().trim().equals("")) {
            replyEmail.setModifiedValue("");
        }

        if (sender.getWithNull() == null) {
            sender.setModifiedValue("");
        }

        if (objectsOnline.getWithNull() == null) {
            objectsOnline.setModifiedValue(Boolean.FALSE);
        }
        // Stored paths are resolved against dbPath when one is given. This is skipped while an
        // edit copy is in use, since getHtmlPath and getTxtPath then ignore the stored path.
        if (StringUtil.isNotEmpty(dbPath)) {
            //chemin relatifs
            if (!hasHtmlEdit() && StringUtil.isNotEmpty(rset.getString("Chemin Msg HTML"))) {
                htmlPath.setValue(FileUtils.resolvePath(dbPath, rset.getString("Chemin Msg HTML")));
            }
            if (!hasTxtEdit() && StringUtil.isNotEmpty(rset.getString("Chemin Msg TXT"))) {
                txtPath.setValue(FileUtils.resolvePath(dbPath, rset.getString("Chemin Msg TXT")));
            }
        }
        // Must run last, because it needs storage plus the loaded messageIndex and folderIndex.
        updateRecipients();
    }

    public void updateRecipients() throws java.sql.SQLException {
        // Lists of folder 0 are always offered, and a positive folder adds its own lists. For
        // example, folder 3 gives "[FolderId]=0 or [FolderId]=3".
        String where = "[FolderId]=0";
        if (folderIndex.<Integer>get() > 0) {
            where = where + String.format(" or [FolderId]=%d", this.folderIndex.get());
        }
        ContactList contactList = new ContactList();
        // Points the recipients field at contact list labels keyed by id, limited by the folder
        // clause above.
        this.recipients.link(contactList.label, contactList.contactListId, where);
        ContactList listeMsg = this.storage.getOrCreateContactList(
                this.messageIndex);
        // With no list for this message, the key becomes a blank placeholder item with id -1. This
        // matches the -1 value set below, which getRecipientTable and hasRecipientTable treat as
        // no list.
        if (listeMsg == null) {
            this.recipients.setKey(new ListItem(-1, Trd.getStrApp(" ")));
        }
        this.recipients.setModifiedValue(listeMsg == null ? -1 : listeMsg.contactListId.<Integer>get());
        this.recipientsBackup.setValueFrom(this.recipients);
    }

    /**
     * Créer un nouveau message
     *
     * @param folderIndex
     * @param initSenderData si vrai charge les différences données par défaut
     */
    public static Message2 getNew(AppConfig config, ConnectionHolder base, int folderIndex, boolean initSenderData) {
        // Uses the holder constructor so that storage is set, then assigns the folder and a
        // message index taken from the Indice Message counter.
        Message2 mess = new Message2(base);
        mess.folderIndex.setModifiedValue(folderIndex);
        mess.messageIndex.setModifiedValue(base.getCounter("Indice Message"));
        if (initSenderData) {
            // Sender name, sender email and reply email come from the folder's email account. When
            // the folder has no account, they keep their empty defaults.
            EmailAccount account = base.getEmailAccount(folderIndex);
            if (account != null) {
                mess.senderEmail.setValue(account.email);
                mess.sender.setValue(account.sender);
                mess.replyEmail.setValue(account.replyEmail);
            }
        }
        // Without a config, the tracking options, tags and paths keep their field defaults.
        if (config != null) {

            mess.setVal(config.googleAnalytics, config.trackingLinks, config.readTracking,
                    config.webViewText, config.webRemoveUrl);
            mess.unsubscribeHtmlTag.setValue(config.unsubscribeTagHtml);
            mess.unsubscribeTxtTag.setValue(config.unsubscribeTagHtml);
            mess.sendToFriendTag.setValue(config.sendToFriendTag);
            mess.visuMailWebTxt.setValue(config.webViewText);

            // Outside test mode, the paths point into the configured messages folder. In test mode
            // they stay empty, which makes hasHtmlEdit and hasTxtEdit select the MsgEdit copies
            // unless server mode is on.
            if (!AppConfig.isTestMode()) {

                //chemins des messages dans le dossier des messages de la configuration
                mess.htmlPath.setModifiedValue(mess.buildHtmlPath(config));
                mess.txtPath.setModifiedValue(mess.buildTxtPath(config));
            }
        }
        return mess;
    }

    public String buildHtmlPath(AppConfig config) {
        // The messages path is joined without a separator, so it must already end with one. For
        // message 42 the result ends in msg42 followed by index.html, made canonical when
        // possible.
        return FileUtils.getCanonicalPathOrAbsolute(config.getMessagesPath()
                + "msg" + getMessageIndex() + File.separatorChar + "index.html");
    }

    public String buildTxtPath(AppConfig config) {
        return FileUtils.getCanonicalPathOrAbsolute(config.getMessagesPath()
                + "msg" + getMessageIndex() + File.separatorChar + "index.txt");
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return (String) this.message.get();
    }

    /**
     * @return the trackingLink
     */
    public Boolean getTrackingLinks() {
        return this.trackingLinks.<Boolean>get();
    }

    @Deprecated
    public String buildSelectLegacy(Datas dataSelect, boolean inTest,
            String dataList, boolean orderBy, boolean withRedList,
            String where) throws SQLException {

        // Reads from the table that getRecipientTable picks, which is the per-message test table
        // when inTest is true.
        String tableName = getRecipientTable(inTest);
        return buildSelectQuery(dataSelect, tableName, inTest, dataList,
                orderBy, withRedList, where);
    }

    public String buildSelect(Datas dataSelect, boolean inTest,
            String dataList, boolean orderBy, boolean withRedList,
            String where) throws SQLException {

        // Uses the name of the passed record as the table instead of the message's recipient
        // table.
        String tableName = dataSelect.getNom();
        return buildSelectQuery(dataSelect, tableName, inTest, dataList,
                orderBy, withRedList, where);
    }

    /**
     * Assembles the query in order: column list, filter merged into where, FROM with or without
     * the red-list joins, WHERE, then ORDER BY. For example, on SQL Server with table
     * Destinataires12, inTest true, no column list, no red list, no ordering and where "x=1", the
     * result is "select [Destinataires12].* from [Destinataires12]  with (NOLOCK)  where x=1".
     */
    private String buildSelectQuery(Datas dataSelect, String tableName,
            boolean inTest, String dataList, boolean orderBy,
            boolean withRedList, String where) throws SQLException {

        String select = "";
        String nolock = "";

        // SQL Server gets a NOLOCK table hint, so the read takes no shared locks. Other engines
        // get no hint.
        if (storage.getDatabase().type == TypeSGBD.SQLServer) {
            nolock = " with (NOLOCK) ";
        }

        //sans liste de colonnes, toutes les colonnes de la table
        if (!StringUtil.isEmptyOrNull(dataList)) {
            select = dataList;
        } else {
            select = "[" + tableName + "].*";
        }

        //Ajout du filtre
        String filterSql = "";
        // Test sends skip the stored filter. Otherwise a non-empty filter is put before any caller
        // condition with "and"; for example, filter A and where B give "A and B".
        if (!inTest) {
            filterSql = storage.buildFilterClause(dataSelect, this);
            if (!StringUtil.isEmptyOrNull(filterSql)) {
                if (!StringUtil.isEmptyOrNull(where)) {
                    where = filterSql + " and " + where;
                } else {
                    where = filterSql;
                }
            }
        }
        // Red-list mode adds the InListeRouge and InHardBounces columns through left outer joins,
        // so every recipient row is kept. select distinct drops identical rows that the joins can
        // repeat.
        if (withRedList) {
            // Email mode matches the red list and hard bounces on Email and excluded domains on
            // Domaine. A row counts as red-listed for a global entry (folder 0), an entry for this
            // folder, or an excluded domain.
            if (isEmailMode()) {
                // These engines accept a boolean comparison as a column. SQL Server and Oracle
                // take the CASE form below, which yields 1 or 0 instead.
                if (database.type != TypeSGBD.SQLServer && this.storage.getDatabase().type != TypeSGBD.Oracle) {
                    //contrôle indexes liste rouge sur les différentes bases

                    select = String.format("select distinct %s, "
                            + " ([ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d "
                            + " or [ExcludedDomains].[Domain] is not null) as [InListeRouge], [HardBounces].[Email] is not null as [InHardBounces]"
                            + " from (([%s] %s left outer join [ListeRouge] on [%s].[Email]=[ListeRouge].[Email] )"
                            + " left outer join [ExcludedDomains] on [%s].[Domaine]= [ExcludedDomains].[Domain])"
                            + " left outer join [HardBounces] on [%s].[Email]= [HardBounces].[Email] ",
                            select, this.folderIndex.get(), tableName, nolock, tableName, tableName, tableName);
                } else {
                    select = String.format("select distinct %s, "
                            + " CASE WHEN [ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d "
                            + " or [ExcludedDomains].[Domain] is not null THEN 1 ELSE 0 END AS [InListeRouge] "
                            + " , CASE WHEN [HardBounces].[Email] is not null THEN 1 ELSE 0 END as [InHardBounces]"
                            + " from (([%s] %s left outer join [ListeRouge] on [%s].[Email]=[ListeRouge].[Email] )"
                            + " left outer join [ExcludedDomains] on [%s].[Domaine]= [ExcludedDomains].[Domain])"
                            + " left outer join [HardBounces] on [%s].[Email]= [HardBounces].[Email]",
                            select, this.folderIndex.get(), tableName, nolock, tableName, tableName, tableName);
                }
            } else {
                // SMS mode matches the red list on MobilePhone only and always reports 0 for hard
                // bounces.
                if (database.type != TypeSGBD.SQLServer && this.storage.getDatabase().type != TypeSGBD.Oracle) {

                    select = String.format("select distinct %s, "
                            + " ([ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d ) as [InListeRouge], 0 as [InHardBounces]"
                            + " from [%s] %s left outer join [ListeRouge] on [%s].[MobilePhone]=[ListeRouge].[MobilePhone]   ",
                            select, this.folderIndex.get(), tableName, nolock, tableName, tableName, tableName);
                } else {
                    select = String.format("select distinct %s, "
                            + " CASE WHEN [ListeRouge].[IdDossier]=0 or [ListeRouge].[IdDossier]=%d "
                            + "  THEN 1 ELSE 0 END AS [InListeRouge] "
                            + " ,  0  as [InHardBounces]"
                            + " from [%s] %s left outer join [ListeRouge] on [%s].[MobilePhone]=[ListeRouge].[MobilePhone] ",
                            select, this.folderIndex.get(), tableName, nolock, tableName, tableName, tableName);
                }
            }
        } else {
            // Without the red list, the query is a plain select of the columns from the table,
            // plus the hint.
            select = String.format("select %s from [%s] %s", select, tableName, nolock);
        }
        if (!StringUtil.isEmptyOrNull(where)) {
            select += " where " + where;
        }
        // Sorts on Email in email mode or MobilePhone for SMS, then on Indice Import. With the red
        // list, Indice Auto also breaks any remaining ties.
        if (orderBy) {
            if (isEmailMode()) {
                select = select + " order by [" + tableName + "].[Email]"
                        + ",[" + tableName + "].[Indice Import]";
            } else {
                //sms
                select = select + " order by [" + tableName + "].[MobilePhone]"
                        + ",[" + tableName + "].[Indice Import]";
            }
            if (withRedList) {
                //tri secondaire sur l'indice auto
                select = select + ",[" + tableName + "].[Indice Auto]";
            }
        }
        return select;
    }

    /**
     * Récupération des champs obligatoires de la structure présents dans les
     * balises du message
     *
     * @param content
     */
    public Datas getStructFields(String content) throws IOException, SQLException {

        // Collects the mandatory structure fields of the recipient table whose names appear as
        // tags in the content. The result is null when none match or the table has no registered
        // structure.
        Datas matchingFields = new Datas();

        //balises utilisées dans le message
        List<String> tags = MessageTemplates.tagsOfMessage(this.storage.getDatabase(), this, false, content);
        // The structure id and the column list both come from the non-test recipient table.
        Integer structureIndex = storage.getStructureIndex(getRecipientTable(
                false));

        //récupération de toutes les champs de la table pour filtrer les obligatoires
        Datas tableStructure = this.storage.getDatabase().readTableStructure(getRecipientTable(
                false), false);

        if (structureIndex != null) {
            ArrayList<TableFieldDescriptor> listField = this.storage.getDatabase().findAllFiltered(
                    TableFieldDescriptor.class,
                    String.format("[Indice Structure Table]=%d and [Obligatoire] = %s",
                            structureIndex, this.storage.getDatabase().getTrueValue()));
            // Tags are joined into a lowercase, comma-delimited string so that a field matches
            // only as a whole name. For example, tags Nom and Prenom give ",nom,prenom,", which
            // contains ",nom," but not ",om,".
            String matTags = ",";
            for (String tmpTags : tags) {
                matTags += tmpTags.toLowerCase() + ",";
            }
            //on ajoute les champs obligatoires présents dans les balises s'ils n'y sont pas encore
            for (TableFieldDescriptor fields : listField) {
                if (matTags.contains("," + ((String) fields.fieldName.get()).toLowerCase() + ",")) {
                    Data tmpData = tableStructure.findDataIgnoreCase(((String) fields.fieldName.get()));
                    // Keeps only fields that exist in the actual table and skips names already
                    // added, so the result holds no duplicates.
                    if (tmpData != null
                            && matchingFields.findDataIgnoreCase(((String) fields.fieldName.get())) == null) {
                        matchingFields.add(tmpData);
                    }
                }
            }
        }
        // An empty result becomes null, so callers test for null rather than for emptiness.
        if (matchingFields.isEmpty()) {
            matchingFields = null;
        }
        return matchingFields;
    }

    
    /**
     * Chooses, in priority order: the per-message test table when inTest is true, the selected
     * contact list's table when recipients is not -1, else Destinataires followed by the message
     * index. For message 42, inTest gives DestinatairesTest42; with no list and inTest false, it
     * gives Destinataires42.
     */
    public String getRecipientTable(boolean inTest) {
        String table = null;
        if (inTest && messageIndex != null) {
            table = getRecipientTableName(this.messageIndex.<Integer>get());
        } else if (this.recipients != null && this.recipients.<Integer>get() != -1) {

            table = ContactList.contactListName(this.recipients.<Integer>get());
        } else if (messageIndex != null) {
            table = "Destinataires" + messageIndex.get();
        }
        return table;

    }

    /**
     * Applies the same -1 test that getRecipientTable uses for its second case.
     */
    public boolean hasRecipientTable() {
        return this.recipients != null && this.recipients.<Integer>get() != -1;
    }

    public String getUrlWebRemove() {
        return this.urlWebRemove.getTxt();
    }

    public int getMessageIndex() {
        return this.messageIndex.<Integer>get();
    }

    public String getMessageIndexText() {
        return String.valueOf(getMessageIndex());
    }

    public boolean isHtmlEnabled() {
        return this.htmlEnabled.<Boolean>get();
    }

    public boolean isTxtEnabled() {
        return this.txtEnabled.<Boolean>get();
    }

    /**
     * Fills messageSize and creditsPerMsg for display. Email shows the size in Ko and the credits
     * from sizeToCredits; for example, 1200 Ko gives 3 credits, pluralised. SMS shows the
     * character count and the rounded smsCredits value.
     */
    public void updateCostLabels(ConnectionHolder base) {
        String tmpStr;
        if (this.isEmailMode()) {
            int sizeKb = computeSizeKb(base);
            tmpStr = String.format("%d Ko", sizeKb);
            int cout = sizeToCredits(sizeKb);
            this.creditsPerMsg.setModifiedValue(String.format(Trd.getStrApp("%s crédit%s")
                    + " / email", cout, cout > 1 ? "s" : ""));

        } else {
            tmpStr = String.format("%d car.", this.smsText.get().toString().length());

            float cout = MessageBase.smsCredits(this.smsText.get().toString());
            // The plural s is chosen from the unrounded credit value.
            this.creditsPerMsg.setModifiedValue(String.format(Trd.getStrApp("%d crédit%s")
                    + " / sms", Math.round(cout), cout > 1 ? "s" : ""));

        }
        this.messageSize.setModifiedValue(tmpStr);
    }

    /**
     * Email counts as over the limit above 5000 Ko as measured by computeSizeKb. SMS counts as
     * over the limit above 500 characters.
     */
    public boolean isOverLimit(ConnectionHolder base) {
        if (this.isEmailMode()) {
            return computeSizeKb(base) > 5 * 1000;
        } else {
            return this.smsText.get().toString().length() > 500;
        }
    }

    public String buildColumnList() {
        String dataList = "";
        String tableDestinataire = getRecipientTable(false);
        //autres champs
        Datas fields = getRecipientFields();
        // Removes the standard and tracking columns so that only custom fields remain. Each
        // remaining field is added with a leading comma; for example, field Nom in Destinataires5
        // gives ",[Destinataires5].[Nom]". With no custom fields, the result is an empty string.
        fields.removeData("Email", "Indice Import", "Verrou", "Indice Auto", "Domaine",
                "CampClic", "CampSent", "CampRec", "CampRead", "ComputerType", "Resend");

        for (Data data : (Iterable<Data>) fields) {
            dataList = dataList + ",[" + tableDestinataire + "].[" + data.getLibelle()
                    + "]";
        }
        return dataList;
    }

    public Datas getRecipientFields() {

        String recipientTable = getRecipientTable(false);

        // Reads the live column list of the non-test recipient table through the cached database.
        return this.database.readTableStructure(recipientTable, false);
    }

    /**
     * Test tables are named per message; for example, index 7 gives DestinatairesTest7.
     */
    public static String getRecipientTableName(Integer msgIndex) {
        return "DestinatairesTest" + String.valueOf(msgIndex);
    }
}
