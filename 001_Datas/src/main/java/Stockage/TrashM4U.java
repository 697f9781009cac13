/*
 * Copies files, directory archives, database dumps and table rows into time-stamped paths under a
 * trash root before removing the originals. The root is one static value shared by every method;
 * it has a default and init may replace it. Backup paths are built by getSousRepertoireTrash,
 * which turns a name into a subdirectory and creates it, and ajouteDateStr, which caps the length
 * and appends a timestamp. Each delete runs only after its backup step returns normally, and the
 * archive and dump paths also require a minimum backup size. purgeTrashOlderFiles later walks the
 * root to remove old files and empty directories.
 */
package Stockage;

import Datas.Data;

import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.OS;
import Lib.StringFct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import syslog.LoggerAppli;

/**
 * gere un repertoire de fichiers ou objets destines e etre efface eventuellement mis dans un sous repertoire de la corbeille(RepTrash)
 */
public class TrashM4U
{


	public static String getRepTrash()
	{
		return repTrash;
	}



	/**
	 * Static state read by every method; init replaces this default.
	 */
	private static String repTrash="/home/trashM4U";


	public static void init(String repTrashM4U) throws IOException
	{
		// A value that is null, five characters or shorter, or not canonical according to FileFct
		// is ignored without error, so "/tmp" leaves the current root in place.
		if ((repTrashM4U!=null) && (repTrashM4U.length()>5) && FileFct.isCanonicalPath(repTrashM4U))
		{
			repTrash=repTrashM4U;
		}
	}


	public static void saveFile(String codeClient,String cheminFichier) throws IOException
	{
		checkRepPathInit();
		// Dropping the leading separator lets an absolute path nest under the client subdirectory:
		// "/home/a/b.txt" for client "c1" becomes the root, then "c1/home/a/b.txt", then the
		// timestamp suffix.
		final String cheminRelatif=cheminFichier.startsWith(File.separator)?cheminFichier.substring(1):cheminFichier;
		final String cheminFichierTrash=ajouteDateStr(FileFct.concatPathSecure(getSousRepertoireTrash(codeClient), cheminRelatif));
		FileFct.createDirRecursive(FileFct.extractDir(cheminFichierTrash));
		FileFct.copyFile(cheminFichier, cheminFichierTrash);
	}


	public static void deleteFile(String codeClient,String cheminFichier) throws IOException
	{
		checkRepPathInit();
		// The copy comes first, so if it throws the original is not deleted.
		saveFile(codeClient, cheminFichier);
		FileFct.deleteFile(cheminFichier);
	}

