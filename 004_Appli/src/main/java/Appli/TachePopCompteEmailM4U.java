/*
 * Polls the mailboxes of each configured DatasEmailM4U account in a loop, classifies every message
 * read into a MailStatus and records the result through UpdateStat before deleting the message.
 * run() reloads the account list, takes the POP email lock and, for each account with a host,
 * stores a fresh CompteEmailM4U in the shared compteEmailTracking field before calling
 * lecturePopMailEtMajListeRouge. That method walks every folder and asks typeMsg for a status,
 * tracking number, email id and address. It then dispatches to UpdateStat by status. typeMsg
 * combines subject tags, DSN Status and Diagnostic-Code headers, List-Unsubscribe headers and body
 * phrases, then fills missing identifiers from database lookups.
 */
package Appli;

import Datas.DatasEmailM4U;
import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;
import Datas.RefObject;
import Datas.Routage;

import Internet.InternetFct;

import Lib.StringFct;
import Lib.SuperString;
import Lib.Tache;

import Stockage.SGBD;
import Stockage.Stockage_2;

import jakarta.mail.Address;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.angus.mail.dsn.DeliveryStatus;
import org.eclipse.angus.mail.dsn.MessageHeaders;

import syslog.LoggerAppli;

/**
 * Runs as a Tache thread; the stop flag, not declared in this class and so inherited, is polled by
 * the pass loop, the account loop, the folder loop and the message walk so that a stop request
 * ends work within one message.
 */
public class TachePopCompteEmailM4U extends Tache {

  /**
   * Storage owned by this task: both constructors build a new Stockage_2, which run() opens at
   * start and closes in its finally block.
   */
  final private Stockage_2 stockage;
  /**
   * Statistics writer bound to stockage; it is created in run() or lectureReturnPathEmail, and
   * typeMsg and the reading methods dereference it, so one of those two must run first.
   */
  private UpdateStat updateStat;
  /**
   * Database handle taken from stockage; used for the connection-closed check, table existence
   * checks and the id lookups in typeMsg's helpers.
   */
  private SGBD sgbd;
  /** Compte email de la tache */
  private CompteEmailM4U compteEmailTracking;

  /**
   * Builds a separate Stockage_2 from the given one, so run() opens and closes this instance and
   * not the argument.
   */
  public TachePopCompteEmailM4U(Stockage_2 stockageACloner) throws ClassNotFoundException, SQLException {
    this.stockage = new Stockage_2(stockageACloner, false);
  }

  /**
   * Builds the task's storage directly from a database handle.
   */
  public TachePopCompteEmailM4U(SGBD sgbd) throws ClassNotFoundException, SQLException {
    this.stockage = new Stockage_2(sgbd);
  }


  /**
   * Passes are spaced by a countdown: each idle iteration sleeps 2 s, and after a pass the counter
   * is set to 120, so the next pass starts about 120 × 2 s = 240 s later, or 480 s when
   * databaseASP is true. Fatal errors end the loop; the finally block releases the POP lock when a
   * lock holder exists and closes storage.
   */
  @Override
  public void run() {
    try {
      // Storage must be open before parameters, statistics and the SGBD handle are taken from it.
      stockage.open();
      ParamsAppliM4UClient paramsAppli = new ParamsAppliM4UClient(stockage);
      updateStat = new UpdateStat(stockage);
      sgbd = stockage.getSGBD();
      
      // Initial 3 s pause before the first pass.
      Thread.sleep( 3000);
      
      // zero pour premier passage
      int compteurTempsPopMail = 0;

      // The counter starts at 0, so the first decrement gives -1 and the first pass runs right
      // away.
      while( !stop) {
        try {
          // Intervalle de temps d'une execution si plusieurs taches par process
          // 2 secondes
          if ( --compteurTempsPopMail <= 0 && !stop )
          {
            // refresh au debut car on charge la liste
            paramsAppli.refresh( stockage);
            // The account list is reloaded at the start of every pass, so accounts added or
            // changed in the database are picked up without restarting the task.
            paramsAppli.refreshListeCompteEmailM4U(stockage, null);

            // A pass runs only when verrouillePopEmail reports the lock taken; otherwise the task
            // waits 30 s and, since the counter is still at or below zero, retries on the next
            // iteration.
            boolean verrouPris = stockage.getVerrousAppli().verrouillePopEmail();
            if( !verrouPris)
            {
                sleep( 30000);
            }
            else
            {
              // With a closed connection no account is read, yet the counter is still reset, the
              // lock released and the display updated below.
              if( !sgbd.getConnection().isClosed())
              {
                HashMap<String, DatasEmailM4U> listeCompteEmailM4U = paramsAppli.getListeCompteEmailM4U(stockage);
                // HashMap iteration gives no fixed order, so accounts are not read in a
                // predictable sequence; accounts with an empty or null host are skipped.
                for (DatasEmailM4U compteEmailM4U : listeCompteEmailM4U.values()) {
                  if (!StringFct.isNullOrEmpty(compteEmailM4U.hostEmailM4U.get())) {
                    // The fresh CompteEmailM4U goes into the shared field that
                    // lecturePopMailEtMajListeRouge, typeMsg and flagTracking all read.
                    compteEmailTracking = new CompteEmailM4U(compteEmailM4U);
                    lecturePopMailEtMajListeRouge(compteEmailM4U);

                    // Disconnects again in case the reading method returned with the session still
                    // open.
                    if( compteEmailTracking.connected()) compteEmailTracking.disconnect();

                    // Stop leaves the account loop early, but the counter reset, lock release and
                    // majAff below still run.
                    if (stop) break;
                  }
                }
              }
              
              // 120 idle iterations of 2 s each before the next pass.
              compteurTempsPopMail = 2*60;
              // delta ASP ?
              if( stockage.databaseASP.get()) compteurTempsPopMail *= 2;

              // The lock is released after every completed pass so the next pass, in this or
              // another task, can take it.
              stockage.getVerrousAppli().deverrouillePopEmail();

              updateStat.majAff();
            }
          }
          else
            sleep( 2000);
          
        } catch (SQLException | MessagingException | GeneralSecurityException ex) {
          // Recoverable errors are logged, then the loop waits up to 30 s in 1 s steps so that a
          // stop request ends the wait within about a second.
          LoggerAppli.log(ex);

          // repos 30 seconde
          int t = 30;
          while( !stop && t-- > 0)
            sleep( 1000);
        }        
      }

    } catch (IOException | InterruptedException | ClassNotFoundException | SQLException ex) {
      LoggerAppli.log(ex);
    } finally {
      // Reached on every exit of run(), after stop or after a fatal exception.
      VerrousAppli verrouAppli = stockage.getVerrousAppli();
      if (verrouAppli != null) {
        stockage.getVerrousAppli().deverrouillePopEmail();
      }
      stockage.close();
    }
  }

