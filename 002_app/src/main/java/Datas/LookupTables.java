/*
 * Builds the static code-to-label maps that Data fields use as option lists and translated labels.
 * The first group is built when the class loads. reload() rebuilds those and also builds the seven
 * maps declared lower down, which stay null until reload() first runs. The maps are raw: most keys
 * are autoboxed Integer codes, while the language and operator maps use String keys. A lookup must
 * use the same key type, because an Integer key is not found with a Long or a String.
 * LinkedHashMap is used where the display order of options matters.
 */
package Datas;

import Stockage.SGBD.TypeSGBD;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

import static Traduction.Messages.translate;

/**
 * Classe de création de tables de lookup afin d'avoir la traduction possible de
 * valeurs et les listes d'options.
 */
public class LookupTables {

    /**
     * Table de lookup des status (HashMap).
     */
    public static HashMap statusLabels = createStatusLabels();
    /**
     * Table de lookup des status en détail (HashMap).
     */
    public static HashMap statusLabelsFull = createStatusLabelsFull();
    /**
     * Table de lookup des status pour la liste rouge des erreurs définitives
     */
    public static LinkedHashMap bounceStatusLabels = createBounceStatusLabels();
    /**
     * Table de lookup des opérateurs en détail (LinkedHashMap).
     */
    public static LinkedHashMap operatorLabels = createOperatorLabelsAll();
    /**
     * Keys are IncomingProtocol codes and values are enum names, not translated.
     */
    public static HashMap sgbdTypeLabels = createSgbdTypeLabels();
    /** Table de lookup de types de SGBD. */
    public static HashMap sgbdTypeLabelsAll = createOperatorLabels();
    /**
     * Keys are language codes such as "en"; the display names are fixed and not translated.
     */
    public static HashMap languageLabels = createLanguageLabels();
    public static HashMap typeLabels = createTypeLabels();

    /**
     * Codes can be negative; for example -2, -1 and -99 are valid keys next to 0 through 11.
     */
    private static HashMap createStatusLabels() {
        HashMap hm = new HashMap();
        hm.put(0, translate("Prête"));
        hm.put(1, translate("En cours"));
        hm.put(2, translate("En attente"));
        hm.put(-2, translate("Att. trans"));
        hm.put(-1, translate("Transférée"));
        hm.put(9, translate("Suspendu"));
        hm.put(10, translate("Terminée"));
        hm.put(11, translate("Annulée"));
        hm.put(-99, translate("Erreur"));
        return hm;
    }

    /**
     * Built at class load and rebuilt by reload().
     */
    private static HashMap createTypeLabels() {
        HashMap hm = new HashMap();
        hm.put(0, translate("Mail"));
        hm.put(1, translate("SMS"));
        return hm;
    }

    /**
     * These seven fields are assigned only in reload(), so they are null until it has run once.
     */
    public static HashMap deviceTypeLabels;
    public static LinkedHashMap contactListLabels;
    public static HashMap fieldTypeLabels;
    public static HashMap fieldTypeNames;
    public static HashMap deviceTypeNames;
    public static HashMap limitPeriodNames;
    public static HashMap contactListNames;

    /**
     * Rebuilds every table and calls translate again, so labels follow the current
     * language. Each field gets a new map, and code that holds an old map keeps the old labels.
     */
    public static void reload() {
        statusLabels = createStatusLabels();
        statusLabelsFull = createStatusLabelsFull();
        bounceStatusLabels = createBounceStatusLabels();
        operatorLabels = createOperatorLabelsAll();
        sgbdTypeLabels = createSgbdTypeLabels();
        sgbdTypeLabelsAll = createOperatorLabels();
        languageLabels = createLanguageLabels();
        typeLabels = createTypeLabels();

        // The sources follow the methods called: deviceTypeLabels gets EncryptionType codes,
        // contactListLabels gets LogicalOperator codes, and fieldTypeLabels gets LimitPeriod
        // values.
        deviceTypeLabels = createEncryptionLabels();
        contactListLabels = createLogicalOperatorLabels();
        fieldTypeLabels = createLimitPeriodLabels();
        // fieldTypeNames gets java.sql.Types codes, deviceTypeNames gets database TypeSGBD codes,
        // limitPeriodNames gets DeviceType codes, and contactListNames gets MailClient codes.
        fieldTypeNames = createFieldTypeNames();
        deviceTypeNames = createSgbdTypeNames();
        limitPeriodNames = createDeviceTypeNames();
        contactListNames = createContactListNames();
    }

