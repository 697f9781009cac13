package Appli;

import Stockage.Stockage_2;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Random;

/**
 * The enterprise client's tests run against the local MariaDB (user m4u, password m4u, as .ci/run
 * makes it), each in a database of its own, with a data folder of their own.
 */
class MariaDB {
	static final String USER = "m4u";
	static final String PASSWORD = "m4u";

	static {
		try {
			System.setProperty("m4u.dataDir", Files.createTempDirectory("m4u").toString());
		} catch (java.io.IOException ex) {
			throw new IllegalStateException(ex);
		}
		byte[] clef = new byte[8];
		new Random().nextBytes(clef);
		System.setProperty("m4u.clefSGBDLocal", Base64.getEncoder().encodeToString(clef));
	}

	static Connection connexion(String base) throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost/" + base + "?useSSL=false&allowPublicKeyRetrieval=true", USER, PASSWORD);
	}

	/** An empty database, and the program's config XML pointing at it. */
	static void nouvelleBase(String base) throws Exception {
		try (Connection cnx = connexion(""); Statement st = cnx.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS `" + base + "`");
			st.execute("CREATE DATABASE `" + base + "`");
		}
		Stockage_2 stockage = new Stockage_2();
		stockage.hostDatabase.set("localhost");
		stockage.nameDatabase.set(base);
		stockage.userDatabase.set(USER);
		stockage.passwordDatabaseNonCrypte.set(PASSWORD);
		stockage.typeSGBDStr.set("MySQL");
		stockage.majConfigSGBDxml();
	}

	static boolean tableExiste(String base, String table) throws SQLException {
		try (Connection cnx = connexion(base); ResultSet rs = cnx.getMetaData().getTables(base, null, table, null)) {
			return rs.next();
		}
	}

	static int compte(String base, String requete, Object... params) throws SQLException {
		try (Connection cnx = connexion(base); PreparedStatement ps = cnx.prepareStatement(requete)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	static void execute(String base, String requete, Object... params) throws SQLException {
		try (Connection cnx = connexion(base); PreparedStatement ps = cnx.prepareStatement(requete)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	/** main runs the exchange loop on its own thread until the loop is asked to stop. */
	static Thread demarre(String... args) {
		MainM4UCLient.tacheEchangesASP = null;
		MainM4UCLient.checkIsRunning = false; // left set by an earlier -checkIsRunning run in this JVM
		Thread programme = new Thread(() -> {
			try {
				MainM4UCLient.main(args);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		programme.setDaemon(true);
		programme.start();
		return programme;
	}

	static void arrete(Thread programme) throws Exception {
		if (programme != null) {
			attend(60, () -> MainM4UCLient.tacheEchangesASP != null);
			MainM4UCLient.tacheEchangesASP.dmdStop();
			programme.join(30000);
		}
	}

	/** Waits up to the given seconds for the condition. */
	static boolean attend(int secondes, Condition condition) throws Exception {
		long fin = System.currentTimeMillis() + secondes * 1000L;
		while (System.currentTimeMillis() < fin) {
			if (condition.vraie()) {
				return true;
			}
			Thread.sleep(200);
		}
		return condition.vraie();
	}

	interface Condition {
		boolean vraie() throws Exception;
	}
}
