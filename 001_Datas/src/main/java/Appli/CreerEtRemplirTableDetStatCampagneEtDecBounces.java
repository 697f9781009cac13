/*
 * Fills a campaign's detail-statistics table with one row per recipient of a routage, then removes
 * addresses found in ListeRouge or HardBounces. execute builds two parallel lists, one of select
 * expressions over the recipient table and one of insert columns. It extends both with message
 * fields, creates the table unless the shared global table is used, and runs an INSERT ... SELECT
 * over the campaign's filtered recipients. majStatDestinataires runs separately: it raises each
 * recipient's sent and received counters and lowers soft-bounce error counts for the addresses in
 * the detail table.
 */
package Appli;

import Datas.Campagne;
import Datas.Data;
import Datas.DatasTestRoutage;
import Datas.Datas_2;
import Datas.DetailStatsCampagne;
import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;

import java.io.IOException;
import java.sql.SQLException;

import syslog.LoggerAppli;

/**
 * Gère la création de la table de détails des stats de la campagne
 * remplie depuis la table des destinataires en fonction d'un filtre
 * ( win, lin, déconnectés, surcoche en fin de msg, , ...)
 *
 */

public class CreerEtRemplirTableDetStatCampagneEtDecBounces {

    /**
     * Volatile so that a dmdStop call from another thread is seen by isTermine.
     */
    private volatile boolean stop = false;
    private final Routage routage;
    private final Stockage_2 stockage;
    private final String nomTableDetStatCampagne;
    private final MailStatus mailStatus;
    /**
     * Rows left by the last execute: the number inserted minus the number deleted.
     */
    private int nbEnr;
    /**
     * Selects the older column layout, which has no MobilePhone column and uses ContactListId -1.
     */
    private final boolean versionM4uInf4_03;

    public CreerEtRemplirTableDetStatCampagneEtDecBounces(Routage routage_, Stockage_2 stockage_, Datas.MailStatus mailStatus_, boolean versionM4uInf4_03_) {
        routage = routage_;
        mailStatus = mailStatus_;
        nomTableDetStatCampagne = routage.getNomTableDetStatCampagne();
        stockage = stockage_;
        versionM4uInf4_03 = versionM4uInf4_03_;
    }

    /**
     * The table name is given explicitly, and the newer layout is always used.
     */
    public CreerEtRemplirTableDetStatCampagneEtDecBounces(Routage routage_, Stockage_2 stockage_, Datas.MailStatus mailStatus_, String nomTableDetStatCampagne_) {
        routage = routage_;
        mailStatus = mailStatus_;
        nomTableDetStatCampagne = nomTableDetStatCampagne_;
        stockage = stockage_;
        versionM4uInf4_03 = false;
    }

