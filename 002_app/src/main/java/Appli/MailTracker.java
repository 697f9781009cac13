/*
 * Turns tracking requests (opens, link clicks, unsubscribes, bounce reports, forwards and SMS
 * delivery statuses) into counter and flag updates on the per-suivi stats table, [Ent_Suivis], the
 * recipients table and [ListeRouge]. processTrackingUrl is the entry point: it pulls parameters
 * out of the query with extractParam and extractNumber, reuses or reloads the FollowUpRecord and
 * its stats table name through caller-owned holders, and dispatches to the record methods.
 * processTrackingUrl and the record methods also set the protected boolean flags, and flush()
 * turns them into refresh requests and clears them, so flush is meant to run after a batch of
 * events. processFlagTracking feeds many lines through processTrackingUrl with one shared pair of
 * holders, so consecutive lines for the same suivi reuse the cached record.
 */
package Appli;

import Datas.ColumnValue;
import Datas.DeviceType;
import Datas.EncryptionType;
import Datas.FollowUpRecord;
import Datas.MailClient;
import Datas.MailStatus;
import Datas.ObjectHolder;
import Datas.Parameters;

import Stockage.ConnectionHolder;
import Stockage.SGBD;

import Com.MailSender;
import syslog.LoggerAppli;
import app.util.IntUtils;
import app.util.StringUtil;
import mail.WebUtils;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import javax.naming.NamingException;

/**
 * Outil de traitement de l'information de tracking
 * 
 */
public class MailTracker {

    /**
     * Classe boîte aux lettres
     */
    protected ConnectionHolder storage;

    /**
     * SGBD
     */
    protected SGBD database;

    /**
     * Correspond à un désabonement global
     */
    protected boolean globalUnsubscribe = false;

    /**
     * correspond à un désabonement dossier
     */
    protected boolean folderUnsubscribe = false;

    /**
     * État changé
     */
    protected boolean stateChanged = false;

    /**
     * Bounce en cours
     */
    protected boolean pendingBounce = false;

    /**
     * Les destinataires du dossier courant ont changé
     */
    protected boolean currentUserChanged = false;

    /**
     * Built from the same ConnectionHolder in the constructor and used only by flush() to send the
     * pending refresh requests.
     */
    private final InterProcessRequest writer;
    
    /**
     * Constructeur de l'outil
     * 
     * @param mailbox Boîtes aux lettres
     */
    public MailTracker(ConnectionHolder mailbox) {
        storage = mailbox;
        // The constructor dereferences the mailbox right away, so a null ConnectionHolder throws
        // here and never yields a half-built tracker.
        database = storage.getDatabase();
        this.writer = new InterProcessRequest(storage);
    }

    /**
     * parse sur un desabonnement
     * 
     * @param params parametre sur un desabonnement
     * @return code desabonnement
     */
    public int parseRemoveId(String params) {
        // A null or empty input returns -1 without scanning.
        if (StringUtil.isEmptyOrNull(params)) {
            return -1;
        }
        ObjectHolder<Integer> matId = new ObjectHolder<Integer>(-1);
        // Example: "x&rm:42&y" gives 42. Because extractParam needs the key after index 0, "rm:42"
        // gives -1, and so does a value with no leading digit, since extractNumber then fails.
        return extractNumber(params, "rm:", matId) ? matId.value : -1;
    }

    /**
     * Parse sur une indice mailling
     * 
     * @param params parametre sur une indice mailling
     * @return indice mailling, -1 si absent
     */
    public int parseMailId(String params) {
        if (StringUtil.isEmptyOrNull(params)) {
            return -1;
        }
        ObjectHolder<Integer> matId = new ObjectHolder<Integer>(-1);
        // The key is the lowercase "idmail=" and indexOf is case-sensitive, so a query carrying
        // "idMail=" (the form processTrackingUrl reads) yields -1 here.
        return extractNumber(params, "idmail=", matId) ? matId.value : -1;
    }

    /**
     * Convertit une date au format yyyyMMdd HHmm (GMT)
     * 
     * @param dateStr date
     * @return la date lue, ou la date courante si elle est invalide
     */
    private Date parseDate(String dateStr) {
        Date date = null;
        try {
            // A new formatter on each call keeps the non-thread-safe SimpleDateFormat out of
            // shared state; the pattern expects a space between the date and the time, as in
            // "20240131 1745".
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmm");
            // A zero-offset GMT calendar makes the digits read as UTC rather than server-local
            // time.
            format.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
            date = format.parse(dateStr);
        }
        catch (ParseException e) {
        	LoggerAppli.log(e);
            // On a malformed date the event is still recorded, stamped with the processing time
            // instead of being dropped.
            date = new Date();
        }
        return date;
    }