	/**
	 * backup database and delete database and database user (not root)
	 * @param userDatabase : user with admin right on database
	 * @param databaseNameToDelete : database name to delete
	 * @param userNameToDelete : user name to delete
	 * @return true if ok
	 * @throws SQLException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static boolean deleteDatabaseAndUser(String userDatabase,String passDatabase,String databaseNameToDelete,String userNameToDelete) throws SQLException, IOException, InterruptedException
	{
		boolean ret=false;
		checkRepPathInit();
		SGBD sgbdSQL=new SGBD();
		// Both names must pass SGBD validation, and the two listed reserved accounts are refused
		// outright.
		if (sgbdSQL.isDatabaseNameValid(databaseNameToDelete) && sgbdSQL.isUserNameValid(userNameToDelete) && (!userNameToDelete.equals("root"))&& (!userNameToDelete.equals("opsadm")))
		{
			final String cheminFichierBackupDatabase=ajouteDateStr(getSousRepertoireTrash("database")+File.separator+databaseNameToDelete);
			FileFct.createDirRecursive(FileFct.extractDir(cheminFichierBackupDatabase));

			// The password goes into a temporary options file readable only by its owner, so it
			// never appears in the command line; the finally block removes the file whether the
			// dump returns or throws.
			final Path fichierOptions=Files.createTempFile("mysqldump", ".cnf", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
			final String[] cmd =
				{
						"/usr/bin/mysqldump", "--defaults-extra-file="+fichierOptions.toString(), "--lock-tables=false", "-u", userDatabase, "--databases", databaseNameToDelete, "--result-file",
						cheminFichierBackupDatabase
				};

			ArrayList<String>out=new ArrayList<>();
			int codeRetour;
			try
			{
				// Backslashes and newlines are escaped and the value is quoted so the password is
				// read as one value of the [client] section.
				Files.write(fichierOptions, ("[client]\npassword=\""+passDatabase.replace("\\", "\\\\").replace("\n", "\\n")+"\"\n").getBytes(StandardCharsets.UTF_8));
				codeRetour=OS.execute(out,cmd);
			}
			finally
			{
				Files.deleteIfExists(fichierOptions);
			}
			if (codeRetour==0)
			{

				// The backup counts as good only if the dump exits with 0, is over 500 bytes and
				// gzip also exits with 0; otherwise ret stays false, nothing is dropped and the
				// command output is logged.
				if (FileFct.getFileLength(cheminFichierBackupDatabase)>500)// verification taille du fichier
				{
					// gzip du backup database
					ret=OS.execute(out, new String[] {"/bin/gzip",cheminFichierBackupDatabase})==0;
				}
			}
			if (ret)
			{
				// si backup ZIP ok
				try (SGBD sgbd=SGBD.getNew(SGBD.TypeSGBD.MySQL,"localhost","",userDatabase, passDatabase, true))
				{
					try
					{

						// The user is dropped for the '%' host and for 'localhost' separately, and
						// a failure for either is ignored so the database drop still runs; a
						// failure of the database drop itself propagates.
						sgbd.execSQL(String.format("DROP USER  '%s'@'%%'",userNameToDelete));
					}
					catch (SQLException ex)
					{
						// ignored: user may not exist for this host
					}
					try
					{
						sgbd.execSQL(String.format("DROP USER  '%s'@'localhost'",userNameToDelete,userNameToDelete));
					}
					catch (SQLException ex)
					{
						// ignored: user may not exist for this host
					}

					sgbd.execSQL(String.format("DROP DATABASE IF EXISTS [%s]",databaseNameToDelete));
					LoggerAppli.log(String.format("deleteDatabase %s And User %s",databaseNameToDelete,userNameToDelete));
				}
			}
			if (!ret)
			{
				LoggerAppli.log(out);
			}


		}
		else
		{
			LoggerAppli.log("deleteDatabaseAndUser databasename or username invalid");
		}
		return ret;
	}









	/**
	 * Caps the path at 220 characters, then appends the 20-character "_yyyy-MM-dd_HH_mm_ss"
	 * suffix, so the result is at most 240 characters; two calls in the same second yield the same
	 * name.
	 */
	private static String ajouteDateStr(String cheminFichier)
	{
		if (cheminFichier.length()>220)
		{
			cheminFichier=cheminFichier.substring(0,220);// coupe le chemin a 220 caracteres
		}
		return cheminFichier.concat(new SimpleDateFormat("_yyyy-MM-dd_HH_mm_ss").format(new Date()));
	}

	/**
	 *
	 * delete directory et cree une archive tar.gz dans le trash
	 * @param recursive : recursive : dont use only on basic database directory
	 * @param repRacineMinimunSecure
	 * @param repertoire
	 * @return
	 * @throws IOException
	 */
	public static boolean deleteDirectory(boolean recursive,String repRacineMinimunSecure,String repertoire) throws IOException, InterruptedException
	{
		return deleteDirectory(recursive, repRacineMinimunSecure, repertoire, null); // no clientCode
	}
	
