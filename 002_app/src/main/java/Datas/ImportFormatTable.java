/*
 * Column set of the Det_Formats_Imports table: one row per mapping between an import field and a
 * destination field, keyed by the import index together with the destination field name.
 */
package Datas;

import Stockage.KeyType;

public class ImportFormatTable extends DataRow {
    public Data importIndex = new Data(this, "Indice Import",  0);
    public Data destinationFieldName = new Data(this, "Nom Champ Destinataire", 50, "");
    public Data importFieldName = new Data(this, "Nom Champ Import", 50, "");
    public Data size = new Data(this, "Taille",  0);
    public Data type = new Data(this, "Type", 0);

    public ImportFormatTable() {
        super("Det_Formats_Imports");
        addIndex(new Index(KeyType.ClefPrimaire, "IdImportNomChampDest", importIndex, destinationFieldName));
    }


}
