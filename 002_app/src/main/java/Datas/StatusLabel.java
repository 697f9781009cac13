package Datas;

import Stockage.KeyType;

/**
 * Table pour la diffusion en langue des codes de status.
 */
public class StatusLabel extends Datas_2 {

    public Data id = new Data(this, "Id", Integer.valueOf(0));
    public Data label = new Data(this, "Libelle", "");

    /**
     * Id is the only key, so each status code has one label row.
     */
    public StatusLabel() {
        super("LibelleStatus");

        addIndex(new Index(KeyType.ClefPrimaire, "Id", id));
    }
}