    /**
     * Enregistrer un msg comme Unsubscribe
     * 
     * @param idm indice mail
     * @param idf indice fiche
     * @param dateHeure date
     * @param status etat de mail (globaldesabonné ou folder desabonné)
     * @param suivi suivi
     * @param nomTableDestinataire nomTableDestinataire
     * @param hasComplained hasComplained
     * @param isComplainFeedbackLoop complain FeedbackLoop
     * @param sgbd base où enregistrer le feedback loop
     * @return true si mis à jour est fait
     */
    public boolean recordUnsubscribe(Integer idm, int idf, Date dateHeure, MailStatus status, FollowUpRecord suivi,
            String nomTableDestinataire, boolean hasComplained, boolean isComplainFeedbackLoop, SGBD sgbd){
        boolean done = false;
        int codeStatutListRouge = -1;
        // idDossier stays 0 for a global unsubscribe; the [ListeRouge] lookup and insert below
        // treat 0 as the all-folders scope.
        int idDossier = 0;
        
        // Without both a suivi and a mail index, the method returns false without touching the
        // database.
        if ((suivi != null) && (idm != null)) {
            try {
            	boolean isUnsubConfirmed = false;
                // The message index is only used as the [Indice Message] value of a new
                // [ListeRouge] row.
                int idi = suivi.messageIndex.get();
                if (status == MailStatus.mailDesabonnementDossier) {
                    // Only a folder unsubscribe scopes the red-list entry to the suivi's folder
                    // index; every other status keeps the global scope 0.
                    idDossier = (suivi.folderIndex.get()).intValue();
                }
                // With no recipients table name nothing is recorded and the result stays false.
                if (nomTableDestinataire != null) {
                    String request = String.format("select * from [%s] where [Indice Email]= %d %s", 
                            nomTableDestinataire, idm, suivi.getAndSuiviClause());
                    ResultSet rsTemp = database.runQuery(request);
                    try {
                    // Only the first matching row is used; with no row, done stays false.
                    if (rsTemp.next()) {
                        String eMailFrom = rsTemp.getString("Email");
                        
                        // The feedback-loop row goes to the separate SGBD passed in, only when the
                        // caller supplies one and flags the request; a failed insert is logged and
                        // does not stop the unsubscribe.
                        if ((sgbd != null) && isComplainFeedbackLoop){
	                    	try {
	                    		sgbd.execute("insert into [feedBackLoop] set date=?, email=?", new Object[] { new Date(), eMailFrom});
	                    	}
	                    	catch (SQLException e) {
	                    		LoggerAppli.log(e);
	                    	}
                        }
                        
                        // An address already flagged [Remove] skips the counter and row update, so
                        // repeated unsubscribe clicks are not counted twice; the red-list check
                        // below still runs.
                        if (!database.readBoolean(rsTemp, "Remove")) {
                            // Example: with hasComplained true the set clause becomes "[Nb
                            // Desabonnement] = [Nb Desabonnement] +1,[Complains]=[Complains] + 1",
                            // so both counters move in one statement.
                            String requestUpdateSuivis = String.format("update [Ent_Suivis] set [Nb Desabonnement] = [Nb Desabonnement] +1%s "
                                    + "where [Indice Suivi] = %d ", (hasComplained?",[Complains]=[Complains] + 1":""), idf);
                            // The suivi counter is incremented before the recipient row is marked
                            // and is not rolled back if both marking attempts below fail.
                            database.runUpdate(requestUpdateSuivis);
                            try {
                                request = String.format("update [%s] set [Remove]=%s,[RemoveDate]=%s,[UpdateDate]=%s,[Status]=0 where [Indice Email]= %d %s", 
                                    nomTableDestinataire, database.getTrueValue(), database.formatDateTime(dateHeure),database.formatDateTime(new Date()), idm, suivi.getAndSuiviClause());
                                database.runUpdate(request);
                            }
                            catch (SQLException ex1) {
                                // If the first update throws, it is retried without the
                                // [RemoveDate] column; an exception from this retry reaches the
                                // outer catch.
                                request = String.format("update [%s] set [Remove]=%s,[UpdateDate]=%s,[Status]=0 where [Indice Email]= %d %s", 
                                        nomTableDestinataire, database.getTrueValue(),database.formatDateTime(new Date()), idm, suivi.getAndSuiviClause());
                                database.runUpdate(request);
                            }
                            isUnsubConfirmed = true;
                        }
                        // An existing entry for either this folder or the global scope 0 blocks a
                        // new insert, so one address is listed at most once per scope check.
                        request = String.format("select * from [ListeRouge] where ([IdDossier]=%s or [IdDossier]=0) "
                                + " and [Email]=%s", idDossier, database.quote(eMailFrom));
                        int number = database.countQueryRows(request);
                        if (number == 0) {
                            // A red-list index is drawn from the storage counter only when a row
                            // is actually inserted.
                            codeStatutListRouge = storage.getCounter("Indice Liste Rouge");
                            request = String.format("insert into [ListeRouge] ([Email],[MobilePhone],[Date],[Indice], [Indice Suivi],"
                                + " [Indice Message],[Indice Email],[IdDossier]) values (%s, %s,%s, %d, %d, %d, %d,%d)", 
                                database.quote(eMailFrom), database.quote(""), database.formatDateTime(dateHeure), codeStatutListRouge, idf, idi, idm, idDossier);
                            try {
                                database.runUpdate(request);
                                // The insert alone also confirms the unsubscribe, e.g. an address
                                // already marked [Remove] but absent from [ListeRouge] still
                                // returns true.
                                isUnsubConfirmed = true;
                            }
                            catch (SQLException ex3) {
                            	LoggerAppli.log(ex3);
                            }
                        }
                    }
                    }
                    finally {
                        // Closed in finally so the result set is released even when an update
                        // above throws.
                        database.closeResultSet(rsTemp);
                    }
                }
                // Example: an address already marked removed and already red-listed gives false,
                // so processTrackingUrl sets no unsubscribe flag for it.
                done = isUnsubConfirmed;
            }
            catch (SQLException ex) {
            	LoggerAppli.log(ex);
            }
        }
        return done;
    }

    /**
     * Extrait l'adresse mail qui entoure le premier '@' trouvé
     * @param value chaîne contenant l'adresse mail
     * @param start position à partir de laquelle chercher le '@'
     * @return l'adresse mail, chaîne vide si aucune
     */
    public String extractEmail(String value, int start) {
        int atPos, leftPos, rightPos;
        String result = "";
        // A negative start is clamped to 0 so indexOf scans the whole string.
        if (start < 0) {
            start = 0;
        }
        atPos = value.indexOf("@", start);
        if (atPos >= 0) {
            leftPos = rightPos = atPos;
            // Walks left from the '@' until a ':', ';', space or '<', or until index 0.
            while (leftPos > 0 && (value.charAt(leftPos) != ':')
                    && (value.charAt(leftPos) != ';')
                    && (value.charAt(leftPos) != ' ')
                    && (value.charAt(leftPos) != '<')) {
                leftPos--;
            }
            // Steps past the delimiter; when the scan stopped at index 0 on an ordinary character,
            // the address starts at 0.
            if ((value.charAt(leftPos) == ' ') || (value.charAt(leftPos) == '<') 
                    || (value.charAt(leftPos) == ':') || (value.charAt(leftPos) == ';')) {
                leftPos++;
            }
            // Walks right until a ':', ';', space, '>', ']' or the end of the string.
            while ((rightPos < value.length())
                    && (value.charAt(rightPos) != ':')
                    && (value.charAt(rightPos) != ';')
                    && (value.charAt(rightPos) != ' ')
                    && (value.charAt(rightPos) != '>')
                    && value.charAt(rightPos) != ']') {
                rightPos++;
            }
            // Parentheses and CR/LF are stripped from the slice. Example: "To: <box@host>" stops
            // left at '<' and right at '>', giving "box@host"; a string without '@' returns "".
            result = value.substring(leftPos, rightPos).replaceAll("[()\r\n]", "");
        }
        return result;
    }