  /**
   * Processes only the accounts whose ReturnPathEmail column matches the given address, once,
   * without the polling loop or lock acquisition of run(); it neither opens nor closes stockage,
   * and errors are logged without any retry.
   */
  public void lectureReturnPathEmail( String returnPathEmail) {
  try {
      // These fields are set here because lecturePopMailEtMajListeRouge and typeMsg read them.
      updateStat = new UpdateStat(stockage);
      sgbd = stockage.getSGBD();

        try {
            if( !sgbd.getConnection().isClosed())
            {
              List<DatasEmailM4U> comptesEmailM4U = sgbd.getDatasListSGBDOld(DatasEmailM4U.class,
                      String.format("[ReturnPathEmail]=%s", sgbd.convertSQLTxt(returnPathEmail)));
              
              for (DatasEmailM4U compteEmailM4U : comptesEmailM4U) {
                // Same per-account sequence as run(): fresh tracking account, read and classify
                // all messages, then disconnect if still connected.
                if (!StringFct.isNullOrEmpty(compteEmailM4U.hostEmailM4U.get())) {
                  compteEmailTracking = new CompteEmailM4U(compteEmailM4U);
                  lecturePopMailEtMajListeRouge(compteEmailM4U);
                  if (compteEmailTracking.connected()) {
                    compteEmailTracking.disconnect();
                  }
                }
              }
            }

          // The statistics display is refreshed even when the connection was closed and no account
          // was read.
          updateStat.majAff();
          
        } catch (SQLException | GeneralSecurityException | MessagingException ex) {
          LoggerAppli.log(ex);

          int t = 30;
        }        

    } catch (ClassNotFoundException | SQLException ex) {
      LoggerAppli.log(ex);
    } finally {
      VerrousAppli verrouAppli = stockage.getVerrousAppli();
      if (verrouAppli != null) {
        stockage.getVerrousAppli().deverrouillePopEmail();
      }
    }
  }

