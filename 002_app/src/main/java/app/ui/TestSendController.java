/*
 * Lets the user fill five recipient fields for a campaign and send a test to them. The constructor
 * picks email or SMS mode from the campaign and builds the recipient set and edit dialog.
 * prepare() then fits validators and fields to the message. send() shows the dialog and, on a true
 * result, saves the entries and hands them to MessageSender.
 */
package app.ui;

import Appli.NoTelephone;
import Datas.Campagne;
import Datas.Data;
import Datas.DataValidatorEmail;
import Datas.DataValidatorMobilePhone;
import Datas.Datas_2;
import Datas.DatasTestRoutage;
import Datas.MailMessage;
import Datas.ParamsAppliM4UClient;
import IHM.DlgEditDatas;
import Stockage.ImportDao;
import syslog.LoggerAppli;
import Langues.Trd;

import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

public class TestSendController {

   private DlgEditDatas dialog;
   private DatasTestRoutage recipients;
   private Campagne campaign;
   private Datas_2 dataSource;
   private ImportDao storage;
   private final String filter;

   public TestSendController(Frame owner, Campagne messageParams, Datas_2 myData, ImportDao importDao, String filter0) throws IOException {
      this.campaign = messageParams;
      this.storage = importDao;
      this.recipients = new DatasTestRoutage(this.campaign.isCampagneEmail());
      this.dialog = new DataDialog(owner, Trd.getStrApp(this.campaign.isCampagneEmail().booleanValue()?"Test emailing":"Test SMS"));
      this.dataSource = myData;
      this.filter = filter0;
      this.prepare(this.campaign);
   }

   public void send(ParamsAppliM4UClient pars) {
      // Nothing is saved or sent when editDatas returns false.
      if(this.dialog.editDatas(this.recipients)) {
         try {
            // For SMS, every field whose name starts with "Recipient " (case-sensitive) has its
            // text replaced by the result of NoTelephone.formateChiffresSeulement before saving.
            if(!this.campaign.isCampagneEmail()) {
               Iterator ex = this.recipients.iterator();

               while(ex.hasNext()) {
                  Data data = (Data)ex.next();
                  if(data.nom().startsWith("Recipient ")) {
                     data.set(NoTelephone.formateChiffresSeulement(data.getTxt()));
                  }
               }
            }

            this.recipients.saveToFile();
            MessageSender.sendMessages(this.recipients, this.dataSource, this.dialog, pars, this.storage);
         } catch (IOException | TransformerException | SQLException e) {
            LoggerAppli.log(e);
         }

      }
   }

   /**
    * Only the first recipient's validator is built with a true flag, unlike the four others.
    */
   private void prepare(Campagne messageParams) throws IOException {
      this.dialog.getBpOK().setText(Trd.getStrApp("Test"));
      Data data;
      if(this.campaign.isCampagneEmail().booleanValue()) {
         this.recipients.recipient1.setValidator(new DataValidatorEmail(true, false));
         this.recipients.recipient2.setValidator(new DataValidatorEmail());
         this.recipients.recipient3.setValidator(new DataValidatorEmail());
         this.recipients.recipient4.setValidator(new DataValidatorEmail());
         this.recipients.recipient5.setValidator(new DataValidatorEmail());
      } else {
         this.recipients.recipient1.setValidator(new DataValidatorMobilePhone(true));
         this.recipients.recipient2.setValidator(new DataValidatorMobilePhone());
         this.recipients.recipient3.setValidator(new DataValidatorMobilePhone());
         this.recipients.recipient4.setValidator(new DataValidatorMobilePhone());
         this.recipients.recipient5.setValidator(new DataValidatorMobilePhone());
      }

      // Field names the message uses, as returned by MailMessage.getListeChamps for the current
      // database and filter.
      List tags = MailMessage.getListeChamps(this.storage.getSGBD(), messageParams, true, this.filter, false, true);
      String addressField = this.campaign.isCampagneEmail().booleanValue()?"EMAIL":"MOBILEPHONE";
      Iterator it = this.recipients.iterator();

      // Drop fields not used by the message, keeping the recipient fields.
      while(it.hasNext()) {
         data = (Data)it.next();
         String tag = data.nom().toUpperCase();
         // Names are upper-cased before the lookup, so a field stays only if the list holds its
         // upper-case form.
         if(!tag.startsWith("RECIPIENT") && tags.indexOf(tag) == -1) {
            it.remove();
         }
      }

      it = tags.iterator();

      while(it.hasNext()) {
         String name = (String)it.next();
         // The EMAIL or MOBILEPHONE column, matched case-insensitively, is never copied; other
         // names are copied from the data source only when it has them and they are not already
         // present, so no field is added twice.
         if(!name.toUpperCase().equals(addressField)) {
            data = this.dataSource.getDataNotCaseSensitive(name);
            if(data != null && this.recipients.getData(name) == null) {
               this.recipients.add(data);
            }
         }
      }

   }
}
