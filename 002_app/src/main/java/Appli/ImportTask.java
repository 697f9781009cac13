/*
 * Copies rows from a source database, described by a stored import format, into a table of the
 * main database as a background task. The constructor opens a private ImportDao on the main
 * database. run calls prepareImport, which opens the source connection, builds the select clause
 * and the insert or LOAD DATA prefixes, and reserves counter values. run then opens the result set
 * that one row writer consumes, chosen by the import type and the main database type. The writers
 * share resultSet, columnCount, the email and phone column positions, rowIndex and importedCount,
 * and they advance progress per row.
 */
package Appli;

import Datas.Data;
import Datas.Datas_2;
import Datas.DetailFormatImport;
import Datas.DetailStructureTable;
import Datas.EnumTypeImport;
import Datas.ImportFormat;
import Datas.ParamsAppliM4UClient;

import IHM.MessageBox;

import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import Langues.Trd;

import Internet.InternetFct;

import Lib.FileFct;
import Lib.StringFct;
import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import com.mysql.cj.jdbc.JdbcStatement;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportTask extends TacheRun {

  /**
   * Private ImportDao built from the caller's store in the constructor; it supplies mainDb and is
   * closed at the end of run.
   */
  private final ImportDao store;
  private String tableName;
  /**
   * Value reserved from the "Indice Import" counter in prepareImport. It stays -1 until then,
   * which tells run whether there are rows to delete after a stop or a failure.
   */
  private int importId = -1;
  private String selectClause;
  private String insertPrefix;
  /**
   * Set only when the main database is MySQL and the import is bounces or recipients; those rows
   * go through LOAD DATA LOCAL INFILE instead of single inserts.
   */
  private String loadDataPrefix;
  private String tempFilePath;
  /**
   * Fixed tab-separated leading fields written at the start of each LOAD DATA line: the import
   * index, followed for bounces by two copies of the current date.
   */
  private String linePrefix;
  private int columnCount = 0;
  /**
   * 1-based positions in the select list of the columns whose destination field is Email or
   * MobilePhone; -1 when the format maps no such field.
   */
  private int emailColumn = -1;
  private int phoneColumn = -1;
  private ResultSet resultSet;
  private SGBD importDb;
  private final int importIndex;
  private final SGBD mainDb;
  private final Datas_2 importSettings;
  /**
   * Last index handed out from a reserved counter range; each row pre-increments it before use.
   */
  private int rowIndex;
  private int importedCount;
  private EnumTypeImport importType;

  /**
   * Throws SQL or class-loading errors from opening the private ImportDao; the destination table
   * name comes from the import settings' name.
   */
  ImportTask(String pTitle, String pDescription, EnumTypeImport pType, int pImportIndex, Datas_2 pImport, ImportDao pStore) throws SQLException, ClassNotFoundException {
    super(pTitle, pDescription);
    store = new ImportDao(pStore, true);
    mainDb = store.getSGBD();
    importIndex = pImportIndex;
    importType = pType;
    importSettings = pImport;
    tableName = importSettings.getNom();
  }

  @Override
  public void run() {
    try {
      super.run();
      // Must come first: it opens importDb and builds selectClause, and the next line needs both.
      prepareImport();
      resultSet = importDb.ouvreQuery(selectClause);
      // The MySQL branches use the bulk paths, which need loadDataPrefix and linePrefix; those are
      // built only for a MySQL main database, so other database types insert row by row.
      switch (importType) {
        case ImportBounces:
          if (mainDb.typeSGBD == TypeSGBD.MySQL) {
            writeRowsToFile();
          } else {
            insertDomainRows();
          }
          break;
        case ImportDestinataires:
          if (mainDb.typeSGBD == TypeSGBD.MySQL) {
            bulkLoadRows();
          } else {
            insertRows();
          }
          break;
        case ImportDomainesAExclure:
          insertDomainRows();
          break;
        case ImportListeRougeDossier:
        case ImportListeRougeGlobale:
          insertRedListRows();
          break;
        default:
          break;
      }
      // A stop leaves a partial import, so its rows are deleted by import index; when the loop
      // finishes without a stop, the rows are kept.
      if (importId != -1) {
        if (stopDmd) {
          store.supprimeImport(tableName, importId, false, null);
        }
      }
    } catch (SQLException | IOException e) {
      Logger.getLogger(ImportTask.class.getName()).log(Level.SEVERE, null, e);
      addDefaut(e.getMessage());
      // importId is set only once prepareImport reaches the counter, so a failure before that
      // point has no rows to delete.
      if (importId != -1) {
        store.supprimeImport(tableName, importId, false, null);
      }
    } finally {
      // importDb stays null when prepareImport fails before the source connection is created.
      if (importDb != null) {
        importDb.fermeQuery(resultSet);
      }
    }
    if (importDb != null) {
      importDb.close();
    }
    if (store != null)
      store.close();
  }

  @Override
  public void dmdStop() {
    // The row loops check stopDmd before reading each next row.
    super.dmdStop();
  }

  /**
   * Starts the task on its own thread and shows a progress dialog for it. Returns true only when
   * the dialog's initLayout returns true and no fault was recorded. A fault recorded during
   * construction skips the start, and the first recorded fault is shown in a message box.
   */
  public static boolean runImportWithDialog(Window pParent, EnumTypeImport pType, int pImportIndex, String pTitle, Datas_2 pImport, ImportDao pStore) throws SQLException, ClassNotFoundException {
    String description = "";
    boolean errorFree = false;
    ImportTask importTask = new ImportTask(pTitle, description, pType, pImportIndex, pImport, pStore);
    importTask.setAfficherCompteur(true);
    if (importTask.getListeDefauts().isEmpty()) {
      importTask.start();
      TaskProgressDialog dialog = new TaskProgressDialog(pParent, new TacheRun[]{importTask});
      if (dialog.initLayout() && importTask.getListeDefauts().isEmpty()) {
        errorFree = true;
        String message = Trd.getStrAppFormat("xEnrImporte", importTask.getImportedCount());
        // With fewer than two records, the plural is dropped by removing "s" before a space in the
        // translated message.
        message = importTask.getImportedCount() < 2 ? message.replace("s ", " ") : message;
        MessageBox.showMessage(pParent, message);
      }
    }
    if (importTask.getListeDefauts().size() > 0) {
      MessageBox.showMessage(pParent, importTask.getListeDefauts().get(0), 0);
    }
    return errorFree;
  }

  /**
   * Reads the import format and its field mappings and opens the source connection. For recipient
   * imports it first makes sure each mapped field exists in the destination table structure. It
   * then builds selectClause, insertPrefix, loadDataPrefix and linePrefix, records the email and
   * phone positions, reserves the import index and the row counters, and sets the progress maximum
   * to the source row count.
   */
  private void prepareImport() throws SQLException {
    ImportFormat importFormat = mainDb.getDatasSGBD(new ImportFormat().importIndex.set(importIndex));
    ArrayList<DetailFormatImport> importFormatTables = mainDb.getDatasListSGBD(DetailFormatImport.class, "[Indice Import]=" + importIndex);

    // The connection settings, including the database type, server and SSL flag, come from the
    // import format row.
    importDb = SGBD.getNew(TypeSGBD.valueOfNotCaseSensitive(importFormat.sgbdType.get()), importFormat.server.get(), importFormat.databaseName.get()
            , importFormat.user.get(), importFormat.password.get(), null, false, "ro", importFormat.useSsl.get(), true);
    if (importType == EnumTypeImport.ImportDestinataires) {
      try {
        Integer idList = store.getIdStructureTable(tableName);
        // A field missing from the settings is added to the structure table with the format's size
        // and type. A field that exists is only widened, never shrunk, and an Email field is not
        // resized.
        for (DetailFormatImport importFormatTable : importFormatTables) {
          Data<?> field = importSettings.getData(importFormatTable.nomChampDestinataire.get());
          if (field == null) {
            DetailStructureTable tableFieldDescriptor = new DetailStructureTable(idList);
            tableFieldDescriptor.nomChamp.set(importFormatTable.nomChampDestinataire.get());
            tableFieldDescriptor.taille.set(importFormatTable.taille);
            tableFieldDescriptor.type.set(importFormatTable.type);
            mainDb.insert(tableFieldDescriptor);
          } else {
            DetailStructureTable tableFieldDescriptor = new DetailStructureTable();
            tableFieldDescriptor = mainDb.getDatasSGBD(tableFieldDescriptor.idStructureTable.set(idList)
                    , tableFieldDescriptor.nomChamp.set(field.nom()));
            if (tableFieldDescriptor != null && importFormatTable.taille.get() > tableFieldDescriptor.taille.get() && !importFormatTable.nomChampDestinataire.get().equals("Email")) {
              tableFieldDescriptor.taille.set(importFormatTable.taille);
              mainDb.update(tableFieldDescriptor);
            }
          }
        }
        store.verificationCreationTDestinataires(new ParamsAppliM4UClient(store), ParamsAppliM4UClient.messageEnCoursStatic);
      } catch (IOException | SQLException e) {
        addDefaut(e.getMessage());
      }
    }
    selectClause = "select ";
    tempFilePath = FileFct.getCheminEtNomFichierTmp();
    switch (importType) {
      case ImportBounces:
        insertPrefix = String.format("insert into [%s] ([Indice Import],[UsedDate],[Date]", tableName);
        if (mainDb.typeSGBD == TypeSGBD.MySQL) {
          loadDataPrefix = String.format("LOAD DATA LOCAL INFILE %s INTO TABLE [%s] CHARACTER SET UTF8 ([Indice Import],[UsedDate],[Date] ", mainDb.convertSQLTxt(tempFilePath), tableName);
        }
        break;
      case ImportDestinataires:
        insertPrefix = String.format("insert into [%s] ([Indice Import],[Indice Auto]", tableName);
        if (mainDb.typeSGBD == TypeSGBD.MySQL) {
          loadDataPrefix = String.format("LOAD DATA LOCAL INFILE '' INTO TABLE [%s] CHARACTER SET UTF8 ([Indice Import],[Indice Auto] ", tableName);
        }
        break;
      case ImportDomainesAExclure:
        insertPrefix = String.format("insert into [%s] ([Indice Message],[Date],[Indice Import]", tableName);
        break;
      case ImportListeRougeDossier:
      case ImportListeRougeGlobale:
        insertPrefix = String.format("insert into [%s] ([Indice Import],[IdDossier],[Indice]", tableName);
        break;
      default:
        break;
    }
    // Each mapped source column is appended to the select list and its destination column to
    // insertPrefix in the same order, so select column i lands in statement parameter i+1 or in
    // tab field i. Example: mappings Nom then Email give "select [Nom],[Email]" and emailColumn 2.
    int index = 1;
    for (DetailFormatImport importFormatTable : importFormatTables) {
      selectClause += String.format("[%s],", importFormatTable.nomChampImport.get());
      insertPrefix += String.format(",[%s]", importFormatTable.nomChampDestinataire.get());
      if (store.getSGBD().typeSGBD == TypeSGBD.MySQL) {
        loadDataPrefix += String.format(",[%s]", importFormatTable.nomChampDestinataire.get());
      }
      if (importFormatTable.nomChampDestinataire.get().equals("Email")) {
        emailColumn = index;
      }
      if (importFormatTable.nomChampDestinataire.get().equals("MobilePhone")) {
        phoneColumn = index;
      }
      index++;
    }
    Datas_2 importFields = importDb.getStructureTable(importFormat.sourceTable.get(), false);
    String filter = store.buildFilterClause(importFields, importIndex);
    if (!StringFct.isNullOrEmpty(filter)) {
      filter = " where " + filter;
    }
    columnCount = importFormatTables.size();
    // Removes the trailing comma left by the loop.
    selectClause = selectClause.substring(0, selectClause.length() - 1);
    // Reserved once per run, so every row of this import shares the same import index.
    importId = store.incrementeChampCompteur("Indice Import");
    selectClause += String.format(" from [%s]%s", importFormat.sourceTable.get(), filter);
    // The row count sets the progress maximum and the size of the recipient and red-list counter
    // ranges reserved below.
    int rowCount = importDb.countSQL(selectClause);
    setProgressMax(rowCount);
    String date = mainDb.convertSQLTxt(new Date());
    // Closes each prefix with its fixed leading values, so the row writers only append the mapped
    // values and the closing parenthesis.
    switch (importType) {
      case ImportBounces:
        if (mainDb.typeSGBD == TypeSGBD.MySQL) {
          // Single quotes are stripped so the date is written as plain text in the load file.
          String fileDate = date.replace("'", "");
          loadDataPrefix += ")";
          linePrefix = String.format("%d\t%s\t%s\t", importId, fileDate, fileDate);
        }
        insertPrefix += String.format(") values (%d,%s,%s", importId, date, date);
        break;
      case ImportDestinataires:
        if (mainDb.typeSGBD == TypeSGBD.MySQL) {
          loadDataPrefix += ",[Domaine])";
          linePrefix = String.format("%d\t", importId);
        } else {
          // Without MySQL the prefix ends with "values (importId,", and insertRows appends the
          // first placeholder for the row index.
          insertPrefix += String.format(",[Domaine]) values (%d,", importId);
        }
        // incrementeChampCompteur returns the last reserved index, so rows get rowIndex+1
        // onward. Example: 100 rows and a return of 1100 give rowIndex 1000 and indexes 1001 to
        // 1100.
        rowIndex = store.incrementeChampCompteur("Indice Destinataire", rowCount) - rowCount;
        break;
      case ImportDomainesAExclure:
        insertPrefix += String.format(") values (-1,%s,%d", date, importId);
        break;
      case ImportListeRougeDossier:
      case ImportListeRougeGlobale:
        // The prefix contains [Date] only when a mapping targets it; otherwise [Date] is inserted
        // after [Indice Import] and the current date is added to the fixed values.
        if (insertPrefix.contains("[Date]")) {
          insertPrefix += String.format(") values (%d,%d,", importId, importSettings.getData("IdDossier").getInteger());
        } else {
          insertPrefix = insertPrefix.replace("[Indice Import],", "[Indice Import],[Date],");
          insertPrefix += String.format(") values (%d,%s,%d,", importId, date, importSettings.getData("IdDossier").getInteger());
        }
        // Same reservation as for recipients: rows get indexes rowIndex+1 to rowIndex+rowCount.
        rowIndex = store.incrementeChampCompteur("Indice Liste Rouge", rowCount) - rowCount;
        break;
      default:
        break;
    }
  }

  /**
   * Inserts recipients one by one through a prepared statement. Parameter 1 is the row index,
   * mapped column i goes to parameter i+1, and the domain goes to parameter columnCount+2; with
   * three mapped columns that makes five placeholders.
   */
  private void insertRows() throws SQLException {
    StringBuilder sql = new StringBuilder(insertPrefix);
    sql.append("?");
    for (int i = 1; i <= columnCount; i++) {
      sql.append(",?");
    }
    sql.append(",?)");
    try (PreparedStatement statement = mainDb.getConnection().prepareStatement(mainDb.convertSQLRequete(sql.toString()))) {
      while (resultSet.next() && !stopDmd) {
        String email = "";
        String domain = "";
        String phone = "";
        // The index is used up even by rows skipped below, so skipped rows leave gaps in the
        // range.
        statement.setInt(1, ++rowIndex);
        for (int i = 1; i <= columnCount; i++) {
          Object value = resultSet.getObject(i);
          if (i == emailColumn) {
            if (value != null) {
              email = sanitizeText(String.valueOf(value));
              domain = InternetFct.extractDomainNameFromEmail(email);
            }
            statement.setObject(i + 1, email);
          } else if (i == phoneColumn) {
            if (value != null) {
              phone = NoTelephone.formateChiffresSeulement(String.valueOf(value));
            }
            statement.setObject(i + 1, phone);
          } else {
            statement.setObject(i + 1, value);
          }
        }
        statement.setObject(columnCount + 2, domain);
        // Rows with neither an email nor a phone are not inserted, but they still advance the
        // progress.
        if (!email.isEmpty() || !phone.isEmpty()) {
          statement.execute();
          importedCount++;
        }
        progress++;
      }
    }
  }

  /**
   * Builds the whole load text in memory, one tab-separated line per row: linePrefix, the row
   * index, each mapped value and the domain. It hands that text to the MySQL driver as the
   * local-infile stream for the LOAD DATA statement, then detaches the stream.
   */
  private void bulkLoadRows() throws SQLException {
    StringBuilder data = new StringBuilder();
    while (resultSet.next() && !stopDmd) {
      data.append(linePrefix);
      data.append(++rowIndex).append("\t");
      String email = "";
      String domain = "";
      String phone = "";
      for (int i = 1; i <= columnCount; i++) {
        Object value = resultSet.getObject(i);
        if (emailColumn == i) {
          if (value != null) {
            email = sanitizeText(String.valueOf(value));
            domain = InternetFct.extractDomainNameFromEmail(email);
          }
          data.append(email);
        } else if (i == phoneColumn) {
          if (value != null) {
            phone = NoTelephone.formateChiffresSeulement(String.valueOf(value));
          }
          data.append(phone);
        } else {
          // \N is the LOAD DATA marker for SQL NULL; other values are escaped so that embedded
          // tabs or newlines do not split fields or lines.
          data.append(value == null ? "\\N" : escapeLoadField(String.valueOf(value)));
        }
        data.append("\t");
      }
      data.append(domain).append("\n");
      // importedCount counts only rows that have an email or a phone.
      if (!email.isEmpty() || !phone.isEmpty()) {
        importedCount++;
      }
      progress++;
    }
    // The progress counter is reset and hidden while the single bulk statement runs, because that
    // statement reports no per-row progress.
    progress = 0;
    setProgressMax(0);
    setAfficherCompteur(false);
    ByteArrayInputStream inputStream = new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8));
    ((JdbcStatement) mainDb.getStatement()).setLocalInfileInputStream(inputStream);
    mainDb.execSQL(loadDataPrefix);
    ((JdbcStatement) mainDb.getStatement()).setLocalInfileInputStream(null);
  }

  /**
   * Builds and runs one literal insert per row, with values quoted by convertSQLTxt. The email is
   * lowercased with its spaces removed, and the phone goes through formateChiffresSeulement. A row
   * whose insert fails is printed to standard error and skipped, so it is not counted and does not
   * stop the loop.
   */
  private void insertRedListRows() throws SQLException {
    while (resultSet.next() && !stopDmd) {
      StringBuilder sql = new StringBuilder(insertPrefix).append(String.valueOf(++rowIndex));
      for (int i = 1; i <= columnCount; i++) {
        Object value = resultSet.getObject(i);
        if (emailColumn == i && value != null) {
          String email = ((String) value).toLowerCase().replace(" ", "");
          sql.append(',').append(mainDb.convertSQLTxt(email));
        } else if (i == phoneColumn) {
          String phone = "";
          if (value != null) {
            phone = NoTelephone.formateChiffresSeulement(String.valueOf(value));
          }
          sql.append(',').append(mainDb.convertSQLTxt(phone));
        } else {
          sql.append(',').append(mainDb.convertSQLTxt(value));
        }
      }
      sql.append(')');
      try {
        mainDb.execSQL(sql.toString());
        importedCount++;
      } catch (SQLException e) {
        System.err.println(e.getMessage());
      }
      progress++;
    }
  }

  /**
   * Same per-row literal inserts as the red list, but with no row index and no phone handling,
   * since the prefix already ends with the fixed values; a failing row is printed to standard
   * error and skipped.
   */
  private void insertDomainRows() throws SQLException {
    while (resultSet.next() && !stopDmd) {
      StringBuilder sql = new StringBuilder(insertPrefix);
      for (int i = 1; i <= columnCount; i++) {
        Object value = resultSet.getObject(i);
        if (emailColumn == i && value != null) {
          String email = ((String) value).toLowerCase().replace(" ", "");
          sql.append(',').append(mainDb.convertSQLTxt(email));
        } else {
          sql.append(',').append(mainDb.convertSQLTxt(value));
        }
      }
      sql.append(')');
      try {
        mainDb.execSQL(sql.toString());
        importedCount++;
      } catch (SQLException e) {
        System.err.println(e.getMessage());
      }
      progress++;
    }
  }

  /**
   * Writes bounce rows as tab-separated lines to the temporary file, then runs the LOAD DATA
   * statement that names that file. The finally blocks run the load even when reading rows fails,
   * and delete the file even when the load fails.
   */
  private void writeRowsToFile() throws IOException, SQLException {
    StringBuilder record = new StringBuilder(50);
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFilePath), "utf-8"))) {
      while (resultSet.next() && !stopDmd) {
        record.setLength(0);
        record.append(linePrefix);
        String email = "";
        String phone = "";
        for (int i = 1; i <= columnCount; i++) {
          Object value = resultSet.getObject(i);
          if (emailColumn == i) {
            if (value != null) {
              email = sanitizeText(String.valueOf(value));
            }
            record.append(email);
          } else if (i == phoneColumn) {
            if (value != null) {
              phone = NoTelephone.formateChiffresSeulement(String.valueOf(value));
            }
            record.append(phone);
          } else {
            record.append(value == null ? "\\N" : escapeLoadField(String.valueOf(value)));
          }
          record.append("\t");
        }
        record.append("\n");
        try {
          writer.write(record.toString());
          // A line that fails to write is printed to standard error and not counted.
          importedCount++;
        } catch (IOException e) {
          System.err.println(e.getMessage());
        }
        progress++;
      }
      progress = 0;
      setProgressMax(0);
      setAfficherCompteur(false);
    } finally {
      try {
        mainDb.execSQL(loadDataPrefix);
      } finally {
        FileFct.deleteFile(tempFilePath);
      }
    }
  }

  private int getImportedCount() {
    return importedCount;
  }

  /**
   * The backslash is escaped first, so the backslashes added for tab, newline and carriage return
   * are not doubled again; a value holding a tab becomes a backslash followed by t.
   */
  private static String escapeLoadField(String value) {
    return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
  }
  /**
   * Characters 0xC0–0xFF are replaced by mapAccent entries indexed from 0xC0; for example, 0xC9
   * uses entry 9. Printable ASCII is kept with A–Z lowercased and < and > turned into spaces. All
   * other characters are dropped and the result is trimmed.
   */
  private String sanitizeText(String input) {
    StringBuilder output = new StringBuilder();     // pour contenir le résultat de la fonction
    int length = input.length();
    for (int idx = 0; idx < length; idx++) {     // pour tous les caractères de la chaîne de départ
      char current = input.charAt(idx);     // caractère courant
      if (current >= (char) 0xC0 && current <= (char) 0xFF) {
        output.append(StringFct.mapAccent.get(current - 0xC0));     // caractère Latin-1 étendu : remplacé par l'entrée de la table
      } else if (current > (char) 31 && current < (char) 127) {
        if (current == '<' || current == '>') {
          output.append(" ");
        } else {
          if (current >= 'A' && current <= 'Z') {
            current += 32;     // passage en minuscules
          }
          output.append(current);
        }
      }
    }
    // Trimming also removes spaces produced from < or > at either end.
    return output.toString().trim();
  }
}