    /**
     * Traite le forward d'un msg
     * 
     * @param emailFrom de
     * @param emailTo A
     * @param message email
     */
    public void forwardMessage(String emailFrom, String emailTo, Message message) {
        MimeMessage forwardBuilder;
        InternetAddress[] forwardAddresses;
        MimeBodyPart textBodyPart;
        MimeBodyPart forwardBodyPart;
        Multipart multipart;
        MailSender sender;
        try {
            // Every precondition failure (empty address, null message or subject, sender domain
            // "localhost") returns silently without sending.
            if (!StringUtil.isEmptyOrNull(emailTo) && !StringUtil.isEmptyOrNull(emailFrom) 
                    && (message != null) && (message.getSubject() != null)
                    && !WebUtils.getDomain(emailFrom).equals("localhost")) {
                // Skips forwarding to the sender itself and any message whose subject already
                // carries the forward prefix, so a forwarded copy is never forwarded again.
                if (!emailFrom.equalsIgnoreCase(emailTo) && (message.getSubject() == null || !message.getSubject().contains("TR M4U: "))) {
                    sender = new MailSender(Parameters.getSmtpServer(), Parameters.getCampaignLimit(), 
                            Parameters.getTestUser(), Parameters.getSecretKey(), 
                            (Parameters.serverMode) ? null : "[127.0.0.1]", EncryptionType.Aucune, 0);
                    forwardBuilder = new MimeMessage(sender.getSession());
                    textBodyPart = new MimeBodyPart();
                    multipart = new MimeMultipart();
                    // The forward is a two-part multipart: a short text intro followed by the
                    // original message content carried over through its data handler.
                    String forwardStr = "Message:\n\n";
                    textBodyPart.setText(forwardStr);
                    multipart.addBodyPart(textBodyPart);
                    forwardBodyPart = new MimeBodyPart();
                    forwardBodyPart.setDataHandler(message.getDataHandler());
                    multipart.addBodyPart(forwardBodyPart);
                    forwardBuilder.setContent(multipart);
                    // emailTo is split on commas; an unparsable piece makes InternetAddress throw
                    // an AddressException, a MessagingException, so nothing is sent and the error
                    // is only logged.
                    String[] destList = emailTo.split(",");
                    forwardAddresses = new InternetAddress[destList.length];
                    int i = 0;
                    while (i < destList.length) {
                        forwardAddresses[i] = new InternetAddress(destList[i]);
                        i++;
                    }
                    forwardBuilder.setFrom(emailFrom);
                    forwardBuilder.setRecipients(Message.RecipientType.TO, forwardAddresses);
                    // The prefix added here is the one tested above, and the subject is encoded as
                    // UTF-8.
                    forwardBuilder.setSubject("TR M4U: " + message.getSubject(), "utf-8");
                    // saveChanges updates the MIME headers from the content set above before
                    // sending.
                    forwardBuilder.saveChanges();
                    sender.sendMessage(forwardBuilder);
                }else{
                    LoggerAppli.log("emailFrom.equals(emailTo) && !(message.getSubject().indexOf(\"TR M4U\") == 0))");
                }
            }
        }
        catch (MessagingException | NamingException ex) {
        	LoggerAppli.log(ex);
        }
    }

