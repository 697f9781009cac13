/*
 * Maps, for one import format, a column of the imported file to a recipient field, with its size
 * and type. The primary key on import id and recipient field name allows each recipient field to
 * be mapped at most once per format.
 */
package Datas;

import Stockage.TypeIndex;

/**
 * Enregistrement d'une ligne de la table des détails des formats d'import des
 * listes de destinataires
 */
public class DetailFormatImport extends Datas_2 {

    public Data<Integer> idImport = new Data<Integer>(this, "Indice Import", 0);
    public Data<String> nomChampDestinataire = new Data<String>(this, "Nom Champ Destinataire", 50, "");
    public Data<String> nomChampImport = new Data<String>(this, "Nom Champ Import", 50, "");
    public Data<Integer> taille = new Data<Integer>(this, "Taille", 0);
    public Data<Integer> type = new Data<Integer>(this, "Type", 0);

    public DetailFormatImport() {
        super("Det_Formats_Imports");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdImportNomChampDest", new Data<?>[]{idImport, nomChampDestinataire}));
    }
}
