package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.HardBounce;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;

import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.Stockages;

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

	/** D12: the backup writes each table as SQL that recreates it and its rows, one insert a line. */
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
}
