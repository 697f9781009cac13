/*
 * Guesses the device class from a user agent string and maps stored integer codes to constants.
 * The checks run tablet first, then phone, then computer, and the first hit decides.
 */
package Datas;

import Langues.Trd;

public enum EnumTypeComputer { 
    NonDefiniOuBlanc(0), 
    Autre(1), 
    Ordinateur(2), 
    TelephoneMobile(3),
    Tablette(4);

    private int val;

    public static EnumTypeComputer valueOf(Integer enumId)
    {
        EnumTypeComputer ret = null;
        for(EnumTypeComputer val:values())
            if(val.getVal() == enumId)
            {
                ret = val;
                break;
            }
       return ret; 
    }

    public static EnumTypeComputer getFromUserAgent(String userAgent)
    {
        EnumTypeComputer ret = Autre;

        // Order matters here. An agent with "Windows Phone" also contains "Windows", but it is
        // caught as a phone first, and an Android agent without "Tablet" counts as a phone. No hit
        // leaves Autre, NonDefiniOuBlanc is never returned, and a null agent throws.
        if(userAgent.contains("iPad") || userAgent.contains("Tablet") || userAgent.contains("webOS"))
            ret = Tablette;
        else 
            if(userAgent.contains("Android")|| userAgent.contains("iPhone") || userAgent.contains("Windows Phone") || userAgent.contains("BlackBerry") || userAgent.contains("Symbian") || userAgent.contains(" Bada/"))
                ret = TelephoneMobile;
            else 
                if(userAgent.contains("Windows") || userAgent.contains("Macintosh") || userAgent.contains("X11;") || userAgent.contains("compatible;"))
                    ret = Ordinateur;

        return ret;
    }
    
    EnumTypeComputer(int val)
    {
        this.val = val;
    }
    
    public int getVal() {
        return val;
    }

    @Override
    public String toString()
    {
        return Trd.getStrApp(super.toString());
    }
}
