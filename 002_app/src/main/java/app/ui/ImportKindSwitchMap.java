/*
 * Table indexed by EnumTypeImport ordinal that gives each of five import kinds a case number from
 * 1 to 5; every other slot stays 0. Each assignment is guarded, so a constant missing at run time
 * raises NoSuchFieldError, which is ignored, and its slot stays 0.
 */
package app.ui;

import Datas.EnumTypeImport;

class ImportKindSwitchMap {

    static final int[] $SwitchMap$Datas$ImportKind = new int[EnumTypeImport.values().length];

    static {
        try {
            $SwitchMap$Datas$ImportKind[EnumTypeImport.ImportDestinataires.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[EnumTypeImport.ImportListeRougeGlobale.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[EnumTypeImport.ImportListeRougeDossier.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[EnumTypeImport.ImportBounces.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[EnumTypeImport.ImportDomainesAExclure.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
    }
}
