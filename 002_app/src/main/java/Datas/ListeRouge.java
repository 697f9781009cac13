/*
 * Describes the ListeRouge table of blocked addresses and mobile numbers, either global (folder 0)
 * or per folder. Each row also records the related message, tracking, email and import indices.
 * getNew takes a new index from the "Indice Liste Rouge" counter and stamps the date and folder.
 * prepare puts the mobile number in normalized form, and self turns it back into display form
 * through format.
 */
package Datas;

import syslog.LoggerAppli;

import Stockage.KeyType;
import Stockage.SGBD;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * Liste Rouge.
 */
public class ListeRouge extends Datas_2 {
    public Data indice          = new Data(this, "Indice", Integer.valueOf(0));

    public Data email           = new Data(this, "Email", 255, "");
    public Data mobilePhone     = new Data(this, "MobilePhone", 20, "");

    public Data date            = new Data(this, Types.DATE, "Date");
    public Data idDossier       = new Data(this, "IdDossier", Integer.valueOf(0));
    public Data indiceSuivi     = new Data(this, "Indice Suivi", Integer.valueOf(0));
    public Data indiceMessage   = new Data(this, "Indice Message", Integer.valueOf(0));
    public Data indiceEmail     = new Data(this, "Indice Email", Integer.valueOf(0));
    public Data indiceImport    = new Data(this, "Indice Import", Integer.valueOf(0));

    public Data verrou          = new Data(this, "Verrou", Boolean.valueOf(false));

    public ListeRouge() {
        super("ListeRouge");

        addIndex(new Index(KeyType.ClefPrimaire, "IdxIdLR", indice));
        // One entry per folder, email and phone combination.
        addIndex(new Index(KeyType.ClefUnique, "IdxDossierEmailTel", idDossier, email, mobilePhone));
        addIndex(new Index(KeyType.ClefNonUnique, "IdxEmail", email));

        Message message             = new Message();

        // No filter is passed here, unlike the folder-aware constructor.
        indiceMessage.link(message.message, message.messageIndex);
        email.setValidator(new EmailValidator());

        setCurrentData(indice);
    }

    /**
     * This constructor declares a different key set: a primary key on folder plus email and the
     * email index only.
     */
    public ListeRouge(SGBD _sgbd, int _indiceDossier) {
        super("ListeRouge");

        addIndex(new Index(KeyType.ClefPrimaire, "IdxDossierEmail", idDossier, email));
        addIndex(new Index(KeyType.ClefNonUnique, "IdxEmail", email));
        Message message = new Message();
        String filter = null;
        // Folder 0 gives no filter. Any other folder restricts messages to that folder and to rows
        // whose Deleted column holds the database's false value.
        if (_indiceDossier != 0) {
            filter = String.format("[Indice Dossier]=%d and [Deleted]=%s", _indiceDossier, _sgbd.getFalseValue());
        }
        indiceMessage.link(message.message, message.messageIndex, filter);
        email.setValidator(new EmailValidator());

        setCurrentData(indice);
    }

    /**
     * Builds from the no-argument constructor, so the folder argument only sets idDossier and
     * gives no message filter. On SQLException the error is logged and null is returned.
     */
    public static ListeRouge getNew(SGBD _sgbd, int _indiceDossier) {
        ListeRouge ret = new ListeRouge();

        try {   // Incrément de l'indice
            ret.indice.setValue(Integer.valueOf(_sgbd.incrementColumn("Compteurs",
                    "Indice Liste Rouge")));
            ret.date.setModifiedValue(new Date());
            ret.idDossier.setModifiedValue(Integer.valueOf(_indiceDossier));
        } catch (SQLException ex1) { LoggerAppli.log(ex1);
            ret = null;
        }
        return ret;
    }

    /**
     * "ListeRougeDossier" uses the current folder's id. If no folder is current, the index stays
     * -1 and null is returned without touching the database. Any other table name uses folder 0.
     */
    public static ListeRouge getNew(DatasTableSGBD sgbd) {
        ListeRouge ret = null;
        int indiceDossier = -1;
        if (sgbd.getTableName().equals("ListeRougeDossier")) {
            if (Parameters.currentFolder != null) {
                indiceDossier = (Integer) Parameters.currentFolder.id.get();
            }
        } else {
            indiceDossier = 0;
        }
        if (indiceDossier >= 0) {
            ret = getNew(sgbd.database, indiceDossier);
        }
        return ret;
    }

    /**
     * "Normalisation" du numéro de portable avant insertion en liste rouge.
     */
    @Override
    public void prepare() {
        // Formatage
        mobilePhone.setModifiedValue(Appli.phoneNumbers.normalize((String)mobilePhone.get()));
        // getInitVal must be a non-null String for the cast and the equals call. When the
        // normalized number equals the initial one, the field is committed.
        if (((String)mobilePhone.getInitVal()).equals(mobilePhone.get())) {
            mobilePhone.commit();
        }
    }

    @Override
    public Datas_2 self() {
        // Inversion de la normalisation du numéro de téléphone
        mobilePhone.setModifiedValue(Appli.phoneNumbers.format((String)mobilePhone.get()));
        return this;     // Répond "this"
    }
}
