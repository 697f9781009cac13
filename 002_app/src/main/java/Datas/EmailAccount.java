/*
 * Describes an email sending account stored in the EmailAccountM4U table, keyed by its address.
 * The no-argument constructor wires up the validators, the two lookup maps and the folder link.
 * The full constructor calls it and then sets the given values as modified values, leaving
 * folderId and returnPathEmail at their defaults.
 */
package Datas;

import Stockage.KeyType;
import Langues.Trd;

public class EmailAccount extends DataRow {

    public Data sender = new Data(this, "Sender", "");
    public Data email = new Data(this, "EmailM4U", "");
    public Data replyEmail = new Data(this, "ReplyEmail", "");
    public Data accountType = new Data(this, "AccountTypeM4U", 0);
    public Data host = new Data(this, "HostM4U", "");
    public Data hostPort = new Data(this, "HostPortM4U", 110);
    public final Data popSecurity = new Data(this, "PopSecurity", 0);
    public Data user = new Data(this, "UserM4U", "");
    public Data password = new Data(this, "PassM4U", "");
    public Data returnPathEmail = new Data(this, "ReturnPathEmail", "");
    public Data folderId = new Data(this, "IdDossier", 0);

    public EmailAccount() {
        super("EmailAccountM4U");
        addIndex(new Index(KeyType.ClefPrimaire, "IdxEmailM4UAccount", email));
        email.setValidator(new EmailValidator());
        // The reply address is optional, may be written in bracketed form and is skipped when it
        // contains a tag. email and returnPathEmail use the default check, which is not required
        // and not bracketed.
        replyEmail.setValidator(new EmailValidator(false, true, true, false));
        returnPathEmail.setValidator(new EmailValidator());
        accountType.setHashMapLookup(LookupTables.sgbdTypeLabels);
        popSecurity.setHashMapLookup(LookupTables.deviceTypeLabels);

        Folder2 folderItems = new Folder2();
        // The folder column shows folder names from Folder2, and a code of 0 paired with the
        // all-folders label is set as its key.
        folderId.link(folderItems.folderKey, folderItems.folderName);
        folderId.setKey(new ListItem(0, Trd.getStrApp("Tous les dossiers")));
    }

    public EmailAccount(int accountType, String email, String host, int hostPort, int popSecurity, String user, String password, String sender, String replyEmail) {
        this();
        this.accountType.setModifiedValue(accountType);
        this.email.setModifiedValue(email);
        this.host.setModifiedValue(host);
        this.hostPort.setModifiedValue(hostPort);
        this.user.setModifiedValue(user);
        this.password.setModifiedValue(password);
        this.sender.setModifiedValue(sender);
        this.popSecurity.setModifiedValue(popSecurity);
        this.replyEmail.setModifiedValue(replyEmail);
    }

}
