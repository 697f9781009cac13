/*
 * List of message objects that keeps one entry per nomObjet and gives each added entry a
 * nomObjetUnique that differs from those already stored.
 */
package Datas;

import Lib.FileFct;

import java.util.ArrayList;

/**
 * Liste d'objets d'un message
 */
public class ObjetsMessage extends ArrayList<ObjetMessage>
{

  private static final long serialVersionUID = 6L;

  void ajouteUnique(ObjetMessage objetMessage)
  {
    boolean objetDejaEnr = false;
    for (ObjetMessage objetMessageIn : this)
    {
      if (objetMessageIn.nomObjet.equals(objetMessage.nomObjet))
      {
        objetDejaEnr = true;
        break;
      }
    }
    // Duplicates by nomObjet are silently dropped, and the unique name is computed only for
    // objects that are actually added.
    if (!objetDejaEnr)
    {
      String racineObjet = FileFct.extractFileNameASCIIReduit(objetMessage.nomObjet);
      objetMessage.nomObjetUnique = rechercheNomObjetUnique(objetMessage.no, racineObjet);
      add(objetMessage);
    }
  }

  private String rechercheNomObjetUnique(int noObjet, String nomUnique)
  {
    for (ObjetMessage objetMessageIn : this)
    {
      if (objetMessageIn.nomObjetUnique.equals(nomUnique))
      {
        // On a clash the object's number is appended and the search starts again: with "logo"
        // taken and number 3, it tries "logo3", then "logo33".
        nomUnique = rechercheNomObjetUnique(noObjet, nomUnique + String.valueOf(noObjet));
        break;
      }
    }
    return nomUnique;
  }
}
