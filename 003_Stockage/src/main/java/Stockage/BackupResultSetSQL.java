/*
 * Writes the rows of a result set as SQL insert statements appended to a UTF-8 text file. backup
 * opens the file only when the cursor is still before a first row. exportSQLTxt then takes the
 * table name and column list from the SGBD's structure and builds one shared insert prefix. It
 * writes one statement per row, and each statement goes through the SGBD's request conversion
 * before it is written.
 */
package Stockage;

import Datas.Data;
import Datas.Datas_2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class BackupResultSetSQL {
	public static void backup(SGBD sgbd, ResultSet rs, String cheminDest) throws FileNotFoundException, UnsupportedEncodingException, IOException, SQLException {
		// isBeforeFirst is false for an empty result set and for one whose cursor has already
		// moved, so in both cases no file is opened or created.
		if (rs.isBeforeFirst()) {
			// Append mode lets repeated backups to the same path accumulate statements.
			try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(cheminDest, true), "UTF-8");) {
				exportSQLTxt(sgbd, rs, out);
			}
		}
	}

	private static void exportSQLTxt(SGBD sgbd, ResultSet rs, OutputStreamWriter out) throws SQLException, FileNotFoundException, UnsupportedEncodingException, IOException {
		// structure
		Datas_2 structureEtMaValeurPourImportCsvSQL = sgbd.getStructureTable(rs, null, false);
		String nomTableDestination = structureEtMaValeurPourImportCsvSQL.getNom();
		StringBuilder champs = new StringBuilder();
		for (Data data : structureEtMaValeurPourImportCsvSQL) {
			data.isAutoInc(false);
			champs.append(String.format("[%s],", data.nom()));
		}
		// Drops the trailing comma, so columns a and b give "[a],[b]".
		if (champs.length() > 1) {
			champs.deleteCharAt(champs.length() - 1);
		}

		String formatRequeteInsert = String.format("insert into [%s] (%s) values(", nomTableDestination, champs);
		// EXTRACTION DES VALEUR
		if (champs.length() > 1) {
			ResultSetMetaData metadata = rs.getMetaData();
			int columnCount = metadata.getColumnCount();

			// Rewinds so every row is read from the first, whatever the structure read did to the
			// cursor; this needs a scrollable result set.
			rs.beforeFirst();
			while (rs.next()) {
				StringBuilder ligne = new StringBuilder(formatRequeteInsert);
				for (int i = 1; i <= columnCount; i++) {
					String val = sgbd.convertSQLTxt(rs.getObject(i));
					// Line breaks become literal backslash sequences so each statement stays on
					// one line.
					val = val.replace("\r", "\\r");
					val = val.replace("\n", "\\n");

					ligne.append(val);
					ligne.append(',');
				}

				ligne.deleteCharAt(ligne.length() - 1);
				ligne.append(");\r\n");
				out.append(sgbd.convertSQLRequete(ligne.toString()));
			}
		}
	}
}