  /**
   * Connects the account and, for each folder that holds messages, reads, classifies and deletes
   * every message after applying the matching UpdateStat call. Needs compteEmailTracking,
   * updateStat, sgbd and stockage ready. Every exception inside is logged rather than rethrown,
   * then any folder left open is closed and the session dropped, so one failing account does not
   * stop the caller's account loop.
   */
  public void lecturePopMailEtMajListeRouge(DatasEmailM4U compteEmailM4U) throws MessagingException {
    // routage and noSuiviEnCours cache the routing of the last tracking number across messages and
    // folders of this account, so consecutive messages of one campaign load it once.
    Routage routage = null;
    String nomTableDetStat = null;
    int noSuiviEnCours = -1;
    // Remembers the folder currently open so it can be closed after an exception.
    Folder folderNotClosed = null;
    try {
      if (compteEmailTracking.connect(6000)) {
        for (Folder folder : compteEmailTracking.folders()) {

          // Folders that can only hold subfolders are skipped; only message-holding folders are
          // opened.
          if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
            // Stop is checked before opening a folder, so stopping never leaves a new folder open.
            if( stop) break;
            
            // READ_WRITE is required because every processed message is deleted.
            folder.open(Folder.READ_WRITE);
              
            folderNotClosed = folder;

            // checkMessages gives the message count; non-empty folders are logged with the
            // account's return-path address.
            int nbMsg = compteEmailTracking.checkMessages(folder);
            if( nbMsg > 0){
              LoggerAppli.log( compteEmailM4U.returnPathEmail.get()+ " folder "+folder.getFullName()+ " nbMsg:"+String.valueOf(nbMsg));
            }
              
            boolean reconnect;
            // Messages are walked from the highest number down to 1; when stop is set the walk
            // ends and the folder is closed with expunge below.
            for (int i = nbMsg; i > 0 && !stop; i--) {
              reconnect = false;
              // reouverture du dossier apres 200 messages traites
              if( nbMsg-i==200){
                reconnect = true;
              }
              // A null message skips classification and dispatch but is still passed to Delete.
              Message message = compteEmailTracking.get(folder, i);
              if( message != null){
                // Outputs filled by typeMsg; -1 and the empty string mean not found.
                RefObject<Integer> idEmail = new RefObject<>(-1);
                RefObject<Integer> noSuivi = new RefObject<>(-1);
                RefObject<String> email = new RefObject<>("");
                MailStatus typeMsg = typeMsg( message, noSuivi, idEmail, email);

                // Routing is reloaded for a readable message when nothing is cached or its
                // tracking number differs from the cached one, including -1. Example: three
                // messages in a row for tracking number 193 load it once; a mailIllisible message
                // keeps the previous routing.
                if (typeMsg != MailStatus.mailIllisible && ( routage == null || noSuivi.argvalue!=noSuiviEnCours)) {
                      try {
                        //on declare le nomtabledestat a null a chaque rechargement du routage. Sinon on garde la table du routage precedent.
                        nomTableDetStat = null;
                        routage = stockage.getRoutage( noSuivi.argvalue);
                        noSuiviEnCours=noSuivi.argvalue;
                          if (routage == null) {
                            // log seulement si le nom de base est renseigne
                            if( stockage.getNameDatabase() != null){
                              LoggerAppli.log("lecturePopMailEtMajListeRouge: routage  "+String.valueOf(noSuivi.argvalue)+ " not found for database "+ stockage.getNameDatabase()+" email "+ compteEmailM4U.emailM4U.getTxt());
                            }
                          } else {
                            // The detail statistics table name is kept only if the table exists;
                            // otherwise null is passed to UpdateStat.
                            nomTableDetStat = routage.getNomTableDetStatCampagne(noSuivi.argvalue);
                            if (nomTableDetStat != null && !sgbd.isTableExist(nomTableDetStat)) {
                              if( stockage.getNameDatabase() != null){
                                LoggerAppli.log("lecturePopMailEtMajListeRouge: tableDetstat "+nomTableDetStat+ " not found for database"+ stockage.getNameDatabase()+" email "+ compteEmailM4U.emailM4U.getTxt());
                              }
                              nomTableDetStat = null;
                            }
                          }
                      } catch (SQLException ex) { LoggerAppli.log(ex);}
                }

                    // Statuses with no case here, such as mailWarningTemporaire, fall to default,
                    // so the message is only deleted.
                    switch (typeMsg) {
                      case mailDesabonnementGlobal:
                      case mailDesabonnementDossier:
                      case mailDesabonnementGlobalUnsubscribe:
                        // One timestamp serves both the desabonnement record and the read flag.
                        // The read flag and the global or folder indicator are set only when
                        // desabonnement returns true; mailDesabonnementGlobalUnsubscribe is passed
                        // as a true argument and sets the global indicator.
                        Date now = new Date();

                        //stat et flag desabonnement
                        if( updateStat.desabonnement(idEmail.argvalue, noSuivi.argvalue, now, typeMsg,
                            routage, nomTableDetStat, typeMsg==MailStatus.mailDesabonnementGlobalUnsubscribe, false, null))
                        {                            
                          updateStat.flagEmailLu(noSuivi.argvalue, idEmail.argvalue, now, email.argvalue, routage, nomTableDetStat);

                          if( typeMsg == MailStatus.mailDesabonnementGlobal || typeMsg == MailStatus.mailDesabonnementGlobalUnsubscribe) {
                            updateStat.auMoinsUnDesabonnementGlobale = true;
                          }
                          else {
                            updateStat.auMoinsUnDesabonnementDossier = true;
                          }

                          if( typeMsg==MailStatus.mailDesabonnementGlobalUnsubscribe)
                            typeMsg = MailStatus.mailDesabonnementGlobal;
                        }

                        break;

                      // All these statuses, and mailAbsence below, go through flagDetSuivi; the
                      // indicator is set only when it returns true.
                      case mailUtilisateurInconnu:
                      case mailHostInconnu:
                      case mailRelayageInterdit:
                      case mailBloquerParAntispam:
                      case mailOverQuota:
                      case mailUndelivered:
                      case mailInactif:
                        if( updateStat.flagDetSuivi( idEmail.argvalue, typeMsg, noSuivi.argvalue, routage, email.argvalue)) {
                          updateStat.auMoinsUneModifSuivi = true;
                        }
                        break;

                      case mailAbsence:
                        if( updateStat.flagDetSuivi( idEmail.argvalue, typeMsg, noSuivi.argvalue, routage, email.argvalue)) {
                          updateStat.auMoinsUneModifSuivi = true;
                        }
                        
                        break;

                      // flagTracking fetches the message content again itself.
                      case mailTracking:
                        flagTracking( message);
                        break;
                        
                    // Unclassified mail is forwarded. Sender and destination come first from the
                    // routing: its sender address, and its reply address or the sender when no
                    // reply address is set. Without a routing sender, the message's own From is
                    // used, and the destination becomes the account's reply address, or its own
                    // address, when a TO recipient matches the account address or return-path
                    // address.
                    case inconnu:
                      String emailFrom = null, emailTo = null;
                      if( noSuivi.argvalue !=-1 && routage!=null){
                          if( !StringFct.isNullOrEmpty(routage.senderEmail.get()))
                            emailFrom = routage.senderEmail.get();
                          if( !StringFct.isNullOrEmpty(routage.replyEmail.get()))
                            emailTo = routage.replyEmail.get();
                          else
                            emailTo = emailFrom;
                      }
                      // Also reached when a routing exists but has no sender address; emailTo from
                      // the routing is then replaced only if a TO recipient matches.
                      if( emailFrom == null){
                        Address[] adresseTo = null;
                        // Failures reading recipients or sender are logged and treated as no
                        // address.
                        try{adresseTo=message.getRecipients(Message.RecipientType.TO);}catch( MessagingException ex){LoggerAppli.log(ex);}
                        Address[] from = null;
                        try{from=message.getFrom();}catch( AddressException ex){LoggerAppli.log(ex);}
                        
                        if( from!= null && from.length > 0)
                            emailFrom = message.getFrom()[0].toString();
                        if( adresseTo != null && adresseTo.length > 0) {
                            for( Address adresse : adresseTo) {
                                // Both sides pass through the same
                                // extractEmailAndRemoveInfSupSpace call before comparing, and the
                                // first matching recipient ends the scan.
                                if( InternetFct.extractEmailAndRemoveInfSupSpace( adresse.toString()).equals( InternetFct.extractEmailAndRemoveInfSupSpace( compteEmailM4U.emailM4U.get()))
                                        || InternetFct.extractEmailAndRemoveInfSupSpace( adresse.toString()).equals( InternetFct.extractEmailAndRemoveInfSupSpace( compteEmailM4U.returnPathEmail.get())))
                                {
                                    // The message's From is kept when present; the account
                                    // address, then its return-path address, is used only when
                                    // From is missing.
                                    if( StringFct.isNullOrEmpty(emailFrom)){
                                        emailFrom = compteEmailM4U.emailM4U.get();
                                        if( StringFct.isNullOrEmpty(emailFrom))
                                            emailFrom = compteEmailM4U.returnPathEmail.get();
                                    }
                                    emailTo = compteEmailM4U.replyAdresse.get();
                                    if( StringFct.isNullOrEmpty(emailTo))
                                        emailTo = compteEmailM4U.emailM4U.get();
                                    break;
                                }
                            }
                            // Logged when no TO recipient matched; with emailTo still null the
                            // message is not forwarded.
                            if( emailTo == null){
                              LoggerAppli.log("tachePopCompteEmailM4u , emailTo = null for message " + message.toString());
                            }
                        }
                      }
                      if( emailTo != null)
                          updateStat.forwardEmail(emailFrom, emailTo, message);
                      
                      break;

                    // Unreadable mail is still deleted, then the folder is closed and reopened
                    // after it.
                    case mailIllisible:
                      reconnect = true;
                      break;

                    default:
                      break;
                      
                    }
              }
              //Supprimer mail
              compteEmailTracking.Delete(message);

              // Closing with expunge applies the pending deletions; reopening is needed before the
              // next get on this folder.
              if(reconnect){
                folder.close(true);
                folder.open(Folder.READ_WRITE);
              } 
            }
            Message message = null;
            // Closing with expunge removes this folder's deleted messages; folderNotClosed is
            // cleared so the cleanup below does not close the folder again.
            folder.close(true);
            folderNotClosed = null;
          }
        }

        // The connected() check at the end of the method makes this early disconnect safe to
        // repeat.
        compteEmailTracking.disconnect();

      } else {
        // A failed connection is only logged; the caller moves on to the next account.
        LoggerAppli.log( "Connection pop/imap impossible sur " + compteEmailM4U.emailM4U.get());
      }
    }
    catch (Exception ex) {
      LoggerAppli.log( ex);
    }
    
