package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Campagne;
import Datas.DetailFormatImport;
import Datas.Destinataire;
import Datas.EnumTypeImport;
import Datas.FiltreDestinataire;
import Datas.HardBounce;
import Datas.ImportFormat;
import Datas.ListeContacts;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;
import Datas.Routage;

import Langues.Trd;

import Lib.DateTimeFct;
import Lib.FileFct;

import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.Stockages;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The desktop's storage behind the login: a private H2 database in a new data folder, opened
 * through ImportDao as openStorage does, then the schema check and the schema update task.
 */
class StockageDesktopTest {
	private String dataDir;
	private ParamsAppliM4UClient.VersionM4U version;
	private ImportDao storage;

	@BeforeEach
	void ouvreLeStockageDuPoste() throws Exception {
		dataDir = System.getProperty("m4u.dataDir");
		version = ParamsAppliM4UClient.versionM4U;
		System.setProperty("m4u.dataDir", Files.createTempDirectory("m4udesktop").toString());
		ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UPRO;
		ParamsAppliM4UClient.versionDesktop = true;
		// openStorage(true): the configuration set of the PRO edition is the private H2 file
		Stockages stockages = new Stockages(ParamsAppliM4UClient.getCheminFichierParamsSGBD(), true, false);
		assertEquals(1, stockages.size());
		storage = new ImportDao(stockages.iterator().next(), true);
	}

	@AfterEach
	void restaure() {
		storage.close();
		System.setProperty("m4u.dataDir", dataDir == null ? "" : dataDir);
		ParamsAppliM4UClient.versionM4U = version;
		ParamsAppliM4UClient.versionDesktop = false;
		ParamsAppliM4UClient.messageEnCoursStatic = null;
	}

	/** checkDatabase: a new file has no schema version yet, so the update task builds the schema. */
	private void majSchema() throws Exception {
		ParamsAppliM4UClient params = new ParamsAppliM4UClient(storage);
		assertTrue(params.paramsGenerauxAppli.versionSGBD.get() < ParamsGenerauxM4UClient.versionSGBDAppli());
		storage.close();
		new SchemaUpdateTask(storage, false).run();
		storage.open();
	}

	@Test
	void nouvelleBaseH2DuPosteRecoitSonSchema() throws Exception {
		majSchema();
		List<String> tables = storage.getSGBD().getListeTablesEtVues();
		for (String table : new String[]{"Messages", "Dossiers", "Ent_Suivis", "ContactList", "Ent_Formats_Imports", "Det_Formats_Imports", "Filtres_Import"}) {
			assertTrue(tables.contains(table), table);
		}
	}

	/** The backup writes each table as SQL that recreates it and its rows, one insert a line. */
	@Test
	void sauvegardeEcritLesTablesEtLeursLignesEnSQL() throws Exception {
		majSchema();
		HardBounce bounce = new HardBounce();
		bounce.email.set("bob@dest.example");
		storage.getSGBD().insert(bounce);
		Path sortie = Files.createTempFile("m4u", ".sql");

		new DatabaseBackupTask(sortie.toString(), storage, SGBD.TypeSGBD.H2).run();

		String sql = Files.readString(sortie);
		assertTrue(sql.contains("create table \"HardBounces\""), sql);
		assertTrue(sql.lines().anyMatch(l -> l.startsWith("insert into \"HardBounces\"") && l.contains("'bob@dest.example'")), sql);
	}

	/** A campaign copy: without a contact list the recipients are copied into the copy's own table, with the filters; its HTML file is created. */
	@Test
	void copieDeCampagneCopieDestinatairesFiltresEtCreeLeFichierHtml() throws Exception {
		majSchema();
		SGBD sgbd = storage.getSGBD();
		Campagne source = Campagne.getNew(null, storage, 1, false);
		sgbd.insert(source);
		Destinataire bob = new Destinataire(source.getNomTableDestinataires(false));
		sgbd.creerTable(bob);
		bob.email.set("bob@dest.example");
		sgbd.insert(bob);
		sgbd.insert(new FiltreDestinataire(source.getIdMessage(), sgbd.incrementeChamp("Compteurs", "Indice Filtre Dest"), -1));
		Campagne copie = Campagne.getNew(null, storage, 1, false);
		copie.cheminMsgHtmlLocal.set(ParamsAppliM4UClient.getDataDir() + "copie/index.html");

		new CampaignCopyTask(null, storage, true, false, false, false, source, copie, null, "").run();

		assertEquals(1, sgbd.countSQL(copie.getNomTableDestinataires(false)));
		assertEquals(1, sgbd.countSQLFiltre("Filtres_Destinataires", "[Indice Message]=" + copie.getIdMessage()));
		assertEquals(copie.getIdMessage(), storage.getCampagne(copie.getIdMessage()).getIdMessage());
		assertTrue(Files.exists(Path.of(copie.getCheminMsgHtml())));
	}

