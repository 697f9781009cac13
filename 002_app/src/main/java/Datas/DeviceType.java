/*
 * Lists device kinds, each with a fixed integer code, and guesses the kind from a browser
 * user-agent string. Names are translated through Trd when the enum is shown as text.
 */
package Datas;

import Langues.Trd;

/**
 * Types de devices.
 */
public enum DeviceType {
    NonDefiniOuBlanc(0),
    Autre(1),
    Ordinateur(2),
    TelephoneMobile(3),
    Tablette(4);
    
    private int value;

    /**
     * The checks run in order: tablet, then mobile, then computer. A user agent with both
     * "Android" and "Tablet" therefore gives Tablette. A string that matches none gives Autre, so
     * NonDefiniOuBlanc is never returned. A null argument throws NullPointerException on the first
     * contains call.
     */
    public static DeviceType fromUserAgent(String userAgent) {
        DeviceType deviceType = DeviceType.Autre;
        
        if (userAgent.contains("iPad") || userAgent.contains("Tablet") || userAgent.contains("webOS")) {
            deviceType = Tablette;
        } else if (userAgent.contains("Android") || userAgent.contains("iPhone") || userAgent.contains("Windows Phone") ||
                userAgent.contains("BlackBerry") || userAgent.contains("Symbian") || userAgent.contains(" Bada/")) {
            deviceType = TelephoneMobile;
        } else if (userAgent.contains("Windows") || userAgent.contains("Macintosh") || userAgent.contains("X11;") || userAgent.contains("compatible;")) {
            deviceType = Ordinateur;
        }
        
        return deviceType;
    }

    private DeviceType(int i) {
        value = i;
    }
    
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        String strRet;
        
        strRet = Trd.getStrApp(super.toString());
        
        return strRet;
    }
    
}
