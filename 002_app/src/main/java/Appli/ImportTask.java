package Appli;

import Datas.Data;
import Datas.DataTable;
import Datas.ImportFormat;
import Datas.ImportFormatTable;
import Datas.ImportType;
import Datas.Parameters;
import Datas.TableFieldDescriptor;

import IHM.MessageDialog;
import IHM.TaskProgressDialog;

import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import Langues.Trd;

import app.util.BackgroundTask;
import app.util.FileUtils;
import app.util.StringUtil;

import mail.WebUtils;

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

/**
 * Copies rows from an external database into tableName. Every row is tagged with one importId so
 * that a cancelled or failed import can be deleted as a whole.
 */
public class ImportTask extends BackgroundTask {

  private final ImportDao store;
  private String tableName;
  private int importId = -1;
  private String selectClause;
  private String insertPrefix;
  private String loadDataPrefix;
  private String tempFilePath;
  private String linePrefix;
  private int columnCount = 0;
  private int emailColumn = -1;
  private int phoneColumn = -1;
  private ResultSet resultSet;
  private SGBD importDb;
  private final int importIndex;
  private final SGBD mainDb;
  private final DataTable importSettings;
  private int rowIndex;
  private int importedCount;
  private ImportType importType;

  private ImportTask(String pTitle, String pDescription, ImportType pType, int pImportIndex, DataTable pImport, ImportDao pStore) throws SQLException {
    super(pTitle, pDescription);
    // run closes this wrapper store, never pStore.
    store = new ImportDao(pStore, true);
    mainDb = store.getSgbd();
    importIndex = pImportIndex;
    importType = pType;
    importSettings = pImport;
    tableName = importSettings.getNom();
  }

