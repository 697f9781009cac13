/*
 * Describes one field of a stored table structure: its name, size, type and whether it is
 * required, tied to a structure id. The primary key allows one row per field name within a
 * structure, and the int constructor presets that structure id.
 */
package Datas;

import Stockage.TypeIndex;

/**
 * Enregistrement d'une ligne de la table des détails des structures des tables
 */
public class DetailStructureTable extends Datas_2 {

    public Data<Integer> idStructureTable = new Data<Integer>(this, "Indice Structure Table", 0);
    public Data<String> nomChamp = new Data<String>(this, "Nom Champ", 50, "");
    public Data<Integer> taille = new Data<Integer>(this, "Taille", 20);
    public Data<Integer> type = new Data<Integer>(this, "Type", 12);
    public Data<Boolean> obligatoire = new Data<Boolean>(this, "Obligatoire", false);

    public DetailStructureTable() {
        super("Det_Structs_Tables");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdStrutTableNomChamp", new Data<?>[]{idStructureTable, nomChamp}));
    }

    public DetailStructureTable(int idStructure) {
        this();
        idStructureTable.set(idStructure);    
    }
}
