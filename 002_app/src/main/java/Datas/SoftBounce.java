/*
 * Defines a row of the SoftBounces table: one row per email address, holding its error count, last
 * update date, campaign id and status. The row is keyed by email and indexed by update date.
 */
package Datas;

import Stockage.KeyType;
import java.util.Date;

public class SoftBounce extends Datas {

    public Data email = new Data(this, "Email", 255, "");

    public Data updateDate = new Data(this, "UpdateDate", new Date());

    public Data nbError = new Data(this, "NbError", 0);

    public Data campaignId = new Data(this, "IdCampagne", 0);

    public Data status = new Data(this, "Status", 0);

    public SoftBounce() {
        super("SoftBounces");
        addIndex(new Index(KeyType.ClefPrimaire, "Email", email));
        addIndex(new Index(KeyType.ClefNonUnique, "UpdateDate", updateDate));
    }
}
