/*
 * Coordinates locks shared between workstations through database columns. Each lock holds the
 * workstation name from ParamsAppliM4UClient.getNomPosteRoutage(). Per-message locks (edit
 * message, send, edit recipients) live in the Messages table, and global locks (campaign status
 * update, mail pop, tracking fetch) live in the Locks table. A lock is taken by an UPDATE that
 * only matches an empty or NULL column, so the affected-row count says whether this workstation
 * won it; it is released by an UPDATE that only matches its own name. Instance fields remember
 * what this object holds, so lock and unlock calls must be paired on the same instance. When an
 * owner frame is set, refusals show a translated message naming the holder.
 */
package Appli;

import Datas.Campagne;
import Datas.Lock;
import Datas.ParamsAppliM4UClient;

import IHM.MessageBox;

import Langues.Trd;

import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import syslog.LoggerAppli;

public class VerrousAppli {

    /**
     * Set once verrouilleDestinatairesMessage has taken the VerrouEditDest lock. While it is true,
     * a further lock call returns false without querying, and only then does the unlock method
     * issue its UPDATE.
     */
    private boolean isEditionDestinataireVerrouille;
    /**
     * Same role for the send lock: set by verrouillePreparationEnvoieMessage and cleared by
     * deverrouillePreparationEnvoieMessage.
     */
    private boolean isEnvoieMessageVerrouille;
    /**
     * Lock columns of the Messages table; each holds the name of the workstation holding that
     * lock, and an empty string or NULL means free.
     */
    private final String nomChampVerrouEditMsg = "VerrouEditMsg";
    private final String nomChampVerrouSendMsg = "VerrouSendMsg";
    private final String nomChampVerrouEditDest = "VerrouEditDest";

    /**
     * Locks table column pairs: the holder name plus a DT timestamp column written when the lock
     * is taken and read by the 4-hour timeout check.
     */
    private final String nomChampVerrouMajStatusCampagnes = "UpdateCampaignState";
    private final String nomChampVerrouDTMajStatusCampagnes = "DTUpdateCampaignState";

    public final String nomChampVerrouPopEmail = "PopEmail";
    public final String nomChampVerrouDTPopEmail = "DTPopEmail";

    public final String nomChampVerrouGetTracking = "GetTracking";
    public final String nomChampVerrouDTGetTracking = "DTGetTracking";

    private final String nomUtilisateur; //nom du poste, utilisé comme valeur des verrous
    private JFrame owner;
    private final Stockage_2 stockage;
    /**
     * Id of the campaign whose VerrouEditMsg lock this instance holds, or null when none is held.
     */
    Integer idCampagneVerrouille;

    public VerrousAppli(Stockage_2 stockage) {
        this.stockage = stockage;
        this.idCampagneVerrouille = null;
        this.isEditionDestinataireVerrouille = false;
        this.isEnvoieMessageVerrouille = false;
        this.nomUtilisateur = ParamsAppliM4UClient.getNomPosteRoutage();
    }

    /**
     * Lets a caller start with idCampagneVerrouille already set, so verrouilleEditionMessage
     * treats that campaign as locked without a query and deverrouilleEditionMessage will release
     * it.
     */
    public VerrousAppli(Stockage_2 stockage, Integer idCampagneVerrouille) {
        this.stockage = stockage;
        this.idCampagneVerrouille = idCampagneVerrouille;
        this.isEditionDestinataireVerrouille = false;
        this.isEnvoieMessageVerrouille = false;
        this.nomUtilisateur = ParamsAppliM4UClient.getNomPosteRoutage();
    }

    /**
     * Without an owner, the explanatory message boxes are skipped, and the "campaign in sending
     * list" branches of the lock methods return true instead of refusing.
     */
    public void initOwner(JFrame owner) {
        this.owner = owner;
    }

