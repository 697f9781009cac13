/*
 * Describes a row of the fblURLInfos table. Each row holds an email with its licence, routing and
 * email ids, a status, the client URL, a retry count and the next retry date. The primary key is
 * the auto-increment id. A non-unique index on next retry date plus ASP routing id covers lookups
 * by date and routing.
 */
package Datas;

import Stockage.KeyType;

import java.sql.Types;
import java.util.Date;

/**
 * Une entrée de la table fblURLInfos.
 */
public class FblUrlInfos extends Datas_2 {

    public Data idFblUrlInfos = new Data(this, Types.INTEGER, "id").setAutoInc(true);
    public Data idLicenceClient = new Data(this, Types.INTEGER, "idLicenceClient");
    public Data idRoutageAsp = new Data(this, Types.INTEGER, "idRoutageASP");
    public Data idRoutageClient = new Data(this, Types.INTEGER, "idRoutageClient");
    public Data idEmail = new Data(this, Types.INTEGER, "idEmail");
    public Data email = new Data(this, Types.VARCHAR, "email");
    public Data status = new Data(this, Types.INTEGER, "statut");
    /**
     * Starts at 0.
     */
    public Data retryCount = new Data(this, "retryCount", Integer.valueOf(0));
    /**
     * Defaults to the moment the object is built.
     */
    public Data nextRetryDate = new Data(this, "dateNextRetry", new Date());
    public Data fblUrlClient = new Data(this, Types.VARCHAR, "fblUrlClient");

    public FblUrlInfos() {
        super("fblURLInfos");

        addIndex(new Index(KeyType.ClefPrimaire, "idFblUrlInfos", idFblUrlInfos));
        addIndex(new Index(KeyType.ClefNonUnique, "fblUrldateId", nextRetryDate, idRoutageAsp));
    }
}
