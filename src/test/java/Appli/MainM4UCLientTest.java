/*
 * Starts the enterprise client as main does and checks what a start leaves behind: the connection
 * XML written by -configure, the mail sent by -checkIsRunning, and the schema and rows created on
 * an empty database. Each test uses its own MariaDB database name. A GreenMail SMTP server
 * receives the mail, and the test passes its port to the program through the mail.smtp.port system
 * property. Programs started with demarre run in the thread kept in programme, which is stopped
 * after each test. The -checkIsRunning test calls main directly on the test thread.
 */
package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.CryptM4U;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;

import Stockage.Stockage_2;
import Stockage.Stockages;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.w3c.dom.Document;

/** The enterprise client's start as main runs it, against MariaDB. */
class MainM4UCLientTest {

	/**
	 * dynamicPort() gives a port chosen at run time, which the mail test reads with
	 * smtp.getSmtp().getPort().
	 */
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	private Thread programme;

	private void demarre(String... args) {
		programme = MariaDB.demarre(args);
	}

	@AfterEach
	void arrete() throws Exception {
		MariaDB.arrete(programme);
	}

	@Test
	void configureEcritLeXmlPuisDemarre() throws Exception {
		MariaDB.nouvelleBase("m4u_configure");
		// Deletes the settings XML, then feeds four lines on System.in. The asserts below expect
		// them as host, database name, user name and password, in that order.
		new File(ParamsAppliM4UClient.getCheminFichierParamsSGBD()).delete();
		InputStream entree = System.in;
		System.setIn(new ByteArrayInputStream("localhost\nm4u_configure\nm4u\nm4u\n".getBytes(StandardCharsets.UTF_8)));
		// System.in is restored in finally once tacheEchangesASP is set, even when the wait fails.
		try {
			demarre("-configure");
			assertTrue(MariaDB.attend(60, () -> MainM4UCLient.tacheEchangesASP != null));
		} finally {
			System.setIn(entree);
		}
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ParamsAppliM4UClient.getCheminFichierParamsSGBD()));
		assertEquals("MySQL", xml.getElementsByTagName("SGBD").item(0).getTextContent());
		assertEquals("localhost", xml.getElementsByTagName("Host").item(0).getTextContent());
		assertEquals("m4u_configure", xml.getElementsByTagName("DatabaseName").item(0).getTextContent());
		assertEquals("m4u", xml.getElementsByTagName("UserName").item(0).getTextContent());
		String passCrypte = xml.getElementsByTagName("Password").item(0).getTextContent();
		// The stored password must not contain the plain m4u, yet decrypt back to it with the SGBD
		// password key.
		assertFalse(passCrypte.contains("m4u"));
		assertEquals("m4u", CryptM4U.getClefPassSGBD(false).decrypt(passCrypte));
		// it goes on to run: the schema is built in the configured database
		assertTrue(MariaDB.attend(60, () -> MariaDB.tableExiste("m4u_configure", "Ent_Suivis")));
	}

	@Test
	void checkIsRunningSignaleLesCampagnesEnRetardParMail() throws Exception {
		MariaDB.nouvelleBase("m4u_surveillance");
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		stockage.majFormatTablesEtMaintenance(new ParamsAppliM4UClient(stockage));
		stockage.close();
		// Each row is dated now minus the given minutes. Only status -2 at 20 minutes and status 5
		// at 90 minutes must be reported. Status -2 at 2, 5 at 30 and 10 at 90 must not, and all
		// reports come in one mail.
		String insert = "insert into Ent_Suivis (`Indice Suivi`, Status, `Date Heure`, Titre, SenderEmail) values (?, ?, now() - interval ? minute, ?, ?)";
		MariaDB.execute("m4u_surveillance", insert, 1, -2, 20, "en retard", "a@sender.example");
		MariaDB.execute("m4u_surveillance", insert, 2, -2, 2, "a l'heure", "b@sender.example");
		MariaDB.execute("m4u_surveillance", insert, 3, 5, 90, "trop longue", "c@sender.example");
		MariaDB.execute("m4u_surveillance", insert, 4, 5, 30, "en cours", "d@sender.example");
		MariaDB.execute("m4u_surveillance", insert, 5, 10, 90, "terminee", "e@sender.example");
		// Set before main runs, so the program's mail goes to the GreenMail port.
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));

		MainM4UCLient.main(new String[]{"-checkIsRunning"});

		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertTrue(mails[0].getSubject().startsWith("Probl\u00e8me M4UClient serveur"));
		String texte = GreenMailUtil.getBody(mails[0]);
		assertTrue(texte.contains("Campagne no 1 en retard"), texte);
		assertTrue(texte.contains("Campagne no 3 trop longue"), texte);
		assertFalse(texte.contains("Campagne no 2"), texte);
		assertFalse(texte.contains("Campagne no 4"), texte);
		assertFalse(texte.contains("Campagne no 5"), texte);
	}

	@Test
	void demarrageSurBaseVideCreeLeSchemaEtTourneLaBoucle() throws Exception {
		MariaDB.nouvelleBase("m4u_demarrage");
		demarre();
		// Locks is awaited first, then each listed table in turn, each with its own wait and its
		// name as the failure message.
		assertTrue(MariaDB.attend(60, () -> MariaDB.tableExiste("m4u_demarrage", "Locks")));
		for (String table : new String[]{"Ent_Suivis", "Messages", "Dossiers", "ContactList", "ListeRouge", "HardBounces", "SoftBounces",
				"DmdInterProcess", "Parametres", "ParamsGenerauxAppli", "EmailAccountM4U"}) {
			assertTrue(MariaDB.attend(30, () -> MariaDB.tableExiste("m4u_demarrage", table)), table);
		}
		// a request for this workstation on a campaign that does not exist is dropped by the next pass
		MariaDB.execute("m4u_demarrage", "insert into DmdInterProcess (IdNumber, Dmd, Param1, Param2) values (0, 1, ?, 8)", 999);
		assertTrue(MariaDB.attend(30, () -> MariaDB.compte("m4u_demarrage", "select count(*) from DmdInterProcess") == 0));
		// the schema version is recorded in the one general settings row, so the next start does not migrate again
		assertEquals(1, MariaDB.compte("m4u_demarrage", "select count(*) from ParamsGenerauxAppli where sgbdVersion=?", ParamsGenerauxM4UClient.versionSGBDAppli()));
		// and this workstation has its settings row, where its settings are saved
		assertEquals(1, MariaDB.compte("m4u_demarrage", "select count(*) from Parametres where NomPoste=?", ParamsAppliM4UClient.getNomPosteRoutage()));
	}
}
