/*
 * Unit for send-rate throttling, stored as code 0 or 2. valueOf returns null for any other code,
 * including 1, and toString gives the name passed through Trd.getStrApp.
 */
package Datas;

import Langues.Trd;

public enum EnumUniteCadencement {
    mailsParHeure(0), mailsParJour(2);
    
    private int val;
    
    public static EnumUniteCadencement valueOf(Integer enumId)
    {
        EnumUniteCadencement ret = null;
        for(EnumUniteCadencement val:values())
            if(val.getVal() == enumId)
            {
                ret = val;
                break;
            }
       return ret; 
    }

    EnumUniteCadencement(int val)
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
}
