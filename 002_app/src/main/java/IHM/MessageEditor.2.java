package IHM;

import Com.LicenceClient;
import Datas.AttachmentRecord;
import Datas.DataRecord;
import Datas.DatasTableSGBD;
import Datas.Destinataire;
import Datas.FiltreDestinataire;
import Datas.FollowUpRecord;
import Datas.ImportType;
import Datas.ListeRouge;
import Datas.Message2;
import Datas.TableFieldDescriptor;
import syslog.LoggerAppli;
import Langues.Trd;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.control.Label;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import app.util.DateUtils;
import app.util.DesktopUtil;
import app.util.FileUtils;
import app.util.StringUtil;

/**
 * Main campaign editor window. Most handlers act on Datas.Parameters.currentFolder and the current
 * message, and return without effect when either is missing.
 */
public class MessageEditor extends BaseFrame implements ActionListener {

    Stockage.ImportDao storage = null;
    Datas.Parameters campaign;
    private Datas.DataBindingGroup formBindings;
    private Datas.DataBindingGroup creditBindings;
    private DatasTableSGBD mainTable;
    DatasTableSGBD campaignTable2;
    private DatasTableSGBD attachmentsTable2;
    private DatasTableSGBD redListSource;
    private DatasTableSGBD linksTable;
    private DatasTableSGBD bouncesSource;
    private DatasTableSGBD domainsTable = null;
    private DatasTableSGBD domainsTable2;
    private DatasTableSGBD filtersTable;
    private long pageId = -1;
    private String currentFile = "";
    EditorFactory campaignRefresher;
    private JMenu fileMenu;
    private JMenu editMenu;
    private JPopupMenu rowPopup;
    private JPopupMenu contextMenu;
    private MouseListener rowMouseListener;
    private MouseListener cellMouseListener;
    boolean loaded = false;
    private HashMap lastStatsMap;
    private JMenu toolsMenu;
    Appli.ConnectionMonitor appContext;
    private boolean ignoreChanges = false;
    private int lastSelectedIndex;
    private Process previewProcess = null;
    int modeIndex = 0;
    private PropertyChangeListener propertyListener = null;
    private Appli.CampaignLocks dialogGuard;
    ToolbarPanel editorController;
    private Label statusLabel;
    private JLabel htmlFileLabel;
    private ImageToggleLabel currentRecord;
    private DataTable campaignTable;
    private DataTable attachmentsTable;
    private DataTable columnsSelector;
    DataTable campaignPane;
    DataTable filtersTable2;
    DataTable globalTable;
    DataTable folderTable;
    DataTable blacklistTable;
    private DataTable fieldsTable;
    private JTextField nameField;

    private void onMouseWheel(java.awt.event.MouseWheelEvent e) {
    }

    private void openWebsite(MouseEvent e) {
        DesktopUtil.browse("https://www.mailer.example");
    }

    public void openImport() {
        ActionBar actionBar = new ActionBar(this, campaign, storage);
        if(actionBar.showDialog()) {
            this.selectContact(actionBar.getSelectedMessage(), true);
        }

        // If the import dialog left no folder selected, the editor tab is opened.
        if(Datas.Parameters.currentFolder == null) {
            this.openEditorTab(null);
        }
    }

