package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;

import Stockage.ImportDao;
import Stockage.Stockage_2;
import Stockage.Stockages;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The desktop's storage start behind the login: a private H2 database in a new data folder, opened
 * through ImportDao, then the schema check and the schema update task.
 */
class SchemaUpdateTaskTest {

	@Test
	void nouvelleBaseH2DuPosteRecoitSonSchema() throws Exception {
		String dataDir = System.getProperty("m4u.dataDir");
		ParamsAppliM4UClient.VersionM4U version = ParamsAppliM4UClient.versionM4U;
		System.setProperty("m4u.dataDir", Files.createTempDirectory("m4udesktop").toString());
		ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UPRO;
		ParamsAppliM4UClient.versionDesktop = true;
		try {
			// openStorage(true): the configuration set of the PRO edition is the private H2 file
			Stockages stockages = new Stockages(ParamsAppliM4UClient.getCheminFichierParamsSGBD(), true, false);
			assertEquals(1, stockages.size());
			ImportDao storage = new ImportDao(stockages.iterator().next(), true);
			ParamsAppliM4UClient params = new ParamsAppliM4UClient(storage);
			// checkDatabase: a new file has no schema version yet, so the update task runs
			assertTrue(params.paramsGenerauxAppli.versionSGBD.get() < ParamsGenerauxM4UClient.versionSGBDAppli());
			storage.close();
			new SchemaUpdateTask(storage, false).run();

			try (ImportDao rouvert = new ImportDao(storage, true)) {
				List<String> tables = rouvert.getSGBD().getListeTablesEtVues();
				for (String table : new String[]{"Messages", "Dossiers", "Ent_Suivis", "ContactList", "Ent_Formats_Imports", "Det_Formats_Imports", "Filtres_Import"}) {
					assertTrue(tables.contains(table), table);
				}
			}
		} finally {
			System.setProperty("m4u.dataDir", dataDir == null ? "" : dataDir);
			ParamsAppliM4UClient.versionM4U = version;
			ParamsAppliM4UClient.versionDesktop = false;
		}
	}
}
