/*
 * Describes the shared DetStats statistics table, which adds a follow-up id so that one table
 * holds rows for many follow-ups. Each index starts with that id, which makes the primary key one
 * row per follow-up and recipient id.
 */
package Datas;

import Stockage.TypeIndex;

public class DetailStatsCampagne extends DetailStatCampagne {

    private static String nomTable = "DetStats";

    public Data<Integer> idSuivi = new Data<Integer>(this, "IdSuivi", 0);
    
    public DetailStatsCampagne() {
        this.nom(nomTable);
        this.setLibelles();
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, nomTable + "_IdxIdSuiviIdEmail", new Data<?>[]{idSuivi, idEmail}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, nomTable + "_IdxIdSuiviEmail", new Data<?>[]{idSuivi, email}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, nomTable + "_IdxIdSuiviPhone", new Data<?>[]{idSuivi, telMobile}));
    }

    public static String nomTable() {
        return nomTable;
    }
}
