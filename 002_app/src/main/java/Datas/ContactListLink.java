/*
 * Describes the LstContactLst table, which links campaigns to contact lists. Its primary key is
 * the pair, so each campaign-list link is stored at most once.
 */
package Datas;

import Stockage.KeyType;

public class ContactListLink extends Datas_2{

    public Data campaignId = new Data(this, "CampaignId", Integer.valueOf(0));
    public Data contactListId = new Data(this, "ContactListId", Integer.valueOf(0));

    public ContactListLink() {
        super("LstContactLst");

        addIndex(new Index(KeyType.ClefPrimaire, "IdxLstContactLst", campaignId, contactListId));
    }
}