    //supprime tous les verrous de messages établis par ce poste
    public final void deleteVerrousMessagesDeCePoste() {
        // Each column is cleared by its own UPDATE because the WHERE must match this workstation's
        // name in that same column; locks held by other workstations stay untouched. SQL errors
        // are only logged.
        if (stockage.getSGBD() != null)
        {
            try {
                //suppression des verrous
                stockage.getSGBD().execSQLFormat("update [Messages] set [%s] = '' where [%s] = %s", nomChampVerrouEditMsg, nomChampVerrouEditMsg, stockage.getSGBD().convertSQLTxt(nomUtilisateur));
                stockage.getSGBD().execSQLFormat("update [Messages] set [%s] = '' where [%s] = %s", nomChampVerrouSendMsg, nomChampVerrouSendMsg, stockage.getSGBD().convertSQLTxt(nomUtilisateur));
                stockage.getSGBD().execSQLFormat("update [Messages] set [%s] = '' where [%s] = %s", nomChampVerrouEditDest, nomChampVerrouEditDest, stockage.getSGBD().convertSQLTxt(nomUtilisateur));
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    @Deprecated
    public void raz() {
        if (stockage.getSGBD() != null) {
            try {
                // Clears all three lock columns on every message row, whichever workstation holds
                // them.
                stockage.getSGBD().execSQL("update [Messages] set [VerrouEditMsg] = '', [VerrouSendMsg]='', [VerrouEditDest]=''");
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * supprime le verrou de mise à jour des statuts de campagnes si le timeout (4h) est atteint
     */
    public void deverrouilleVerrousEnTimeout() {
        deverrouilleSiTimeout(this.nomChampVerrouMajStatusCampagnes, this.nomChampVerrouDTMajStatusCampagnes);
    }

    /**
     * supprime un verrou si son timeout est atteint
     *
     * @param nomChampVerrou
     * @param nomChampDTVerrou
     */
    private void deverrouilleSiTimeout(String nomChampVerrou, String nomChampDTVerrou) {
        if (stockage.getSGBD() != null) {
            try {
                // The query has no WHERE clause, so it reads the timestamp of the Locks table as a
                // whole.
                Date dateLock = stockage.getSGBD().getTimeStamp(String.format("select [%s] from [Locks]", nomChampDTVerrou));
                // A null timestamp means the lock is free (deverrouilleChampLockTable writes
                // NULL), so nothing is done.
                if (dateLock != null) {
                    // Elapsed minutes come from integer division and are compared with 240. For
                    // example, a lock taken 4h00m59s ago gives 240 minutes and is kept, while one
                    // taken 4h01m ago gives 241 and is cleared.
                    boolean diffTimeSup4h = (((new Date()).getTime() - dateLock.getTime()) / 1000 / 60) > (60 * 4);
                    if (diffTimeSup4h) {
                        // Clears both holder and timestamp, whichever workstation held the lock.
                        stockage.getSGBD().execSQLFormat("update [Locks] set [%s]= '', [%s]=NULL", nomChampVerrou, nomChampDTVerrou);
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    public boolean verrouilleEditionMessage(Campagne campagne, boolean affcause) {
        boolean ret = false;
        // Already holding this campaign's edit lock: succeed with no database round-trip. If a
        // different campaign is held, the new lock is tried and, on success, replaces
        // idCampagneVerrouille.
        if ((idCampagneVerrouille != null && campagne != null && campagne.idCampagne.get().equals(idCampagneVerrouille))) {
            ret = true;
        } else {
            if (campagne != null) {
                // The campaign id is passed as the message index, so campaign and message share
                // one id in the Messages table.
                if (verrouilleChampMessage(nomChampVerrouEditMsg, null, campagne.idCampagne.get())) {
                    ret = true;
                    idCampagneVerrouille = campagne.idCampagne.get();
                } else {
                    if (affcause) {
                        affCauseVerrouillage(campagne, nomChampVerrouEditMsg);
                    }
                }
            } else {
                // A null campaign counts as success: there is nothing to lock.
                ret = true;
            }
        }
        return ret;
    }

    public boolean deverrouilleEditionMessage() {
        boolean ret = false;
        // idCampagneVerrouille is only cleared when the UPDATE changed a row. If the column no
        // longer holds this workstation's name, false is returned and the id stays set.
        if (idCampagneVerrouille != null) {
            if (deverrouilleChampMessage(nomChampVerrouEditMsg, idCampagneVerrouille)) {
                idCampagneVerrouille = null;
                ret = true;
            }
        } else {
            // Nothing is held, so there is nothing to release.
            ret = true;
        }
        return ret;
    }

    /**
     * Compare-and-set on one column of one message row: it succeeds only if the column is empty or
     * NULL and the extra condition holds. Of two racing workstations, one changes a row and the
     * other none. A column already holding this workstation's own name is not empty, so re-locking
     * fails.
     */
    boolean verrouilleChampMessage(String nomChampVerrou, String condition, int indiceMessage) {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        // A non-empty condition is joined with "and"; for example "(x=1)" yields "... IS NULL) and
        // (x=1)". Null or empty adds nothing.
        if (condition != null && condition.length() > 0) {
            condition = "and " + condition;
        } else {
            condition = "";
        }
        String requete = String.format("update [Messages] set [%s] = %s where [Indice Message] = %d and ([%s] = '' or [%s] IS NULL) %s", nomChampVerrou, stockage.getSGBD().convertSQLTxt(nomUtilisateur), indiceMessage, nomChampVerrou, nomChampVerrou, condition);
        try {
            // Success rests only on the affected-row count; an SQL error is logged and reported as
            // not locked.
            ret = stockage.getSGBD().execSQL(requete) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(VerrousAppli.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }

    boolean deverrouilleChampMessage(String nomChampVerrou, int indiceMessage) {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        if (stockage.getSGBD() != null) {
            // Clears the column only while it still holds this workstation's name, so another
            // workstation's lock is never released here.
            String requete = String.format("update [Messages] set [%s] = '' where [Indice Message] = %d and [%s] = %s", nomChampVerrou, indiceMessage, nomChampVerrou, stockage.getSGBD().convertSQLTxt(nomUtilisateur));
            try {
                ret = stockage.getSGBD().execSQL(requete) > 0;
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }

    /**
     * Package-level wrappers pair each global lock with its timestamp column and pass an empty
     * condition.
     */
    boolean verrouilleMajStatusCampagnes() {
        return verrouilleChampLockTable(nomChampVerrouMajStatusCampagnes, nomChampVerrouDTMajStatusCampagnes, "");
    }

    boolean deverrouilleMajStatusCampagnes() {
        return deverrouilleChampLockTable(nomChampVerrouMajStatusCampagnes, nomChampVerrouDTMajStatusCampagnes);
    }

    boolean verrouillePopEmail() {
        return verrouilleChampLockTable(nomChampVerrouPopEmail, nomChampVerrouDTPopEmail, "");
    }

    boolean deverrouillePopEmail() {
        return deverrouilleChampLockTable(nomChampVerrouPopEmail, nomChampVerrouDTPopEmail);
    }

    boolean verrouilleGetTracking() {
        return verrouilleChampLockTable(nomChampVerrouGetTracking, nomChampVerrouDTGetTracking, "");
    }

    boolean deverrouilleGetTracking() {
        return deverrouilleChampLockTable(nomChampVerrouGetTracking, nomChampVerrouDTGetTracking);
    }
    
    /**
     * Same compare-and-set as verrouilleChampMessage but on the Locks table with no row filter. It
     * also stamps the current date into the DT column for the timeout check. condition must be
     * non-null, since length() is called on it.
     */
    private boolean verrouilleChampLockTable(String nomChampVerrou, String nomChampDTVerrou, String condition) {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        if (condition.length() > 0) {
            condition = "and " + condition;
        }
        String requete = "";
        try {
            // The query is built before execution so the catch block can retry the same text.
            requete = String.format("update [Locks] set [%s]=%s,[%s]=%s where ([%s] = '' or [%s] IS NULL) %s",
                    nomChampVerrou, stockage.getSGBD().convertSQLTxt(nomUtilisateur),
                    nomChampDTVerrou, stockage.getSGBD().convertSQLTxt(new Date()),
                    nomChampVerrou, nomChampVerrou, condition);
            ret = stockage.getSGBD().execSQL(requete) > 0;
        } catch (SQLException ex) {
            //il est possible que la table n'existe pas, ou que la ligne n'existe pas
            if (!stockage.getSGBD().isTableExist("Locks")) {
                //la table n'existe pas
                try {
                    if (stockage.getSGBD().majFormatTable(new Lock()) && stockage.getSGBD().countSQL("Locks") == 0) {
                        //la table est vide donc on insère une ligne (qui vaut pour tout le monde)
                        Lock lock = new Lock();
                        stockage.getSGBD().insert(lock);
                    }
                    ret = stockage.getSGBD().execSQL(requete) > 0;
                } catch (SQLException ex1) {
                    LoggerAppli.log(ex1);
                }
            }
            LoggerAppli.log(ex);
        }
        return ret;
    }

    private boolean deverrouilleChampLockTable(String nomChampVerrou, String nomChampDTVerrou) {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        if (stockage.getSGBD() != null) {
            // Clears holder and timestamp only when this workstation is the holder.
            String requete = String.format("update [Locks] set [%s] = '',[%s]=NULL where [%s] = %s",
                    nomChampVerrou,
                    nomChampDTVerrou,
                    nomChampVerrou, stockage.getSGBD().convertSQLTxt(nomUtilisateur));
            try {
                ret = stockage.getSGBD().execSQL(requete) > 0;
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }

    /**
     * Checks the campaign of ParamsAppliM4UClient.messageEnCoursStatic through Stockage_2 and
     * returns false when no current message is set. A true result with a non-null parent also
     * shows a refusal message.
     */
    public boolean isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(Component parentComponent) {
        boolean ret = false;
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            ret = stockage.isCampagneEnCoursDEnvoiOuSuspendu(ParamsAppliM4UClient.messageEnCoursStatic.idCampagne.get());
        }
        if (ret && parentComponent != null) {
            MessageBox.showMessage(parentComponent, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
        }
        return ret;
    }

    /**
     * Same pattern as the previous check, but for a campaign waiting for transfer.
     */
    public boolean isCampagneMessageEncoursEnAttenteDeTransfert(Component parentComponent) {
        boolean ret = false;
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            ret = stockage.isCampagneMessageEncoursEnAttenteDeTransfert(ParamsAppliM4UClient.messageEnCoursStatic.idCampagne.get());
        }

        if (ret && parentComponent != null) {
            MessageBox.showMessage(parentComponent, Trd.getStrApp("OperationInterditeCampagneEnAttenteDeTransfert"));
        }

        return ret;
    }

    /**
     * retourne vrai si au moins une campagne est en cours d'envoi (status <9),
     * pour ce poste dans la version Entreprise
     *
     * @return
     * @throws SQLException
     */
    boolean isCampagnesEnCoursDEnvoi() throws SQLException {
        boolean ret;
        if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
            // Status below 9 counts as still sending, and rows with a non-positive Indice Suivi
            // are ignored. With M4UENT only this workstation's rows count; otherwise all rows do.
            ret = stockage.getSGBD().countSQL("select [Indice Suivi] from [Ent_Suivis] where [Status] < 9 and [Indice Suivi] > 0 and [Poste] =" + stockage.getSGBD().convertSQLTxt(nomUtilisateur)) > 0;
        } else {
            ret = stockage.getSGBD().countSQL("select [Indice Suivi] from [Ent_Suivis] where [Status] < 9 and [Indice Suivi] > 0") > 0;
        }
        return ret;
    }

    /**
     * retourne vrai si au moins une campagne est en cours d'envoi (status <9),
     * pour ce poste dans la version Entreprise, et si ce n'est pas en ASP
     *
     * @return
     * @throws SQLException
     */
    boolean isCampagnesModeLocalEnCoursDEnvoi() throws SQLException {
        boolean ret;
        if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
            // Adds SendViaASP=0, so only rows not sent through ASP are counted.
            ret = stockage.getSGBD().countSQL("select [Indice Suivi] from [Ent_Suivis] where [Status] < 9 and [Indice Suivi] > 0 and [SendViaASP]=0 and [Poste] =" + stockage.getSGBD().convertSQLTxt(nomUtilisateur)) > 0;
        } else {
            ret = stockage.getSGBD().countSQL("select [Indice Suivi] from [Ent_Suivis] where [Status] < 9 and [Indice Suivi] > 0 and [SendViaASP]=0") > 0;
        }
        return ret;
    }

    /**
     * retourne vrai si au moins une campagne est en cours d'envoi ou suspendue
     * tous postes confondus
     *
     * @return
     * @throws SQLException
     */
    boolean isCampagnesEnCoursDEnvoiOuSuspenduTousPostesConfondus() throws SQLException {
        boolean ret = false;
        // Uses <= 9, unlike the other checks, so rows with status exactly 9 are counted too; the
        // workstation is not filtered.
        if (stockage.getSGBD().countSQL("select [Indice Suivi] from [Ent_Suivis] where [Status] <= 9 and [Indice Suivi] > 0") > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * retourne true si la campagne de la liste des envois est en cours d'envoi
     * ou prête à partir
     *
     * @param indiceMessage
     * @return
     */
    boolean isCampagneEnCoursDEnvoi(int indiceMessage) {
        boolean ret = false;
        // Looks at a single message with status below 9. An SQL error is logged and treated as not
        // sending.
        String filtre = String.format("[Indice Message] = %d and [Status] <9 ", indiceMessage);
        try {
            if (stockage.getSGBD().countSQLFiltre("Ent_Suivis", filtre) > 0) {
                ret = true;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * vérouille la modif des destinataires la campagne
     *
     * @return
     */
    public boolean verrouilleDestinatairesMessage() {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        // Returns false without querying when no database is available or when this instance
        // already holds the recipients lock.
        if (stockage.getSGBD() != null && !isEditionDestinataireVerrouille) {
            // Reads the current message from the static ParamsAppliM4UClient.messageEnCoursStatic,
            // which must be set here or a NullPointerException follows.
            if (!isCampagneEnCoursDEnvoi(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage())) {
                // Recipients can be locked only while the send lock is free or held by this same
                // workstation. A workstation preparing the send may still edit recipients; another
                // may not.
                String condition = String.format("( [%s] ='' or [%s] IS NULL or [%s] = %s)", nomChampVerrouSendMsg, nomChampVerrouSendMsg, nomChampVerrouSendMsg, stockage.getSGBD().convertSQLTxt(nomUtilisateur));
                if (verrouilleChampMessage(nomChampVerrouEditDest, condition, ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage())) {
                    ret = true;
                    isEditionDestinataireVerrouille = true;
                } else {
                    affCauseVerrouillage(ParamsAppliM4UClient.messageEnCoursStatic, nomChampVerrouEditDest);
                }
            } else {
                //la campagne est en cours d'envoi
                if (owner != null) {
                    MessageBox.showMessage(owner, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public boolean deverrouilleDestinatairesMessage() {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        if (stockage.getSGBD() != null) {
            if (isEditionDestinataireVerrouille) {
                // Uses the current message's id, so the current message must still be the one that
                // was locked; otherwise the UPDATE targets another row.
                if (deverrouilleChampMessage(nomChampVerrouEditDest, ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage())) {
                    ret = true;
                    isEditionDestinataireVerrouille = false;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * vérouille la préparation d'envoi, retourne vrai si le verrouillage est
     * ok, càd si la campagne n'est pas en cours d'envoi et si le message et les
     * destinataires ne sont pas en cours de modif.
     */
    boolean verrouillePreparationEnvoieMessage(Stockage_2 stockage) {
        boolean ret = false;
        if (!isEnvoieMessageVerrouille) {
            if (!stockage.isCampagneEnCoursDEnvoiOuSuspendu(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage())) {
                if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
                    return true; //le verrouillage n'a d'existence que dans la version Entreprise
                }
                // The send lock requires both the edit-message and edit-recipients locks to be
                // free, including locks held by this workstation itself.
                String condition = String.format(" ([%s] ='' or [%s] IS NULL) and ([%s] ='' or [%s] IS NULL)", nomChampVerrouEditMsg, nomChampVerrouEditMsg, nomChampVerrouEditDest, nomChampVerrouEditDest);
                if (verrouilleChampMessage(nomChampVerrouSendMsg, condition, ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage())) {
                    ret = true;
                    isEnvoieMessageVerrouille = true;
                } else {
                    affCauseVerrouillage(ParamsAppliM4UClient.messageEnCoursStatic, nomChampVerrouEditMsg);
                }
            } else {
                //la campagne est en cours d'envoi
                if (owner != null) {
                    MessageBox.showMessage(owner, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * déverrouille la préparation d'envoi
     */
    boolean deverrouillePreparationEnvoieMessage() {
        boolean ret = false;
        if (ParamsAppliM4UClient.versionM4U != ParamsAppliM4UClient.VersionM4U.M4UENT) {
            return true; //le verrouillage n'a d'existence que dans la version Entreprise
        }
        // Like the recipients unlock, this uses the current message's id, which must match the
        // message that was locked.
        if (isEnvoieMessageVerrouille) {
            if (deverrouilleChampMessage(nomChampVerrouSendMsg, ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage())) {
                ret = true;
                isEnvoieMessageVerrouille = false;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * True when anyone, this workstation included, holds the send lock on the current message; a
     * missing row gives false. A message is shown when an owner is set.
     */
    boolean isPreparationEnvoieMessage() {
        boolean ret = false;
        ResultSet tMessages;
        try {
            tMessages = stockage.getSGBD().ouvreQuery("select * from [Messages] where [Indice Message] = " + ParamsAppliM4UClient.messageEnCoursStatic.getIdStr());
            if (tMessages.next()) {
                ret = !(StringFct.isNullOrEmpty(tMessages.getString(nomChampVerrouSendMsg)));
                if (ret && owner != null) {
                    String msgErr = Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois");
                    MessageBox.showMessage(owner, msgErr);
                }
            }
            stockage.getSGBD().fermeQuery(tMessages);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Reads the campaign's row to explain a refusal. The edit-message holder is named first,
     * skipped when explaining a recipients lock, then the recipients holder; otherwise the
     * campaign is said to be in the sending list. A missing row or SQL error keeps the generic
     * message, which is still shown.
     */
    void affCauseVerrouillage(Campagne campagne, String nomChampVerrou) {
        if (owner != null) {
            String msgErr = Trd.getStrApp("OperationInterditeMessageEnCoursDeModification");
            ResultSet tMessages;
            if (campagne != null) {
                try {
                    tMessages = stockage.getSGBD().ouvreQuery("select * from [Messages] where [Indice Message] = " + campagne.getIdStr());
                    if (tMessages.next()) {
                        if (!nomChampVerrou.equals(nomChampVerrouEditDest) && !(StringFct.isNullOrEmpty(tMessages.getString(nomChampVerrouEditMsg)))) {
                            msgErr = Trd.getStrApp("OperationInterditeMessageEnCoursDeModificationPar") + " " + tMessages.getString(nomChampVerrouEditMsg);
                        } else if (!(StringFct.isNullOrEmpty(tMessages.getString(nomChampVerrouEditDest)))) {
                            msgErr = Trd.getStrApp("OperationInterditeDestinatairesEnCoursDeModificationPar") + " " + tMessages.getString(nomChampVerrouEditDest);
                        } else {
                            msgErr = Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois");
                        }
                    }
                    stockage.getSGBD().fermeQuery(tMessages);
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
            MessageBox.showMessage(owner, msgErr);
        }
    }

    /**
     * Reads the named column of ParamsGenerauxAppli and appends the holder's name when non-empty.
     * The box is shown only if the query succeeds.
     */
    void affCauseVerrouillageParamsGenerauxAppli(String nomChampVerrou) {
        if (owner != null) {
            ResultSet tParam;
            try {
                String msgErr = Trd.getStrApp("OperationEnCoursSurUnAutrePoste");
                tParam = stockage.getSGBD().ouvreQuery("select * from [ParamsGenerauxAppli]");
                if (tParam.next() && !StringFct.isNullOrEmpty(tParam.getString(nomChampVerrou))) {
                    msgErr += " -> " + tParam.getString(nomChampVerrou);
                }
                stockage.getSGBD().fermeQuery(tParam);
                MessageBox.showMessage(owner, msgErr);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Spin lock on the Compteurs table: flips Verrou from 0 to 1, retrying every 10 ms for up to
     * 1000 attempts (about 10 seconds plus query time). After that it returns with no result
     * whether or not the lock was won. Interruptions are logged and the loop goes on. It uses the
     * caller's sgbdTache connection, not stockage.
     */
    void verrouilleChampCompteurs(SGBD sgbdTache) {
        if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
            int i = 0;
            try {
                while (i++ < 1000 && sgbdTache.execSQL("update [Compteurs] set [Verrou]=1 where [Verrou] = 0") == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        LoggerAppli.log(ex);
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    void deverrouilleChampCompteurs(SGBD sgbdTache) {
        if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
            try {
                // Resets Verrou to 0 with no condition, whoever set it.
                sgbdTache.execSQL("update [Compteurs] set [Verrou]=0");
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * donne si l'édition (information générales de la campagne) est verrouillée
     * ou pas, via nomChampVerrouEditMsg
     *
     * @param campagne
     */
    public boolean isEditionMessageVerrouille(Campagne campagne) {
        boolean ret = false;
        ResultSet tMessages;
        try {
            tMessages = stockage.getSGBD().ouvreQuery("select [%s] from [Messages] where [Indice Message] = %d", nomChampVerrouEditMsg, campagne.idCampagne.get());
            if (tMessages.next()) {
                ret = StringFct.isNotNullOrEmpty(tMessages.getString(nomChampVerrouEditMsg)) && !tMessages.getString(nomChampVerrouEditMsg).equals(nomUtilisateur);
                if (ret) {
                    affCauseVerrouillage(campagne, nomChampVerrouEditMsg);
                }
            }
            stockage.getSGBD().fermeQuery(tMessages);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

}
