/*
 * Classifies the mail client behind a user agent, host and address, and maps stored integer codes
 * back to constants. getFromUserAgentAndHost walks the constants in declaration order. It asks
 * each one, through trouverDansUserAgent, whether one of its search strings occurs in the user
 * agent, then applies fallbacks.
 */
package Datas;

import Langues.Trd;

import Lib.StringFct;

public enum EnumClientSoftware
{ 
    NonDefini(0), 
    Autre(1), 
    Webmail(2), 
    OutlookExpress(3, "Outlook-Express"), 
    Outlook(4, "Microsoft Outlook", "MSOffice"),
    Thunderbird(5, "Thunderbird"),
    MacOSXMail(6),
    LotusNotes(7, "Lotus-Notes");
    
    private int val;
    /**
     * Substrings looked for in the user agent. The array is empty for NonDefini, Autre, Webmail
     * and MacOSXMail, so the search loop never picks those.
     */
    private String[] strARechercher;
    
    public static EnumClientSoftware valueOf(Integer enumId)
    {
        EnumClientSoftware ret = null;
        for(EnumClientSoftware val:values())
            if(val.getVal() == enumId)
            {
                ret = val;
                break;
            }
       return ret; 
    }

    public static EnumClientSoftware getFromUserAgentAndHost(String userAgent, String host, String email)
    {
        EnumClientSoftware ret = Autre;

        // Any non-empty host means Webmail outright. Only without a host is the user agent
        // searched, and the first match wins; for example, an agent containing "Thunderbird" gives
        // Thunderbird.
        if(StringFct.isNullOrEmpty(host))
        {
            for(EnumClientSoftware clientSoftware:EnumClientSoftware.values())
                if(clientSoftware.trouverDansUserAgent(userAgent))
                {
                    ret = clientSoftware;
                    break;
                } 
        }
        else
            ret = EnumClientSoftware.Webmail;

        // The fallbacks apply only when no host was given and no search string matched.
        if(ret == Autre)
        {
            if(userAgent.contains("Mac OS X") && userAgent.contains("AppleWebKit"))
                ret = MacOSXMail;
            else 
                if(email.contains("@gmail."))
                    ret = EnumClientSoftware.Webmail;
        }

        return ret;
    }

    private boolean trouverDansUserAgent(String userAgent)
    {
        boolean ret = false;

        for(String motif:strARechercher)
            if(userAgent.contains(motif))
            {
                ret = true;
                break;
            }

        return ret;
    }
    
    EnumClientSoftware(int val, String... strARechercher)
    {
        this.val = val;
        this.strARechercher = strARechercher;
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
