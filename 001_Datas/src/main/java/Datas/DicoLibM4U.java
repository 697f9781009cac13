/*
 * Maps campaign status codes to French display labels, with negative codes for transfer states.
 * The static map is built once when the class loads, while each getListeStatusCampagne call builds
 * a new one.
 */
package Datas;

import java.util.HashMap;

public class DicoLibM4U {

    public static HashMap<Integer, String> dicoListeStatusCampagne = DicoLibM4U.getListeStatusCampagne();

    public static HashMap<Integer, String> getListeStatusCampagne() {
        HashMap<Integer, String> tab = new HashMap<Integer, String>();
        tab.put(0, "Prête");
        tab.put(1, "En cours");
        tab.put(2, "En attente");
        tab.put(-2, "Att. trans");
        tab.put(-1, "Transférée");
        tab.put(9, "Suspendu");
        tab.put(10, "Terminée");
        tab.put(11, "Erreur");
        return tab;
    }
}
