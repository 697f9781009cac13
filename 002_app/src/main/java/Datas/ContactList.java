/*
 * Describes a contact list as a row of the ContactList table, built on Datas_2 with its columns
 * declared as Data fields. Each list has a numeric id, a folder, a label and a last-used date. The
 * primary key is the id, and a unique key on folder plus label means no two lists in one folder
 * can share a label. getNew hands out the next id, and contactListName turns an id into the list's
 * name.
 */
package Datas;

import Stockage.ConnectionHolder;
import Stockage.KeyType;
import Langues.Trd;

import java.sql.Types;
import java.util.Date;

public class ContactList extends Datas_2 {

    /**
     * Stays -1 until getNew assigns it a counter value.
     */
    public Data contactListId =     new Data(this, "ContactListId", Integer.valueOf(-1));
    public Data folderId =          new Data(this, "FolderId", Integer.valueOf(0));
    public Data label =             new Data(this, "Label", "");
    public Data lastUsed =          new Data(this, Types.DATE, "LastUsed");

    public ContactList() {
        super("ContactList");

        addIndex(new Index(KeyType.ClefPrimaire, "IdxContactList", contactListId));
        addIndex(new Index(KeyType.ClefUnique, "CListFolderLabel", folderId, label));
    }

    /**
     * Links folderId to Folder's id and name columns, filtered on the given folder index. It then
     * sets a ListItem key whose value 0 matches folderId's default, labelled with the translated
     * "Tous les dossiers".
     */
    public ContactList(int _folderIndex) {
        this();

        Folder folder = new Folder();
        String filter = String.format("[Indice Dossier]=%d", _folderIndex);
        folderId.link(folder.id, folder.name, filter);
        folderId.setKey(new ListItem(Integer.valueOf(0), Trd.getStrApp("Tous les dossiers")));
    }

    /**
     * Takes the next value of the "ContactListId" counter as the id and sets lastUsed to now
     * through setModifiedValue, so the date counts as a change.
     */
    public static ContactList getNew(ConnectionHolder holder){
        ContactList ret = new ContactList();
        ret.contactListId.setValue(Integer.valueOf(holder.getCounter("ContactListId")));
        ret.lastUsed.setModifiedValue(new Date());
        return ret;
    }

    @Override
    public String toString() {
        return label.toString();
    }

    /**
     * For example, 5 gives "ContactList5".
     */
    public static String contactListName(int id){
        return "ContactList"+String.valueOf(id);
    }

    /**
     * The id must hold an Integer for the cast; an unassigned list gives "ContactList-1".
     */
    public String getName(){
        return contactListName((Integer)contactListId.get());
    }

}
