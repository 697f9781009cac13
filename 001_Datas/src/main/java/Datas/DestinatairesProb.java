/*
 * Describes a row of the DestinatairesProb table that flags a problem recipient for a workstation
 * as duplicate, incomplete, invalid, red-listed or hard bounce. The primary key on email id and
 * workstation id allows one row per recipient and workstation. A second index supports lookups by
 * workstation alone.
 */
package Datas;

import Stockage.TypeIndex;

public class DestinatairesProb extends Datas_2 {

    public Data<Integer> idPoste = new Data<Integer>(this, "IndicePoste", 0);
    public Data<Integer> idEmail = new Data<Integer>(this, "IdEmail", 0);
    public Data<String> email = new Data<String>(this, "Email", 255, "Email");
    public Data<String> telMobile = new Data<String>(this, "MobilePhone", 20, "");
    public Data<Boolean> doublon = new Data<Boolean>(this, "Doublon", false);
    public Data<Boolean> incomplet = new Data<Boolean>(this, "Incomplet", false);
    public Data<Boolean> invalide = new Data<Boolean>(this, "Invalide", false);
    public Data<Boolean> redList = new Data<Boolean>(this, "RedList", false);
    public Data<Boolean> hardBounce = new Data<Boolean>(this, "HardBounce", false);

    public DestinatairesProb() {
        super("DestinatairesProb");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdIdMailIdPoste", new Data<?>[]{idEmail, idPoste}));
        this.addIndex(new DataIndex(TypeIndex.ClefNonUnique, "IdxDestPrIdPoste", new Data<?>[]{idPoste}));
    }
}
