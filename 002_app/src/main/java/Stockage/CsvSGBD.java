/*
 * Provides an SGBD backed by the CsvJdbc driver, where a directory acts as the database and each
 * file in it acts as a table. The constructor derives the file extension and the field separator
 * from the path it is given. Tables are written directly as files rather than through SQL.
 * recreateTable writes the header line, bindInsert opens an appending writer on a ResultSet,
 * executeInsert writes the current row, and flush closes the writer. Row counts come from counting
 * the file's lines.
 */
package Stockage;

import Datas.Data;
import Datas.DataStructure;
import syslog.LoggerAppli;
import Tools.SqlQueryParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.SneakyThrows;
import org.relique.jdbc.csv.CsvDriver;

public class CsvSGBD extends SGBD {

  private BufferedWriter writer;
  int columnCount;
  private ResultSet resultSet;

  public CsvSGBD(String host, boolean direct) throws ClassNotFoundException, SQLException {
    // The driver works on a directory, so the parent directory of the given path becomes the host.
    // The path itself only supplies its extension and its first line.
    super("org.relique.jdbc.csv.CsvDriver", null, Tools.FileUtils.getParentDirectory(host), null, null, SGBD.TypeSGBD.CSV, null);
    // Extension du fichier ciblé
    String ext = Tools.FileUtils.getExtension(host);
    if (Tools.StringUtil.isNotEmpty(ext)) {
      // Stored with a leading dot: data.txt gives ".txt". csvPath and countQueryRows append it to
      // table names and fall back to ".csv" when it is absent.
      setProperty("fileExtension", (Object) ("." + ext));
    }
    detectSeparator(host);
    setBrackets();
    if (direct) {
      connect();
    }
  }

  @Override
  public int countQueryRows(String selectQuery) {
    int nbRecords = 0;
    String from = selectQuery;
    // Only a statement containing " from " is parsed. Otherwise the argument is taken as the table
    // name itself.
    if (selectQuery.toLowerCase().indexOf(" from ") != -1) {
      SqlQueryParser parser = new SqlQueryParser(selectQuery);
      from = parser.fromClause;
    }
    try {
      from = from.replace("[", "").replace("]", "");
      // Subtracts the header line, so a file of 11 lines gives 10 rows. Any failure is logged and
      // leaves 0, and a negative count is clamped to 0.
      nbRecords = Tools.FileUtils.countLines(host + from + initialize()) - 1;
    } catch (Exception ex) {
      LoggerAppli.log(ex);
    }
    return nbRecords < 0 ? 0 : nbRecords;
  }
  
  @Override
  protected String buildUrl(String libelle, String host) {
    return String.format("jdbc:relique:csv:%s", host);
  }

  @Override
  @SneakyThrows
  public void recreateTable(DataStructure structure, boolean newFile) {
    // When the file exists, newFile true deletes it and rewrites the header. Otherwise the file is
    // kept as it is, no header is written, and later inserts append to it.
    boolean doAdd = true;
    if (Tools.FileUtils.isFile(csvPath(structure.getNom()))) {
      if (newFile) {
        Tools.FileUtils.deleteFile(csvPath(structure.getNom()));
      }
      else{
         doAdd = false;
      }
    }
    if (doAdd) {
      StringBuilder headers = new StringBuilder();
      // The header is the column labels joined with ';' and ended by CRLF, the same layout as the
      // data lines.
      for (Data cf : (Iterable<Data>) structure) {
        headers.append(cf.getLibelle()).append(";");
      }
      if (headers.length() > 0) {
        headers = headers.deleteCharAt(headers.length() - 1);
      }
      try {
        Tools.FileUtils.writeText(csvPath(structure.getNom()), headers.append("\r\n").toString());
      } catch (IOException ex) {
        // @SneakyThrows lets this checked exception escape even though the method signature does
        // not declare it.
        throw new SQLException(ex.getMessage());
      }
    }
  }

  @Override
  public void bindInsert(DataStructure structure, ResultSet rs) throws FileNotFoundException {
    columnCount = structure.size();
    // Opens the file in append mode so rows follow the header. The writer stays open until flush.
    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath(structure.getNom()), true)));
    this.resultSet = rs;
  }

  @Override
  public void executeInsert() throws IOException, SQLException {
    StringBuilder csvLine = new StringBuilder();
    // Columns 1 to columnCount-1 are each followed by ';', and the last column is written on its
    // own, so three columns give a;b;c. columnCount comes from the structure, not from the
    // ResultSet metadata.
    for (int i = 1; i < columnCount; ++i) {
      csvLine.append(formatValue(resultSet.getObject(i)));
      csvLine.append(";");
    }
    if (columnCount > 0) {
      csvLine.append(formatValue(resultSet.getObject(columnCount)));
    }
    csvLine.append("\r\n");
    // Relies on bindInsert having set writer and resultSet, and on the caller having moved
    // resultSet onto the row to write.
    writer.write(csvLine.toString());
  }

  @Override
  public void flush() throws IOException {
    // Closing also flushes the buffered rows. bindInsert must be called again before any further
    // inserts.
    writer.close();
  }

  @Override
  public String formatDateTime(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(date);
  }

  @Override
  public String quote(String s) {
    if (s == null) {
      return "";
    }
    // Embedded double quotes are doubled, so a"b becomes "a""b", and null becomes an empty field.
    s = s.replace("\"", "\"\"");
    return '"' + s + '"';
  }

  @Override
  public String formatValue(Object obj) {
    String sv;
    if (obj instanceof String) {
      sv = quote((String) obj);
    } else if (obj instanceof Double) {
      sv = formatDouble((Double) obj);
    } else if (obj instanceof Boolean) {
      sv = formatBoolean((Boolean) obj);
    } else if (obj instanceof Date) {
      sv = formatDateTime((Date) obj);
    } else if (obj instanceof Float) {
      sv = formatFloat((Float) obj);
    } else if (obj instanceof BigDecimal) {
      sv = formatDecimal((BigDecimal) obj);
    } else {
      sv = obj == null ? "" : obj.toString();
    }
    return sv;
  }

  private String csvPath(String tableName) {
    // With host /d and table t, this gives /d/t.csv when no extension property is set.
    return host + File.separator + tableName + initialize();
  }

  private String initialize() {
    return getProperty("fileExtension", ".csv");
  }

  // Choisit ";" comme séparateur s'il semble plus fréquent que "," dans le fichier
  private void detectSeparator(String txtFile) {
    if (Tools.FileUtils.isFile(txtFile)) {
      try {
        String s = Tools.FileUtils.readFirstLine(txtFile);
        if (Tools.StringUtil.isNotEmpty(s)) {
          // Compares how many quoted fields end before '",' versus '";'. For "a";"b";"c" the split
          // on '";' gives 3 pieces against 1 for '",', so ';' wins.
          int nbcomma = s.split("\",").length;
          int ncv = s.split("\";").length;
          if (ncv > nbcomma) {
            setProperty("separator", (Object) ";");
          } else if (nbcomma == 1) {
            if (s.split(";").length > 1) {
              setProperty("separator", (Object) ";");
            }
          }
        }
      } catch (Exception ex) {
        LoggerAppli.log(ex);
      }
    } else {
      // A path that is not an existing file gets ';', which matches the separator written by
      // recreateTable and executeInsert.
      setProperty("separator", (Object) ";");
    }
  }

  private void setBrackets() {
    // Identifiers are quoted with square brackets, which countQueryRows strips before building a
    // file name.
    openQuote = '[';
    closeQuote = ']';
  }
}