	/** The campaign report of a routage is written as a PDF, its date with the hour. */
	@Test
	void rapportDeCampagneEnPdf() throws Exception {
		majSchema();
		Routage routage = new Routage();
		routage.idRoutage.set(7);
		routage.nomMessage.set("Soldes");
		routage.dateHeure.set(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").parse("12/03/2024 14:35"));
		storage.getSGBD().insert(routage);

		new CampaignReport().exportReport(storage, routage, true, false, false, false);

		Path pdf = Path.of(FileFct.getTempDir(), FileFct.secureFileName("Soldes " + DateTimeFct.formateDateTimeMedium(routage.getDateHeure()) + ".pdf"));
		assertTrue(Files.readString(pdf, java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		String texte = new PdfTextExtractor(new PdfReader(pdf.toString())).getTextFromPage(1);
		assertTrue(texte.contains("12/03/2024 14:35"), texte);
		Files.delete(pdf);
	}

	/** A CSV file goes into the open campaign's contact list; emails are lowercased, rows without one are left out. */
	@Test
	void importCsvDansLaListeDeContacts() throws Exception {
		majSchema();
		SGBD sgbd = storage.getSGBD();
		Path csv = Files.createTempDirectory("m4ucsv").resolve("contacts.csv");
		Files.writeString(csv, "mail;nom\r\nAnne@Dest.example;Anne\r\n;Vide\r\nbob@dest.example;Bob\r\n");
		ImportFormat format = new ImportFormat();
		format.importIndex.set(3);
		format.sgbdType.set("CSV");
		format.databaseName.set(csv.toString());
		format.sourceTable.set("contacts");
		sgbd.insert(format);
		DetailFormatImport champ = new DetailFormatImport();
		champ.idImport.set(3);
		champ.nomChampImport.set("mail");
		champ.nomChampDestinataire.set("Email");
		sgbd.insert(champ);
		ListeContacts liste = ListeContacts.getNew(storage);
		sgbd.insert(liste);
		ParamsAppliM4UClient.messageEnCoursStatic = Campagne.getNew(null, storage, 1, false);
		ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.set(liste.id.get());

		ImportTask task = new ImportTask("Import", "", EnumTypeImport.ImportDestinataires, 3, new Destinataire(liste.getNomTablelistContacts()), storage);
		task.run();

		assertTrue(task.getListeDefauts().isEmpty(), task.getListeDefauts().toString());
		assertEquals(2, sgbd.countSQL(liste.getNomTablelistContacts()));
		assertEquals(1, sgbd.countSQLFiltre(liste.getNomTablelistContacts(), "[Email]='anne@dest.example' and [Domaine]='dest.example'"));
	}

	/** The campaign check: with no tracking server set and a sender domain the resolver does not know, both are reported. */
	@Test
	void verificationSignaleTrackingEtDomaineExpediteur() throws Exception {
		majSchema();
		Campagne campagne = Campagne.getNew(null, storage, 1, false);
		campagne.isMsgHtml.set(false);
		campagne.titre.set("Soldes");
		campagne.senderEmail.set("bob@sender.invalid");
		// a resolver that answers nothing: a closed port on this host
		System.setProperty("m4u.dns", "127.0.0.1:1");
		MessageChecker checker = new MessageChecker(campagne, storage, null, false);
		checker.run();
		System.clearProperty("m4u.dns");

		assertTrue(checker.getListeDefauts().contains(Trd.getStrApp("URLServeurTrackingInvalide")), checker.getListeDefauts().toString());
		assertTrue(checker.getListeDefauts().contains(Trd.getStrAppFormat("Nom de domaine %s inconnu (%s)", "sender.invalid", "bob@sender.invalid")));
	}
}
