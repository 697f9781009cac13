/*
 * Keeps one row per email address in table "SoftBounces", keyed by email, with an error count, a
 * campaign, a status and a non-unique index on the update date. updateDate defaults to the moment
 * the object is created.
 */
package Datas;

import Stockage.TypeIndex;

import java.util.Date;

public class SoftBounce extends Datas_2 {



    public Data<String> email = new Data<String>(this, "Email", 255, "");
    public Data<Date> updateDate = new Data<Date>(this, "UpdateDate", new Date());
	public Data<Integer> nbError = new Data<Integer>(this, "NbError", 0);
	public Data<Integer> idCampagne = new Data<Integer>(this, "IdCampagne", 0);
	public Data<Integer> status = new Data<Integer>(this, "Status", 0);




    public SoftBounce() {
        super("SoftBounces");
        addIndex(new DataIndex(TypeIndex.ClefPrimaire, "Email", email));
        addIndex(new DataIndex(TypeIndex.ClefNonUnique, "UpdateDate", updateDate));
    }

}
