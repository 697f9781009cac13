package Stockage;

import Datas.Routage;

/**
 * Static and final: one Routage shared by all callers, never reassigned once the class loads.
 */
public class DB {
        //cet attribut de classe permet de stocker en mémoire les routages définis en base

        public static final Routage ROUTAGE = new Routage();

}
