/*
 * Holds the application-wide settings stored as one record of table "ParamsGenerauxAppli", with
 * each Data field bound to a named column and given a default value. The record is keyed by the
 * "PGAId" primary key built on indice. Static members expose the application version and database
 * schema version built into the code, so they are available without loading a record. Each
 * automatic purge setting pairs a boolean switch with a retention period. The serial number and
 * security key are private and are written together through setLicence.
 */
package Datas;

import Stockage.TypeIndex;

public class ParamsGenerauxM4UClient extends Datas_2 {

    private static final long serialVersionUID = 6L;
    public static final int TailleLienTronque = 200;
    private static String versionM4UStr = "4.26";
    private static String versionBuildM4U = "1";// 4.26.1
    static private int versionSGBDAppli = 6;

    /**
     * Primary key value; the constructor builds the "PGAId" index on it.
     */
    public final Data<Integer> indice = new Data<Integer>(this, "Indice", 0);
    public final Data<Integer> soldeCreditsEmail = new Data<Integer>(this, "NbCreditsASP", 0);// solde des crédit pour l'envoi d'Email
    public final Data<Integer> soldeCreditsSMS = new Data<Integer>(this, "SMSAccount", 0);
    public final Data<String> urlServeurTracking = new Data<String>(this, "URLTrackingServer", "");
    public final Data<String> urlMoteurASP = new Data<String>(this, "UrlASPServer", "");
    /**
     * The extra argument 20 is passed only for this string column and sets no default content
     * beyond the empty string.
     */
    public final Data<String> versionM4U = new Data<String>(this, "m4uVersion", 20, "");
    public final Data<Integer> versionSGBD = new Data<Integer>(this, "sgbdVersion", 0);
    public final Data<Integer> compteurSelectDossierMessage = new Data<Integer>(this, "CompteurSelectDsMsg", 0);
    public final Data<Integer> idLicence = new Data<Integer>(this, "IdLicence", -1);
    private final Data<String> m4uClientNoSerie = new Data<String>(this, "M4uClientNoSerie", "");
    private final Data<String> m4uClientSecurityKey = new Data<String>(this, "M4uClientSecurityKey", "");

    public final Data<Boolean> purgeAutoCampagnes = new Data<Boolean>(this, "PurgeAutoCampagnes", false);
    /**
     * Default retention is 12 * 30 = 360, and the two purge fields below use the same default.
     */
    public final Data<Integer> nbMoisPurgeCampagnes = new Data<Integer>(this, "NbMoisPurgeCampagne", 12 * 30);
    public final Data<Boolean> purgeAutoStatistiques = new Data<Boolean>(this, "PurgeAutoStatistiques", false);
    public final Data<Integer> nbMoisPurgeStatistiques = new Data<Integer>(this, "NbMoisPurgeStatistique", 12 * 30);
    public final Data<Boolean> purgeAutoListeContactsInutilise = new Data<Boolean>(this, "PurgeAutoLstContactsInutilise", false);
    public final Data<Integer> nbMoisPurgeListeContactsInutilise = new Data<Integer>(this, "NbMoisPurgeLstContactInutilise", 12 * 30);
    public final Data<Boolean> purgeAutoTest = new Data<Boolean>(this, "PurgeAutoTest", false);//purge les campagnes test
    /**
     * Test-campaign purge counts days (default 30), unlike the other purge periods.
     */
    public final Data<Integer> nbJourPurgeAutoTest = new Data<Integer>(this, "NbJoursPurgeAutoTest", 30);
    /**
     * Holds one of the TypeEncodageLinkTracking constants and defaults to aucun (0).
     */
    public final Data<Integer> typeEncodageLinkTracking = new Data<Integer>(this, "TypeEncodageLinkTracking", TypeEncodageLinkTracking.aucun);

    /**
     * Plain field, not created through Data, so it is not one of the columns declared on this
     * record.
     */
    public boolean plateformeDedie;

    public ParamsGenerauxM4UClient() {
        super("ParamsGenerauxAppli");
        addIndex(new DataIndex(TypeIndex.ClefPrimaire, "PGAId", indice));
    }

    public static String getVersionEtBuildAffM4U() {
        // Display form, built from the two static strings as "4.26 build 1".
        return versionM4UStr + " build " + versionBuildM4U;
    }

    public static String getVersionEtBuildM4U() {
        // Dotted form of the same values, "4.26.1".
        return versionM4UStr + "." + versionBuildM4U;
    }

    public static int versionSGBDAppli() {
        return versionSGBDAppli;
    }

    /**
     * Package-private, so only code in package Datas can read the serial number and key.
     */
    String m4uClientNoSerie() {
        return m4uClientNoSerie.get();
    }

    String m4uClientSecurityKey() {
        return m4uClientSecurityKey.get();
    }

    /**
     * Desktop: serial number and security key of the licence the login returned.
     */
    public void setLicence(String noSerie, String securityKey) {
        // Both columns are set in one call, so the serial number and key always come from the same
        // login response.
        m4uClientNoSerie.set(noSerie);
        m4uClientSecurityKey.set(securityKey);
    }

}
