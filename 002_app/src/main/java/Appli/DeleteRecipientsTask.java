/*
 * Removes flagged recipients of one campaign in a background task. deleteRecipients builds the
 * task, starts it and waits in a progress dialog. The constructor copies the store and reads this
 * workstation's index. run deletes by each chosen flag column, then deleteDuplicates settles the
 * Doublon rows, and the copied store is closed at the end whatever happens. A stop request ends
 * the flag loop and skips the duplicate step.
 */
package Appli;

import Datas.Campagne;
import Datas.ParamsAppliM4UClient;

import IHM.MessageBox;

import Stockage.ImportDao;
import Stockage.SGBD;

import Langues.Trd;

import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Window;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import syslog.LoggerAppli;

/**
 * Deletes from a campaign's recipient table the recipients that the last verification of this
 * workstation flagged in the chosen categories ([DestinatairesProb]), and their problem rows. For
 * duplicates the first copy of each address (lowest [IdEmail]) is kept. A copy left alone, here or
 * because the other copies went with another category, is no longer a duplicate: its problem row
 * loses the flag, or goes when it has no other flag.
 */
public class DeleteRecipientsTask extends TacheRun {

  private final ImportDao store;
  private final String recipientsTable;
  private final int postIndex;
  private final List<String> flags = new ArrayList<>();
  private final boolean duplicates;

  DeleteRecipientsTask(Campagne pCampaign, ImportDao pStore, boolean pRedList, boolean pInvalid, boolean pDuplicates, boolean pHardBounce)
          throws SQLException, ClassNotFoundException, IOException {
    super(Trd.getStrApp("Suppression"));
    recipientsTable = pCampaign.getNomTableDestinataires(false);
    // run works on its own copy of the store, closed in run's finally, so the caller's store stays
    // open.
    store = new ImportDao(pStore, true);
    // Reading the settings creates this workstation's Parametres row when it is missing; its index
    // selects the problem rows written by this workstation's verification.
    postIndex = new ParamsAppliM4UClient(store).idPoste.get();
    // Each name added here is a boolean column of DestinatairesProb and is put into the SQL by
    // String.format.
    if (pRedList) {
      flags.add("RedList");
    }
    if (pInvalid) {
      flags.add("Invalide");
    }
    if (pHardBounce) {
      flags.add("HardBounce");
    }
    duplicates = pDuplicates;
  }

  @Override
  public void run() {
    super.run();
    SGBD sgbd = store.getSGBD();
    try {
      for (String flag : flags) {
        if (stopDmd) {
          break;
        }
        // Recipients are deleted before their problem rows, since the subquery finds them through
        // those rows.
        sgbd.execSQLWithPrepare(String.format("delete from [%s] where [Indice Auto] in (select [IdEmail] from [DestinatairesProb] where [IndicePoste]=? and [%s]=?)",
                recipientsTable, flag), postIndex, Boolean.TRUE);
        sgbd.execSQLWithPrepare(String.format("delete from [DestinatairesProb] where [IndicePoste]=? and [%s]=?", flag), postIndex, Boolean.TRUE);
      }
      if (!stopDmd) {
        deleteDuplicates(sgbd);
      }
    } catch (SQLException e) {
      LoggerAppli.log(e);
      addDefaut(e.getMessage());
    } finally {
      store.close();
    }
  }

  private void deleteDuplicates(SGBD sgbd) throws SQLException {
    List<Integer> deleted = new ArrayList<>();
    List<Integer> alone = new ArrayList<>();
    // Sorting on Email then IdEmail puts the copies of each address together, with the lowest id
    // first.
    ResultSet resultSet = sgbd.ouvreQueryWithPrepare("select [IdEmail],[Email] from [DestinatairesProb] where [IndicePoste]=? and [Doublon]=? order by [Email],[IdEmail]",
            postIndex, Boolean.TRUE);
    try {
      String firstEmail = null;
      int firstId = 0;
      int copies = 0;
      while (resultSet.next()) {
        String email = resultSet.getString("Email");
        int id = resultSet.getInt("IdEmail");
        // Addresses are compared ignoring case; a row with the same address as the group's first
        // is a further copy.
        if (firstEmail != null && firstEmail.equalsIgnoreCase(email)) {
          copies++;
          if (duplicates) {
            deleted.add(id);
          }
        } else {
          // On a new address the previous group is closed. Its first copy is alone when it was the
          // only flagged copy left (copies == 1) or when the other copies are being deleted.
          // Example: ids 5, 9 and 12 for one address with duplicates true give deleted 9 and 12,
          // and alone 5. With duplicates false and only 5 still flagged, 5 is alone too.
          if (firstEmail != null && (copies == 1 || duplicates)) {
            alone.add(firstId);
          }
          firstEmail = email;
          firstId = id;
          copies = 1;
        }
      }
      // Closes the last group, since the loop never meets a new address after it.
      if (firstEmail != null && (copies == 1 || duplicates)) {
        alone.add(firstId);
      }
    } finally {
      sgbd.fermeQuery(resultSet);
    }
    setProgressMax(deleted.size() + alone.size());
    for (Integer id : deleted) {
      sgbd.execSQLWithPrepare(String.format("delete from [%s] where [Indice Auto]=?", recipientsTable), id);
      sgbd.execSQLWithPrepare("delete from [DestinatairesProb] where [IndicePoste]=? and [IdEmail]=?", postIndex, id);
      progress++;
    }
    for (Integer id : alone) {
      sgbd.execSQLWithPrepare("update [DestinatairesProb] set [Doublon]=? where [IndicePoste]=? and [IdEmail]=?", Boolean.FALSE, postIndex, id);
      // The row is deleted only when no other flag is left, Doublon having just been cleared.
      sgbd.execSQLWithPrepare("delete from [DestinatairesProb] where [IndicePoste]=? and [IdEmail]=? and [Invalide]=? and [Incomplet]=? and [RedList]=? and [HardBounce]=?",
              postIndex, id, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
      progress++;
    }
  }

  /**
   * Runs the deletion in a progress dialog. Returns true when it ran to its end with no error;
   * otherwise the first error, if any, is shown.
   */
  public static boolean deleteRecipients(Window pParent, Campagne pCampaign, ImportDao pStore, boolean pRedList, boolean pInvalid,
          boolean pDuplicates, boolean pHardBounce) {
    boolean done = false;
    try {
      DeleteRecipientsTask task = new DeleteRecipientsTask(pCampaign, pStore, pRedList, pInvalid, pDuplicates, pHardBounce);
      task.start();
      // done needs a true dialog result and no error recorded by the task.
      done = new TaskProgressDialog(pParent, new TacheRun[]{task}).initLayout() && task.getListeDefauts().isEmpty();
      if (task.getListeDefauts().size() > 0) {
        MessageBox.showMessage(pParent, task.getListeDefauts().get(0), 0);
      }
    } catch (SQLException | ClassNotFoundException | IOException e) {
      LoggerAppli.log(e);
      MessageBox.showMessage(pParent, e.getLocalizedMessage(), 0);
    }
    return done;
  }
}
