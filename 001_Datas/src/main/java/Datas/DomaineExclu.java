/*
 * Describes a row of the ExcludedDomains table: a domain, an import id that defaults to -1 and a
 * date that defaults to when the object is built. The primary key pairs message id and domain, and
 * a second index serves lookups by domain alone.
 */
package Datas;

import Stockage.TypeIndex;

import java.util.Date;

public class DomaineExclu extends Datas_2 {

    @Deprecated
    private Data<Integer> idMessage = new Data<Integer>(this, "Indice Message", 0);
    public Data<String> domaine = new Data<String>(this, "Domain", 100, "");

    private Data<Integer> idImport = new Data<Integer>(this, "Indice Import", -1);
    private Data<Date> date = new Data<Date>(this, "Date", new Date());

    public DomaineExclu() {
        super("ExcludedDomains");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxMessageDomaine", new Data<?>[]{idMessage, domaine}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, "IdxDomaine", new Data<?>[]{domaine}));
    }
}
