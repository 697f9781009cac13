/*
 * Exports a query result to a UTF-8 file as tab-separated lines, writing null as \N and escaping
 * backslash, CR, LF and tab. Strings and dates are written as they are, and other values go
 * through formatValue of a new SGBD of the destination type. The column structure is read from the
 * first result set and returned, while nbValue counts the rows written.
 */
package Stockage;

import Datas.DataStructure;
import Datas.ObjectHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryExporter {

  // Exporte le résultat de selectQuery dans exportFile, valeurs séparées par des tabulations
  public static DataStructure exportQuery(SGBD initialSgbd, String selectQuery, SGBD.TypeSGBD typeDest, String exportFile, ObjectHolder nbValue)
          throws IOException, SQLException {
    // A MySQL source is read in pages of readChunkSize rows using LIMIT offset,count. Any other
    // source is read with a single query.
    boolean internalMySql = initialSgbd.type == SGBD.TypeSGBD.MySQL;
    int readChunkSize = 1000;
    ResultSet rs = null;
    DataStructure structure = null;

    nbValue.value = 0;
    SGBD sgbd = SGBD.getNew(typeDest);

    try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(exportFile), "UTF-8")) {

      int columnCount = 0;
      int offset = 0;
      while (true) {
        if (internalMySql) {
          if (rs != null) {
            initialSgbd.closeResultSet(rs);
          }
          // lecture par blocs, sans orderby
          rs = initialSgbd.queryFormatted("%s LIMIT %d,%d", selectQuery, offset, readChunkSize);
          offset += readChunkSize;
        } else {
          rs = initialSgbd.runQuery(selectQuery);
        }
        if (structure == null) {
          String initTablename = initialSgbd.extractTableName(selectQuery);
          structure = initialSgbd.readStructure(rs, initTablename, false);
          columnCount = structure.size();
        }
        // eof records whether this page was empty, and it decides below whether the loop goes on.
        boolean eof = !rs.next();
        if (!eof) {
          do {
            StringBuilder line = new StringBuilder();
            for (int j = 1; j <= columnCount; j++) {
              Object obj = rs.getObject(j);
              String sv;
              if (obj == null) {
                // \N is written for null and is left unescaped, whereas a literal backslash in a
                // value is doubled.
                sv = "\\N";
              } else if (obj instanceof String) {
                sv = String.valueOf(obj);
              } else if (obj instanceof Date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sv = sdf.format(obj);
              } else {
                sv = sgbd.formatValue(obj);
              }
              // Échappe les barres obliques inverses, les retours à la ligne et les tabulations
              sv = obj == null ? sv : sv.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
              line.append(sv);
              // Every value, the last one included, is followed by a tab.
              line.append('\t');
            }
            line.append("\n");
            out.append(line);
            // nbValue.value must hold an Integer. It was reset to 0 above and grows by one for
            // each line written.
            nbValue.value = (Integer) nbValue.value + 1;
          } while (rs.next());
        }
        initialSgbd.closeResultSet(rs);
        // MySQL : on continue tant que le bloc lu n'est pas vide
        if (internalMySql && !eof){
          continue;
        } else if (!internalMySql){
          break;
        } else {
          break;
        }
      }
    }
    return structure;

  }
}
