package Datas;

import Stockage.TypeIndex;

/**
 * Enregistrement d'une ligne de la table des entetes des structures des tables
 */
public class EnteteStructureTable extends Datas_2 {

    /**
     * Header of a described table. Rows of Det_Structs_Tables point back to it through the same
     * "Indice Structure Table" column.
     */
    public Data<Integer> idStructureTable = new Data<>(this, "Indice Structure Table", 0);
    public Data<String> nomTable = new Data<>(this, "Nom Table", 50, "");

    public EnteteStructureTable() {
        super("Ent_Structs_Tables");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdStructureTable", new Data<?>[]{idStructureTable}));
    }
}