    /**
     * Names are enum constant names and are not translated.
     */
    private static HashMap createOperatorLabels() {
        HashMap hm = new HashMap();
        hm.put(TypeSGBD.Access.getCode(), TypeSGBD.Access.name());
        hm.put(TypeSGBD.CSV.getCode(), TypeSGBD.CSV.name());
        hm.put(TypeSGBD.Excel.getCode(), TypeSGBD.Excel.name());
        return hm;
    }

    /**
     * Covers the six server or embedded database types.
     */
    private static HashMap createSgbdTypeNames() {
        HashMap hm = new HashMap();
        hm.put(TypeSGBD.Access.getCode(), TypeSGBD.Access.name());
        hm.put(TypeSGBD.H2.getCode(), TypeSGBD.H2.name());
        hm.put(TypeSGBD.MySQL.getCode(), TypeSGBD.MySQL.name());
        hm.put(TypeSGBD.Oracle.getCode(), TypeSGBD.Oracle.name());
        hm.put(TypeSGBD.PostgreSQL.getCode(), TypeSGBD.PostgreSQL.name());
        hm.put(TypeSGBD.SQLServer.getCode(), TypeSGBD.SQLServer.name());
        return hm;
    }

    private static HashMap createLanguageLabels() {
        HashMap hm = new HashMap();
        hm.put("en", "English");
        hm.put("fr", "Français");
        return hm;
    }

    /**
     * Keys are MailStatus codes. Every label goes through translate except "Ok", which is fixed.
     */
    private static HashMap createStatusLabelsFull() {
        HashMap hm = new HashMap();
        hm.put(MailStatus.inconnu.getCode(), translate("Inconnu"));
        hm.put(MailStatus.Ok.getCode(), "Ok");
        hm.put(MailStatus.mailHostInconnu.getCode(), translate("mailHostInconnu"));
        hm.put(MailStatus.mailUtilisateurInconnu.getCode(),
                translate("mailUtilisateurInconnu"));
        hm.put(MailStatus.mailRelayageInterdit.getCode(),
                translate("RelayageInterdit"));
        hm.put(MailStatus.mailDesabonnementGlobal.getCode(),
                translate("Desabonnement"));
        hm.put(MailStatus.mailNonEnvoye.getCode(),
                translate("NonEnvoye"));
        hm.put(MailStatus.mailOverQuota.getCode(),
                translate("mailOverQuota"));
        hm.put(MailStatus.mailUndelivered.getCode(),
                translate("Undelivered"));
        hm.put(MailStatus.mailBloquerParAntispam.getCode(),
                translate("BloqueParAntispam"));
        hm.put(MailStatus.mailIllisible.getCode(),
                translate("Illisible"));
        hm.put(MailStatus.mailMailBoxUnavailable.getCode(),
                translate("mailMailBoxUnavailable"));
        hm.put(MailStatus.mailWarningTemporaire.getCode(),
                translate("WarningTemporaire"));
        hm.put(MailStatus.mailInactif.getCode(), translate("mailInactif"));
        hm.put(MailStatus.mailAbsence.getCode(), translate("mailAbsence"));
        hm.put(MailStatus.nonDelivreRetry.getCode(),
                translate("mailRetry"));
        hm.put(MailStatus.nonDelivreDefautSmtp.getCode(),
                translate("nonDelivreDefautSmtp"));
        return hm;
    }

