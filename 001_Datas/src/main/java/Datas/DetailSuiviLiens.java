/*
 * Records clicks on a tracked link for one recipient, with the email, a date-time and the click
 * count. The three-part primary key allows one row per link id, follow-up id and recipient id. The
 * link and follow-up id columns share their names with EnteteSuiviLiens.
 */
package Datas;

import Stockage.TypeIndex;

import java.util.Date;

/**
 * Enregistrement d'une ligne de la table des détails des suivi des liens d'un
 * message
 */
public class DetailSuiviLiens extends Datas_2 {

    public Data<Integer> idLien = new Data<Integer>(this, "Indice Suivi Lien", 0);
    public Data<Integer> idSuivi = new Data<Integer>(this, "Indice Suivi", 0);
    public Data<Integer> idEmail = new Data<Integer>(this, "Indice Email", 0);
    public Data<String> Email = new Data<String>(this, "Email", 255, "");
    public Data<Date> dateHeure = new Data<Date>(this, 91, "DateHeure");
    public Data<Integer> nbClic = new Data<Integer>(this, "NbClic", 0);

    public DetailSuiviLiens() {
        super("DetSuivisLiens");
        this.addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdLienSuiviEmail", new Data<?>[]{idLien, idSuivi, idEmail}));
    }
}
