package Appli;

import Datas.Campagne;
import Datas.Data;
import Datas.Datas_2;
import Datas.DestinatairesProb;
import Datas.ParamsAppliM4UClient;

import IHM.MessageBox;

import Stockage.ImportDao;
import Stockage.SGBD;

import Langues.Trd;

import Internet.InternetFct;

import Lib.TacheRun;

import app.ui.TaskProgressDialog;

import java.awt.Window;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import syslog.LoggerAppli;

/**
 * Checks the selected recipients of a campaign and writes one [DestinatairesProb] row, keyed on
 * this workstation, for each recipient with a problem: invalid address or mobile number, in a red
 * list or an excluded domain, hard bounce, duplicate address (every copy is flagged) or a field
 * the message needs left empty. The rows of an earlier check of this workstation are removed
 * first.
 */
public class RecipientVerificationTask extends TacheRun {

  private final ImportDao store;
  private final String selectClause;
  private final Datas_2 mandatoryFields;
  private final boolean emailMode;
  private final boolean duplicatesAllowed;
  private final int postIndex;
  private int problemCount;
  private DestinatairesProb pending;
  private String pendingKey;

  RecipientVerificationTask(Datas_2 pRecipients, Campagne pCampaign, ImportDao pStore) throws SQLException, ClassNotFoundException, IOException {
    super(Trd.getStrApp("V\u00e9rification des destinataires"));
    // The query and the fields the message needs are built here, on the caller's thread, with
    // the campaign's own storage; run works on a copy of pStore, closed at its end.
    selectClause = pCampaign.getRequeteSQLSelectDestinatairesFiltresOld(pRecipients, false, null, true, true, null);
    Datas_2 fields = null;
    try {
      fields = pCampaign.getListeChampsObligatoireDestinataireMessage(null);
    } catch (IOException e) {
      // A message that cannot be read needs no field here; MessageChecker reports the file.
      LoggerAppli.log(e);
    }
    mandatoryFields = fields;
    emailMode = pCampaign.isCampagneEmail();
    duplicatesAllowed = pCampaign.doublonsAutorises.get();
    store = new ImportDao(pStore, true);
    postIndex = new ParamsAppliM4UClient(store).idPoste.get();
  }

  @Override
  public void run() {
    super.run();
    SGBD sgbd = store.getSGBD();
    ResultSet resultSet = null;
    try {
      sgbd.execSQLWithPrepare("delete from [DestinatairesProb] where [IndicePoste]=?", postIndex);
      setProgressMax(sgbd.countSQL(selectClause));
      resultSet = sgbd.ouvreQuery(selectClause);
      // Rows come sorted on the address, so the copies of one address follow each other.
      while (!stopDmd && resultSet.next()) {
        checkRow(sgbd, resultSet);
        progress++;
      }
      flushPending(sgbd);
    } catch (SQLException e) {
      LoggerAppli.log(e);
      addDefaut(e.getMessage());
    } finally {
      sgbd.fermeQuery(resultSet);
      store.close();
    }
  }

  /**
   * A row of the recipient already pending (the joins can repeat a recipient) only adds its flags.
   */
  private void checkRow(SGBD sgbd, ResultSet resultSet) throws SQLException {
    int id = resultSet.getInt("Indice Auto");
    String email = resultSet.getString("Email");
    String phone = resultSet.getString("MobilePhone");
    String key = emailMode ? email : phone;
    boolean invalid = emailMode ? !InternetFct.isEmailAdressValid(email) : (phone == null || !NoTelephone.isNoTelMobileValid(phone));
    boolean incomplete = false;
    if (mandatoryFields != null) {
      for (Data<?> field : mandatoryFields) {
        String value = resultSet.getString(field.nom());
        if (value == null || value.trim().isEmpty()) {
          incomplete = true;
        }
      }
    }
    if (pending != null && pending.idEmail.get() == id) {
      pending.redList.set(pending.redList.get() || sgbd.getBoolean(resultSet, "InListeRouge"));
      pending.hardBounce.set(pending.hardBounce.get() || sgbd.getBoolean(resultSet, "InHardBounces"));
      return;
    }
    boolean duplicate = !duplicatesAllowed && key != null && !key.isEmpty() && key.equalsIgnoreCase(pendingKey);
    if (duplicate) {
      pending.doublon.set(true);
    }
    flushPending(sgbd);
    pending = new DestinatairesProb();
    pending.idPoste.set(postIndex);
    pending.idEmail.set(id);
    pending.email.set(email);
    pending.telMobile.set(phone);
    pending.invalide.set(invalid);
    pending.incomplet.set(incomplete);
    pending.doublon.set(duplicate);
    pending.redList.set(sgbd.getBoolean(resultSet, "InListeRouge"));
    pending.hardBounce.set(sgbd.getBoolean(resultSet, "InHardBounces"));
    pendingKey = key;
  }

  private void flushPending(SGBD sgbd) throws SQLException {
    if (pending != null && (pending.invalide.get() || pending.incomplet.get() || pending.doublon.get() || pending.redList.get()
            || pending.hardBounce.get())) {
      sgbd.insert(pending);
      problemCount++;
    }
    pending = null;
  }

  /**
   * Runs the check in a progress dialog, with the message checker after it when one is given.
   * Returns the number of recipients with a problem, or -1 when the check was abandoned or
   * failed; the first error is shown.
   */
  public static int verifyRecipients(Window pParent, Datas_2 pRecipients, Campagne pCampaign, ImportDao pStore, boolean pAbandonable,
          MessageChecker pChecker) {
    int ret = -1;
    try {
      RecipientVerificationTask task = new RecipientVerificationTask(pRecipients, pCampaign, pStore);
      task.setAfficherCompteur(true);
      task.start();
      if (pChecker != null) {
        pChecker.start();
      }
      boolean completed = new TaskProgressDialog(pParent, pAbandonable, new TacheRun[]{task, pChecker}).initLayout();
      if (task.getListeDefauts().size() > 0) {
        MessageBox.showMessage(pParent, task.getListeDefauts().get(0), 0);
      } else if (completed) {
        ret = task.problemCount;
      }
    } catch (SQLException | ClassNotFoundException | IOException e) {
      LoggerAppli.log(e);
      MessageBox.showMessage(pParent, e.getLocalizedMessage(), 0);
    }
    return ret;
  }
}