    /**
     * Returns the net number of rows written. A test campaign with more than 5 rows throws
     * IOException, but only after the insert and deletions have run.
     */
    public int execute() throws SQLException, IOException {
        SGBD sgbd = stockage.getSGBD();

        String dateRoutage = sgbd.convertSQLTxt(routage.getDateHeure());
        String nomTableDestinataire = routage.getNomTableDestinatairesCampagne();

        String listChampsDestinataires;
        String listChampsDetStatInsert;

        Campagne campagne = stockage.getCampagne(routage);

        // A routage with no recipient table name gets one derived from the campaign and its test
        // flag. The name is stored back into the routage so later reads see it.
        if (versionM4uInf4_03) {

            if (StringFct.isNullOrEmpty(nomTableDestinataire)) {

                nomTableDestinataire = campagne.getNomTableDestinataires(routage.test.get());
                routage.nomTableDestinatairesCampagne.set(nomTableDestinataire);
                System.out.println("Correction nom table destinataire");
            }

            // Both lists must stay aligned by position. The constants fill ContactListId (-1),
            // Date and UpdateDate (routing date), Status (mailStatus), Read and Remove (false),
            // and NbClic and NbLiensClic (0).
            listChampsDestinataires = String.format("[%s].[Indice Auto], [%s].[Email],[%s].[Domaine],%d, %s,%d,%s,%s,0,0,%s", nomTableDestinataire, nomTableDestinataire, nomTableDestinataire,
                    -1,
                        dateRoutage, mailStatus.getVal(), sgbd.getStrValeurFalse(), sgbd.getStrValeurFalse(), dateRoutage);

            listChampsDetStatInsert = "[Indice Email],[Email],[Domaine],[ContactListId],[Date],[Status],[Read],[Remove],[NbClic],[NbLiensClic], [UpdateDate]";

            campagne.cheminMsgHtmlLocal.set(routage.cheminMsgHtmlLocal);
            campagne.cheminMsgTxtLocal.set(routage.cheminMsgTxtLocal);
        } else {
            if (nomTableDestinataire == null) {
                System.out.println("nomTableDestinataire == null");
            }
            if (campagne == null) {
                System.out.println("campagne == null");
            }
            if (campagne.idListeContacts == null) {
                System.out.println("campagne.idListeContacts == null");
            }
            if (dateRoutage == null) {
                System.out.println("dateRoutage == null");
            }

            // Same layout plus MobilePhone, with ContactListId taken from the campaign instead of
            // -1.
            listChampsDestinataires = String.format("[%s].[Indice Auto], [%s].[Email],[%s].[MobilePhone],[%s].[Domaine],%d, %s,%d,%s,%s,0,0,%s", nomTableDestinataire,
                    nomTableDestinataire,
                    nomTableDestinataire, nomTableDestinataire,
                    campagne.idListeContacts.get(),
                    dateRoutage, mailStatus.getVal(), sgbd.getStrValeurFalse(), sgbd.getStrValeurFalse(), dateRoutage);

            listChampsDetStatInsert = "[Indice Email],[Email],[MobilePhone],[Domaine],[ContactListId],[Date],[Status],[Read],[Remove],[NbClic],[NbLiensClic], [UpdateDate]";
        }

        Datas_2 listChampMessage = routage.getListeChampsDestinataireMessage(stockage, routage.isCampagneTest(), routage.replyEmail.get());

        if (listChampMessage != null) {
            // Message fields and the global table cannot be combined. A list that is non-null but
            // empty is still accepted.
            if (routage.useDetStatsGlobal.get() && (listChampMessage.size() > 0)) {
                throw new SQLException("listChampMessage != null && useDetStatsGlobal is true ");
            }

            for (Data<?> champ : listChampMessage) {

                // A field already named in the insert list, such as Email, is skipped. Each new
                // field is added to both lists to keep them aligned.
                if (!listChampsDetStatInsert.contains("[" + champ.nom() + "]")) {
                    listChampsDestinataires += "," + "[" + champ.nom() + "]";
                    listChampsDetStatInsert += "," + "[" + champ.nom() + "]";
                }
            }
        }

        // In the global table, rows of this routage are tagged with idRoutageClient in the idSuivi
        // column.
        if (routage.useDetStatsGlobal.get()) {
            listChampsDestinataires += String.format(",%d", routage.idRoutageClient.get());
            listChampsDetStatInsert += String.format(",[%s]", new DetailStatsCampagne().idSuivi.nom());
        }

        if (!routage.useDetStatsGlobal.get()) {
            stockage.CreerTableDetStatCampagne(stockage, listChampMessage, nomTableDetStatCampagne);
        }

        // The existence check uses the name stored in the routage. A test campaign with no
        // recipient table gets its rows from DatasTestRoutage and skips the deletions.
        if (routage.isCampagneTest() && !sgbd.isTableExist(routage.getNomTableDestinatairesCampagne())) {
            DatasTestRoutage dataTestRoutage = new DatasTestRoutage(routage.isCampagneEmail());
            nbEnr = dataTestRoutage.insertSQLIntoTable(sgbd, nomTableDetStatCampagne, routage);
        } else {
            Datas_2 structureTableDestinataires = sgbd.getStructureTable(nomTableDestinataire, false);

            String reqDestinataire = campagne.getRequeteSQLSelectDestinatairesFiltres(structureTableDestinataires, routage.test.get(), listChampsDestinataires, false, false, null);

            // Gives, for example, "INSERT INTO [T] ([Indice Email],[Email],...) select ... from
            // the recipients", and execSQL's return value is taken as the inserted count.
            String sql = String.format("INSERT INTO [%s] (%s) %s ", nomTableDetStatCampagne, listChampsDetStatInsert, reqDestinataire);
             nbEnr =  sgbd.execSQL(sql);

            nbEnr -= suppressionDesaboIfNotTransactionnelEtHardBounce(sgbd, routage);

        }

        if (routage.isCampagneTest()) {
            if (nbEnr > 5) {
                throw new IOException(" campagne test and  nbEnr > 5 !");
            }
        }

        return nbEnr;
    }

