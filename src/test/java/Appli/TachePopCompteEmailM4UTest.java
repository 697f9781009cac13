/*
 * Tests the mailbox task on a GreenMail server that offers SMTP, POP3 and IMAP on dynamic ports,
 * each test using a MariaDB database of its own built by base(). Each test that runs the task
 * fills the mailbox, calls lance() under the enterprise version and then polls the database or the
 * mailbox through MariaDB.attend until the effect shows, so a slow task fails by timeout, not at
 * once. The soft bounce test calls addSoftBounce directly and starts no task. State shared between
 * tests is the static GreenMail extension, ParamsAppliM4UClient.versionM4U and the SMTP system
 * properties, none of which is put back.
 */
package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.MailStatus;
import Datas.ParamsAppliM4UClient;

import Stockage.Stockage_2;
import Stockage.Stockages;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The mailbox task as AppliClient starts it, on GreenMail's POP3 and IMAP, against MariaDB. */
class TachePopCompteEmailM4UTest {

	/**
	 * The ports are dynamic, so base() takes host and port from the server setup it is given,
	 * never from fixed numbers.
	 */
	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(new ServerSetup[]{
			ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.POP3.dynamicPort(), ServerSetupTest.IMAP.dynamicPort()});

	/**
	 * Set only by lance(); it stays null in a test that never starts the task, which the check
	 * below handles.
	 */
	private TachePopCompteEmailM4U tache;

	@AfterEach
	void arrete() {
		if (tache != null) {
			// Runs after every test, including failed ones, so a started task is stopped.
			tache.stopForce();
		}
	}

	/** A database with campaign 1 sent to bob (Indice Email 7) and the account bounce@m4u.example on the given server. */
	private Stockage_2 base(String nom, ServerSetup serveur, int typeCompte) throws Exception {
		// Drops and recreates the named database and writes the config XML naming it, which the
		// storage read on the next line is expected to point at.
		MariaDB.nouvelleBase(nom);
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		// Builds the program's own tables first, since the raw inserts below write into Ent_Suivis
		// and EmailAccountM4U and only DetStat1 is created by hand.
		stockage.majFormatTablesEtMaintenance(new ParamsAppliM4UClient(stockage));
		// Suivi and message indices are both 1, matching the table name DetStat1 and the first
		// number of the tag list-u rm:1:7 that the tests send.
		MariaDB.execute(nom, "insert into Ent_Suivis (`Indice Suivi`, `Indice Message`, Status, `Date Heure`, Titre, SenderEmail, `Reply Email`) values (1, 1, 10, now(), 'c1', 'news@sender.example', 'reply@sender.example')");
		// The per-campaign recipient table the task updates: Status for bounces, Remove for
		// unsubscribes. Status defaults to 0, which the last test relies on to see a change.
		MariaDB.execute(nom, "create table DetStat1 (`Indice Email` int, Email varchar(255), Status int default 0, `Read` tinyint(1) default 0,"
				+ " Remove tinyint(1) default 0, Vacation tinyint(1) default 0, RemoveDate datetime, ReadDate datetime, UpdateDate datetime)");
		// Bob is Indice Email 7, the second number of the tag rm:1:7.
		MariaDB.execute(nom, "insert into DetStat1 (`Indice Email`, Email) values (7, 'bob@dest.example')");
		// The three placeholders take typeCompte, the server's bind address and its port, in that
		// order. UserM4U and PassM4U match the GreenMail user the tests create, and ReplyEmail is
		// where the IMAP test expects an unknown mail to be forwarded.
		MariaDB.execute(nom, "insert into EmailAccountM4U (EmailM4U, ReplyEmail, AccountTypeM4U, HostM4U, HostPortM4U, PopSecurity, UserM4U, PassM4U, ReturnPathEmail)"
				+ " values ('bounce@m4u.example', 'boss@office.example', ?, ?, ?, 0, 'bounce', 'secret', 'bounce@m4u.example')", typeCompte, serveur.getBindAddress(), serveur.getPort());
		return stockage;
	}

	/** As the enterprise client: its version (locks in force) and AppliClient's own task. */
	private void lance(Stockage_2 stockage) throws Exception {
		// Set before the task is built; this static is left at M4UENT after the test.
		ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UENT;
		tache = new TachePopCompteEmailM4U(stockage);
		// From here the test sees the task only through its effects on the database and the
		// mailbox.
		tache.start();
	}

