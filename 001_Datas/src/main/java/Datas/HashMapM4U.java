/*
 * Static code-to-label maps used as lookups for Data fields and selection lists. Each key is a
 * stored integer, an operator or a language code, and each value is a display label, mostly passed
 * through Trd.getStrApp. Eight maps are built when the class is initialized, while the other seven
 * stay null until init() runs. init() rebuilds all fifteen, replacing every field with a new map.
 * Ordered lists use LinkedHashMap so their entries keep insertion order; the plain HashMap fields
 * give no order.
 */
package Datas;

import Langues.Trd;

import Stockage.SGBD;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HashMapM4U {

    /**
     * Static initializers run in declaration order when the class is first used, so these eight
     * maps are ready as soon as another class reads a field.
     */
    public static HashMap<Integer, String> dicoListeStatusCampagne = getListeStatusCampagne();

    public static HashMap<Integer, String> dicoListeEmailStatus = getListEmailStatus();
    public static LinkedHashMap<Integer, String> dicoListeNPAIStatus = getListNPAIStatus();
    public static LinkedHashMap<String, String> listeOperateursFiltre = getListeOperateursFiltre();
    public static HashMap<Integer, String> typeCompteEmail = getListeTypeCompteEmail();
    public static HashMap<Integer, String> listeTypeSGBDExport = getListeTypeSGBDExport();
    public static HashMap<String, String> listeLangue = getListeLangue();
    public static HashMap<Integer, String> listeTypeCampagne = getListeTypeCampagne();
    /**
     * These fields are null until init() is called. Code reading them, such as
     * FiltreDestinataire's constructor, must run after it.
     */
    public static HashMap<Integer, String> listeTypeSecuritePopSmtp;
    public static LinkedHashMap<Integer, String> listeOperateursLogiques;
    public static HashMap<Integer, String> listeUniteCadencement;
    public static HashMap<Integer, String> listeDataTypeSQL;
    public static HashMap<Integer, String> listeTypeSGBDM4U;
    public static HashMap<Integer, String> listeTypeComputer;
    public static HashMap<Integer, String> listeClientSoftware;

    /**
     * Campaign status codes, including the negative codes -2, -1 and -99.
     */
    private static HashMap<Integer, String> getListeStatusCampagne()
    {
        HashMap<Integer, String> tab = new HashMap<>();
        tab.put(0, Trd.getStrApp("Prête"));
        tab.put(1, Trd.getStrApp("En cours"));
        tab.put(2, Trd.getStrApp("En attente"));
        tab.put(-2, Trd.getStrApp("Att. trans"));
        tab.put(-1, Trd.getStrApp("Transférée"));
        tab.put(9, Trd.getStrApp("Suspendu"));
        tab.put(10, Trd.getStrApp("Terminée"));
        tab.put(11, Trd.getStrApp("Annulée"));
        tab.put(-99, Trd.getStrApp("Erreur"));
        return tab;
    }

    /**
     * Campaign kinds: 0 is mail and 1 is SMS.
     */
    private static HashMap<Integer, String> getListeTypeCampagne()
    {
        HashMap<Integer, String> tab = new HashMap<>();
        tab.put(0, Trd.getStrApp("Mail"));
        tab.put(1, Trd.getStrApp("SMS"));

        return tab;
    }
    
    /**
     * Builds every map again, including the eight made at class initialization, so the labels are
     * fetched from Trd.getStrApp anew. A map obtained from a field before this call is not
     * updated.
     */
    public static void init()
    {
        dicoListeStatusCampagne = getListeStatusCampagne();

        dicoListeEmailStatus = getListEmailStatus();
        dicoListeNPAIStatus = getListNPAIStatus();
        listeOperateursFiltre = getListeOperateursFiltre();
        typeCompteEmail = getListeTypeCompteEmail();
        listeTypeSGBDExport = getListeTypeSGBDExport();
        listeLangue = getListeLangue();
        listeTypeCampagne = getListeTypeCampagne();
        listeTypeSecuritePopSmtp = getListeTypeSecuritePopSmtp();
        listeOperateursLogiques = getListeOperateurLogique();
        listeUniteCadencement = getListeUniteCadencement();
        listeDataTypeSQL = getListeDataTypeSQL();
        listeTypeSGBDM4U = getListTypeSGBDM4U();
        listeTypeComputer = getListeTypeComputer();
        listeClientSoftware = getListeClientSoftware();
    }
    
    /**
     * Holds only the three export targets Access, CSV and Excel, keyed by their TypeSGBD code,
     * with the plain constant name as label.
     */
    private static HashMap<Integer, String> getListeTypeSGBDExport()
    {
        HashMap<Integer, String> tab = new HashMap<>();
        tab.put(SGBD.TypeSGBD.Access.getVal(), SGBD.TypeSGBD.Access.name());
        tab.put(SGBD.TypeSGBD.CSV.getVal(), SGBD.TypeSGBD.CSV.name());
        tab.put(SGBD.TypeSGBD.Excel.getVal(), SGBD.TypeSGBD.Excel.name());

        return tab;
    }

    /**
     * Six TypeSGBD engines keyed by code with untranslated names; CSV and Excel are absent here.
     */
    private static HashMap<Integer, String> getListTypeSGBDM4U()
    {
        HashMap<Integer, String> tab = new HashMap<>();
        tab.put(SGBD.TypeSGBD.Access.getVal(), SGBD.TypeSGBD.Access.name());
        tab.put(SGBD.TypeSGBD.H2.getVal(), SGBD.TypeSGBD.H2.name());
        tab.put(SGBD.TypeSGBD.MySQL.getVal(), SGBD.TypeSGBD.MySQL.name());
        tab.put(SGBD.TypeSGBD.Oracle.getVal(), SGBD.TypeSGBD.Oracle.name());
        tab.put(SGBD.TypeSGBD.PostgreSQL.getVal(), SGBD.TypeSGBD.PostgreSQL.name());
        tab.put(SGBD.TypeSGBD.SQLServer.getVal(), SGBD.TypeSGBD.SQLServer.name());

        return tab;
    }

    /**
     * Proxy kinds for FTP. Only the Aucun label is translated; the others are fixed text.
     */
    private static HashMap<Integer, String> getListeTypeProxyFTP()
    {
        HashMap<Integer, String> tab = new HashMap<>();
        tab.put(TypeProxy.Aucun.getVal(), Trd.getStrApp("Aucun"));
        tab.put(TypeProxy.FTPSite.getVal(), "Site");
        tab.put(TypeProxy.FTPOpen.getVal(), "Open");
        tab.put(TypeProxy.FTPUSERUserAtHostFireID.getVal(), "User@Host FireID");

        return tab;
    }

    /**
     * Maps language codes to their names, which are untranslated.
     */
    private static HashMap<String, String> getListeLangue()
    {
        HashMap<String, String> tab = new HashMap<>();
        tab.put("en", "English");
        tab.put("fr", "Français");

        return tab;
    }

    /**
     * Every listed MailStatus code with its translated label, except Ok, which is shown as is.
     */
    private static HashMap<Integer, String> getListEmailStatus()
    {
        HashMap<Integer, String> tab = new HashMap<>();

        tab.put(MailStatus.inconnu.getVal(), Trd.getStrApp("Inconnu"));
        tab.put(MailStatus.Ok.getVal(), "Ok");
        tab.put(MailStatus.mailHostInconnu.getVal(), Trd.getStrApp("mailHostInconnu"));
        tab.put(MailStatus.mailUtilisateurInconnu.getVal(), Trd.getStrApp("mailUtilisateurInconnu"));
        tab.put(MailStatus.mailRelayageInterdit.getVal(), Trd.getStrApp("RelayageInterdit"));
        tab.put(MailStatus.mailDesabonnementGlobal.getVal(), Trd.getStrApp("Desabonnement"));
        tab.put(MailStatus.mailNonEnvoye.getVal(), Trd.getStrApp("NonEnvoye"));
        tab.put(MailStatus.mailOverQuota.getVal(), Trd.getStrApp("mailOverQuota"));
        tab.put(MailStatus.mailUndelivered.getVal(), Trd.getStrApp("Undelivered"));
        tab.put(MailStatus.mailBloquerParAntispam.getVal(), Trd.getStrApp("BloqueParAntispam"));
        tab.put(MailStatus.mailIllisible.getVal(), Trd.getStrApp("Illisible"));
        tab.put(MailStatus.mailMailBoxUnavailable.getVal(), Trd.getStrApp("mailMailBoxUnavailable"));
        tab.put(MailStatus.mailWarningTemporaire.getVal(), Trd.getStrApp("WarningTemporaire"));
        tab.put(MailStatus.mailInactif.getVal(), Trd.getStrApp("mailInactif"));
        tab.put(MailStatus.mailAbsence.getVal(), Trd.getStrApp("mailAbsence"));
        tab.put(MailStatus.nonDelivreRetry.getVal(), Trd.getStrApp("mailRetry"));
        tab.put(MailStatus.nonDelivreDefautSmtp.getVal(), Trd.getStrApp("nonDelivreDefautSmtp"));

        return tab;
    }

    /**
     * Statuses for the NPAI list, in a fixed display order starting with mailUtilisateurInconnu.
     * HardBounce uses this map as its status lookup.
     */
    private static LinkedHashMap<Integer, String> getListNPAIStatus()
    {
        LinkedHashMap<Integer, String> tab = new LinkedHashMap<>();

        tab.put(MailStatus.mailUtilisateurInconnu.getVal(), Trd.getStrApp("mailUtilisateurInconnu"));
        tab.put(MailStatus.mailHostInconnu.getVal(), Trd.getStrApp("mailHostInconnu"));
        tab.put(MailStatus.mailInactif.getVal(), Trd.getStrApp("mailInactif"));
        tab.put(MailStatus.mailRelayageInterdit.getVal(), Trd.getStrApp("mailRelayageInterdit"));
        tab.put(MailStatus.mailOverQuota.getVal(), Trd.getStrApp("mailOverQuota"));
        tab.put(MailStatus.mailUndelivered.getVal(), Trd.getStrApp("Undelivered"));
        tab.put(MailStatus.mailBloquerParAntispam.getVal(), Trd.getStrApp("mailBloquerParAntispam"));
        tab.put(MailStatus.mailAbsence.getVal(), Trd.getStrApp("mailAbsence"));

        return tab;
    }

    /**
     * Key and value are the same string. The symbol operators are fixed, but the last two entries
     * use the translated word as the key too, so the stored operator text depends on what
     * Trd.getStrApp returned when the map was built.
     */
    private static LinkedHashMap<String, String> getListeOperateursFiltre()
    {
        LinkedHashMap<String, String> tab = new LinkedHashMap<>();

        tab.put("=", "=");
        tab.put(">", ">");
        tab.put(">=", ">=");
        tab.put("<", "<");
        tab.put("<=", "<=");
        tab.put("<>", "<>");
        tab.put(Trd.getStrApp("Contient"), Trd.getStrApp("Contient"));
        tab.put(Trd.getStrApp("NeContientPas"), Trd.getStrApp("NeContientPas"));

        return tab;
    }

    /**
     * Keyed by java.sql.Types constants; for example, Types.VARCHAR (12) maps to the translated
     * "Varchar".
     */
    private static HashMap<Integer, String> getListeDataTypeSQL()
    {
        HashMap<Integer, String> tab = new HashMap<>();

        tab.put(Types.VARCHAR, Trd.getStrApp("Varchar"));
        tab.put(Types.INTEGER, Trd.getStrApp("Integer"));
        tab.put(Types.TIMESTAMP, Trd.getStrApp("Timestamp"));
        tab.put(Types.DOUBLE, Trd.getStrApp("Double"));
        tab.put(Types.FLOAT, Trd.getStrApp("Float"));
        tab.put(Types.BOOLEAN, Trd.getStrApp("Boolean"));

        return tab;
    }

    /**
     * One entry per TypeCompteEmail constant, with its raw name as an untranslated label.
     */
    private static HashMap<Integer, String> getListeTypeCompteEmail()
    {
        HashMap<Integer, String> tab = new HashMap<>();

        for(TypeCompteEmail typeCompte:TypeCompteEmail.values())
            tab.put(typeCompte.getVal(), typeCompte.name());

        return tab;
    }

    /**
     * The labels come from EnumClientSoftware.toString, so they are translated names.
     */
    private static HashMap<Integer, String> getListeClientSoftware()
    {
        HashMap<Integer, String> tab = new HashMap<>();

        for(EnumClientSoftware type:EnumClientSoftware.values())
            tab.put(type.getVal(), type.toString());

        return tab;
    }

    /**
     * Same pattern with EnumTypeComputer, whose toString also translates.
     */
    private static HashMap<Integer, String> getListeTypeComputer()
    {
        HashMap<Integer, String> tab = new HashMap<>();

        for(EnumTypeComputer type:EnumTypeComputer.values())
            tab.put(type.getVal(), type.toString());

        return tab;
    }
    
    /**
     * Each TypeSecuritePopSmtp constant, with its name translated.
     */
    private static HashMap<Integer, String> getListeTypeSecuritePopSmtp()
    {
        HashMap<Integer, String> tab = new HashMap<>();

        for(TypeSecuritePopSmtp typeTypeSecuritePopSmtp:TypeSecuritePopSmtp.values())
            tab.put(typeTypeSecuritePopSmtp.getVal(), Trd.getStrApp(typeTypeSecuritePopSmtp.name()));

        return tab;
    }

    /**
     * Insertion order follows declaration: 0 Aucun with an empty label, then 1 ET, then 2 OU.
     * FiltreDestinataire uses this map as the LinkNext lookup.
     */
    private static LinkedHashMap<Integer, String> getListeOperateurLogique()
    {
        LinkedHashMap<Integer, String> tab = new LinkedHashMap<>();
        
        for(EnumOperateurLogique val:EnumOperateurLogique.values())
            tab.put(val.getVal(), val.toString());

        return tab;
    }

    /**
     * Two entries, codes 0 and 2, labelled through EnumUniteCadencement.toString.
     */
    private static HashMap<Integer, String> getListeUniteCadencement()
    {
        HashMap<Integer, String> tab = new HashMap<>();
        
        for(EnumUniteCadencement val:EnumUniteCadencement.values())
            tab.put(val.getVal(), val.toString());
        
        return tab;
    }
}
