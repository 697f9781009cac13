package app.ui;

import Datas.ImportKind;

class ImportKindSwitchMap {

    /**
     * Indexed by ImportKind ordinal; each listed constant maps to 1-5, unlisted ones stay 0.
     */
    static final int[] $SwitchMap$Datas$ImportKind = new int[ImportKind.values().length];

    static {
        // A constant missing at run time throws NoSuchFieldError; catching it leaves that slot at
        // 0.
        try {
            $SwitchMap$Datas$ImportKind[ImportKind.ImportDestinataires.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[ImportKind.ImportListeRougeGlobale.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[ImportKind.ImportListeRougeDossier.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[ImportKind.ImportBounces.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$Datas$ImportKind[ImportKind.ImportDomainesAExclure.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
    }
}
