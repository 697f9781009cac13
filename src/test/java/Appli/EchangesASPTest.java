/*
 * Drives the enterprise client against a fresh MariaDB database and a ServeurApiSimule server
 * started before each test, whose URL is written into ParamsAppliM4UClient.urlServeurApiM4U and,
 * by planifieAutreCampagne, into the general settings row as both the engine and the tracking
 * address. Each test plans one or more campaigns, then either starts the whole program with
 * MariaDB.demarre and polls the database with MariaDB.attend, or builds an AppliClient and calls
 * execute() itself. The assertions expect that server to give engine id 5001 and rely on recipient
 * indices 11 and 12. Each test uses its own database name.
 */
package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Com.RestClient;

import Datas.Campagne;
import Datas.Destinataire;
import Datas.DetailStatCampagne;
import Datas.MailInfosRoutage;
import Datas.MailMessage;
import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;
import Datas.RoutageOuCampagne;
import Datas.TypeDmdInterProcess;

import Lib.FileFct;

import Stockage.Stockage_2;
import Stockage.Stockages;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ServeurApiSimule;

/** The enterprise client's exchanges with the sending engine and the tracking server, against MariaDB and the stand-in of stubs/. */
class EchangesASPTest {

	private ServeurApiSimule serveur;
	private String url;
	private Thread programme;

	/**
	 * The URL is built from the port the server reports, so it is known only after demarre
	 * returns, and it is stored in the static field before any program is started.
	 */
	@BeforeEach
	void demarreServeur() throws Exception {
		serveur = ServeurApiSimule.demarre(0);
		url = "http://localhost:" + serveur.port();
		ParamsAppliM4UClient.urlServeurApiM4U = url;
	}

	/**
	 * The program thread is stopped before the server, so the program is not left running against
	 * a stopped server.
	 */
	@AfterEach
	void arrete() throws Exception {
		MariaDB.arrete(programme);
		serveur.arrete();
	}

	/** A schema, settings pointing at the stand-in, a message with two recipients and its planned routage (Status -2). */
	private Routage planifieCampagne(String base) throws Exception {
		// Only this method creates the database, so a second campaign planned with
		// planifieAutreCampagne lands in the same schema.
		MariaDB.nouvelleBase(base);
		return planifieAutreCampagne(base);
	}

	/** One more planned message with two recipients, in the same database. */
	private Routage planifieAutreCampagne(String base) throws Exception {
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		// The schema upgrade runs before the direct SQL update below, which needs
		// ParamsGenerauxAppli to exist.
		stockage.majFormatTablesEtMaintenance(new ParamsAppliM4UClient(stockage));
		ParamsAppliM4UClient params = new ParamsAppliM4UClient(stockage);
		// The engine address is url + /moteur and the tracking address url + /ret2.php. The
		// licence test at the end checks that both survive an info-licence pass.
		MariaDB.execute(base, "update ParamsGenerauxAppli set UrlASPServer=?, URLTrackingServer=?, IdLicence=?, M4uClientNoSerie=?",
				url + "/moteur", url + "/ret2.php", 77, "SERIE-R");
		// params was built before the SQL update, hence the refresh from storage before the
		// campaign is created from it.
		params.refresh(stockage);
		Campagne campagne = Campagne.getNew(params, stockage, 0, false);
		campagne.titre.set("Offre");
		campagne.senderEmail.set("a@sender.example");
		// The HTML body goes to the path the campaign reports, after its folder is created. The
		// test without an HTML file deletes this same file.
		FileFct.createDirRecursive(FileFct.extractDir(campagne.getCheminMsgHtml()));
		FileFct.writeTexteFile(campagne.getCheminMsgHtml(), "<html><body><a href=\"http://www.site.example/page\">page</a></body></html>");
		stockage.getSGBD().insert(campagne);
		// The campaign is re-read by the id it got at insert, before its recipients table name is
		// asked for.
		campagne = stockage.getCampagne(campagne.idCampagne.get());
		String table = campagne.getNomTableDestinataires(false);
		stockage.getSGBD().creerTable(new Destinataire(table));
		for (int i = 1; i <= 2; i++) {
			// Recipients get indices 11 and 12 (10 + i) and addresses d1 and d2. The tests find
			// the first and second recipient by these values.
			MariaDB.execute(base, "insert into `" + table + "` (`Indice Auto`, Email, Domaine) values (?, ?, ?)", 10 + i, "d" + i + "@dest.example", "dest.example");
		}
		Routage routage = new Routage(0, "", "", campagne, false, 2, stockage, new Date(), "", false);
		stockage.getSGBD().insert(routage);
		stockage.close();
		return routage;
	}

