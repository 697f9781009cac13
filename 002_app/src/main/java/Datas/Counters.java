/*
 * Describes the single-row record of the Compteurs table. Its fields hold the running index values
 * for folders, messages, recipients, imports, tracking, structure tables, objects, the red list,
 * filters, links, posts and contact lists. The constructor keys the row on the auto index.
 * refreshCounters realigns most of these counters. For each one, it asks the connection holder for
 * the maximum of the matching column in that counter's source table and stages that value on the
 * field with setModifiedValue.
 */
package Datas;

import Stockage.ConnectionHolder;
import Stockage.KeyType;
import java.sql.SQLException;

public class Counters extends Datas {

    /**
     * Primary key of the counter row, bound to the IdAuto index in the constructor. It starts at
     * 0.
     */
    public Data autoIndex = new Data(this, "Indice Auto", 0);

    /**
     * Indice de dossier
     */
    public Data dossierIndex = new Data(this, "Indice Dossier", 1);

    public Data counterMessageIndex = new Data(this, "Indice Message", 0);

    /**
     * Starts at 1, as the folder and contact list counters do; the remaining counters start at 0.
     * refreshCounters does not reset this counter.
     */
    public Data recipientIndex = new Data(this, "Indice Destinataire", 1);

    public Data importIndex = new Data(this, "Indice Import", 0);

    public Data trackIndex = new Data(this, "Indice Suivi", 0);

    public Data structureTableIndex = new Data(this, "Indice Structure Table", 0);

    public Data objectIndex = new Data(this, "Indice Objet", 0);

    public Data listeRougeIndex = new Data(this, "Indice Liste Rouge", 0);

    public Data filterDestIndex = new Data(this, "Indice Filtre Dest", 0);

    public Data filterImportIndex = new Data(this, "IndiceFiltreImport", 0);

    public Data trackLinkIndex = new Data(this, "Indice Suivi Lien", 0);

    public Data postIndex = new Data(this, "IndicePoste", 0);

    public Data contactListId = new Data(this, "ContactListId", 1);

    /**
     * Boolean flag stored in the Verrou column, false by default.
     */
    public Data locked = new Data(this, "Verrou", false);

    public Counters() {
        super("Compteurs");
        // Registering the primary key on autoIndex makes IdAuto the key column of the Compteurs
        // table.
        this.addIndex(new Index(KeyType.ClefPrimaire, "IdAuto", this.autoIndex));
    }

    /**
     * Fonction de rafraichissement des compteurs
     */
    public void refreshCounters(ConnectionHolder base) throws SQLException {
        //Indice dossier

        this.dossierIndex.setModifiedValue(base.getMaxValue("Dossiers", "Indice Dossier"));

        //Indice Message
        this.counterMessageIndex.setModifiedValue(base.getMaxValue("Messages", "Indice Message"));

        //Indice Import
        this.importIndex.setModifiedValue(base.getMaxValue("Ent_Formats_Imports", "Indice Import"));

        //Indice Suivi
        this.trackIndex.setModifiedValue(base.getMaxValue("Ent_Suivis", "Indice Suivi"));

        //Indice structure
        this.structureTableIndex.setModifiedValue(base.getMaxValue("Ent_Structs_Tables", "Indice Structure Table"));

        //Indice liste rouge
        this.listeRougeIndex.setModifiedValue(base.getMaxValue("ListeRouge", "Indice"));

        //Indice Filtre destinataire
        this.filterDestIndex.setModifiedValue(base.getMaxValue("Filtres_Destinataires", "Indice"));

        //Indice Suivi lien
        this.trackLinkIndex.setModifiedValue(base.getMaxValue("EntLiensMessages", "IdLien"));

        //indice poste
        this.postIndex.setModifiedValue(base.getMaxValue("Parametres", "IndicePoste"));

        //indice filtre import
        this.filterImportIndex.setModifiedValue(base.getMaxValue("Filtres_Import", "Id"));

        //indice filtre dest
        this.filterDestIndex.setModifiedValue(base.getMaxValue("Filtres_Destinataires", "Indice"));

        //indice liste dest
        this.contactListId.setModifiedValue(base.getMaxValue("ContactList",
                "ContactListId"));
    }
}
