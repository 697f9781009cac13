package Datas;

import IHM.MessageBox;

import Lib.FileFct;
import Lib.OS;
import Lib.StringFct;

import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.TypeIndex;

import com.google.gson.Gson;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import syslog.LoggerAppli;

/**
 * Paramètres de l'application pour un poste : une ligne de la table "Parametres" par poste, clef
 * [IndicePoste]. La ligne de ce poste est celle dont [NomPoste] vaut getNomPosteRoutage().
 * <br>Porte aussi les paramètres généraux (table ParamsGenerauxAppli) et les réglages statiques
 * du programme (version, répertoire data, serveur API, relais SMTP).
 * <br>Lu avant la création du schéma : la ligne des paramètres généraux est alors créée aux valeurs
 * par défaut ; la ligne du poste l'est dès que sa table existe.
 */
public class ParamsAppliM4UClient extends Datas_2 {

	private static final long serialVersionUID = 6L;

	public enum VersionM4U { M4UPRO, M4UENT }

	//==réglages statiques============================================================
	/** Set to M4UENT by the enterprise client, and from the serial number on desktop (Licence). */
	public static VersionM4U versionM4U = VersionM4U.M4UPRO;
	public static boolean versionDesktop = false;
	/** True only when this code runs on the sending server itself; never set by the clients. */
	public static boolean isM4UServeur = false;
	/** Campagne ouverte dans l'éditeur (desktop), null sinon. */
	public static Campagne messageEnCoursStatic = null;
	/** Indice de l'import de destinataires en cours (desktop), -1 hors import. */
	public static int indiceImportEnCours = -1;
	/** Base URL of the licence/API web service: system property m4u.urlServeurApiM4U, empty by default. */
	public static String urlServeurApiM4U = System.getProperty("m4u.urlServeurApiM4U", "");
	/** Adresse du compte email de démonstration, créé avec le schéma : à changer avant un envoi. */
	public static final String emailDemo = "demo@sample.example";

	// base ASP (hébergée) : repris du dernier stockage lu
	private static volatile boolean databaseASPClient = false;
	private static String nomPosteRoutage;

	//==colonnes de la table Parametres===============================================
	public final Data<Integer> idPoste = new Data<Integer>(this, "IndicePoste", 0);
	public final Data<String> nomPoste = new Data<String>(this, "NomPoste", 50, "");
	public final Data<Boolean> creationListeDestinataireParMessage = new Data<Boolean>(this, "CreationListeDestParMsg", false);
	// valeurs par défaut d'une nouvelle campagne : mêmes noms de colonnes que dans Campagne (setVal par nom)
	public final Data<Boolean> isGoogleAnalytics = new Data<Boolean>(this, "GoogleAnalytics", false);
	public final Data<Boolean> trackingLien = new Data<Boolean>(this, "TrackingLiens", true);
	public final Data<Boolean> readTracking = new Data<Boolean>(this, "ReadTracking", true);
	public final Data<String> txtVisuMailWeb = new Data<String>(this, "TxtVisuMailWeb", "");
	public final Data<String> urlWebRemove = new Data<String>(this, "URLWebRemove", "");
	public final Data<String> txtBaliseDesabonnement = new Data<String>(this, "Txt Balise Desabonnement", "");
	public final Data<String> txtBaliseEnvoyerAUnAmi = new Data<String>(this, "SendToAFriendTxtTag", "");

	/**
	 * Never null. refresh reads into this same object, so holders of the reference see new values.
	 */
	public final ParamsGenerauxM4UClient paramsGenerauxAppli = new ParamsGenerauxM4UClient();

	private HashMap<String, DatasEmailM4U> listeCompteEmailM4U;

	/**
	 * Structure only (majFormatTable).
	 */
	public ParamsAppliM4UClient() {
		super("Parametres");
		addIndex(new DataIndex(TypeIndex.ClefPrimaire, "ParamsIdPoste", idPoste));
	}

