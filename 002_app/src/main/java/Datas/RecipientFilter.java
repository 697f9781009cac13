package Datas;

import Langues.Trd;

/**
 * Filtre les destinataires d'une campagne
 */
public enum RecipientFilter {
    /**
     * Tous has no case in toSqlWithPrefix, so its condition is an empty string and the caller must
     * add no WHERE clause for it.
     */
    Tous(0),
    Delivres(1),
    NonDelivres(2),
    NonEnvoyes(3),
    /**
     * Destinataires dont l'adresse n'existe pas
     */
    NPAI(4),
    /**
     * Destinataires bloqués par l'antispam
     */
    Antispam(6),
    LecturesMesurees(7),
    LecturesNonMesurees(8),
    Cliqueurs(9),
    NonCliqueurs(10),
    /**
     * Destinataires ayant demandé le désabonnement
     */
    Desabonnes(11);

    private int code;
    RecipientFilter(int code) {
        this.code=code;
    }

    /**
     * Libellé du résultat
     *
     * @return le libellé en une chaîne et i18n
     */
    @Override
    public String toString() {
        return Trd.getStrApp(name());
    }


    /**
     * Condition SQL sans préfixe de table
     *
     * @return Le where
     */
    public String toSql() {
        return toSqlWithPrefix("");
    }



    /**
     * Condition SQL préfixée par la table donnée (aucun préfixe si vide)
     * @param prefix La table
     * @return Le where
     */
    public String toSqlWithPrefix(String prefix) {
        // Any filter without a case below also yields an empty condition.
        String sql="";

        // A null prefix throws here. A prefix "Dest" becomes "[Dest].", so Antispam gives
        // "[Dest].[Status]=8".
        if (prefix.length()>0) {
            prefix="["+prefix+"].";
        }


        switch (this) {
            case Antispam:
                sql=prefix+"[Status]=8";
                break;
            case Cliqueurs:
                sql=prefix+"[NbClic]>0";
                break;
            case Delivres:
                sql=prefix+"[Status]=0";
                break;
            case NonDelivres:
                sql=prefix+"[Status]=7";
                break;
            case NonCliqueurs:
                sql=prefix+"[NbClic]=0";
                break;
            case NonEnvoyes:
                sql=prefix+"[Status]=5";
                break;
            case LecturesMesurees:
                sql=prefix+"[Read]<>0";
                break;
            case LecturesNonMesurees:
                sql=prefix+"[Read]=0";
                break;
            case NPAI:
                // Parenthesised so the three alternatives stay grouped when the condition is
                // joined to others with AND.
                sql=String.format("(%s[Status]=2 or %s[Status]=3 or %s[Status]=12)",prefix,prefix,prefix);
                break;
            case Desabonnes:
                sql = prefix+"[Remove]<>0";
        }

        return sql;
    }
}
