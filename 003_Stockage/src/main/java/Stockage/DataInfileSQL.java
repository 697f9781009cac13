/*
 * Exports query results as tab-separated text with MySQL LOAD DATA INFILE escaping. Null becomes
 * \N, backslashes in strings are doubled, dates use yyyy-MM-dd HH:mm:ss, and CR, LF and tab are
 * escaped. For MySQL the query runs in pages of 1000 rows until a page is empty; otherwise it runs
 * once. nbEnr counts rows as they are written, so after a failure it holds the number written so
 * far.
 */
package Stockage;

import Datas.Datas_2;
import Datas.RefObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataInfileSQL {
	private static final String finDeLigne = "\n";

	/**
	 * sauvegarde du rtequête dans le fichier spécifié (valeurs séparées par des tabulations)
	 * 
	 * @param sgbd
	 * @param requete
	 * @param typeSGBDDestination
	 * @param cheminFichierDestination
	 * @param nbEnr nombre d'enregistrements écrits
	 * @return la structure de la table lue
	 * @throws SQLException
	 * @throws IOException
	 */
	public static Datas_2 saveBigResultSet(SGBD sgbd,
			String requete, SGBD.TypeSGBD typeSGBDDestination, String cheminFichierDestination, RefObject<Integer> nbEnr) throws SQLException,
			IOException {
		// lecture par pages uniquement pour MySQL
		boolean withLimit = (sgbd.typeSGBD == SGBD.TypeSGBD.MySQL);
		Datas_2 retStructureTable = null;
		ResultSet rs = null;
		nbEnr.argvalue = 0;
		SGBD sgbdDestination = SGBD.getNew(typeSGBDDestination);
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(cheminFichierDestination), "UTF-8");) {
			int columnCount = 0;
			final int nbErrLimit = 1000;
			int pos = 0;
			boolean fichierVide;
			do {
				if (withLimit) {
					if (rs != null) {
						sgbd.fermeQuery(rs);
					}
					rs = sgbd.ouvreQuery("%s LIMIT %d,%d", requete, pos, nbErrLimit);
					// Offsets go 0, 1000, 2000, and so on.
					pos += nbErrLimit;
				} else {
					rs = sgbd.ouvreQuery(requete);
				}
				if (retStructureTable == null) {
					// The structure is read from the first page even when that page has no rows.
					retStructureTable = sgbd.getStructureTable(rs, sgbd.getNomTableFromRequete(requete), false);
					columnCount = retStructureTable.size();
				}
				// next both tests for rows and positions the cursor on the first one, so the loop
				// below writes it without rewinding.
				fichierVide = !rs.next();
				if (!fichierVide) {
					//EXTRACTION DES VALEUR
					do {
						StringBuilder ligne = new StringBuilder();
						for (int i = 1; i <= columnCount; i++) {
							Object data = rs.getObject(i);

							String val;
							if (data == null) {
								// \N is the null marker of the LOAD DATA INFILE text format.
								val = "\\N";
							} else {
								if (data instanceof String) {
									// Backslashes are doubled before the escapes below, so a
									// literal a\b becomes a\\b and cannot be read as an escape.
									val = String.valueOf(data).replace("\\", "\\\\");
								} else if (data instanceof Date) {
									// Matches java.util.Date and its JDBC subclasses such as
									// Timestamp.
									val = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
								} else {
									val = sgbdDestination.convertSQLTxt(data);
								}
							}

							val = val.replace("\r", "\\r");
							val = val.replace("\n", "\\n");
							val = val.replace("\t", "\\t");

							ligne.append(val);
							// Every value, the last included, is followed by a tab, so three
							// columns give three tabs before the newline.
							ligne.append('\t');
						}

						ligne.append(finDeLigne);
						out.append(ligne);

						nbEnr.argvalue++;
					} while (rs.next());
				}
				sgbd.fermeQuery(rs);
			} while (withLimit && !fichierVide);
		}
		return retStructureTable;
	}
}
