/*
 * Background task that runs the table-format update and maintenance routine, forced when
 * requested, on its own ImportDao opened from the given store. Errors are logged, not recorded as
 * task faults, and the ImportDao is closed by try-with-resources.
 */
package Appli;

import Datas.ParamsAppliM4UClient;

import Stockage.ImportDao;

import syslog.LoggerAppli;

import Langues.Trd;

import Lib.TacheRun;

import java.io.IOException;
import java.sql.SQLException;

public class SchemaUpdateTask extends TacheRun {

  private ImportDao store;
  private final boolean forceUpdate;

  public SchemaUpdateTask(ImportDao pStore, boolean pForce) {
    super(Trd.getStrApp("Information"), Trd.getStrApp("MiseAJourSGBD"));
    store = pStore;
    forceUpdate = pForce;
  }

  @Override
  public void run() {
    super.run();
    try (ImportDao importDao = new ImportDao(store, true)) {
      importDao.majFormatTablesEtMaintenance(new ParamsAppliM4UClient(importDao), forceUpdate);
    } catch (IOException | ClassNotFoundException | SQLException e) {
      LoggerAppli.log(e);
    }
  }

}
