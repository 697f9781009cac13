/*
 * Entry point of the client: it forces UTF-8 as the default encoding, reads the command-line
 * switches, then takes one of two paths. With -checkIsRunning it only scans every configured
 * database for late or slow campaigns and mails a report. Otherwise it may first ask on the
 * console for the database settings. It then sets up logging, the data directory and the trash
 * folder, and runs the exchange task in the calling thread until that task stops.
 */
package Appli;

import Datas.Data;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import Internet.MailFct;

import Lib.FileFct;
import Lib.OS;
import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.Stockages;
import Stockage.TrashM4U;

import jakarta.mail.MessagingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.transform.TransformerException;

import syslog.LoggerAppli;

public class MainM4UCLient
{
	//==variables=====================================================================
	public static	TacheEchangesASP		tacheEchangesASP;
	

	/**
	 * Set from the arguments; when true, main does nothing but the campaign check.
	 */
	static boolean checkIsRunning = false;

	public static void main(String[] args)
			throws IOException, ClassNotFoundException, MessagingException, TransformerException, SQLException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		
		boolean configurerM4UClient = false;
		//-----------------------------------------------
		// Initialisatons à revoir
		//-----------------------------------------------
		ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UENT;
		// With versionDesktop false, Licence.checkVersionM4U leaves versionM4U at M4UENT, so the
		// value set here holds for the whole run.
		ParamsAppliM4UClient.versionDesktop = false;
		//------
		//XXX bricolage default UTF-8 (particulièrement sous windows)
		//------
		System.setProperty("file.encoding", "UTF-8");
		// Where reflective access is allowed, clears Charset's cached default so the next
		// Charset.defaultCharset() is recomputed from file.encoding; otherwise the value cached at
		// JVM start stays. Throws NoSuchFieldException where that private field does not exist.
		Field charset = Charset.class.getDeclaredField("defaultCharset");
		try {
			charset.setAccessible(true);
			charset.set(null,null);
		} catch (RuntimeException e) {
			// access refused by the runtime: the default charset cached at JVM start stays
		}
		//-----------------------------------------------
		for (String arg : args) {
			// Switches are matched with contains, so any argument holding the text, such as
			// --configure, sets the flag. Both switches may be given, and -checkIsRunning then
			// wins.
			if (arg.contains("-configure")) {
				configurerM4UClient = true;
			}
			if (arg.contains("-checkIsRunning")) {
				checkIsRunning = true;
			}

		}
		if (checkIsRunning) {
			checkM4UClientRunning();
		}
		else {
			if (configurerM4UClient) {
				configureM4UClient();
			}
			//-------------------
			// log
			//-------------------
			LoggerAppli.initLogger((OS.getFamille()== OS.Famille.Linux) ? "/var/log/m4u/" :ParamsAppliM4UClient.getDataDir(), ParamsAppliM4UClient.getNomAppli());
			//-------------------
			init();
			// run is called directly, not through a thread start, so main blocks here until the
			// task's loop ends.
			tacheEchangesASP = new TacheEchangesASP(true);
			tacheEchangesASP.run();
		}
	}
	//-----------------------------------------------
	// initialisation environement et fonctionnement
	//------------------------------------------------
	private static void init() throws IOException {
		String dataDir = ParamsAppliM4UClient.getDataDir();
		// Creates the data directory, parents included, when it is missing, so the trash folder
		// beneath it can be set up.
		if (!FileFct.dirExist(dataDir)) {
			FileFct.createDirRecursive(dataDir);
		}
		TrashM4U.init(FileFct.concatPathSecure(dataDir, "trashM4U"));
	}
	//------------------------------------------------
	//	configuration de M4UClient
	//-----------------------------------------------
	private static void configureM4UClient()
			throws IOException,TransformerException,SQLException {
		// Reuses the stored database settings returned by getInfoUnStockage when there are any;
		// otherwise it starts from a fresh Stockage_2, so the prompts show its defaults.
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		if (stockage == null) 	{
			stockage = new Stockage_2();
		}
		// initialisation
		systemInOutEditParams(
				stockage.hostDatabase,
				stockage.nameDatabase,
				stockage.userDatabase ,
				stockage.passwordDatabaseNonCrypte);
		//----------------------------
		stockage.databaseASP.setBoolean(Boolean.FALSE);
		// These values are set after the prompts, so the user cannot change them: a non-ASP MySQL
		// database without SSL. majConfigSGBDxml is then called with the result.
		stockage.useSSL.setBoolean(Boolean.FALSE);
		stockage.typeSGBDStr.setTxt("MySQL");
		stockage.majConfigSGBDxml();
		//----------------------------
		String dataDir = ParamsAppliM4UClient.getDataDir();
		if (!FileFct.dirExist(dataDir)) {
			FileFct.createDirRecursive(dataDir);
		}
	}
	
	//-------------------------------------------------------
	//Demande le remplissage d'un parametres a l'utilisteur
	//-------------------------------------------------------
	private static void systemInOutEditParam(BufferedReader br, Data<?> data) throws IOException {
		String val = data.getTxt();
		// Passwords are shown masked, so the current value never appears on the console.
		if (data.isPassword()) {
			val= "******";
		}
		System.out.print(data.getLibelle() + "=[" + val + "]. Nouvelle valeur ou [Enter] :");
		String reponse = br.readLine();
		// Only answers of two or more characters replace the value. Enter (empty) or a single
		// character such as "y" keeps the current one.
		if (reponse.length() > 1) {
			data.setTxt(reponse);
		}
	}
	private static void systemInOutEditParams(Data<?> ...datas) throws IOException {
		// One reader for all the prompts: a reader per prompt would buffer the lines of the next ones.
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		for (Data<?> data :datas) {
			systemInOutEditParam(br, data);
		}
	}
	//-----------------------------------------------
	//	recherche des campagnes en retard ou trop longues à envoyer
	//  et envoi d'un mail au support si besoin
	//-----------------------------------------------
	private static void checkM4UClientRunning() throws MessagingException {
		Stockages stockages	= new Stockages(ParamsAppliM4UClient.getCheminFichierParamsSGBD(), false ,false);
		String message = "";
		for (Stockage_2 stockage : stockages) {
			// Entries without an SGBD are skipped, but close is still called for every entry, even
			// when open failed.
			if (stockage.getSGBD() != null) {
				SGBD sgbd = stockage.getSGBD();
				try {
					stockage.open();
					// Late campaigns have a status below 1 and were scheduled more than 10 minutes
					// ago. For example, status 0 planned at 10:00 and checked at 10:15 gives 15 >
					// 10, so it is reported.
					ArrayList<Routage> routages = sgbd.getDatasListSGBD(Routage.class,
							"[Status] < 1 and  TIME_TO_SEC(TIMEDIFF(now(),[Date Heure]))/60 > 10",
							"[Date Heure] DESC",
							new String[]{"Status", "Date Heure", "Indice Suivi", "Titre", "SenderEmail", "Nb Destinataires", "Nb Sent"});
					for (Routage routage : routages) {
						message += String.format("Campagne no %d en retard, date/heure pr\u00e9vu %s, titre %s, from %s, sent %d/%d, statut %d\r\n",
								routage.idRoutage.get(), sgbd.convertSQLTxt(routage.dateHeure.get()), routage.titre.get(), routage.senderEmail.get(),
								routage.nbDestinataires.get(), routage.nbSent.get(), routage.getStatus());
					}
					// Slow campaigns have a status from 1 to 9 and were scheduled more than 60
					// minutes ago, so one planned at 10:00 and still sending at 11:05 is reported.
					routages = sgbd.getDatasListSGBD(Routage.class,
							"[Status] >= 1 and [Status] <10 and  TIME_TO_SEC(TIMEDIFF(now(),[Date Heure]))/60 > 60",
							"[Date Heure] DESC",
							new String[]{"Status", "Date Heure", "Indice Suivi", "Titre", "SenderEmail", "Nb Destinataires", "Nb Sent"});
					for (Routage routage : routages) {
						message += String.format("Campagne no %d trop longue \u00e0 envoyer, date/heure pr\u00e9vu %s, titre %s, from %s, sent %d/%d, statut %d\r\n",
								routage.idRoutage.get(), sgbd.convertSQLTxt(routage.dateHeure.get()), routage.titre.get(), routage.senderEmail.get(),
								routage.nbDestinataires.get(), routage.nbSent.get(), routage.getStatus());
					}
				} catch (SQLException | ClassNotFoundException ex) {
					// A failing database is logged and skipped; the remaining databases are still
					// checked.
					LoggerAppli.log(ex);
				}
			}
			stockage.close();
		}
		// The report mail goes through the local SMTP host, and only when at least one campaign
		// was found.
		if (StringFct.isNotNullOrEmpty(message)) {
			MailFct.postMailTxt("localhost", "support@sender.example", "Probl\u00e8me M4UClient serveur " + OS.getHostName(), message, new String[]{"support@helpdesk.example"});
		}
	}
}
