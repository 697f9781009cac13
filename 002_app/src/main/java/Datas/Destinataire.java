/*
 * Defines the recipient record: fixed columns for identity, contact details and campaign counters,
 * a primary key on Indice Auto and a non-unique index on Email plus Indice Import. Building from a
 * database structure merges its columns with the declared ones, and getNew also takes the next
 * counter value and stamps date and timestamp columns with the current time. prepare derives the
 * domain from the e-mail and normalizes the phone, while self formats the phone for display.
 */
package Datas;

import syslog.LoggerAppli;

import Stockage.KeyType;

import java.sql.SQLException;
import java.util.Date;

// <editor-fold defaultstate="collapsed" desc="Documentation">
/**
 * <p>Tables des données d'un destinataire.</p>
 */
// </editor-fold>
public class Destinataire extends Datas {
    // <editor-fold defaultstate="collapsed" desc="Définition des données">

    // Index de clef primaire
    public Data indiceAuto = new Data(this, "Indice Auto", Integer.valueOf(0));

    // Index de clef non unique
    public Data indiceImport = new Data(this, "Indice Import", Integer.valueOf(-1));

    // Champ de données
    public Data email = new Data(this, "Email", 255, "");

    public Data mobilePhone = new Data(this, "MobilePhone", 20, "");
    public Data domaine = new Data(this, "Domaine", 100, "");
    public Data campClic = new Data(this, "CampClic", Integer.valueOf(0));
    public Data campSent = new Data(this, "CampSent", Integer.valueOf(0));
    public Data campRec = new Data(this, "CampRec", Integer.valueOf(0));
    public Data campRead = new Data(this, "CampRead", Integer.valueOf(0));
    public Data resend = new Data(this, "Resend", Boolean.valueOf(false));
    public Data computerType = new Data(this, "ComputerType", Integer.valueOf(0));
    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Constructeur">

    public Destinataire() {

    }

    public Destinataire(Datas structure) {
        super(structure.getNom());

        // Columns are reordered to follow structure: a declared column with the same name is moved
        // to the end, while an unknown one is added as the structure's own Data object, not a
        // copy, after its text is cleared. Declared columns absent from structure stay first.
        for (Data data : (Iterable<Data>) structure) {
            Data trouve = findData(data.getColumnName());
            if (trouve != null) {
                this.remove(trouve);
                this.add(trouve);
            } else {
                data.setFromTxt("");
                this.add(data);
            }
        }

        addIndex(new Index(KeyType.ClefPrimaire, structure.getNom()
                + "_Id", indiceAuto));
        addIndex(new Index(KeyType.ClefNonUnique, structure.getNom()
                + "_IdMailIdImp", email, indiceImport));
        email.setValidator(new EmailValidator());
    }

    public Destinataire(String name) {
        this(new Datas(name));
    }
    // </editor-fold>

    @Override
    public Datas getDatasStructureCopy() {
        // Unlike the inherited version, starts from a fresh Destinataire named like this one, then
        // adds the missing columns and the primary key.
        Datas copy = new Destinataire(getNom());

        if (copy.size() != this.size()) {
            for (Data data : (Iterable<Data>) this) {
                if (copy.findData(data.getColumnName()) == null) {
                    new Data(copy, data.getDataType(), data.getColumnName()).parentData = data.parentData;
                }
            }
        }
        copy.copyIndex(this, KeyType.ClefPrimaire);
        return (copy);
    }

    public static Destinataire getNew(DatasTableSGBD sgbd) {
        Destinataire contact = null;

        // Returns null when no folder is open or when the counter or structure could not be read.
        if (AppConfig.currentFolder != null) {
            try {
                contact = new Destinataire(sgbd.getDatas());
                // The key is taken from the Indice Destinataire entry of the Compteurs table
                // through incrementColumn.
                contact.indiceAuto.setModifiedValue(
                        sgbd.getSgbd().incrementColumn("Compteurs", "Indice Destinataire"));

                // les dates (91) et horodatages (93) sont initialisés à maintenant
                for (Data data : (Iterable<Data>) contact) {
                    if (data.getDataType() == 91 || data.getDataType() == 93) {
                        data.setModifiedValue(new Date());
                    }
                }

            } catch (SQLException ex) {
                LoggerAppli.log(ex);
                contact = null;
            }
        }

        return (contact);
    }

    @Override
    public void prepare() {
        domaine.setModifiedValue(Web.WebUtils.getDomain((String) email.get()));
        mobilePhone.setModifiedValue(Appli.PhoneNumbers.normalize((String) mobilePhone.get()));
        // When normalizing gives back the initial value, the column is committed; the initial
        // value must be a non-null String.
        if (((String) mobilePhone.getInitVal()).equals(mobilePhone.get()))
        {
            mobilePhone.commit();
        }
    }

    @Override
    public Datas self() {
        mobilePhone.setModifiedValue(Appli.PhoneNumbers.format((String) mobilePhone.get()));
        return this;
    }

    /**
     * Vérifie que le modèle a les mêmes colonnes ; les données trouvées sont retirées du modèle.
     */
    public boolean hasSameColumns(Datas modele) {
        // Needs equal sizes and every column name found in modele; matched columns are removed
        // from modele, so it ends empty on success and partly emptied otherwise.
        boolean result = false;
        
        if (modele != null && modele.size() == this.size())
        {
            for (Data data : (Iterable<Data>) this) {
                Data other = modele.findData(data.getColumnName());
                // A failed removal also stops the loop and leaves the result false.
                if (!(other != null && modele.remove(other)))
                {
                    break;
                }
            }
            if (modele.size()==0)
            {
                result = true;
            }
        }
        return result;
    }
}
