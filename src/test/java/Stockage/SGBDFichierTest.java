/*
 * Tests the file-based SGBD kinds by round trip. exporte() fills an in-memory H2 with two
 * HardBounces rows, status 5 and 6, and writes them into a target opened with an encoding. Each
 * test then opens the same file again through a second SGBD.getNew and reads the rows back with
 * SQL. The last test checks that opening a missing Access file fails.
 */
package Stockage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Datas.Encodage;
import Datas.HardBounce;

import Stockage.SGBD.TypeSGBD;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Access and Excel files written through SGBD are read back through the project's JDBC drivers. */
class SGBDFichierTest {

	@TempDir
	File dossier;

	/** Exports two hard bounces (status 5 and 6) from an H2 memory database into dest, then closes it. */
	private static void exporte(SGBD dest) throws Exception {
		// nanoTime gives each call its own memory database, so rows from one export never reach
		// another.
		SGBD h2 = SGBD.getNew(TypeSGBD.H2, null, "mem:" + System.nanoTime(), "sa", "", true);
		h2.creerTable(new HardBounce());
		for (int status = 5; status <= 6; status++) {
			HardBounce hardBounce = new HardBounce();
			hardBounce.email.set(status + "@exemple.fr");
			hardBounce.status.set(status);
			h2.insert(hardBounce);
		}
		dest.creerTable(new HardBounce());
		ResultSet rs = h2.ouvreQuery("select * from [HardBounces]");
		// The order is exportOpen with the result set, one exportWrite per row, then flush, close
		// and close of dest, so the file is complete before the test reopens it.
		dest.exportOpen(new HardBounce(), rs);
		while (rs.next()) dest.exportWrite();
		dest.exportFlush();
		dest.exportClose();
		dest.close();
		h2.close();
	}

	@Test
	void accessRelitLesLignesSelonLeWhere() throws Exception {
		String fichier = new File(dossier, "export.accdb").getPath();
		exporte(SGBD.getNew(TypeSGBD.Access, null, fichier, null, null, new Encodage("utf-8"), true));
		SGBD access = SGBD.getNew(TypeSGBD.Access, null, fichier, null, null, true);
		assertEquals(List.of("HardBounces"), access.getListeTablesEtVues());
		assertEquals(Types.INTEGER, access.getStructureTable("HardBounces", false).getData("Status").getDataType());
		assertEquals("6@exemple.fr", access.getString("select [Email] from [HardBounces] where [Status] = 6"));
		// Of the two rows, only status 5 differs from 6, so the count is 1.
		assertEquals(1, access.countSQLFiltre("HardBounces", "[Status] <> 6"));
		access.close();
	}

	@Test
	void excelRelitLesLignesExportees() throws Exception {
		String fichier = new File(dossier, "export.xlsx").getPath();
		exporte(SGBD.getNew(TypeSGBD.Excel, null, fichier, null, null, new Encodage("utf-8"), true));
		SGBD excel = SGBD.getNew(TypeSGBD.Excel, null, fichier, null, null, true);
		ResultSet rs = excel.ouvreQuery("select * from [HardBounces]");
		assertEquals("Email", rs.getMetaData().getColumnName(1));
		assertTrue(rs.next());
		assertEquals("5@exemple.fr", rs.getString("Email"));
		// SGBDExcel writes integers as text
		assertEquals(5, rs.getInt("Status"));
		excel.fermeQuery(rs);
		excel.close();
	}

	/** A CSV export under the extension the user chose is read back under that name. */
	@Test
	void csvRelitLesLignesExporteesSousLExtensionChoisie() throws Exception {
		// A .txt name, not .csv, so reading back checks that the chosen extension is kept.
		String fichier = new File(dossier, "HardBounces.txt").getPath();
		exporte(SGBD.getNew(TypeSGBD.CSV, null, fichier, null, null, new Encodage("utf-8"), true));
		SGBD csv = SGBD.getNew(TypeSGBD.CSV, null, fichier, null, null, true);
		ResultSet rs = csv.ouvreQuery("select * from [HardBounces]");
		assertTrue(rs.next());
		assertEquals("5@exemple.fr", rs.getString("Email"));
		csv.fermeQuery(rs);
		csv.close();
	}

	@Test
	void fichierAbsentSansCreationEchoue() {
		// Opened without the encoding argument, a missing file gives SQLException rather than a
		// new one.
		assertThrows(SQLException.class, () -> SGBD.getNew(TypeSGBD.Access, null, new File(dossier, "absent.mdb").getPath(), null, null, true));
	}
}
