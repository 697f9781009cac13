/*
 * Describes a campaign's per-recipient delivery statistics table: status, read, unsubscribe and
 * vacation flags, click counts, dates and client details, plus any extra columns of a given
 * recipient structure. The structure constructor merges those columns, sets translated labels and
 * adds three indexes named after the table. verifEtMajFormatTable uses it to bring a
 * campaign-specific table up to this layout, then has the campaign's recipient tables checked.
 */
package Datas;

import Langues.Trd;

import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.TypeIndex;

import java.sql.SQLException;
import java.util.Date;

import syslog.LoggerAppli;

public class DetailStatCampagne extends Datas_2 {

    private static final long serialVersionUID = 6L;

    /**
     * Indice de la table des destinataires
     */
    public Data<Integer> idEmail = new Data<Integer>(this, 4, "Indice Email");
    public Data<String> email = new Data<String>(this, "Email", 255, "");
    public Data<String> telMobile = new Data<String>(this, "MobilePhone", 255, "");
    public Data<Integer> idListeContact = new Data<Integer>(this, "ContactListId", -1); // Numero de la liste de contact

    /**
     * Domaine extrait de l'adresse email
     */
    public Data<String> domaine = new Data<String>(this, "Domaine", 100, "");

    /**
     * Etat d'un envoi
     */
    public Data<Integer> status = new Data<Integer>(this, "Status", MailStatus.mailNonEnvoye.getVal());
    public Data<Boolean> read = new Data<Boolean>(this, "Read", false);
    public Data<Boolean> remove = new Data<Boolean>(this, "Remove", false);
    public Data<Boolean> absent = new Data<Boolean>(this, "Vacation", false);

    public Data<Date> dateRemove = new Data<Date>(this, 91, "RemoveDate");
    /**
     * Date et heure de l'envoi du mail
     */
    private Data<Date> dateHeureEnvoi = new Data<Date>(this, 91, "Date");
    public Data<Integer> nbClic = new Data<Integer>(this, "NbClic", 0);
    public Data<Integer> nbLiensClic = new Data<Integer>(this, "NbLiensClic", 0);

    /**
     * Date et heure de la consultation de l'e-mail
     */
    public Data<Date> dateHeureLecture = new Data<Date>(this, 91, "ReadDate");
    private Data<Date> dateMaj = new Data<Date>(this, 91, "UpdateDate");
    private Data<Integer> typeComputer = new Data<>(this, "ComputerType", 0);
    private Data<Integer> langue = new Data<>(this, "Language", 0);
    private Data<Integer> typeOS = new Data<>(this, "OSType", 0);
    private Data<Integer> moteurDeRendu = new Data<>(this, "RenderingEngine", 0);
    private Data<Integer> logicielClient = new Data<>(this, "ClientSoftware", 0);

    public DetailStatCampagne() {
    }

    public DetailStatCampagne(Datas_2 structureDestinataireDestStat, boolean withIndex) {
        super(structureDestinataireDestStat.getNom());

        // withIndex is passed only to the structure copy; the three indexes below are added either
        // way.
        Datas_2 struct = structureDestinataireDestStat.getDatasStructureCopy(withIndex);

        for (Data<?> data : struct) {
            // Fields declared here win: a source column with the same name is skipped, and the
            // others are added with empty text.
            if (this.getData(data.nom()) == null) {
                data.setFromTxt("");
                this.add(data);
            }
        }
        this.setLibelles();
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, structureDestinataireDestStat.getNom() + "_IdxIdEmail", new Data<?>[]{idEmail}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, structureDestinataireDestStat.getNom() + "_IdxEmail", new Data<?>[]{email}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, structureDestinataireDestStat.getNom() + "_IdxPhone", new Data<?>[]{telMobile}));
    }

    public DetailStatCampagne(String nomTable) {
        this(new Datas_2(nomTable), true);
    }

    /**
     *
     * @param paramsAppli
     * @param stockage
     * @param routage
     */
    public static void verifEtMajFormatTable(ParamsAppliM4UClient paramsAppli, Stockage_2 stockage, Routage routage) {
        // The shared DetStats table is left alone; only a campaign's own table is checked.
        if (!routage.getNomTableDetStatCampagne().equals(DetailStatsCampagne.nomTable())) {
            try {
                SGBD sgbd = stockage.getSGBD();
                Datas_2 structureTableDetStat = stockage.getSGBD().getStructureTable(routage.getNomTableDetStatCampagne(), true);
                // The upgrade runs only for an existing table that lacks the OSType or MobilePhone
                // column or has no index. Its current columns are merged into the expected layout
                // before majFormatTable is called.
                if (structureTableDetStat != null && (structureTableDetStat.getData("OSType") == null || structureTableDetStat.getNbIndex() == 0 || structureTableDetStat.getData("MobilePhone") == null)) {
                    DetailStatCampagne detStat = new DetailStatCampagne(structureTableDetStat, true);
                    sgbd.majFormatTable(detStat);
                    Campagne campagne = stockage.getCampagne((int) routage.idCampagne.get());
                    if (campagne != null) {
                        // The recipient tables are checked only when the routage's campaign id
                        // resolves to a campaign.
                        stockage.verificationCreationTDestinataires(paramsAppli, campagne);
                    }
                }
            } catch (SQLException ex) {
                // SQL failures are logged and not rethrown, so callers cannot tell whether the
                // table was updated.
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Final, so the call from the constructor cannot reach a subclass override.
     * DetailStatsCampagne calls it again because its constructor goes through the no-argument one,
     * which sets no labels.
     */
    protected final void setLibelles() {
        this.read.setLibelle(Trd.getStrApp("Lu"));
        this.dateHeureLecture.setLibelle(Trd.getStrApp("DateLecture"));
        this.status.setLibelle(Trd.getStrApp("Statut"));
        this.remove.setLibelle(Trd.getStrApp("Desabonnement"));
        this.nbClic.setLibelle(Trd.getStrApp("NbClic"));
        this.telMobile.setLibelle(Trd.getStrApp("MobilePhone"));
    }
}
