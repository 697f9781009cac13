/*
 * Column set of the DestinatairesProb table: one row per problem recipient, flagged as duplicate,
 * incomplete, invalid, red-listed or hard-bounced, with each flag false by default.
 */
package Datas;

import Stockage.KeyType;

/**
 * Table contenant les destinataires en problème.
 */
public class ProblemRecipientTable extends DataRow {
    public Data indexPosition = new Data(this, "IndicePoste",  0);
    public Data idEmail = new Data(this, "IdEmail", 0);
    public Data email = new Data(this, "Email", 255, "Email");
    public Data mobilePhone = new Data(this, "MobilePhone",  20, "");
    public Data duplicate = new Data(this, "Doublon",  false);
    public Data incomplete = new Data(this, "Incomplet", false);
    public Data invalid = new Data(this, "Invalide",  false);
    public Data redList = new Data(this, "RedList",  false);
    public Data hardBounce = new Data(this, "HardBounce", false);

    public ProblemRecipientTable() {
        super("DestinatairesProb");
        // The primary key pairs the email id with the position index; the second, non-unique index
        // covers the position alone.
        addIndex(new Index(KeyType.ClefPrimaire, "IdIdMailIdPoste", idEmail, indexPosition));
        addIndex(new Index(KeyType.ClefNonUnique, "IdxDestPrIdPoste", indexPosition));
    }


}
