/*
 * Gathers the fields and logic that routings and campaigns share: message-format flags, local
 * message paths, the SMS text, tracking options and the status codes. Message paths resolve either
 * to the stored local path or to "MsgEdit/<id>/index.html" or "index.txt" under the data
 * directory. calculTailleMessageKo adds up the HTML file, any embedded objects, the text file and
 * the attachments, and returns the total in Ko. getNbCreditParMessage turns that size into an
 * email credit count, or turns the SMS text length into SMS credits.
 */
package Datas;

import Lib.FileFct;
import Lib.StringFct;

import Stockage.Stockage_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import syslog.LoggerAppli;

/**
 * Cette classe permet de mutualiser des champs et traitements ayant le même comportement entre routages et campagnes.
 */
public class RoutageOuCampagne extends Datas_2 {

    /**
     * Status codes: negative values cover transfer and failure states, and 0 to 11 follow the
     * sending lifecycle through to finished or cancelled.
     */
    public static final int campagneNonTransfere = -2;
    public static final int campagneTransfere = -1;
    public static final int campagnePretePourEnvoi = 0;
    public static final int campagneEnCoursDEnvoi = 1;
    public static final int campagneEnAttenteReprise = 2;
    public static final int campagneDmdAnnulation = 8;
    public static final int campagneSuspendu = 9;
    public static final int campagneTerminee = 10;
    public static final int campagneAnnule = 11;
    public static final int campagneEnDefaut = -99;
    public static final int campagneEnDefautAvecStatus = -100;

    public Data<Boolean> isMsgHtml = new Data<Boolean>(this, "Msg HTML", true);
    public Data<Boolean> isMsgTxt = new Data<Boolean>(this, "Msg TXT", false);
    public Data<Boolean> isMsgSMS = new Data<Boolean>(this, "SMSMsg", false);
    public Data<String> cheminMsgHtmlLocal = new Data<String>(this, "Chemin Msg HTML", "");
    public Data<String> cheminMsgTxtLocal = new Data<String>(this, "Chemin Msg TXT", "");
    public Data<String> titre = new Data<String>(this, "Titre", "");
    /**
     * Uses the column name "Indice Message", the same as PieceJointe.idMessage, so the attachment
     * query in calculTailleMessageKo matches on this value.
     */
    public Data<Integer> idCampagne = new Data<Integer>(this, "Indice Message", 0);
    public Data<String> txtSMS = new Data<String>(this, "SMSTxt", 512, "");
    public Data<Boolean> trackingLiens = new Data<Boolean>(this, "TrackingLiens", true);
    public Data<Boolean> readTracking = new Data<Boolean>(this, "ReadTracking", true);
    public Data<Boolean> isGoogleAnalytics = new Data<Boolean>(this, "GoogleAnalytics", false);
    public Data<Boolean> objetsEnLigne = new Data<Boolean>(this, "ObjectsOnline", true);
    public Data<Boolean> isTransactional = new Data<Boolean>(this, "isTransactional", false);

    public RoutageOuCampagne(String nom) {
        super(nom);
    }

    public String getCheminMsgHtml() {
        // In the ASP case the path is built from idCampagne; otherwise the stored local path is
        // returned as is, even when it is empty.
        if (isMsgHtmlASP()) {
            return ParamsAppliM4UClient.getDataDir() + "MsgEdit" + File.separator + idCampagne.get() + File.separator + "index.html";
        } else {
            return cheminMsgHtmlLocal.getTxt();
        }
    }

    public String getCheminMsgTxt() {
        if (isMsgTxtASP()) {
            return ParamsAppliM4UClient.getDataDir() + "MsgEdit" + File.separator + idCampagne.get() + File.separator + "index.txt";
        } else {
            return cheminMsgTxtLocal.getTxt();
        }
    }

    public ContenuMessageHTML getContenuHTML() throws IOException {
        // Parsing is done by the ContenuMessageHTML constructor, and any IOException it throws
        // reaches the caller.
        ContenuMessageHTML res = new ContenuMessageHTML(getCheminMsgHtml());
        return res;
    }