    // Set only when an exception left a folder open; closing errors, including an already closed
    // folder, are logged.
    if( folderNotClosed != null){
      try {
        folderNotClosed.close(true);
      } catch (MessagingException | IllegalStateException ex) {
        LoggerAppli.log( ex);
      }
    }
    // Drops the session on every exit path, including after an exception.
    if( compteEmailTracking.connected()) compteEmailTracking.disconnect();

  }
  
  /** Determine le type du message et extrait le no suivi, l'id email et l'email d'origine */
  private MailStatus typeMsg(Message message, RefObject<Integer> noSuivi, RefObject<Integer> idMail, RefObject<String> email ) throws SQLException {
    // Results go into the RefObject arguments, which the caller presets to -1 or empty.
    // Classification runs inside a do { } while(false) block so that each break jumps straight
    // past the remaining rules to the identifier lookups after it.
    String contenu = "";
    String contenuMsgOrigine = null, emailOrigine = "";
    RefObject<MessageHeaders> messageHeadersDSN = new RefObject<>(null);
    RefObject<MessageHeaders> messageHeadersDSNOrigine = new RefObject<>(null);
    RefObject<DeliveryStatus> deliveryStatus = new RefObject<>(null);
    RefObject<Message> messageOrigine = new RefObject<>(null);
    MailStatus typeMessage = MailStatus.inconnu;
    // Character sets passed to SuperString searches; the second adds a space to the first.
    String filtre = "\r\t\n";
    String filtreAvecEspace = "\r\t\n ";
    
    String sujet = null;
    String titreMsg;
      // The subject is MIME-decoded and lowercased, so every subject tag below is lowercase. If
      // the charset is unsupported the raw subject is lowercased; if the subject cannot be read at
      // all it counts as empty.
      try {
        sujet = message.getSubject();
        if( sujet != null)
          titreMsg = MimeUtility.decodeText(sujet).toLowerCase();
        else
          titreMsg = "";
      } catch (MessagingException ex) {
        titreMsg = "";
      } catch (UnsupportedEncodingException ex) {
        if( sujet == null)
          titreMsg = "";
        else
          titreMsg = sujet.toLowerCase();
      }
    SuperString ligneTmp = null;
    int pos;
    int posBalise =0;

    
    // The first matching rule decides the type; a later rule only runs when no earlier one broke
    // out.
    do {
      // recherche de 
      // 1- "list "
      // 2- "list-d"ossier
      // 3- "list-u"nsscribe

      // desabonnement global
      posBalise = chercheBalises(titreMsg, 0, "list ");
      // Each tag is accepted with a plain space or with %20.
      if( posBalise == -1) posBalise = chercheBalises(titreMsg, 0, "list%20");
      // 'list ' gives mailDesabonnementGlobal, 'list-d ' mailDesabonnementDossier and 'list-u '
      // mailDesabonnementGlobalUnsubscribe; because of the hyphen, 'list ' never matches inside
      // the other two tags.
      if( posBalise != -1) 
      {
        typeMessage = MailStatus.mailDesabonnementGlobal;
        // With exactly two colons the email id is decoded from the whole subject and the tracking
        // number from the text before the last colon. Example: for 'x : a : b', lastIndexOf finds
        // the second colon and titre is 'x : a '.
        if ( StringFct.countChar( titreMsg, ':')==2)
        {
            idMail.argvalue = updateStat.decodeNoSuiviTitre( titreMsg);

            //Adresse pour desabonnement suivi du no suivi : [list-u 193 ]
            int lstPos = titreMsg.lastIndexOf(":");
            String titre = titreMsg.substring(0, lstPos);

            noSuivi.argvalue = updateStat.decodeNoSuiviTitre( titre);
        }
        // Without two colons, or when the id decodes to -1, the tracking number comes from the
        // whole subject; posBalise is reset because it later serves as a decodeEmail offset.
        if (idMail.argvalue == -1) {
            posBalise = 0;
            noSuivi.argvalue = updateStat.decodeNoSuiviTitre( titreMsg);
        }
        break;
      }
      else
      {
         // autre type de desabonnement ?
         posBalise = chercheBalises(titreMsg, 0, "list-d ");
         if( posBalise == -1) posBalise = chercheBalises(titreMsg, 0, "list-d%20");
         if( posBalise != -1) 
         {
           typeMessage = MailStatus.mailDesabonnementDossier;

           if ( StringFct.countChar( titreMsg, ':')==2)
           {
                idMail.argvalue = updateStat.decodeNoSuiviTitre( titreMsg);
                    //Adresse pour desabonnement suivi du no suivi : [list-u 193 ]
                    int lstPos = titreMsg.lastIndexOf(":");
                    String titre = titreMsg.substring(0, lstPos);

                    noSuivi.argvalue = updateStat.decodeNoSuiviTitre( titre);
           }
           if (idMail.argvalue == -1) 
           {
             // The address is decoded from the subject starting at the tag position, before
             // posBalise is reset.
             emailOrigine = updateStat.decodeEmail(titreMsg, posBalise);
             posBalise = 0;
            noSuivi.argvalue = updateStat.decodeNoSuiviTitre( titreMsg);
           }
           break;
         }
         else
         {
           // autre type de desabonnement ?
           posBalise = chercheBalises(titreMsg, 0, "list-u ");
           if( posBalise == -1) posBalise = chercheBalises(titreMsg, 0, "list-u%20");
           if( posBalise != -1) 
           {
            typeMessage = MailStatus.mailDesabonnementGlobalUnsubscribe;
                   if ( StringFct.countChar( titreMsg, ':')==2)
                   {
                        idMail.argvalue = updateStat.decodeNoSuiviTitre( titreMsg);

                        //Adresse pour desabonnement suivi du no suivi : [list-u 193 ]
                        int lstPos = titreMsg.lastIndexOf(":");
                        String titre = titreMsg.substring(0, lstPos);

                        noSuivi.argvalue = updateStat.decodeNoSuiviTitre( titre);
                   }
                   if (idMail.argvalue == -1) 
                   {
                     emailOrigine = updateStat.decodeEmail(titreMsg, posBalise);
                     posBalise = 0;
                    noSuivi.argvalue = updateStat.decodeNoSuiviTitre( titreMsg);
                   }
            break;
           }
           else if( typeMessage == MailStatus.inconnu && titreMsg.contains( "tracking mailforyou" )) {
             typeMessage = MailStatus.mailTracking;
             break;
           }
        }
      }
      
      // getContent fills the delivery status, DSN headers, original DSN headers, original message
      // and original text through the RefObject arguments and returns the main text.
      try {
        RefObject<String> refContenuMsgOrigine = new RefObject<>(null);
        contenu = compteEmailTracking.getContent(message, deliveryStatus, messageHeadersDSN, messageHeadersDSNOrigine, messageOrigine, refContenuMsgOrigine);
        contenuMsgOrigine = refContenuMsgOrigine.argvalue;
      }
      catch (IOException | MessagingException | ClassCastException ex) {
        LoggerAppli.log(ex);
        // The type becomes mailIllisible, which later subject rules may still replace; the search
        // goes on so the caller still deletes the message.
        typeMessage = MailStatus.mailIllisible;
        contenu = null;
        // par de return car sinon le mail n'est pas supprime
      }

      // A single space keeps the lowercase and search steps working on missing content.
      if( StringFct.isNullOrEmpty(contenu)) contenu = " ";

      
      // The tracking number is searched in order: the original message's List-Unsubscribe header
      // (which also supplies the email id), the original DSN headers, then the DSN headers; the
      // first result other than -1 stops the chain. Header read errors are ignored.
      try {
        if( noSuivi.argvalue == -1 && messageOrigine.argvalue != null)
        {
          //Le numero de suivi peut être dans le header
          noSuivi.argvalue = decodeNoSuiviDansHeader(messageOrigine.argvalue);
          if (noSuivi.argvalue != -1) {
            idMail.argvalue = decodeIdEmailDansHeader(messageOrigine.argvalue);
          }
        }

        if( noSuivi.argvalue == -1 && messageHeadersDSNOrigine.argvalue != null)
        {
          //Le numero de suivi peut être dans le header
          String[] xmailerOrigine = messageHeadersDSNOrigine.argvalue.getHeader("List-Unsubscribe");
          if( xmailerOrigine != null)
            noSuivi.argvalue = updateStat.decodeNoSuiviListUnsubscribe(StringFct.stringArrayToString(xmailerOrigine));
        }
        
        if( noSuivi.argvalue == -1 && messageHeadersDSN.argvalue != null) {
          //Le numero de suivi peut être dans le header
          String[] xmailer = messageHeadersDSN.argvalue.getHeader("List-Unsubscribe");
          if( xmailer != null) {
            noSuivi.argvalue = updateStat.decodeNoSuiviListUnsubscribe(StringFct.stringArrayToString(xmailer));
          }

        }
      }
      catch( MessagingException ex){}

      contenu = contenu.toLowerCase();
      ligneTmp = new SuperString(contenu);

      //Si existence DSN
      if (deliveryStatus.argvalue != null) {
          InternetHeaders internetHeader = null;
          internetHeader = deliveryStatus.argvalue.getMessageDSN();

          // Original-Recipient, else Final-Recipient, of the message-level DSN supplies the
          // address when neither the id nor an address is known yet.
          if( idMail.argvalue == -1 && StringFct.isNullOrEmpty( emailOrigine)) { 
            emailOrigine = getEmailOrigineFromInternetHeader( internetHeader);
          }
          // When the address is still unknown, or there is no message-level DSN header,
          // per-recipient DSNs are scanned and the first one yielding an address wins;
          // internetHeader then points to the last one scanned, and Status and Diagnostic-Code are
          // read from it.
          if ((idMail.argvalue == -1 && StringFct.isNullOrEmpty( emailOrigine)) || internetHeader == null) {
            // recherche de l'email d'origine dans les DSN des destinataires
            if (deliveryStatus.argvalue.getRecipientDSNCount() > 0) {
              for (int i = 0; i < deliveryStatus.argvalue.getRecipientDSNCount(); i++) {
                internetHeader = deliveryStatus.argvalue.getRecipientDSN(i);
                emailOrigine = getEmailOrigineFromInternetHeader( internetHeader);
                if( StringFct.isNotNullOrEmpty( emailOrigine))
                  break;
              }
            }
          }

          if (internetHeader != null) {

            // Status code groups are tested in order, first match wins: mailUndelivered,
            // mailInactif, mailUtilisateurInconnu, then mailOverQuota; with no match the type is
            // unchanged.
            String stat[] = internetHeader.getHeader("Status");
            if( stat != null)
            {
              SuperString status = new SuperString(stat);
              status.lowerCase();
              
              pos = status.rechercheIgnoreCase(0, "", new String[]{"5.0.0","5.3.0","5.3.5", "5.5.0", "5.7.1", "4.4.2"});
              if (pos >= 0) 
              {
                typeMessage = MailStatus.mailUndelivered;
              } 
              else 
              {
                pos = status.rechercheIgnoreCase(0, "", new String[]{"5.2.1"});
                if (pos >= 0) 
                {
                  typeMessage = MailStatus.mailInactif;
                } 
                else 
                {
                  pos = status.rechercheIgnoreCase(0, "", new String[]{"5.1.1", "5.1.2"});
                  if (pos >= 0) 
                    typeMessage = MailStatus.mailUtilisateurInconnu;
                  else 
                  {
                    pos = status.rechercheIgnoreCase(0, "", new String[]{"5.2.2", "4.2.2"});
                    if (pos >= 0) 
                      typeMessage = MailStatus.mailOverQuota;
                  }
                } // pos >= 0 : 5.2.1
              } // pos >= 0 : 5.0.0
            }
            
            // Diagnostic-Code is read to refine an inconnu or mailUndelivered type, or when the
            // email id is missing, so that its first value can supply the address.
            if( typeMessage == MailStatus.inconnu || typeMessage == MailStatus.mailUndelivered || idMail.argvalue == -1) {
              String diag[] = internetHeader.getHeader("Diagnostic-Code");

              if( diag != null){
                SuperString diagnostic = new SuperString(diag);
                diagnostic.lowerCase();
                
                //recheche de la raison du non envoi dans le DSN interne
                if (typeMessage == MailStatus.inconnu || typeMessage == MailStatus.mailUndelivered) {
                      // Phrase groups are tested in order and the first match sets the type:
                      // mailHostInconnu, mailOverQuota, mailInactif, mailBloquerParAntispam,
                      // mailUtilisateurInconnu, then mailUndelivered.
                      pos = diagnostic.rechercheIgnoreCase(0, " \r\n", new String[] {"host not found"});
                      if( pos >= 0) {
                          typeMessage = MailStatus.mailHostInconnu;
                      } else {
                          pos = diagnostic.rechercheIgnoreCase(0, "", new String[] {" quota", "x-unix; 73", " overquota"});
                          if( pos >= 0) {
                              typeMessage = MailStatus.mailOverQuota;
                          } else {
                              pos = diagnostic.rechercheIgnoreCase(0, " \r\n", 
                                      new String[] {"550 requested action not taken: mailbox unavailable",
                                                    "inactive mailbox",
                                                    "account has been disabled",
                                                    "mail du destinataire est archivee"});
                              if( pos >= 0) {
                                  typeMessage = MailStatus.mailInactif;
                              } else {
                                  pos = diagnostic.rechercheIgnoreCase(0 , " \r\n", new String[] {
                                                                    "blacklisted",
                                                                    "spam detected",
                                                                    "rejected for policy reasons",
                                                                    "rejected by policy",
                                                                    "ips blocked",
                                                                    "blocked for spamming",
                                                                    "IP address has been blocked",
                                                                    "blocked using blocklist",
                                                                    "denied by policy",
                                                                    "rejected as spam",
                                                                    "blocked using", });
                                  if( pos >= 0) {
                                      typeMessage = MailStatus.mailBloquerParAntispam;
                                      
                                  } else {
                                      pos = diagnostic.rechercheIgnoreCase(0, " \r\n",
                                      new String[] {"recipient unknown",
                                                    "no mailbox here by that name",
                                                    "unknown user account",
                                                    "no such user",
                                                    "no such recipient",
                                                    "user unknown",
                                                    "invalid recipient",
                                                    "mailbox not found",
                                                    "invalid address",
                                                    "5.1.1",
                                                    "there is no mailbox for",
                                                    "not a known user",
                                                    "doesn't have a yahoo.",
                                                    "550 addresses failed"});
                                      if( pos >= 0) {
                                          typeMessage = MailStatus.mailUtilisateurInconnu;
                                      } else {
                                          pos = diagnostic.rechercheIgnoreCase(0, " \r\n",
                                              new String[] {"too many errors from your ip",
                                                            "mailbox unavailable",
                                                            "address rejected",
                                                            "delivery temporarily suspende"} ); 

                                          if( pos >= 0) {
                                              typeMessage = MailStatus.mailUndelivered;
                                          }
                                      }
                                  }
                              }
                          }
                      }
                }
                if (idMail.argvalue == -1
                 && StringFct.isNullOrEmpty( emailOrigine)
                ) 
                {
                    // The address is decoded from the first Diagnostic-Code value, from offset 0.
                    emailOrigine = updateStat.decodeEmail(diag[0], 0);
                }
                
              }
            }
          }

          // A specific DSN type ends classification; inconnu or mailUndelivered falls through to
          // the subject rules, which may refine it.
          if( typeMessage != MailStatus.mailUndelivered && typeMessage != MailStatus.inconnu) break;
      }
      
      // Subject rules, in order: bulk filter, mailbox over quota, absence, unknown user, then
      // generic failure words.
      posBalise = chercheBalises(titreMsg, 0, "bulk email filter");
      if( posBalise != -1)
      {
        typeMessage = MailStatus.mailBloquerParAntispam;
        break;
      }

      posBalise = chercheBalises(titreMsg, 0, "mailbox over the quota");
      if( posBalise != -1)
      {
        typeMessage = MailStatus.mailOverQuota;
        break;
      }

      posBalise = chercheBalises(titreMsg, 0, "out of office", "absence ");
      if( posBalise != -1)
      {
        typeMessage = MailStatus.mailAbsence;
        break;
      }

      posBalise = chercheBalises(titreMsg, 0, "user unknown");
      if( posBalise != -1)
      {
        typeMessage = MailStatus.mailUtilisateurInconnu;
        break;
      }

      // A generic failure subject gives mailUndelivered, or mailWarningTemporaire when 'delivery
      // status' appears; the body is then searched for more specific causes, first group wins, and
      // a match replaces the subject-based type.
      posBalise = chercheBalises(titreMsg, 0, "unable to deliver", "undeliver", "failure", "non_remis", "echec", "\u00e9chec", "returned", "deamon",
              "delivery failed", "non remis", "could not be delivered", "delivery status", " not delivered");
      if( posBalise != -1)
      {
        if( chercheBalises( titreMsg, 0, "delivery status") != -1) {
          typeMessage = MailStatus.mailWarningTemporaire;
        } else {
          typeMessage = MailStatus.mailUndelivered;
        }

        posBalise = ligneTmp.rechercheIgnoreCase(0, filtreAvecEspace, 
          new String[]{"recipientunknown", "nomailboxherebythatname", "unknownuseraccount", "userdoesn'thave",
            "nosuchuser", "userunknown", "userisunknown", "invalidrecipient", "#5.1.1",
            "mailboxnotfound", "status:5.1.1", "550-5.1.1", "5505.1.1", "5.1.1unknow", "recipientnameisnotrecognized"});
        if( posBalise != -1)
        {
          typeMessage = MailStatus.mailUtilisateurInconnu;
          break;
        }

        posBalise = ligneTmp.rechercheIgnoreCase(0, filtreAvecEspace, 
          new String[]{"said:552", "quotadepasse", "overquota", "#5.2.2", "mailboxisfull" });
        if( posBalise != -1)
        {
          typeMessage = MailStatus.mailOverQuota;
          break;
        }

        posBalise = ligneTmp.rechercheIgnoreCase(0, filtreAvecEspace, 
          new String[]{"unabletorelay", "relayingdenied", "can'trelaymail" });
        if( posBalise != -1)
        {
          typeMessage = MailStatus.mailRelayageInterdit;
          break;
        }

        posBalise = ligneTmp.rechercheIgnoreCase(0, filtreAvecEspace, 
          new String[]{"550requestedactionnottaken:mailboxunavailable", "inactivemailbox", "accounthasbeendisabled",
            "maildudestinataireestarchivee"});
        if( posBalise != -1)
        {
          typeMessage = MailStatus.mailInactif;
          break;
        }

          posBalise = ligneTmp.rechercheIgnoreCase(0, filtreAvecEspace, 
            new String[]{"blockedusing", "blacklisted", "spamdetected", "rejectedforpolicyreasons", 
            "ipisblocked", "rejectedasspam", "identifiedasspam"});
          if( posBalise != -1)
          {
            typeMessage = MailStatus.mailBloquerParAntispam;
            break;
          }

          posBalise = ligneTmp.rechercheIgnoreCase(0, filtreAvecEspace, 
              new String[]{"hostnotfound", "associatedwithhostname", "nameserviceerror",
                "nameorservicenotknown"});
            if( posBalise != -1)
            {
              typeMessage = MailStatus.mailHostInconnu;
              break;
            }
      }

      // 'mail delayed' gives mailWarningTemporaire, which the caller only deletes; no break is
      // needed because this is the last rule.
      posBalise = chercheBalises(titreMsg, 0, "mail delayed");
      if( posBalise != -1)
      {
        typeMessage = MailStatus.mailWarningTemporaire;
        // ne marque pas le desinscrit
      }
      
    } while( false); 
      // fin recech nl type de mail

      if( typeMessage != MailStatus.inconnu
       && StringFct.isNullOrEmpty( emailOrigine)
       && StringFct.isNotNullOrEmpty( contenuMsgOrigine)
       && idMail.argvalue == -1) 
      {
        // The address is searched in the original message text starting 200 characters before the
        // last tag position found. Failing that, the search starts at the first 'to: ', or at 0,
        // and decodes from the first 'to: ', 'copy of the message' or 'your message' marker.
        emailOrigine = updateStat.decodeEmail(contenuMsgOrigine, posBalise - 200);
        
        if( StringFct.isNullOrEmpty( emailOrigine) && ligneTmp != null) { 
          // en recherchant le "to" ca va au plus vite
          SuperString ligneOrigine = new SuperString( contenuMsgOrigine);
          posBalise = ligneOrigine.rechercheIgnoreCase( 0, filtre, new String[]{"to: "});
          if( posBalise==-1)
            posBalise = 0;
          posBalise = ligneOrigine.rechercheIgnoreCase( posBalise, filtre, new String[]{"to: ", "copy of the message", "your message"});
          emailOrigine = updateStat.decodeEmail( contenuMsgOrigine, posBalise);
        }
      }
      
      if( noSuivi.argvalue == -1
          && typeMessage != MailStatus.mailTracking
          && typeMessage != MailStatus.inconnu
        )
      {
        // In the lowercased body, the text from 'list-unsubscribe' onward supplies the tracking
        // number and, if still missing, the email id.
        int posUnsub = contenu.indexOf("list-unsubscribe");
        if( posUnsub != -1) {
            String strTmp = contenu.substring(posUnsub);
            noSuivi.argvalue = updateStat.decodeNoSuiviListUnsubscribe(strTmp);
            if (idMail.argvalue == -1) {
                idMail.argvalue = updateStat.decodeIdMailListUnsubscribe(strTmp);
            }
        }

        // Last resort: the newest campaigns are searched by email id, or UpdateStat searches by
        // address.
        if( noSuivi.argvalue == -1) {
          if( idMail.argvalue != -1)
            noSuivi.argvalue = rechercheNoSuiviAvecStatusZero( idMail.argvalue);
          else if( !StringFct.isNullOrEmpty( emailOrigine))
            noSuivi.argvalue = updateStat.rechercheNoSuiviAvecStatusZero( emailOrigine);
        }
      }
      
      // With an address and a tracking number, the email id is looked up in that campaign's detail
      // statistics table.
      if( idMail.argvalue == -1 
       && !StringFct.isNullOrEmpty( emailOrigine)
       && noSuivi.argvalue != -1) {
        idMail.argvalue = rechercheIdEmailAvecEmail( emailOrigine, noSuivi.argvalue);
      }
      
      // The address is looked up by email id only when none was extracted; otherwise the extracted
      // value, possibly empty or null, is returned as is.
      if( StringFct.isNullOrEmpty( emailOrigine) && idMail.argvalue != -1 && noSuivi.argvalue != -1){
          Routage routage = stockage.getRoutage( noSuivi.argvalue);
          if( routage != null) {
            String nomTableDetStat = routage.getNomTableDetStatCampagne( noSuivi.argvalue);
            if( sgbd.isTableExist( nomTableDetStat))
              email.argvalue = updateStat.rechercheMailAvecIdEmail( idMail.argvalue, noSuivi.argvalue, nomTableDetStat, routage);
          }
      }
      else
        email.argvalue = emailOrigine;
            

      return( typeMessage);
  }
 
  /**
   * Passes the tracking mail's text to UpdateStat; the DSN and original-message outputs are filled
   * but not read. Errors are logged, and the caller still deletes the message.
   */
  public void flagTracking( Message message) 
  {
    try {
      RefObject<MessageHeaders> headers = new RefObject<>(null);
      RefObject<MessageHeaders> headersOrigine = new RefObject<>(null);
      RefObject<DeliveryStatus> deliveryStatus = new RefObject<>(null);
      RefObject<Message> messageOrigineVide = new RefObject<>(null);
      RefObject<String> msgAttache = new RefObject<>(null);
      String msg = compteEmailTracking.getContent(message, deliveryStatus, headers, headersOrigine, messageOrigineVide, msgAttache);
      updateStat.flagTracking( msg);
    } catch (SQLException | IOException | MessagingException ex) {
      LoggerAppli.log(ex);
    }
  }

  /**
   * Returns the index of the first phrase, in argument order, found at or after posDepart, not the
   * earliest position among them. Example: in 'absence / out of office' with 'out of office' then
   * 'absence ', the result is 10, not 0. With no phrase found, or none given, it returns -1.
   */
  private int chercheBalises( String chaine, int posDepart, String... strings)
  {
    int ret = -1;
    for( String str : strings) {
      ret = chaine.indexOf( str, posDepart);
      if( ret != -1)
        break;
    }
    return( ret);
  }

  /**
   * Returns the 'Indice Email' of the first row whose Email equals the address in campaign
   * idCampagne's detail table, with the routing's filter appended; -1 when the routing or table is
   * missing, no row matches or a SQL error occurs.
   */
  private Integer rechercheIdEmailAvecEmail( String email, int idCampagne)
  {
    int ret = -1;
    try {
      Routage routage = stockage.getRoutage( idCampagne);
      if( routage != null) {
        String nomTableDetStat = routage.getNomTableDetStatCampagne( idCampagne);
        if( sgbd.isTableExist( nomTableDetStat))
        {
          String requete = String.format( "select * from [%s] where [Email] = %s %s"
                  , nomTableDetStat
                  , sgbd.convertSQLTxt(email)
                  , routage.getFiltreIdSuiviAndSQL());   
          ResultSet pQueryEnt = sgbd.ouvreQuery( requete);
          if( pQueryEnt.next()) {
            ret = pQueryEnt.getInt( "Indice Email");
          }
          sgbd.fermeQuery( pQueryEnt);
        }
      }
    } catch (SQLException ex) {
      LoggerAppli.log(ex);
    }
    return( ret);
  }
  
  /**
   * Seulement 20 derniere campagne 
   **/
  private Integer rechercheNoSuiviAvecStatusZero( Integer idEmail)
  {    
    // Walks campaign ids downward from the [Indice Suivi] value in [Compteurs], at most 20 of them
    // and never below 0, and returns the first whose detail table has a row with this email id
    // under the routing filter. Example: 105 checks 105 down to 86; 5 checks 5 down to 0. Returns
    // -1 for an id of -1, a null counter, no match or a SQL error.
    int ret = -1;
    if( idEmail != -1)
    {
      try {
        Integer idCampagne = sgbd.getInt( "select [Indice Suivi] from [Compteurs]");
        if( idCampagne != null) {
          for( int id = idCampagne ; id > (idCampagne - 20) && id >= 0 ; id--) {
            Routage routage = stockage.getRoutage( id);
            if( routage != null) {
              String nomTableDetStat = routage.getNomTableDetStatCampagne( id);
              if( sgbd.isTableExist( nomTableDetStat)) {
                String requete = String.format( "select * from [%s] where [Indice Email] = %d %s"
                        , nomTableDetStat
                        , idEmail
                        , routage.getFiltreIdSuiviAndSQL());   
                if( sgbd.countSQL( requete) > 0) 
                {
                  ret = id;
                  break;
                }
              }
            }
          }
        }
      } catch (SQLException ex) {LoggerAppli.log(ex);}
    }
    return( ret);
  }
  
  /**
   * Decodes the tracking number from the first List-Unsubscribe value, unchanged in case; -1 when
   * the header is absent or decoding throws NumberFormatException.
   */
  private int decodeNoSuiviDansHeader(Message message) {
    int ret = -1;
      try {
        String[] headers = message.getHeader("List-Unsubscribe");
        if( headers != null){
          String xmailer = headers[0];
          ret = updateStat.decodeNoSuiviListUnsubscribe(xmailer);
        }
      } catch (NumberFormatException |MessagingException ex1) {
        LoggerAppli.log(ex1);
      }        
    return ret;    
  }

  /**
   * Same header as above, but lowercased before the email id is decoded.
   */
  private int decodeIdEmailDansHeader(Message message) {
    int ret = -1;
    try {
      String[] headers = message.getHeader("List-Unsubscribe");
      if( headers != null){
        String xmailer = headers[0].toLowerCase();
        ret = updateStat.decodeIdMailListUnsubscribe(xmailer);
      }
    } catch (NumberFormatException |MessagingException ex1) {
      LoggerAppli.log(ex1);
    }        
    return ret;    
  }

  /**
   * Prefers Original-Recipient over Final-Recipient; all values of the chosen field are joined and
   * decoded from offset 0. Returns null when the header block or both fields are missing.
   */
  private String getEmailOrigineFromInternetHeader(InternetHeaders internetHeader) 
  {
      String ret = null;
      if( internetHeader != null) {
          String[] rcp = internetHeader.getHeader("Original-Recipient");
          if (rcp == null) {
            rcp = internetHeader.getHeader("Final-Recipient");
          }

          if (rcp != null) {
            ret = updateStat.decodeEmail(StringFct.stringArrayToString(rcp), 0);
          }
      }
      return( ret);
  }
}
