/*
 * Lists the import kinds, each with the fixed code 1 to 5 returned by getValue.
 */
package Datas;

/**
 * Enumération des types d'import.
 */
public enum ImportType {

    ImportListeRougeGlobale(1),
    ImportDestinataires(2),
    ImportDomainesAExclure(3),
    ImportListeRougeDossier(4),
    ImportBounces(5);

    private int value;

    private ImportType(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }
}
