package Stockage;

import Datas.Campagne;
import Datas.Data;
import Datas.Datas_2;
import Datas.DetailFormatImport;
import Datas.EnumOperateurLogique;
import Datas.FiltreImport;
import Datas.ImportFormat;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import syslog.LoggerAppli;

import Lib.StringFct;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ImportDao extends Stockage_2 {

	public ImportDao() throws SQLException {}

	public ImportDao(Stockage_2 other, boolean open) throws SQLException, ClassNotFoundException {
		super(other, open);
	}

	@Override
	protected void majFormatTablesSupplementaires() throws SQLException, IOException {
		super.majFormatTablesSupplementaires();
		sgbd.majFormatTable(new ImportFormat());
		sgbd.majFormatTable(new DetailFormatImport());
		sgbd.majFormatTable(new FiltreImport());
		// The row cleanup below runs after the tables have been created or altered. Its failure is
		// logged and does not abort the upgrade.
		new ParamsAppliM4UClient(this);

		try {
			if (sgbd.isTableExist("Filtres_Import")) {
				sgbd.execSQL("delete from [Filtres_Import] where [Id] IS NULL");
			}
		} catch (SQLException e) {
			LoggerAppli.log(e);
		}
	}
	
	/** create the copy of this import */
	public ImportFormat copyImport(ImportFormat importToCopy, boolean isEnabledByDefault, String importName) throws SQLException {
		ImportFormat copyImport = (ImportFormat) importToCopy.getDatasCopy();
		
		// The original index is read before it is overwritten, because the detail and filter rows
		// are still looked up by it.
		String origImportIndex = copyImport.importIndex.getTxt();
		
		copyImport.importIndex.set(incrementeChampCompteur("Indice Import")); //Integer ID
		copyImport.enabled.set(isEnabledByDefault);
		copyImport.name.set(importName);
		copyImport.dateImport.set(new Date()); //Date = aujourd'hui

		sgbd.insert(copyImport);
		
		ArrayList<DetailFormatImport> detailsFormatImport = sgbd.getDatasListSGBD(DetailFormatImport.class, "[Indice Import]="+origImportIndex);
		for (DetailFormatImport detailFormatImport : detailsFormatImport) {
				// Detail rows are reinserted with only the import index changed. Each filter also
				// gets a fresh counter and the new enabled flag.
				detailFormatImport.idImport.set(copyImport.importIndex);
				sgbd.insert(detailFormatImport);
		}

		// Copie des filtres
		ArrayList<FiltreImport> filtresImport = sgbd.getDatasListSGBD(FiltreImport.class,"[Indice Import]="+origImportIndex);		
		for (FiltreImport FiltreImport : filtresImport) {
				FiltreImport.indiceImport.set(copyImport.importIndex);
				FiltreImport.id.set(sgbd.incrementeChamp("Compteurs", "IndiceFiltreImport"));
				FiltreImport.isModele.set(isEnabledByDefault);
				sgbd.insert(FiltreImport);
		}		
		return copyImport;
	}
	
	/**
	 * Renvoie la clause Where de l'import courant depuis la liste des filtres de la base.
	 * Retourne un String vide si l'import n'a pas de filtres
	 * 
	 * @param donnees
	 * @param importIdCourant identifiant de l'import courant dont les filtres sont pris
	 * @return
	 */
	public String buildFilterClause(Datas_2 donnees, final int importIdCourant) throws SQLException {
		String clausewhere = "";
		String operande = "";
		boolean premier = true;
		
		// Filters are applied in Id order. Each filter's logical operator joins it to the next
		// included filter, so the last filter's operator is unused. For example, A(op1), B(op2), C
		// gives "A op1 B op2 C". A skipped filter leaves the previous operator in place.
		ArrayList<FiltreImport> listeFiltres = sgbd.getDatasListSGBD(FiltreImport.class, String.format("[Indice Import]=%d", importIdCourant), "Id");
		for (FiltreImport n : listeFiltres) {
			String nomchamp = (String) n.champ.get();
			String operateur = (String) n.operateur.get();
			
			String valeur = (String) n.valeur.get();
			
			Data dataFiltre = donnees.getData(nomchamp);
			
			// si pas les donnée necessaires a la clause where on passe (la valeur n'est pas testée)
			if (dataFiltre == null || !StringFct.isNotNullOrEmpty(nomchamp) || !StringFct.isNotNullOrEmpty(operateur) || !StringFct.isNotNullOrEmpty("Valeur")){
				continue;
			}
			
			// affecte la valeur du filtre à la donnée
			dataFiltre.setTxt(valeur);
			
			String ope;
			// Matching is case-sensitive. "Ne contient pas" and "Do not contain" do not contain
			// "Contient" or "Contain", so they reach the next branch.
			if ( operateur.contains("Contain") || operateur.contains("Contient") ) {
				ope = String.format(" [%s] LIKE %s", nomchamp, sgbd.convertSQLTxt("%" +valeur+ "%" ));
			} else if ( operateur.contains("Ne contient pas") || operateur.contains("Do not contain") ){
				// NOT LIKE on NULL is not true, so null fields are added explicitly to keep them.
				ope = String.format( "( [%s] NOT LIKE %s or [%s] is null )", nomchamp, sgbd.convertSQLTxt("%" +valeur+ "%" ), nomchamp );
			} else {
				// Any other operator text is inserted into the SQL exactly as stored.
				ope = String.format(" [%s] %s %s", nomchamp, operateur, sgbd.convertSQLTxt(dataFiltre));
			}
			
			// si on est pas sur le premier filtre on ajoute l'opérateur logique correspondant
			if (premier) {
				premier = false;
				clausewhere += ope;
			} else {
				clausewhere += operande + ope;
			}
			
			EnumOperateurLogique operLog = EnumOperateurLogique.valueOf((Integer) n.linkNext.get());
			
			// Si une opération logique est definie, celle ci sera utilisée pour la prochaine itération
			// Si le type n'est pas defini on prend ET
			if (operLog == EnumOperateurLogique.Aucun) {
				operLog = EnumOperateurLogique.ET;
			}
			operande = " " + operLog.toSQL() + " ";				
		}
		return clausewhere;
	}
	
	/**
	 * @param importFormat
	 * @throws SQLException
	 */
	public void deleteImport(final ImportFormat importFormat) throws SQLException {
		
		// Child rows are deleted before the parent import row.
		String tl = String.format("delete from [Det_Formats_Imports] where [Indice Import] = %d",
				importFormat.importIndex.getInteger());
		sgbd.execSQL(tl);
		
		tl = String.format("delete from [Filtres_Import] where [Indice Import] = %d",
				importFormat.importIndex.getInteger());
		sgbd.execSQL(tl);
		
		sgbd.delete(importFormat);
	}

	@Override
	public Campagne getCampagne(Routage suivi) {
		return getCampagne((int) suivi.idCampagne.get());
	}
}
