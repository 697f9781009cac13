/*
 * Describes the Locks table, keyed by Indice. For each of three processes (POP email, tracking
 * fetch, campaign state update), a 50-character text column is paired with a date column.
 */
package Datas;

import Stockage.KeyType;

import java.util.Date;

/**
 * Table used to record locks for various processes
 */
public class LockRecord extends Datas_2 {

    public final Data index =                    new Data(this, "Indice", Integer.valueOf(0));
    public final Data popEmail =                 new Data(this, "PopEmail", 50, "");
    /**
     * The date columns default to the moment the object is built.
     */
    public final Data dtPopEmail =               new Data(this, "DTPopEmail", new Date());
    public final Data getTracking =              new Data(this, "GetTracking", 50, "");
    public final Data dtGetTracking =            new Data(this, "DTGetTracking", new Date());
    public final Data updateCampaignState =      new Data(this, "UpdateCampaignState", 50, "");
    public final Data dtUpdateCampaignState =    new Data(this, "DTUpdateCampaignState", new Date());

    public LockRecord() {
        super("Locks");

        addIndex(new Index(KeyType.ClefPrimaire, "LockId", index));
    }
}
