/*
 * Describes a folder in the Dossiers table, with a lock flag and a tracking server URL. The id is
 * the primary key, and a unique index keeps folder names distinct. getNew takes the next id from
 * the "Indice Dossier" counter of the given storage, and toString returns the folder name.
 */
package Datas;

import Stockage.Stockage_2;
import Stockage.TypeIndex;

public class Dossier extends Datas_2 {

    public Data<Integer> id = new Data<Integer>(this, "Indice Dossier", 0);
    public Data<String> nom = new Data<String>(this, "Dossier", 50, "");
    public Data<Boolean> verrou = new Data<Boolean>(this, "Verrou", false);
    @Deprecated
    public Data<Boolean> deleted = new Data<Boolean>(this, "Deleted", false);
    
    public Data<String> urlTrackingServer = new Data<String>(this, "urlTrackingServer", 250, "");

    public Dossier() {
        super("Dossiers");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxDossier", new Data<?>[]{id}));
        this.addIndex(new DataIndex(TypeIndex.ClefUnique, "IdxFolderName", new Data<?>[]{nom}));
    }

    public static Dossier getNew(Stockage_2 stockage) {
        Dossier ret = new Dossier();
        ret.id.init(stockage.incrementeChampCompteur("Indice Dossier"));
        return ret;
    }

    @Override
    public String toString() {
        return nom.get();
    }
}
