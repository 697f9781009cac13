/*
 * Appends one insert statement per ResultSet row to a UTF-8 SQL file. The table and column names
 * come from the structure read from the result set, in square brackets. Values come from the
 * SGBD's formatValue with CR and LF escaped, and each line then passes through convertBrackets of
 * that SGBD.
 */
package Stockage;

import Datas.Data;
import Datas.DataStructure;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Utilitaire d'export ResultSet vers fichier SQL contenant des inserts
 */
public class SqlInsertExporter {

  public static void exportInserts(SGBD sgbd, ResultSet rs, String path) throws IOException, SQLException {
    // A result set with no rows, or one already moved past its start, writes nothing and never
    // opens the file.
    if (rs.isBeforeFirst()) {
      try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8")) {
        writeInserts(sgbd, rs,out);
      }
    }
  }

  private static void writeInserts(SGBD sgbd, ResultSet rs, OutputStreamWriter out) throws IOException, SQLException {
    DataStructure datas = sgbd.readStructure(rs, null, false);
    String tableName = datas.getNom();

    StringBuilder s = new StringBuilder();
    for (Data cf : (Iterable<Data>) datas) {
      cf.setAutoInc(false);
      s.append(String.format("[%s],", cf.getColumnName()));
    }
    // Skipped when there is no column. Columns id and nom give insert into [t] ([id],[nom])
    // values(...);
    if (s.length() > 1) {
      s.deleteCharAt(s.length() - 1);
      String startInsert = String.format("insert into [%s] (%s) values(", tableName, s);
      int columnCount = rs.getMetaData().getColumnCount();

      // Rewinds the cursor, which requires a scrollable ResultSet.
      rs.beforeFirst();
      while (rs.next()) {

        StringBuilder line = new StringBuilder(startInsert);
        for (int j = 1; j <= columnCount; j++) {
          String sv = sgbd.formatValue(rs.getObject(j));
          // Échappe les retours à la ligne
          sv = sv.replace("\r", "\\r").replace("\n", "\\n");
          line.append(sv);
          line.append(',');
        }
        line.deleteCharAt(line.length() - 1);
        line.append(");\r\n");
        // Convert Bracket
        out.append(sgbd.convertBrackets(line.toString()));
      }

    }
  }
}