    /**
     * Test campaigns and server mode skip the recipient counters. An empty filter updates every
     * recipient row. Any SQLException is logged, and the statements after it are skipped.
     */
    public void majStatDestinataires() {
        try {
            SGBD sgbd = stockage.getSGBD();

            if (!routage.isCampagneTest() && !ParamsAppliM4UClient.isM4UServeur) {
                Campagne campagne = stockage.getCampagne(routage);
                String nomTableDestinataire = routage.getNomTableDestinatairesCampagne();
                Datas_2 structureTableDestinataires = sgbd.getStructureTable(nomTableDestinataire, false);
                String filtre = stockage.getFiltreDestinaire(structureTableDestinataires, campagne);

                sgbd.execSQLFormat("update [%s] set [CampSent] = [CampSent]+1, [CampRec]=[CampRec]+1 %s", nomTableDestinataire, StringFct.isNullOrEmpty(filtre) ? "" : "where " + filtre);
            }

            // This purge runs before the decrement, so entries that go negative now are removed
            // only on a later call.
            sgbd.execSQL("delete from [SoftBounces] where [NbError] < 0");

            // soft bounces
            if (null == sgbd.typeSGBD) {
                sgbd.execSQLFormat("update [SoftBounces] as T1 inner join [%s] as T2 on T1.[Email] = T2.[Email] set [NbError]=[NbError]-1",
                        nomTableDetStatCampagne);
            } else {
                switch (sgbd.typeSGBD) {
                case SQLServer:
                    sgbd.execSQLFormat("update [SoftBounces] set [SoftBounces].[NbError]=[SoftBounces].[NbError]-1 from [SoftBounces] inner join [%s] as T2 on [SoftBounces].[Email] = T2.[Email] ",
                        nomTableDetStatCampagne);
                    break;
                case Oracle:
                case H2:
                case PostgreSQL:
                    // These engines use a correlated EXISTS subquery instead of a joined update.
                    sgbd.execSQLFormat("update [SoftBounces] set [NbError]=[NbError]-1 where exists(select [Email] from [%s] where [SoftBounces].[Email] = [%s].[Email])",
                        nomTableDetStatCampagne, nomTableDetStatCampagne);
                    break;
                default:
                    sgbd.execSQLFormat("update [SoftBounces] as T1 inner join [%s] as T2 on T1.[Email] = T2.[Email] set [NbError]=[NbError]-1",
                        nomTableDetStatCampagne);

                }
            }

        } catch (java.sql.SQLException ex) {
            LoggerAppli.log(ex);
        }
    }


    public int getNbEnr() {
        return nbEnr;
    }

    boolean isTermine() {
        return stop;
    }

    public void dmdStop() {
        stop = true;
    }

    /**
     * Runs only on MySQL for non-test campaigns, using multi-table DELETE syntax, and returns 0
     * otherwise. The result is the sum of both deletions.
     */
    int suppressionDesaboIfNotTransactionnelEtHardBounce(SGBD sgbd, Routage routage) throws SQLException {
        int nbDesabo = 0;
        int nbNPAI = 0;

        int nbEnrSup = 0;

        if ((sgbd.typeSGBD == SGBD.TypeSGBD.MySQL) && (!routage.isCampagneTest())) {

            // Transactional routages keep unsubscribed addresses. Otherwise ListeRouge entries
            // that are global (IdDossier 0) or that belong to this routage's folder are removed.
            if (!routage.isTransactional.get()) {// suppression des desaboonnés

                String requeteDesabo = String.format(
                    "DELETE [%s] FROM [%s] INNER JOIN [ListeRouge] ON  [ListeRouge].[Email]= [%s].[Email] where ([ListeRouge].[IdDossier]=0 or  [ListeRouge].[IdDossier]=%d)",
                    nomTableDetStatCampagne, nomTableDetStatCampagne, nomTableDetStatCampagne, routage.idDossier.get());

                // Limits the deletion to this routage's rows of the shared table, joined with
                // "and" because a where clause already exists.
                if (routage.useDetStatsGlobal.get()) {
                    requeteDesabo += String.format(" and [%s].[%s] = %d",
                            this.nomTableDetStatCampagne,
                            new DetailStatsCampagne().idSuivi.nom(),
                            routage.idRoutageClient.get());
                }

                nbDesabo =  sgbd.execSQL(requeteDesabo);
            }

            // suppression des NPAI
            String requeteNPAI = String.format(
                    "DELETE [%s] FROM [%s] INNER JOIN [HardBounces] ON  [HardBounces].[Email]= [%s].[Email]",
                    nomTableDetStatCampagne, nomTableDetStatCampagne, nomTableDetStatCampagne);

            // The NPAI query has no where clause yet, so this restriction starts one.
            if (routage.useDetStatsGlobal.get()) {
                requeteNPAI += String.format(" where [%s].[%s] = %d",
                        this.nomTableDetStatCampagne,
                        new DetailStatsCampagne().idSuivi.nom(),
                        routage.idRoutageClient.get());
            }

            nbNPAI =  sgbd.execSQL(requeteNPAI);

            nbEnrSup = nbDesabo + nbNPAI;

            // A log line is written only when at least one row was removed.
            if (nbEnrSup > 0) {
                LoggerAppli.log(String.format("CreerEtRemplirTableDetStatCampagneEtDecBounces, suppression desabo (%d) et nbpai (%d), routage %s, licence %s",
                        nbDesabo, nbNPAI, routage.titre.get(), routage.licence.get()
                ));
            }
        }

        return nbEnrSup;
    }
}
