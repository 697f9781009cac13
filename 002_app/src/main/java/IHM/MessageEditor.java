package IHM;

import Langues.Trd;

import syslog.LoggerAppli;

import Datas.Data;
import Datas.DataSet;
import Datas.DatasTableSGBD;
import Datas.FiltreDestinataire;
import Datas.ListeRouge;
import app.util.FileUtils;
import app.util.StringUtil;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.Label;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;

import org.jdesktop.beansbinding.Binding;
import obnotia.administration.editors.HTMLEditor;

/**
 * Main editing frame for a campaign message. selectContact is the single place that switches the
 * message being edited, and it loads every dependent table and form binding in turn.
 */
public class MessageEditor extends ResizableFrame implements ActionListener {
    Stockage.ImportDao storage = null;
    Datas.Parameters campaign;
    private Datas.DataBindingGroup formBindings, creditBindings;
    private DatasTableSGBD mainTable;
    DatasTableSGBD campaignTable2;
    private DatasTableSGBD attachmentsTable2;
    private DatasTableSGBD folderBlacklistSource;
    private DatasTableSGBD bouncesSource;
    private DatasTableSGBD domainsTable = null;
    private DatasTableSGBD domainsTable2;
    private DatasTableSGBD filtersTable;
    // last modification time of the loaded HTML file
    private long loadedFileTime = -1L;
    private String currentFile = "";
    DialogCache campaignRefresher;
    private Appli.CounterUpdater actionHandler;
    private JPopupMenu rowPopup, contextMenu, lastSelectedContact;
    private MouseListener cellMouseListener;
    /**
     * True only while selectContact runs, so that checkHtmlFileChanged does not reload the HTML
     * document in the middle of a switch.
     */
    boolean loading = false;
    private HashMap lastStatsMap;
    private JMenu toolsMenu;
    Appli.ConnectionMonitor appContext;
    private String lastKey;
    /**
     * Set around programmatic changes to senderBox so that listeners can tell them apart from user
     * edits.
     */
    private boolean ignoreChanges = false;
    private int lastSelectedIndex;
    private JFXPanel chartPanel;
    private Process previewProcess = null;
    int modeIndex = 0;
    private PropertyChangeListener propertyListener = null;
    /**
     * Set to false once a folder blacklist is loaded, and back to true when the folder changes or
     * is cleared.
     */
    private boolean autoRefresh = true;
    private Appli.CampaignLocks dialogGuard;
    private JFXPanel htmlHostPanel;
    LimitedTextArea editorController;
    private Label statusLabel;
    private JFXPanel previewHostPanel;
    private Label editLabel;
    Appli.InterProcessRequest recordLoader;
    private ContentView importer;
    private JLabel htmlFileLabel;
    private JLabel countLabel2;
    private JLabel countLabel3;
    private JTextField searchField;
    private JLabel infoLabel;
    private JLabel senderLabel;
    private JTextPane previewPane;
    private JLabel hintLabel;
    private JLabel balanceLabel;
    private JLabel countLabel;
    private ImageToggleLabel filterButton;
    private ImageToggleLabel htmlEditorOpenButton;
    private ImageToggleLabel openCampaignButton;
    private ImageToggleLabel recipientsButton;
    private ImageToggleLabel sendButton;
    private ImageToggleLabel listTemplateE;
    private ImageToggleLabel listTemplateF;
    private ImageToggleLabel startButton;
    private JCheckBox customFieldsCheckBox;
    private JCheckBox duplicatesCheckBox;
    private JCheckBox onlineImagesCheckBox;
    private JComboBox listSelectComboBox;
    private JCheckBox emailCheckBox;
    private JCheckBox messageTextCheckBox;
    private JCheckBox analyticsCheckBox;
    private JCheckBox bounceCheckBox;
    private JCheckBox complaintCheckBox;
    private DatasTable campaignTable;
    private DatasTable attachmentsTable;
    DatasTable campaignPane;
    DatasTable columnsSelector;
    DatasTable domainTable;
    DatasTable filtersTable2;
    DatasTable folderTable;
    DatasTable blacklistTable;
    private JTextField fromField;
    private JTextField filterField;
    private JTextField linkField;
    private JTextField nameField;
    private JTextField companyField;
    private JTextField replyField;
    private JTextField emailField2;
    private JTextField contactField;
    private JTextField valueField;
    HTMLEditor htmlEditor;
    private JTextPane htmlTextPane;
    private JLabel dateFieldLabel;
    private JLabel emailLabel;
    private JLabel linkLabel;
    private JLabel emailsLabel;
    private JLabel forwardLabel;
    private JLabel unsubscribeTagLabel;
    private JPanel npaiButtonsPanel;
    private JPanel editorPanel;
    private JComboBox senderBox;
    private JList journalList;
    private JPanel emailPanel;
    private JPanel previewHtmlPanel;
    private JPanel listTabPanel;
    private JPanel contactsPanel;
    private JPanel journalPanel;
    private JPanel domainsPanel;
    private JPanel centerPanel;
    private JPanel folderListPanel;
    private JPanel htmlTab;
    private JPanel bottomPanel;
    private JTabbedPane mainTabs;
    private JPanel attachmentsPanel;
    private JPanel editorTab;
    private JTabbedPane logTabs;
    private DetachableTabbedPane emailTabs;
    private JTabbedPane detailTabs;
    private JLabel fromLabel;
    private JLabel creditTitleLabel;
    private JLabel creditUrlLabel;
    private JLabel replyLabel;
    private JLabel companyLabel;
    private JLabel analyticsLabel;
    private JLabel complaintsLabel;
    private JLabel linkTrackingLabel;