	/**
	 *
	 * delete directory et cree une archive tar.gz dans le trash
	 * @param recursive : recursive : dont use only on basic database directory
	 * @param repRacineMinimunSecure
	 * @param repertoire
	 * @param prefixNomArchive : value client code
	 * @return
	 * @throws IOException
	 */
	public static boolean deleteDirectory(boolean recursive,String repRacineMinimunSecure,String repertoire,String prefixNomArchive) throws IOException, InterruptedException
	{
		checkRepPathInit();
		boolean ret=false;
		if (prefixNomArchive==null)
		{
			prefixNomArchive="";
		}
		// Only one trailing separator is removed, so the separator count and archive name see the
		// bare directory path.
		if (repertoire.endsWith(File.separator))// supprime le separator final si existe
		{
			repertoire=repertoire.substring(0, repertoire.length()-1);
		}

		if (FileFct.dirExist(repertoire) && FileFct.dirExist(repRacineMinimunSecure))
		{			
			final String canonicalPath=(new File(repertoire)).getCanonicalPath();
			// Requires a root under /home/, a canonical path inside that root and more than five
			// characters longer, and at least three separators: with root "/home/data" (10
			// characters), "/home/data/c1/db" (16) passes while "/home/data/ab" (13) is refused.
			if (repRacineMinimunSecure.startsWith("/home/") && canonicalPath.startsWith(repRacineMinimunSecure) && (canonicalPath.length()>repRacineMinimunSecure.length()+5) && (StringFct.countChar(repertoire, File.separatorChar)>=3))
			{
				// getSousRepertoireTrash creates a trash subdirectory named from the prefix and
				// directory path; the archive takes that same path plus the timestamp and
				// ".tar.gz", so it sits beside that subdirectory.
				final String cheminFichierArchive=ajouteDateStr(getSousRepertoireTrash(prefixNomArchive+repertoire))+".tar.gz";
				FileFct.createDirRecursive(FileFct.extractDir(cheminFichierArchive));
				List<String> out=new ArrayList<> ();
				if (OS.execute(out, new String[] {"/bin/tar","czf",cheminFichierArchive,repertoire})==0)
				{
					// An archive of 2000 bytes or less blocks the deletion and the method returns
					// false without a log entry.
					if (FileFct.getFileLength(cheminFichierArchive)>2000)// verification taille du fichier
					{
						if (recursive)
						{
							FileFct.deleteDirAndFilesRecursive(repertoire);
						}
						else
						{
							FileFct.deleteDirAndFilesNotRecursive(repertoire);
						}
						LoggerAppli.log("deleteDirectoryRecursive dir "+repertoire+" done");
						ret=true;
					}
				}
				else
				{
					LoggerAppli.log("problem tar czf "+cheminFichierArchive+" "+repertoire);
				}
			}
			else
			{
				LoggerAppli.log("deleteDirectoryRecursive  not in /xx/xx/xx or in "+repRacineMinimunSecure);
			}
		}
		else
		{
			LoggerAppli.log("deleteDirectoryRecursive dir not found "+repertoire);
		}
		return ret;
	}


	public static void execDeleteSQLWithPrepare(String sousRepertoireBackup,SGBD sgbd,String requeteDelete,Object... params) throws SQLException, IOException
	{
		checkRepPathInit();
		requeteDelete=requeteDelete.trim();
		if (requeteDelete.toLowerCase().startsWith("delete"))
		{
			// Reuses everything from the first "from" onward, so the where clause and its
			// placeholders match the same params: "delete from t where id=?" becomes "select *
			// from t where id=?".
			final String requeteSelect="select * "+requeteDelete.substring(requeteDelete.toLowerCase().indexOf("from"));
			String paramStr="";
			for (final Object param:params)
			{
				// Params 5 and "x" add "-5-x" to the backup file name, so deletes with different
				// values produce distinct files.
				paramStr+="-"+String.valueOf(param);
			}
			final String repertoire=getSousRepertoireTrash(sousRepertoireBackup);
			final String cheminFichierDest=ajouteDateStr(FileFct.concatPathSecure(repertoire, FileFct.extractFileNameASCIIReduit(requeteDelete+paramStr)))+".sql";
			// The selected rows are written before the delete runs; if the backup throws, the
			// delete is never executed.
			try (ResultSet rs=sgbd.ouvreQueryWithPrepare(requeteSelect, params))
			{
				BackupResultSetSQL.backup(sgbd, rs, cheminFichierDest);
			}
			sgbd.execSQLWithPrepare(requeteDelete, params);
		}
		else
		{
			throw new java.sql.SQLException("sql request doesn't contains Delete");
		}
	}


	public static <T> void delete(String sousRepertoireBackup,SGBD sgbd,Data<T> data) throws SQLException, IOException
	{
		checkRepPathInit();
		// Builds a one-column delete with the owner's name as the table, the data name as the
		// column and the current value as the only parameter.
		execDeleteSQLWithPrepare(sousRepertoireBackup, sgbd, String.format("delete from [%s] where [%s] = ?", data.datasOwner.getNom(),data.nom()),data.get());
	}

	/**
	 * Checks only for null, not that the directory exists.
	 */
	private static void checkRepPathInit() throws IOException
	{
		if (repTrash==null)
		{
			throw new IOException("RepTrash = null, not defined");
		}
		
	}
	
	
	