	/** A delivery report from bob's server about campaign 1's mail to bob (Indice Email 7). */
	private static jakarta.mail.internet.MimeMessage rapportDSN(String status, String diagnostic) {
		// Status and diagnostic go into the delivery-status part. The rfc822-headers part names
		// bob as recipient and carries a List-Unsubscribe mailto whose subject holds the tag
		// rm:1:7.
		return GreenMailUtil.newMimeMessage(
				"From: MAILER-DAEMON@mx.dest.example\r\nTo: bounce@m4u.example\r\nSubject: Undelivered Mail Returned to Sender\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: multipart/report; report-type=delivery-status; boundary=\"b\"\r\n\r\n"
				+ "--b\r\nContent-Type: text/plain\r\n\r\nYour message could not be delivered.\r\n"
				+ "--b\r\nContent-Type: message/delivery-status\r\n\r\nReporting-MTA: dns; mx.dest.example\r\n\r\n"
				+ "Final-Recipient: rfc822; bob@dest.example\r\nAction: failed\r\nStatus: " + status + "\r\nDiagnostic-Code: smtp; " + diagnostic + "\r\n\r\n"
				+ "--b\r\nContent-Type: text/rfc822-headers\r\n\r\nTo: bob@dest.example\r\nSubject: c1\r\n"
				+ "List-Unsubscribe: <mailto:bounce@m4u.example?subject=list-u rm:1:7>\r\n\r\n--b--\r\n");
	}

	@Test
	void unRapportDSNDUnDestinataireConnuDevientHardBounceEtQuitteLaBoite() throws Exception {
		Stockage_2 stockage = base("m4u_pop_dsn", mail.getPop3().getServerSetup(), 0);
		// User name and password match UserM4U and PassM4U written by base().
		GreenMailUser boite = mail.setUser("bounce@m4u.example", "bounce", "secret");
		boite.deliver(rapportDSN("5.1.1", "550 5.1.1 user unknown"));

		// The report is in the box before the task starts, so the final wait for zero messages
		// shows the task removed it.
		assertEquals(1, mail.getReceivedMessagesForDomain("m4u.example").length);
		lance(stockage);

		// 5.1.1 with "user unknown" is expected to give one HardBounces row for bob on campaign 1.
		assertTrue(MariaDB.attend(60, () -> MariaDB.compte("m4u_pop_dsn", "select count(*) from HardBounces where Email='bob@dest.example' and IdCampagne=1") == 1));
		assertEquals(MailStatus.mailUtilisateurInconnu.getVal(), MariaDB.compte("m4u_pop_dsn", "select Status from DetStat1 where `Indice Email`=7"));
		// The routage's hard bounce counter goes from nothing to 1.
		assertEquals(1, MariaDB.compte("m4u_pop_dsn", "select HardBounces from Ent_Suivis where `Indice Suivi`=1"));
		assertTrue(MariaDB.attend(30, () -> mail.getReceivedMessagesForDomain("m4u.example").length == 0));
	}

	@Test
	void surImapUnDesabonnementMarqueLeDestinataireEtUnMailInconnuEstTransfere() throws Exception {
		// Account type 2 is the one paired with the IMAP server, as 0 is with POP3 in the other
		// tests.
		Stockage_2 stockage = base("m4u_imap_desabonnement", mail.getImap().getServerSetup(), 2);
		// Forwarding goes out through GreenMail's own SMTP; these properties stay set after the
		// test.
		System.setProperty("m4u.smtp", mail.getSmtp().getBindTo());
		System.setProperty("m4u.portSmtp", String.valueOf(mail.getSmtp().getPort()));
		GreenMailUser boite = mail.setUser("bounce@m4u.example", "bounce", "secret");
		// An unsubscribe carrying the tag in its subject, for suivi 1 and Indice Email 7.
		boite.deliver(GreenMailUtil.newMimeMessage("From: bob@dest.example\r\nTo: bounce@m4u.example\r\nSubject: list-u rm:1:7\r\n\r\nstop\r\n"));
		boite.deliver(GreenMailUtil.newMimeMessage("From: alice@client.example\r\nTo: bounce@m4u.example\r\nSubject: Bonjour\r\n\r\nune question\r\n"));

		lance(stockage);

		assertTrue(MariaDB.attend(60, () -> mail.getReceivedMessagesForDomain("office.example").length == 1));
		assertEquals("TR M4U: Bonjour", mail.getReceivedMessagesForDomain("office.example")[0].getSubject());
		// Bob lands in ListeRouge for suivi 1, his DetStat1 row is flagged Remove and the routage
		// counts one unsubscribe.
		assertTrue(MariaDB.attend(30, () -> MariaDB.compte("m4u_imap_desabonnement", "select count(*) from ListeRouge where Email='bob@dest.example' and `Indice Suivi`=1") == 1));
		assertEquals(1, MariaDB.compte("m4u_imap_desabonnement", "select Remove from DetStat1 where `Indice Email`=7"));
		assertEquals(1, MariaDB.compte("m4u_imap_desabonnement", "select `Nb Desabonnement` from Ent_Suivis where `Indice Suivi`=1"));
		// Both mails, the forwarded one too, leave the bounce box.
		assertTrue(MariaDB.attend(30, () -> mail.getReceivedMessagesForDomain("m4u.example").length == 0));
	}

