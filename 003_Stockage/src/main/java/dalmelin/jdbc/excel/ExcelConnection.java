package dalmelin.jdbc.excel;

import java.sql.Connection;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Placeholder for the connection of the project's Excel JDBC driver (see ExcelDriver): the
 * workbook behind it.
 */
public abstract class ExcelConnection implements Connection {
	protected Workbook wb;

	public Workbook getWB() {
		return wb;
	}

	public void setWB(Workbook wb_) {
		wb = wb_;
	}
}
