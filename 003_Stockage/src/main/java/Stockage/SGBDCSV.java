/*
 * Treats CSV files as a database through the relique CSV JDBC driver. The directory of the given
 * path is the database, and each table is a file there with the path's extension, or .csv by
 * default. The constructor sets the extension, the separator and double-quote name delimiters
 * before connecting. Tables are created as a ';'-separated header line. Rows are exported by
 * appending through exportOpen, exportWrite and exportClose, in that order. Row counts are the
 * file's line count minus the header.
 */
package Stockage;

import Datas.Data;
import Datas.Datas_2;

import Lib.FileFct;
import Lib.SQLCommand;
import Lib.StringFct;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.relique.jdbc.csv.CsvDriver;

import syslog.LoggerAppli;

public class SGBDCSV extends SGBD {
	private BufferedWriter writerExport;
	/**
	 * Column count set by exportOpen and used by exportWrite.
	 */
	int nbColonneExport;
	private ResultSet rsTableToExport;

	public SGBDCSV(String cheminFichierCSV, boolean connect) throws ClassNotFoundException, java.sql.SQLException {
		super("org.relique.jdbc.csv.CsvDriver", null, FileFct.extractDir(cheminFichierCSV), null, null, TypeSGBD.CSV, null);

		final String fileExt = FileFct.extractFileExtension(cheminFichierCSV);
		// Set only when the path has an extension; otherwise getFileExtension falls back to .csv.
		if (StringFct.isNotNullOrEmpty(fileExt)) {
			setProperty("fileExtension", "." + fileExt);
		}
		initSeparateurFrom(cheminFichierCSV);

		initParams();
		if (connect) {
			connect();
		}
	}

	@Override
	public int countSQL(String requeteOuTable) {
		int ret = 0;
		String nomTable;
		// A string without " from " is a table name, for example "clients" gives the file clients
		// plus the extension; lowercasing also catches FROM.
		if (requeteOuTable.toLowerCase().indexOf(" from ") == -1) {
			nomTable = requeteOuTable;
		} else {
			nomTable = new SQLCommand(requeteOuTable).nomTable;
		}
		try {
			// Removes the [ ] around the name in the SQL as written, so the file name can be built.
			nomTable = nomTable.replace("[", "");
			nomTable = nomTable.replace("]", "");
			// The header line is not counted.
			ret = FileFct.getNbLignes(database + nomTable + getFileExtension()) - 1;
		} catch (Exception ex) {
			LoggerAppli.log(ex);
		}
		// A failed read leaves 0, and a negative result, such as from an empty file, is clamped to
		// 0.
		return (ret < 0) ? 0 : ret;

	}

	@Override
	protected String getDbUrl(String host, String database) {
		String ret = String.format("jdbc:relique:csv:%s", database);
		return ret;
	}

	@Override
	public void creerTable(Datas_2 datas, boolean deleteIfExist) throws SQLException {
		boolean tableACreer = true;
		final String nomFichierCSV = getNomFichierCSV(datas.getNom());
		// An existing file is kept as is unless deleteIfExist asks for a fresh one.
		if (FileFct.fileExist(nomFichierCSV)) {
			if (deleteIfExist) {
				FileFct.deleteFile(nomFichierCSV);
			} else {
				tableACreer = false;
			}
		}
		if (tableACreer) {
			StringBuilder entete = new StringBuilder();
			for (Data data : datas) {
				// The header uses column labels joined by ';' and ending in CRLF, whatever
				// separator was detected.
				entete.append(data.getLibelle()).append(";");
			}
			if (entete.length() > 0) {
				entete = entete.deleteCharAt(entete.length() - 1);
			}
			try {
				FileFct.writeTexteFile(nomFichierCSV, entete.append("\r\n").toString());
			} catch (IOException ex) {
				// The IOException becomes an SQLException carrying only its message.
				throw new SQLException(ex.getMessage());
			}
		}
	}

