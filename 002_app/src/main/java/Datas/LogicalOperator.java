package Datas;

import Langues.Trd;

/**
 * Opérateur Logique
 */
public enum LogicalOperator {
    Aucun(0),

    ET(1),

    OU(2);

    private int code;

    /**
     * Returns null when no operator has the code. A null code throws NullPointerException, because
     * it is unboxed for the comparison.
     */
    static public LogicalOperator fromCode(Integer code) {
        LogicalOperator result=null;

        for (LogicalOperator operator:values()) {
            if (operator.getCode()==code) {
                result=operator;
                break;
            }
        }

        return result;
    }

    LogicalOperator(int code) {
        this.code=code;
    }

    /**
     * Code de l'opérateur à stocker en base de donnée
     *
     * @return code de l'opérateur
     */
    public int getCode() {
        return code;
    }

    /**
     * Libellé à afficher pour l'opérateur
     *
     * @return le libellé en une chaine et i18n
     */
    @Override
    public String toString() {
        // Aucun shows as an empty label rather than a translated name.
        if (this.equals(Aucun)) {
            return "";
        } else {
            return Trd.getStrApp(name());
        }
    }

    /**
     * Opérateur SQL
     *
     * @return l'opérateur SQL correspondant au type
     */
    public String toSqlKeyword() {
        // Aucun has no SQL keyword and returns null.
        String keyword=null;
        switch (this) {
        case ET:
            keyword="AND";
            break;
        case OU:
            keyword="OR";
            break;
        }

        return keyword;
    }
}