    private void openInExternalEditor(MouseEvent evt) {
        // The HTML is saved first, so the external editor opens the current content.
        saveHtmlContent();
        String path = campaign.getHtmlEditor();
        // Any editor launched earlier is stopped first, so previewProcess refers to at most one
        // running editor.
        if(previewProcess != null) {
            previewProcess.destroy();
        }
        // With no editor path configured, or no current message, nothing is launched.
        if(!StringUtil.isEmpty(path)) {
            String file = "";
            String p = path;
            // these editors need the edit switch to open the page for editing
            if(p.toUpperCase().contains("NETSCAPE") || p.toUpperCase().contains("NETSCP6") || p.toUpperCase().contains("NVU")) {
                file = " -edit ";
            }
            if(campaign.getCurrentMessage() != null) {
                String htmlPath = FileUtils.formatPath(campaign.getCurrentMessage().getHtmlPath());
                file = file + htmlPath;
                try {
                    previewProcess = new ProcessBuilder(path, file).start();
                } catch(IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    private void chooseHtmlBody(MouseEvent evt) {
        // Pending HTML edits are saved before another body file is chosen, so they are not lost.
        saveHtmlContent();
        if(this.currentTemplate() != null) {
            String path = Dialogs.chooseFile(this, 0, this.currentTemplate().getHtmlPath(), "HTML", "html", "htm");
            // Only a non-empty path to an existing file replaces the body file. A database error
            // is logged, and the view is refreshed anyway.
            if(StringUtil.isNotEmpty(path) && FileUtils.exists(path)) {
                this.currentTemplate().htmlFile.set(path);
                try {
                    this.storage.saveMessage(this.currentTemplate());
                } catch(SQLException ex) {
                    Logger.getLogger(MessageEditor.class.getName()).log(Level.SEVERE, null, ex);
                }
                refreshData(false);
            }
        }
    }

    private void showTracking(MouseEvent evt) {
        if(this.columnsSelector.getSelectedRow() != -1) {
            int indice = this.columnsSelector.getSelectedValue("Indice Suivi").getInteger();
            try {
                // keeps the SQLException handler below valid
                if(false) {
                    throw (SQLException) null;
                }
                FollowUpRecord record = this.storage.getFollowUp(indice);
                TrackingDialog dialog = new TrackingDialog(this, this.storage);
                dialog.open(campaign, record);
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    private void importRecipients(MouseEvent evt) {
        if(this.isFolderSelected()) {
            if(campaign.getCurrentMessage() != null) {
                // The import uses the recipient table's template. Afterwards the filter is cleared
                // so the refresh shows all recipients.
                ImportRunner.runImport(this, this.storage, campaign.getCurrentMessage(), this.campaignTable2.getTemplate(), ImportType.ImportDestinataires);
                clearFilter();
                refreshRecipients(true);
                this.fieldsTable.refresh();
            }
        }
    }

    private void showStatisticDetail(MouseEvent evt) {
        if(this.columnsSelector.getSelectedRow() != -1) {
            try {
                // keeps the SQLException handler below valid
                if(false) {
                    throw (SQLException) null;
                }
                int indice = this.columnsSelector.getSelectedValue("Indice Suivi").getInteger();
                FollowUpRecord record = this.storage.getFollowUp(indice);
                ContactEditor dialog = new ContactEditor(this, this.storage, record);
                dialog.open(this.campaign);
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    private void deleteStatistics(MouseEvent evt) {
        java.util.HashMap entries = this.columnsSelector.getSelectedRecords();
        // Entries are pruned before the emptiness check, so a selection that becomes empty here
        // asks nothing and deletes nothing.
        this.removeOldEntries(entries);
        String question = "";
        if(entries != null && entries.size() > 0) {
            // Several entries get an HTML list prompt. A single entry gets a plain one-line prompt
            // with its date and the untruncated message.
            if(entries.size() != 1) {
                question = String.format("<html><p>%s:<p><p>", Trd.getStrApp("ConfirmezVousLaSuppressionDesStatistiques"));
                int i = 0;
                Iterator it = entries.values().iterator();
                DataRecord record = null;
                while(it.hasNext()) {
                    record = (DataRecord) it.next();
                    String date = DateUtils.format(record.getField("Date Heure").getDate());
                    question = question + date + " - " + StringUtil.truncate(record.getField("Message").getTxt(), 128) + "<p>";
                    // i counts entries already added: entries 1 to 18 continue the loop, and the
                    // 19th (i was 18) falls through. For example, 30 selected entries list the
                    // first 19, then a dotted line, then the 30th.
                    if(i++ != 18) {
                        continue;
                    }
                    // beyond the first entries only the last one is listed
                    try {
                        question = question + ".........<p>";
                        // The last entry is taken from a fresh array of the map values, so it is
                        // the one the iterator would reach last. Any failure while building this
                        // tail line is ignored, and the prompt still closes.
                        DataRecord lastRecord = (DataRecord) entries.values().toArray(new DataRecord[0])[entries.size() - 1];
                        String lastDate = DateUtils.format(lastRecord.getField("Date Heure").getDate());
                        question = question + lastDate + " - " + StringUtil.truncate(lastRecord.getField("Message").getTxt(), 128) + "<p>";
                    } catch(Exception ex) {
                    }
                    break;
                }
                question = question + "</html>";
            } else {
                DataRecord record = (DataRecord) entries.values().toArray(new DataRecord[0])[0];
                String date = DateUtils.format(record.getField("Date Heure").getDate());
                question = String.format("%s: %s", Trd.getStrApp("ConfirmezVousLaSuppressionDesStatistiques"), date + "-" + record.getField("Message").get());
            }
            if(Dialogs.isAllowed(this, question)) {
                try {
                    Dialogs.setWaitCursor(this.rootPane);
                    DataRecord record = null;
                    Iterator it = entries.values().iterator();
                    while(it.hasNext()) {
                        record = (DataRecord) it.next();
                        // Each follow-up is deleted on its own. A failing record is logged and the
                        // loop goes on with the rest.
                        try {
                            // keeps the SQLException handler below valid
                            if(false) {
                                throw (SQLException) null;
                            }
                            FollowUpRecord followUp = this.storage.getFollowUp(record.getField("Indice Suivi").getInteger());
                            this.storage.deleteFollowUp(followUp);
                        } catch(SQLException | IOException ex) {
                            LoggerAppli.log(ex);
                        }
                    }
                } finally {
                    Dialogs.setDefaultCursor(this.rootPane);
                }
                this.columnsSelector.refresh();
            }
        }
    }

    private void showMessage(MouseEvent evt) {
        DataRecord record = this.columnsSelector.getSelectedRecord();
        if(record != null) {
            int id = record.getField("Indice Suivi").getInteger();
            ExportDialog.showFollowUp(this, this.campaign, this.storage, id);
        }
    }

    private void resendMessage(MouseEvent evt) {
        if(this.columnsSelector.getSelectedRow() != -1) {
            try {
                int indice = this.columnsSelector.getSelectedValue("Status").getInteger();
                // Only rows whose Status is 10 or more can be resent. Lower values get the
                // send-list refusal alert. The same variable then holds the follow-up index.
                if(indice >= 10) {
                    indice = this.columnsSelector.getSelectedValue("Indice Suivi").getInteger();
                    FollowUpRecord record = this.storage.getFollowUp(indice);
                    Message2 message = this.storage.getMessage(record, this.campaign.getMessageList());
                    // A follow-up whose source message no longer exists in the message list cannot
                    // be resent.
                    if(message == null) {
                        Alerts.showMessage(this, Trd.getStrApp("MessageOrigineExistePlusReemissionImpssible"));
                    } else {
                        ResendWizard resendWizard = new ResendWizard(this, this.campaign, this.storage, message, true, record);
                        if(resendWizard.showDialog()) {
                            Message2 currentMessage = resendWizard.getMessage();
                            if(currentMessage != null) {
                                // The recipients tab opens only when the wizard returns a message
                                // and that message can be selected.
                                if(this.selectContact(currentMessage, false)) {
                                    this.openRecipientsTab(null);
                                }
                            }
                        }
                    }
                } else {
                    Alerts.showMessage(this, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
                }
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    private void startSending(MouseEvent evt) {
        this.requestProcess(2);
    }

    final void pauseSending(MouseEvent evt) {
        this.requestProcess(9);
    }

    final void cancelSending(MouseEvent evt) {
        int selectedRow = this.campaignTable.getSelectedRow();
        // With nothing selected and exactly one row in the table, that row counts as selected.
        if(selectedRow == -1 && this.campaignTable.getRowCount() == 1) {
            selectedRow = 0;
        }
        if(selectedRow != -1) {
            String str = (String) this.campaignTable.getSelectedValue("Message").get();
            if(Dialogs.isAllowed(this, Trd.getStrAppFormat("ConfirmezVousAnnulationCampagne", str))) {
                this.requestProcess(8);
            }
        }
    }

    final void hideEditor(MouseEvent evt) {
        // sendTest(false) runs only with a folder selected, while showEditor calls sendTest(true)
        // unconditionally.
        if(this.isFolderSelected()) {
            this.sendTest(false);
        }
    }

    final void showEditor(MouseEvent evt) {
        this.sendTest(true);
    }

    final void onRowDoubleClick(MouseEvent evt) {
        // Single clicks are ignored, and only double clicks open the detail.
        if(evt.getClickCount() == 2) {
            this.showStatisticDetail(evt);
        }
    }

    private void onTabChanged(ChangeEvent evt) {
        // HTML edits are saved before any tab is refreshed, so switching tabs keeps them.
        saveHtmlContent();
        refreshCurrentTab(true);
    }

    final void importTextFile(MouseEvent e) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileNameExtensionFilter(Trd.getStrApp("FichierTexte"), new String[]{"txt", "asc"}));
        // This local variable hides the field of the same name. The field is not changed here.
        String currentFile = this.currentTemplate().getTextPath();
        // The current text file is preselected only if it still exists on disk.
        if(FileUtils.exists(currentFile))
            fc.setSelectedFile(new File(currentFile));
        if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION &&
                !StringUtil.isEmpty(fc.getSelectedFile().getAbsolutePath())) {
            this.currentTemplate().textFile.set(fc.getSelectedFile().getAbsolutePath());
            try {
                this.storage.saveMessage(this.currentTemplate());
            } catch(SQLException ex) {
                Logger.getLogger(MessageEditor.class.getName()).log(Level.SEVERE, null, ex);
            }
            showText();
        }
    }

    final void addAttachment(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            // Nothing is added while the campaign is locked.
            if(this.storage.getLocks().isLocked((Component) this)) return;
            if((Boolean) this.storage.remoteAttachments.get()) {
                String path = Dialogs.chooseFile(this, 0, (String) this.campaign.lastAttachmentDir.get(), null, (String[]) null);
                if(path == null) {
                    return;
                }
                boolean b = false;
                // The last directory is remembered before the upload, even if the upload fails.
                this.campaign.lastAttachmentDir.set(FileUtils.getDirectory(path));
                try {
                    // Uploads go to the folder's remote id. b stays false if an IOException is
                    // thrown, which triggers the error alert below.
                    b = new LicenceClient(this.campaign).uploadAttachment(((Integer) Datas.Parameters.currentFolder.remoteId.get()).intValue(), path);
                } catch(IOException ex) {
                    LoggerAppli.log(ex);
                }
                // The table is refreshed whether or not the upload succeeded.
                this.attachmentsTable.refresh();
                if(!b) {
                    Alerts.showMessage(this, Trd.getStrApp("Erreur: la pi\u00e8ce jointe n'a pas \u00e9t\u00e9 ajout\u00e9"));
                }
            } else {
                AttachmentPicker picker = new AttachmentPicker(this);
                picker.addRecord(this.attachmentsTable, new AttachmentRecord(Datas.Parameters.currentFolder.getId()));
            }
        }
    }

    final void removeAttachment(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            if(this.dialogGuard.isLocked((Component) this)) return;
            AttachmentRecord record = (AttachmentRecord) this.attachmentsTable.getSelectedRecord();
            if(record != null) {
                try {
                    // The server copy is deleted before the local row. If the server call throws,
                    // the row is kept.
                    if(record.onServer.getBoolean()) {
                        new LicenceClient(this.campaign).deleteAttachment(record);
                    }
                    this.attachmentsTable.deleteSelected();
                } catch(IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    final void openAttachment(MouseEvent evt) {
        AttachmentRecord record = (AttachmentRecord) this.attachmentsTable.getSelectedRecord();
        if(record != null) {
            String path = (String) record.path.get();
            DesktopUtil.open(path);
        }
    }

    final void cancelImport(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            if(this.campaignTable2 != null) {
                try {
                    String tableName = Datas.Parameters.currentFolder.getRecipientTable(false);
                    // The undo needs at least one recipient row with an import index above 0.
                    if(this.storage.getDatabase().count(tableName, "[Indice Import] > 0") <= 0) {
                        Alerts.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
                    } else {
                        // The import cannot be undone while this folder is in the send queue.
                        if(this.storage.isInSendQueue(Datas.Parameters.currentFolder.getId()) == false) {
                            // The guard is taken only for the confirmation and the undo. It is
                            // released whether or not the user confirms.
                            if(this.dialogGuard.tryLock()) {
                                if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDeDestinataire"))) {
                                    this.storage.undoImport(this.campaignTable2, this.storage.getLastImport(tableName, (String) null), true, this);
                                }
                                this.dialogGuard.unlock();
                            }
                        } else {
                            Alerts.showMessage(this, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
                        }
                    }
                    // Tables are reloaded on every path through this branch, including when there
                    // was nothing to undo.
                    this.reloadTables();
                } catch(SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    final void exportRecipients(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            if(this.campaignTable2 != null) {
                ExportDialog.exportRecipients(this, this.storage, Datas.Parameters.currentFolder.getRecipientTable(false));
            }
        }
    }

    final void addFilteredRecipients(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            if(this.campaignTable2 != null) {
                // The import wizard opens only when verification reports at least one recipient.
                if(Appli.RecipientVerificationTask.verifyRecipients(this, this.campaignTable2.getTemplate(), Datas.Parameters.currentFolder, this.storage, true, null) > 0) {
                    ListImportWizard listImport = new ListImportWizard(this, this.campaignTable2.getTemplate(),
                            this.campaign, this.storage, Datas.Parameters.currentFolder, true, false);
                    listImport.showDialog();
                    this.reloadTables();
                }
            }
        }
    }

    final void clearRecipients(MouseEvent evt) {
        // A missing or empty recipient table only shows the empty-list alert.
        if(this.campaignTable2 != null && this.campaignTable2.count() > 0) {
            if(this.storage.isInSendQueue(Datas.Parameters.currentFolder.getId()) == false) {
                // Another operation holding the guard makes this a silent no-op.
                if(this.dialogGuard.tryLock() == false) return;
                if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTousLesDestinataires"))) {
                    Dialogs.setWaitCursor(this.rootPane);
                    String criteria = "";
                    try {
                        // The folder criteria and the current table filter are joined with "and".
                        // For example, "[A]=1" and "[B]=2" give "[A]=1 and [B]=2". When the folder
                        // criteria are empty, the filter alone is used, and when the filter is
                        // empty, the folder criteria alone.
                        criteria = this.storage.getFolderCriteria(this.campaignTable2.getTemplate(), Datas.Parameters.currentFolder);
                        String findString = this.campaignTable2.getFilter();
                        if(StringUtil.isNotEmpty(criteria) && StringUtil.isNotEmpty(findString)) {
                            criteria = criteria + " and " + findString;
                        } else if(StringUtil.isEmpty(criteria)) {
                            criteria = findString;
                        }
                    } catch(SQLException ex) {
                        LoggerAppli.log(ex);
                    }
                    // If the criteria lookup threw, criteria is still the empty string here.
                    this.campaignTable2.deleteWhere(criteria);
                    Dialogs.setDefaultCursor(this.rootPane);
                    this.reloadTables();
                }
                // The guard is released whether or not the user confirmed.
                this.dialogGuard.unlock();
            } else {
                Alerts.showMessage(this, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
            }
        } else {
            Alerts.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
    }

    final void addRecipient(MouseEvent evt) {
        if(this.isFolderSelected()) {
            EditorFactory.forTable(this, this.campaignTable2).editRecord(this.campaignPane, new Destinataire(this.campaignTable2.getTemplate()));
        }
    }

    final void editRecipient(MouseEvent evt) {
        if(this.isFolderSelected()) {
            Destinataire recipient = Destinataire.getNew(this.campaignTable2);
            EditorFactory.forTemplate(this, this.campaignTable2.getTemplate()).addRecord(this.campaignPane, recipient);
        }
    }

    final void deleteSelectedRecipients(MouseEvent evt) {
        if(this.isFolderSelected()) {
            java.util.HashMap selection = this.campaignPane.getSelectedRecords();
            this.campaignPane.deleteRecords(this, selection, Trd.getStrApp("Supprimer"), "Email");
        }
    }

    final void addField(MouseEvent evt) {
        if(this.isFolderSelected() == false) return;
        if(this.dialogGuard.isLocked((Component) this)) return;
        Integer linkId;
        try {
            // Fields are attached to the structure of the folder's recipient table. Without a
            // structure id, no field is added.
            linkId = this.storage.getStructureId(Datas.Parameters.currentFolder.getRecipientTable(false));
            if(linkId != null) {
                TableFieldDescriptor descriptor = new TableFieldDescriptor(linkId.intValue());
                if(this.campaignRefresher.getFieldEditor().addRecord(this.fieldsTable, descriptor)) {
                    this.clearFilter();
                }
            }
        } catch(SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    final void editField(MouseEvent evt) {
        if(this.isFolderSelected()) {
            DataRecord record = this.fieldsTable.getSelectedRecord();
            if(record != null) {
                String name = record.getField("Nom Champ").getTxt();
                // The Email field cannot be renamed or otherwise edited.
                if(name.equals("Email")) {
                    Alerts.showMessage(this, Trd.getStrApp("ImpossibleDeModifierChampEmail"));
                } else {
                    if(this.dialogGuard.isLocked((Component) this)) return;
                    if(this.campaignRefresher.getFieldEditor().editRecord(this.fieldsTable, new TableFieldDescriptor())) {
                        String resultString = this.campaignRefresher.getFieldEditor().getRecord().getField("Nom Champ").getTxt();
                        // On a rename, filters on the old field name are dropped before the new
                        // name is applied. An unchanged name only clears the current filter.
                        if(!resultString.equals(name)) {
                            this.deleteFiltersOnField(name);
                            this.applyFilter(name, resultString);
                        } else {
                            this.clearFilter();
                        }
                    }
                }
            }
        }
    }

    final void deleteField(MouseEvent evt) {
        if(this.isFolderSelected()) {
            if(this.dialogGuard.isLocked((Component) this)) return;
            DataRecord record = this.fieldsTable.getSelectedRecord();
            if(record != null) {
                String name = record.getField("Nom Champ").getTxt();
                // The Email field can never be deleted.
                if(name.equals("Email")) {
                    Alerts.showMessage(this, Trd.getStrApp("ImpossibleDeSupprimerChampEmail"));
                } else {
                    this.fieldsTable.deleteRecord(record, String.format("%s %s ?", Trd.getStrApp("Supprimer"), record.getField("Nom Champ").get()));
                    // Filters that refer to the deleted field are removed with it.
                    this.deleteFiltersOnField(name);
                    this.clearFilter();
                }
            }
        }
    }

    final void addFilter(MouseEvent evt) {
        if(this.isFolderSelected()) {
            if(Datas.Parameters.currentFolder != null) {
                if(this.dialogGuard.isFiltersLocked(this)) return;
                java.util.HashMap columns = this.getColumnNames(this.campaignPane);
                // "Resend" is offered as a filter column even though it is not a recipient column.
                columns.put("Resend", Trd.getStrApp("Resend"));
                FiltreDestinataire criterion = new FiltreDestinataire(Datas.Parameters.currentFolder.getId(),
                        this.storage.nextId("Indice Filtre Dest"), Datas.Parameters.currentFolder.filterGroup.getInteger().intValue());
                EditorFactory.forFilters(this, columns).addRecord(this.filtersTable2, criterion);
            }
        }
    }

    final void deleteFilter(MouseEvent evt) {
        if(!this.dialogGuard.isFiltersLocked(this)) {
            DataRecord record = this.filtersTable2.getSelectedRecord();
            if(record != null) {
                String question = String.format("%s %s %s", record.getField("Champ").get(), record.getField("Operateur").get(), record.getField("Valeur").get());
                question = String.format("%s %s ?", Trd.getStrApp("Supprimer"), question);
                // Filters are reloaded only when the row was actually deleted.
                if(this.filtersTable2.deleteRecord(record, question)) {
                    this.reloadFilters(Datas.Parameters.currentFolder);
                }
            }
        }
    }

    final void clearFields(MouseEvent evt) {
        // Nothing happens before the field table exists.
        if(this.domainsTable == null) return;
        if(this.dialogGuard.isLocked((Component) this)) return;
        if(this.domainsTable.count() > 0) {
            // The guard is taken only when there are fields to delete.
            if(this.dialogGuard.tryLock() == false) return;
            if(Datas.Parameters.currentFolder != null) {
                Integer linkId;
                try {
                    linkId = this.storage.getStructureId(Datas.Parameters.currentFolder.getRecipientTable(false));
                    if(linkId != null) {
                        if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTousLesChamps"))) {
                            // Email and MobilePhone are always kept. Only fields of this folder's
                            // recipient structure are removed.
                            this.domainsTable.deleteWhere(String.format("[Nom Champ] <> 'Email' and [Nom Champ] <> 'MobilePhone' and [Indice Structure Table] = %d", linkId));
                            this.fieldsTable.refresh();
                            this.clearFilter();
                            this.reloadTables();
                        }
                    }
                    this.dialogGuard.unlock();
                } catch(SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    final void deleteRedListEntry(MouseEvent evt) {
        java.util.HashMap selection = this.globalTable.getSelectedRecords();
        this.globalTable.deleteRecords(this, selection, Trd.getStrApp("Supprimer"), "Email");
    }

    final void importRedList(MouseEvent evt) {
        // The red list template uses folder id 0, which marks the global list. The table refreshes
        // only after a successful import.
        if(ImportRunner.runImport(this, this.storage, this.campaign.getCurrentMessage(), ListeRouge.getNew(this.storage.getDatabase(), 0), ImportType.ImportListeRougeGlobale)) {
            this.refreshTableA();
        }
    }

    final void addRedListEntry(MouseEvent evt) {
        ListeRouge record = ListeRouge.getNew(this.redListSource);
        this.campaignRefresher.getRedListEditor(this.storage.getDatabase(), 0).addRecord(this.globalTable, record);
    }

    final void showRedList(MouseEvent evt) {
        ExportDialog.exportRedList(this, this.storage, 0);
    }

    final void clearRedList(MouseEvent evt) {
        if(this.redListSource.count() > 0) {
            if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTouteLaListeRouge"))) {
                // Two confirmations are required before the whole list is cleared.
                if(Dialogs.isAllowed(this, Trd.getStrApp("VoulezVousEffacerLalisteRouge"))) {
                    Dialogs.setWaitCursor(this.rootPane);
                    String criteria = this.redListSource.getFilter();
                    // Only global entries (IdDossier 0) are cleared, narrowed by any active
                    // filter. For example, a filter "[X]=1" gives "[IdDossier]=0 and [X]=1".
                    this.redListSource.deleteWhere("[IdDossier]=0" + (StringUtil.isEmpty(criteria) ? "" : " and " + criteria));
                    Dialogs.setDefaultCursor(this.rootPane);
                }
            }
        } else {
            Alerts.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
        // The global table is refreshed even when the user declined or the list was empty.
        this.refreshTableA();
    }

    final void undoRedListImport(MouseEvent evt) {
        try {
            // The global list undo looks only at imported rows with IdDossier 0.
            if(this.storage.getDatabase().count("ListeRouge", "[Indice Import] > 0 and [IdDossier]=0") <= 0) {
                Alerts.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
            } else if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDeListeRouge"))) {
                this.storage.undoImport(this.redListSource, this.storage.getLastImport("ListeRouge", "[IdDossier]=0"), true, this);
                this.refreshTableA();
            }
        } catch(SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    final void createRedListEntry(MouseEvent evt) {
        ListeRouge record = new ListeRouge();
        this.campaignRefresher.getRedListEditor(this.storage.getDatabase(), 0).editRecord(this.globalTable, record);
    }

    final void deleteDossierRedListEntry(MouseEvent evt) {
        java.util.HashMap selection = this.folderTable.getSelectedRecords();
        this.folderTable.deleteRecords(this, selection, Trd.getStrApp("Supprimer"), "Email");
    }

    final void importDossierRedList(MouseEvent evt) {
        // The folder's red list template uses the current folder's id instead of 0.
        if(Datas.Parameters.currentFolder != null && ImportRunner.runImport(this, this.storage, this.campaign.getCurrentMessage(),
                        ListeRouge.getNew(this.storage.getDatabase(), ((Integer) Datas.Parameters.currentFolder.folderId.get()).intValue()), ImportType.ImportListeRougeDossier)) {
            this.refreshTableB();
        }
    }

    final void addDossierRedList(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            ListeRouge record = ListeRouge.getNew(this.linksTable);
            this.campaignRefresher.getRedListEditor(this.storage.getDatabase(), ((Integer) Datas.Parameters.currentFolder.folderId.get()).intValue()).addRecord(this.folderTable, record);
        }
    }

    final void showDossierRedList(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            ExportDialog.exportRedList(this, this.storage, ((Integer) Datas.Parameters.currentFolder.folderId.get()).intValue());
        }
    }

    final void clearDossierRedList(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null && this.linksTable.count() > 0) {
            if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTouteLaListeRouge"))) {
                if(Dialogs.isAllowed(this, Trd.getStrApp("VoulezVousEffacerLalisteRouge"))) {
                    Dialogs.setWaitCursor(this.rootPane);
                    String criteria = this.linksTable.getFilter();
                    // Same as the global list, but limited to the current folder's id.
                    this.linksTable.deleteWhere("[IdDossier]=" + Datas.Parameters.currentFolder.folderId.getTxt() + (StringUtil.isEmpty(criteria) ? "" : " and " + criteria));
                    Dialogs.setDefaultCursor(this.rootPane);
                    this.refreshTableB();
                }
            }
        } else {
            Alerts.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
    }

    final void undoDossierRedListImport(MouseEvent evt) {
        if(Datas.Parameters.currentFolder != null) {
            try {
                // Only imported rows of the current folder count toward the undo.
                if(this.storage.getDatabase().count("ListeRouge", "[Indice Import] > 0 and [IdDossier]=" + Datas.Parameters.currentFolder.folderId.getTxt()) <= 0) {
                    Alerts.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
                } else if(Dialogs.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDeListeRouge"))) {
                    this.storage.undoImport(this.linksTable, this.storage.getLastImport("ListeRouge", "IdDossier=" + Datas.Parameters.currentFolder.folderId.getTxt()), true, this);
                    this.refreshTableB();
                }
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    final void editDossierRedList(MouseEvent evt) {
        ListeRouge record = new ListeRouge(this.storage.getDatabase(), ((Integer) Datas.Parameters.currentFolder.folderId.get()).intValue());
        this.campaignRefresher.getRedListEditor(this.storage.getDatabase(), ((Integer) Datas.Parameters.currentFolder.folderId.get()).intValue()).editRecord(this.folderTable, record);
    }

    final void deleteBounces(MouseEvent evt) {
        java.util.HashMap selection = this.blacklistTable.getSelectedRecords();
        this.blacklistTable.deleteRecords(this, selection, Trd.getStrApp("Supprimer"), "Email");
    }

    final void importBounces(MouseEvent evt) {
        if(ImportRunner.runImport(this, this.storage, this.campaign.getCurrentMessage(), this.bouncesSource.getTemplate(), ImportType.ImportBounces)) {
            this.refreshTableC();
        }
    }
}
