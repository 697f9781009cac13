package Datas;

import Langues.Trd;

import Stockage.Stockage_2;
import Stockage.TypeIndex;

import java.sql.Types;
import java.util.Date;

/**
 * Liste de contacts
 */
public class ListeContacts extends Datas_2
{

  /**
   * Stays -1 until getNew draws a real value from the counter.
   */
  public Data<Integer> id = new Data(this, "ContactListId", -1);
  public Data<Integer> idDossier = new Data(this, "FolderId", 0);//NO18N
  public Data<String> libelle = new Data(this, "Label", "");//NO18N
  public Data<Date> lastUsed = new Data(this, Types.DATE,
          "LastUsed");//NO18N

  public ListeContacts()
  {
    super("ContactList");//NO18N
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxContactList", id));//NO18N
    // Labels are unique within a folder only, so the same label may exist in two folders.
    addIndex(new DataIndex(TypeIndex.ClefUnique, "CListFolderLabel", idDossier, libelle));//NO18N
  }

  public ListeContacts(int indiceDossier)
  {
    this();
    Dossier dossier = new Dossier();
    String whereClause = String.format("[Indice Dossier]=%d",
            indiceDossier);//NO18N
    idDossier.initDataLookup(dossier.nom, dossier.id, whereClause);
    // Entry 0, "Tous les dossiers", is offered first, ahead of the folders matching the filter.
    idDossier.addFirstDataLookup(new KeyString(0,
            Trd.getStrApp("Tous les dossiers")));
  }

  public static ListeContacts getNew(Stockage_2 sgbd)
  {
    ListeContacts ret = new ListeContacts();
    ret.id.init(sgbd.incrementeChampCompteur("ContactListId"));
    // lastUsed starts at the creation time.
    ret.lastUsed.set(new java.util.Date());
    return ret;
  }
  public String toString()
  {
    return libelle.toString();
  }


  /**
   * Recupère le nom de la table contacts d'une liste de contacts
   *
   * @param idListeContact Indice de la liste contact
   * @return nom de la table
   */
  public static String getNomTablelistContacts(int idListeContact)
  {
    // Each list has its own table, e.g. id 12 gives "ContactList12".
    return "ContactList" + String.valueOf(idListeContact);//NOI18N
  }

  /**
   * Recupère le nom de la table contacts d'une liste de contacts
   *
   * @return nom de la table
   */
  public String getNomTablelistContacts()
  {
    return ListeContacts.getNomTablelistContacts(this.id.get());//NOI18N
  }

}
