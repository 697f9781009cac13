/*
 * Describes one rule of an import filter in the Filtres_Import table. Each rule has a field, an
 * operator, a value, a logical link to the next rule, a field type, a template flag and a lock
 * flag. Rules are keyed by import index plus rule id. getNew builds a rule for the import in
 * progress, with an id taken from a database counter.
 */
package Datas;

import syslog.LoggerAppli;

import Stockage.TypeIndex;
import Langues.Trd;

import java.sql.SQLException;

public class FiltreImport extends Datas_2 {

    public Data indiceImport = new Data(this, "Indice Import", Integer.valueOf(0));
    public Data id = new Data(this, "Id", Integer.valueOf(0));

    public Data champ = new Data(this, "Champ", 50, "");
    public Data operateur = new Data(this, "Operateur", 15, "<>");
    public Data valeur = new Data(this, "Valeur", 30, "");

    /**
     * Defaults to the value of EnumOperateurLogique.ET.
     */
    public Data linkNext = new Data(this, "LinkNext", Integer.valueOf(EnumOperateurLogique.ET.getVal()));   // Lien avec la ligne suivante

    public Data typeChamp = new Data(this, "TypeChamp", Integer.valueOf(0));

    public Data isModele = new Data(this, "IsModele", Boolean.valueOf(false));
    public Data verrou = new Data(this, "Verrou", Boolean.valueOf(false));

    public FiltreImport() {
        super("Filtres_Import");

        // Several rules can share an import index because the key also takes the id.
        addIndex(new DataIndex(TypeIndex.ClefPrimaire, "ClefIdFiltreImport", indiceImport, id));

        linkNext.setHashMapLookup(HashMapM4U.listeOperateursLogiques);
        operateur.setHashMapLookup(HashMapM4U.listeOperateursFiltre);

        linkNext.setLibelle(Trd.getStrApp("Lien r\u00e8gle suivante"));
        linkNext.setHashMapLookup(HashMapM4U.listeOperateursLogiques);
    }

    /**
     * The values are set through init rather than setValue.
     */
    public FiltreImport(int _indiceImport, int _indice) {
        this();

        indiceImport.init(Integer.valueOf(_indiceImport));
        id.init(Integer.valueOf(_indice));
    }

    /**
     * id comes from counter IndiceFiltreImport in Compteurs, and indiceImport from
     * ParamsAppliM4UClient.indiceImportEnCours. On SQLException the error is logged and null is returned, so
     * callers must check.
     */
    public static FiltreImport getNew(DatasTableSGBD sgbd) {
        // Stays null when the counter increment throws.
        FiltreImport ret = null;
        // Création de l'indice
        try { ret = new FiltreImport(ParamsAppliM4UClient.indiceImportEnCours, sgbd.getSGBD().
                    incrementeChamp("Compteurs", "IndiceFiltreImport")); }
        catch (SQLException ex) { LoggerAppli.log(ex); }
        return ret;
    }
}
