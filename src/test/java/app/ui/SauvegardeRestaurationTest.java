/*
 * Drives two database scenarios behind the login. In the first, the window's database is backed up
 * to a temp SQL file and restored while enRepondantOK answers each message box; the test then
 * checks that a new connection monitor thread has started. In the second, an Access 2000 file with
 * four two-row tables is written at ../data/email.mdb before the window opens. Opening must report
 * a restore, copy every row into H2 and leave a backup file in place of the original. The finally
 * block removes the files, and the folder only when the test created it.
 */
package app.ui;

import static app.ui.CampaignPanelTest.attend;
import static app.ui.CampaignPanelTest.composants;
import static app.ui.CampaignPanelTest.fermeLeChoix;
import static app.ui.CampaignPanelTest.fermeTout;
import static app.ui.CampaignPanelTest.ouvreDerriereLeLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Appli.DatabaseBackupTask;
import Appli.RestoreDatabaseTask;
import Appli.TacheEchangesASP;

import IHM.BpRollover;
import IHM.MessageBox;

import Langues.Trd;

import Stockage.SGBD;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Behind the login: a restore of the window's database, and the one-time migration of the Access file. */
class SauvegardeRestaurationTest {

	@AfterEach
	void restaure() throws Exception {
		fermeTout();
	}

	/** Runs action while answering OK to each message box it shows; their texts go to messages. */
	private static <T> T enRepondantOK(List<String> messages, Callable<T> action) throws Exception {
		// The action runs on the common pool, so this thread stays free to watch for message
		// boxes. Checked exceptions are wrapped because a Supplier cannot throw them, and
		// fin.get() rethrows them wrapped in an ExecutionException.
		CompletableFuture<T> fin = CompletableFuture.supplyAsync(() -> {
			try {
				return action.call();
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		while (!fin.isDone()) {
			// Polls all windows every 200 ms. reduce((a, b) -> b) keeps the last label in the
			// order composants returns, with BpRollover labels left out.
			for (Window w : Window.getWindows()) {
				if (w instanceof MessageBox && w.isVisible()) {
					messages.add(composants(w, JLabel.class).stream().filter(l -> !(l instanceof BpRollover)).reduce((a, b) -> b).get().getText());
					// Hiding the box on the event thread takes the place of pressing its OK
					// button.
					SwingUtilities.invokeAndWait(() -> w.setVisible(false));
				}
			}
			Thread.sleep(200);
		}
		return fin.get();
	}

	@Test
	void apresUneRestaurationLeMoniteurRepart() throws Exception {
		CampaignPanel fenetre = ouvreDerriereLeLogin();
		fermeLeChoix();
		// The first monitor is kept by reference so the later wait can tell a restarted one from
		// it.
		assertTrue(attend(30, () -> fenetre.connectionMonitor != null && fenetre.connectionMonitor.isAlive()));
		TacheEchangesASP moniteur = fenetre.connectionMonitor;
		String fichier = Files.createTempFile("m4usauvegarde", ".sql").toString();
		// A full backup of the window's storage as H2 into the temp file; it must report success
		// before the restore runs.
		assertTrue(DatabaseBackupTask.runBackup(fenetre, fichier, fenetre.storage, SGBD.TypeSGBD.H2, false, false));
		List<String> messages = new ArrayList<>();
		assertTrue(enRepondantOK(messages, () -> RestoreDatabaseTask.restoreDatabase(fenetre, fichier, fenetre.storage, fenetre)));
		// Exactly one message box is expected, and its text must be the translated "Restauration
		// effectuée".
		assertEquals(List.of(Trd.getStrApp("Restauration effectuée")), messages);
		// Passes only for a monitor object other than the one before the restore, and one that is
		// running.
		assertTrue(attend(30, () -> fenetre.connectionMonitor != moniteur && fenetre.connectionMonitor.isAlive()));
		fenetre.shutdown();
	}

	/** A table of the Access file, its columns typed by the values of its first row. */
	private static void table(Database base, String nom, String[] colonnes, Object[]... lignes) throws Exception {
		// Column types follow the first row's values: Integer gives LONG, Boolean gives BOOLEAN,
		// Date gives SHORT_DATE_TIME, and anything else gives TEXT. For example, {1, "Clients",
		// false} yields LONG, TEXT, BOOLEAN. At least one row is required, since lignes[0] is
		// read.
		TableBuilder builder = new TableBuilder(nom);
		for (int i = 0; i < colonnes.length; i++) {
			Object v = lignes[0][i];
			builder.addColumn(new ColumnBuilder(colonnes[i], v instanceof Integer ? DataType.LONG : v instanceof Boolean ? DataType.BOOLEAN : v instanceof Date ? DataType.SHORT_DATE_TIME : DataType.TEXT));
		}
		Table t = builder.toTable(base);
		for (Object[] ligne : lignes) {
			t.addRow(ligne);
		}
	}

	@Test
	void aLaPremiereOuvertureLeFichierAccessPasseDansH2() throws Exception {
		// where the program looks for the file of its Access versions
		File mdb = new File("../data/email.mdb").getCanonicalFile();
		File backup = new File(mdb.getParentFile(), "emailBackup-toH2.mdb");
		// mkdirs returns true only when it created the folder, so only then does the finally block
		// remove it.
		boolean nouveauDossier = mdb.getParentFile().mkdirs();
		try {
			try (Database base = DatabaseBuilder.create(Database.FileFormat.V2000, mdb)) {
				table(base, "Dossiers", new String[]{"Indice Dossier", "Dossier", "Verrou"}, new Object[]{1, "Clients", false}, new Object[]{2, "Prospects", true});
				table(base, "ListeRouge", new String[]{"Indice", "Email", "IdDossier"}, new Object[]{1, "a@rouge.example", 0}, new Object[]{2, "b@rouge.example", 1});
				table(base, "HardBounces", new String[]{"Email", "Date", "Status"}, new Object[]{"x@npai.example", new Date(), 5}, new Object[]{"y@npai.example", new Date(), 6});
				table(base, "EmailAccountM4U", new String[]{"EmailM4U", "HostM4U", "HostPortM4U"}, new Object[]{"bounce@m4u.example", "localhost", 110}, new Object[]{"retour@m4u.example", "localhost", 143});
			}
			List<String> messages = new ArrayList<>();
			// Opening the window is itself the action, because the migration runs during the
			// opening and shows its message box then.
			CampaignPanel fenetre = enRepondantOK(messages, CampaignPanelTest::ouvreDerriereLeLogin);
			assertEquals(List.of(Trd.getStrApp("Restauration effectuée")), messages);
			fermeLeChoix();
			SGBD h2 = fenetre.storage.getSGBD();
			for (String t : new String[]{"Dossiers", "ListeRouge", "HardBounces", "EmailAccountM4U"}) {
				// Each of the four tables must hold exactly its two rows in H2.
				assertEquals(2, h2.countSQL(t), t);
			}
			// The column and table names keep their Access spelling inside brackets; row 2 of
			// Dossiers must read "Prospects".
			assertEquals("Prospects", h2.getString("select [Dossier] from [Dossiers] where [Indice Dossier] = 2"));
			// After the migration, the backup file must exist and the Access file must be gone.
			assertTrue(backup.isFile() && !mdb.exists());
			fenetre.shutdown();
		} finally {
			// Runs even on failure; delete simply returns false for a file that no longer exists.
			mdb.delete();
			backup.delete();
			if (nouveauDossier) {
				mdb.getParentFile().delete();
			}
		}
	}
}
