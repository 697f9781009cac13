package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Campagne;
import Datas.Destinataire;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import Lib.FileFct;

import Stockage.Stockage_2;
import Stockage.Stockages;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ServeurApiSimule;

/** Jobs E4, E5, E6, E8, E10 of the enterprise client against MariaDB and the stand-in of stubs/. */
class EchangesASPTest {

	private ServeurApiSimule serveur;
	private String url;
	private Thread programme;

	@BeforeEach
	void demarreServeur() throws Exception {
		serveur = ServeurApiSimule.demarre(0);
		url = "http://localhost:" + serveur.port();
		ParamsAppliM4UClient.urlServeurApiM4U = url;
	}

	@AfterEach
	void arrete() throws Exception {
		MariaDB.arrete(programme);
		serveur.arrete();
	}

	/** A schema, settings pointing at the stand-in, a message with two recipients and its planned routage (Status -2). */
	private Routage planifieCampagne(String base) throws Exception {
		MariaDB.nouvelleBase(base);
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		stockage.majFormatTablesEtMaintenance(new ParamsAppliM4UClient(stockage));
		ParamsAppliM4UClient params = new ParamsAppliM4UClient(stockage);
		MariaDB.execute(base, "update ParamsGenerauxAppli set UrlASPServer=?, URLTrackingServer=?, IdLicence=?, M4uClientNoSerie=?",
				url + "/moteur", url + "/ret2.php", 77, "SERIE-R");
		params.refresh(stockage);
		Campagne campagne = Campagne.getNew(params, stockage, 0, false);
		campagne.titre.set("Offre");
		campagne.senderEmail.set("a@sender.example");
		FileFct.createDirRecursive(FileFct.extractDir(campagne.getCheminMsgHtml()));
		FileFct.writeTexteFile(campagne.getCheminMsgHtml(), "<html><body><a href=\"http://www.site.example/page\">page</a></body></html>");
		stockage.getSGBD().insert(campagne);
		campagne = stockage.getCampagne(campagne.idCampagne.get());
		String table = campagne.getNomTableDestinataires(false);
		stockage.getSGBD().creerTable(new Destinataire(table));
		for (int i = 1; i <= 2; i++) {
			MariaDB.execute(base, "insert into `" + table + "` (`Indice Auto`, Email, Domaine) values (?, ?, ?)", 10 + i, "d" + i + "@dest.example", "dest.example");
		}
		Routage routage = new Routage(0, "", "", campagne, false, 2, stockage, new Date(), "", false);
		stockage.getSGBD().insert(routage);
		stockage.close();
		return routage;
	}

	private static Map<String, String> contenuZip(byte[] zip) throws Exception {
		Map<String, String> ret = new HashMap<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
				ret.put(e.getName(), new String(zis.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return ret;
	}

	@Test
	void campagnePlanifieeEstConfieeAuMoteur() throws Exception {
		Routage routage = planifieCampagne("m4u_i4_e4");
		int id = routage.idRoutage.get();
		programme = MariaDB.demarre();
		assertTrue(MariaDB.attend(60, () -> MariaDB.compte("m4u_i4_e4", "select count(*) from Ent_Suivis where Status = -1 and IdSuiviASP = 5001") == 1));
		assertEquals(2, MariaDB.compte("m4u_i4_e4", "select count(*) from DetStat" + id));
		Map<String, String> zip = contenuZip(serveur.zip(5001));
		assertTrue(zip.get("campagne.xml").contains("Offre"), zip.keySet().toString());
		assertTrue(zip.get("index.html").contains("http://www.site.example/page"));
		assertTrue(zip.get("entlinks.csv").contains("http://www.site.example/page"));
		assertTrue(zip.get("recipientsStat.data").contains("d2@dest.example"));
		assertEquals(-1, serveur.status(5001));
	}
}
