/*
 * Kinds of import, each with a stored integer code starting at 1. valueOf scans the constants and
 * returns null for an unknown code such as 0.
 */
package Datas;

public enum EnumTypeImport
{
    ImportListeRougeGlobale(1), ImportDestinataires(2), ImportDomainesAExclure(3), ImportListeRougeDossier(4), ImportBounces(5);
    
    private int val;
    
    public static EnumTypeImport valueOf(Integer enumId)
    {
        EnumTypeImport ret = null;
        for(EnumTypeImport val:values())
            if(val.getVal() == enumId)
            {
                ret = val;
                break;
            }
       return ret; 
    }

    EnumTypeImport(int val)
    {
        this.val = val;
    }
    
    public int getVal() {
        return val;
    }
}
