/*
 * Mutable holder for one message object: its name, type, inclusion flag and number; the
 * constructor leaves nomObjetUnique null.
 */
package Datas;

/**
 * Objet d'un message
 */
public class ObjetMessage
{

  public String nomObjet;
  public boolean inclureObjet;
  public String typeObjet;
  public int no;
  public String nomObjetUnique;

  public ObjetMessage(int no_, String objet1, String typeObjet1, boolean inclureObjet1)
  {
    nomObjet = objet1;
    inclureObjet = inclureObjet1;
    typeObjet = typeObjet1;
    no = no_;
  }

}
