package Datas;

import syslog.LoggerAppli;

import Stockage.KeyType;
import Langues.Trd;

import java.sql.SQLException;

public class FiltreImport extends Datas_2 {

    public Data indiceImport = new Data(this, "Indice Import", Integer.valueOf(0));
    public Data id = new Data(this, "Id", Integer.valueOf(0));

    public Data champ = new Data(this, "Champ", 50, "");
    public Data operateur = new Data(this, "Operateur", 15, "<>");
    public Data valeur = new Data(this, "Valeur", 30, "");

    public Data linkNext = new Data(this, "LinkNext", Integer.valueOf(LogicalOperator.ET.getCode()));   // Lien avec la ligne suivante

    public Data typeChamp = new Data(this, "TypeChamp", Integer.valueOf(0));

    public Data isModele = new Data(this, "IsModele", Boolean.valueOf(false));
    public Data verrou = new Data(this, "Verrou", Boolean.valueOf(false));

    public FiltreImport() {
        super("Filtres_Import");

        // The key is the pair (indiceImport, id), so id needs to be unique only within one import.
        addIndex(new Index(KeyType.ClefPrimaire, "ClefIdFiltreImport", indiceImport, id));

        linkNext.setHashMapLookup(LookupTables.contactListLabels);
        operateur.setHashMapLookup(LookupTables.operatorLabels);

        linkNext.setLibelle(Trd.getStrApp("Lien r\u00e8gle suivante"));
        linkNext.setHashMapLookup(LookupTables.contactListLabels);
    }

    public FiltreImport(int _indiceImport, int _indice) {
        this();

        indiceImport.setValue(Integer.valueOf(_indiceImport));
        id.setValue(Integer.valueOf(_indice));
    }

    /**
     * id comes from counter IndiceFiltreImport in Compteurs, and indiceImport from
     * Parameters.pendingCount. On SQLException the error is logged and null is returned, so
     * callers must check.
     */
    public static FiltreImport getNew(DatasTableSGBD sgbd) {
        FiltreImport ret = null;
        // Création de l'indice
        try { ret = new FiltreImport(Parameters.pendingCount, sgbd.getSgbd().
                    incrementColumn("Compteurs", "IndiceFiltreImport")); }
        catch (SQLException ex) { LoggerAppli.log(ex); }
        return ret;
    }
}
