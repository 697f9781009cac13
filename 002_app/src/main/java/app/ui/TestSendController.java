package app.ui;

import Appli.PhoneNumbers;
import Datas.Data;
import Datas.DataSet;
import Datas.EmailValidator;
import Datas.Message2;
import Datas.MessageTemplates;
import Datas.Parameters;
import Datas.PhoneValidator;
import Datas.RecipientTable;
import Stockage.ImportDao;
import syslog.LoggerAppli;
import Langues.Trd;

import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

/**
 * Builds and runs the test send dialog for one message, in either email or SMS mode.
 */
public class TestSendController {

   private BaseDialog dialog;
   private RecipientTable recipients;
   private Message2 settings;
   private DataSet dataSource;
   private ImportDao storage;
   private final String filter;

   public TestSendController(Frame owner, Message2 messageParams, DataSet myData, ImportDao importDao, String filter0) throws IOException {
      this.settings = messageParams;
      this.storage = importDao;
      this.recipients = new RecipientTable(this.settings.isEmailing());
      this.dialog = new DataDialog(owner, Trd.getStrApp(this.settings.isEmailing().booleanValue()?"Test emailing":"Test SMS"));
      this.dataSource = myData;
      this.filter = filter0;
      // prepare reads storage, filter and dataSource, so it must run after they are set.
      this.prepare(this.settings);
   }

   public void send(Parameters pars) {
      // Nothing is sent unless editData returns true.
      if(this.dialog.editData(this.recipients)) {
         try {
            if(!this.settings.isEmailing()) {
               Iterator ex = this.recipients.iterator();

               while(ex.hasNext()) {
                  Data data = (Data)ex.next();
                  // This match is case-sensitive and needs the trailing space, unlike the
                  // uppercase "RECIPIENT" check in prepare.
                  if(data.getColumnName().startsWith("Recipient ")) {
                     data.setModifiedValue(PhoneNumbers.normalize(data.getTxt()));
                  }
               }
            }

            // The edited values are saved before sending. IO, transform and SQL errors are logged
            // and not rethrown.
            this.recipients.save();
            MessageSender.sendMessages(this.recipients, this.dataSource, this.dialog, pars, this.storage);
         } catch (IOException | TransformerException | SQLException e) {
            LoggerAppli.log(e);
         }

      }
   }

   private void prepare(Message2 messageParams) throws IOException {
      this.dialog.getOkButton().setText(Trd.getStrApp("Test"));
      Data data;
      if(this.settings.isEmailing().booleanValue()) {
         // Only the first recipient's validator is built with a true argument. The other four use
         // the defaults.
         this.recipients.recipient1.setValidator(new EmailValidator(true, false));
         this.recipients.recipient2.setValidator(new EmailValidator());
         this.recipients.recipient3.setValidator(new EmailValidator());
         this.recipients.recipient4.setValidator(new EmailValidator());
         this.recipients.recipient5.setValidator(new EmailValidator());
      } else {
         this.recipients.recipient1.setValidator(new PhoneValidator(true));
         this.recipients.recipient2.setValidator(new PhoneValidator());
         this.recipients.recipient3.setValidator(new PhoneValidator());
         this.recipients.recipient4.setValidator(new PhoneValidator());
         this.recipients.recipient5.setValidator(new PhoneValidator());
      }

      List tags = MessageTemplates.tagsOfMessageOptions(this.storage.getConnection(), messageParams, true, this.filter, false, true);
      String addressField = this.settings.isEmailing().booleanValue()?"EMAIL":"MOBILEPHONE";
      Iterator it = this.recipients.iterator();

      // Drop fields not used by the message, keeping the recipient fields.
      while(it.hasNext()) {
         data = (Data)it.next();
         String tag = data.getColumnName().toUpperCase();
         // The column name is uppercased but matched exactly, so only tags stored in uppercase
         // keep a field.
         if(!tag.startsWith("RECIPIENT") && tags.indexOf(tag) == -1) {
            it.remove();
         }
      }

      it = tags.iterator();

      while(it.hasNext()) {
         String name = (String)it.next();
         // The EMAIL or MOBILEPHONE column is never copied in. Fields already in the table by that
         // name are not added twice.
         if(!name.toUpperCase().equals(addressField)) {
            data = this.dataSource.findDataIgnoreCase(name);
            if(data != null && this.recipients.findData(name) == null) {
               this.recipients.add(data);
            }
         }
      }

   }
}