    /**
     * Rebuilds the tracking table from scratch. The previous table is closed first so that its
     * database resources are released. Nothing is built while no campaign is loaded, and SQL
     * errors are only logged.
     */
    private void buildStatsTable() {
        try {
            if (mainTable != null)
                mainTable.close();
            if (campaign != null) {
                filterValidColumns();
                this.mainTable = new DatasTableSGBD(this.storage.getDatabase(),
                        buildTrackingQuery((String) null), true);
                this.mainTable.setRowClass(Datas.FollowUpRecord.class);
                this.campaignPane.setTable(this.mainTable,
                        Localization.Messages.getCurrent().getBundle());
                this.campaignPane.setColumnNames(new String[]{
                        Trd.getStrApp("Utilisateur"),
                        Trd.getStrApp("DateHeure"),
                        Trd.getStrApp("Indice Dossier"),
                        Trd.getStrApp("Dossier"),
                        Trd.getStrApp("Message"), "SMS",
                        Trd.getStrApp("ListeContacts"),
                        Trd.getStrApp("Destinataires"),
                        Trd.getStrApp("Envoyes"),
                        Trd.getStrApp("Statut"),
                        Trd.getStrApp("Test"),
                        Trd.getStrApp("Lu"),
                        Trd.getStrApp("Cliqueurs"),
                        Trd.getStrApp("Liens cliqu\u00e9s"),
                        Trd.getStrApp("Forwards"),
                        Trd.getStrApp("Desabonnement"),
                        Trd.getStrApp("NPAI"),
                        Trd.getStrApp("SoftBounces"),
                        Trd.getStrApp("Complains"), "Id",
                        Trd.getStrApp("TrackingLiens"),
                        Trd.getStrApp("TrackingLectures"),
                        Trd.getStrApp("Expediteur"),
                        Trd.getStrApp("CompteEmail"),
                        Trd.getStrApp("Reply Email")});

                // The data set keeps its own labels, so these two are translated to match the
                // header names.
                DataSet layout = this.mainTable.getDataSet();
                layout.findData("Dossier").setLibelle(
                        Trd.getStrApp("Dossier"));
                layout.findData("Indice Dossier").setLibelle(
                        Trd.getStrApp("Indice Dossier"));
                applyColumns();
                // In the M4UPRO edition the Poste column is removed from view. Its width setting
                // below then has no visible column to apply to.
                switch (Datas.Parameters.edition) {
                    case M4UPRO:
                        this.campaignPane.detachColumns(new String[]{"Poste"});
                        break;
                    default:
                        break;
                }
                this.campaignPane.setColumnRenderer("Status", new LookupCellRenderer(
                        Datas.LookupTables.statusLabels));
                this.campaignPane.setColumnWidth("SMSMsg", 6);
                this.campaignPane.setColumnWidth("Poste", 15);
                this.campaignPane.setColumnWidth("ReadTracking", 17);
                this.campaignPane.setColumnWidth("RecipientsClic", 17);
                this.campaignPane.setColumnWidth("NbLiensClic", 17);
                this.campaignPane.setColumnWidth("ForwardsDone", 17);
                // 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, so several runs of rows can
                // be selected at once.
                this.campaignPane.setSelectionMode(2);
                this.campaignPane.getSelectionModel().addListSelectionListener(
                        new SelectionChangeForwarder(this));
                // The header listener is added only on the first build, so rebuilding does not
                // stack popups on the same header.
                if (this.cellMouseListener == null) {
                    this.campaignPane
                            .getTableHeader()
                            .addMouseListener(
                                    this.cellMouseListener = new ColumnPopupMouseListener(
                                            this));
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Loads the blacklist of the folder that owns the given message, newest entries first. The
     * previous source is closed even when folder is null. folderIndex must hold an Integer,
     * because it is formatted with %d.
     */
    public void loadRecipientList(Datas.Message2 folder) throws SQLException {
        if (this.folderBlacklistSource != null)
            this.folderBlacklistSource.close();
        if (folder != null) {
            this.folderBlacklistSource = new DatasTableSGBD(new ListeRouge(
                    this.storage.getDatabase(), ((Integer) folder.folderIndex.get())
                    .intValue()), this.storage.getDatabase(),
                    String.format(
                            "[IdDossier]=%d order by [Date] DESC",
                            new Object[]{folder.folderIndex.get()}));
            Data dataEmail = this.folderBlacklistSource.getDataSet()
                    .findData("Email");
            if (dataEmail != null) {
                dataEmail.setValidator(new Datas.EmailValidator(false, false));
            }
            Data dataPhone = this.folderBlacklistSource.getDataSet()
                    .findData("MobilePhone");
            if (dataPhone != null) {
                dataPhone.setValidator(new Datas.PhoneValidator(false));
                dataPhone.setLibelle(Trd.getStrApp("MobilePhone"));
            }
            // Edits are written to the ListeRougeDossier table, whatever the row class maps to.
            this.folderBlacklistSource.setTableName("ListeRougeDossier");

            if (!this.folderTable.isVisible())
                this.folderTable.setVisible(true);
            this.folderTable.setEditableTable(this.folderBlacklistSource, Localization.Messages
                    .getCurrent().getBundle(), Arrays.asList(new String[]{"Date", "Email",
                    "MobilePhone", "Indice Message"}));
            // The entry date is shown but cannot be edited.
            this.folderTable.setColumnsEditable(false, new String[]{"Date"});
            this.folderTable.setColumnNames(new String[]{"Date", "Email",
                    Trd.getStrApp("MobilePhone"),
                    Trd.getStrApp("Campagne")});
            this.folderTable.setSelectionMode(2);

            this.folderTable.getModel().addTableModelListener(
                    new RowCountChangeListener(this));
            this.campaignRefresher.updateFolderBlacklist(this.storage.getDatabase());
            this.autoRefresh = false;
        }
    }

    /**
     * Loads every excluded domain, ordered by name. The empty filter selects all rows.
     */
    public void loadDomains() throws SQLException {
        if (this.domainsTable2 != null) {
            this.domainsTable2.close();
        }
        this.domainsTable2 = new DatasTableSGBD(new Datas.ExcludedDomain(),
                this.storage.getDatabase(), "", "[Domain]");
        this.domainTable.setEditableTable(this.domainsTable2, Localization.Messages
                .getCurrent().getBundle(), Arrays.asList(new String[]{"Date", "Domain"}));
        this.domainTable.setColumnsEditable(false, new String[]{"Date"});
        this.domainTable.getModel().addTableModelListener(
                new RowCountUpdateListener(this));
        this.campaignRefresher.updateDomains();
    }

    /**
     * Loads the recipient filters of one message and its contact list. They are built only when a
     * campaign table exists; otherwise the filter view is cleared. In the first branch folder must
     * be non-null.
     */
    public void loadFilters(Datas.Message2 folder) throws SQLException {
        if (this.filtersTable != null)
            this.filtersTable.close();
        if (this.campaignTable2 != null) {
            this.filtersTable = new DatasTableSGBD(
                    new FiltreDestinataire(),
                    this.storage.getDatabase(),
                    String.format(
                            "[Indice Message] = %d and [ContactListId]=%d",
                            new Object[]{Integer.valueOf(folder
                                    .getMessageIndex()),
                                    folder.recipients.getInteger()}));
            this.filtersTable.getDataSet().findData("Operateur")
                    .setHashMapLookup(Datas.LookupTables.operatorLabels);
            this.filtersTable.getDataSet().findData("LinkNext")
                    .setHashMapLookup(Datas.LookupTables.contactListLabels);
            // The field column offers the tags of the column selector plus one extra Resend entry.
            Data data = this.filtersTable.getDataSet().findData("Champ");
            HashMap campaignFields = buildTagMap(this.columnsSelector);
            campaignFields.put("Resend",
                    Trd.getStrApp("Resend"));
            data.setHashMapLookup(campaignFields);
            this.filtersTable2
                    .setEditableTable(this.filtersTable, Localization.Messages.getCurrent()
                            .getBundle(), Arrays.asList(new String[]{"Champ",
                            "Operateur", "Valeur", "LinkNext"}));
            this.filtersTable2.setColumnNames(new String[]{Localization.Messages
                    .translate("Champ"), Trd.getStrApp("Operateur"),
                    Trd.getStrApp("Valeur"),
                    Trd.getStrApp("Suivant")});

            this.filtersTable2.getModel().addTableModelListener(
                    new TableChangeSyncListener(this));
        } else {
            clearFilters();
        }
    }

    /**
     * Loads all hard bounces, newest first. Status codes are shown through the bounce status
     * lookup, and the date cannot be edited.
     */
    public void loadEmailStatus() throws SQLException {
        if (this.bouncesSource != null) {
            this.bouncesSource.close();
        }
        this.bouncesSource = new DatasTableSGBD(new Datas.HardBounce(),
                this.storage.getDatabase(), "", "[Date] DESC");
        Data dataEmail = this.bouncesSource.getDataSet().findData(
                "Email");
        if (dataEmail != null) {
            dataEmail.setValidator(new Datas.EmailValidator(true, false));
        }
        this.bouncesSource.getDataSet()
                .findData("Status")
                .setHashMapLookup(Datas.LookupTables.bounceStatusLabels);
        this.blacklistTable.setEditableTable(this.bouncesSource, Localization.Messages
                .getCurrent().getBundle(), Arrays.asList(new String[]{"Date", "Email",
                "Status"}));
        this.blacklistTable.setColumnsEditable(false, new String[]{"Date"});
        this.blacklistTable.setColumnWidth("Status", 20);
        this.blacklistTable.setSelectionMode(2);

        this.blacklistTable.getModel().addTableModelListener(new RowCountListener2(this));
        this.campaignRefresher.updateHardBounces(this.storage.getDatabase());
    }

    /**
     * Loads the attachments of one message. folder must be non-null, and its index text is
     * appended directly to the filter.
     */
    public void loadAttachments(Datas.Message2 folder) throws SQLException {
        if (this.attachmentsTable2 != null)
            this.attachmentsTable2.close();
        if (!this.attachmentsTable.isVisible())
            this.attachmentsTable.setVisible(true);
        this.attachmentsTable2 = new DatasTableSGBD(new Datas.AttachmentRecord(),
                this.storage.getDatabase(), "[Indice Message]="
                + folder.getMessageIndexText());
        this.attachmentsTable.setTable(this.attachmentsTable2,
                Localization.Messages.getCurrent().getBundle());
        this.attachmentsTable.setColumnWidth("Attachment", 100);
        this.attachmentsTable.setColumnWidth("sizeKo", 12);
        // Key, lock and ASP columns stay in the data set but are not shown.
        this.attachmentsTable.detachColumns(new String[]{"Indice Message", "Verrou",
                "ASP"});
    }

    /**
     * Queues one inter-process request of type 1 for the selected tracking row, with the campaign
     * index as Param1 and processType as Param2. When nothing is selected but the table holds a
     * single row, that row counts as selected. Database errors are only logged.
     */
    private void requestProcess(int processType) {
        int row = this.campaignTable.getSelectedRow();
        if ((row == -1) && (this.campaignTable.getRowCount() == 1))
            row = 0;
        if (row != -1) {
            try {
                int campaignIndex = ((Integer) this.campaignTable
                        .getSelectedDataValue("Indice Suivi").get())
                        .intValue();
                // queue the request only if the same one is not already pending
                if (this.storage
                        .getDatabase()
                        .count(String
                                .format("select * from [DmdInterProcess] where [IdNumber]=%d and [Dmd]=%d and [Param1]=%d and [Param2]=%d",
                                        new Object[]{
                                                this.campaign.posteIndex
                                                        .get(),
                                                Integer.valueOf(1),
                                                Integer.valueOf(campaignIndex),
                                                Integer.valueOf(processType)})) == 0) {
                    // Only reached when no row with the same station, request type and parameters
                    // exists, so repeated clicks queue a single request.
                    this.storage
                            .getDatabase()
                            .execute("insert into [DmdInterProcess] ([IdNumber],[Dmd],[Param1],[Param2],[Date]) values (%d, 1,%d,%d,%s)",
                                    new Object[]{
                                            this.campaign.posteIndex
                                                    .get(),
                                            Integer.valueOf(campaignIndex),
                                            Integer.valueOf(processType),
                                            this.storage.getDatabase().formatDate(
                                                    new Date())});
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        } else {
            MessageDialog.showDialog(this.rootPane,
                    Trd.getStrApp("AucuneCampagneSelectionnee"));
        }
    }

    /**
     * Deselects any message. This releases its locks, saves its fields and clears the form.
     */
    public void refresh() {
        selectContact(null, false);
    }

    /**
     * Switches the editor to the given message and returns true only when the message and all its
     * tables loaded. Old locks are released and the previous fields are saved before the new lock
     * is taken. A null message, or one whose lock cannot be acquired, clears the editor the same
     * way. The loading flag is reset in finally, so an exception cannot leave file-change checks
     * suspended.
     */
    private boolean selectContact(Datas.Message2 message, boolean restoreSelection) {
        this.storage.getLocks().releaseAll();
        saveCampaignFields();
        if (Datas.Parameters.currentFolder != null) {
            releaseContactList(Datas.Parameters.currentFolder.recipients);
        }
        clearTestTable();
        boolean result = false;
        try {
            this.loading = true;
            // Staying in the same folder keeps the already loaded folder blacklist. Only a real
            // folder change forces it to refresh.
            boolean folderChanged = true;
            if ((this.campaign.getCurrentFolder() != null)
                    && (message != null)
                    && (((Integer) this.campaign.getCurrentFolder().folderIndex.get())
                    .equals(message.folderIndex.get()))) {
                folderChanged = false;
            }
            if ((message != null)
                    && (this.storage.getLocks().acquire(message, false))) {
                this.campaign.setCurrentFolder(this.storage, message);
                // A recipients value of -1 skips the LastUsed stamp on the contact list.
                if (((Integer) Datas.Parameters.currentFolder.recipients
                        .get()).intValue() != -1) {
                    this.storage
                            .getDatabase()
                            .execute("update [ContactList] set [LastUsed] = %s where [ContactListId]=%d",
                                    new Object[]{
                                            this.storage.getDatabase().formatDate(
                                                    new Date()),
                                            Datas.Parameters.currentFolder.recipients
                                                    .get()});
                }
                reloadRecipientFields();
                // empty tags take the defaults from the parameters
                if (StringUtil.isTextEmpty(message.unsubscribeHtmlTag)) {
                    message.unsubscribeHtmlTag
                            .setValueFrom(this.campaign.unsubscribeTagHtml);
                }
                if (StringUtil.isTextEmpty(message.unsubscribeTxtTag)) {
                    message.unsubscribeTxtTag
                            .setValueFrom(this.campaign.unsubscribeTagHtml);
                }
                if (StringUtil.isTextEmpty(message.sendToFriendTag)) {
                    message.sendToFriendTag
                            .setValueFrom(this.campaign.sendToFriendTag);
                }
                // Every successful selection marks the message as modified now.
                message.modifiedDate.setModifiedValue(new Date());

                addDataListener(message.recipients);
                Datas.Folder2 folder = this.storage
                        .getFolder((Integer) message.folderIndex.get());
                this.campaign.setCurrentUser(folder);
                this.searchField.setText(((String) folder.name.get()) + "-"
                        + message.getMessage());
                showFormPanel();
                showDocument(true);
                showText();
                updateCreditVisibility();
                // The sender box is set by code here. The flag keeps its listeners from treating
                // this as a user choice.
                this.ignoreChanges = true;
                this.senderBox
                        .setSelectedItem(Datas.Parameters.currentFolder.senderEmail
                                .get());
                this.ignoreChanges = false;
                try {
                    this.storage.loadMessage(this.campaign, message);
                    loadCampaignTable(message);
                    if (folderChanged) {
                        this.autoRefresh = true;
                        refreshFolderBlacklist();
                    }
                    loadFilters(message);
                    loadAttachments(message);

                    rebuildContextMenus();
                    this.actionHandler.update();

                    result = true;
                } catch (SQLException e) {
                    LoggerAppli.log(e);
                    this.formBindings.unbind();
                }

                this.formBindings.bindTextField(this.replyField,
                        message.title);
                this.formBindings.bindLabel(this.htmlFileLabel,
                        message.htmlPath);
                this.formBindings.bindLabel(this.countLabel2,
                        message.txtPath);
                this.formBindings.bindCheckBox(this.emailCheckBox,
                        message.htmlEnabled);
                this.formBindings.bindCheckBox(this.messageTextCheckBox,
                        message.txtEnabled);
                this.formBindings.bindCheckBox(this.complaintCheckBox,
                        message.trackingLinks);
                this.formBindings.bindCheckBox(this.bounceCheckBox,
                        message.readTracking);
                this.formBindings.bindCheckBox(this.analyticsCheckBox,
                        message.googleAnalytics);
                this.formBindings.bindCheckBox(this.onlineImagesCheckBox,
                        message.objectsOnline);
                this.formBindings.bindTextField(this.filterField,
                        message.sender);
                // SMS senders are limited to 11 characters
                ((AbstractDocument) this.filterField.getDocument())
                        .setDocumentFilter(new SizeLimitFilter(
                                message.isEmailMode().booleanValue() ? message.sender
                                        .getMaxLength()
                                        : 11));

                this.formBindings.bindComboBoxWithLookup(
                        this.senderBox, message.senderEmail);
                this.formBindings.bindTextField(this.fromField,
                        message.replyEmail);
                this.formBindings.bindTextField(this.emailField2,
                        message.unsubscribeHtmlTag);
                this.formBindings.bindTextField(this.linkField,
                        message.urlWebRemove);
                this.formBindings.bindCheckBox(this.duplicatesCheckBox,
                        message.duplicatesAllow);
                this.formBindings.bindCheckBox(
                        this.customFieldsCheckBox,
                        message.customizable);
                this.formBindings.bindTextField(this.valueField,
                        message.visuMailWebTxt);
                this.formBindings.bindTextField(this.contactField,
                        message.sendToFriendTag);
                this.formBindings.bindLabel(this.countLabel,
                        message.messageSize);

                this.formBindings.bindLabel(this.senderLabel,
                        message.creditsPerMsg);

                this.formBindings
                        .bindComboBoxKeys(this.listSelectComboBox,
                                message.recipients,
                                this.storage.getDatabase());
                // The context-menu update is queued on the JavaFX application thread, so it runs
                // after this method returns.
                Platform.runLater(new ContextMenuUpdater(this, message));
                // Only a restoring call reopens the detail list and the first email tab. The
                // detail tabs always go back to the first one.
                if (restoreSelection) {
                    openDetailList(null);
                    this.emailTabs.setSelectedIndex(0);
                }
                this.detailTabs.setSelectedIndex(0);
            } else {
                this.campaign.setCurrentFolder(this.storage, null);
                this.campaign.setCurrentUser((Datas.Folder2) null);
                this.formBindings.unbind();
                clearRecipientTable();
                if (this.folderBlacklistSource != null) {
                    this.folderBlacklistSource.close();
                    this.folderBlacklistSource = null;
                    // Set so that the next folder that is loaded refreshes its blacklist.
                    this.autoRefresh = true;
                    this.folderTable.setVisible(false);
                    this.campaignRefresher.updateFolderBlacklist(this.storage.getDatabase());
                }
                if (this.attachmentsTable2 != null) {
                    this.attachmentsTable2.close();
                    this.attachmentsTable.setVisible(false);
                }
                clearDetails();
                clearFilters();
                this.htmlEditor.setVisible(false);
                this.htmlTextPane.setVisible(false);
                this.lastSelectedContact = null;
            }
            // Runs for both branches, so the bindings always match the current message or its
            // absence.
            this.formBindings.rebind();
            this.lastSelectedIndex = this.listSelectComboBox.getSelectedIndex();
            refreshData(false);
            updateReplyLabel();
        } catch (SQLException ex) {
            Logger.getLogger(MessageEditor.class.getName()).log(Level.SEVERE,
                    null, ex);
            return result;
        } finally {
            this.loading = false;
        }

        return result;
    }

    /**
     * Deletes the filter rows of the current message for one field. The field name goes through
     * quote() before it enters the SQL. The current folder must be set. The table selection is
     * restored only when a row was actually deleted.
     */
    private void deleteFilter(String field) {
        String query = String.format(
                "delete from [Filtres_Destinataires] where [Indice Message] = %d and [Champ] = %s",
                new Object[]{
                        Integer.valueOf(Datas.Parameters.currentFolder
                                .getMessageIndex()),
                        this.storage.getDatabase().quote(field)});
        try {
            if (false) {
                throw (SQLException) null;
            }
            if (this.storage.getDatabase().executeUpdate(query) > 0)
                this.filtersTable2.restoreSelection();
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Adjusts the form to the current message's mode and does nothing when no message is loaded.
     * The balance label is bound to only one credit counter: the other mode's binding is removed
     * before the new one is added, so the two never both drive the label.
     */
    public void updateCreditVisibility() {
        if (Datas.Parameters.currentFolder != null) {
            Boolean emailMode = Datas.Parameters.currentFolder.isEmailMode();

            if (emailMode.booleanValue()) {
                // The attachments tab is reinserted at the email panel's position, since
                // attachments exist only in email mode.
                this.emailTabs.attachTab(this.attachmentsPanel,
                        this.emailTabs.indexOfComponent(this.emailPanel));
                this.creditTitleLabel
                        .setText(Trd.getStrApp("Cr\u00e9dit mails"));
                Binding binding = this.creditBindings
                        .getBinding(this.campaign.generalParams.smsCredits.getBindingName());
                if (binding != null) {
                    this.creditBindings.removeBinding(binding);
                }
                this.creditBindings.bindLabel(this.balanceLabel,
                        this.campaign.generalParams.emailCredits);
                this.creditBindings.rebind();
                this.startButton.setText(Trd.getStrApp(
                        "StartEmailing"));
                this.startButton.refreshIcons();
            } else {
                this.emailTabs.detachTab(this.attachmentsPanel);
                this.creditTitleLabel
                        .setText(Trd.getStrApp("Cr\u00e9dit SMS"));
                Binding binding = this.creditBindings
                        .getBinding(this.campaign.generalParams.emailCredits.getBindingName());
                if (binding != null) {
                    this.creditBindings.removeBinding(binding);
                }
                this.creditBindings.bindLabel(this.balanceLabel,
                        this.campaign.generalParams.smsCredits);
                this.creditBindings.rebind();
                this.startButton.setText(Trd.getStrApp(
                        "StartSMS"));
                this.startButton.refreshIcons();
            }
            // All of the fields below apply only to email messages and are hidden for SMS.
            this.emailLabel.setVisible(emailMode.booleanValue());
            this.emailCheckBox.setVisible(emailMode.booleanValue());
            this.emailsLabel.setVisible(emailMode.booleanValue());
            this.messageTextCheckBox.setVisible(emailMode.booleanValue());
            this.linkTrackingLabel.setVisible(emailMode.booleanValue());
            this.complaintCheckBox.setVisible(emailMode.booleanValue());
            this.complaintsLabel.setVisible(emailMode.booleanValue());
            this.bounceCheckBox.setVisible(emailMode.booleanValue());
            this.analyticsLabel.setVisible(emailMode.booleanValue());
            this.analyticsCheckBox.setVisible(emailMode.booleanValue());
            this.forwardLabel.setVisible(emailMode.booleanValue());
            this.onlineImagesCheckBox.setVisible(emailMode.booleanValue());
            this.replyLabel.setVisible(emailMode.booleanValue());
            this.linkField.setVisible(emailMode.booleanValue());
            this.linkLabel.setVisible(emailMode.booleanValue());
            this.unsubscribeTagLabel.setVisible(emailMode.booleanValue());
            this.emailField2.setVisible(emailMode.booleanValue());
            this.dateFieldLabel.setVisible(emailMode.booleanValue());
            this.valueField.setVisible(emailMode.booleanValue());
            this.fromLabel.setVisible(emailMode.booleanValue());
            this.contactField.setVisible(emailMode.booleanValue());
            this.companyLabel.setVisible(emailMode.booleanValue());
            this.replyField.setVisible(emailMode.booleanValue());
            this.countLabel3.setVisible(emailMode.booleanValue());
            this.senderBox.setVisible(emailMode.booleanValue());
            this.hintLabel.setVisible(emailMode.booleanValue());
            this.fromField.setVisible(emailMode.booleanValue());
        }
    }

    /**
     * Writes the update script and then logs and clears with the campaign language. It is skipped
     * entirely while no database or campaign is loaded.
     */
    final void saveSettings() {
        if ((this.storage != null) && (this.storage.getDatabase() != null)
                && (this.campaign != null)) {
            this.campaign.writeUpdateScript(Datas.Parameters
                    .getUpdateScriptPath());
            Datas.Parameters.logAndClear((String) this.campaign.language
                    .get());
        }
    }

    /**
     * Sets up the frame once. The localization, temp folder, bindings and editor options come
     * first. The part that needs the database runs only when storage is connected; otherwise
     * campaign stays null and the window is neither packed nor restored.
     */
    final void initialize() {
        Localization.Messages.register(this);
        FileUtils.makeDirectories(Datas.Parameters.getTmpFolder());
        SwingUtils.accentColor = new Color(7, 121, 134);

        this.formBindings = new Datas.DataBindingGroup();
        setIconImage(new ImageIcon(getClass().getResource(
                "/Ressources/m4uIcone.png")).getImage());
        // Any language other than French uses the English button images.
        if (!Localization.Messages.getCurrent().getLanguage()
                .equalsIgnoreCase(new Locale("fr").getLanguage())) {
            this.openCampaignButton.setResourceName("btn-ouvrircampagne-en");
            this.recipientsButton.setResourceName("btn-destinataires-en");
            this.sendButton.setResourceName("btn-envoi-en");
            this.listTemplateF.setResourceName("btn-statistiques-en");
        }
        this.htmlEditor.setRemovedMenus("menuWindow, menuTools, menuHelp,menuView,menuFile");
        this.htmlEditor.setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton,saveToolbarSeparator,saveasDocxButton,openDocxButton");
        this.htmlEditor.setPreviewVisible(false);
        this.htmlEditor.setLoadDocumentImagesInASeparateThread(true);
        this.htmlEditor.setDiscardAllProprietaryMSWordTagsAndComments(true);
        this.htmlEditor.setSmartWordContentHanldingEnabled(true);
        this.htmlEditor.setDefaultCharset("utf-8");

        this.mainTabs.setSelectedComponent(this.htmlTab);
        selectTabButton(this.listTemplateE);

        if ((this.storage != null) && (this.storage.getDatabase() != null)) {
            this.campaign = new Datas.Parameters(this.storage);
            this.recordLoader = new Appli.InterProcessRequest(
                    this.storage);
            this.actionHandler = new Appli.CounterUpdater(this.storage);
            this.campaignRefresher = new DialogCache(this);
            // Menu 3 and its item 8 are taken by position from the editor's menu bar, so changing
            // the removed menus or the editor's layout changes what these refer to.
            this.toolsMenu = this.htmlEditor.getJMenuBar().getMenu(3);
            this.toolsMenu.addSeparator();
            this.rowPopup = this.htmlEditor.getVisualEditorPopupMenu();
            this.contextMenu = this.htmlEditor.getSourceEditorPopupMenu();
            JMenuItem insertImageMenuItem = new JMenuItem(
                    Trd.getStrApp("Ins\u00e9rer Image"));
            insertImageMenuItem.setIcon(this.htmlEditor.getJMenuBar()
                    .getMenu(3).getItem(8).getIcon());
            insertImageMenuItem.addActionListener(new InsertImageActionListener(
                    this));
            this.rowPopup.add(insertImageMenuItem);
            this.rowPopup.addSeparator();
            this.contextMenu.addSeparator();

            // A read-only HTML setting disables the built-in editor.
            this.htmlEditor.setEnabled(!((Boolean) this.campaign.editHtmlReadOnly
                    .get()).booleanValue());
            applyProxySettings();
            this.htmlEditor.setStatusBarVisible(false);
            this.htmlEditor.getInternalJEditorPane().addFocusListener(
                    new PanelFocusLostListenerFifth(this));
            // no external HTML editor configured
            if (StringUtil.isEmptyOrNull((String) this.campaign.htmlEditor
                    .get())) {
                this.htmlEditorOpenButton.setVisible(false);
            }
            updateVisibility();
            pack();
            restoreWindowBounds();
        }
        this.filterButton.setVisible(false);
        this.searchField.setText("");
        this.infoLabel.setText("");
        installListeners();
    }

    /**
     * Creates the preview view only once. When the web engine panel reports a failure or throws,
     * the plain HTML view is used instead. "Center" is BorderLayout.CENTER.
     */
    private void createPreviewView() {
        if (this.importer == null) {
            try {
                this.importer = new WebEnginePanel();
                if (this.importer.hasFailed())
                    this.importer = new HtmlContentView();
            } catch (Exception ex) {
                LoggerAppli.log(ex);
                this.importer = new HtmlContentView();
            }
            this.previewHtmlPanel.add(this.importer.getComponent(), "Center");
        }
    }

    public Appli.CounterUpdater getCounterUpdater() {
        return this.actionHandler;
    }

    /**
     * Reloads the HTML document of the current email message when its file changed. Nothing
     * happens for SMS messages, messages without HTML, or during a message switch.
     */
    final void checkHtmlFileChanged() {
        if (this.campaign != null) {
            Datas.Message2 currentFolder = this.campaign
                    .getCurrentFolder();
            if ((currentFolder != null) && (currentFolder.isEmailMode())
                    && (currentFolder.hasHtml()) && (!this.loading)) {
                String htmlPath = currentFolder.getHtmlPath();
                long lastModified = FileUtils.getLastModified(htmlPath);
                // reload when the file changed on disk or another file is set
                if ((lastModified != 0L)
                        && ((lastModified > this.loadedFileTime) || (!this.currentFile
                        .equals(htmlPath)))) {
                    showDocument(false);
                }
            }
        }
    }

    /**
     * Losing focus saves the edited HTML.
     */
    private void onFocus(FocusEvent evt) {
        saveHtmlContent();
    }

    /**
     * Runs each pending refresh only while the tab it affects is showing. Then it appends the
     * drained request names to the journal and updates the journal tab title with the line count.
     * A null drain result adds nothing.
     */
    private void updateTabs(boolean active) {
        this.infoLabel.setText("");
        if ((this.mainTabs.getSelectedComponent() == this.contactsPanel)
                && (Appli.InterProcessRequest.isStatusCampagnesPending())) {
            refreshCampaignStatus();
        }
        if ((this.mainTabs.getSelectedComponent() == this.listTabPanel)
                && (this.detailTabs.getSelectedComponent() == this.centerPanel)
                && (Appli.InterProcessRequest.isListerougeGlobalePending())) {
            refreshGlobalBlacklist();
        }
        if ((this.mainTabs.getSelectedComponent() == this.listTabPanel)
                && (this.detailTabs.getSelectedComponent() == this.folderListPanel)
                && (Appli.InterProcessRequest.isListerougeDossierPending())) {
            refreshFolderBlacklist();
        }
        if ((this.mainTabs.getSelectedComponent() == this.listTabPanel)
                && (this.detailTabs.getSelectedComponent() == this.domainsPanel)
                && (Appli.InterProcessRequest.isDestinatairesPending())) {
            refreshRecipients();
        }
        if ((this.mainTabs.getSelectedComponent() == this.listTabPanel)
                && (this.detailTabs.getSelectedComponent() == this.bottomPanel)
                && (Appli.InterProcessRequest.isHardBouncesPending())) {
            refreshHardBounces();
        }
        if ((this.mainTabs.getSelectedComponent() == this.editorTab)
                && (Appli.InterProcessRequest.isSuiviPending())) {
            refreshTracking();
        }
        String[] lines = Appli.InterProcessRequest.drainPendingNames();
        if (lines != null) {
            for (String line : lines) {
                DefaultListModel model = (DefaultListModel) this.journalList
                        .getModel();
                model.addElement(line);
                // the journal keeps at most 80 lines
                if (model.size() >= 80)
                    model.remove(0);
                SwingUtils.setTabTitle(this.logTabs, this.journalPanel,
                        String.format("%s (%d)", new Object[]{
                                Trd.getStrApp("Journal"),
                                Integer.valueOf(model.size())}));
            }
        }
    }

    /**
     * Selects the given tab button and clears the other three. Any other argument clears all four.
     */
    private void selectTabButton(ImageToggleLabel tab) {
        this.listTemplateE.setSelected(tab == this.listTemplateE);
        this.recipientsButton.setSelected(tab == this.recipientsButton);
        this.sendButton.setSelected(tab == this.sendButton);
        this.listTemplateF.setSelected(tab == this.listTemplateF);
    }
}