	/**
	 * Reads this workstation's settings. Nothing here throws IOException today; it is declared
	 * because the task callers (TachePopCompteEmailM4U) catch it around this constructor.
	 */
	public ParamsAppliM4UClient(Stockage_2 stockage) throws IOException {
		this();
		if (stockage != null) {
			databaseASPClient = stockage.databaseASP.get();
		}
		lecture(stockage);
	}

	//==lecture=======================================================================
	/**
	 * Re-reads the general settings and this workstation's row. A missing table or row keeps the
	 * current values; errors are logged.
	 */
	public void refresh(Stockage_2 stockage) {
		lecture(stockage);
	}

	private void lecture(Stockage_2 stockage) {
		SGBD sgbd = (stockage == null) ? null : stockage.getSGBD();
		if (sgbd == null) {
			return;
		}
		// paramètres généraux : une seule ligne, créée (avec sa table) aux valeurs en cours si elle
		// manque, afin que la mise à jour du format y écrive sa version (les tâches lisent en même
		// temps : une seule la crée)
		synchronized (ParamsGenerauxM4UClient.class) {
			try {
				if (!sgbd.isTableExist(paramsGenerauxAppli.getNom())) {
					sgbd.majFormatTable(paramsGenerauxAppli);
				}
				ResultSet rs = sgbd.ouvreQuery("select * from [%s]", paramsGenerauxAppli.getNom());
				boolean ligneLue = rs.next();
				if (ligneLue) {
					paramsGenerauxAppli.initVal(sgbd, rs);
				}
				sgbd.fermeQuery(rs);
				if (!ligneLue) {
					sgbd.insert(paramsGenerauxAppli);
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
			}
		}
		// paramètres du poste : sa ligne est créée à la première lecture, avec l'indice suivant (0 pour
		// le premier poste), afin que ses réglages soient enregistrés
		synchronized (ParamsAppliM4UClient.class) {
			if (sgbd.isTableExist(getNom())) {
				try {
					ResultSet rs = sgbd.ouvreQuery("select * from [%s] where [%s]=%s", getNom(), nomPoste.nom(),
							sgbd.convertSQLTxt(getNomPosteRoutage()));
					boolean ligneLue = rs.next();
					if (ligneLue) {
						initVal(sgbd, rs);
					}
					sgbd.fermeQuery(rs);
					if (!ligneLue) {
						nomPoste.set(getNomPosteRoutage());
						idPoste.set(sgbd.countSQL(getNom()) == 0 ? 0 : sgbd.getInt(String.format("select max([%s]) from [%s]", idPoste.nom(), getNom())) + 1);
						sgbd.insert(this);
					}
				} catch (SQLException ex) {
					LoggerAppli.log(ex);
				}
			}
		}
	}

	//==comptes email M4U (retours, désabonnements)===================================
	/**
	 * Reloads every EmailAccountM4U row, keyed by address. A read error is logged (and shown when
	 * parent is not null) and leaves an empty list.
	 */
	public void refreshListeCompteEmailM4U(Stockage_2 stockage, Component parent) {
		HashMap<String, DatasEmailM4U> liste = new HashMap<>();
		SGBD sgbd = (stockage == null) ? null : stockage.getSGBD();
		if (sgbd != null && sgbd.isTableExist(new DatasEmailM4U().getNom())) {
			try {
				ArrayList<DatasEmailM4U> comptes = sgbd.getDatasListSGBD(DatasEmailM4U.class, null);
				for (DatasEmailM4U compte : comptes) {
					liste.put(compte.emailM4U.get(), compte);
				}
			} catch (SQLException ex) {
				LoggerAppli.log(ex);
				if (parent != null) {
					MessageBox.showMessage(parent, ex.getMessage());
				}
			}
		}
		listeCompteEmailM4U = liste;
	}

	/**
	 * Loads the list on first use.
	 */
	public HashMap<String, DatasEmailM4U> getListeCompteEmailM4U(Stockage_2 stockage) {
		if (listeCompteEmailM4U == null) {
			refreshListeCompteEmailM4U(stockage, null);
		}
		return listeCompteEmailM4U;
	}

	//==licence, serveurs=============================================================
	public String noSerie() {
		return paramsGenerauxAppli.m4uClientNoSerie();
	}

	public String cleSecurite() {
		return paramsGenerauxAppli.m4uClientSecurityKey();
	}

	public String getUrlMoteurASP() {
		return paramsGenerauxAppli.urlMoteurASP.get();
	}

	/**
	 * Tracking server root: the stored URL without its /ret2.php, /ret3.php or /tra.php script and
	 * without a trailing '/'.
	 */
	public String getURLServeurTracking() {
		String url = paramsGenerauxAppli.urlServeurTracking.get();
		if (StringFct.isNullOrEmpty(url)) {
			return "";
		}
		url = Routage.urlServeurTrackingFromUrlApiTracking(url);
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * Script the message links and the open pixel call: ret3.php for an ASP database, ret2.php
	 * otherwise. Empty when no tracking server is known.
	 */
	public String getURLApiTracking(boolean databaseASP) {
		String urlServeurTracking = getURLServeurTracking();
		if (StringFct.isNullOrEmpty(urlServeurTracking)) {
			return "";
		}
		return urlServeurTracking + (databaseASP ? "/ret3.php" : "/ret2.php");
	}

	/**
	 * Same rule as the credit deduction: an email test, or any email on a dedicated platform, needs
	 * no credit. Otherwise nbDestinataires times the routage's per-message cost must fit in the
	 * email or SMS balance.
	 */
	public boolean isNbCreditSuffisant(Stockage_2 stockage, boolean isCampagneEmail, int nbDestinataires,
			boolean isCampagneTest, RoutageOuCampagne routageOuCampagne) {
		if (isCampagneEmail && (isCampagneTest || paramsGenerauxAppli.plateformeDedie)) {
			return true;
		}
		float nbCreditParMessage = (routageOuCampagne == null) ? 1f : routageOuCampagne.getNbCreditParMessage(stockage);
		float nbCreditsNecessaires = nbDestinataires * nbCreditParMessage;
		int solde = isCampagneEmail ? paramsGenerauxAppli.soldeCreditsEmail.get() : paramsGenerauxAppli.soldeCreditsSMS.get();
		return solde >= nbCreditsNecessaires;
	}

	//==fichiers======================================================================
	/**
	 * Writes, as a JavaScript assignment, the version and the default tag texts of this
	 * workstation. An error is logged.
	 */
	public void updateJS(String cheminFichier) {
		Map<String, Object> infos = new LinkedHashMap<>();
		infos.put("version", ParamsGenerauxM4UClient.getVersionEtBuildM4U());
		infos.put("versionSGBD", ParamsGenerauxM4UClient.versionSGBDAppli());
		infos.put("txtBaliseDesabonnement", txtBaliseDesabonnement.get());
		infos.put("txtBaliseEnvoyerAUnAmi", txtBaliseEnvoyerAUnAmi.get());
		infos.put("txtVisuMailWeb", txtVisuMailWeb.get());
		try {
			FileFct.writeTexteFile(cheminFichier, "var paramsM4U = " + new Gson().toJson(infos) + ";\n");
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
	}

	/**
	 * Répertoire des messages locaux, terminé par un séparateur.
	 */
	public String getRepertoireMessages() {
		return getDataDir() + "Messages" + File.separator;
	}

	//==statiques=====================================================================
	public static boolean isVersionDesktop() {
		return versionDesktop;
	}

	public static boolean isM4UServer() {
		return isM4UServeur;
	}

	/**
	 * Any client of the sending server, desktop or enterprise.
	 */
	public static boolean isM4UClient() {
		return !isM4UServeur;
	}

	/**
	 * True when the database last read through new ParamsAppliM4UClient(stockage) is the hosted
	 * (ASP) one.
	 */
	public static boolean isDatabaseASPClient() {
		return databaseASPClient;
	}

	public static String getNomAppli() {
		return versionDesktop ? "M4UClientDesktop" : "M4UClient";
	}

	/**
	 * System property m4u.dataDir, else &lt;application data&gt;/getNomAppli() (per user on
	 * desktop, for all users otherwise). Always ends with a separator.
	 */
	public static String getDataDir() {
		String dataDir = System.getProperty("m4u.dataDir");
		if (StringFct.isNullOrEmpty(dataDir)) {
			String racine = versionDesktop ? FileFct.getUserAppliDataDir() : FileFct.getAllUserAppliDataDir();
			if (StringFct.isNullOrEmpty(racine)) {
				racine = System.getProperty("user.home") + File.separator;
			}
			dataDir = racine + getNomAppli();
		}
		if (!dataDir.endsWith(File.separator)) {
			dataDir += File.separator;
		}
		return dataDir;
	}

	/**
	 * Fichier XML des connexions SGBD (Stockages).
	 */
	public static String getCheminFichierParamsSGBD() {
		return getDataDir() + "ParamsSGBD.xml";
	}

	public static String getCheminFichierUpdateJs() {
		return getDataDir() + "update.js";
	}

	/**
	 * Workstation name written in [Poste] of the routages and in the locks: the host name without
	 * its domain, at most 50 characters.
	 */
	public static synchronized String getNomPosteRoutage() {
		if (nomPosteRoutage == null) {
			String nom = OS.getShortHostName();
			if (StringFct.isNullOrEmpty(nom)) {
				nom = OS.getUserName();
			}
			if (StringFct.isNullOrEmpty(nom)) {
				nom = "poste";
			}
			nomPosteRoutage = StringFct.left(nom, 50);
		}
		return nomPosteRoutage;
	}

	/**
	 * Noms des balises M4U, à ne pas prendre pour des champs destinataire : tels qu'écrits et en
	 * majuscules.
	 */
	public static List<String> listNomChampReserveM4U() {
		List<String> ret = new ArrayList<>();
		for (String nom : Arrays.asList("Email_Online_Tag", "Balise_Message_En_Ligne", "Remove_Folder_Tag", "Remove_Tag",
				"Balise_Desabonnement_Dossier", "Balise_Desabonnement", "Balise_desabonnement", "Sent_To_A_Friend_Tag",
				"Balise_Envoyer_A_Un_Ami")) {
			for (String variante : new String[]{nom, nom.toUpperCase()}) {
				if (!ret.contains(variante)) {
					ret.add(variante);
				}
			}
		}
		return ret;
	}

	// relais SMTP pour le transfert des mails inconnus : system properties, lues à chaque envoi (localhost:25 par défaut)
	public static String getSmtp() {
		return System.getProperty("m4u.smtp", "localhost");
	}

	public static int getPortSmtp() {
		return Integer.getInteger("m4u.portSmtp", 0);
	}

	public static String getUserSmtp() {
		return System.getProperty("m4u.userSmtp", "");
	}

	public static String getPasswordSmtp() {
		return System.getProperty("m4u.passwordSmtp", "");
	}

	/** Desktop: name of the folder of the campaign open in the main window, shown in the folder red list tab title. */
	public static String currentUserLogin = "";

	public static String getCurrentUserLogin() {
		return currentUserLogin;
	}

	//==poste desktop (Appli.MainClientDesktop et ses fenêtres)=========================
	/** Desktop: sending disabled (flag -disableSending, or a login giving access to the statistics only). */
	public static boolean sendDisabled = false;
	/** Desktop: when true, the exchanges with the sending engine (TacheEchangesASP) are not started. */
	public static boolean offlineMode = false;

	// valeurs par défaut du poste desktop : mêmes noms de colonnes que dans Routage pour le cadencement
	public final Data<String> language = new Data<String>(this, "Language", 2, "fr");
	public final Data<String> htmlEditor = new Data<String>(this, "HtmlEditor", 255, "");
	public final Data<String> defaultMessagesPath = new Data<String>(this, "DefaultMessagesPath", 255, "");
	public final Data<Integer> lastOpenedMsgId = new Data<Integer>(this, "LastOpenedMsgId", 0);
	public final Data<Boolean> editHtmlReadOnly = new Data<Boolean>(this, "EditHtmlReadOnly", false);
	public final Data<Boolean> selectHtmlFilePathAllowed = new Data<Boolean>(this, "SelectHtmlFilePath", false);
	public final Data<Boolean> isSendingRate = new Data<Boolean>(this, "IsSendingRate", false);
	public final Data<Integer> sendingRate = new Data<Integer>(this, "SendingRate", 10000);
	public final Data<Integer> sendingRateUnit = new Data<Integer>(this, "UnitSendindgRate", EnumUniteCadencement.mailsParHeure.getVal());
	public final Data<Integer> deferredSendingMinutes = new Data<Integer>(this, "DeferredSendingMinutes", 0);
	/** 0 no proxy, 1 manual (proxyHost...), 2 detected. */
	public final Data<Integer> proxyDetect = new Data<Integer>(this, "ProxyDetect", 0);
	public final Data<String> proxyHost = new Data<String>(this, "ProxyHost", 255, "");
	public final Data<Integer> proxyPort = new Data<Integer>(this, "ProxyPort", 0);
	public final Data<String> proxyUser = new Data<String>(this, "ProxyUser", 255, "");
	public final Data<String> proxyPassword = new Data<String>(this, "ProxyPassword", 255, "");

	{
		language.setHashMapLookup(HashMapM4U.listeLangue);
		sendingRateUnit.setHashMapLookup(HashMapM4U.listeUniteCadencement);
	}

	public static boolean isSendDisabled() {
		return sendDisabled;
	}

	public static void setSendDisabled(boolean sendDisabled_) {
		sendDisabled = sendDisabled_;
	}

	/**
	 * Desktop flag -d=: data folder used by getDataDir (system property m4u.dataDir).
	 */
	public static void setDataDir(String dataDir) {
		System.setProperty("m4u.dataDir", dataDir);
	}

	/**
	 * Desktop flag -no=: number appended to the workstation name (host name, as getNomPosteRoutage
	 * finds it), so that several desktops can run on one host.
	 */
	public static synchronized void setNoPoste(int noPoste) {
		nomPosteRoutage = null;
		nomPosteRoutage = StringFct.left(getNomPosteRoutage() + "-" + noPoste, 50);
	}

	/**
	 * File of the login remembered by the desktop login dialog.
	 */
	public static String getLoginPath() {
		return getDataDir() + "login.xml";
	}

	public static String getWebsiteLink() {
		return "<html><a href=\"https://www.mailproduct.example/\">www.mailproduct.example</a></html>";
	}

	public static String getSupportLink() {
		return "<html><a href=\"http://www.examplesoft.example\">examplesoft.example</a></html>";
	}

	/**
	 * Desktop: the messages folder chosen in the settings, else getRepertoireMessages().
	 */
	public String getMessagesPath() {
		return StringFct.isNullOrEmpty(defaultMessagesPath.get()) ? getRepertoireMessages() : defaultMessagesPath.get();
	}

	// fenêtre principale du desktop : position et taille, dernier répertoire des pièces jointes,
	// colonnes affichées dans les statistiques (vide : liste par défaut)
	public final Data<Integer> appPosX = new Data<Integer>(this, "AppPosX", 0);
	public final Data<Integer> appPosY = new Data<Integer>(this, "AppPosY", 0);
	public final Data<Integer> appWidth = new Data<Integer>(this, "AppWidth", 1024);
	public final Data<Integer> appHeight = new Data<Integer>(this, "AppHeight", 768);
	public final Data<Boolean> appMaximized = new Data<Boolean>(this, "AppMaximized", false);
	public final Data<String> lastAttachmentDir = new Data<String>(this, "LastAttachmentDir", 255, "");
	public final Data<String> statsFieldsList = new Data<String>(this, "StatsFieldsList", 1024, "");

	public void setCurrentUser(Dossier dossier) {
		currentUserLogin = (dossier == null) ? "" : dossier.nom.get();
	}
}
