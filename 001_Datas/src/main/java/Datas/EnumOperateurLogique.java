/*
 * Logical connector between filter rules, stored as an integer code. It is shown through
 * Trd.getStrApp and rendered as SQL by toSQL.
 */
package Datas;

import Langues.Trd;

public enum EnumOperateurLogique {   
    Aucun(0), ET(1), OU(2);
    
    private int val;
    
    public static EnumOperateurLogique valueOf(Integer enumId)
    {
        EnumOperateurLogique ret = null;
        for(EnumOperateurLogique val:EnumOperateurLogique.values())
            if(val.getVal() == enumId)
            {
                ret = val;
                break;
            }
       return ret; 
    }

    EnumOperateurLogique(int val)
    {
        this.val = val;
    }
    
    public int getVal() {
        return val;
    }

    @Override
    public String toString()
    {
        // Aucun displays as an empty string, which also becomes its label in
        // HashMapM4U.listeOperateursLogiques.
        if(this.equals(Aucun))
            return "";
        
        return Trd.getStrApp(name());
    }

    public String toSQL()
    {
        String ret = null;
        
        // Aucun has no case, so toSQL returns null for it.
        switch(this)
        {
            case ET ->
                ret = "AND";
            case OU ->
                ret = "OR";
        }
        
        return ret;
    }
}
