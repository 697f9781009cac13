package Stockage;

import Datas.Data;
import Datas.DataRecord;
import Datas.FiltreImport;
import Datas.FollowUpRecord;
import Datas.ImportFormat;
import Datas.ImportFormatTable;
import Datas.LogicalOperator;
import Datas.Message2;
import Datas.Parameters;

import syslog.LoggerAppli;

import app.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ImportDao extends ConnectionHolder {

	public ImportDao() {}

	public ImportDao(ConnectionHolder other, boolean autoCommit) throws SQLException {
		super(other, autoCommit);
	}

	@Override
	public void onUpgrade() {
		super.onUpgrade();
		sgbd.createOrAlterTable(new ImportFormat());
		sgbd.createOrAlterTable(new ImportFormatTable());
		sgbd.createOrAlterTable(new FiltreImport());
		// The row cleanup below runs after the tables have been created or altered. Its failure is
		// logged and does not abort the upgrade.
		new Parameters(this);

		try {
			if (sgbd.tableExists("Filtres_Import")) {
				sgbd.runUpdate("delete from [Filtres_Import] where [Id] IS NULL");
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
		
		copyImport.importIndex.setModifiedValue(getCounter("Indice Import")); //Integer ID
		copyImport.enabled.setModifiedValue(isEnabledByDefault);
		copyImport.importName.setModifiedValue(importName);
		copyImport.dateImport.setModifiedValue(new Date()); //Date = aujourd'hui

		sgbd.insertRow(copyImport);
		
		ArrayList<ImportFormatTable> detailsFormatImport = sgbd.findAllFiltered(ImportFormatTable.class, "[Indice Import]="+origImportIndex);
		for (ImportFormatTable detailFormatImport : detailsFormatImport) {
				// Detail rows are reinserted with only the import index changed. Each filter also
				// gets a fresh counter and the new enabled flag.
				detailFormatImport.importIndex.setValueFrom(copyImport.importIndex);
				sgbd.insertRow(detailFormatImport);
		}

		// Copie des filtres
		ArrayList<FiltreImport> filtresImport = sgbd.findAllFiltered(FiltreImport.class,"[Indice Import]="+origImportIndex);		
		for (FiltreImport FiltreImport : filtresImport) {
				FiltreImport.importIndex.setValueFrom(copyImport.importIndex);
				FiltreImport.counter.setModifiedValue(sgbd.incrementColumn("Compteurs", "IndiceFiltreImport"));
				FiltreImport.enabled.setModifiedValue(isEnabledByDefault);
				sgbd.insertRow(FiltreImport);
		}		
		return copyImport;
	}
	
	/**
	 * Renvoie la clause Where de l'import courant depuis la liste des filtres de la base.
	 * Retourne un String vide si l'import n'a pas de filtres
	 * 
	 * @param donnees
	 * @param importIdCourant non utilisé, l'import courant des paramètres est pris
	 * @return
	 */
	public String buildFilterClause(DataRecord donnees, final int importIdCourant) {
		String clausewhere = "";
		String operande = "";
		boolean premier = true;
		
		// Filters are applied in Id order. Each filter's logical operator joins it to the next
		// included filter, so the last filter's operator is unused. For example, A(op1), B(op2), C
		// gives "A op1 B op2 C". A skipped filter leaves the previous operator in place.
		ArrayList<FiltreImport> listeFiltres = sgbd.findAllSorted(FiltreImport.class, String.format("[Indice Import]=%d", Parameters.pendingCount), "Id");
		for (FiltreImport n : listeFiltres) {
			String nomchamp = (String) n.fieldName.get();
			String operateur = (String) n.operator.get();
			
			String valeur = (String) n.value.get();
			
			Data dataFiltre = donnees.findData(nomchamp);
			
			// si pas les donnée necessaires a la clause where on passe (la valeur n'est pas testée)
			if (dataFiltre == null || !StringUtil.isNotEmpty(nomchamp) || !StringUtil.isNotEmpty(operateur) || !StringUtil.isNotEmpty("Valeur")){
				continue;
			}
			
			// affecte la valeur du filtre à la donnée
			dataFiltre.setTxt(valeur);
			
			String ope;
			// Matching is case-sensitive. "Ne contient pas" and "Do not contain" do not contain
			// "Contient" or "Contain", so they reach the next branch.
			if ( operateur.contains("Contain") || operateur.contains("Contient") ) {
				ope = String.format(" [%s] LIKE %s", nomchamp, sgbd.quote("%" +valeur+ "%" ));
			} else if ( operateur.contains("Ne contient pas") || operateur.contains("Do not contain") ){
				// NOT LIKE on NULL is not true, so null fields are added explicitly to keep them.
				ope = String.format( "( [%s] NOT LIKE %s or [%s] is null )", nomchamp, sgbd.quote("%" +valeur+ "%" ), nomchamp );
			} else {
				// Any other operator text is inserted into the SQL exactly as stored.
				ope = String.format(" [%s] %s %s", nomchamp, operateur, sgbd.formatDataValue(dataFiltre));
			}
			
			// si on est pas sur le premier filtre on ajoute l'opérateur logique correspondant
			if (premier) {
				premier = false;
				clausewhere += ope;
			} else {
				clausewhere += operande + ope;
			}
			
			LogicalOperator operLog = LogicalOperator.fromCode((Integer) n.logicalOperator.get());
			
			// Si une opération logique est definie, celle ci sera utilisée pour la prochaine itération
			// Si le type n'est pas defini on prend ET
			if (operLog == LogicalOperator.Aucun) {
				operLog = LogicalOperator.ET;
			}
			operande = " " + operLog.toSqlKeyword() + " ";				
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
		sgbd.runUpdate(tl);
		
		tl = String.format("delete from [Filtres_Import] where [Indice Import] = %d",
				importFormat.importIndex.getInteger());
		sgbd.runUpdate(tl);
		
		sgbd.deleteRow(importFormat);
	}

	@Override
	public Message2 getMessageForSuivi(FollowUpRecord suivi) {
		return getMessage((int) suivi.messageId.get());
	}
}
