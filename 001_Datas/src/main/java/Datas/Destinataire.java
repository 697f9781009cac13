/*
 * Represents one row of a recipient table whose columns come from a given table structure. The
 * declared fields are kept in the source order and any other column is added empty. getNew builds
 * a fresh row with a counter id and current dates. beforeEdit formats the mobile number for
 * display, and beforeUpdate turns it back into digits and derives the domain from the email.
 */
package Datas;

import Appli.NoTelephone;

import Internet.InternetFct;

import Stockage.TypeIndex;

import java.sql.SQLException;
import java.util.Date;

import syslog.LoggerAppli;

/**
 * Enregistrement d'une ligne de la table des destinataires
 */
public class Destinataire extends Datas_2 {

    public Data<Integer> id = new Data<Integer>(this, "Indice Auto", 0);
    public Data<Integer> idImport = new Data<Integer>(this, "Indice Import", -1);

    public Data<String> email = new Data<String>(this, "Email", 255, "");
    public Data<String> telMobile = new Data<String>(this, "MobilePhone", 20, "");
    public Data<String> domaine = new Data<String>(this, "Domaine", 100, "");

    public Data<Integer> nbCampagnesCliques = new Data<Integer>(this, "CampClic", 0);
    public Data<Integer> nbCampagnesEnvoyes = new Data<Integer>(this, "CampSent", 0);
    public Data<Integer> nbCampagnesRecues = new Data<Integer>(this, "CampRec", 0);
    public Data<Integer> nbCampagneLu = new Data<Integer>(this, "CampRead", 0);
    public Data<Boolean> aReemetre = new Data<Boolean>(this, "Resend", false);
    public Data<Integer> typeComputer = new Data<Integer>(this, "ComputerType", 0);

    public Destinataire() {
    }

    public Destinataire(Datas_2 structureDestinataire) {
        super(structureDestinataire.getNom());
        for (Data<?> data : structureDestinataire) {
            Data<?> dataExist = this.getData(data.nom());
            if (dataExist != null) {
                // An existing declared field is removed and added back rather than replaced, so
                // the object used by this class's fields and by the indexes below stays the one in
                // the structure.
                this.remove(dataExist);
                this.add(dataExist);
            } else {
                // Columns not declared here are cleared to empty text before being added.
                data.setFromTxt("");
                this.add(data);
            }
        }
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, structureDestinataire.getNom() + "_Id", new Data<?>[]{id}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, structureDestinataire.getNom() + "_IdMailIdImp", new Data<?>[]{this.email, this.idImport}));

        this.email.setValidator(new DataValidatorEmail());
    }

    public Destinataire(String nomTable) {
        this(new Datas_2(nomTable));
    }

    @Override
    public Datas_2 getDatasStructureCopy() {
        Datas_2 ret = new Destinataire(this.getNom());
        // A copy built from the name alone holds only the declared fields. When this row has extra
        // columns, each missing one is added as a new field of the same type and name, created
        // with ret as owner and sharing the lookup.
        if (ret.size() != this.size()) {
            for (Data<?> data : this) {
                if (ret.getData(data.nom()) == null) {
                    Data<?> newData = new Data<>(ret, data.getDataType(), data.nom());
                    newData.dataLookup = data.dataLookup;
                }
            }
        }

        ret.copyIndexOf(this, TypeIndex.ClefPrimaire);
        return ret;
    }

    public static Destinataire getNew(DatasTableSGBD datasTableSGBD) {
        Destinataire destinataire = null;
        // Returns null when no current message is set in the static field, or when the counter
        // update fails; callers must handle null.
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            try {
                destinataire = new Destinataire(datasTableSGBD.getStructure());
                destinataire.id.set(datasTableSGBD.getSGBD().incrementeChamp("Compteurs", "Indice Destinataire"));
                for (Data<?> data : destinataire) {
                    // Types date (91) et horodatage (93)
                    if (data.getDataType() == 91 || data.getDataType() == 93) {
                        ((Data<Date>) data).set(new Date());
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
                destinataire = null;
            }
        }
        return destinataire;
    }

    @Override
    public void beforeUpdate() {
        this.domaine.set(InternetFct.extractDomainNameFromEmail(this.email.get()));
        this.telMobile.set(NoTelephone.formateChiffresSeulement(this.telMobile.get()));
        // beforeEdit may have put the number in display form; comparing the digits-only result
        // with the initial value detects when that formatting was the only change.
        if (this.telMobile.getInitVal().equals(this.telMobile.get())) {
            this.telMobile.validUpdate();
        }
    }

    @Override
    public Datas_2 beforeEdit() {
        this.telMobile.set(NoTelephone.formatPourAffichage(this.telMobile.get()));
        return this;
    }

    /**
     * Les données trouvées sont retirées de la structure source.
     *
     * @param structureSrc source à comparer
     * @return vrai si les structures coincident exactement
     */
    public boolean isSameStructure(Datas_2 structureSrc) {
        boolean ret = false;
        if (structureSrc != null && structureSrc.size() == this.size()) {
            ret = true;
            for (Data data : this) {
                Data dataStructureSrc = structureSrc.getData(data.nom());
                // The result of remove is also checked, so a match that cannot be taken out of the
                // source counts as a mismatch. On a mismatch the loop stops with the source partly
                // emptied.
                if (dataStructureSrc == null || !structureSrc.remove(dataStructureSrc)) {
                    ret = false;
                    break;
                }
            }
            if (structureSrc.size() != 0) {
                ret = false;
            }
        }
        return ret;
    }
}
