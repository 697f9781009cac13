/*
 * Describes an email account stored in the "EmailAccountM4U" table, keyed by a primary index on
 * the account address. The constructor attaches validators and lookup lists. The account address
 * and the return path must each be a single plain address, while the reply address may carry a
 * sender name and personalisation tags. idDossier offers the folders of Dossier, with 0 standing
 * for all folders.
 */
package Datas;

import Langues.Trd;

import Stockage.TypeIndex;

public class DatasEmailM4U extends Datas_2
{
	public Data<String> sender = new Data<String> (this, "Sender", "");
	public Data<String> emailM4U = new Data<String> (this,"EmailM4U","");
	public Data<String> replyAdresse = new Data<String> (this,"ReplyEmail","");
	public Data<Integer> typeCompteM4U = new Data<Integer> (this,"AccountTypeM4U",0);
	public Data<String> hostEmailM4U = new Data<String> (this,"HostM4U","");
	/**
	 * Starts at 110, the standard POP3 port.
	 */
	public Data<Integer> portHostEmailM4U = new Data<Integer> (this,"HostPortM4U",110);
	public final Data<Integer> typeSecuritePop = new Data<Integer>(this,"PopSecurity", 0);
	public Data<String> usernameEmailM4U = new Data<String>(this,"UserM4U","");
	public Data<String> passwordEmailM4U = new Data<String>(this,"PassM4U","");
	public Data<String> returnPathEmail = new Data<String>(this,"ReturnPathEmail","");
	public Data<Integer> idDossier = new Data<Integer> (this, "IdDossier", 0);


	public DatasEmailM4U()
	{
		super("EmailAccountM4U");
		addIndex(new DataIndex(TypeIndex.ClefPrimaire,"IdxEmailM4UAccount", emailM4U ));
			
		
		emailM4U.setValidator(new DataValidatorEmail());
		replyAdresse.setValidator(new DataValidatorEmail(false, true, true, false));
		returnPathEmail.setValidator(new DataValidatorEmail());
		typeCompteM4U.setHashMapLookup(HashMapM4U.typeCompteEmail);
		typeSecuritePop.setHashMapLookup(HashMapM4U.listeTypeSecuritePopSmtp);

		final Dossier dossier = new Dossier();
		idDossier.initDataLookup(dossier.nom, dossier.id);
		// Adds key 0 in front of the folder list, labelled with the translated "Tous les
		// dossiers", so the default idDossier of 0 has an entry.
		idDossier.addFirstDataLookup(new KeyString(0, Trd.getStrApp("Tous les dossiers")));
	}

	public DatasEmailM4U(int typeCompte, String emailM4U_, String hostEmailM4U_, int portPopEmailM4U_, int typeSecuritePop_, String usernameEmailM4U_, String passwordEmailM4U_, String sender_,String replyAdresse_)
	{
		// Runs the default constructor first so the index, validators and lookups exist before any
		// value is set; returnPathEmail and idDossier keep their initial values.
		this();
		
		typeCompteM4U.set(typeCompte);
		emailM4U.set(emailM4U_);
		hostEmailM4U.set(hostEmailM4U_);
		portHostEmailM4U.set(portPopEmailM4U_);
		usernameEmailM4U.set(usernameEmailM4U_);

		passwordEmailM4U.set(passwordEmailM4U_);
		this.sender.set(sender_);
		typeSecuritePop.set(typeSecuritePop_);

		this.replyAdresse.set(replyAdresse_);

	}
}
