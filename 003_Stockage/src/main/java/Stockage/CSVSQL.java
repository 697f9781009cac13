/*
 * Writes result-set rows as comma-separated lines to a UTF-8 file, replacing any existing content.
 * Values go through the destination SGBD's text conversion, with CR and LF escaped. saveResultSet
 * can also put a fixed string in one named column on every row. saveBigResultSet runs the query
 * itself. For MySQL it reads pages of 1000 rows until a page is empty; otherwise it runs the query
 * once. It returns the table structure read from the first result set.
 */
package Stockage;

import Datas.Datas_2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CSVSQL {
	/**
	 * Lines end with LF only, without CR.
	 */
	private static final String finDeLigne = "\n";

	/**
	 * sauvegarde du rtequête dans le fichier CSV spécifié
	 * 
	 * @param typeSGBDDestination
	 * @param rs
	 * @param cheminFichierDestination
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void saveResultSet(SGBD.TypeSGBD typeSGBDDestination,
			ResultSet rs, String cheminFichierDestination) throws IOException, SQLException {
		// Null name and value mean no column is replaced.
		saveResultSet(typeSGBDDestination, rs, cheminFichierDestination, null, null);
	}

	public static void saveResultSet(SGBD.TypeSGBD typeSGBDDestination,
			ResultSet rs, String cheminFichierDestination, String nomChamp, String valChamp) throws IOException,
			SQLException {
		SGBD sgbdDestination = SGBD.getNew(typeSGBDDestination);
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(cheminFichierDestination), "UTF-8");) {
			final ResultSetMetaData metadata = rs.getMetaData();
			final int columnCount = metadata.getColumnCount();
			// Column indexes start at 1, so -1 matches none and every value is converted when no
			// column is named or the name is not found.
			int noColonneChampARemplacer = -1;
			if (nomChamp != null) {
				for (int i = 1; i <= columnCount; i++) {
					// The match is exact and case-sensitive, and the first matching column wins.
					if (nomChamp.equals(metadata.getColumnName(i))) {
						noColonneChampARemplacer = i;
						break;
					}
				}
			}
			//EXTRACTION DES VALEUR
			rs.beforeFirst();
			while (rs.next()) {
				StringBuilder ligne = new StringBuilder();
				for (int i = 1; i <= columnCount; i++) {
					String val;
					if (noColonneChampARemplacer == i) {
						// The replacement is written as given, without conversion or escaping; a
						// null value appends the text "null".
						val = valChamp;
					} else {
						val = sgbdDestination.convertSQLTxt(rs.getObject(i));
						val = val.replace("\r", "\\r");
						val = val.replace("\n", "\\n");
					}
					ligne.append(val);
					ligne.append(',');
				}
				ligne.deleteCharAt(ligne.length() - 1);
				ligne.append(finDeLigne);
				out.append(ligne);
			}
		}
	}

	/**
	 * sauvegarde du rtequête dans le fichier CSV spécifié
	 * 
	 * @param sgbd
	 * @param requete
	 * @param typeSGBDDestination
	 * @param cheminFichierDestination
	 * @return la structure de la table lue
	 * @throws SQLException
	 * @throws IOException
	 */
	public static Datas_2 saveBigResultSet(SGBD sgbd,
			String requete, SGBD.TypeSGBD typeSGBDDestination, String cheminFichierDestination) throws SQLException,
			IOException {
		// lecture par pages uniquement pour MySQL
		boolean withLimit = (sgbd.typeSGBD == SGBD.TypeSGBD.MySQL);
		// Stays null until the first result set is read, so the structure comes from the first
		// page only.
		Datas_2 retStructureTable = null;
		SGBD sgbdDestination = SGBD.getNew(typeSGBDDestination);
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(cheminFichierDestination), "UTF-8");) {
			int columnCount = 0;
			// Page size: 1000 rows per MySQL query.
			final int nbErrLimit = 1000;
			int pos = 0;
			do {
				ResultSet rs;
				if (withLimit) {
					// LIMIT offset,count gives "requete LIMIT 0,1000", then "LIMIT 1000,1000", and
					// so on.
					rs = sgbd.ouvreQuery("%s LIMIT %d,%d", requete, pos, nbErrLimit);
					// An empty page ends the export; the file is already created, and the result
					// is null if the very first page is empty.
					if (rs.next() == false) {
						sgbd.fermeQuery(rs);
						return retStructureTable;
					}
					pos += nbErrLimit;
				} else {
					rs = sgbd.ouvreQuery(requete);
				}
				if (retStructureTable == null) {
					// The structure is named after the table parsed from the query, and its size
					// fixes the column count for every page.
					retStructureTable = sgbd.getStructureTable(rs, sgbd.getNomTableFromRequete(requete), false);
					columnCount = retStructureTable.size();
				}

				//EXTRACTION DES VALEUR
				rs.beforeFirst();
				while (rs.next()) {
					StringBuilder ligne = new StringBuilder();
					for (int i = 1; i <= columnCount; i++) {
						String val = sgbdDestination.convertSQLTxt(rs.getObject(i));
						val = val.replace("\r", "\\r");
						val = val.replace("\n", "\\n");
						ligne.append(val);
						ligne.append(',');
					}
					ligne.deleteCharAt(ligne.length() - 1);
					ligne.append(finDeLigne);
					out.append(ligne);
				}
				// Each page is closed before the next query is opened.
				sgbd.fermeQuery(rs);
			} while (withLimit);
		}
		// Reached only by the non-MySQL path, after its single pass.
		return retStructureTable;
	}
}
