/*
 * Converts between charset names and the integer codes declared below, and picks a charset from an
 * HTML page's meta tag. A name is matched case-insensitively but otherwise exactly, and
 * getValStrCharset turns the code back into the lowercase name, so listed names round-trip. The
 * two directions fall back differently: an unknown or empty name gives ISO8859_1, while an unknown
 * code prints as utf-8.
 */
package Datas;

import Internet.HTMLParse;

import Lib.StringFct;

public class Encodage {
    public static final int UTF8=1;
    public static final int UTF7=2;
    public static final int US_ASCII=3;

    public static final int Windows1252=10;
    public static final int Windows1251=11;
    public static final int Windows1253=12;
    public static final int Windows1254=13;
    public static final int Windows1255=14;
    public static final int Windows1256=15;

    public static final int ISO8859_1=20;
    public static final int ISO8859_2=21;
    public static final int ISO8859_3=22;
    public static final int ISO8859_4=23;
    public static final int ISO8859_5=24;
    public static final int ISO8859_6=25;
    public static final int ISO8859_7=26;
    public static final int ISO8859_8=27;
    public static final int ISO8859_15=34;
    /**
     * Starts at ISO8859_1; the string constructor leaves it there when the name is null, empty or
     * not listed.
     */
    private int valeur=20;

    /**
     * Accepts any int without checking it against the constants.
     */
    public Encodage(int val){
        valeur=val;
    }
    
    public Encodage(String val){
        if(StringFct.isNullOrEmpty(val)==false){
            // No trimming happens here, so " utf-8" is not recognised and yields ISO8859_1;
            // getNewEncodageFromHtml trims before calling. Example: "UTF-8" lowercases to "utf-8"
            // and gives 1.
            String valLowercase=val.toLowerCase();
            if(valLowercase.equals("iso-8859-1")) valeur=ISO8859_1;
            else if(valLowercase.equals("utf-8")) valeur=UTF8;
            else if(valLowercase.equals("utf-7")) valeur=UTF7;
            else if(valLowercase.equals("windows-1251")) valeur=Windows1251;
            else if(valLowercase.equals("windows-1252") ) valeur=Windows1252;
            else if(valLowercase.equals("windows-1253")) valeur=Windows1253;
            else if(valLowercase.equals("windows-1254") ) valeur=Windows1254;
            else if(valLowercase.equals("windows-1255")) valeur=Windows1255;
            else if(valLowercase.equals("windows-1256") ) valeur=Windows1256;
            else if(valLowercase.equals("us-ascii")) valeur=US_ASCII;
            else if(valLowercase.equals("iso-8859-2")) valeur=ISO8859_2;
            else if(valLowercase.equals("iso-8859-3")) valeur=ISO8859_3;
            else if(valLowercase.equals("iso-8859-4")) valeur=ISO8859_4;
            else if(valLowercase.equals("iso-8859-5")) valeur=ISO8859_5;
            else if(valLowercase.equals("iso-8859-6")) valeur=ISO8859_6;
            else if(valLowercase.equals("iso-8859-7")) valeur=ISO8859_7;
            else if(valLowercase.equals("iso-8859-8")) valeur=ISO8859_8;
            else if(valLowercase.equals("iso-8859-15")) valeur=ISO8859_15;
        }
        
    }
    
    /**
     * Renvoie la valeur de l'encodage sous forme d'un entier.
     * @return 
     */
    public int getVal(){
        return valeur;
    }
    
    public String getValStrCharset(){
        String ret;
        switch(valeur){
            // default falls through to the UTF8 case, so any code outside the constants, such as
            // 99, yields "utf-8".
            default :
            case UTF8 : ret="utf-8"; break;
            case UTF7 : ret="utf-7"; break;
            case US_ASCII : ret="us-ascii"; break;
            case Windows1252 : ret="windows-1252"; break;
            case Windows1251 : ret="windows-1251"; break;
            case Windows1253 : ret="windows-1253"; break;
            case Windows1254 : ret="windows-1254"; break;
            case Windows1255 : ret="windows-1255"; break;
            case Windows1256 : ret="windows-1256"; break;
            case ISO8859_1 : ret="iso-8859-1"; break;
            case ISO8859_2 : ret="iso-8859-2"; break;
            case ISO8859_3 : ret="iso-8859-3"; break;
            case ISO8859_4 : ret="iso-8859-4"; break;
            case ISO8859_5 : ret="iso-8859-5"; break;
            case ISO8859_6 : ret="iso-8859-6"; break;
            case ISO8859_7 : ret="iso-8859-7"; break;
            case ISO8859_8 : ret="iso-8859-8"; break;
            case ISO8859_15 : ret="iso-8859-15";break;
        }
        return ret;
    }
    
    /**
     * renvoie l'encodage trouvé dans la balise html meta
     * @param sourceHtml
     * @return 
     */
    public static Encodage getNewEncodageFromHtml(String sourceHtml){
        // Uses UTF8 as the default when the page declares no charset.
        return getNewEncodageFromHtml(sourceHtml,new Encodage(UTF8));
    }
    
    /**
     * renvoie l'encodage trouvé dans la balise html meta
     * @param sourceHtml
     * @param valeurParDefaut
     * @return 
     */
    public static Encodage getNewEncodageFromHtml(String sourceHtml,Encodage valeurParDefaut){
        // When a charset is found, only the text before the first semicolon is kept and then
        // trimmed, e.g. "UTF-8; x" becomes "UTF-8" and then code 1. An empty result returns the
        // passed default object itself.
        Encodage ret=valeurParDefaut;
        HTMLParse html=new HTMLParse(sourceHtml);
        // encodage de la base
        String charset=html.rechercheMeta("charset");
        if(charset.length()>0){  
            if(charset.contains(";"))  charset = charset.substring(0,charset.indexOf(";"));
            ret=new Encodage(charset.trim());
        }
        return ret;
    }
    
}