    /**
     * Enregistrer un msg comme Read
     * 
     * @param idf indice fiche
     * @param idm indice msg
     * @param dateHeure date
     * @param email adresse mail
     * @param suivi suivi
     * @param nomTableDestinataire table des destinataires
     * @return true si mis à jour est fait
     */
    public boolean recordRead(int idf, Integer idm, Date dateHeure, String email, FollowUpRecord suivi, String nomTableDestinataire) {
        boolean done = false;
        String request;
        // idf -1 is the not-found value of the parsing helpers; with it, or a null mail index,
        // only the bounce cleanup at the end runs.
        if ((idf != -1) && (idm != null)) {
            try {
                if ((suivi != null) && (nomTableDestinataire != null)) {
                    // The extra "[Read] = false" condition makes only the first open change a row;
                    // later opens update 0 rows and leave every counter untouched.
                    request = String.format("update [%s] set [Read] = %s,[ReadDate] = %s,[UpdateDate]=%s,"
                            + "[Status]=0  where [Indice Email] = %d and [Read] = %s %s", nomTableDestinataire, 
                            database.getTrueValue(), database.formatDateTime(dateHeure), database.formatDateTime(new Date()), 
                            idm, database.getFalseValue(), suivi.getAndSuiviClause());
                    if (database.runUpdate(request) > 0) {
                        request = String.format("update [Ent_Suivis] set [Nb Read]=[Nb Read] +1 "
                                + "where [Indice Suivi]= %d ", idf);
                        String requestUpdateRecipientsRead = null;
                        // Test suivis skip the [CampRead] increment on the recipients table.
                        if (!suivi.isTest()) {
                            String nomFile = suivi.getRecipientsTableName();
                            requestUpdateRecipientsRead = StringUtil.isNotEmpty(nomFile)
                                    ? String.format("update [%s] set [CampRead] = [CampRead]+1 "
                                    + "where [Indice Auto] = %d", nomFile, idm) : null;
                        }
                        try {
                            // The current-folder check runs before the updates, so the refresh
                            // flag is set even if they then fail.
                            this.checkAdminRecipient(suivi);
                            database.runUpdate(request);
                            if (requestUpdateRecipientsRead != null) {
                                database.runUpdate(requestUpdateRecipientsRead);
                            }
                            // done is true only when both counter updates succeed; a failure is
                            // logged and returns false although the stats row is already marked
                            // read.
                            done = true;
                        }
                        catch (SQLException ex1) {
                            LoggerAppli.log(ex1);
                        }
                    }
                }
            }
            catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        // Runs on every call, whatever the outcome; removeBounces is evaluated first so it always
        // executes, and OR-ing keeps a flag already set by earlier events.
        pendingBounce = storage.removeBounces(email) || pendingBounce;
        return done;
    }

    /**
     * Enregistrer un msg comme bounce
     * 
     * @param idm indice msg
     * @param status etat de l'msg
     * @param idf indice fiche
     * @param suivi suivi
     * @param email adresse mail
     * @return true si mis à jour est fait
     */
    public boolean recordBounce(Integer idm, MailStatus status, int idf, FollowUpRecord suivi, String email) {
        boolean done = false;
        String request;
        if ((idf != -1) && (idm != null)) {
            try {
                if (suivi != null) {
                    // The stats table name comes from the suivi itself, unlike recordRead and
                    // recordClick, which receive it from the caller.
                    String nomTableDestinataire = suivi.getStatsTableName(idf);
                    String suiviCriteria = suivi.getAndSuiviClause();
                    if (status == MailStatus.mailAbsence) {
                        // An absence reply only sets [Vacation], and only once, because of the
                        // "[Vacation]=false" condition.
                        request = String.format("update [%s] set [Vacation]= %s,[UpdateDate]=%s where [Indice Email]= %d "
                            + "and [Vacation]=%s %s", nomTableDestinataire, database.getTrueValue(), database.formatDateTime(new Date()), idm, database.getFalseValue(), suiviCriteria);
                    }
                    else {
                        // Other statuses overwrite [Status] only while it is below 2 and the
                        // message is unread, so an opened message never receives a bounce status.
                        request = String.format("update [%s] set [Status] = %d,[UpdateDate]=%s where [Indice Email]= %d "
                            + "and [Status]<2 and [Read]=%s %s", nomTableDestinataire, status.getCode(), database.formatDateTime(new Date()), idm, 
                            database.getFalseValue(), suiviCriteria);
                    }
                    // The affected-row count both gates all counter updates and is added to [Nb
                    // Email Invalid] for hard bounces.
                    int number = database.runUpdate(request);
                    if (number > 0) {
                        done = true;
                        try {
                            // Real bounces decrement [CampRec] on the recipients table; absences,
                            // Ok results and test suivis leave it alone.
                            if ((status != MailStatus.mailAbsence) && (status != MailStatus.Ok)) {
                                if (!suivi.isTest()) {
                                    database.runFormattedUpdate("update [%s] set  [CampRec]=[CampRec]-1  where [Indice Auto] = %d", 
                                        suivi.getRecipientsTableName(), idm);
                                    this.checkAdminRecipient(suivi);
                                }
                            }
                        }
                        catch (SQLException | NullPointerException ex1) {
                        	LoggerAppli.log(ex1);
                        }
                        // Statuses without a case (Ok among them) update no counter but still
                        // return true once the stats row changed.
                        switch (status) {
                            case mailUtilisateurInconnu:
                            case mailInactif: {
                                request = String.format("update [Ent_Suivis] set [Nb Email Invalid] = [Nb Email Invalid] +%d, "
                                    + "[HardBounces]=[HardBounces]+1  where [Indice Suivi] = %d ", number, idf);
                                database.runUpdate(request);
                                // A true result from the storage hard-bounce call sets
                                // pendingBounce so flush() requests a hard-bounce refresh.
                                if (storage.addHardBounce(email, status, idf)) {
                                    pendingBounce = true;
                                }
                                break;
                            }
                            case mailAbsence: {
                                request = String.format("update [Ent_Suivis] set [Vacants] = Vacants+1 "
                                    + "where [Indice Suivi] = %d ", idf);
                                database.runUpdate(request);
                                break;
                            }
                            case mailHostInconnu: {
                                request = String.format("update [Ent_Suivis] set [Nb Email Invalid] = [Nb Email Invalid]"
                                    + " +%d, [HardBounces]=[HardBounces]+1  where [Indice Suivi] = %d ", number, idf);
                                database.runUpdate(request);
                                // Unknown hosts are counted in [Nb Email Invalid] and
                                // [HardBounces] yet passed to recordSoftBounce with 5 as last
                                // argument; a true result sets pendingBounce.
                                if (storage.recordSoftBounce(email, status, idf, 5)) {
                                    pendingBounce = true;
                                }
                                break;
                            }
                            case mailOverQuota: {
                                request = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1 "
                                    + " where [Indice Suivi] = %d ", idf);
                                database.runUpdate(request);
                                // The result of recordSoftBounce is ignored here, so this status
                                // never sets pendingBounce.
                                storage.recordSoftBounce(email, status, idf, 4);
                                break;
                            }
                            case mailBloquerParAntispam: {
                                request = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1 "
                                    + " where [Indice Suivi] = %d ", idf);
                                database.runUpdate(request);
                                break;
                            }
                            case mailRelayageInterdit: {
                                request = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1 "
                                    + " where [Indice Suivi] = %d ", idf);
                                database.runUpdate(request);
                                storage.recordSoftBounce(email, status, idf, 1);
                                break;
                            }
                            case mailUndelivered: {
                                request = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1 "
                                    + " where [Indice Suivi] = %d ", idf);
                                database.runUpdate(request);
                                break;
                            }
                            case mailMailBoxUnavailable: {
                                request = String.format("update [Ent_Suivis] set  [SoftBounces]=[SoftBounces]+1 "
                                    + " where [Indice Suivi] = %d ", idf);
                                database.runUpdate(request);
                                storage.recordSoftBounce(email, status, idf, 1);
                                break;
                            }
                            case mailCreateMimeMsgError_NotSent: {
                                request = String.format("update [Ent_Suivis] set  [Nb Sent]=[Nb Sent]-1 "
                                    + " where [Indice Suivi] = %d", idf);
                                // Decrements [Nb Sent] for a message that was never sent; being
                                // the last case it needs no break.
                                database.runUpdate(request);
                            }
                        }
                    }
                }
            }
            catch (SQLException ex) {
                LoggerAppli.log(ex);
                // A SQL error after the stats update resets the result to false even though some
                // rows may already have changed.
                done = false;
            }
        }
        return done;
    }

    /**
     * parse une fin d'identificateur.
     * 
     * @param val contenu de la fin d'identificateur
     * @return code fin d'indentificateur
     */
    public int parseTrailingId(String val) {
        int idf = -1;
        // Needs a ':' after index 0; a missing colon or one at index 0 keeps -1. Example: ":5"
        // gives -1.
        int colPos = val.lastIndexOf(':');
        if ((colPos < val.length()) && (colPos > 0)) {
            // An exact "0" suffix yields 0, which the branch below could not tell apart from a
            // failed parse.
            if (val.substring(colPos + 1).equals("0")) {
                idf = 0;
            }
            else {
                int myId = IntUtils.parseLeadingInt(val.substring(colPos + 1));
                // A parse result of 0 is treated as failure, so a suffix such as "00" yields -1.
                idf = (myId == 0 ? idf : myId);
            }
        }
        return idf;
    }

    /**
     * Retourne l'indice de la fiche suivi dont l'adresse mail est passé en paramètre
     * 
     * @param mail adresse mail
     * @return indice de la fiche suivi
     */
    public int findTrackingId(String mail) {
    	int idSuivi = -1;
    	
        if (!StringUtil.isEmptyOrNull(mail)) {
            try {
            	final String query = "select [Indice Suivi] from [Compteurs]";
                // The [Indice Suivi] value read from [Compteurs] is taken as the newest suivi
                // index to start from.
                Integer lastFollowUp = database.queryInteger(query);
                if (lastFollowUp != null) {
                    // Checks at most the 20 newest indexes, newest first, never below 0. Example:
                    // 25 scans 25 down to 6; 3 scans 3, 2, 1, 0.
                    for (int i = lastFollowUp; (i > lastFollowUp - 20) && (i >= 0); i--){
                        FollowUpRecord parRec = storage.getSuivi(i);
                        if (parRec != null) {
                            String nomTableDest = parRec.getStatsTableName(i);
                            // Suivis with no record or no stats table are skipped rather than
                            // failing the search.
                            if (database.tableExists(nomTableDest)) {
                                final String request = String.format("select * from [%s] where [Email] = %s and [Status]=0 %s", nomTableDest, 
                                        database.quote(mail), parRec.getAndSuiviClause());
                                if (database.countQueryRows(request) > 0) {
                                	// The newest suivi holding the address with [Status]=0 wins;
                                	// -1 is returned for an empty address, no counter, no match or
                                	// a SQL error.
                                	idSuivi = i;
                                	break;
                                }
                            }
                        }
                    }  
                }
            }
            catch (SQLException ex) {
            	LoggerAppli.log(ex);
            }
        }
         
        return idSuivi;
    }

    /**
     * Enregistrer un msg comme Click
     * 
     * @param idf indice fiche
     * @param idi indice msg
     * @param idl indice link
     * @param dateHeure date
     * @param email adresse mail
     * @param suivi suivi
     * @param nomTableDestinataire table des destinataires
     * @return true si mis à jour est fait
     */
    public boolean recordClick(int idf, Integer idi, int idl, Date dateHeure, 
            String email, FollowUpRecord suivi, String nomTableDestinataire) {
        boolean done = false;
        String cond, request;
        if ((idf != -1) && (idi != null) && (nomTableDestinataire != null)) {
            try {
                // [DetSuivisLiens] holds one row per suivi, link and recipient; its absence means
                // this recipient never clicked this link before.
                cond = String.format("[Indice Suivi Lien] = %d and [Indice Email] = %d and [Indice Suivi]=%d", idl, idi, idf);
                if (database.countRows("DetSuivisLiens", cond) == 0) {
                    request = String.format("insert into [DetSuivisLiens] ([Indice Suivi],[Indice Suivi Lien],[Indice Email],[Email],[DateHeure],[NbClic]) values (%d,%d, %d, %s, %s,1)", 
                    	idf, idl, idi, database.quote(email), database.formatDateTime(dateHeure));
                    if (database.runUpdate(request) > 0) {
                        // [NbClic] on the stats row is read before it is incremented at the end of
                        // the method, so 0 means this is the recipient's first click on any link
                        // of the suivi.
                        Integer value = database.queryInteger(String.format("select [NbClic] from [%s] where [Indice Email]=%d %s", nomTableDestinataire, idi, suivi.getAndSuiviClause()));
                        if (value != null) {
                            // Example: a recipient whose [NbClic] is 0 adds 1 to [RecipientsClic];
                            // one who already clicked another link ([NbClic] 2) adds 0, while
                            // [NbLiensClic] still grows by 1.
                            int isNew = (value.intValue() == 0 ? 1 : 0);
                            request = String.format("update [Ent_Suivis] set [NbLiensClic] = [NbLiensClic] +1,"
                                + "[RecipientsClic]=[RecipientsClic]+%d where [Indice Suivi] = %d ", isNew, idf);
                            database.runUpdate(request);
                            
                            // [CampClic] on the recipients table moves only on a recipient's first
                            // click and never for test suivis.
                            if ( (isNew == 1) && (suivi != null) && !suivi.isTest()) {
                                try {
                                    String nomFile = suivi.getRecipientsTableName();
                                    if (StringUtil.isNotEmpty(nomFile)) {
                                    	// These two checks only log; they do not skip the update
                                    	// that follows.
                                    	if (database == null) {
                                    		LoggerAppli.log("sgbd == null");
                                    	}
                                    	if (nomFile == null) {
                                    		LoggerAppli.log("nomTableDestinataire == null");
                                    	}
                                        database.runFormattedUpdate("update [%s] set [CampClic] = [CampClic]+1 where [Indice Auto] = %d", nomFile, idi);
                                        this.checkAdminRecipient(suivi);
                                    }
                                }
                                catch (SQLException ex1) {
                                	LoggerAppli.log(ex1);
                                }
                            }
                            try {
                                // Runs once per new link and recipient pair: the recipient's
                                // distinct-link count and the link's distinct-recipient count each
                                // grow by 1.
                                request = String.format("update [%s] set [NbLiensClic] = [NbLiensClic]+1,[UpdateDate]=%s,[Status]=0 "
                                    + "  where [Indice Email] = %d %s", nomTableDestinataire, database.formatDateTime(new Date()), idi, suivi.getAndSuiviClause());
                                database.runUpdate(request);
                                request = String.format("update [EntSuivisLiens] set [RecipientsClic] = [RecipientsClic] +1 "
                                    + "where [Indice Suivi Lien] = %d and [Indice Suivi]=%d", idl, idf);
                                database.runUpdate(request);
                            }
                            catch (SQLException ex2) {
                            	LoggerAppli.log(ex2);
                            }
                        }
                    }
                }
                else {
                    try {
                        // A repeat click on the same link by the same recipient only raises the
                        // detail row's click count.
                        database.runFormattedUpdate("update [DetSuivisLiens] set [NbClic] = [NbClic]+1 where [Indice Suivi]=%d and [Indice Suivi Lien] = %d and [Indice Email]=%d", idf, idl, idi);
                    }
                    catch (SQLException ex3) {
                    	LoggerAppli.log(ex3);
                    }
                }
                try {
                    // The suivi's total click count grows on every click, new or repeated; a
                    // failure is only logged.
                    request = String.format("update [Ent_Suivis] set [NbClic] = [NbClic] +1 where [Indice Suivi] = %d ", idf);
                    database.runUpdate(request);
                }
                catch (SQLException ex4) {
                	LoggerAppli.log(ex4);
                }
                String request1 = String.format("update [EntSuivisLiens] set [NbClic] = [NbClic] +1 where [Indice Suivi Lien] = %d and [Indice Suivi]=%d", idl, idf);
                String request2 = String.format("update [%s] set [NbClic] = [NbClic]+1,[UpdateDate]=%s,[Status]=0 "
                    + "  where [Indice Email] = %d %s", nomTableDestinataire, database.formatDateTime(new Date()), idi, suivi.getAndSuiviClause());
                // The link total and the recipient's [NbClic] grow on every click; an exception
                // here is the last point where the method can return false.
                database.executeBoth(request1, request2);
                // done is true even when inner updates failed and were only logged, or when the
                // insert changed no row.
                done = true;
            }
            catch (SQLException ex) {
            	LoggerAppli.log(ex);
            }
        }
        return done;
    }

    /**
     * Extrait la valeur numérique d'un paramètre
     * 
     * @param query value
     * @param param param
     * @param value value
     * @return true si le paramètre existe et sa valeur est bien un nombre
     */
    public boolean extractNumber(String query, String param, ObjectHolder<Integer> value) {
        ObjectHolder<String> matchedValue = new ObjectHolder<String>(null);
        // On a miss extractParam leaves the holder at "", and the number holder keeps its earlier
        // value.
        boolean result = extractParam(query, param, matchedValue);
        if (result) {
            // Counts leading digits only. Example: "42abc" parses as 42, while "-3" has none, so
            // parseInt("") throws and the result is false.
            int numEnd = 0;
            char[] digits = matchedValue.value.toCharArray();
            for (char digit: digits) {
                if (!Character.isDigit(digit)) {
                    break;
                }
                numEnd++;
            }
            try {
                // A digit run too long for an int, such as "99999999999", throws and also returns
                // false.
                value.value = Integer.parseInt(matchedValue.value.substring(0, numEnd));
                result = true;
            }
            catch (Exception ex) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Savoir si une valeur exist
     * 
     * @param query value
     * @param param param
     * @param value value
     * @return true si valeur existe
     */
    public boolean extractParam(String query, String param, ObjectHolder<String> value) {
        int paramStart, paramEnd, queryLen, paramLen;
        boolean result = false;
        // Takes the first occurrence, case-sensitively and anywhere in the query, including inside
        // a longer parameter name that ends with the key.
        paramStart = query.indexOf(param);
        paramLen = param.length();
        queryLen = query.length();
        // The holder is reset to "" first, so a miss never leaves a value from an earlier call.
        value.value = "";
        // A key found at index 0 counts as absent; the value then runs to the next '&' or the end
        // of the query.
        if (paramStart > 0) {
            paramEnd = paramStart + paramLen;
            while (paramEnd < queryLen && query.charAt(paramEnd) != '&') {
                paramEnd++;
            }
            value.value = query.substring(paramStart + paramLen, paramEnd);
            // A leading "3D" is dropped from the value. Example: "idMail=3D15" yields "15".
            if (value.value.startsWith("3D")){
            	value.value = value.value.substring(2);
            }
            result = true;
        }
        return result;
    }

    /**
     * Reporter l'information de tracking du flag
     * 
     * @param flagTracking chaîne de caractére
     * @throws SQLException 
     */
    protected void processFlagTracking(String flagTracking) throws SQLException {
    	if (!StringUtil.isEmptyOrNull(flagTracking)){
    		// "<br>" separators are turned into CRLF so HTML-formatted input splits the same way
    		// as plain lines.
    		if (flagTracking.contains("<br>")){
    			flagTracking = flagTracking.replace("<br>", "\r\n");
    		} 
    		   		
	        // Splits on CRLF only; lines separated by a bare LF stay joined and usually fail the
	        // field-count check.
	        String[] lines = flagTracking.split("\r\n");
	        // One pair of holders spans every line, so consecutive lines for the same suivi reuse
	        // the loaded record and table name.
	        ObjectHolder<FollowUpRecord> suiviHolder = new ObjectHolder<FollowUpRecord>(null);
	        ObjectHolder<String> nomTableDestinataireHolder = new ObjectHolder<String>(null);	        
	        
	        for (String line: lines) {
	        	List<String> fields = StringUtil.splitCsv(line);
	        	if (fields.size() == 3){
	        		// Each line must hold exactly three CSV fields: query, user agent and mail
	        		// client; the returned list is discarded, and a SQLException stops the
	        		// remaining lines.
	        		processTrackingUrl(fields.get(0), fields.get(1), fields.get(2), suiviHolder, nomTableDestinataireHolder, false, null);
	        	} else {
	        		LoggerAppli.log("FlagTracking error :" + line);
	        	}
	        }
    	}        
    }

    /**
     * Enregistrer une information d'un ordinateur
     * 
     * @param idm indice msg
     * @param idf indice fiche
     * @param userAgent usereAgent du msg
     * @param mailClient client de messagerie
     * @param viaImage requête venant de l'image de tracking
     * @param email adresse mail
     * @param suivi suivi
     * @param nomTableDestinataire table des destinataires
     */
    private void recordComputerType(Integer idm, int idf, String userAgent, String mailClient, boolean viaImage, String email,
            FollowUpRecord suivi, String nomTableDestinataire) {
        String request, requestUpdateRecipientComputer, nomFile;

        // Every argument must be usable, including a non-empty user agent, otherwise nothing is
        // written.
        if ((idf != -1) && (idm != null) && !StringUtil.isEmptyOrNull(userAgent) && (suivi != null) && (nomTableDestinataire != null)) {
            try {
                DeviceType deviceType = DeviceType.fromUserAgent(userAgent);
                int computerType = deviceType.getValue();
                requestUpdateRecipientComputer = null;
                // With no mail client and not via the tracking image, only [ComputerType] is set;
                // otherwise [ClientSoftware] is also set from MailClient.detect.
                if (StringUtil.isEmptyOrNull(mailClient) && !viaImage) {
                    request = String.format("update [%s] set [ComputerType]=%d where [Indice Email] = %d %s", 
                        nomTableDestinataire, computerType, idm, suivi.getAndSuiviClause());
                }
                else {
                    MailClient mailClientDetector = MailClient.detect(userAgent, mailClient, email);
                    int mailClientId = mailClientDetector.getId();
                    request = String.format("update [%s] set [ComputerType]=%d, [ClientSoftware]=%d "
                        + " where [Indice Email] = %d %s", nomTableDestinataire, computerType, mailClientId, idm, suivi.getAndSuiviClause());
                }
                nomFile = suivi.getRecipientsTableName();

                // Test suivis and suivis without a recipients table leave the second statement
                // null for executeBoth.
                if (StringUtil.isNotEmpty(nomFile) && !suivi.isTest()) {
                    requestUpdateRecipientComputer = String.format("update [%s] set [ComputerType] = %d where [Indice Auto] = %d %s", 
                        nomFile, computerType, idm, suivi.getAndSuiviClause());
                }
                database.executeBoth(request, requestUpdateRecipientComputer);
                // Runs after the writes so the current-folder refresh flag follows a successful
                // update.
                this.checkAdminRecipient(suivi);
            }
            catch (SQLException ex1) {
            	LoggerAppli.log(ex1);
            }
        }
    }

    /**
     * check if the recipients table of the suivi is the one of the current folder
     * 
     * @param suivi suivi
     */
    private void checkAdminRecipient(FollowUpRecord suivi){
        // Sets currentUserChanged only when a current folder exists and its table name equals the
        // suivi's recipients table, so flush() refreshes that folder's recipient list.
        if (Parameters.currentFolder != null){
            if (Parameters.currentFolder.getTableName(false).equals(suivi.getRecipientsTableName())){
                currentUserChanged = true;
            }                    
        }
    }
    
    /**
     * Envoie les demandes de rafraîchissement en attente
     */
    public void flush() {
        if (storage != null) {
            // Any unsubscribe requests a suivi refresh and a status refresh; stateChanged is
            // cleared because that suivi refresh already covers it.
            if (globalUnsubscribe || folderUnsubscribe) {
                writer.requestSuiviRefresh(true);
                stateChanged = false;
                writer.requestStatusRefresh(false);
                if (globalUnsubscribe) {
                    writer.requestListerougeGlobaleRefresh(true);
                    globalUnsubscribe = false;
                }
                if (folderUnsubscribe) {
                    writer.requestListerougeDossierRefresh(true);
                    folderUnsubscribe = false;
                }
            }
            else if (stateChanged) {
                writer.requestSuiviRefresh(true);
                stateChanged = false;
            }
            // Bounce and recipient-list refreshes are independent of the branches above, and each
            // flag is cleared once its request is sent.
            if (pendingBounce) {
                writer.requestHardBouncesRefresh(true);
                pendingBounce = false;
            }
            if (currentUserChanged) {
                writer.requestDestinatairesRefresh(false);
                currentUserChanged = false;
            }
        }
    }

    /**
     * Retourne un adresse mail
     * 
     * @param idm indice msg
     * @param idf indice fiche
     * @param nout table des destinataires
     * @param suivi suivi
     * @return adresse mail
     */
    public String fetchEmail(Integer idm, int idf, String nout, FollowUpRecord suivi) {
        String request;
        String result = "";
        try {
            // Missing table, suivi or mail index, no matching row and SQL errors all return "",
            // and a SQL NULL [Email] returns null.
            if ((nout != null) && (suivi != null) && (idm != null)) {
                request = String.format("select [Email] from [%s] where [Indice Email] = %d %s", nout, idm, suivi.getAndSuiviClause());
                ResultSet rsTemp = database.runQuery(request);
                try {
                    if (rsTemp.next()) {
                        result = rsTemp.getString("Email");
                    }
                }
                finally {
                    database.closeResultSet(rsTemp);
                }
            }
        }
        catch (SQLException ex) {
        	LoggerAppli.log(ex);
        }
        return result;
    }
    
    /**
     * Traite l'url de tracking
     * 
     * @param query url à vérifié
     * @param userAgent usereAgent du msg
     * @param mailClient client de messagerie
     * @param data suivi courant, rechargé si besoin
     * @param table table des destinataires du suivi courant
     * @param viaImage manière de trouve 
     * @param sgbd base où enregistrer le feedback loop
     * @return tableau
     * @throws java.sql.SQLException
     */
    public ArrayList processTrackingUrl(String query, String userAgent, String mailClient, ObjectHolder<FollowUpRecord> data, 
            ObjectHolder<String> table, boolean viaImage, SGBD sgbd) throws SQLException {
        // Raw list of ColumnValue entries: code 1001 for a click, 1002 for an unsubscribe and 1000
        // for a first read; bounce reports, forwards and SMS events add nothing.
        ArrayList list = new ArrayList();
        ObjectHolder<Integer> TrackId = new ObjectHolder<Integer>(-1);
        ObjectHolder<Integer> mailId = new ObjectHolder<Integer>(null);
        ObjectHolder<Integer> linkId = new ObjectHolder<Integer>(-1);
        ObjectHolder<Integer> cmd = new ObjectHolder<Integer>(-1);
        ObjectHolder<String> dh = new ObjectHolder<String>("");
        ObjectHolder<String> smsId = new ObjectHolder<String>("");
        ObjectHolder<Integer> statut = new ObjectHolder<Integer>(-1);

        // Without a "dh=" parameter nothing is recorded and the list is empty.
        if (extractParam(query, "dh=", dh)) {
            Date dateHeure = parseDate(dh.value);

            // The email branch needs both "idMail=" and "suivi=" with numeric values; otherwise
            // the SMS branch below is tried.
            if (extractNumber(query, "idMail=", mailId) && extractNumber(query, "suivi=", TrackId)) {

                // recharge le suivi et sa table quand le suivi demandé n'est pas celui en cache
                if ((data.value == null) || (data.value.trackingIndex.get() != TrackId.value)) {
                    data.value = storage.loadSuivi(TrackId.value);
                    if (data.value != null) {
                        table.value = data.value.getStatsTableName(TrackId.value);
                    }
                    // A missing suivi or a missing stats table leaves the table holder null, which
                    // makes the record methods skip their updates.
                    if ((data.value == null) || !database.tableExists(table.value)) {
                        table.value = null;
                    }
                }
                // The address is looked up once and shared by every recorder below.
                String email = fetchEmail(mailId.value, TrackId.value, table.value, data.value);
                boolean flagImage = false;
                boolean bounceReport = false;
                boolean UnsubscribeAll = false;
                boolean forward = false;

                // "idLink=" is checked before "cmd=", so a query carrying both is handled as a
                // click.
                if (extractNumber(query, "idLink=", linkId)) {
                    if (recordClick(TrackId.value, mailId.value, linkId.value, dateHeure, email, data.value, table.value)) {
                        list.add(new ColumnValue(mailId.value, email, 1001));
                        stateChanged = true;
                    }
                }
                else if (extractNumber(query, "cmd=", cmd)) {
                    ObjectHolder<Integer> uns = new ObjectHolder<Integer>(-1);
                    // uns defaults to -1; only the value 1 marks the global unsubscribe as a
                    // complaint.
                    extractNumber(query, "uns=", uns);
                    ObjectHolder<Integer> fbl = new ObjectHolder<Integer>(-1);
                    // "fbl=" is only read when a feedback-loop database is given, so without one
                    // the feedback-loop flag stays false.
                    if (sgbd != null){
                      extractNumber(query, "fbl=", fbl);                        
                    }

                    switch (cmd.value) {
                        case 1:
                        	if (uns.value == 1){
                        		UnsubscribeAll = true;
                        	}                           
                            // uns=1 is passed as hasComplained, and fbl=1 asks recordUnsubscribe
                            // to log the address to the feedback-loop database.
                            if (recordUnsubscribe(mailId.value, TrackId.value, dateHeure, MailStatus.mailDesabonnementGlobal, data.value, table.value, UnsubscribeAll, fbl.value == 1, sgbd)) {
                                globalUnsubscribe = true;
                                stateChanged = true;
                                list.add(new ColumnValue(mailId.value, email, 1002));
                            }
                            break;
                        case 2:
                            // Folder unsubscribes never count a complaint or write a feedback-loop
                            // row.
                            if (recordUnsubscribe(mailId.value, TrackId.value, dateHeure, MailStatus.mailDesabonnementDossier, data.value, table.value, false, false, null)) {
                                folderUnsubscribe = true;
                                stateChanged = true;
                                list.add(new ColumnValue(mailId.value, email, 1002));
                            }
                            break;
                        case 3: {
                            bounceReport = true;
                            ObjectHolder<String> emailToVerify = new ObjectHolder<String>("");
                            // A bounce report needs both "email=" and a numeric "statut="; the
                            // address from the query, not the one fetched above, goes to
                            // recordBounce.
                            if (extractParam(query, "email=", emailToVerify) && extractNumber(query, "statut=", statut)) {
                                if (recordBounce(mailId.value, MailStatus.fromCode(statut.value), TrackId.value, data.value, emailToVerify.value)) {
                                    stateChanged = true;
                                }
                            }
                            break;
                        }
                        case 5: 
                        {
                            // A forward command bumps the forward counter and marks the state
                            // changed without checking the update result.
                            this.recordForward(TrackId.value);
                            stateChanged = true;
                            forward = true;
                            break;
                        }
                    }
                }
                else {
                    // With neither a link nor a command, the query is either a forward link, in
                    // either encoded form, or the tracking-image open.
                    if (query.contains("?link=forward&") || query.contains("?link=3Dforward&")){
                        forward = true;
                    } else {
                        flagImage = true;
                    }
                }
                // Opens, clicks, unsubscribes and command values without a case all record a read;
                // bounce reports and forwards do not.
                if (!bounceReport && !forward) {
                    if (recordRead(TrackId.value, mailId.value, dateHeure, email, data.value, table.value)) {
                        stateChanged = true;
                        list.add(new ColumnValue(mailId.value, email, 1000));
                    }

                    // The device update is skipped only for a global unsubscribe flagged with
                    // uns=1.
                    if (!UnsubscribeAll) {
                        recordComputerType(mailId.value, TrackId.value, userAgent, mailClient, flagImage, email, data.value, table.value);
                    }
                }
            }
            else if (extractParam(query, "smsID=", smsId)) {
                ObjectHolder<String> numero = new ObjectHolder<String>("");
                ObjectHolder<Integer> smsStatus = new ObjectHolder<Integer>();
                ObjectHolder<String> refClient = new ObjectHolder<String>("");

                if (extractParam(query, "numero=", numero) && extractNumber(query, "statut=", smsStatus) 
                		&& extractParam(query, "refClient=", refClient)) {
                    // refClient must split into exactly two parts on '-'; the second part goes
                    // through parseLeadingInt to give the suivi index.
                    String[] refClientSplit = refClient.value.split("-");
                    if (refClientSplit.length == 2) {
                        TrackId.value = IntUtils.parseLeadingInt(refClientSplit[1]);
                        // The holders are overwritten; when no suivi is found the table holder
                        // keeps its previous value, but the bounce below is still guarded by the
                        // null check on the suivi.
                        data.value = storage.getSuivi(TrackId.value);
                        if (data.value != null) {
                            table.value = data.value.getStatsTableName(TrackId.value);
                        }
                        
                        MailStatus status;
                        // Delivery codes 11 and 13 map to Ok, 33 and 34 to mailUndelivered, 35 to
                        // mailUtilisateurInconnu, and any other code to Ok.
                        switch (smsStatus.value){
                            case 11: status = MailStatus.Ok; break; 
                            case 13: status = MailStatus.Ok; break; 
                            case 33: status = MailStatus.mailUndelivered; break; 
                            case 34: status = MailStatus.mailUndelivered; break; 
                            case 35: status = MailStatus.mailUtilisateurInconnu; break; 
                            default: status = MailStatus.Ok;
                        }

                        if (database.tableExists(table.value)) {
                            mailId.value = findEmailIdByPhone(numero.value, table.value, data.value);
                            if (mailId.value != null && data.value != null){
                                // An Ok status still updates [Status] if the row qualifies but
                                // moves no counter; the bounce is recorded with an empty address.
                                if (recordBounce(mailId.value, status, TrackId.value, data.value, "")){
                                    stateChanged = true;
                                }
                            }                            
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Adds one to the suivi's [ForwardsDone]; a SQL error is logged and not reported to the
     * caller.
     */
    private void recordForward(int TrackId) {
        try {
            String request;
            request = String.format("update [Ent_Suivis] set [ForwardsDone]=[ForwardsDone]+1 where [Indice Suivi] = %d ", TrackId);
            database.runUpdate(request);
        }
        catch (SQLException ex1) {
        	LoggerAppli.log(ex1);
        }
    }

    /**
     * Returns null when the table or suivi is missing or the query fails, otherwise the [Indice
     * Email] value that queryInteger returns for the phone number.
     */
    private Integer findEmailIdByPhone(String phone, String table, FollowUpRecord suivi) {
        Integer result = null;
        try {
            if ((table != null) && (suivi != null)) {
                String request = String.format("select [Indice Email] from [%s] where [MobilePhone] = %s %s", table, database.quote(phone), suivi.getAndSuiviClause());
                result = database.queryInteger(request);
            }
        }
        catch (SQLException ex1) {
        	LoggerAppli.log(ex1);
        }
        return result;
    }
}