    /**
     * Reads the file as UTF-8 and returns null when it is missing or unreadable; read errors are
     * logged, not thrown.
     */
    public String getContenuTxt() {
        String ret = null;
        try {
            if (FileFct.fileExist(getCheminMsgTxt())) {
                ret = FileFct.readTextFile(getCheminMsgTxt(), new Encodage("utf-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            LoggerAppli.log(ex);
        } catch (FileNotFoundException ex) {
            LoggerAppli.log(ex);
        } catch (IOException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    public Boolean isCampagneEmail() {
        // Every non-SMS record counts as email, even one with both the HTML and text flags off.
        return !isMsgSMS.getBoolean();
    }

    /**
     * Returns a float only because the SMS path computes one; the email path yields a whole count.
     */
    public float getNbCreditParMessage(Stockage_2 stockage_) {
        float nbCreditMsg = 1;
        if (isCampagneEmail()) {
            nbCreditMsg = getNbCreditMail(stockage_);
        } else {
            nbCreditMsg = getNbCreditSMS(txtSMS.get());
        }
        return nbCreditMsg;
    }

    protected int getNbCreditMail(Stockage_2 stockage_) {
        int tailleMessagKo = calculTailleMessageKo(stockage_);
        return getNbCreditMail(tailleMessagKo);
    }

    protected int getNbCreditMail(int tailleMEssageKo) {
        // Integer division gives one credit per started 500 Ko: 499 → 1, 500 → 2, 1000 → 3.
        return tailleMEssageKo / 500 + 1; // par tranches de 500 Ko d'email

    }

    public static float getNbCreditSMS(String txtSMS) {
        float ret = 1f;
        // Example: 500 characters make len 511; 351 remain past the first 160, 351 / 153 = 2 in
        // int division, and the remainder 45 adds 1, giving 4 credits.
        int len = txtSMS.length() + 11; // Pour entrer l'expéditeur <Message de ... >
        if (len > 160) {
            // The compound assignment narrows back to int, so the division on the next line
            // truncates.
            len -= 160f;
            ret += len / 153;
            if (len % 153 > 0) {
                ret += 1;
            }
        }
        return ret;
    }

    /**
     * Sums byte lengths, then returns bytes / 1024 + 1, so an empty message still counts as 1 Ko
     * and 2048 bytes give 3.
     */
    public int calculTailleMessageKo(Stockage_2 stockage_) {
        int taille = 0;
        if (isMsgHtml.get() && FileFct.fileExist(getCheminMsgHtml())) {
            taille += FileFct.getFileLength(getCheminMsgHtml());
            // Embedded objects add to the size only when objects are not hosted online, and only
            // those marked inclureObjet count.
            if (!objetsEnLigne.get()) {
                try {
                    ContenuMessageHTML contenuHtml = new ContenuMessageHTML(getCheminMsgHtml());

                    List<ObjetMessage> listeObjetsMessage = contenuHtml.getObjetsMessage();
                    for (ObjetMessage objetMessage : listeObjetsMessage) {
                        if (objetMessage.inclureObjet) {
                            String cheminObjSrc = contenuHtml.decodeCheminObjet(objetMessage.nomObjet);
                            taille += FileFct.getFileLength(cheminObjSrc);
                        }
                    }
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
        // The text file counts only when the text format is enabled.
        if (isMsgTxt.get()) {
            taille += FileFct.getFileLength(getCheminMsgTxt());
        }

        ArrayList<PieceJointe> pcsJointes;
        // On the server, routings look up attachments by idRoutage; everywhere else idCampagne is
        // used.
        if (ParamsAppliM4UClient.isM4UServer() && this instanceof Routage) {
            pcsJointes = stockage_.getSGBD().getDatasListSGBDOld(PieceJointe.class, String.format("[Indice Message]=%d", ((Routage) this).idRoutage.get()));
        } else {
            pcsJointes = stockage_.getSGBD().getDatasListSGBDOld(PieceJointe.class, String.format("[Indice Message]=%d", idCampagne.get()));
        }
        for (PieceJointe pcsJointe : pcsJointes) {
            // ASP attachments use their stored size converted to bytes; other attachments are
            // measured on disk.
            if (pcsJointe.asp.getBoolean()) {
                taille += pcsJointe.tailleKo.get() * 1024;
            } else {
                String cheminFichierPcsJointe = pcsJointe.attachement.get();
                if (ParamsAppliM4UClient.isM4UServer()) {
                    // On the server, only the attachment's file name is kept and it is looked up
                    // in the HTML message's directory.
                    cheminFichierPcsJointe = FileFct.extractDir(getCheminMsgHtml()) + FileFct.extractFileName(cheminFichierPcsJointe);
                }
                taille += FileFct.getFileLength(cheminFichierPcsJointe);
            }
        }

        return taille / 1024 + 1;
    }

    /**
     * A message counts as ASP-hosted only when no local path is stored, the database is an ASP
     * client and the process is not the server.
     */
    public boolean isMsgHtmlASP() {
        return StringFct.isNullOrEmpty(cheminMsgHtmlLocal.get()) && ParamsAppliM4UClient.isDatabaseASPClient() && !ParamsAppliM4UClient.isM4UServeur;
    }

    public boolean isMsgTxtASP() {
        return StringFct.isNullOrEmpty(cheminMsgTxtLocal.get()) && ParamsAppliM4UClient.isDatabaseASPClient() && !ParamsAppliM4UClient.isM4UServeur;
    }

    /**
     * Turning off both email formats makes isCampagneEmail return false, so credits are then
     * computed from txtSMS.
     */
    public void setMsgSMSTrue() {
        isMsgHtml.set(false);
        isMsgTxt.set(false);
        isMsgSMS.set(true);
    }
}
