/*
 * Data record that can hold an SGBD handle and forwards queries, result-set closing and
 * auto-commit changes to it.
 */
package Stockage;

import Datas.DataRecord;

import java.sql.ResultSet;

public class SgbdBackedData extends DataRecord {
	
	protected SGBD sgbd = null;

	public void setAutoCommit(boolean autoCommit) {
		if (sgbd != null)
			sgbd.closeResources(autoCommit, false);
	}

	public ResultSet executeQuery(String sql) {
		return sgbd.runQuery(sql);
	}
	
	public void closeResultSet(ResultSet rs) {
		sgbd.closeResultSet(rs);
	}

	public SGBD getSgbd() {
		return sgbd;
	}
}
