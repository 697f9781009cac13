/*
 * Tests the daily purge task against MariaDB. A routage seven months old and one five months old
 * are seeded with purging set to three months, which the program raises to six, and the task is
 * started. The test polls until the old routage leaves Ent_Suivis, stops the task in any case,
 * then checks that the recent one stays and that a file naming Ent_Suivis is under trashM4U.
 */
package Appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.ParamsAppliM4UClient;

import Stockage.DBAppM4UClient;
import Stockage.Stockage_2;
import Stockage.Stockages;
import Stockage.TrashM4U;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The daily purge as AppliClient starts it, against MariaDB. */
class TachePurgeAutoDBFromPosteClientTest {

	@Test
	void unRoutageAncienPartDansTrashM4UEtUnRecentReste() throws Exception {
		String base = "m4u_purge";
		MariaDB.nouvelleBase(base);
		Stockage_2 stockage = Stockages.getInfoUnStockage();
		stockage.open();
		stockage.majFormatTablesEtMaintenance(new ParamsAppliM4UClient(stockage));
		ParamsAppliM4UClient params = new ParamsAppliM4UClient(stockage);
		// 3 months are raised to 6
		MariaDB.execute(base, "update ParamsGenerauxAppli set PurgeAutoStatistiques=1, NbMoisPurgeStatistique=3");
		// Each routage is dated now minus the given number of months: 7 lies past the six-month
		// limit, 5 falls short of it.
		String insert = "insert into Ent_Suivis (`Indice Suivi`, `Indice Message`, Licence, Status, `Date Heure`, Titre) values (?, ?, 'LIC1', 10, now() - interval ? month, ?)";
		MariaDB.execute(base, insert, 1, 1, 7, "ancienne");
		MariaDB.execute(base, insert, 2, 2, 5, "recente");
		File corbeille = new File(ParamsAppliM4UClient.getDataDir(), "trashM4U");
		// The purged rows are expected in files under this folder of the test's data folder.
		TrashM4U.init(corbeille.getPath());

		// Reads the purge settings written by the raw update above; without this, the parameters
		// built before it would be used.
		params.refresh(stockage);
		TachePurgeAutoDBFromPosteClient tache = new TachePurgeAutoDBFromPosteClient(params, new DBAppM4UClient(stockage.getSGBD()));
		tache.start();
		try {
			assertTrue(MariaDB.attend(30, () -> MariaDB.compte(base, "select count(*) from Ent_Suivis where `Indice Suivi`=1") == 0));
		} finally {
			// Stops the task even when the wait fails.
			tache.stopForce();
		}
		assertEquals(1, MariaDB.compte(base, "select count(*) from Ent_Suivis where `Indice Suivi`=2"));
		try (var fichiers = Files.walk(corbeille.toPath())) {
			assertTrue(fichiers.filter(Files::isRegularFile).map(Path::toString).anyMatch(f -> f.contains("Ent_Suivis")));
		}
	}
}
