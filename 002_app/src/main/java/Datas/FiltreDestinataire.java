/*
 * Describes one rule of a recipient filter in the Filtres_Destinataires table. Each rule has a
 * field, an operator, a value, a field type and the logical link to the next rule. Rules belong to
 * a message and a contact list, and are keyed only by Indice.
 */
package Datas;

import Stockage.KeyType;
import Langues.Trd;

public class FiltreDestinataire extends Datas_2 {

    public Data indexMessage = new Data(this, "Indice Message", Integer.valueOf(0));
    /**
     * Stays -1 unless the three-argument constructor sets it.
     */
    public Data contactListId = new Data(this, "ContactListId", Integer.valueOf(-1));

    public Data champ = new Data(this, "Champ", 50, "Email");
    public Data operateur = new Data(this, "Operateur", 15, "<>");
    public Data valeur = new Data(this, "Valeur", 30, "");
    public Data typeChamp = new Data(this, "TypeChamp", Integer.valueOf(0));
    /**
     * Defaults to the code of LogicalOperator.ET.
     */
    public Data linkNext = new Data(this, "LinkNext", Integer.valueOf(LogicalOperator.ET.getCode()));   // Lien avec la ligne suivante
    
    public Data indice = new Data(this, "Indice", Integer.valueOf(0));

    public FiltreDestinataire() {
        super("Filtres_Destinataires");

        addIndex(new Index(KeyType.ClefPrimaire, "ClefIdFiltreDestinataire", indice));

        // The operator picks from the operatorLabels options.
        operateur.setHashMapLookup(LookupTables.operatorLabels);

        linkNext.setLibelle(Trd.getStrApp("Lien r\u00e8gle suivante"));
        // contactListLabels is filled by LookupTables.reload() with LogicalOperator codes, which
        // match the codes linkNext stores.
        linkNext.setHashMapLookup(LookupTables.contactListLabels);
    }

    /**
     * Sets the message, rule index and contact list after the base setup.
     */
    public FiltreDestinataire(int _indexMessage, int _indice, int _contactListId) {
        this();

        indexMessage.setValue(Integer.valueOf(_indexMessage));
        contactListId.setValue(Integer.valueOf(_contactListId));
        indice.setValue(Integer.valueOf(_indice));
    }
}