    /**
     * Insertion order is the option order, so the unknown-user code, which is also HardBounce's
     * default status, is listed first.
     */
    private static LinkedHashMap createBounceStatusLabels() {
        LinkedHashMap hm = new LinkedHashMap();
        hm.put(MailStatus.mailUtilisateurInconnu.getCode(),
                translate("mailUtilisateurInconnu"));
        hm.put(MailStatus.mailHostInconnu.getCode(),
                translate("mailHostInconnu"));
        hm.put(MailStatus.mailInactif.getCode(),
                translate("mailInactif"));
        hm.put(MailStatus.mailRelayageInterdit.getCode(),
                translate("mailRelayageInterdit"));
        hm.put(MailStatus.mailOverQuota.getCode(),
                translate("mailOverQuota"));
        hm.put(MailStatus.mailUndelivered.getCode(),
                translate("Undelivered"));
        hm.put(MailStatus.mailBloquerParAntispam.getCode(),
                translate("mailBloquerParAntispam"));
        hm.put(MailStatus.mailAbsence.getCode(),
                translate("mailAbsence"));
        return hm;
    }

    /**
     * Each key equals its value. The symbolic operators are fixed, but the two text operators are
     * translated when the map is built, so the stored key depends on the language active at that
     * moment.
     */
    private static LinkedHashMap createOperatorLabelsAll() {
        LinkedHashMap hm = new LinkedHashMap();
        hm.put("=", "=");
        hm.put(">", ">");
        hm.put(">=", ">=");
        hm.put("<", "<");
        hm.put("<=", "<=");
        hm.put("<>", "<>");
        hm.put(translate("Contient"), translate("Contient"));
        hm.put(translate("NeContientPas"),
                translate("NeContientPas"));
        return hm;
    }

    /**
     * Keys are the int constants of java.sql.Types, covering six column kinds.
     */
    private static HashMap createFieldTypeNames() {
        HashMap hm = new HashMap();
        hm.put(Types.VARCHAR, translate("Varchar"));
        hm.put(Types.INTEGER, translate("Integer"));
        hm.put(Types.TIMESTAMP, translate("Timestamp"));
        hm.put(Types.DOUBLE, translate("Double"));
        hm.put(Types.FLOAT, translate("Float"));
        hm.put(Types.BOOLEAN, translate("Boolean"));
        return hm;
    }

    /**
     * One entry per IncomingProtocol constant, using its code and name.
     */
    private static HashMap createSgbdTypeLabels() {
        HashMap hm = new HashMap();
        for (IncomingProtocol val : IncomingProtocol.values()) {
            hm.put(val.getCode(), val.name());
        }
        return hm;
    }

    /**
     * Labels come from MailClient.toString().
     */
    private static HashMap createContactListNames() {
        HashMap hm = new HashMap();
        for (MailClient val : MailClient.values()) {
            hm.put(val.getCode(), val.toString());
        }
        return hm;
    }

    /**
     * DeviceType.toString() translates the name, so labels follow the language active when this
     * runs.
     */
    private static HashMap createDeviceTypeNames() {
        HashMap hm = new HashMap();
        for (DeviceType val : DeviceType.values()) {
            hm.put(val.getValue(), val.toString());
        }
        return hm;
    }

    /**
     * Enum names are translated here as keys to translate.
     */
    private static HashMap createEncryptionLabels() {
        HashMap hm = new HashMap();
        for (EncryptionType val : EncryptionType.values()) {
            hm.put(val.getCode(), translate(val.name()));
        }
        return hm;
    }

    /**
     * LinkedHashMap keeps the LogicalOperator declaration order for the options.
     */
    private static LinkedHashMap createLogicalOperatorLabels() {
        LinkedHashMap hm = new LinkedHashMap();
        for (LogicalOperator val : LogicalOperator.values()) {
            hm.put(val.getCode(), val.toString());
        }
        return hm;
    }

    /**
     * With the current constants the keys are 0 and 2, and the labels are translated through
     * LimitPeriod.toString().
     */
    private static HashMap createLimitPeriodLabels() {
        HashMap hm = new HashMap();
        for (LimitPeriod val : LimitPeriod.values()) {
            hm.put(val.getValue(), val.toString());
        }
        return hm;
    }
}
