/*
 * Holds text in a StringBuilder and finds substrings while skipping filter characters, such as
 * whitespace around "=" in HTML attributes.
 */
package Appli;

import Lib.StringFct;

public class SuperString {
    StringBuilder str;

    public SuperString(String[] contenu) {
        str = new StringBuilder(StringFct.stringArrayToString(contenu));
    }

    public SuperString(String contenu) {
        str = new StringBuilder(contenu);
    }

    /**
     * Recherche une chaine sans tenir compte des caracteres de strFiltre
     *
     * @param strRecherche chaine de recherche
     * @param strFiltre ces caracteres seront ignores
     * @param posDebut position depart de la recherche
     * @param posFin position de fin de recherche
     * @return >=0 debut de la chaine recherche  /  -1  non trouve
     */
    public int recherche(String strRecherche, String strFiltre, int posDebut, int posFin) {
        int pos = -1;
        boolean trouve = false;
        int indiceStrRecherche = 0;
        int lenStrRecherche = strRecherche.length();
        final int lenStrRechercheDep = lenStrRecherche;

        // An end position of -1 means the search runs to the end of the text.
        if(posFin==-1)
            posFin=str.length();

        // Filter characters inside the searched string do not count toward the match length.
        for (int i=0; i<lenStrRechercheDep; i++) {
            if (strFiltre.indexOf(strRecherche.charAt(i)) != -1)
                lenStrRecherche--;
        }
        if(posDebut>=0)
        {
            // Filter characters in the text are skipped between matched characters. Example:
            // searching "a=" with filter " " in "a =": 'a' matches at 0, the space is ignored, and
            // '=' completes the match, so 0 is returned.
            for (int i = posDebut; i<posFin; i++) {
                if (str.charAt(i) == strRecherche.charAt(indiceStrRecherche)) {
                    if (pos == -1)
                        pos = i;
                    if (++indiceStrRecherche == lenStrRecherche) {
                        trouve = true;
                        break;
                    }
                } else {
                    if (strFiltre.indexOf(str.charAt(i)) == -1) {
                        if (pos != -1) {
                            // On a real mismatch the scan restarts one position after the start of
                            // the partial match, so overlapping candidates are still tried.
                            i = pos;
                            indiceStrRecherche = 0;
                            pos = -1;
                        }
                    }
                }
            }
        }
        if (!trouve)
            pos = -1;
        return pos;
    }

    public int recherche(String strRecherche, String strFiltre, int posDepart) {
        return recherche(strRecherche, strFiltre, posDepart, -1);
    }

    /**
     * Tries each string in turn from posDebut and returns the first hit, so the order of the
     * strings gives priority, not the earliest position in the text.
     */
    public int recherche(int posDebut, String strFiltre, String... strings) {
        int ret=-1;
        for (String chaine : strings) {
             ret=recherche(chaine,strFiltre, posDebut, -1);
             if(ret!= -1)
                 break;
        }
        return ret;
    }

    int length() {
        return str.length();
    }

    public void lowerCase() {
        str = new StringBuilder(str.toString().toLowerCase());
    }
}
