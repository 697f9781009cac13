/*
 * Describes the HardBounces table of permanent delivery failures, with one row per email address,
 * because the email is the primary key. Each row records the failure date, a used date, the import
 * index, the campaign and a status. The status defaults to the unknown-user code, and its options
 * come from bounceStatusLabels.
 */
package Datas;

import Stockage.KeyType;

import java.util.Date;

/**
 * Liste où sont stockées les erreurs définitives.
 */
public class HardBounce extends Datas_2 {

    public Data email               = new Data(this, "Email", 255, "");
    /**
     * Both dates default to the moment the object is built.
     */
    public Data date                = new Data(this, "Date", new Date());
    public Data usedDate            = new Data(this, "UsedDate", new Date());
    public Data importIndice        = new Data(this, "Indice Import", Integer.valueOf(0));
    public Data campaignId          = new Data(this, "IdCampagne", Integer.valueOf(0));
    public Data status              = new Data(this, "Status", Integer.valueOf(MailStatus.mailUtilisateurInconnu.getCode()));


    public HardBounce() {
        super("HardBounces");

        addIndex(new Index(KeyType.ClefPrimaire, "HBIdxMail", email));
        addIndex(new Index(KeyType.ClefNonUnique, "HBIdxDate", date));

        status              .setHashMapLookup(LookupTables.bounceStatusLabels);
        // Addresses are checked by EmailValidator.
        email               .setValidator(new EmailValidator());
    }
}
