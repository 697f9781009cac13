/*
 * Finds attribute positions and values in an HTML string through SuperString searches.
 * rechercheAttribut locates an attribute inside <a> or <area> tags, and rechercheMeta extracts one
 * from the first <meta> tag that holds it. recherche and length expose the raw search and the
 * content size.
 */
package Internet;

import Lib.SuperString;

@Deprecated
public class HTMLParse
{
	SuperString contenu;
	
	public HTMLParse(String _contenu)
	{
		contenu = new SuperString(_contenu);
	}
	
	// Recherche la position de l'attribut dans une balise <a> ou <area>
	public int rechercheAttribut(final String attribut, int posDepart)
	{
		int posAttribut = -1;

		while (true)
		{
			boolean areaTrouve = false;

			// When the "<a" and "<area" searches return the same position, the tag is taken as an
			// area ending at ">"; otherwise it is taken as a link ending at "</a>".
			int debutAttribut = contenu.rechercheIgnoreCase(posDepart, "", new String[] { "<a" });

			if (debutAttribut != -1 && debutAttribut == contenu.rechercheIgnoreCase(posDepart, "", new String[] { "<area" }))
				areaTrouve = true;
			else
				debutAttribut = contenu.rechercheIgnoreCase(posDepart, "", new String[] { "<a" });

			if (debutAttribut == -1)
				break;

			int finAttribut;
			
			if (areaTrouve)
				finAttribut = contenu.rechercheIgnoreCase(debutAttribut, "", new String[] { ">" });
			else
				finAttribut = contenu.rechercheIgnoreCase(debutAttribut, "", new String[] { "</a>" });

			if (finAttribut == -1)
				break;

			String attributRecherche = attribut + "=";

			posAttribut = contenu.rechercheIgnoreCase(attributRecherche, "\r\n\t ", debutAttribut, finAttribut);
			
			if (posAttribut > finAttribut)
				posAttribut = -1;

			// A tag without the attribute moves the search past it; -1 is returned once no tag is
			// left.
			if (posAttribut == -1)
				posDepart = finAttribut;
			else
				break;
		}
		
		return posAttribut;
	}

	public int length()
	{
		return contenu.length();
	}


	public int recherche(final String strRecherche, final String strFiltre, int posDebut)
	{
		return contenu.rechercheIgnoreCase(posDebut, strFiltre, new String[] { strRecherche });
	}

	public String rechercheMeta(final String attribut)
	{
		return rechercheMeta(attribut, 0);
	}
	
	// Retourne la valeur de l'attribut demandé dans la première balise meta qui le contient
	public String rechercheMeta(final String attribut, int posDepart)
	{
		String ret = "";
		int finMeta;
		int posAttribut;
		
		while (true)
		{
			int debutMeta = contenu.rechercheIgnoreCase("<meta", "", posDepart);

			if (debutMeta == -1)
				return ret;

			finMeta = contenu.rechercheIgnoreCase(">", "", debutMeta);

			if (finMeta == -1)
				return ret;

			String attributRecherche = attribut + "=";

			posAttribut = contenu.rechercheFinIgnoreCase(attributRecherche, "\r\n\t ", debutMeta, finMeta);

			if (posAttribut == -1 || posAttribut >= finMeta)
				posDepart = finMeta;
			else
				break;
		}

		// Copies from the found position up to the first double quote or the tag's closing ">",
		// then trims; "" means no meta tag holds the attribute.
		while (posAttribut < finMeta && contenu.charAt(posAttribut) != '"')
		{
			ret += contenu.charAt(posAttribut++);
		}

		ret = SuperString.strRemoveTrimCRLF(ret);
		return ret;
	}
}
