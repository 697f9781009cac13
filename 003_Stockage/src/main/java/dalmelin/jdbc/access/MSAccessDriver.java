package dalmelin.jdbc.access;

/**
 * Placeholder for the project's Access JDBC driver, which is not in the sources yet (a later
 * issue brings it in with the desktop's import and export). Nothing is registered: opening an
 * Access database fails with the DriverManager's "No suitable driver".
 */
public class MSAccessDriver {

	public static int register() {
		return 0;
	}
}