	@Override
	public void exportOpen(Datas_2 dataStructureDest, ResultSet rsTableToExport_) throws FileNotFoundException,
			java.sql.SQLException {
		nbColonneExport = dataStructureDest.size();
		// Opens in append mode with the platform default charset; the writer stays open until
		// exportClose.
		writerExport = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getNomFichierCSV(dataStructureDest.getNom()), true)));
		rsTableToExport = rsTableToExport_;
	}

	@Override
	public void exportWrite() throws IOException, SQLException {
		StringBuilder line = new StringBuilder();
		// The first n-1 values are each followed by ';' and the last is not, so three columns give
		// v1;v2;v3 then CRLF.
		for (int i = 1; i < nbColonneExport; i++) {
			// Values are read by position, so the result set's column order must match
			// dataStructureDest.
			line.append(convertSQLTxt(rsTableToExport.getObject(i)));
			line.append(";");
		}
		if (nbColonneExport > 0) {
			line.append(convertSQLTxt(rsTableToExport.getObject(nbColonneExport)));
		}
		line.append("\r\n");
		writerExport.write(line.toString());
	}

	@Override
	public void exportClose() throws IOException {
		writerExport.close();
	}

	@Override
	public String convertSQLTxt(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	@Override
	public String convertSQLTxt(String txt) {
		if (txt == null) {
			return "";
		} else {
			// Quotes are doubled and the text wrapped, so ab"c becomes "ab""c".
			return '"' + txt.replace("\"", "\"\"") + '"';
		}
	}

	@Override
	public String convertSQLTxt(Object valeur) throws SQLException {
		// Dispatches on the runtime type to the typed overloads, so strings and dates get this
		// class's CSV formatting.
		if (valeur instanceof String) {
			return convertSQLTxt((String) valeur);
		} else if (valeur instanceof Double) {
			return convertSQLTxt((Double) valeur);
		} else if (valeur instanceof Boolean) {
			return convertSQLTxt((Boolean) valeur);
		} else if (valeur instanceof Date) {
			return convertSQLTxt((Date) valeur);
		} else if (valeur instanceof Float) {
			return convertSQLTxt((Float) valeur);
		} else if (valeur instanceof BigDecimal) {
			return convertSQLTxt((BigDecimal) valeur);
		} else {
			// null gives an empty field; any other type uses its toString.
			return (valeur == null) ? "" : String.valueOf(valeur);
		}
	}

	// --------------
	// PRIVATE
	// --------------
	private String getNomFichierCSV(String nomTable) {
		return database + File.separator + nomTable + getFileExtension();
	}

	private String getFileExtension() {
		return getStringProperty("fileExtension", ".csv");
	}

	private void initSeparateurFrom(String cheminFichierCSV) {
		if (FileFct.fileExist(cheminFichierCSV)) {
			try {
				final String entete = FileFct.readFirstLn(cheminFichierCSV);
				if (StringFct.isNotNullOrEmpty(entete)) {
					// Compares the piece counts when splitting on quote-comma and quote-semicolon.
					// For "a";"b";"c" that is 1 against 3, so ';' is chosen. For an unquoted a;b;c
					// both are 1, and the plain ';' split below decides.
					final int nbVirgule = entete.split("\",").length;
					final int nbPointVirgule = entete.split("\";").length;
					if (nbPointVirgule > nbVirgule) {
						setProperty("separator", ";");
					} else if ((nbVirgule == 1) && (entete.split(";").length > 1)) {
						setProperty("separator", ";");
					}
				}
			} catch (Exception ex) {
				LoggerAppli.log(ex);
			}
		} else {
			// A file not yet created gets ';', the same separator creerTable writes in its header.
			setProperty("separator", ";");
		}
	}

	private void initParams() {
		// Table and column names in the generated SQL are wrapped in double quotes, which the CSV
		// driver reads.
		this.delimiterBegin = '"';
		this.delimiterEnd = '"';
	}
}