	/** The rule under the over-quota, relay and unknown-host bounces: points add up each time, and past 6 the address turns hard. */
	@Test
	void unSoftBounceAjouteDesPointsEtDevientHardA6() throws Exception {
		// Only the database is used; no task is started and tache stays null.
		Stockage_2 stockage = base("m4u_soft_bounce", mail.getPop3().getServerSetup(), 0);
		String points = "select NbError from SoftBounces where Email='bob@dest.example'";
		// Moves the last update one day back before each new bounce, as if it came on a later day.
		String vieillit = "update SoftBounces set UpdateDate = now() - interval 1 day";
		// Traced through the asserts: NbError is 4 after this call, 6 after the second, and the
		// third returns true, empties SoftBounces and adds bob to HardBounces.
		assertFalse(stockage.addSoftBounce("bob@dest.example", MailStatus.mailOverQuota, 1, 4));
		assertEquals(4, MariaDB.compte("m4u_soft_bounce", points));
		MariaDB.execute("m4u_soft_bounce", vieillit);
		assertFalse(stockage.addSoftBounce("bob@dest.example", MailStatus.mailRelayageInterdit, 1, 1));
		assertEquals(6, MariaDB.compte("m4u_soft_bounce", points));
		MariaDB.execute("m4u_soft_bounce", vieillit);
		assertTrue(stockage.addSoftBounce("bob@dest.example", MailStatus.mailOverQuota, 1, 4));
		assertEquals(0, MariaDB.compte("m4u_soft_bounce", "select count(*) from SoftBounces"));
		assertEquals(1, MariaDB.compte("m4u_soft_bounce", "select count(*) from HardBounces where Email='bob@dest.example'"));
	}

	/** Two unsubscribes of the same routage in one pass: the routage is loaded once, and both reach its statistics. */
	@Test
	void deuxDesabonnementsDuMemeSuiviSontComptesTousLesDeux() throws Exception {
		Stockage_2 stockage = base("m4u_pop_deux_desabonnements", mail.getPop3().getServerSetup(), 0);
		// Carol is Indice Email 8, so the two tags rm:1:7 and rm:1:8 name the same suivi.
		MariaDB.execute("m4u_pop_deux_desabonnements", "insert into DetStat1 (`Indice Email`, Email) values (8, 'carol@dest.example')");
		GreenMailUser boite = mail.setUser("bounce@m4u.example", "bounce", "secret");
		boite.deliver(GreenMailUtil.newMimeMessage("From: bob@dest.example\r\nTo: bounce@m4u.example\r\nSubject: list-u rm:1:7\r\n\r\nstop\r\n"));
		boite.deliver(GreenMailUtil.newMimeMessage("From: carol@dest.example\r\nTo: bounce@m4u.example\r\nSubject: list-u rm:1:8\r\n\r\nstop\r\n"));

		lance(stockage);

		// The box empties first; the counter is then awaited separately, since it may be written
		// after the mails are removed.
		assertTrue(MariaDB.attend(60, () -> mail.getReceivedMessagesForDomain("m4u.example").length == 0));
		// A count of 2 shows the second unsubscribe was not lost while the routage was shared.
		assertTrue(MariaDB.attend(30, () -> MariaDB.compte("m4u_pop_deux_desabonnements", "select `Nb Desabonnement` from Ent_Suivis where `Indice Suivi`=1") == 2));
		assertEquals(2, MariaDB.compte("m4u_pop_deux_desabonnements", "select count(*) from DetStat1 where Remove=1"));
	}

	/** A diagnostic that repeats its code ("550 550 ...") is still recognised: the search starts again on the repeated characters. */
	@Test
	void unDiagnosticAuCodeRepeteDonneLeBonTypeDeRetour() throws Exception {
		Stockage_2 stockage = base("m4u_pop_dsn_inactif", mail.getPop3().getServerSetup(), 0);
		GreenMailUser boite = mail.setUser("bounce@m4u.example", "bounce", "secret");
		// Status 5.0.0 alone is generic; the expected type must come from the repeated "550 550"
		// diagnostic.
		boite.deliver(rapportDSN("5.0.0", "550 550 Requested action not taken: mailbox unavailable"));

		lance(stockage);

		// DetStat1 Status defaults to 0, so any other value means the task has handled the report.
		assertTrue(MariaDB.attend(60, () -> MariaDB.compte("m4u_pop_dsn_inactif", "select Status from DetStat1 where `Indice Email`=7") != 0));
		assertEquals(MailStatus.mailInactif.getVal(), MariaDB.compte("m4u_pop_dsn_inactif", "select Status from DetStat1 where `Indice Email`=7"));
	}
}
