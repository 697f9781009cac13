/*
 * Filters applied when exporting send results, each with a stored integer code. conditionToSQL
 * turns a filter into a WHERE fragment on the Status, Read, Remove or NbClic column, optionally
 * qualified by a bracketed table name.
 */
package Datas;

import Langues.Trd;

public enum EnumFiltreExport 
{
    Tous(0), 
    Delivres(1), 
    NonDelivres(2), 
    NonEnvoyes(3), 
    NPAI(4), 
    Antispam(6),
    LecturesMesurees(7),
    LecturesNonMesurees(8),
    Cliqueurs(9),
    NonCliqueurs(10),
    Desabonnes(11);
    
    private int val;
    
    /**
     * Linear lookup by code. It returns null when no constant has the code, such as 5, and a null
     * id fails on unboxing.
     */
    public static EnumFiltreExport valueOf(Integer enumId)
    {
        EnumFiltreExport ret = null;
        for(EnumFiltreExport val:values())
            if(val.getVal() == enumId)
            {
                ret = val;
                break;
            }
       return ret; 
    }

    EnumFiltreExport(int val)
    {
        this.val = val;
    }
    
    public int getVal() {
        return val;
    }

    @Override
    public String toString()
    {
        return Trd.getStrApp(name());
    }

    public String conditionToSQL()
    {
        return conditionToSQL("");
    }
    
    public String conditionToSQL(String nomTable)
    {
        String prefix = "";
        // A null table name throws here; an empty one leaves the columns unqualified.
        if(nomTable.length()>0)
            prefix = "["+nomTable+"].";
        
        String ret = "";
        // Tous has no case and yields an empty string, meaning no condition. For example, NPAI
        // with table "Envois" gives "([Envois].[Status]=2 or [Envois].[Status]=3 or
        // [Envois].[Status]=12)"; the parentheses keep the three alternatives grouped if the
        // fragment is combined with other conditions.
        switch(this)
        {
            case Antispam:
                ret = prefix+"[Status]=8";
                break;
            case Delivres:
                ret = prefix+"[Status]=0";
                break;
            case NonDelivres:
                ret = prefix+"[Status]=7";
                break;
            case NonEnvoyes:
                ret = prefix+"[Status]=5";
                break;
            case NPAI:
                ret = String.format("(%s[Status]=2 or %s[Status]=3 or %s[Status]=12)", prefix, prefix, prefix);
                break;
            case LecturesNonMesurees:
                ret = prefix+"[Read]=0";
                break;
            case LecturesMesurees:
                ret = prefix+"[Read]<>0";
                break;
            case Desabonnes:
                ret = prefix+"[Remove]<>0";
                break;
            case Cliqueurs:
                ret = prefix+"[NbClic]>0";
                break;
            case NonCliqueurs:
                ret = prefix+"[NbClic]=0";
                break;
        }
        
        return ret;
    }
}
