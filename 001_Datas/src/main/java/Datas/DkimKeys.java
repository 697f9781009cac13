/*
 * Stores a DKIM private key and selector per domain name. The domain name is the primary key, so
 * each domain has at most one row, and the key column is sized 2048.
 */
package Datas;

import Stockage.TypeIndex;

public class DkimKeys extends Datas_2 {

    public Data<String> nomDomaine = new Data<String>(this, 12, "DomainName");
    public Data<String> clePrivee = new Data<String>(this, 12, "privateKey", 2048);
    public Data<String> selector = new Data<String>(this, 12, "selector");

    public DkimKeys() {
        super("DkimKeys");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "Primary", new Data<?>[]{nomDomaine}));
    }
}
