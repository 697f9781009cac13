package Appli;

import Datas.Datas_2;

import IHM.MessageBox;

import Stockage.SGBD;

import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Window;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import syslog.LoggerAppli;

/**
 * Writes the rows of one or more queries into an export database (Excel, CSV or Access), one table
 * or sheet per query, named after its key. The queries run on a second connection to the source,
 * so the window's connection stays free while the export runs.
 */
public class ExportJob extends TacheRun {

  private final SGBD source;
  private final SGBD export;
  private final Map<String, String> queries;

  ExportJob(String pTitle, SGBD pSource, SGBD pExport, Map<String, String> pQueries) {
    super(pTitle, "");
    source = pSource;
    export = pExport;
    queries = pQueries;
  }

  @Override
  public void run() {
    super.run();
    SGBD sourceDb = null;
    try {
      sourceDb = SGBD.getNew(source);
      for (Map.Entry<String, String> query : queries.entrySet()) {
        if (stopDmd) {
          break;
        }
        exportQuery(sourceDb, query.getKey(), query.getValue());
      }
    } catch (SQLException | ClassNotFoundException | IOException e) {
      LoggerAppli.log(e);
      addDefaut(e.getMessage());
    } finally {
      if (sourceDb != null) {
        sourceDb.close();
      }
    }
  }

  /**
   * The table is created from the query's columns, then filled row by row until the end or a stop
   * request.
   */
  private void exportQuery(SGBD sourceDb, String tableName, String query) throws SQLException, IOException {
    setInfo1(tableName);
    progress = 0;
    setProgressMax(sourceDb.countSQL(query));
    ResultSet resultSet = sourceDb.ouvreQuery(query);
    try {
      Datas_2 structure = sourceDb.getStructureTable(resultSet, tableName, false);
      export.creerTable(structure, true);
      export.exportOpen(structure, resultSet);
      while (!stopDmd && resultSet.next()) {
        export.exportWrite();
        progress++;
      }
      export.exportFlush();
      export.exportClose();
    } finally {
      sourceDb.fermeQuery(resultSet);
    }
  }

  /**
   * Runs the export in a progress dialog, then shows the first error, if any.
   */
  private static void runWithDialog(Window pParent, ExportJob job) {
    job.setAfficherCompteur(true);
    job.start();
    new TaskProgressDialog(pParent, new TacheRun[]{job}).initLayout();
    if (job.getListeDefauts().size() > 0) {
      MessageBox.showMessage(pParent, job.getListeDefauts().get(0), 0);
    }
  }

  public static void exportOne(Window pParent, String pTitle, SGBD pSource, String pQuery, SGBD pExport, String pExportName) {
    Map<String, String> queries = new LinkedHashMap<>();
    queries.put(pExportName, pQuery);
    runWithDialog(pParent, new ExportJob(pTitle, pSource, pExport, queries));
  }

  public static void exportMany(Window pParent, String pTitle, SGBD pSource, SGBD pExport, Map<String, String> pQueries) {
    runWithDialog(pParent, new ExportJob(pTitle, pSource, pExport, pQueries));
  }
}
