package Appli;

public class HTML {
    SuperString contenu;
    SuperString contenuMinuscule;

    public HTML(String _contenu) {
        this.contenu = new SuperString(_contenu);
        this.contenuMinuscule = new SuperString(_contenu.toLowerCase());
    }

    /**
     * Recherche les attributs du tag courant
     *
     * @param attribut nom de l'attribut recherche
     * @return position de l'attribut
     */
    public int rechercheAttribut(String attribut, int posDepart) {
        // Searches attributes only inside <a ...>...</a> or <area ...> elements, starting at
        // posDepart. Returns -1 if none has the attribute.
        int posAttribut=-1;
        while (true) {   // recherche de la prochaine valeur de l'attribut 'attribut' ou la fin du tag
            boolean areaTrouve = false;
            // "<a" also matches the start of "<area". Finding "<area" at the same position is what
            // tells the two apart.
            int debutAttribut = contenuMinuscule.recherche(posDepart, "", "<a");
            if (debutAttribut != -1) {
                if (debutAttribut == contenuMinuscule.recherche(posDepart, "", "<area"))
                    areaTrouve = true;
            }
            else
                debutAttribut = contenuMinuscule.recherche(posDepart, "", "<a");

            if (debutAttribut == -1) // pas de balise trouvee
                break;

            int finAttribut;
            // <area> has no closing tag, so its span ends at the next ">". An <a> span runs to
            // "</a>", including the link text.
            if (areaTrouve)
                finAttribut = contenuMinuscule.recherche(debutAttribut, "", ">");
            else
                finAttribut = contenuMinuscule.recherche(debutAttribut, "", "</a>");

            if (finAttribut == -1) // pas de fin de la balise
                break;

            final String attributRecherche = attribut + "=";
            // Whitespace is skipped while matching, so "href =" is found for "href=".
            posAttribut = contenuMinuscule.recherche(attributRecherche, "\r\n\t ", debutAttribut, finAttribut);
            if (posAttribut > finAttribut)
                posAttribut = -1;
            if (posAttribut != -1)
                break;
            // Moves on to the next element.
            posDepart = finAttribut;
        }
        return posAttribut;
    }

    public int length(){
        return contenu.length();
    }

    public int recherche(String strRecherche, String strFiltre, int posDebut){
        // The search runs on the lower-cased copy, so strRecherche must be lower case to match.
        return contenuMinuscule.recherche(posDebut, strFiltre, strRecherche);
    }
}
