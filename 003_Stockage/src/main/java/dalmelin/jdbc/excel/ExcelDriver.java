package dalmelin.jdbc.excel;

/**
 * Placeholder for the project's Excel JDBC driver, which is not in the sources yet (a later issue
 * brings it in with the desktop's import and export). Nothing is registered: opening a workbook
 * fails with the DriverManager's "No suitable driver".
 */
public class ExcelDriver {

	public static int register() {
		return 0;
	}
}
