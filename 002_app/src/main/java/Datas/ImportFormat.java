package Datas;

import Stockage.TypeIndex;

import java.util.Date;

/**
 * En-tête d'un format d'import de destinataires (table Ent_Formats_Imports) : la source (type de
 * base, serveur, base, table) et, pour un modèle, son nom. Le détail des champs est dans
 * Det_Formats_Imports (ImportFormatTable), les filtres dans Filtres_Import (FiltreImport).
 */
public class ImportFormat extends Datas_2 {
    public Data<Integer> importIndex = new Data<>(this, "Indice Import", 0);
    public Data<String> name = new Data<>(this, "Nom Modele", 50, "");
    public Data<Boolean> enabled = new Data<>(this, "Modele", false);
    public Data<Date> dateImport = new Data<>(this, "Date Import", new Date());
    public Data<Integer> importType = new Data<>(this, "TypeImport", 0);
    public Data<String> databaseName = new Data<>(this, "Chemin Base Donnee", 255, "");
    public Data<String> sourceTable = new Data<>(this, "Nom Table", 255, "");
    public Data<String> sgbdType = new Data<>(this, "Type De Base", 50, "");
    public Data<String> version = new Data<>(this, "Version", 50, "");
    public Data<String> server = new Data<>(this, "Serveur", 255, "");
    public Data<String> user = new Data<>(this, "Nom Utilisateur", 50, "");
    public Data<String> password = new Data<>(this, "Mot De Passe", 50, "");
    public Data<String> security = new Data<>(this, "Securite", 50, "");
    public Data<String> schema = new Data<>(this, "Schema", 50, "");
    public Data<Boolean> useSsl = new Data<>(this, "SSL", false);

    public ImportFormat() {
        super("Ent_Formats_Imports");
        addIndex(new DataIndex(TypeIndex.ClefPrimaire, "ClefIndiceImport", importIndex));
    }
}
