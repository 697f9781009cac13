/*
 * Describes one attachment row of table "Attachments", identified by a composite primary key made
 * of the message index and the attachment string. Attachments flagged ASP carry their size in
 * tailleKo, so size calculations can use that value without opening a file.
 */
package Datas;

import Langues.Trd;

import Stockage.TypeIndex;

public class PieceJointe extends Datas_2 {

    public Data<Integer> idMessage = new Data<Integer>(this, "Indice Message", 0);
    public Data<String> attachement = new Data<String>(this, "Attachment", "");
    public Data<Boolean> asp = new Data<Boolean>(this, "ASP", false);
    public Data<Integer> tailleKo = new Data<Integer>(this, "sizeKo", 0);
    public Data<Boolean> verrou = new Data<Boolean>(this, "Verrou", false);

    public PieceJointe() {
        super("Attachments");
        addIndex(new DataIndex(TypeIndex.ClefPrimaire, "PrimaryKey", idMessage, attachement));
        attachement.setLibelle(Trd.getStrApp("PieceJointe"));
        tailleKo.setLibelle(Trd.getStrApp("sizeKo"));
    }

    /**
     * Chains to the no-argument constructor first, so the columns, the index and the labels exist
     * before idMessage is initialised.
     */
    public PieceJointe(int idMessage_) {
        this();
        idMessage.init(idMessage_);
    }

}
