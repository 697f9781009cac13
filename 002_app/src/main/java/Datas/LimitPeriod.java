package Datas;

import Langues.Trd;

/**
 * Enumération des périodes faisant l'objet d'une limite en envois.
 */
public enum LimitPeriod {

    /**
     * Codes are 0 and 2, not consecutive, so store getValue() and not ordinal().
     */
    mailsParHeure(0),
    mailsParJour(2);
    private int value;

    private LimitPeriod(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Trd.getStrApp(name());
    }
}
