/*
 * Keeps two shared counters in the database, so that several workstations can tell whether a
 * message or a folder is in use: a per-message open counter in the Messages table and a select
 * counter in ParamsGenerauxAppli. Each instance keeps a flag per counter, so it adds at most one
 * unit to each counter until it takes that unit back. The increment and decrement methods act only
 * when versionM4U is M4UENT. delete() takes back any unit still held, raz() zeroes every counter,
 * and the query methods read the counters through the SGBD taken from the Stockage_2.
 */
package Appli;

import Datas.ParamsAppliM4UClient;

import Stockage.SGBD;
import Stockage.Stockage_2;

import java.sql.SQLException;

import syslog.LoggerAppli;

/**
 * Gestion de la table contenant les compteurs utilisés pour la gestion des mises à jour simultannées
 */

public class CompteursAppli {

    /**
     * Column names. The first is in ParamsGenerauxAppli and the second is in each Messages row.
     */
    final String nomChampCompteurSelectDossierMessage = "CompteurSelectDsMsg";
    final String nomChampCompteurOpenMsg = "CompteurOpen";

    private final Stockage_2 stockage;
    /**
     * True while this instance holds one unit of the matching counter. A repeated increment or
     * decrement is then a no-op instead of counting this workstation twice.
     */
    private boolean isCompteurSelectDossierMessageIncremente;
    private boolean isCompteurOpenMsgIncremente;

    private final SGBD sgbd;

    public CompteursAppli(Stockage_2 stockage_) {
        stockage = stockage_;
        sgbd = stockage.getSGBD();
        isCompteurSelectDossierMessageIncremente = false;
        isCompteurOpenMsgIncremente = false;

    }

    /**
     * Each SQLException is logged and not rethrown, so the second decrement is still tried if the
     * first one fails.
     */
    public void delete() {
        if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
            if (isCompteurSelectDossierMessageIncremente) {
                try {
                    decrementeCompteurSelectDossierMessage();
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }

            if (isCompteurOpenMsgIncremente) {
                try {
                    decrementeCompteurMessageOuvert();
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }

        }
    }

    /**
     * Zeroes the counters of every row, not only the units this instance added, then clears both
     * flags. If the first update throws, the second is skipped and the flags keep their values.
     */
    public void raz() {
        try {
            String requete;
            requete = String.format("update [Messages] set [%s] = 0 ", nomChampCompteurOpenMsg);
             sgbd.execSQL(requete);

            requete = String.format("update [ParamsGenerauxAppli] set [%s] = 0 ", nomChampCompteurSelectDossierMessage);
             sgbd.execSQL(requete);

            isCompteurOpenMsgIncremente = false;
            isCompteurSelectDossierMessageIncremente = false;

        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * The flag is set only after execSQL returns, so a failed update leaves it false and a later
     * call can retry.
     */
    public void incrementeCompteurMessageOuvert() throws SQLException {
        if ((ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) &&
            (ParamsAppliM4UClient.messageEnCoursStatic != null)
                && (!isCompteurOpenMsgIncremente)) {
            String condition = String.format("[Indice Message] = %d", ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage());
            incrementeCompteur("Messages", nomChampCompteurOpenMsg, condition);
            isCompteurOpenMsgIncremente = true;
        }
    }

    /**
     * The row is chosen by the message that is current when this is called, not by the one that
     * was current at the increment.
     */
    void decrementeCompteurMessageOuvert() throws SQLException {
        if ((ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) &&
            (ParamsAppliM4UClient.messageEnCoursStatic != null)
                && (isCompteurOpenMsgIncremente)) {
            String condition = String.format("[Indice Message] = %d", ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage());
            decrementeCompteur("Messages", nomChampCompteurOpenMsg, condition);
            isCompteurOpenMsgIncremente = false;
        }
    }

    void incrementeCompteurSelectDossierMessage() throws SQLException {
        if ((ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) && (!isCompteurSelectDossierMessageIncremente)) {
            incrementeCompteur("ParamsGenerauxAppli", nomChampCompteurSelectDossierMessage);
            isCompteurSelectDossierMessageIncremente = true;
        }
    }

    void decrementeCompteurSelectDossierMessage() throws SQLException {
        if ((ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) && (isCompteurSelectDossierMessageIncremente)) {
            decrementeCompteur("ParamsGenerauxAppli", nomChampCompteurSelectDossierMessage);
            isCompteurSelectDossierMessageIncremente = false;
        }
    }

    void incrementeCompteur(String nomTable, String nomChampCompteur) throws SQLException {
        incrementeCompteur(nomTable, nomChampCompteur, "");
    }

    /**
     * With an empty where, every row is incremented. For example, ("Messages", "CompteurOpen",
     * "[Indice Message] = 7") builds "update [Messages] set [CompteurOpen] = [CompteurOpen] + 1
     * where [Indice Message] = 7".
     */
    void incrementeCompteur(String nomTable, String nomChampCompteur, String where) throws SQLException {
        String requete = String.format("update [%s] set [%s] = [%s] + 1", nomTable, nomChampCompteur, nomChampCompteur);
        if (where.length() > 0) {
            requete += " where " + where;
        }
         sgbd.execSQL(requete);
    }

    void decrementeCompteur(String nomTable, String nomChampCompteur) throws SQLException {
        decrementeCompteur(nomTable, nomChampCompteur, "");
    }

    /**
     * The "> 0" guard keeps a counter from going below zero. An extra condition is joined with
     * "and" because a where clause is already present.
     */
    void decrementeCompteur(String nomTable, String nomChampCompteur, String where) throws SQLException {
        String requete = String.format("update [%s] set [%s] = [%s] - 1 where [%s] > 0", nomTable, nomChampCompteur, nomChampCompteur, nomChampCompteur);
        if (where.length() > 0) {
            requete += " and  " + where;
        }
         sgbd.execSQL(requete);
    }

    int getCompteurSelectionDossierMessage() throws SQLException {
        int ret = 0;
        ret = sgbd.getInt(String.format("select [%s] from [ParamsGenerauxAppli]", nomChampCompteurSelectDossierMessage));
        return ret;
    }

    /**
     * True when at least one message of the folder has an open counter above zero.
     */
    boolean isDossierOuvert(int indiceDossier) throws SQLException {
        boolean ret = false;
        String filtre = String.format("[Indice Dossier] = %d and [%s]  > 0 ", indiceDossier, this.nomChampCompteurOpenMsg);
        if (sgbd.countSQLFiltre("Messages", filtre) > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * If the message is the current one, one opening is assumed to be this workstation's. A stored
     * count of 1 then gives false and 2 gives true. For any other message, any count above 0 gives
     * true.
     */
    boolean isMessageOuvertSurAutrePoste(int indiceMessage) throws SQLException {
        int nb = sgbd.getInt(String.format("select %s from [Messages] where [Indice Message]=%d", this.nomChampCompteurOpenMsg, indiceMessage));

        int nbAComparer = 0;
        if ((ParamsAppliM4UClient.messageEnCoursStatic != null) && (ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage() == indiceMessage)) {
            nbAComparer = 1;
        }

        boolean ret = nb > nbAComparer;
        return ret;
    }


}
