package Datas;

import Stockage.TypeIndex;

/**
 * Listes de contacts pour une campagne
 */
public class ListeListeContacts extends Datas_2
{

  public Data<Integer> idCampagne = new Data(this, "CampaignId", 0);//NO18N
  public Data<Integer> idListeContact = new Data(this, "ContactListId", 0);//NO18N

  public ListeListeContacts()
  {
    super("LstContactLst");//NO18N
    // Composite key: a contact list can be attached to a given campaign only once, but to many
    // campaigns.
    addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdxLstContactLst", idCampagne, idListeContact));//NO18N
  }

}
