package Stockage;

import syslog.LoggerAppli;

import app.util.FileUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * classe regroupant les méthodes statiques de backup de la base avant de supprimer des données.
 * contient le répertoire de sauvegarde une fois défini. S'il n'est pas défini lorsqu'est executé une commande de suppression,
 * une IOException est levée.
 */
public class TrashBackup {

	/**
	 * Only setTrashPath changes this, and it never sets null.
	 */
	private static  String RepTrash_ = "/home/trashM4U";

	public static void setTrashPath(String backupPath)  throws IOException {
		// A path that is null, 5 characters or shorter, or not canonical is ignored silently, and
		// the previous value is kept.
		if (backupPath != null && backupPath.length() > 5 && FileUtils.isCanonicalPath(backupPath)) {			
			RepTrash_ = backupPath;
		}
	}
	
	private static String timestampName( String name) {
		// The whole path is cut to 220 characters, then a 20-character timestamp is appended, so
		// the name stays within 240 characters before ".sql".
		if (name.length() > 220) {
			name = name.substring(0, 220);
		}
		return name
		.concat(new SimpleDateFormat("_yyyy-MM-dd_HH_mm_ss").format(new Date()));
	}



	/**
	 * cette méthode sauvegarde dans un fichier les données concernées par le delete, puis execute le delete.
	 * @param trigger
	 * @param sgbd
	 * @param sql
	 * @param o
	 */
	public static void deleteWithBackup(String trigger, SGBD sgbd,
			String sql, Object... o) throws IOException, SQLException {

		checkTrashPath();

		sql = sql.trim();
		if (sql.toLowerCase().startsWith("delete")) {
			// Reuses the text from the first "from" onward, keeping its original case. For
			// example, "DELETE FROM [T] WHERE [Id]=?" becomes "select * FROM [T] WHERE [Id]=?".
			// SQL with no "from" makes substring throw.
			String sqlQuery = "select * "
					+ sql.substring(sql.toLowerCase().indexOf("from"));

			String fileName = "";
			// Arguments are appended with dashes, for example (5, "x") gives "-5-x".
			for (Object object : o) {
				fileName += "-" + String.valueOf(object);
			}

			String directory = ensureTrashDir(trigger);	
			fileName = timestampName(FileUtils.joinPathSecure(directory, 
					FileUtils.toSafeFileName(sql + fileName)))+".sql";
			
			try (ResultSet rs = sgbd.queryWithParams(sqlQuery, o)) {				
				
				SqlInsertExporter.exportInserts(sgbd, rs, fileName);
				
			} catch (Throwable e)
			{
				throw e;
			} 

			// The delete runs only after the export succeeded. A failed export throws before
			// anything is removed.
			sgbd.execute(sql, o);
		} else {
			throw new SQLException("sql request doesn't contains Delete");
		}
	}

	private static void checkTrashPath() throws IOException {
		if (RepTrash_ == null) {
			throw new IOException("RepTrash = null, not defined");
		}		
	}

	public static void dropTableWithBackup(String information,
			SGBD sgbd, String tableName) throws IOException,
	SQLException {

		String sql = String.format("drop table [%s]", tableName);

		String pathdir  = ensureTrashDir(information);
		String zipPath = timestampName(FileUtils.joinPathSecure(pathdir,  FileUtils.toSafeFileName(sql))) + ".sql";


		try (ResultSet rs = sgbd.runQuery(String.format(
				"select * from [%s]", tableName))) {

			
			SqlInsertExporter.exportInserts(sgbd, rs, zipPath );
			
		}catch (Throwable e)
		{
			throw e;
		} 

		// The table is dropped only after its rows were exported.
		sgbd.dropTableIfExists(tableName);
	}

	private static String ensureTrashDir(String information) throws IOException {
		String pathdir =  FileUtils.joinPathSecure(RepTrash_,
				FileUtils.toSafeFileName(information)) ;	
		if (!FileUtils.isDirectory2(pathdir)) {
			FileUtils.makeDirectories(pathdir);
			LoggerAppli.log("createdirrecursive " + pathdir);
		}
		return pathdir;
	}

}