	/**
	 * Maps each entry name to its bytes decoded as UTF-8. A repeated name keeps the last entry's
	 * content, and an empty zip gives an empty map.
	 */
	private static Map<String, String> contenuZip(byte[] zip) throws Exception {
		Map<String, String> ret = new HashMap<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
				ret.put(e.getName(), new String(zis.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return ret;
	}

	/** The program started on a planned campaign, until the campaign is handed to the engine (Status -1): its local id. */
	private int confieeAuMoteur(String base) throws Exception {
		int id = planifieCampagne(base).idRoutage.get();
		programme = MariaDB.demarre();
		// Waits until exactly one Ent_Suivis row has Status -1 and engine id 5001. The returned
		// local id names the DetStat table the tests query.
		assertTrue(MariaDB.attend(60, () -> MariaDB.compte(base, "select count(*) from Ent_Suivis where Status = -1 and IdSuiviASP = 5001") == 1));
		return id;
	}

	/** What the engine does as it sends: it posts its state. */
	private void etatMoteur(Object... champs) throws Exception {
		Map<String, Object> etat = new HashMap<>();
		// Arguments come as name, value pairs: etatMoteur("status", 11, "sent", 1) posts
		// {status=11, sent=1, idRoutage=5001}. An odd count fails on champs[i + 1] with
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < champs.length; i += 2) {
			etat.put((String) champs[i], champs[i + 1]);
		}
		// idRoutage is put last, so it replaces any idRoutage passed in champs. The post must be
		// answered with HTTP 200.
		etat.put("idRoutage", 5001);
		assertEquals(200, new RestClient(url).path("emailing/state").postData(etat));
	}

	@Test
	void campagnePlanifieeEstConfieeAuMoteur() throws Exception {
		int id = confieeAuMoteur("m4u_campagne_confiee");
		// One DetStat row per planned recipient, so two.
		assertEquals(2, MariaDB.compte("m4u_campagne_confiee", "select count(*) from DetStat" + id));
		// The zip the server received for 5001 must hold the campaign XML with the title, the HTML
		// and the link list with its link, and the recipients. The key set is the failure message
		// when campagne.xml is missing.
		Map<String, String> zip = contenuZip(serveur.zip(5001));
		assertTrue(zip.get("campagne.xml").contains("Offre"), zip.keySet().toString());
		assertTrue(zip.get("index.html").contains("http://www.site.example/page"));
		assertTrue(zip.get("entlinks.csv").contains("http://www.site.example/page"));
		assertTrue(zip.get("recipientsStat.data").contains("d2@dest.example"));
		assertEquals(-1, serveur.status(5001));
	}

	@Test
	void campagneSansFichierHtmlEchoueEtLaSuivanteEstConfieeAuMoteur() throws Exception {
		Routage sansFichier = planifieCampagne("m4u_sans_fichier_html");
		// Only the first campaign loses its HTML file. The second, planned in the same database,
		// must still reach the engine as 5001 while the first ends with Status -99.
		FileFct.deleteFile(sansFichier.getCheminMsgHtml());
		planifieAutreCampagne("m4u_sans_fichier_html");
		programme = MariaDB.demarre();
		assertTrue(MariaDB.attend(60, () -> MariaDB.compte("m4u_sans_fichier_html", "select count(*) from Ent_Suivis where Status = -1 and IdSuiviASP = 5001") == 1));
		assertEquals(-99, MariaDB.compte("m4u_sans_fichier_html", "select Status from Ent_Suivis where `Indice Suivi` = ?", sansFichier.idRoutage.get()));
	}

	@Test
	void statutEtCompteursDuMoteurArriventDansEntSuivis() throws Exception {
		int id = confieeAuMoteur("m4u_etat_moteur");
		// cancelled after the first recipient: the second one goes back to not sent
		etatMoteur("status", 11, "sent", 1);
		// After status 11 with sent 1, Ent_Suivis must show 1 sent and last sent index 11, which
		// is the first recipient.
		assertTrue(MariaDB.attend(30, () -> MariaDB.compte("m4u_etat_moteur", "select count(*) from Ent_Suivis where Status = 11 and `Nb Sent` = 1 and `Indice Email Envoye` = 11") == 1));
		// Recipient 12 must be back to not sent in DetStat and have CampSent 0 in Destinataires1.
		assertEquals(MailStatus.mailNonEnvoye.getVal(), MariaDB.compte("m4u_etat_moteur", "select Status from DetStat" + id + " where `Indice Email` = 12"));
		assertEquals(0, MariaDB.compte("m4u_etat_moteur", "select CampSent from Destinataires1 where `Indice Auto` = 12"));
	}

	@Test
	void demandeDePauseDuPosteEstTransmiseAuMoteur() throws Exception {
		int id = confieeAuMoteur("m4u_pause");
		// a desktop asks this workstation (no Parametres row: IndicePoste 0) to pause the campaign
		MariaDB.execute("m4u_pause", "insert into DmdInterProcess (IdNumber, Dmd, Param1, Param2, Date) values (0, ?, ?, ?, now())",
				TypeDmdInterProcess.ChangementStatusCampagne.getVal(), id, RoutageOuCampagne.campagneSuspendu);
		// After a state post saying the campaign is sending, the server must come to hold the
		// suspended status for 5001, Ent_Suivis must show it, and the request row must be gone.
		etatMoteur("status", RoutageOuCampagne.campagneEnCoursDEnvoi);
		assertTrue(MariaDB.attend(30, () -> serveur.status(5001) == RoutageOuCampagne.campagneSuspendu));
		assertTrue(MariaDB.attend(30, () -> MariaDB.compte("m4u_pause", "select count(*) from Ent_Suivis where Status = ?", RoutageOuCampagne.campagneSuspendu) == 1));
		assertEquals(0, MariaDB.compte("m4u_pause", "select count(*) from DmdInterProcess where Dmd = ?", TypeDmdInterProcess.ChangementStatusCampagne.getVal()));
	}

	@Test
	void clicSurLeServeurDeTrackingArriveDansLesStatistiques() throws Exception {
		int id = confieeAuMoteur("m4u_clic_tracking");
		// The program is stopped after the hand-off and restarted only after the click. This way
		// the click is there for the tracking task's first pass after that start.
		MariaDB.arrete(programme);
		// the mail of the first recipient as MailMessage builds it, and a click on its link
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		Routage routage = stockage.getRoutage(id);
		DetailStatCampagne destinataire = new DetailStatCampagne();
		destinataire.idEmail.set(11);
		destinataire.email.set("d1@dest.example");
		// prepareMimeMessage builds the mail of recipient 11 (d1) from the stored routage, and
		// html() gathers its text/html content.
		String html = html(new MailMessage(new MailInfosRoutage(stockage.getSGBD(), stockage.getSGBD(), routage, routage, false), destinataire)
				.prepareMimeMessage(Session.getInstance(new Properties()), null));
		stockage.close();
		// Takes the first href whose value contains idLink. The whole HTML is the failure message
		// when there is none.
		Matcher lien = Pattern.compile("href=\"([^\"]*idLink=[^\"]*)\"").matcher(html);
		assertTrue(lien.find(), html);
		// An HTTP GET on that link must be answered with 200.
		assertEquals(200, ((HttpURLConnection) new URL(lien.group(1)).openConnection()).getResponseCode());
		// the tracking task's first pass after the start
		programme = MariaDB.demarre();
		// The one click must show in the Ent_Suivis totals, in recipient 11's DetStat row and in
		// DetSuivisLiens. The server must also have received GET /acqGetTracking.php.
		assertTrue(MariaDB.attend(60, () -> MariaDB.compte("m4u_clic_tracking", "select count(*) from Ent_Suivis where NbClic = 1 and NbLiensClic = 1 and RecipientsClic = 1") == 1));
		assertEquals(1, MariaDB.compte("m4u_clic_tracking", "select NbClic from DetStat" + id + " where `Indice Email` = 11"));
		assertEquals(1, MariaDB.compte("m4u_clic_tracking", "select count(*) from DetSuivisLiens where `Indice Email` = 11"));
		assertTrue(MariaDB.attend(10, () -> serveur.appels().contains("GET /acqGetTracking.php")));
	}

	/**
	 * Returns the content of a text/html part, or the concatenation of html() over every body part
	 * of a multipart, in order. Any other part gives an empty string.
	 */
	private static String html(Part part) throws Exception {
		if (part.isMimeType("text/html")) {
			return (String) part.getContent();
		}
		String ret = "";
		if (part.getContent() instanceof Multipart) {
			Multipart parties = (Multipart) part.getContent();
			for (int i = 0; i < parties.getCount(); i++) {
				ret += html(parties.getBodyPart(i));
			}
		}
		return ret;
	}

	@Test
	void tableDesDemandesFermeeAuDemarrageEstOuverteAuPassageSuivant() throws Exception {
		planifieCampagne("m4u_dmd_fermee");
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		// DmdInterProcess is renamed away only while AppliClient is built, then restored. A single
		// execute() must still handle the RefreshDestinataires request and leave the table empty.
		MariaDB.execute("m4u_dmd_fermee", "rename table DmdInterProcess to DmdFermee");
		AppliClient client = new AppliClient(new ParamsAppliM4UClient(stockage), stockage);
		MariaDB.execute("m4u_dmd_fermee", "rename table DmdFermee to DmdInterProcess");
		MariaDB.execute("m4u_dmd_fermee", "insert into DmdInterProcess (IdNumber, Dmd, Param1, Param2, Date) values (0, ?, 0, 0, now())",
				TypeDmdInterProcess.RefreshDestinataires.getVal());
		client.execute();
		client.stop();
		stockage.close();
		assertEquals(0, MariaDB.compte("m4u_dmd_fermee", "select count(*) from DmdInterProcess"));
	}

	@Test
	void infoLicenceRefuseeLaisseLesValeursEnregistrees() throws Exception {
		planifieCampagne("m4u_info_licence");
		// These stored values are what the refused licence answer must leave untouched, in memory
		// and in the row.
		MariaDB.execute("m4u_info_licence", "update ParamsGenerauxAppli set NbCreditsASP = 40, SMSAccount = 3");
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		AppliClient client = new AppliClient(new ParamsAppliM4UClient(stockage), stockage);
		// the licence info is asked for on the 301st pass
		for (int i = 0; i <= 300; i++) {
			client.execute();
		}
		client.stop();
		stockage.close();
		assertTrue(serveur.appels().contains("GET /0.4/infoLicence"));
		assertEquals(40, client.getParamsAppli().paramsGenerauxAppli.soldeCreditsEmail.get());
		assertEquals(url + "/ret2.php", client.getParamsAppli().paramsGenerauxAppli.urlServeurTracking.get());
		assertEquals(1, MariaDB.compte("m4u_info_licence", "select count(*) from ParamsGenerauxAppli where NbCreditsASP = 40 and SMSAccount = 3 and UrlASPServer = ? and URLTrackingServer = ?",
				url + "/moteur", url + "/ret2.php"));
	}
}
