package Lib;

import Datas.Encodage;
import app.util.BomDetectingReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import syslog.LoggerAppli;

public class FileFct {
	
	public static void setRWPermissions(String cheminFichierConfigAppli, String rwPerm) throws IOException{
		String regex = "([r-][w-][x-]){3}";
		Pattern pattern = Pattern.compile(regex);
		 Matcher matcher = pattern.matcher(rwPerm);
		if(matcher.matches()){
			Files.setPosixFilePermissions(new File(cheminFichierConfigAppli).toPath(), PosixFilePermissions.fromString(rwPerm));
			return;
		}
		throw new IOException("FileFct.chmod rwperm bad syntax..should be r--r--r-- for example");
	}
	 
	public static String getRWPermissions(String cheminFichierConfigAppli) throws IOException{
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(cheminFichierConfigAppli).toPath()));
	}
	
	public static byte[] readBytes(String cheminFichier) throws IOException{
		Path path = Paths.get(cheminFichier);
		return Files.readAllBytes(path);
	}
	
	public static void checkAndForceRWPermissions(String cheminFichier, String rwPermissionsFichier) throws IOException{
		if( ! getRWPermissions(cheminFichier).equals(rwPermissionsFichier) ){
			setRWPermissions(cheminFichier, rwPermissionsFichier);
		}
	}
	
	
	
	/**
	 * retourne le nombre d'elements du chemin
	 * @param cheminFichier
	 * @return
	 */
	private static int getNameCount(String cheminFichier){
		Path path = Paths.get(cheminFichier);
		return path.getNameCount();
	}
	
	
	/**
	 * transforme le nom de fichier de cheminFichier en ASCII simple avec des _
	 * @param cheminFichier
	 * @return
	 */
	public static String extractFileNameASCIIReduit(String cheminFichier){
		
// Attention : la taille d'un nom de fichier est limitée à 255 caractères
		
		
		StringBuilder ret = new StringBuilder();
		String fileName = extractFileName(cheminFichier);
		if(StringFct.isNotNullOrEmpty( fileName )){
			for(int i = 0; i < fileName.length(); i++){
				char carVal = fileName.charAt(i);
				if(carVal >= 'À' && carVal <= 'ÿ'){
					ret.append( StringFct.mapAccent.get(carVal - 'À') );
				}else if(Character.isLetterOrDigit(carVal) || carVal == '_' || carVal == '-' || carVal == '.'){
					ret.append(carVal);
				}else if(carVal == ' '){
					ret.append('_');
				}else{
					// on jette le caractère
				}
			}

		}
		if(ret.length() > 255){
			ret.setLength(255);
		}
		return ret.toString();
	}
	
	

	
	
	/**
	 * remplace tous les caractère spéciaux par des _ au sens alphanum ou _ - .
	 * @param fileName
	 * @return
	 */
	public static String secureFileName(String fileName){
		
// Attention : la taille d'un nom de fichier est limitée à 255 caractères
		
		
		StringBuilder ret = new StringBuilder();
		fileName = fileName.trim();
		if(StringFct.isNotNullOrEmpty( fileName )){
			for(int i = 0; i < fileName.length(); i++){
				char carVal = fileName.charAt(i);
				if(Character.isLetterOrDigit(carVal) || carVal == '_' || carVal == '-' || carVal == '.'){
					ret.append(carVal);
				}else{
					ret.append('_');
				}
			}

		}
		if(ret.length() > 255){
			ret.setLength(255);
		}
		return ret.toString();
	}
	
	
	
	
	/**
	 * deplace un fichier
	 * @param cheminFichierSrc
	 * @param cheminFichierDest
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static void moveFile(String cheminFichierSrc, String cheminFichierDest) throws FileNotFoundException, IOException {
	  if(copyFile(cheminFichierSrc, cheminFichierDest) && !cheminFichierSrc.equals(cheminFichierDest)){
		  deleteFile(cheminFichierSrc);
	  }
	}

	
	/**
	 * retourne l'extension d'un fichier
	 * @param chemin
	 * @return
	 */
	public static String extractFileExtension(String chemin){
		String ret = "";
		int posPoint = chemin.lastIndexOf('.');
		if(posPoint >= 0){
			ret = chemin.substring(posPoint + 1);
		}
		return ret;
	}
	
	/**
	 * retourne le chemin relatif d'un fichier part rapport Ã  un repertoire
	 * @param repSrcHtmlDest
	 * @param nouveauCheminObjet
	 * @return
	 */
	public static String getCheminRelatif(String repSrcHtmlDest, String nouveauCheminObjet){
		String ret = getCheminAbsolu(nouveauCheminObjet);
		ret = ret.replace(repSrcHtmlDest, "");
		return ret;
	}
	
	
	
	
	public static File[] getListeFichier(String rep){
		return getListeFichier(rep, null);
	}
	
	
	public static ArrayList<String> getListeCheminsFichiers(String rep) throws IOException{
		ArrayList<String> ret = new ArrayList<>();
		for (final File file : getListeFichier(rep, null)) {
			ret.add(file.getCanonicalPath());
		}
		return ret;
	}
	
	public static File[] getListeFichier(String rep, String extension){
		File folder = new File(rep);
		File[] listOfFiles = folder.listFiles(StringFct.isNullOrEmpty(extension) ? null : new FileExtensionFilter(extension.replace(".", "") ));
		return listOfFiles;
	}
	
	
	public static File[] getListeSousRepertoire(String rep) throws IOException{
 	    File folder = new File(rep);
	    File[] listOfFiles = folder.listFiles(new FilenameFilter() {

	          @Override
	          public boolean accept(File dir, String name) {
	             return new File(dir,name).isDirectory();
	          }
	       });
	    return listOfFiles;
	}
	
	
	
	/**
	 * retourne le nombre de lignes d'un fichier
	 * @param filePath
	 * @return
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static int getNbLignes(String filePath) throws FileNotFoundException, IOException{
		int ret;
		try (LineNumberReader lnr = new LineNumberReader(new FileReader(
				new File(filePath))) ) {
		    lnr.skip(Long.MAX_VALUE);
		    ret = lnr.getLineNumber();
		}
		return ret;
	}
	
		


	/**
	 * retourne la premiere ligne d'un fichier
	 * @param cheminFichier
	 * @return
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static String readFirstLn(String cheminFichier) throws FileNotFoundException, IOException{
		String ret;
		try(BufferedReader reader = new BufferedReader(new FileReader(cheminFichier))){
			ret = reader.readLine();
		}
		return ret;
	}

	/**
	 * ajoute du texte à la fin d'un fichier
	 * @param contenu
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static void appendTextFile(String cheminFichier, String contenu) throws FileNotFoundException, IOException{
		try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cheminFichier, true)))){
			writer.write(contenu);
		}
	}
	
	/**
	 *  retourne true si le repertoire est vide.
	 *  retourne false si le nom n'est pas un repertoire ou s'il existe des fichiers dans ce repertoire
	 *  
	 *  si le repertoire est null, une exception est levée
	 *  
	 * @param dir
	 * @return
	 */
	public static boolean isEmptyDir(String dir){
		boolean ret = false;
		File fileDir = new File(dir);
		if(StringFct.isNotNullOrEmpty(dir) && fileDir.isDirectory()){
			ret = fileDir.list().length == 0;
		}
		return ret;
	}
	
	
	public static boolean isSymlink(File file) throws IOException {
	    if (file == null)
	      throw new NullPointerException("File must not be null");
	    File canon;
	    if (file.getParent() == null) {
	      canon = file;
	    } else {
	      File canonDir = file.getParentFile().getCanonicalFile();
	      canon = new File(canonDir, file.getName());
	    }
	    return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	  }
	
	@Deprecated
	public static String replaceInvalidCharFileName(String filename){
		if(filename != null){
			filename = filename.replaceAll( "[\\\\/:*?\"<>|]" , "_");
			filename = filename.trim();
		}
		return filename;
		
	}
	
	
	/**
	 * enleve l"extension sur un chemin
	 * @param cheminFichier
	 * @return
	 */
	public static String removeExtension(String cheminFichier){
		String ret = cheminFichier;
		if(cheminFichier != null){
			int posPoint = cheminFichier.lastIndexOf(".");
			if(posPoint >= 0 && posPoint == (cheminFichier.length() - 4)){
				ret = cheminFichier.substring(0, posPoint);
			}
		}
		return ret;
	}
	
	
	
	public static void deleteDirAndFilesRecursive(String dir) throws IOException{
		
		
		
		if ( StringFct.isNullOrEmpty(dir) || dir.length() <= 10 || ! dirExist(dir) || ! isCanonicalPath(dir)   
				|| ( getNameCount(dir) <= 2  )    ) {
			LoggerAppli.log( "deleteDirAndFilesRecursive problem on " + dir );
			return;
		}
		
		
		Path directory = Paths.get(dir);
		Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
			@Override
			 public FileVisitResult visitFile(Path file,
			BasicFileAttributes attrs)
			  throws IOException {
			    Files.delete(file);
			    return FileVisitResult.CONTINUE;
			 }
			 @Override
			 public FileVisitResult postVisitDirectory(Path dir, IOException
			  exc) throws IOException {
			    Files.delete(dir);
			    return FileVisitResult.CONTINUE;
			 }
		});
	}
	
	
	public static void deleteDirAndFilesNotRecursive(String dir) throws IOException{
		
		if ( StringFct.isNullOrEmpty(dir) || dir.length() <= 10 || ! dirExist(dir) || ( getNameCount(dir) <= 2  )       ) {
			 if( !dirExist(dir) ){
				 LoggerAppli.log( "deleteDirAndFilesNotRecursive dir " + dir + " not found");
			 }else{
				 LoggerAppli.log( "deleteDirAndFilesNotRecursive dir " + dir + " not deleted !");
			 }
		}else{
			File directory = new File(dir);
			if(directory.isDirectory()){
				for (File file : directory.listFiles()) {
					if (!file.isDirectory()) {
						if(file.isFile()){
							if(file.getCanonicalPath().startsWith(dir)){
								file.delete();
							}
						}
					}
				}
			    directory.delete();//suppression du repertoire 
			}
		}
		
		
		
		
	    
	}
	
	
	
	/**
	 * retourne true si un fichier contient un texte passé en paramètre
	 * à utiliser pour éviter d'agrandir artificiellement un fichier
	 * 
	 * Attention, cette fonction est sensible à l'encodage UTF8 ou autre
	 * 
	 * @param chaine
	 * @return
	 * @throws FileNotFoundException 
	 */
	public boolean textFileContains(String chaine) throws FileNotFoundException{
		boolean ret = false;
		try ( Scanner scanner = new Scanner( new File(cheminFichier) ) ) {
			while (scanner.hasNextLine()) {
				if((scanner.nextLine() + "\n").contains(chaine)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	
	
	/**
	 * constructeur
	 */
	public FileFct(){
		
	}
	
	
	
	/**
	 * delete un fichier, retourne false si ce n'est pas un fichier existant
	 * @param cheminFichier
	 * @return
	 */
	public static boolean deleteFile(String cheminFichier){
		if(fileExist(cheminFichier)){
			return new File(cheminFichier).delete();
		}
		return false;
	}
	
	/**
	 * retourne la date de derniere modification du fichier en millisecondes
	 * @param cheminFichier
	 * @return
	 */
	public static long getFileAge(String cheminFichier){
		long ret = 0l;
		if(fileExist(cheminFichier)){
			ret = new File(cheminFichier).lastModified();
		}
		return ret;
	}
	
	/**
	 * retourne le chemin absolu
	 * @param path
	 * @return
	 */
	public static String getCheminAbsolu(String path){
		if(path == null){
			path = "";
		}
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException ex) {
			LoggerAppli.log(ex);
			return new File(path).getAbsolutePath();
		}

	}
	
	
	/**
	 * retourne true si le path existe bien en terme de canonique
	 * @param path
	 * @return
	 * @throws IOException 
	 */
	public static boolean isCanonicalPath(String path) throws IOException{
		boolean ret = false;
		if(new File(path).isDirectory() && path.endsWith(File.separator)){
			ret = (new File(path).getCanonicalPath() + File.separator).equals( path );
		}else{
			ret = ( new File(path).getCanonicalPath() ).equals( path );
		}
		return ret;
	}
	
	
	
	/**
	 * concat un nom de fichier à un repertoire, avec verification que le
	 * chemin ne sort pas du repertoire
	 * 
	 * @param rep
	 * @param nomFichier
	 * @return
	 */
	public static String concatPathSecureSymbolicLink(String rep, String nomFichier) throws IOException{
		if(rep == null ||  rep.length() <2){
			throw new IOException("concatPathSecureSymbolicLink base dir is empty or length < 2");
		}else{
			String ret = new File(rep, nomFichier).getAbsolutePath();
			if(! new File(ret).toPath().normalize().startsWith( new File(rep).getAbsoluteFile().toPath().normalize() )){
				throw new IOException("concatPathSecureSymbolicLink " + nomFichier);
			}
			return ret;
		}
	}
	
	/**
	 * concat un nom de fichier à un repertoire, avec verification que le
	 * chemin ne sort pas du repertoire
	 * 
	 * @param rep
	 * @param nomFichier
	 * @return
	 */
	public static String concatPathSecure(String rep, String nomFichier) throws IOException{
		if(rep == null || rep.length() <2 ){
			throw new IOException("concatPathSecureSymbolicLink base dir is empty or length < 2");
		}else{
			String ret = concatPath(rep, nomFichier);
			if(! new File(ret).getCanonicalFile().toPath().startsWith( new File(rep).getCanonicalFile().toPath() )){
				throw new IOException("concatPathSecure " + nomFichier);
			}
			return ret;
		}
	}
	
	

	/**
	 * concat un nom de fichier à un repertoire, avec verification que le
	 * chemin ne sort pas du repertoire
	 * un chemin qui sortirait du repertoire est ramené au nom du fichier dans ce repertoire
	 * 
	 * @param path1
	 * @param path2
	 * @return
	 */
	public static Object concatPathSecureOrPath2IfPath2Absolute(String path1, String path2){
		if(StringFct.isNullOrEmpty(path1)){
			path1 = null;
		}
		if(path2 == null){
			path2 = "";
		}
		path2 = path2.replace('\\', File.separatorChar);
		if(new File(path2).isAbsolute()){
			return path2;
		}else{
			try {
				return concatPathSecure(path1, path2);
			} catch (IOException ex) {
				LoggerAppli.log(ex);
				return new File(path1, path1 == null ? path2 : new File(path2).getName()).getAbsolutePath();
			}
		}
	}
	
	
	/**
	 * concat un nom de fichier à un repertoire
	 * @param path1
	 * @param path2
	 * @return
	 */
	private static String concatPath(String path1, String path2){
		if(StringFct.isNullOrEmpty(path1)){
			path1 = null;
		}
		if(path2 == null){
			path2 = "";
		}
		path2 = path2.replace('\\', File.separatorChar);
		try {
			return new File(path1, path2).getCanonicalPath();
		} catch (IOException ex) {
			LoggerAppli.log(ex);
			return new File(path1, path2).getAbsolutePath();
		}
	}
	

	
	/**
	 * retourne le nom du fichier tout seul sans repertoires, sans le chemin et avec l'extension
	 * @param cheminFichier
	 * @return
	 */
	public static String extractFileName(String cheminFichier){
		String ret = "";
		if(! StringFct.isNullOrEmpty(cheminFichier)){
			int posSeparator = cheminFichier.lastIndexOf("/");
			if(posSeparator == -1){
				posSeparator = cheminFichier.lastIndexOf("\\");
			}
			if(posSeparator != -1){
				ret = cheminFichier.substring(posSeparator + 1);
			}else{
				ret = cheminFichier;
			}
		}
		return ret;
	}
	
	
	/**
	 * retourne le contenu d'un fichier Ã  partir d'un nom de fichier passÃ© en paramÃ¨tre
	 * leve une exception si le fichier n'existe pas
	 * @param cheminFichier
	 * @return
	 * @throws IOException 
	 */
	public static String readTextFileSansEncodage(String cheminFichier) throws IOException{
		StringBuilder stringBuffer = new StringBuilder(1024);
		try(BufferedReader reader = new BufferedReader(new FileReader(cheminFichier)) ) {
			char[] str = new char[1024];
			int nbCarLu = 0;
			while ( (nbCarLu = reader.read(str))>-1 ) {
				stringBuffer.append(String.valueOf(str, 0, nbCarLu));
			}
		}
		return stringBuffer.toString();				
	}

	
	/**
	 * créé un répertoire si il n'existe pas, en créant si besoin les sous répertoires
	 * @param repertoire
	 * @return
	 */
	public static boolean createDirRecursive(String repertoire){
		boolean ret = true;
		if(!StringFct.isNullOrEmpty(repertoire) && !dirExist(repertoire)){
			ret = new File(repertoire).mkdirs();
		}
		return ret;
	}
	
	/**
	 * tente de supprimer le répertoire si il n'y a rien dedans
	 * @param rep
	 */
	public static void deleteDir(String rep){
		File dir = new File(rep);
		if(dir.isDirectory() && isEmptyDir(rep)){
			dir.delete();
		}
	}
	
	/**
	 * transforme un nom de fichier complet en un répertoire, ou se repertoire sans le nom de fichier
	 * @param cheminFichierOuRep
	 * @return
	 */
	public static String extractDir(String cheminFichierOuRep){
		String rep = null;
		if(cheminFichierOuRep != null){
			File file = new File(cheminFichierOuRep);
			
			String cheminAbsolu = file.getAbsolutePath();
			boolean isLastCharDifSlash = cheminFichierOuRep.length() > 1 ? cheminFichierOuRep.charAt( cheminFichierOuRep.length() - 1) != '/' : false;
			if(file.isDirectory() || (!isLastCharDifSlash || cheminFichierOuRep.charAt( cheminFichierOuRep.length() - 1) == '\\') ){
				rep = cheminFichierOuRep;
			}else{
				int posLastDelim = cheminAbsolu.lastIndexOf(File.separatorChar);
				if(posLastDelim >= 0){
					rep = cheminAbsolu.substring(0, posLastDelim + 1);
				}
			}
			if(rep.length() > 0 && rep.charAt(rep.length() - 1) != File.separatorChar){
				rep += File.separatorChar;
			}
		}
		return rep;
	}
	
	
	/**
	 * retourne le repertoire temporaire par défaut du système, qui donne accès en droit R/W
	 */
	public static String getTempDir(){
		String ret = System.getProperty("java.io.tmpdir");
		if(!ret.endsWith(File.separator)){
			ret += File.separator;
		}
		return ret;
	}
	
	
	
	private static String memoUserAppliMyDocumentsDir;
	/**
	 * retourne le repertoire documents de l'utilisateur
	 */
	public static String getUserMyDocumentsDir(){
		if(memoUserAppliMyDocumentsDir == null){
			if(OS.getFamille() == OS.Famille.Windows){
				memoUserAppliMyDocumentsDir = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
			}else{
				memoUserAppliMyDocumentsDir = System.getProperty("user.home") + File.separator + "Documents";
			}
			if(!memoUserAppliMyDocumentsDir.endsWith(File.separator)){
				memoUserAppliMyDocumentsDir += File.separator;
			}
		}
		return memoUserAppliMyDocumentsDir;
	}
	
	
	/**
	 * retourne le repertoire data de l'application pour l'utilisateur courant
	 * retourne null si l'os n'est pas pris en charge
	 */
	public static String getUserAppliDataDir(){
		String ret = null;
		if(null != OS.getFamille()){
			switch (OS.getFamille()) {
				case Windows:
					try{
						ret = System.getenv("APPDATA");
					}catch(java.lang.SecurityException ex){
						ret = null;
					}
					if(ret == null){
						ret = System.getProperty("user.home");
						OS.Nom osName = OS.getNom();
						if(osName == OS.Nom.WindowsXP || osName == OS.Nom.Windows2K){
	                    	ret += File.separator + "Application Data";
	                    } else if(osName == OS.Nom.WindowsVista || osName == OS.Nom.Windows7) {
	                    	ret += File.separator + "AppData\\Roaming";
		                }
					}
					break;
				case Mac:
					ret = System.getProperty("user.home") + File.separator + "Library" + File.separator;
					break;
				case Linux:
					ret = System.getProperty("user.home") + File.separator;
					break;
				default:
					break;
			}
		}
		if(ret != null && !ret.endsWith(File.separator)){
			ret += File.separator;
		}
		return ret;
	}
	
	
	/**
	 * suppression d'une collection de fichiers
	 * @param listeFichier
	 */
	public static void deleteFiles(ArrayList<String> listeFichier){
		if(listeFichier != null){
			for(String fichier : listeFichier){
				deleteFile(fichier);
			}
		}
	}
	
	
	/**
	 * suppression d'une collection de fichiers
	 * @param listeFichier
	 */
	public static void deleteFiles(File[] listeFichier){
		if(listeFichier != null){
			for(File fichier : listeFichier){
				fichier.delete();
			}
		}
	}
	
	
	
	/**
	 * retourne le repertoire data de l'application independant de l'utilisateur qui a lancé l'appli
	 * retourne null si l'os n'est pas pris en charge ou n'as pas la possibilité
	 */
	public static String getAllUserAppliDataDir(){
		String ret = null;
		if(OS.getFamille() == OS.Famille.Windows){
			ret = System.getenv("ALLUSERSPROFILE");
			if(OS.getNom() == OS.Nom.WindowsXP || OS.getNom() == OS.Nom.Windows2K){
				ret += File.separator + "Application Data";
			}
			ret += File.separator;
		}else if(OS.getFamille() == OS.Famille.Linux){
			ret = System.getProperty("user.home") + File.separator;
		}else if(OS.getFamille() == OS.Famille.Mac){
			ret = System.getProperty("user.home") + File.separator + "Library" + File.separator;
		}
		return ret;
	}
	
	/**
	 * retourne true si, le fichier existe dans le chemin passÃ© en paramÃ¨tre
	 * @param cheminFichier
	 * @return
	 */
	public static boolean fileExist(String cheminFichier){
		boolean ret;
		if(StringFct.isNotNullOrEmpty(cheminFichier)){
			File file = new File(cheminFichier);
			ret = file.exists() && file.isFile();
		}else{
			ret = false;
		}
		return ret;
	}
	
	
	/**
	 * retourne true, si le repertoire existe
	 * @param repertoire
	 * @return
	 */
	public static boolean dirExist(String repertoire){
		boolean ret = false;
		if(StringFct.isNotNullOrEmpty(repertoire)){
			File file = new File(repertoire);
			ret = file.exists() && file.isDirectory();
		}
		return ret;		
	}
	
	
	/**
	 * copie le fichier d'un répertoire vers un autre
	 * il FAUT verifier l'existence du fichier avant
	 * si le fichier Destination aurait le meme nom que le fichier source, copyFile renvoi true
	 * @param cheminFichierSource
	 * @param cheminFichierDestination
	 * @return
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static boolean copyFile(String cheminFichierSource, String cheminFichierDestination) throws FileNotFoundException, IOException{
		boolean ret = false;
		if(!cheminFichierSource.equals(cheminFichierDestination)){
			FileInputStream src = new FileInputStream(new File(cheminFichierSource));
			FileOutputStream dest = new FileOutputStream(new File(cheminFichierDestination));
			try{
				int doneCnt = -1;
				int bufSize = 32768;
				byte[] buf = new byte[bufSize];
				while( ( doneCnt = src.read(buf, 0, bufSize) ) >= 0 ){
					//rien de lu pour l'instant, on attend
					if(doneCnt == 0){
						Thread.sleep(100);
					}else{
						dest.write(buf, 0, doneCnt);
					}
					dest.flush();
				}
				ret = true;
			}catch(InterruptedException ex){
				LoggerAppli.log(ex);
			}finally{
				try {src.close();} catch (IOException e) {}
				try {dest.close();} catch (IOException e) {}
			}
		}else{
			ret = true;
		}
		return ret;
	}
	
	
	
	/**
	 * retourne le contenu d'un fichier en utf8
	 * @param cheminFichier
	 * @return
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static String readTextFileUTF8(String cheminFichier) throws FileNotFoundException, IOException {
		return readTextFile(cheminFichier, new Encodage(Encodage.UTF8));
	}
	
	/**
	 * retourne le contenu d'un fichier Ã  partir d'un nom de fichier passÃ© en paramÃ¨tre
	 * @param cheminFichier
	 * @return
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String readTextFile(String cheminFichier, Encodage encodage) throws UnsupportedEncodingException, FileNotFoundException, IOException{
		if(encodage == null){
			return readTextFileSansEncodage(cheminFichier);
		}else{
			StringBuilder stringBuffer = new StringBuilder(1024);
			BufferedReader reader;
			if(encodage.getVal() == 1){
				reader = new BufferedReader( new BomDetectingReader( new FileInputStream(cheminFichier), "UTF-8") );
			}else{
				reader = new BufferedReader( new InputStreamReader( new FileInputStream(cheminFichier), encodage.getValStrCharset() ) );
			}
			char[] str = new char[1024];
			int nbCarLu = 0;
			while ( (nbCarLu = reader.read(str)) > -1 ) {
				stringBuffer.append(str, 0, nbCarLu);
			}
			reader.close();
			return stringBuffer.toString();
		}
	}
	
	
	public static void writeTexteFile(String cheminFichier, String contenu) throws IOException{
		try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cheminFichier)))){
			writer.write(contenu);
		}
	}
	
	
	public static void writeHtmlFile(String cheminFichier, String contenu) throws IOException{
		writeTexteFile(cheminFichier, contenu, Encodage.getNewEncodageFromHtml(contenu));
	}
	
	public static void writeTexteFile(String cheminFichier, String contenu, Encodage encodage) throws IOException{
		if(encodage == null){
			writeTexteFile(cheminFichier, contenu);
		}else{
			try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cheminFichier), encodage.getValStrCharset() ))){
				writer.write(contenu);
			}
		}
	}
	
	/**
	 * retourne un nom de fichier temporaire complet aleatoire sur le repertoire temporaire du système
	 * 
	 * il n'y a pas de création automatique de ce fichier
	 * 
	 * @return
	 */
	public static String getCheminEtNomFichierTmp(){
		 String tmpFileName = getTempDir() + "FileTmp" + UUID.randomUUID();
		 int i = 0;
		 while(fileExist(tmpFileName) && i++ < 100){
			 tmpFileName = getTempDir() + "FileTmp" + UUID.randomUUID(); 
		 }
		 return tmpFileName;
	}
	
	/**
	 * retourne un nom de fichier aleatoire, sans extension
	 * @return
	 */
	public static String getNomFichierAleatoire(){
		return "tmp" + UUID.randomUUID();
	}
	
	/**
	 * retourne un nom de fichier temporaire complet aleatoire sur le repertoire temporaire du système
	 * 
	 * il n'y a pas de création automatique de ce fichier
	 * 
	 * @return
	 */
	public static String getCheminEtNomFichierTmp(String extension){
		 String tmpFileName = getTempDir() + "FileTmp" + UUID.randomUUID() + extension;
		 int i = 0;
		 while(fileExist(tmpFileName) && i++ < 100){
			 tmpFileName = getTempDir() + "FileTmp" + UUID.randomUUID().toString() + extension; 
		 }
		 return tmpFileName;
	}
		
	
	
	/**
	 * retourne l'URI à partir du chemin du fichier
	 * @param filePath
	 * @return
	 */
	public static URI getFileURI(String filePath){
		URI uri = null;
		filePath = filePath.trim();
		if(filePath.indexOf("http") == 0 || filePath.indexOf("\\") == 0){
			if(filePath.indexOf("\\") == 0){
				filePath = "file://" + filePath;
			}
			try {
				filePath = filePath.replaceAll(" ", "%20");//on évite les blanc
				URL url = new URL(filePath);
				uri = url.toURI();
			} catch (MalformedURLException | URISyntaxException ex) {
				LoggerAppli.log(ex);
			}
		}else{
			File file =  new File(filePath);
			uri = file.toURI();
		}
		return uri;
	}
	
	/**
	 * retourne la longueur du fichier en octet
	 * @param cheminFichier
	 * @return
	 */
	public static long getFileLength(String cheminFichier){
		long ret = 0l;
		if(FileFct.fileExist(cheminFichier)){
			ret = new File(cheminFichier).length();
		}
		return ret;
	}
	

	

	
	
    /**
      * copie les fichiers d'un répertoire vers un autre, chaque repertoire 
      * avec sous repertoire est créé si besoin de façon recursive
     *
     * @param cheminSrc the source path
     * @param cheminDest the destination path
     * 
     * @throws IOException
     *  if any errors occur
     */
    public static void copyFilesRecursively( String cheminSrc, String cheminDest ) throws IOException {
    	File src = new File(cheminSrc);
    	File dest = new File(cheminDest);
    	copyFilesRecursively(src, dest);
    }
    
   public static void copyFilesRecursively( File src, File dest ) throws IOException {
	   
	   	if (!src.exists()) {
	   		throw new IOException("copyFiles: Can not find source: " + src.getAbsolutePath() + ".");
	   	} else if (!src.canRead()) {
	   		throw new IOException("copyFiles: No right to source: " + src.getAbsolutePath() + ".");
	   	}
	   
       if( src.isDirectory() ) {
           if( !dest.exists() && !dest.mkdirs() ) {
               throw new IOException( "copyFiles: Could not create direcotry: "
                                      + dest.getAbsolutePath() + "." );
           }
           String list[] = src.list();
           for( int i = 0; i < list.length; i++ ) {
        	   File dest1 = new File( dest, list[i] );
        	   File src1 = new File( src, list[i] );
               copyFilesRecursively( src1 , dest1 );
           }
       }else{
           FileInputStream fin = null;
           FileOutputStream fout = null;
           byte[] buffer = new byte[ 4096 ];
           int bytesRead;
           try {
               fin = new FileInputStream( src );
               fout = new FileOutputStream( dest );
               while( ( bytesRead = fin.read( buffer ) ) >= 0 ) {
                   fout.write( buffer, 0, bytesRead );
               }
           }catch (IOException e) {
               IOException wrapper = new IOException( "copyFiles: Unable to copy file: "
                                                      + src.getAbsolutePath() + ""
                                                      + dest.getAbsolutePath() + "." );
               wrapper.initCause( e );
               wrapper.setStackTrace( e.getStackTrace() );
               throw wrapper;
           }finally{
               if( fin != null ) {
                   fin.close();
               }
               if ( fout != null ) {
                   fout.close();
               }
           }
       }
   }
   
	
	
	private String cheminFichier;
	
    //construteur
    public FileFct(String cheminFichier_) {
    	cheminFichier = cheminFichier_;
    }
	
    /**
     * ajoute une chaine à la fin du fichier
     * @param text
     * @throws FileNotFoundException 
     * @throws IOException 
     */
	public void appendText(String text) throws FileNotFoundException, IOException{
		try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cheminFichier, true)))){
			writer.write(text);
		}
	}
	
	
    /**
     * retire une chaine série au milieu du fichier n'importe ou
     * @param text
     * @throws FileNotFoundException 
     * @throws IOException 
     */
	public void removeText(String text) throws FileNotFoundException, IOException{
		String contenuFichier = FileFct.readTextFileSansEncodage(cheminFichier);
		if(StringFct.isNotNullOrEmpty(contenuFichier)){
			writeTexteFile(cheminFichier, contenuFichier.replaceAll(Pattern.quote(text), ""));
		}
	}
   
}
