/*
 * Keeps a set of numbering counters and a lock flag as one record named "Compteurs", identified
 * through a primary-key index on idAuto. The constructor hands the record name to Datas_2 and then
 * registers that index. recalcul refreshes most counters from other storage tables by asking
 * Stockage_2 for a value per table and column. Each value is cast to Integer, so every queried
 * column must yield an Integer (or null) or the cast throws.
 */
package Datas;

import Stockage.Stockage_2;
import Stockage.TypeIndex;

import java.sql.SQLException;

public class Compteurs extends Datas_2
{
 	/**
 	 * The only field in the primary-key index, so it is what identifies the counters row.
 	 */
 	public Data<Integer>  idAuto = new    Data<Integer>  (this, "Indice Auto", 0);
		
	public Data<Integer>  compteurIdDossier = new    Data<Integer>  (this, "Indice Dossier", 1);
	public Data<Integer>  compteurIdMessage = new    Data<Integer>  (this, "Indice Message", 0);

	public Data<Integer>  compteurIdDestinataire = new    Data<Integer>  (this, "Indice Destinataire", 1);

	public Data<Integer>  compteurIdImport = new    Data<Integer>  (this, "Indice Import", 0);
	public Data<Integer>  compteurIdSuivi = new    Data<Integer>  (this, "Indice Suivi", 0);
	public Data<Integer>  compteurIdStructureTable = new    Data<Integer>  (this, "Indice Structure Table", 0);
	
	public Data<Integer>  compteurIdObjet = new    Data<Integer>  (this, "Indice Objet", 0);
	public Data<Integer>  compteurIdListeRouge = new    Data<Integer>  (this, "Indice Liste Rouge", 0);
	public Data<Integer>  compteurIdFiltreDestinataire = new    Data<Integer>  (this, "Indice Filtre Dest", 0);

	
	public Data<Integer>  compteurIdFiltreImport = new    Data<Integer>  (this, "IndiceFiltreImport",  0);
	public Data<Integer>  compteurIdSuiviLien = new    Data<Integer>  (this, "Indice Suivi Lien", 0);
	public Data<Integer>  compteurIdPoste = new    Data<Integer>  (this, "IndicePoste", 0);
	public Data<Integer>  compteurIdListeContacts = new    Data<Integer>  (this, "ContactListId", 1);

	public Data<Boolean>  verrou = new    Data<Boolean>  (this, "Verrou", false);

	
	public Compteurs()
	{
		// Field initialisers run only after this super call returns, so all Data fields exist by
		// the time addIndex reads idAuto.
		super("Compteurs");
		
		addIndex(new DataIndex(TypeIndex.ClefPrimaire, "IdAuto",   idAuto));
	}
	/**
	 * Counters are set one after another with no rollback: if the Messages query throws
	 * SQLException, compteurIdDossier is already updated and every later counter keeps its
	 * previous value.
	 */
	public void recalcul(Stockage_2 stockage)throws SQLException{
		compteurIdDossier.set((Integer) stockage.getPlusGrandeValeurChampTable("Dossiers", "Indice Dossier"));
		compteurIdMessage.set((Integer)stockage.getPlusGrandeValeurChampTable("Messages", "Indice Message"));
		compteurIdImport.set((Integer)stockage.getPlusGrandeValeurChampTable("Ent_Formats_Imports", "Indice Import"));
		compteurIdSuivi.set((Integer)stockage.getPlusGrandeValeurChampTable("Ent_Suivis", "Indice Suivi"));
		compteurIdStructureTable.set((Integer)stockage.getPlusGrandeValeurChampTable("Ent_Structs_Tables", "Indice Structure Table"));
		compteurIdListeRouge.set((Integer)stockage.getPlusGrandeValeurChampTable("ListeRouge", "Indice"));
		compteurIdFiltreDestinataire.set((Integer)stockage.getPlusGrandeValeurChampTable("Filtres_Destinataires", "Indice"));
		compteurIdSuiviLien.set((Integer)stockage.getPlusGrandeValeurChampTable("EntLiensMessages", "IdLien"));
		compteurIdPoste.set((Integer)stockage.getPlusGrandeValeurChampTable("Parametres", "IndicePoste"));
		compteurIdFiltreImport.set((Integer)stockage.getPlusGrandeValeurChampTable("Filtres_Import", "Id"));
		compteurIdFiltreDestinataire.set((Integer)stockage.getPlusGrandeValeurChampTable("Filtres_Destinataires", "Indice"));

		// The contact-list counter reads the column of the same name in the ContactList table.
		compteurIdListeContacts.set((Integer)stockage.getPlusGrandeValeurChampTable("ContactList", "ContactListId"));		
	}
}