  @Override
  public void run() {
    try {
      super.run();
      // prepareImport must run first: it opens importDb and builds selectClause.
      prepareImport();
      resultSet = importDb.runQuery(selectClause);
      switch (importType) {
        case ImportBounces:
          if (mainDb.type == TypeSGBD.MySQL) {
            writeRowsToFile();
          } else {
            insertDomainRows();
          }
          break;
        case ImportDestinataires:
          if (mainDb.type == TypeSGBD.MySQL) {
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
      // A stopped import removes the rows it had already added under importId.
      if (importId != -1) {
        if (stopped) {
          store.deleteImport(tableName, importId, false, null);
        }
      }
    } catch (SQLException | ClassNotFoundException | IOException e) {
      Logger.getLogger(ImportTask.class.getName()).log(Level.SEVERE, null, e);
      addItem(e.getMessage());
      // On failure, rows already tagged with importId are removed and the message is kept for the
      // dialog.
      if (importId != -1) {
        store.deleteImport(tableName, importId, false, null);
      }
    } finally {
      if (importDb != null) {
        importDb.closeResultSet(resultSet);
      }
    }
    // importDb is closed only after its result set has been closed in finally.
    if (importDb != null) {
      importDb.close();
    }
    if (store != null)
      store.close();
  }

  @Override
  public void cancel() {
    super.cancel();
  }

  public static boolean runImportWithDialog(Window pParent, ImportType pType, int pImportIndex, String pTitle, DataTable pImport, ImportDao pStore) throws SQLException {
    String description = "";
    boolean errorFree = false;
    ImportTask importTask = new ImportTask(pTitle, description, pType, pImportIndex, pImport, pStore);
    importTask.setActive(true);
    if (importTask.getItems().isEmpty()) {
      importTask.start();
      TaskProgressDialog dialog = new TaskProgressDialog(pParent, new BackgroundTask[]{importTask});
      // Success needs the dialog to report completion and the task to have recorded no message.
      // Only the first recorded message is shown.
      if (dialog.initLayout() && importTask.getItems().isEmpty()) {
        errorFree = true;
        String message = Trd.getStrAppFormat("xEnrImporte", importTask.getImportedCount());
        // For 0 or 1 records, every "s " in the message becomes " ".
        message = importTask.getImportedCount() < 2 ? message.replace("s ", " ") : message;
        MessageDialog.showDialog(pParent, message);
      }
    }
    if (importTask.getItems().size() > 0) {
      MessageDialog.showDialog(pParent, importTask.getItems().get(0), 0);
    }
    return errorFree;
  }

  private void prepareImport() throws SQLException {
    ImportFormat importFormat = (ImportFormat) mainDb.loadByKeys(new Data[]{new ImportFormat().id.setModifiedValue(importIndex)});
    @SuppressWarnings("unchecked")
    ArrayList<ImportFormatTable> importFormatTables = mainDb.findAllFiltered(ImportFormatTable.class, "[Indice Import]=" + importIndex);

    importDb = SGBD.getNew(TypeSGBD.fromName(importFormat.sgbdType.get()), importFormat.server.get(), importFormat.databaseName.get()
            , importFormat.user.get(), importFormat.password.get(), null, false, "ro", importFormat.useSsl.get(), true);
    // For recipients, missing destination columns are created and too-small ones enlarged before
    // the schema refresh. Errors are recorded as items while the import goes on.
    if (importType == ImportType.ImportDestinataires) {
      try {
        Integer idList = store.getTableId(tableName);
        for (ImportFormatTable importFormatTable : importFormatTables) {
          Data field = importSettings.findData(importFormatTable.destinationFieldName.get());
          if (field == null) {
            TableFieldDescriptor tableFieldDescriptor = new TableFieldDescriptor(idList);
            tableFieldDescriptor.fieldName.setModifiedValue(importFormatTable.destinationFieldName.get());
            tableFieldDescriptor.size.setValueFrom(importFormatTable.size);
            tableFieldDescriptor.type.setValueFrom(importFormatTable.type);
            mainDb.insertRow(tableFieldDescriptor);
          } else {
            TableFieldDescriptor tableFieldDescriptor = new TableFieldDescriptor();
            tableFieldDescriptor = (TableFieldDescriptor) mainDb.loadByKeys(new Data[]{tableFieldDescriptor.tableId.setModifiedValue(idList)
                    , tableFieldDescriptor.fieldName.setModifiedValue(field.getColumnName())});
            // Sizes only grow, never shrink, and the Email column size is never changed here.
            if (tableFieldDescriptor != null && importFormatTable.size.get() > tableFieldDescriptor.size.get() && !importFormatTable.destinationFieldName.get().equals("Email")) {
              tableFieldDescriptor.size.setValueFrom(importFormatTable.size);
              mainDb.updateRow(tableFieldDescriptor);
            }
          }
        }
        store.updateSchema(new Parameters(store), Parameters.currentFolder);
      } catch (IOException | SQLException e) {
        addItem(e.getMessage());
      }
    }
    selectClause = "select ";
    tempFilePath = FileUtils.createTempFileName();
    switch (importType) {
      case ImportBounces:
        insertPrefix = String.format("insert into [%s] ([Indice Import],[UsedDate],[Date]", tableName);
        if (mainDb.type == TypeSGBD.MySQL) {
          loadDataPrefix = String.format("LOAD DATA LOCAL INFILE %s INTO TABLE [%s] CHARACTER SET UTF8 ([Indice Import],[UsedDate],[Date] ", mainDb.quote(tempFilePath), tableName);
        }
        break;
      case ImportDestinataires:
        insertPrefix = String.format("insert into [%s] ([Indice Import],[Indice Auto]", tableName);
        if (mainDb.type == TypeSGBD.MySQL) {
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
    // Starts at 1 so that emailColumn and phoneColumn match the 1-based ResultSet column numbers
    // used when copying rows.
    int index = 1;
    for (ImportFormatTable importFormatTable : importFormatTables) {
      selectClause += String.format("[%s],", importFormatTable.importFieldName.get());
      insertPrefix += String.format(",[%s]", importFormatTable.destinationFieldName.get());
      if (store.getSgbd().type == TypeSGBD.MySQL) {
        loadDataPrefix += String.format(",[%s]", importFormatTable.destinationFieldName.get());
      }
      if (importFormatTable.destinationFieldName.get().equals("Email")) {
        emailColumn = index;
      }
      if (importFormatTable.destinationFieldName.get().equals("MobilePhone")) {
        phoneColumn = index;
      }
      index++;
    }
    ArrayList<Data> importFields = importDb.readTableStructure(importFormat.sourceTable.get(), false);
    String filter = store.buildImportFilter(importFields, importIndex);
    if (!StringUtil.isEmptyOrNull(filter)) {
      filter = " where " + filter;
    }
    columnCount = importFormatTables.size();
    // Drops the trailing comma left by the column loop.
    selectClause = selectClause.substring(0, selectClause.length() - 1);
    // importId stays -1 until this point, so run only deletes rows once an id exists to tag them.
    importId = store.nextIndex("Indice Import");
    selectClause += String.format(" from [%s]%s", importFormat.sourceTable.get(), filter);
    int rowCount = importDb.countQueryRows(selectClause);
    setMaxItems(rowCount);
    String date = mainDb.formatDateTime(new Date());
    switch (importType) {
      case ImportBounces:
        if (mainDb.type == TypeSGBD.MySQL) {
          // The quotes are stripped so the date can be written as a bare tab-separated field.
          // Example linePrefix for id 42: "42\t<date>\t<date>\t".
          String fileDate = date.replace("'", "");
          loadDataPrefix += ")";
          linePrefix = String.format("%d\t%s\t%s\t", importId, fileDate, fileDate);
        }
        insertPrefix += String.format(") values (%d,%s,%s", importId, date, date);
        break;
      case ImportDestinataires:
        if (mainDb.type == TypeSGBD.MySQL) {
          loadDataPrefix += ",[Domaine])";
          linePrefix = String.format("%d\t", importId);
        } else {
          insertPrefix += String.format(",[Domaine]) values (%d,", importId);
        }
        // reserveIndexes is taken to return the last reserved index, so rows get rowIndex+1
        // onward. Example: 100 rows and a return of 1100 give rowIndex 1000 and indexes 1001 to
        // 1100.
        rowIndex = store.reserveIndexes("Indice Destinataire", rowCount) - rowCount;
        break;
      case ImportDomainesAExclure:
        insertPrefix += String.format(") values (-1,%s,%d", date, importId);
        break;
      case ImportListeRougeDossier:
      case ImportListeRougeGlobale:
        // [Date] is only present if a mapped destination field is named Date. Otherwise a [Date]
        // column holding the current time is spliced in after [Indice Import], and its value
        // follows importId.
        if (insertPrefix.contains("[Date]")) {
          insertPrefix += String.format(") values (%d,%d,", importId, importSettings.findData("IdDossier").getInteger());
        } else {
          insertPrefix = insertPrefix.replace("[Indice Import],", "[Indice Import],[Date],");
          insertPrefix += String.format(") values (%d,%s,%d,", importId, date, importSettings.findData("IdDossier").getInteger());
        }
        rowIndex = store.reserveIndexes("Indice Liste Rouge", rowCount) - rowCount;
        break;
      default:
        break;
    }
  }

  private void insertRows() throws SQLException {
    StringBuilder sql = new StringBuilder(insertPrefix);
    sql.append("?");
    for (int i = 1; i <= columnCount; i++) {
      sql.append(",?");
    }
    // Placeholder 1 is [Indice Auto], placeholders 2 to columnCount+1 are the mapped fields, and
    // the last is [Domaine]. This order must match insertPrefix.
    sql.append(",?)");
    try (PreparedStatement statement = mainDb.getConnection().prepareStatement(mainDb.convertBrackets(sql.toString()))) {
      while (resultSet.next() && !stopped) {
        String email = "";
        String domain = "";
        String phone = "";
        statement.setInt(1, ++rowIndex);
        for (int i = 1; i <= columnCount; i++) {
          Object value = resultSet.getObject(i);
          if (i == emailColumn) {
            if (value != null) {
              email = sanitizeText(String.valueOf(value));
              domain = WebUtils.getDomain(email);
            }
            statement.setObject(i + 1, email);
          } else if (i == phoneColumn) {
            if (value != null) {
              phone = PhoneNumbers.normalize(String.valueOf(value));
            }
            statement.setObject(i + 1, phone);
          } else {
            statement.setObject(i + 1, value);
          }
        }
        statement.setObject(columnCount + 2, domain);
        // Rows with neither an email nor a phone are not inserted but still advance progress.
        if (!email.isEmpty() || !phone.isEmpty()) {
          statement.execute();
          importedCount++;
        }
        progress++;
      }
    }
  }

  private void bulkLoadRows() throws SQLException {
    StringBuilder data = new StringBuilder();
    while (resultSet.next() && !stopped) {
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
            domain = WebUtils.getDomain(email);
          }
          data.append(email);
        } else if (i == phoneColumn) {
          if (value != null) {
            phone = PhoneNumbers.normalize(String.valueOf(value));
          }
          data.append(phone);
        } else {
          // \N is the MySQL LOAD DATA marker for NULL. Field order matches loadDataPrefix:
          // importId, [Indice Auto], mapped fields, [Domaine].
          data.append(value == null ? "\\N" : String.valueOf(value));
        }
        data.append("\t");
      }
      data.append(domain).append("\n");
      if (!email.isEmpty() || !phone.isEmpty()) {
        importedCount++;
      }
      progress++;
    }
    // Progress is reset and the task set inactive before the single LOAD DATA statement, which
    // gives no per-row progress.
    progress = 0;
    setMaxItems(0);
    setActive(false);
    ByteArrayInputStream inputStream = new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8));
    ((JdbcStatement) mainDb.getStatement()).setLocalInfileInputStream(inputStream);
    mainDb.runUpdate(loadDataPrefix);
    ((JdbcStatement) mainDb.getStatement()).setLocalInfileInputStream(null);
  }

  private void insertRedListRows() throws SQLException {
    while (resultSet.next() && !stopped) {
      StringBuilder sql = new StringBuilder(insertPrefix).append(String.valueOf(++rowIndex));
      for (int i = 1; i <= columnCount; i++) {
        Object value = resultSet.getObject(i);
        if (emailColumn == i && value != null) {
          // Red-list emails are only lowercased and stripped of spaces, not passed through
          // sanitizeText.
          String email = ((String) value).toLowerCase().replace(" ", "");
          sql.append(',').append(mainDb.quote(email));
        } else if (i == phoneColumn) {
          String phone = "";
          if (value != null) {
            phone = PhoneNumbers.normalize(String.valueOf(value));
          }
          sql.append(',').append(mainDb.quote(phone));
        } else {
          sql.append(',').append(mainDb.formatValue(value));
        }
      }
      sql.append(')');
      // Each row is a separate statement. A failing row is printed and skipped, and only
      // successful rows are counted.
      try {
        mainDb.runUpdate(sql.toString());
        importedCount++;
      } catch (SQLException e) {
        System.err.println(e.getMessage());
      }
      progress++;
    }
  }

  private void insertDomainRows() throws SQLException {
    while (resultSet.next() && !stopped) {
      StringBuilder sql = new StringBuilder(insertPrefix);
      for (int i = 1; i <= columnCount; i++) {
        Object value = resultSet.getObject(i);
        if (emailColumn == i && value != null) {
          String email = ((String) value).toLowerCase().replace(" ", "");
          sql.append(',').append(mainDb.quote(email));
        } else {
          sql.append(',').append(mainDb.formatValue(value));
        }
      }
      sql.append(')');
      try {
        mainDb.runUpdate(sql.toString());
        importedCount++;
      } catch (SQLException e) {
        System.err.println(e.getMessage());
      }
      progress++;
    }
  }

  private void writeRowsToFile() throws IOException, SQLException {
    StringBuilder record = new StringBuilder(50);
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFilePath), "utf-8"))) {
      while (resultSet.next() && !stopped) {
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
              phone = PhoneNumbers.normalize(String.valueOf(value));
            }
            record.append(phone);
          } else {
            record.append(value == null ? "\\N" : String.valueOf(value));
          }
          record.append("\t");
        }
        record.append("\n");
        try {
          writer.write(record.toString());
          importedCount++;
        } catch (IOException e) {
          System.err.println(e.getMessage());
        }
        progress++;
      }
      progress = 0;
      setMaxItems(0);
      setActive(false);
    } finally {
      // The load runs in finally, so rows written before a stop or write error are still loaded.
      // run then deletes them by importId if the task was stopped.
      mainDb.runUpdate(loadDataPrefix);
      FileUtils.deleteFile(tempFilePath);
    }
  }

  private int getImportedCount() {
    return importedCount;
  }
  /**
   * Characters 0xC0–0xFF are replaced by foldTable entries indexed from 0xC0; for example, 0xC9
   * uses entry 9. Printable ASCII is kept with A–Z lowercased and < and > turned into spaces. All
   * other characters are dropped and the result is trimmed.
   */
  private String sanitizeText(String input) {
    StringBuilder output = new StringBuilder();     // pour contenir le résultat de la fonction
    int length = input.length();
    for (int idx = 0; idx < length; idx++) {     // pour tous les caractères de la chaîne de départ
      char current = input.charAt(idx);     // caractère courant
      if (current >= (char) 0xC0 && current <= (char) 0xFF) {
        output.append(StringUtil.foldTable.get(current - 0xC0));     // caractère Latin-1 étendu : remplacé par l'entrée de la table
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
    return output.toString().trim();
  }
}
