/*
 * Row description for the fblURLInfos table, built on Datas_2. Each public Data field names a
 * column and gives either its SQL type or a default value. The constructor registers a primary key
 * on the auto-increment id and a non-unique index on dateNextRetry then idRoutageASP.
 */
package Datas;

import Stockage.TypeIndex;

import java.sql.Types;
import java.util.Date;

public class FBURLInfos extends Datas_2{

    public Data<Integer> id = new Data<>(this, Types.INTEGER, "id").isAutoInc(true);
    public Data<Integer> idLicenceClient = new Data<>(this, Types.INTEGER, "idLicenceClient");
    public Data<Integer> idRoutageASP = new Data<>(this, Types.INTEGER, "idRoutageASP");
    public Data<Integer> idRoutageClient = new Data<>(this, Types.INTEGER, "idRoutageClient");
    public Data<Integer> idEmail = new Data<>(this, Types.INTEGER, "idEmail");
    public Data<String> email = new Data<>(this, Types.VARCHAR, "email");
    public Data<Integer> statut = new Data<>(this, Types.INTEGER, "statut");
    /**
     * The defaults are zero retries and a next-retry date set to the moment the object is built.
     */
    public Data<Integer> retryCount = new Data<>(this, "retryCount", 0);
    public Data<Date> dateNextRetry = new Data<>(this, "dateNextRetry", new Date());
    public Data<String> fblUrlClient = new Data<>(this, Types.VARCHAR, "fblUrlClient");

    public FBURLInfos()
    {
        super("fblURLInfos");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "idFblUrlInfos", id));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, "fblUrldateId", dateNextRetry, idRoutageASP));
    }

}
