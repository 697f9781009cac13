/*
 * Describes a tracked link for a follow-up, keyed by link id and follow-up id. Each row holds the
 * full link, a shortened form sized 210, a click count and a count of clicking recipients.
 * DetailSuiviLiens uses the same two id columns for its per-recipient rows.
 */
package Datas;

import Stockage.TypeIndex;

/**
 * Enregistrement d'une ligne de la table des entetes des suivis des liens pour un message
 */
public class EnteteSuiviLiens extends Datas_2 {

    public Data<Integer> idLien = new Data<Integer>(this, "Indice Suivi Lien", 0);
    public Data<Integer> idSuivi = new Data<Integer>(this, "Indice Suivi", 0);
    public Data<String> lien = new Data<String>(this, 12, "Lien", 1024);
    public Data<String> lienTronque = new Data<String>(this, "LienTronque", 210, "");
    public Data<Integer> nbClic = new Data<Integer>(this, "NbClic", 0);
    private Data<Integer> nbCliqueurs = new Data<Integer>(this, "RecipientsClic", 0);

    public EnteteSuiviLiens() {
        super("EntSuivisLiens");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdLienSuivi", new Data<?>[]{idLien, idSuivi}));
    }
}
