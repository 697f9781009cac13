package Lib;

/**
 * Enveloppe de StringBuilder avec recherche ignorant la casse
 */
public class SuperString {

    /**
     * The buffer every search reads; lowerCase replaces it with a new builder.
     */
    StringBuilder str;

    public StringBuilder getStr() {
        return str;
    }

    public SuperString(String[] contenu) {
        str = new StringBuilder(StringFct.stringArrayToString(contenu));
    }

    public SuperString(String contenu) {
        str = new StringBuilder(contenu);
    }

    /**
     *
     * @param strRecherche la Chaine à Rechercher
     * @param strFiltre Les éventuels caractères à ignorer
     * @param posDebut la position dans la Chaine du Début de la recherche
     * @param posFin la position dans la Chaine de Fin de recherche. attention:
     * si positif, la recherche s'arrête une position avant
     * @return int position de la 1ere occurence trouvée ou -1
     */
    public int rechercheIgnoreCase(String strRecherche, String strFiltre, int posDebut, int posFin) {
        int pos = -1;
        boolean trouve = false;
        int indiceStrRecherche = 0;

        // -1 means search to the end of the buffer; any other value is an exclusive end index.
        if (posFin == -1) {
            posFin = str.length();
        }

        //retirer les caractères à ignorer de la recherche
        String strRechercheFiltree = retirerFiltre(strRecherche, strFiltre);
        int lenStrRecherche = strRechercheFiltree.length();

        // A negative start skips the scan, and the method returns -1.
        if (posDebut >= 0 && lenStrRecherche > 0) {

            for (int i = posDebut; i < posFin; i++) {
                if (StringFct.charIsEqualIgnoreCase(this.str.charAt(i), strRechercheFiltree.charAt(indiceStrRecherche))) {
                    // pos keeps the index of the first matched character of the current attempt.
                    if (pos == -1) {
                        pos = i;
                    }
                    indiceStrRecherche++;
                    if (indiceStrRecherche == lenStrRecherche) {
                        trouve = true;
                        break;
                    }
                } else {
                    // A mismatch on a filtered character is skipped. Any other mismatch drops the
                    // partial match and restarts at the pattern's first character.
                    if (StringFct.indexOfIgnoreCase(strFiltre, this.str.charAt(i)) == -1) {
                        //caractère à ne pas ignorer
                        if (pos != -1) {
                            i = pos;
                            pos = -1;
                            indiceStrRecherche = 0;
                        }
                    }
                }
            }
        }

        // A partial match still open when the range ends is not a hit.
        if (!trouve) {
            pos = -1;
        }
        return pos;
    }

    /**
     *
     * @param strRecherche la Chaine à Rechercher
     * @param strFiltre Les éventuels caractères à ignorer
     * @param posDepart la position dans la chaine du Début de la recherche
     * @return int position de la 1ere occurence trouvée ou -1
     */
    public int rechercheIgnoreCase(String strRecherche, String strFiltre, int posDepart) {
        return rechercheIgnoreCase(strRecherche, strFiltre, posDepart, -1);
    }

    /**
     *
     * @param strRecherche les Chaines à Rechercher dans l'ordre
     * @param strFiltre Les éventuels caractères à ignorer
     * @param posDebut la position dans la Chaine du Début de la recherche
     * @return int position de la 1ere occurence trouvée ou -1
     */
    public int rechercheIgnoreCase(int posDebut, String strFiltre, String... strRecherche) {
        int ret = -1;
        // The strings are tried in order, and the first one found wins even if a later string
        // occurs earlier in the buffer. An empty list gives -1.
        for (String chaine : strRecherche) {
            ret = rechercheIgnoreCase(chaine, strFiltre, posDebut, -1);
            if (ret != -1) {
                break;
            }
        }
        return ret;
    }

    public int length() {
        return str.length();
    }

    public void lowerCase()
    {
        // A builder obtained from getStr before this call keeps the old content.
        str = new StringBuilder(str.toString().toLowerCase());
    }
    
    /**
     *
     * @param strRecherche la Chaine à Rechercher
     * @param strFiltre Les éventuels caractères à ignorer
     * @param posDebut la position dans la Chaine du Début de la recherche
     * @param posFin la position dans la Chaine de Fin de recherche.
     * @return int position de la 1ere occurence trouvée ou -1
     */
    public int rechercheFinIgnoreCase(String strRecherche, String strFiltre, int posDebut, int posFin) {
        int pos = -1;
        int ret = -1;
        boolean trouve = false;
        int indiceStrRecherche = 0;

        if (posFin == -1) {
            posFin = length() - 1;
        }

        //retirer les caractères à ignorer de la recherche
        String strRechercheFiltree = retirerFiltre(strRecherche, strFiltre);
        int lenStrRecherche = strRechercheFiltree.length();

        // Only a start above 0 scans, and the scan begins one position before posDebut.
        if (posDebut > 0 && lenStrRecherche > 0) {

            for (int i = posDebut - 1; i <= posFin; i++) {
                if (StringFct.charIsEqualIgnoreCase(this.str.charAt(i), strRechercheFiltree.charAt(indiceStrRecherche))) {
                    if (pos == -1) {
                        pos = i + 1;
                    }
                    indiceStrRecherche++;
                    if (indiceStrRecherche == lenStrRecherche) {
                        trouve = true;
                        // The result is the index just after the last matched character. For
                        // "abcd", "bc" and posDebut 1, 'c' matches at 2, so 3 is returned.
                        ret = i + 1;
                        break;
                    }
                } else {
                    if (StringFct.indexOfIgnoreCase(strFiltre, this.str.charAt(i)) == -1) {
                        //caractère à ne pas ignorer
                        if (pos != -1) {
                            i = pos - 1;
                            pos = -1;
                            indiceStrRecherche = 0;
                        }
                    }
                }
            }
        }

        if (!trouve) {
            ret = -1;
        }
        return ret;
    }

    public char charAt(int posAttribut) {
        return str.charAt(posAttribut);
    }

    private static String retirerFiltre(String chaine, String filtre) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chaine.length(); i++) {
            if (StringFct.indexOfIgnoreCase(filtre, chaine.charAt(i)) == -1) {
                sb.append(chaine.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String strRemoveTrimCRLF(String text) {
        // Every CR and LF is removed, even inside the text, before trimming: "a\r\nb " gives "ab".
        String ret = text.replace("\r", "");
        ret = ret.replace("\n", "").trim();
        return ret;
    }
}