	/**
	 * backup table sous forme de requetes SQL insert puis drop table
	 * @param sousRepertoireBackup
	 * @param sgbd
	 * @param nomTable
	 * @throws java.sql.SQLException
	 * @throws java.io.IOException
	 */
	public static void deleteTableSQL(String sousRepertoireBackup,SGBD sgbd,String nomTable) throws SQLException, IOException
	{
		final String requeteDropTable=String.format("drop table [%s]", nomTable);
		final String repertoire=getSousRepertoireTrash(sousRepertoireBackup);
		final String cheminFichierDest=ajouteDateStr(FileFct.concatPathSecure(repertoire, FileFct.extractFileNameASCIIReduit(requeteDropTable)))+".sql";
		// The whole table is dumped as SQL first, and the table is dropped only if that backup
		// returns normally.
		try (ResultSet rs=sgbd.ouvreQuery(String.format("select * from [%s]",nomTable)))
		{
			BackupResultSetSQL.backup(sgbd, rs, cheminFichierDest);
		}
		sgbd.supprimeTable(nomTable);

	}

	private static String getSousRepertoireTrash(String sousRepertoireBackup) throws IOException
	{
		// The name is reduced by extractFileNameASCIIReduit before joining, and the directory is
		// created when missing.
		final String sousRepTrash=FileFct.concatPathSecure(repTrash,FileFct.extractFileNameASCIIReduit(sousRepertoireBackup));
		if (!FileFct.dirExist(sousRepTrash))
		{
			FileFct.createDirRecursive(sousRepTrash);
			LoggerAppli.log("createdirrecursive "+sousRepTrash);
		}
		return sousRepTrash;
	}



	
	

	/**
	 * ne pas appliquer sur un repertoire de initial ou sensible
	 * @param nbMois difference entre date du jour et de ancienty des fichiers
	 * @throws IOException
	 */
	public static void purgeTrashOlderFiles(int nbMois) throws IOException
	{
		// The cutoff is the current time moved back nbMois months; files modified before it are
		// purge candidates.
		final long cutoffTime= DateTimeFct.ajouteMois(new Date(), -nbMois).getTime();
		LoggerAppli.log("purgeTrashOlderFiles  cut of date "+new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(new Date(cutoffTime))+" nbMois:"+String.valueOf(nbMois));
		// Only a root starting with "/home/trash" and more than six months are purged; otherwise
		// the call only logs the cutoff.
		if (repTrash.startsWith("/home/trash") && (nbMois>6))
		{
			try (Stream<Path> chemins=Files.walk(Paths.get(repTrash)))
			{
				// Files.walk lists a directory before its contents, so a directory emptied during
				// this walk is removed only by a later purge.
				chemins.forEach(path -> deleteTrashOlderFileOrEmptyDir(path,cutoffTime));
			}
		}
	}

	private static void deleteTrashOlderFileOrEmptyDir(Path path,long cutoffTime)
	{
		final String cheminFichierOuRep=path.toString();
		final File file=new File(cheminFichierOuRep);
		if (file.isDirectory())
		{
			try
			{
				// Each directory costs a 100 ms pause; an interruption is logged and processing
				// continues.
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
				LoggerAppli.log(ex);
			}

			// Only empty directories strictly below the root (path longer than the root plus two
			// characters) are removed, so the root itself is kept.
			if (FileFct.isEmptyDir(cheminFichierOuRep) && (cheminFichierOuRep.length()>(repTrash.length()+2)) && cheminFichierOuRep.startsWith(repTrash)&& repTrash.startsWith("/home/trash"))
			{
				file.delete();
				LoggerAppli.log("delete dir "+cheminFichierOuRep);
			}
		}
		else if (file.isFile() )
		{
			// Age is judged by last-modified time, and the file must lie under the root, which
			// must itself start with "/home/trash".
			if (file.lastModified()<cutoffTime && cheminFichierOuRep.startsWith(repTrash) && repTrash.startsWith("/home/trash"))
			{
				final String dateStr=new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(new Date(file.lastModified()));
				file.delete();
				LoggerAppli.log("delete file "+path.toString()+" file date "+dateStr+" cut of date "+new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(new Date(cutoffTime)));
			}
		}
	}

}
