/*
 * Lists the links of a message, one row per message id and link id as the primary key requires.
 * Each row holds the link, sized 1024, and a flag marking it for deletion, and an index on that
 * flag serves finding flagged rows.
 */
package Datas;

import Stockage.TypeIndex;

/**
 * Enregistrement d'une ligne de la table des entetes liens du message
 */
public class EnteteLiensMessage extends Datas_2 {

    public Data<Integer> idMessage = new Data<Integer>(this, "IdMessage", 0);
    public Data<Integer> idLien = new Data<Integer>(this, "IdLien", 0);
    public Data<String> lien = new Data<String>(this, 12, "Lien", 1024);
    public Data<Boolean> toDelete = new Data<Boolean>(this, "ToDelete", false);

    public EnteteLiensMessage() {
        super("EntLiensMessages");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdMessageLien", new Data<?>[]{idMessage, idLien}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, "Idx1EnLnMessage", new Data<?>[]{toDelete}));
    }
}
