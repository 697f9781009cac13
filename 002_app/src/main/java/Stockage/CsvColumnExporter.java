/*
 * Writes every row of a ResultSet to a UTF-8 file as comma-separated values. Each value is
 * formatted with formatValue of a new SGBD of the given type, and carriage returns and line feeds
 * are escaped as \r and \n. One column, chosen by its name, can be given the same fixed value on
 * every row.
 */
package Stockage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CsvColumnExporter {

  // Écrit chaque ligne du ResultSet séparée par des virgules ; la colonne columnReplace prend la valeur columnValue
  public static void exportColumnReplaced(SGBD.TypeSGBD type, ResultSet rs, String fileName, String columnReplace, String columnValue) throws IOException, SQLException {
    SGBD sgbd = SGBD.getNew(type);
    try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
      ResultSetMetaData rsMetaData = rs.getMetaData();
      int columnCount = rsMetaData.getColumnCount();

      // Stays -1 when columnReplace is null or matches no column name, and then no column is
      // replaced.
      int columnIndexDoublon = -1;
      if (columnReplace != null) {
        for (int i = 1; i <= columnCount; i++) {
          String columnName = rsMetaData.getColumnName(i);
          if (columnReplace.equals(columnName)) {
            columnIndexDoublon = i;
            break;
          }
        }
      }
      // Rewinds the cursor so that rows already read by the caller are exported too. JDBC rejects
      // this on a forward-only ResultSet.
      rs.beforeFirst();
      while (rs.next()) {
        StringBuilder line = new StringBuilder();
        for (int j = 1; j <= columnCount; j++) {
          String sv;
          if (columnIndexDoublon == j) {
            sv = columnValue;
          } else {
            sv = sgbd.formatValue(rs.getObject(j));
            sv = sv.replace("\r", "\\r").replace("\n", "\\n");
          }
          line.append(sv);
          line.append(',');
        }
        // Drops the comma appended after the last column, so a,b, becomes a,b.
        line.deleteCharAt(line.length() - 1);
        line.append("\n");
        out.append(line);
      }
    }
  }

}
