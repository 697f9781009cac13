/*
 * Runs the main window of a desktop mailing client. It lays out the message, recipients, sending
 * and statistics pages, and feeds each database-backed grid from a DatasTableSGBD source that it
 * opens and closes itself. Form controls are tied to the message held in
 * ParamsAppliM4UClient.messageEnCoursStatic. Listener objects created in initComponents call
 * package-visible handlers, which check VerrousAppli locks, ask the user to confirm, change data
 * through ImportDao and its SGBD, then refresh the grid and DialogCache. Startup goes through
 * startSession, authenticate and a LoginThread. The chart and the SMS editor live in JavaFX
 * panels, so their scenes are built with Platform.runLater.
 */
package app.ui;

import syslog.LoggerAppli;

import Appli.ApplisClients;
import Appli.CompteursAppli;
import Appli.DatabaseBackupTask;
import Appli.DmdInterProcess;
import Appli.FileDownloadTask;
import Appli.HtmlParser;
import Appli.MessageChecker;
import Appli.RecipientVerificationTask;
import Appli.RestoreDatabaseTask;
import Appli.SchemaUpdateTask;
import Appli.SmsFct;
import Appli.TacheEchangesASP;
import Appli.VerrousAppli;

import Com.ComM4UClientWS;
import Com.RestLoginClientDesktop;

import Datas.BindingDatasGroup;
import Datas.Campagne;
import Datas.ContenuMessageHTML;
import Datas.Data;
import Datas.DataValidatorEmail;
import Datas.DataValidatorMobilePhone;
import Datas.DatasEmailM4U;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Destinataire;
import Datas.DetailStructureTable;
import Datas.DomaineExclu;
import Datas.Dossier;
import Datas.Encodage;
import Datas.EnumTypeImport;
import Datas.FiltreDestinataire;
import Datas.HardBounce;
import Datas.HashMapM4U;
import Datas.ListeContacts;
import Datas.ListeListeContacts;
import Datas.ListeRouge;
import Datas.MailMessage;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;
import Datas.PieceJointe;
import Datas.Routage;
import Datas.TypeDmdInterProcess;

import IHM.ActionBar;
import IHM.BpRollover;
import IHM.CellRendererListeValeurs;
import IHM.DataGrid;
import IHM.FrameAppliUndecorated;
import IHM.IhmFct;
import IHM.MessageBox;
import IHM.PanelImage;
import IHM.TabbedPane;

import Internet.InternetFct;

import Stockage.DB;
import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.Stockage_2;
import Stockage.Stockages;

import Langues.Trd;

import Lib.Compress;
import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.MathFct;
import Lib.OS;
import Lib.StringFct;
import Lib.TacheRun;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import lombok.SneakyThrows;
import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;
import org.jdesktop.beansbinding.Binding;

/**
 * Main application window: message editing, recipients, sending and statistics pages.
 * <p>
 * The show* methods attach or detach content tabs in messageTabs and previewTabs based on the
 * current message: HTML file, text version, or non-email form. The load* methods replace the
 * database-backed tables behind the grids, and each closes the previous table first. Its tables
 * stay null until their tab is first shown and are then loaded once. While updating is true, field
 * and combo events neither save nor switch views.
 * <p>
 * selectCampaign is the single place that switches the message being edited, and it loads every
 * dependent table and form binding in turn. Most handlers act on the current message,
 * ParamsAppliM4UClient.messageEnCoursStatic, and return without effect when it is missing.
 */
public class CampaignPanel extends FrameAppliUndecorated implements ActionListener {
    /**
     * Started by restart and stopped by shutdown. Both test it for null first, so a window without
     * this timer passes through both calls unchanged.
     */
    Timer refreshTimer;
    Timer statusTimer;
    /**
     * A Database Access Object to access the current database
     */
    ImportDao storage = null;
    /**
     * Holds the application parameters loaded in initialize from the open storage, not a message;
     * the message being edited is the static messageEnCoursStatic. It stays null when initialize
     * finds no database, which is why most handlers test it first. Window bounds, proxy mode,
     * statistics columns and the last opened message id are kept here, and close writes them back.
     */
    ParamsAppliM4UClient campaign;
    /**
     * Feeds queueTable with the sending queue, which is the Ent_Suivis rows whose Status is below
     * 10. loadSuivis closes the previous source before it assigns a new one.
     */
    private DatasTableSGBD queueSource;
    /**
     * Feeds reportTable on the statistics page. It stays null until mainTabsChanged first shows
     * that page and calls buildStatsTable; later visits only refresh the grid through
     * refreshColumnsSelector.
     */
    private DatasTableSGBD reportSource;
    /**
     * Rows of the current message's recipient table. Null means no list is open: checkListSelected
     * then refuses recipient, field and filter actions, loadRecipientTable and loadFilters clear
     * their grids, and the field-insert menus contain only the fixed tags.
     */
    DatasTableSGBD recipientsSource;
    /**
     * Second view on the same recipient table, opened by loadRecipientTable for the preview grid.
     * clearTestTable closes and nulls it, and refreshCurrentTab loads it again when it finds it
     * null.
     */
    private DatasTableSGBD previewSource;
    /**
     * Selection model that already carries a SelectionChangeListener. When setDatasTable gives
     * previewTable a new model, the listener is added to that model; a model that is still the
     * same does not receive a second listener on the next load.
     */
    private javax.swing.ListSelectionModel previewSelectionModel;
    /**
     * Attachment rows of the current message, shown in attachmentsTable and filtered by the
     * message index in loadAttachments. selectCampaign closes it and hides the grid when no
     * message is open.
     */
    private DatasTableSGBD attachmentsTable2;
    /**
     * Global blacklist, meaning the ListeRouge rows with IdDossier 0. loadRedList builds it on the
     * first visit of its tab, and the clear, add and undo handlers of that tab read it directly.
     */
    private DatasTableSGBD redListSource;
    /**
     * Blacklist of the current message's folder. When no message is open, selectCampaign closes
     * and nulls it and sets autoRefresh, so the next visit to the tab loads it again for whatever
     * folder is then current.
     */
    private DatasTableSGBD folderBlacklistSource;
    /**
     * Hard bounce rows for the NPAI tab. loadEmailStatus creates it on the first visit of that
     * tab, and the clear, import and undo handlers read it directly, so it has to be loaded before
     * they run.
     */
    private DatasTableSGBD bouncesSource;
    /**
     * Field definitions of the current recipient table. loadStructureTable replaces it on every
     * visit to the structure tab, clearFieldsTable closes and nulls it, and clearFields returns
     * early while it is null.
     */
    private DatasTableSGBD structureSource = null;
    /**
     * Excluded domains, loaded from initializeView through loadDomains and read by the import and
     * clear handlers of the domains tab.
     */
    private DatasTableSGBD excludedDomainsSource;
    /**
     * Recipient filters of the current message and its contact list, shown in selectionTable.
     * loadFilters rebuilds it and clearFiltersTable closes and nulls it.
     */
    private DatasTableSGBD filtersTable;
    /**
     * Last-modified time of the HTML file opened in the editor, or of the template HTML file after
     * the latest save. It stays -1 until showDocument opens one or a save has happened.
     */
    private long pageId = -1L;
    /**
     * Path of the HTML file that showDocument opened last. checkHtmlFileChanged reloads the
     * document when the message's path no longer equals it, for example after chooseHtmlBody has
     * stored another file.
     */
    private String currentFile = "";
    /**
     * Editor content as last loaded or written. saveHtmlContent writes the file only when the
     * editor text differs from this value and then stores the written text here, so repeated focus
     * changes without edits do not touch the disk.
     */
    private String htmlContent;
    /**
     * Plain-text message as last read from or written to its file. saveTextMessage compares the
     * text pane with it and writes only when they differ; showText resets it to empty before
     * loading.
     */
    private String htmlSourceSnapshot;
    /**
     * Created in initialize once storage is open. It supplies the edit dialogs and updates the
     * record counts shown for the recipient, blacklist, domain and NPAI tabs, which is why most
     * refresh paths call it after changing data.
     */
    DialogCache dialogCache;
    /**
     * Usage counters of this station. selectCampaign increments the opened-message count after a
     * successful switch, and close deletes the counters before the storage is closed.
     */
    private CompteursAppli counters;
    private JMenu helpMenu;
    private JMenu fileMenu;
    private JMenu editMenu;
    private JPopupMenu rowPopup;
    private JPopupMenu contextMenu;
    private JPopupMenu tablePopup;
    private MouseListener rowMouseListener;
    private MouseListener cellMouseListener;
    boolean modified = false;
    private HashMap componentMap;
    private final int maxRows = 6;
    private JMenu toolsMenu;
    /**
     * Background exchange task. close and shutdown stop it when it is set, and restart starts a
     * replacement only when a task existed before.
     */
    TacheEchangesASP connectionMonitor;
    /**
     * Filtered select statement recorded by the first full refreshData after loadCampaignTable set
     * it to null. In the M4UENT edition, a later full refresh that builds a different statement
     * calls clearFilter, which rebuilds the recipient table.
     */
    private String lastFilterSql;
    Datas_2 lastPreviewRow = null;
    /**
     * True only while refreshCurrentTab rebuilds the preview. Its finally block resets the flag,
     * even when a MalformedURLException is logged on the way.
     */
    boolean switchingTab = false;
    String searchText = "";
    private boolean filterApplied = false;
    /**
     * Index of listComboBox that was last accepted. listSelectionChanged puts the combo back to it
     * when the message is being sent or is paused, and selectCampaign sets it again after binding
     * a message.
     */
    private int lastSelectedIndex;
    /**
     * JavaFx chart
     */
    private JFXPanel chartHostPanel;
    /**
     * Bar chart built on the JavaFX thread by attachChart. It can still be null when
     * updateStatsChart first runs on another thread, which is why that method waits a short time
     * for it.
     */
    private BarChart statsChart;
    /**
     * External editor process started by openInExternalEditor. A new launch destroys the previous
     * process first, and close destroys it as well.
     */
    private Process previewProcess = null;
    int pendingCount = 0;
    /**
     * Listener on the current message's idListeContacts. addDataListener installs it, and
     * selectCampaign removes it from the old message before it switches to another one.
     */
    private PropertyChangeListener propertyListener = null;
    private boolean firstDisplay = true;
    /**
     * Lock manager taken from storage in initializeView. It refuses edits while the current
     * message is being sent or is paused, and it guards the recipient table during destructive
     * changes such as clearing, undoing an import or dropping fields.
     */
    private VerrousAppli locks;
    /**
     * JavaFX host of the SMS editor scene. A non-null value shows that initSmsPanels has already
     * run, so both SMS hosts and the editor scenes are built once per window.
     */
    private JFXPanel htmlHostPanel;
    /**
     * SMS editor, created on the JavaFX thread by initSmsEditor with a limit of 512. It is null
     * until the first SMS message is shown, and rebuildContextMenus checks for that before setting
     * its context menu.
     */
    LimitedTextArea smsTextArea;
    private Label statusLabel;
    private JFXPanel previewHostPanel;
    /**
     * Label in the SMS preview scene. updatePreviews writes the personalized SMS text into it on
     * the JavaFX thread and skips that step while the label is still null.
     */
    private Label smsPreviewLabel;
    /**
     * Inter-process request helper created in initialize. After a validated send attempt, send
     * asks it to refresh the follow-up displays.
     */
    DmdInterProcess interProcess;
    private Thread workerThread = null;
    /**
     * Preview of the HTML message, created once by createPreviewView. A WebEnginePanel is tried
     * first, and HtmlContentView takes its place when that panel reports a failure or throws.
     */
    private ContentView htmlPreview;
    int selectedRow = -1;
    /**
     * Remote storage connection kept by storeConnection after a login that reports a remote
     * database. openStorage uses it in preference to the local configuration file, and restart
     * hands it to the new exchange task.
     */
    static Stockage_2 connection;
    private JLabel analyticsLabel;
    private JLabel linkTrackingLabel;
    private JLabel bouncesLabel;
    private JLabel tagsLabel;

    /**
     * Loads the HTML part of the current email message into htmlEditor and shows the HTML editing
     * and preview tabs. With forceDownload set, a remotely stored HTML part is fetched first, and
     * a 404 reply makes ActionBar create the local file so the existence test further down passes.
     * It records pageId and currentFile for checkHtmlFileChanged, sets the message encoding from
     * the loaded HTML and fills a blank title from the page title.
     */
    public void showDocument(boolean forceDownload) {
        String filePath;
        Campagne record = ParamsAppliM4UClient.messageEnCoursStatic;
        // Reset before any early return, so saveHtmlContent does not compare the editor against
        // content left over from the previous message.
        htmlContent = "";
        if (record != null) {
            // SMS messages and email messages without an HTML part both land here. The two HTML
            // tabs are removed and the editor is blanked, and htmlContent is already empty, so
            // both stay equal.
            if (!record.isCampagneEmail() || !(boolean) record.isMsgHtml.get()) {
                messageTabs.hideTabPanel(htmlTabPanel);
                previewTabs.hideTabPanel(previewHtmlPanel);
                htmlEditor.setContent_("");
                return;
            }
            filePath = record.getCheminMsgHtml();
        } else {
            // With no message there is nothing to load. Only the editor is blanked; the tabs keep
            // whatever state they had.
            htmlEditor.setContent_("");
            return;
        }
        // The download is tried only when forceDownload is set and the HTML part is remote.
        // loadMsg gets 0 here, while showText passes 1 for the text part.
        if (forceDownload && record.isMsgHtmlASP() && new ComM4UClientWS(campaign).loadMsg(record, 0) == 404) {
            ActionBar.createHtmlFileIfMissing(filePath);
        }
        // A missing file is reported and shown with a red label instead of being opened; the tabs
        // are still shown at the end, so the user sees which path failed.
        if (FileFct.fileExist(filePath)) {
            try {
                htmlEditor.setVisible(true);
                // The modification time comes from the same file that is opened, so
                // checkHtmlFileChanged reloads only after a later change on disk.
                pageId = new File(filePath).lastModified();
                htmlEditor.openFile(new File(filePath).toURL());
                // The image browser is attached again on each load and points image selection in
                // the editor at this window.
                htmlEditor.setImageCustomBrowsableComponent(new ImageChooserBrowser(this));
                currentFile = filePath;
                htmlContent = htmlEditor.getContent();
                // An empty result means the editor could not read the file by itself. The raw file
                // is read once to find the charset declared in its HTML, the file is reread with
                // that charset and pushed into the editor, and htmlContent is taken from the
                // editor again so later comparisons use the editor's own form.
                if (StringFct.isNullOrEmpty(htmlContent)) {
                    Encodage detectedEncoding = Encodage.getNewEncodageFromHtml(FileFct.readTextFileSansEncodage(filePath));
                    String decodedContent = FileFct.readTextFile(filePath, detectedEncoding);
                    htmlEditor.setContent_(decodedContent);
                    htmlContent = htmlEditor.getContent();
                }
                // The encoding stored on the message is derived from the content as the editor
                // returns it, not from the raw bytes on disk.
                Encodage contentEncoding = Encodage.getNewEncodageFromHtml(htmlContent);
                record.encodage = contentEncoding;
                htmlFileLabel.setForeground(Color.BLACK);
                // Only a blank title is replaced. Line breaks inside the title element are
                // removed: a page with '<title>Spring\r\nSale</title>' gives the title
                // 'SpringSale'.
                if (record.titre.get().trim().isEmpty()) {
                    String title = StringFct.extract(htmlContent, "<title>", "</title>").replace("\r", "").replace("\n", "");
                    record.titre.set(title);
                }
            } catch (IOException ex) {
                LoggerAppli.log(ex);
            }
        } else {
            // The editor is hidden and blanked, so no earlier document remains editable under the
            // current message.
            MessageBox.showMessage(this, Trd.getStrAppFormat("Le fichier %s n'existe pas", filePath), 0);
            htmlEditor.setVisible(false);
            htmlFileLabel.setForeground(Color.RED);
            htmlEditor.setContent_("");
        }
        // Reached after a successful load, a failed read and a missing file alike; in the missing
        // case the red path label tells the user which file could not be found.
        messageTabs.showTabPanel(htmlTabPanel, 0);
        previewTabs.showTabPanel(previewHtmlPanel, 0);
    }

    /**
     * Shows the plain-text part of the current email message in textMessagePane and downloads a
     * remote text part first. Messages without a text part get both text tabs removed. The file is
     * read as UTF-8, the same encoding saveTextMessage uses when writing.
     */
    public void showText() {
        Campagne record = ParamsAppliM4UClient.messageEnCoursStatic;
        // Cleared before any branch, so when the file cannot be read the snapshot and the pane
        // agree and saveTextMessage finds nothing to write.
        htmlSourceSnapshot = "";
        textMessagePane.setText("");
        if (record != null && record.getIsMsgTxt() && record.isCampagneEmail()) {
            // Places the contacts tab at the current position of attachmentsTabPanel, just in front
            // of it.
            messageTabs.showTabPanel(textTabPanel, messageTabs.indexOfComponent(attachmentsTabPanel));
            // The text preview goes to index 1, behind the HTML preview at index 0.
            previewTabs.showTabPanel(previewTextPanel, 1);
            // The remote download is tried on every call here, while showDocument downloads only
            // when its flag asks for it. A 404 reply makes ActionBar create an empty local file at
            // the text path.
            if (record.isMsgTxtASP() && new ComM4UClientWS(campaign).loadMsg(record, 1) == 404) {
                ActionBar.createEmptyFileIfMissing(record.getCheminMsgTxt());
            }
            if (FileFct.fileExist(record.getCheminMsgTxt())) {
                textMessagePane.setVisible(true);
                try {
                    // The snapshot is filled from the file before the pane, so the two match right
                    // after loading and no save follows a mere focus change.
                    htmlSourceSnapshot = FileFct.readTextFile(record.getCheminMsgTxt(), new Encodage("utf-8"));
                    textMessagePane.setText(htmlSourceSnapshot);
                    txtFileLabel.setForeground(Color.BLACK);
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            } else {
                // A hidden pane is skipped by saveTextMessage, so a focus change cannot create the
                // missing file with empty text.
                textMessagePane.setText("");
                textMessagePane.setVisible(false);
                txtFileLabel.setForeground(Color.RED);
            }
        } else {
            messageTabs.hideTabPanel(textTabPanel);
            previewTabs.hideTabPanel(previewTextPanel);
        }
    }

    /**
     * Shows the SMS editor and SMS preview tabs for non-email messages and builds their JavaFX
     * content on first use. Email messages, and the case with no message at all, remove both SMS
     * tabs.
     */
    public void showFormPanel() {
        Campagne record = ParamsAppliM4UClient.messageEnCoursStatic;
        if (record != null && !record.isCampagneEmail()) {
            // Index 0 puts the SMS editor first among the message tabs, the place the HTML tab
            // takes for email messages.
            messageTabs.showTabPanel(smsTabPanel, 0);
            previewTabs.showTabPanel(previewSmsPanel, 0);
            // Builds the JavaFX hosts on the first call and queues initSmsEditor; on later calls
            // only the text set below changes.
            initSmsPanels();
            // The SMS editor, built by the initSmsEditor queued before, opens on the stored text.
            Platform.runLater(() -> smsTextArea.setText(record.txtSMS.get()));
        } else {
            messageTabs.hideTabPanel(smsTabPanel);
            previewTabs.hideTabPanel(previewSmsPanel);
        }
    }

    /**
     * Rebuilds recipientsSource for the message. The old table is closed and nulled first. A null
     * message, or a missing table that is not virtual, therefore leaves it null, and that clears
     * the recipient and structure grids below.
     */
    public void loadCampaignTable(Campagne mailMessage) {
        try {
            if (recipientsSource != null) {
                recipientsSource.close();
                recipientsSource = null;
            }
            if (mailMessage != null) {
                String tableName = mailMessage.getNomTableDestinataires(false);
                // Messages based on a contact list are opened without the table-existence test;
                // every other message needs its recipient table to exist in the database.
                if (mailMessage.isUtiliseListeContacts() || storage.getSGBD().isTableExist(tableName)) {
                    // The select statement applies the message's filters to the table's live
                    // structure, so fields added or renamed since the last load are included.
                    String selectSql = mailMessage.getRequeteSQLSelectDestinatairesFiltres(storage.getSGBD().getStructureTable(tableName, false), false, null, true, false, null);
                    recipientsSource = storage.getDatasTableDestinataires(tableName, selectSql, false);
                    // Resetting here makes the next refreshData(true) record the new statement as
                    // its baseline, instead of comparing it with the statement of the table that
                    // was just closed.
                    lastFilterSql = null;
                    // Validators are attached only to fields the structure actually has; a table
                    // without Email or MobilePhone still loads, without those checks.
                    Data emailField = recipientsSource.getStructure().getData("Email");
                    if (emailField != null) {
                        emailField.setValidator(new DataValidatorEmail(false, false));
                    }
                    Data phoneField = recipientsSource.getStructure().getData("MobilePhone");
                    if (phoneField != null) {
                        phoneField.setValidator(new DataValidatorMobilePhone(false));
                        phoneField.setLibelle(Trd.getStrApp("MobilePhone"));
                    }
                    // Tracking columns of the campaign. Their labels are translated in place, and
                    // further down they are moved to the end of the column list and made read-only
                    // in the grid.
                    String[] headerNames = {
                            "CampSent", "CampRec", "CampRead", "CampClic"
                    };
                    for (String col : headerNames) {
                        Data fieldData = recipientsSource.getStructure().getData(col);
                        if (fieldData != null) {
                            fieldData.setLibelle(Trd.getStrApp(fieldData.getLibelle()));
                        }
                    }
                    // clearRecipientTable disables the grid and the search field; a successful
                    // load turns both back on and makes the grid visible.
                    if (!recipientsTable.isEnabled()) {
                        recipientsTable.setEnabled(true);
                    }
                    if (!recipientsTable.isVisible()) {
                        recipientsTable.setVisible(true);
                    }
                    if (!recipientSearchField.isEnabled()) {
                        recipientSearchField.setEnabled(true);
                    }
                    // Column order is the structure fields without the internal ones, followed by
                    // the four tracking columns. For example [Indice Auto, Email, CampSent, Name]
                    // becomes [Email, Name, CampSent, CampRec, CampRead, CampClic].
                    ArrayList valueList = recipientsSource.getStructure().getListeNomData();
                    valueList.removeAll(Arrays.asList("Indice Auto", "Indice Import", "Domaine", "ComputerType", "Resend"));
                    valueList.removeAll(Arrays.asList(headerNames));
                    valueList.addAll(Arrays.asList(headerNames));
                    recipientsTable.setDatasTable(recipientsSource, Trd.trdDesktopApp().locale(), valueList);
                    // Mode 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, which lets the
                    // delete handler act on several recipients at once.
                    recipientsTable.setSelectionMode(2);
                    recipientsTable.setColonneWidth("CampSent", 15);
                    recipientsTable.setColonneWidth("CampRec", 18);
                    recipientsTable.setColonneWidth("CampRead", 15);
                    recipientsTable.setColonneWidth("CampClic", 15);
                    recipientsTable.setColonneWidth("ComputerType", 20);
                    // The mobile phone column receives a renderer and an editor that show
                    // translated values; the column is fetched by name, so the grid has to contain
                    // it.
                    TableColumn phoneCol = recipientsTable.getColonne("MobilePhone");
                    phoneCol.setCellRenderer(new TranslatedCellRenderer());
                    phoneCol.setCellEditor(new TranslatedCellEditor());
                    // The tracking columns are made read-only, while the rest of the editable grid
                    // stays open for changes.
                    recipientsTable.setColonnesEditables(false, headerNames);
                    // Attached to the model that setDatasTable created just above, so each load's
                    // model gets its own row-count listener.
                    recipientsTable.getModel().addTableModelListener(new RowCountListener3(this));
                }
            }
            // Covers both a null message and a missing table: the recipient grid and the structure
            // grid are emptied together.
            if (recipientsSource == null) {
                clearRecipientTable();
                clearFieldsTable();
            }
            // Runs after a load and after a clear alike; it updates the recipients count in
            // DialogCache and redraws the preview tab when it is on screen.
            refreshData(false);
        } catch (SQLException | IOException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Depends on recipientsSource, because the filter is built from its structure, so
     * loadCampaignTable must run first. With no campaign table the test grid is cleared instead.
     */
    public void loadRecipientTable(Campagne mailMessage) {
        try {
            // Closed here and reassigned below; when there is no message or no recipient table,
            // clearTestTable closes and nulls it instead.
            if (previewSource != null) {
                previewSource.close();
            }
            if (mailMessage != null && recipientsSource != null) {
                String selectSql = mailMessage.getRequeteSQLSelectDestinatairesFiltres(recipientsSource.getStructure(), false, null, true, false, null);
                // Same table name as recipientsSource, opened with the last argument set to true
                // for the preview grid.
                previewSource = storage.getDatasTableDestinataires(mailMessage.getNomTableDestinataires(false), selectSql, true);
                if (!previewTable.isEnabled()) {
                    previewTable.setEnabled(true);
                }
                if (!previewTable.isVisible()) {
                    previewTable.setVisible(true);
                }
                previewTable.setDatasTable(previewSource, Trd.trdDesktopApp().locale());
                // The preview grid shows only the recipient's own fields; internal and tracking
                // columns are hidden.
                previewTable.hideColonnes("Indice Auto", "Indice Import", "Domaine", "CampClic", "CampSent", "CampRec", "CampRead", "ComputerType", "Resend");
                // setDatasTable can install a new selection model, and comparing it with the
                // remembered one adds the listener once per model rather than once per load.
                if (previewTable.getSelectionModel() != previewSelectionModel) {
                    previewSelectionModel = previewTable.getSelectionModel();
                    previewSelectionModel.addListSelectionListener(new SelectionChangeListener(this));
                }
            } else {
                clearTestTable();
            }
        } catch (SQLException | IOException ex) {
            LoggerAppli.log(ex);
        }
    }

    // Mode 2 uses the system proxy; mode 1 uses the proxy configured in the parameters.
    public void applyProxySettings() {
        // When no parameters are loaded yet, or the mode is 2, system proxy detection runs. Mode 1
        // with an empty host, and any other mode value, leave the current proxy as it is.
        if (campaign != null && (int) campaign.proxyDetect.get() != 2) {
            if ((int) campaign.proxyDetect.get() == 1 && !StringFct.isNullOrEmpty(campaign.proxyHost.get())) {
                InternetFct.initProxyHttp(campaign.proxyHost.get(), (int) campaign.proxyPort.get(), campaign.proxyUser.get(), campaign.proxyPassword.get());
            }
        } else {
            InternetFct.detectionConfigurationProxy();
        }
    }

    /**
     * Updates the recipients tab count, can check whether the message's filter statement changed,
     * and then redraws the preview tab when it is visible. The work in the middle needs
     * refreshAll.
     */
    public void refreshData(boolean refreshAll) {
        dialogCache.refreshDestinataireTab();
        // The filter check needs a message, an open recipient table and refreshAll; the
        // refreshData(false) calls from loads and selections skip it.
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && recipientsSource != null && refreshAll) {
            try {
                // Built with different arguments from the load in loadCampaignTable, which only
                // resets lastFilterSql, so the comparison is between statements of successive full
                // refreshes.
                String selectSql = ParamsAppliM4UClient.messageEnCoursStatic.getRequeteSQLSelectDestinatairesFiltres(recipientsSource.getStructure(), false, null, false, false, null);
                // Only the M4UENT edition tracks the statement. Example: the first full refresh
                // stores statement A; when a later one builds B, clearFilter reopens the recipient
                // table with the new filter, and that reload sets lastFilterSql back to null.
                if (ParamsAppliM4UClient.messageEnCoursStatic != null && ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
                    if (lastFilterSql == null) {
                        lastFilterSql = selectSql;
                    } else if (!lastFilterSql.equals(selectSql)) {
                        clearFilter();
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
        // Does nothing unless the message page shows its preview sub-tab.
        refreshCurrentTab(true);
    }

    /**
     * Shows the fields of the current recipient table in structureTable, found through the table's
     * structure index. A table without a structure entry gets an empty grid. mailMessage must not
     * be null, and SQL errors are passed to the caller.
     */
    public void loadStructureTable(Campagne mailMessage) throws SQLException {
        String tableName = mailMessage.getNomTableDestinataires(false);
        Integer structureIndex = storage.getIdStructureTable(tableName);
        if (structureIndex == null) {
            clearFieldsTable();
        } else {
            DetailStructureTable fieldDesc;
            if (!structureTable.isVisible()) {
                structureTable.setVisible(true);
            }
            if (!structureTable.isEnabled()) {
                // Made visible and enabled before binding, whatever state an earlier clear left
                // the grid in.
                structureTable.enable(true);
            }
            // Example: structure index 12 gives the filter '[Indice Structure Table]=12'.
            String selectSql = String.format("[Indice Structure Table]=%d", structureIndex);
            if (structureSource != null) {
                structureSource.close();
            }
            // A fresh descriptor is translated before use, so the grid shows translated column
            // labels.
            fieldDesc = new DetailStructureTable();
            Trd.traductionDesktopApp(fieldDesc);
            structureSource = new DatasTableSGBD(fieldDesc, storage.getSGBD(), selectSql);
            ((Data) structureSource.getStructure().getData("Type")).setHashMapLookup(HashMapM4U.listeDataTypeSQL);
            structureTable.setDatasTable(structureSource, Trd.trdDesktopApp().locale());
            structureTable.setColonneWidth("Type", 18);
            structureTable.setColonneWidth("Obligatoire", 14);
            // The index column only identifies the structure, so it is hidden.
            structureTable.hideColonnes("Indice Structure Table");
            // structureTable outlives each structureSource, so the double-click listener is added only
            // once.
            if (rowMouseListener == null) {
                structureTable.addMouseListener(rowMouseListener = new DoubleClickEditListener(this));
            }
        }
    }

    public DatasTableSGBD getFolderBlacklistSource() {
        return folderBlacklistSource;
    }

    public DatasTableSGBD getBouncesSource() {
        return bouncesSource;
    }

    /**
     * Reloads the global blacklist, the entries with IdDossier 0 newest first, into
     * globalBlacklistTable. It sets validators on Email and MobilePhone, a read-only Date column,
     * multiple selection and a row-count listener, then updates the tab in DialogCache.
     */
    public void loadRedList() throws SQLException {
        if (redListSource != null) {
            redListSource.close();
        }
        redListSource = new DatasTableSGBD(new ListeRouge(), storage.getSGBD(), "[IdDossier]=0 order by [Date] DESC");
        // Named 'ListeRouge'; loadRecipientList names the folder list 'ListeRougeDossier', which
        // keeps the two sources apart.
        redListSource.setNom("ListeRouge");
        Data emailData = redListSource.getStructure().getData("Email");
        if (emailData != null) {
            emailData.setValidator(new DataValidatorEmail(false, false));
        }
        Data phoneData = redListSource.getStructure().getData("MobilePhone");
        if (phoneData != null) {
            phoneData.setValidator(new DataValidatorMobilePhone(false));
            phoneData.setLibelle(Trd.getStrApp("MobilePhone"));
        }
        // Four visible columns in this order; setTitresColonnes below labels them by position,
        // with the message index shown under the campaign title.
        globalBlacklistTable.setDatasTable(redListSource, Trd.trdDesktopApp().locale(), Arrays.asList("Date", "Email", "MobilePhone", "Indice Message"));
        globalBlacklistTable.setColonnesEditables(false, new String[]{"Date"});
        globalBlacklistTable.setTitresColonnes("Date", "Email", Trd.getStrApp("MobilePhone"), Trd.getStrApp("Campagne"));
        TableColumn phoneCol = globalBlacklistTable.getColonne("MobilePhone");
        phoneCol.setCellRenderer(new TranslatedCellRenderer());
        phoneCol.setCellEditor(new TranslatedCellEditor());
        // Multiple selection lets deleteRedListEntry remove several entries at once.
        globalBlacklistTable.setSelectionMode(2);
        globalBlacklistTable.getModel().addTableModelListener(new TableRowCountListener(this));
        dialogCache.refreshRedListTableTab(globalBlacklistTable);
    }

    /**
     * Rebuilds the preview when the message page and its preview sub-tab are both on screen. With
     * reload set, the preview grid is loaded the first time and refreshed afterwards; the previews
     * are then redrawn for the selected recipient.
     */
    public void refreshCurrentTab(boolean reload) {
        if (mainTabs.getSelectedComponent() == messagePagePanel) {
            if (messageTabs.getSelectedComponent() == previewTabPanel) {
                try {
                    switchingTab = true;
                    if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
                        if ((boolean) ParamsAppliM4UClient.messageEnCoursStatic.isMsgHtml.get() && (((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument())).getBase() == null) {
                            new File(ParamsAppliM4UClient.messageEnCoursStatic.getCheminMsgHtml()).toURL();
                        }
                        // refreshData passes true, so a preview grid emptied by clearTestTable is
                        // loaded again here.
                        if (reload) {
                            if (previewSource == null) {
                                loadRecipientTable(ParamsAppliM4UClient.messageEnCoursStatic);
                            } else {
                                previewTable.refresh();
                            }
                        }
                    }
                    // Also runs without a message; updatePreviews then shows an empty subject.
                    updatePreviews();
                } catch (MalformedURLException ex) {
                    LoggerAppli.log(ex);
                } finally {
                    // Reset in finally, so a MalformedURLException cannot leave the flag set.
                    switchingTab = false;
                }
            }
        }
    }

    /**
     * Full refresh: checks the filter statement, redraws the preview and then reloads the
     * recipients grid.
     */
    public void reloadTables() {
        refreshData(true);
        recipientsTable.refresh();
    }

    /**
     * Loads the sending queue into queueTable, oldest first, with status codes shown through the
     * campaign status dictionary and fixed widths for the narrow columns.
     */
    private void loadSuivis() {
        try {
            if (queueSource != null) {
                queueSource.close();
            }
            String query = "SELECT e.[Poste], e.[Date Heure] ,e.[Dossier], e.[Message], e.[SMSMsg],e.[ToSent], e.[Nb Sent] ,e.[Status],e.[Test],e.[Sender], e.[SenderEmail], e.[Reply Email], e.[TrackingLiens], e.[ReadTracking], e.[Indice Suivi] FROM [Ent_Suivis] e    WHERE e.[Status] < 10 ORDER BY e.[Date Heure]" ;
            // Query-based table. setDatasClass below gives its rows the Routage type before
            // the grid is bound.
            queueSource = new DatasTableSGBD(storage.getSGBD(), query, true);
            queueSource.setDatasClass(Routage.class);
            queueTable.setDatasTable(queueSource, Trd.trdDesktopApp().locale());
            // Status codes are shown through the campaign status dictionary instead of as numbers.
            queueTable.setColonneRenderer("Status", new CellRendererListeValeurs(HashMapM4U.dicoListeStatusCampagne));
            queueTable.hideColonnes("Indice Suivi");
            queueTable.setColonneWidth("Poste", 15);
            queueTable.setColonneWidth("SMSMsg", 6);
            queueTable.setColonneWidth("ReadTracking", 17);
            // Fourteen titles for the first fourteen selected columns in order; the fifteenth,
            // Indice Suivi, is hidden above but still read by openFollowUp, requestProcess and
            // cancelSending.
            queueTable.setTitresColonnes(Trd.getStrApp("Poste"), Trd.getStrApp("DateHeure"), Trd.getStrApp("Dossier"), Trd.getStrApp("Message"), "SMS", Trd.getStrApp("Destinataires"), Trd.getStrApp("Envoyes"), Trd.getStrApp("Statut"), Trd.getStrApp("Test"), Trd.getStrApp("Expediteur"), Trd.getStrApp("CompteEmail"), Trd.getStrApp("Reply Email"), Trd.getStrApp("TrackingLiens"), Trd.getStrApp("TrackingLectures"));
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

	/**
	 * The widget fields below are created and laid out by initComponents; the listener objects
	 * attached there route user events back to the handlers of this class.
	 */
	private JLabel htmlFileLabel;
	private JLabel txtFileLabel;
	private JLabel senderEmailLabel;
	private JLabel senderNameLabel;
	private JTextField campaignNameField;
	private JLabel infoLabel;
	private JLabel sizeDetailLabel;
	private JTextField previewRecipientField;
	private JTextPane previewTextPane;
	private JLabel replyToLabel;
	private JLabel creditsValueLabel;
	private JLabel messageSizeLabel;
	private BpRollover abandonButton;
	private BpRollover recipientAddButton;
	private BpRollover domainAddButton;
	private BpRollover selectionAddButton;
	private BpRollover globalBlacklistAddButton;
	private BpRollover folderBlacklistAddButton;
	private BpRollover npaiAddButton;
	private BpRollover attachmentAddButton;
	private BpRollover structureAddButton;
	private BpRollover recipientCancelImportButton;
	private BpRollover domainCancelImportButton;
	private BpRollover globalBlacklistCancelImportButton;
	private BpRollover folderBlacklistCancelImportButton;
	private BpRollover npaiCancelImportButton;
	private BpRollover previewIconButton;
	private BpRollover listCreateButton;
	private BpRollover detailButton;
	private BpRollover recipientClearButton;
	private BpRollover domainClearButton;
	private BpRollover globalBlacklistClearButton;
	private BpRollover folderBlacklistClearButton;
	private BpRollover npaiClearButton;
	private BpRollover structureClearButton;
	private BpRollover reportExportButton;
	private BpRollover recipientExportButton;
	private BpRollover domainExportButton;
	private BpRollover htmlExportButton;
	private BpRollover globalBlacklistExportButton;
	private BpRollover folderBlacklistExportButton;
	private BpRollover npaiExportButton;
	private BpRollover closeButton;
	private BpRollover filterButton;
	private BpRollover recipientImportButton;
	private BpRollover domainImportButton;
	private BpRollover htmlImportButton;
	private BpRollover globalBlacklistImportButton;
	private BpRollover folderBlacklistImportButton;
	private BpRollover npaiImportButton;
	private BpRollover htmlImportUrlButton;
	private BpRollover recipientModifyButton;
	private BpRollover domainModifyButton;
	private BpRollover listModifyButton;
	private BpRollover globalBlacklistModifyButton;
	private BpRollover folderBlacklistModifyButton;
	private BpRollover npaiModifyButton;
	private BpRollover structureModifyButton;
	private BpRollover htmlEditorOpenButton;
	private BpRollover settingsButton;
	private BpRollover pauseButton;
	private BpRollover reportButton;
	private BpRollover minimizeButton;
	private BpRollover reissueButton;
	private BpRollover resumeButton;
	private BpRollover txtSelectButton;
	private BpRollover openCampaignButton;
	private BpRollover htmlSelectButton;
	private BpRollover recipientsButton;
	private BpRollover sendButton;
	private BpRollover messageButton;
	private BpRollover statisticsButton;
	private BpRollover startButton;
	private BpRollover reportDeleteButton;
	private BpRollover recipientDeleteButton;
	private BpRollover domainDeleteButton;
	private BpRollover selectionRemoveButton;
	private BpRollover listDeleteButton;
	private BpRollover globalBlacklistDeleteButton;
	private BpRollover folderBlacklistDeleteButton;
	private BpRollover npaiDeleteButton;
	private BpRollover attachmentDeleteButton;
	private BpRollover structureDeleteButton;
	private BpRollover testButton;
	private BpRollover recipientVerifyButton;
	private BpRollover zoomButton;
	private JCheckBox customFieldsCheckBox;
	private JCheckBox duplicatesCheckBox;
	private JCheckBox onlineImagesCheckBox;
	private JComboBox listComboBox;
	private JCheckBox htmlMessageCheckBox;
	private JCheckBox textMessageCheckBox;
	private JCheckBox analyticsCheckBox;
	private JCheckBox readTrackingCheckBox;
	private JCheckBox linkTrackingCheckBox;
	private DataGrid queueTable;
	private DataGrid attachmentsTable;
	DataGrid reportTable;
	DataGrid recipientsTable;
	DataGrid previewTable;
	DataGrid domainTable;
	DataGrid selectionTable;
	DataGrid globalBlacklistTable;
	DataGrid folderBlacklistTable;
	DataGrid npaiTable;
	private DataGrid structureTable;
	private JTextField replyToField;
	private JTextField senderNameField;
	private JTextField unsubscribePageField;
	private JTextField recipientSearchField;
	private JTextField globalBlacklistSearchField;
	private JTextField folderBlacklistSearchField;
	private JTextField npaiSearchField;
	private JTextField subjectField;
	private JTextField unsubscribeTagField;
	private JTextField forwardTagField;
	private JTextField viewOnlineTextField;
	HTMLEditor htmlEditor;
	private JTextPane textMessagePane;
	private JLabel messageSizeTitleLabel;
	private JLabel viewOnlineTextLabel;
	private JLabel htmlMessageLabel;
	private JLabel optionalLabel;
	private JLabel textMessageLabel;
	private JLabel duplicatesLabel;
	private JLabel onlineImagesLabel;
	private JLabel customFieldsLabel;
	private JLabel unsubscribeTagLabel;
	private JPanel launchPanel;
	private JPanel rightBarPanel;
	private JPanel bottomBarPanel;
	private JPanel txtSelectPanel;
	private JPanel structureButtonsPanel;
	private JPanel globalBlacklistButtonsPanel;
	private JPanel folderBlacklistButtonsPanel;
	private JPanel npaiButtonsPanel;
	private JPanel domainImportButtonsPanel;
	private JPanel senderPanel;
	private JPanel listPanel;
	private JPanel leftBarPanel;
	private JPanel filterPanel;
	private JPanel attachmentButtonsPanel;
	private JPanel attachmentPreviewPanel;
	private JPanel recipientButtonsPanel;
	private JPanel globalBlacklistSearchPanel;
	private JPanel folderBlacklistSearchPanel;
	private JPanel recipientSearchPanel;
	private JPanel npaiSearchPanel;
	private JScrollPane textMessageScrollPane;
	private JScrollPane attachmentsScrollPane;
	private JScrollPane journalScrollPane;
	private JScrollPane selectionScrollPane;
	private JScrollPane previewTextScrollPane;
	private JScrollPane recipientsScrollPane;
	private JScrollPane structureScrollPane;
	private JScrollPane globalBlacklistScrollPane;
	private JScrollPane domainScrollPane;
	private JScrollPane npaiScrollPane;
	private JScrollPane previewTableScrollPane;
	private JScrollPane folderBlacklistScrollPane;
	private JSeparator verticalSeparator2;
	private JSeparator verticalSeparator1;
	private JComboBox senderEmailComboBox;
	private JList journalList;
	private JPanel htmlEditorPanel;
	private JPanel chartPanel;
	private PanelImage logoPanel;
	private PanelImage navPanel;
	private JPanel htmlTabPanel;
	private JPanel smsTabPanel;
	private JPanel textTabPanel;
	private JPanel settingsTabPanel;
	private JPanel previewTabPanel;
	private JPanel previewHtmlPanel;
	private JPanel previewTextPanel;
	private JPanel previewSmsPanel;
	private JPanel selectionPanel;
	private JScrollPane queueScrollPane;
	private JScrollPane reportScrollPane;
	private JPanel queuePanel;
	private JPanel recipientsPagePanel;
	private JPanel domainTabPanel;
	private JPanel sendPagePanel;
	private JPanel journalPanel;
	private JPanel recipientsTabPanel;
	private JPanel globalBlacklistTabPanel;
	private JPanel folderBlacklistTabPanel;
	private JPanel messagePagePanel;
	private JPanel npaiTabPanel;
	private JTabbedPane mainTabs;
	private JPanel attachmentsTabPanel;
	private TabbedPane previewTabs;
	private JPanel statisticsPagePanel;
	private JPanel structureTabPanel;
	private JTabbedPane logTabs;
	private TabbedPane messageTabs;
	private JTabbedPane recipientTabs;
	private JLabel forwardTagLabel;
	private JLabel readTrackingLabel;
	private JLabel unsubscribePageLabel;
	private JLabel creditsLabel;

	/** Creates the components and lays out the window's pages. */
	final void initComponents() {
		// Every component is constructed before any is configured, so the layout groups further
		// down can refer to all of them.
		navPanel = new PanelImage();
		recipientsButton = new BpRollover();
		sendButton = new BpRollover();
		statisticsButton = new BpRollover();
		openCampaignButton = new BpRollover();
		messageButton = new BpRollover();
		campaignNameField = new JTextField();
		logoPanel = new PanelImage();
		closeButton = new BpRollover();
		settingsButton = new BpRollover();
		zoomButton = new BpRollover();
		minimizeButton = new BpRollover();
		mainTabs = new JTabbedPane();
		messagePagePanel = new JPanel();
		messageTabs = new TabbedPane();
		htmlTabPanel = new JPanel();
		htmlEditorPanel = new JPanel();
		htmlEditor = new HTMLEditor();
		htmlSelectButton = new BpRollover();
		htmlFileLabel = new JLabel();
		htmlEditorOpenButton = new BpRollover();
		htmlImportButton = new BpRollover();
		htmlExportButton = new BpRollover();
		htmlImportUrlButton = new BpRollover();
		textTabPanel = new JPanel();
		textMessageScrollPane = new JScrollPane();
		textMessagePane = new JTextPane();
		txtSelectPanel = new JPanel();
		txtSelectButton = new BpRollover();
		txtFileLabel = new JLabel();
		attachmentsTabPanel = new JPanel();
		attachmentPreviewPanel = new JPanel();
		previewIconButton = new BpRollover();
		attachmentsScrollPane = new JScrollPane();
		attachmentsTable = new DataGrid();
		attachmentButtonsPanel = new JPanel();
		attachmentAddButton = new BpRollover();
		attachmentDeleteButton = new BpRollover();
		smsTabPanel = new JPanel();
		previewTabPanel = new JPanel();
		previewTableScrollPane = new JScrollPane();
		previewTable = new DataGrid();
		previewRecipientField = new JTextField();
		previewTabs = new TabbedPane();
		previewHtmlPanel = new JPanel();
		previewTextPanel = new JPanel();
		previewTextScrollPane = new JScrollPane();
		previewTextPane = new JTextPane();
		previewSmsPanel = new JPanel();
		settingsTabPanel = new JPanel();
		htmlMessageCheckBox = new JCheckBox();
		linkTrackingCheckBox = new JCheckBox();
		analyticsCheckBox = new JCheckBox();
		textMessageLabel = new JLabel();
		linkTrackingLabel = new JLabel();
		readTrackingLabel = new JLabel();
		onlineImagesLabel = new JLabel();
		onlineImagesCheckBox = new JCheckBox();
		unsubscribeTagField = new JTextField();
		unsubscribeTagLabel = new JLabel();
		unsubscribePageField = new JTextField();
		unsubscribePageLabel = new JLabel();
		htmlMessageLabel = new JLabel();
		textMessageCheckBox = new JCheckBox();
		duplicatesCheckBox = new JCheckBox();
		duplicatesLabel = new JLabel();
		viewOnlineTextLabel = new JLabel();
		viewOnlineTextField = new JTextField();
		forwardTagLabel = new JLabel();
		forwardTagField = new JTextField();
		optionalLabel = new JLabel();
		analyticsLabel = new JLabel();
		readTrackingCheckBox = new JCheckBox();
		customFieldsLabel = new JLabel();
		customFieldsCheckBox = new JCheckBox();
		recipientsPagePanel = new JPanel();
		recipientTabs = new JTabbedPane();
		recipientsTabPanel = new JPanel();
		recipientsScrollPane = new JScrollPane();
		recipientsTable = new DataGrid();
		recipientButtonsPanel = new JPanel();
		recipientDeleteButton = new BpRollover();
		recipientImportButton = new BpRollover();
		recipientAddButton = new BpRollover();
		recipientExportButton = new BpRollover();
		recipientClearButton = new BpRollover();
		recipientCancelImportButton = new BpRollover();
		recipientVerifyButton = new BpRollover();
		recipientModifyButton = new BpRollover();
		selectionPanel = new JPanel();
		selectionScrollPane = new JScrollPane();
		selectionTable = new DataGrid();
		selectionAddButton = new BpRollover();
		selectionRemoveButton = new BpRollover();
		recipientSearchPanel = new JPanel();
		recipientSearchField = new JTextField();
		listPanel = new JPanel();
		listComboBox = new JComboBox<>();
		listCreateButton = new BpRollover();
		listModifyButton = new BpRollover();
		listDeleteButton = new BpRollover();
		structureTabPanel = new JPanel();
		structureScrollPane = new JScrollPane();
		structureTable = new DataGrid();
		structureButtonsPanel = new JPanel();
		structureDeleteButton = new BpRollover();
		structureAddButton = new BpRollover();
		structureClearButton = new BpRollover();
		structureModifyButton = new BpRollover();
		globalBlacklistTabPanel = new JPanel();
		globalBlacklistScrollPane = new JScrollPane();
		globalBlacklistTable = new DataGrid();
		globalBlacklistSearchPanel = new JPanel();
		globalBlacklistSearchField = new JTextField();
		globalBlacklistButtonsPanel = new JPanel();
		globalBlacklistAddButton = new BpRollover();
		globalBlacklistDeleteButton = new BpRollover();
		globalBlacklistImportButton = new BpRollover();
		globalBlacklistExportButton = new BpRollover();
		globalBlacklistClearButton = new BpRollover();
		globalBlacklistCancelImportButton = new BpRollover();
		globalBlacklistModifyButton = new BpRollover();
		folderBlacklistTabPanel = new JPanel();
		folderBlacklistScrollPane = new JScrollPane();
		folderBlacklistTable = new DataGrid();
		folderBlacklistSearchPanel = new JPanel();
		folderBlacklistSearchField = new JTextField();
		folderBlacklistButtonsPanel = new JPanel();
		folderBlacklistDeleteButton = new BpRollover();
		folderBlacklistImportButton = new BpRollover();
		folderBlacklistAddButton = new BpRollover();
		folderBlacklistExportButton = new BpRollover();
		folderBlacklistClearButton = new BpRollover();
		folderBlacklistCancelImportButton = new BpRollover();
		folderBlacklistModifyButton = new BpRollover();
		domainTabPanel = new JPanel();
		domainScrollPane = new JScrollPane();
		domainTable = new DataGrid();
		domainImportButtonsPanel = new JPanel();
		domainImportButton = new BpRollover();
		domainExportButton = new BpRollover();
		domainCancelImportButton = new BpRollover();
		domainAddButton = new BpRollover();
		domainModifyButton = new BpRollover();
		domainDeleteButton = new BpRollover();
		domainClearButton = new BpRollover();
		npaiTabPanel = new JPanel();
		npaiScrollPane = new JScrollPane();
		npaiTable = new DataGrid();
		npaiSearchPanel = new JPanel();
		npaiSearchField = new JTextField();
		npaiButtonsPanel = new JPanel();
		npaiDeleteButton = new BpRollover();
		npaiImportButton = new BpRollover();
		npaiAddButton = new BpRollover();
		npaiExportButton = new BpRollover();
		npaiClearButton = new BpRollover();
		npaiCancelImportButton = new BpRollover();
		npaiModifyButton = new BpRollover();
		sendPagePanel = new JPanel();
		launchPanel = new JPanel();
		startButton = new BpRollover();
		testButton = new BpRollover();
		senderPanel = new JPanel();
		senderEmailLabel = new JLabel();
		replyToLabel = new JLabel();
		senderNameField = new JTextField();
		senderEmailComboBox = new JComboBox<>();
		replyToField = new JTextField();
		senderNameLabel = new JLabel();
		messageSizeTitleLabel = new JLabel();
		messageSizeLabel = new JLabel();
		verticalSeparator1 = new JSeparator();
		verticalSeparator2 = new JSeparator();
		creditUrlLabel = new JLabel();
		creditsLabel = new JLabel();
		creditsValueLabel = new JLabel();
		sizeDetailLabel = new JLabel();
		infoLabel = new JLabel();
		logTabs = new JTabbedPane();
		queuePanel = new JPanel();
		queueScrollPane = new JScrollPane();
		queueTable = new DataGrid();
		pauseButton = new BpRollover();
		resumeButton = new BpRollover();
		abandonButton = new BpRollover();
		journalPanel = new JPanel();
		journalScrollPane = new JScrollPane();
		journalList = new JList<>();
		statisticsPagePanel = new JPanel();
		reportScrollPane = new JScrollPane();
		reportTable = new DataGrid();
		reportButton = new BpRollover();
		reissueButton = new BpRollover();
		detailButton = new BpRollover();
		reportExportButton = new BpRollover();
		reportDeleteButton = new BpRollover();
		chartPanel = new JPanel();
		filterButton = new BpRollover();
		filterPanel = new JPanel();
		subjectLabel = new JLabel();
		subjectField = new JTextField();
		leftBarPanel = new JPanel();
		rightBarPanel = new JPanel();
		bottomBarPanel = new JPanel();
		// 0 is WindowConstants.DO_NOTHING_ON_CLOSE: the window closes through its own buttons
		// until initializeView switches to EXIT_ON_CLOSE.
		setDefaultCloseOperation(0);
		setTitle("MailForYou");
		// Cursor type 0 is the default arrow cursor.
		setCursor(new Cursor(0));
		setFocusTraversalPolicyProvider(true);
		setForeground(Color.white);
		setLocationRelativeTo(null);
		// The frame cannot be shrunk below 915 by 650 pixels.
		setMinimumSize(new Dimension(915, 650));
		setName("frameAppli");
		// The navigation strip keeps a height of 161 pixels and can stretch horizontally up to
		// Short.MAX_VALUE.
		navPanel.setMaximumSize(new Dimension(32767, 161));
		navPanel.setMinimumSize(new Dimension(486, 161));
		navPanel.setName("");
		navPanel.setNomImage("fondNav.png");
		navPanel.setOpaque(false);
		navPanel.setPreferredSize(new Dimension(486, 161));
		// Font style 1 is Font.BOLD; the tab buttons use bold 12-point Tahoma.
		recipientsButton.setFont(new Font("Tahoma", 1, 12));
		recipientsButton.setIconTextGap(12);
		recipientsButton.setMaximumSize(new Dimension(171, 85));
		recipientsButton.setMinimumSize(new Dimension(171, 85));
		recipientsButton.setPreferredSize(new Dimension(171, 85));
		// setRacineNomRessource names the button's image set; initialize switches to the '-en'
		// sets for languages other than French.
		recipientsButton.setRacineNomRessource("btn-destinataires");
		// The four page buttons switch mainTabs themselves, because the tab strip of mainTabs is
		// made almost invisible further down.
		recipientsButton.addMouseListener(new RecipientsTabListener(this));
		sendButton.setFont(new Font("Tahoma", 1, 12));
		sendButton.setIconTextGap(12);
		sendButton.setMaximumSize(new Dimension(107, 85));
		sendButton.setMinimumSize(new Dimension(107, 85));
		sendButton.setPreferredSize(new Dimension(107, 85));
		sendButton.setRacineNomRessource("btn-envoi");
		sendButton.addMouseListener(new SendTabListener(this));
		statisticsButton.setFont(new Font("Tahoma", 1, 12));
		statisticsButton.setIconTextGap(12);
		statisticsButton.setMaximumSize(new Dimension(161, 85));
		statisticsButton.setMinimumSize(new Dimension(161, 85));
		statisticsButton.setPreferredSize(new Dimension(161, 85));
		statisticsButton.setRacineNomRessource("btn-statistiques");
		statisticsButton.addMouseListener(new StatisticsTabListener(this));
		openCampaignButton.setMaximumSize(new Dimension(193, 29));
		openCampaignButton.setMinimumSize(new Dimension(193, 29));
		openCampaignButton.setPreferredSize(new Dimension(193, 29));
		openCampaignButton.setRacineNomRessource("btn-ouvrircampagne");
		openCampaignButton.addMouseListener(new OpenCampaignClickListener(this));
		messageButton.setRacineNomRessource("btn-message");
		messageButton.addMouseListener(new MessageTabListener(this));
		campaignNameField.setEditable(false);
		// Teal background with white disabled text; the field stays disabled, and
		// setDisabledTextColor is what makes its text white.
		campaignNameField.setBackground(new Color(2, 154, 137));
		campaignNameField.setFont(new Font("Tahoma", 1, 11));
		// Placeholder text only; initialize empties it and selectCampaign writes the folder and
		// message name.
		campaignNameField.setText("jTextField1");
		campaignNameField.setAlignmentX(1.0F);
		campaignNameField.setAutoscrolls(false);
		campaignNameField.setDisabledTextColor(new Color(255, 255, 255));
		campaignNameField.setDoubleBuffered(true);
		campaignNameField.setEnabled(false);
		campaignNameField.setRequestFocusEnabled(false);
		// In the GroupLayout sizes below, -2 is GroupLayout.PREFERRED_SIZE, -1 is DEFAULT_SIZE and
		// 32767 is Short.MAX_VALUE, which means the component may stretch without limit.
		GroupLayout layout = new GroupLayout(navPanel);
		navPanel.setLayout(layout);
		// Two rows: the four page buttons side by side with no gaps, and under them the
		// open-campaign button followed by the campaign name field, which takes the remaining
		// width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addComponent(messageButton, -2, -1, -2).addGap(0, 0, 0)
				.addComponent(recipientsButton, -2, -1, -2).addGap(0, 0, 0).addComponent(sendButton, -2, -1, -2).addGap(0, 0, 0)
				.addComponent(statisticsButton, -2, -1, -2).addGap(0, 5, 32767))
				.addGroup(layout.createSequentialGroup().addGap(8, 8, 8).addComponent(openCampaignButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(campaignNameField)));
		// Vertically the name row comes first, at least 29 pixels from the top, and the page
		// buttons follow 18 pixels below it, aligned on their bottom edges.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap(29, 32767)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(openCampaignButton, -1, -1, 32767).addComponent(campaignNameField)).addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(messageButton, GroupLayout.Alignment.TRAILING, -2, -1, -2)
				.addComponent(recipientsButton, GroupLayout.Alignment.TRAILING, -2, -1, -2)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(statisticsButton, -2, -1, -2)
				.addComponent(sendButton, -2, -1, -2)))));
		logoPanel.setMaximumSize(new Dimension(314, 161));
		logoPanel.setMinimumSize(new Dimension(314, 161));
		logoPanel.setName("");
		logoPanel.setNomImage("logoNav.png");
		logoPanel.setOpaque(false);
		logoPanel.setPreferredSize(new Dimension(314, 161));
		closeButton.setRacineNomRessource("btn-fermer");
		closeButton.addMouseListener(new CancelClickListener(this));
		settingsButton.setToolTipText(Trd.getStrApp("Param\u00e8tres application"));
		settingsButton.setName("bpParamAppli");
		settingsButton.setRacineNomRessource("btn-parametres");
		settingsButton.addMouseListener(new SettingsClickListener(this));
		zoomButton.setRacineNomRessource("btn-zoom");
		zoomButton.addMouseListener(new ZoomClickListener(this));
		minimizeButton.setRacineNomRessource("btn-reduire");
		minimizeButton.addMouseListener(new MinimizeClickListener(this));
		GroupLayout layout1 = new GroupLayout(logoPanel);
		logoPanel.setLayout(layout1);
		// The window buttons sit right-aligned in one row, minimize, zoom and close, with the
		// settings button beneath them at the bottom of the logo panel.
		layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout1.createSequentialGroup().addContainerGap(199, 32767)
				.addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout1.createSequentialGroup().addComponent(minimizeButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(zoomButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeButton, -2, -1, -2).addGap(6, 6, 6))
				.addComponent(settingsButton, GroupLayout.Alignment.TRAILING, -2, -1, -2))));
		layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout1.createSequentialGroup()
				.addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(closeButton, -2, -1, -2)
				.addComponent(zoomButton, -2, -1, -2).addComponent(minimizeButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 91, 32767).addComponent(settingsButton, -2, -1, -2)
				.addGap(0, 0, 0)));
		// Placement 3 is SwingConstants.BOTTOM. With a 3-point font and '.' as every title the tab
		// strip is barely visible, and the page buttons of navPanel do the switching.
		mainTabs.setTabPlacement(3);
		mainTabs.setFont(new Font("Arial", 0, 3));
		mainTabs.setPreferredSize(new Dimension(760, 440));
		// Selecting a tab does not first run input verification on the focused field.
		mainTabs.setVerifyInputWhenFocusTarget(false);
		// The listener is attached before any tab exists. When the first tab is added further
		// down, JTabbedPane selects index 0 and fires a ChangeEvent, so MainTabsListener
		// already runs inside initComponents. At that point the later pages are built but not yet
		// laid out, and the frame has not been packed. The handler must cope with that state.
		mainTabs.addChangeListener(new MainTabsListener(this));
		messagePagePanel.setAutoscrolls(true);
		messagePagePanel.setFont(new Font("Tahoma", 0, 10));
		messagePagePanel.setName("Btn_destinataire_fr");
		// Tiny minimum and preferred sizes let messagePagePanel's layout, not the tabbed pane's
		// content, set its size.
		messageTabs.setMinimumSize(new Dimension(0, 0));
		messageTabs.setPreferredSize(new Dimension(10, 10));
		messageTabs.addChangeListener(new MessageTabsListener(this));
		htmlEditor.setFormattingToolbarVisible(true);
		htmlEditor.setPreferredSize(new Dimension(600, 191));
		GroupLayout layout2 = new GroupLayout(htmlEditorPanel);
		htmlEditorPanel.setLayout(layout2);
		// The editor stretches with the tab, starting from a preferred size of 881 by 362 pixels.
		layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout2.createSequentialGroup().addComponent(htmlEditor, -2, 881, 32767).addGap(0, 0, 0)));
		layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout2.createSequentialGroup().addComponent(htmlEditor, -1, 362, 32767).addContainerGap()));
		htmlSelectButton.setText(Trd.getStrApp("SelectFichierHtml"));
		htmlSelectButton.setFont(new Font("Tahoma", 1, 11));
		htmlSelectButton.setIconTextGap(0);
		htmlSelectButton.setRacineNomRessource("btn");
		htmlSelectButton.addMouseListener(new HtmlSelectButtonListener(this));
		htmlFileLabel.setText("...");
		htmlEditorOpenButton.setText(Trd.getStrApp("OuvrirEditeurHtml"));
		htmlEditorOpenButton.setFont(new Font("Tahoma", 1, 11));
		htmlEditorOpenButton.setIconTextGap(0);
		htmlEditorOpenButton.setMaximumSize(new Dimension(233, 25));
		htmlEditorOpenButton.setMinimumSize(new Dimension(149, 25));
		htmlEditorOpenButton.setPreferredSize(new Dimension(149, 25));
		htmlEditorOpenButton.setRacineNomRessource("btn");
		htmlEditorOpenButton.addMouseListener(new HtmlEditorOpenButtonListener(this));
		htmlImportButton.setText(Trd.getStrApp("Import fichier"));
		htmlImportButton.setFont(new Font("Tahoma", 1, 11));
		htmlImportButton.setIconTextGap(0);
		htmlImportButton.setRacineNomRessource("btn");
		htmlImportButton.addMouseListener(new ImportHtmlListener(this));
		htmlExportButton.setText(Trd.getStrApp("Export fichier"));
		htmlExportButton.setFont(new Font("Tahoma", 1, 11));
		htmlExportButton.setIconTextGap(0);
		htmlExportButton.setRacineNomRessource("btn");
		htmlExportButton.addMouseListener(new ExportHtmlListener(this));
		htmlImportUrlButton.setText(Trd.getStrApp("Import URL"));
		htmlImportUrlButton.setFont(new Font("Tahoma", 1, 11));
		htmlImportUrlButton.setIconTextGap(0);
		htmlImportUrlButton.setRacineNomRessource("btn");
		htmlImportUrlButton.addMouseListener(new ImportEditorContentListener(this));
		GroupLayout layout3 = new GroupLayout(htmlTabPanel);
		htmlTabPanel.setLayout(layout3);
		// HTML tab: editor panel on top, then a row with the import, URL import, export and
		// external-editor buttons, and at the bottom the file selection button with its path
		// label.
		layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout3.createSequentialGroup().addGap(10, 10, 10)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(htmlEditorPanel, -1, -1, 32767)
				.addGroup(layout3.createSequentialGroup()
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(htmlSelectButton, -2, 149, -2).addComponent(htmlImportButton, -2, 150, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout3.createSequentialGroup().addComponent(htmlImportUrlButton, -2, 141, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(htmlExportButton, -2, 145, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(htmlEditorOpenButton, -2, 149, -2))
				.addComponent(htmlFileLabel, -1, -1, 32767)).addGap(12, 12, 12))).addContainerGap()));
		layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout3.createSequentialGroup().addContainerGap().addComponent(htmlEditorPanel, -1, -1, 32767).addGap(4, 4, 4)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(htmlEditorOpenButton, -2, -1, -2)
				.addComponent(htmlImportButton, -2, -1, -2).addComponent(htmlExportButton, -2, -1, -2).addComponent(htmlImportUrlButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(htmlSelectButton, -2, -1, -2)
				.addComponent(htmlFileLabel)).addGap(10, 10, 10)));
		// Tab order of messageTabs is HTML, text, attachments, SMS, preview, settings.
		// showTabPanel and hideTabPanel later add and remove these panels by reference at given
		// indexes.
		messageTabs.addTab(Trd.getStrApp("TabMessageHtml"), new ImageIcon(getClass().getResource("/Ressources/iconHTML.png")), htmlTabPanel);
		// Leaving the text pane saves the text message, and a right click on it shows the field
		// popup.
		textMessagePane.addFocusListener(new TextMessageFocusListener(this));
		textMessagePane.addMouseListener(new HtmlContextMenuListener(this));
		textMessageScrollPane.setViewportView(textMessagePane);
		txtSelectButton.setText(Trd.getStrApp("SelectFichierTxt"));
		txtSelectButton.setFont(new Font("Tahoma", 1, 11));
		txtSelectButton.setIconTextGap(0);
		txtSelectButton.setRacineNomRessource("btn");
		txtSelectButton.addMouseListener(new ImportTextFileListener(this));
		txtFileLabel.setText("...");
		GroupLayout layout4 = new GroupLayout(txtSelectPanel);
		txtSelectPanel.setLayout(layout4);
		layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout4.createSequentialGroup().addGap(10, 10, 10).addComponent(txtSelectButton, -2, 140, -2)
				.addGap(18, 18, 18).addComponent(txtFileLabel, -1, 703, 32767).addContainerGap()));
		layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout4.createSequentialGroup().addContainerGap(-1, 32767)
				.addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(txtFileLabel)
				.addComponent(txtSelectButton, -2, -1, -2)).addContainerGap()));
		txtSelectButton.getAccessibleContext().setAccessibleName(Trd.getStrApp("SelectFichierTexte"));
		GroupLayout layout5 = new GroupLayout(textTabPanel);
		textTabPanel.setLayout(layout5);
		layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout5.createSequentialGroup().addContainerGap()
				.addGroup(layout5.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(txtSelectPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(textMessageScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)).addContainerGap()));
		layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout5.createSequentialGroup().addContainerGap().addComponent(textMessageScrollPane, -1, 327, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(txtSelectPanel, -2, -1, -2)
				.addGap(58, 58, 58)));
		messageTabs.addTab(Trd.getStrApp("TabMessageTxt"), new ImageIcon(getClass().getResource("/Ressources/IconeMsgTexte.png")), textTabPanel);
		// The preview button opens the selected attachment with the application associated with
		// it.
		previewIconButton.setRacineNomRessource("iconeBtnApercu");
		previewIconButton.addMouseListener(new OpenAttachmentListener(this));
		GroupLayout layout6 = new GroupLayout(attachmentPreviewPanel);
		attachmentPreviewPanel.setLayout(layout6);
		layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout6.createSequentialGroup().addContainerGap(-1, 32767).addComponent(previewIconButton, -2, -1, -2)));
		layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout6.createSequentialGroup().addContainerGap(-1, 32767).addComponent(previewIconButton, -2, -1, -2)
				.addGap(345, 345, 345)));
		// Placeholder model with four empty rows; setDatasTable replaces it when real data is
		// bound.
		attachmentsTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		attachmentsScrollPane.setViewportView(attachmentsTable);
		attachmentAddButton.setText(Trd.getStrApp("Ajout"));
		attachmentAddButton.setFont(new Font("Tahoma", 1, 11));
		attachmentAddButton.setIconTextGap(0);
		attachmentAddButton.setRacineNomRessource("btn");
		attachmentAddButton.addMouseListener(new AddAttachmentListener(this));
		attachmentDeleteButton.setText(Trd.getStrApp("Suppression"));
		attachmentDeleteButton.setFont(new Font("Tahoma", 1, 11));
		attachmentDeleteButton.setIconTextGap(0);
		attachmentDeleteButton.setRacineNomRessource("btn");
		attachmentDeleteButton.addMouseListener(new RemoveAttachmentListener(this));
		GroupLayout layout7 = new GroupLayout(attachmentButtonsPanel);
		attachmentButtonsPanel.setLayout(layout7);
		layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout7.createSequentialGroup().addGap(0, 0, 0).addComponent(attachmentAddButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(attachmentDeleteButton, -2, 110, -2).addContainerGap()));
		layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout7.createSequentialGroup().addContainerGap()
				.addGroup(layout7.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(attachmentDeleteButton, -2, -1, -2)
				.addComponent(attachmentAddButton, -2, -1, -2)).addContainerGap(-1, 32767)));
		GroupLayout layout8 = new GroupLayout(attachmentsTabPanel);
		attachmentsTabPanel.setLayout(layout8);
		layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout8.createSequentialGroup().addComponent(attachmentPreviewPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(attachmentButtonsPanel, -1, -1, 32767)
				.addComponent(attachmentsScrollPane, -1, 850, 32767)).addContainerGap()));
		layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout8.createSequentialGroup()
				.addGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout8.createSequentialGroup().addContainerGap().addComponent(attachmentsScrollPane, -1, 374, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(attachmentButtonsPanel, -2, -1, -2))
				.addComponent(attachmentPreviewPanel, -2, 56, -2)).addContainerGap()));
		messageTabs.addTab(Trd.getStrApp("PiecesJointes"), new ImageIcon(getClass().getResource("/Ressources/IconePiecesJointes.PNG")),
				attachmentsTabPanel);
		GroupLayout layout9 = new GroupLayout(smsTabPanel);
		smsTabPanel.setLayout(layout9);
		// The SMS page has no children until initSmsPanels. Its gap-only layout gives a preferred
		// size of 901 x 454 and a minimum of 0.
		layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 901, 32767));
		layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 454, 32767));
		// The SMS tab starts empty; initSmsPanels gives it a BorderLayout holding a JFXPanel.
		messageTabs.addTab("SMS", new ImageIcon(getClass().getResource("/Ressources/IconeMsgTexte.png")), smsTabPanel);
		previewTableScrollPane.setMinimumSize(new Dimension(0, 0));
		previewTableScrollPane.setPreferredSize(new Dimension(452, 355));
		previewTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
				new String[0]));
		previewTableScrollPane.setViewportView(previewTable);
		// Shows the personalized subject for the selected preview recipient, and is read-only and
		// disabled.
		previewRecipientField.setEditable(false);
		previewRecipientField.setFont(new Font("Tahoma", 1, 14));
		// Alignment 0 is SwingConstants.CENTER.
		previewRecipientField.setHorizontalAlignment(0);
		previewRecipientField.setEnabled(false);
		previewRecipientField.addFocusListener(new PreviewRecipientFocusListener(this));
		previewRecipientField.addMouseListener(new PreviewRecipientClickListener(this));
		// BorderLayout so that createPreviewView can put the HTML preview in its center.
		previewHtmlPanel.setLayout(new BorderLayout());
		previewTabs.addTab(Trd.getStrApp("MessageHtml"), previewHtmlPanel);
		previewTextPanel.setFocusable(false);
		previewTextPane.setEditable(false);
		previewTextPane.addMouseListener(new PreviewTextClickListener(this));
		previewTextPane.addFocusListener(new PreviewTextFocusListener(this));
		previewTextScrollPane.setViewportView(previewTextPane);
		GroupLayout layout10 = new GroupLayout(previewTextPanel);
		previewTextPanel.setLayout(layout10);
		layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 876, 32767)
				.addGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout10.createSequentialGroup().addContainerGap().addComponent(previewTextScrollPane, -1, 856, 32767)
				.addContainerGap())));
		layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 229, 32767)
				.addGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout10.createSequentialGroup().addContainerGap().addComponent(previewTextScrollPane, -1, 207, 32767)
				.addContainerGap())));
		previewTabs.addTab(Trd.getStrApp("MessageTexte"), previewTextPanel);
		// Replaced by a BorderLayout holding a JFXPanel when initSmsPanels runs.
		previewSmsPanel.setEnabled(false);
		GroupLayout layout11 = new GroupLayout(previewSmsPanel);
		previewSmsPanel.setLayout(layout11);
		layout11.setHorizontalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 876, 32767));
		layout11.setVerticalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 229, 32767));
		previewTabs.addTab("SMS", previewSmsPanel);
		GroupLayout layout12 = new GroupLayout(previewTabPanel);
		previewTabPanel.setLayout(layout12);
		layout12.setHorizontalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout12.createSequentialGroup().addContainerGap()
				.addGroup(layout12.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(previewTabs, -2, 0, 32767)
				.addComponent(previewTableScrollPane, -1, -1, 32767).addComponent(previewRecipientField)).addContainerGap()));
		layout12.setVerticalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout12.createSequentialGroup().addContainerGap().addComponent(previewTableScrollPane, -2, 139, -2)
				.addGap(13, 13, 13).addComponent(previewRecipientField, -2, 17, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(previewTabs, -1, -1, 32767).addContainerGap()));
		messageTabs.addTab(Trd.getStrApp("Previsualisation"), new ImageIcon(getClass().getResource("/Ressources/IconeApercu.png")), previewTabPanel);
		// A ChangeListener on a checkbox also fires on press and rollover changes of the button
		// model, not only on selection, so the HTML and text handlers run more often than the
		// value changes; their save checks and updating test absorb the repeats.
		htmlMessageCheckBox.addChangeListener(new HtmlMessageCheckBoxListener(this));
		// The tracking and online-image boxes use ActionListeners, which fire once per user click.
		linkTrackingCheckBox.addActionListener(new LinkTrackingCheckBoxListener(this));
		analyticsCheckBox.addActionListener(new AnalyticsCheckBoxListener(this));
		textMessageLabel.setText(Trd.getStrApp("MessageTexte"));
		linkTrackingLabel.setText(Trd.getStrApp("TrackingDesLiens"));
		readTrackingLabel.setText(Trd.getStrApp("TrackingDesLectures"));
		onlineImagesLabel.setText(Trd.getStrApp("ImagesEnLigne"));
		onlineImagesCheckBox.addActionListener(new OnlineImagesCheckBoxListener(this));
		unsubscribeTagField.setBorder(BorderFactory.createEtchedBorder());
		unsubscribeTagLabel.setText(Trd.getStrApp("TexteBaliseDesabonnement"));
		unsubscribePageField.setToolTipText("");
		unsubscribePageField.setBorder(BorderFactory.createEtchedBorder());
		// The unsubscribe page URL is normalized when focus leaves the field and saved when Enter
		// is pressed.
		unsubscribePageField.addFocusListener(new UnsubscribePageFocusListener(this));
		unsubscribePageField.addActionListener(new UnsubscribePageActionListener(this));
		unsubscribePageLabel.setText(Trd.getStrApp("PageWebDesabonnement"));
		htmlMessageLabel.setText("MessageHTML");
		// Alignment 4 is SwingConstants.RIGHT.
		textMessageCheckBox.setHorizontalAlignment(4);
		textMessageCheckBox.addChangeListener(new TextMessageCheckBoxListener(this));
		duplicatesCheckBox.addChangeListener(new DuplicatesCheckBoxListener(this));
		duplicatesLabel.setText("Doublons autoris\u00e9s");
		viewOnlineTextLabel.setText("TextePourVisualiserMessage");
		viewOnlineTextLabel.setPreferredSize(new Dimension(156, 14));
		viewOnlineTextField.setBorder(BorderFactory.createEtchedBorder());
		viewOnlineTextField.addFocusListener(new ViewOnlineTextFocusListener(this));
		forwardTagLabel.setText("TexteBaliseEnvoyerAUnAmi");
		forwardTagLabel.setPreferredSize(new Dimension(156, 14));
		forwardTagField.setBorder(BorderFactory.createEtchedBorder());
		forwardTagField.addFocusListener(new ForwardTagFocusListener(this));
		optionalLabel.setText("(" + Trd.getStrApp("facultatif") + ")");
		analyticsLabel.setText("Google (TM) Analytics");
		readTrackingCheckBox.addActionListener(new ReadTrackingCheckBoxListener(this));
		customFieldsLabel.setText("V\u00e9rification des champs personnalis\u00e9s");
		GroupLayout layout13 = new GroupLayout(settingsTabPanel);
		settingsTabPanel.setLayout(layout13);
		// Settings tab: a column of labels with their checkboxes beside them, then the four text
		// settings with a 418-pixel field each and an '(optional)' note next to the first.
		layout13.setHorizontalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createSequentialGroup().addContainerGap()
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createSequentialGroup()
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(readTrackingLabel, -1, 186, 32767).addComponent(analyticsLabel, -1, -1, 32767).addComponent(linkTrackingLabel, -1, -1, 32767)
				.addComponent(textMessageLabel, -1, -1, 32767).addComponent(htmlMessageLabel, -1, -1, 32767)).addComponent(duplicatesLabel, -2, 186, -2)
				.addComponent(onlineImagesLabel, -2, 184, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(htmlMessageCheckBox).addComponent(textMessageCheckBox)
				.addComponent(linkTrackingCheckBox).addComponent(readTrackingCheckBox).addComponent(analyticsCheckBox).addComponent(onlineImagesCheckBox).addComponent(duplicatesCheckBox)))
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(unsubscribeTagLabel, -2, 176, -2).addComponent(forwardTagLabel, -1, -1, -2).addComponent(unsubscribePageLabel, -1, -1, 32767))
				.addGroup(layout13.createSequentialGroup().addComponent(viewOnlineTextLabel, -1, -1, -2).addGap(34, 34, 34)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(unsubscribePageField, -2, 418, -2)
				.addComponent(unsubscribeTagField, -2, 418, -2).addComponent(viewOnlineTextField, -2, 418, -2).addComponent(forwardTagField, -2, 418, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(optionalLabel))
				.addGroup(layout13.createSequentialGroup().addComponent(customFieldsLabel, -2, 186, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(customFieldsCheckBox))).addGap(219, 219, 219)));
		layout13.setVerticalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createSequentialGroup().addGap(15, 15, 15)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(htmlMessageLabel, -2, 16, -2)
				.addComponent(htmlMessageCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(textMessageLabel, -2, 16, -2)
				.addComponent(textMessageCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(linkTrackingCheckBox)
				.addComponent(linkTrackingLabel, -2, 16, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(readTrackingCheckBox)
				.addComponent(readTrackingLabel, -2, 16, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(analyticsLabel, -2, 17, -2)
				.addComponent(analyticsCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(onlineImagesLabel, -2, 21, -2)
				.addComponent(onlineImagesCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(duplicatesCheckBox, -1, -1, 32767).addComponent(duplicatesLabel, -1, -1, 32767)).addGap(5, 5, 5)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(customFieldsCheckBox, -1, -1, 32767).addComponent(customFieldsLabel, -2, 21, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(unsubscribePageField, -2, -1, -2)
				.addComponent(optionalLabel)).addComponent(unsubscribePageLabel, GroupLayout.Alignment.TRAILING, -2, 16, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(unsubscribeTagField, -2, -1, -2)
				.addComponent(unsubscribeTagLabel, GroupLayout.Alignment.TRAILING, -2, 16, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(viewOnlineTextField, -2, -1, -2)
				.addComponent(viewOnlineTextLabel, -2, 16, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(forwardTagField, -2, -1, -2)
				.addComponent(forwardTagLabel, -2, 16, -2)).addContainerGap(145, 32767)));
		// Settings is the last message tab; the message page then fills the first page of
		// mainTabs.
		messageTabs.addTab(Trd.getStrApp("Parametres"), new ImageIcon(getClass().getResource("/Ressources/iconParametre.png")), settingsTabPanel);
		GroupLayout layout14 = new GroupLayout(messagePagePanel);
		messagePagePanel.setLayout(layout14);
		layout14.setHorizontalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(messageTabs, -1, 906, 32767));
		layout14.setVerticalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(messageTabs, -1, 484, 32767));
		// Pages of mainTabs in order: message, recipients, sending, statistics. Each title is '.',
		// since the navigation buttons carry the labels.
		mainTabs.addTab(".", messagePagePanel);
		recipientTabs.setMinimumSize(new Dimension(0, 0));
		recipientsScrollPane.setMinimumSize(new Dimension(0, 50));
		recipientsScrollPane.setPreferredSize(new Dimension(452, 355));
		recipientsTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		// Editable grid; the Delete key removes the selected recipients after confirmation.
		recipientsTable.setEditable(true);
		recipientsTable.addKeyListener(new RecipientsTableKeyListener(this));
		recipientsScrollPane.setViewportView(recipientsTable);
		recipientButtonsPanel.setMinimumSize(new Dimension(0, 56));
		recipientDeleteButton.setText(Trd.getStrApp("Suppression"));
		recipientDeleteButton.setFont(new Font("Tahoma", 1, 11));
		recipientDeleteButton.setIconTextGap(0);
		recipientDeleteButton.setRacineNomRessource("btn");
		recipientDeleteButton.addMouseListener(new RecipientDeleteButtonListener(this));
		recipientImportButton.setText(Trd.getStrApp("Import"));
		recipientImportButton.setFont(new Font("Tahoma", 1, 11));
		recipientImportButton.setIconTextGap(0);
		recipientImportButton.setRacineNomRessource("btn");
		recipientImportButton.addMouseListener(new RecipientImportButtonListener(this));
		recipientAddButton.setText(Trd.getStrApp("Ajout"));
		recipientAddButton.setFont(new Font("Tahoma", 1, 11));
		recipientAddButton.setIconTextGap(0);
		recipientAddButton.setRacineNomRessource("btn");
		recipientAddButton.addMouseListener(new AddRecipientsPressAdapter(this));
		recipientExportButton.setText(Trd.getStrApp("Export"));
		recipientExportButton.setFont(new Font("Tahoma", 1, 11));
		recipientExportButton.setIconTextGap(0);
		recipientExportButton.setRacineNomRessource("btn");
		recipientExportButton.addMouseListener(new RecipientExportButtonListener(this));
		recipientClearButton.setText(Trd.getStrApp("EffaceListe"));
		recipientClearButton.setFont(new Font("Tahoma", 1, 11));
		recipientClearButton.setIconTextGap(0);
		recipientClearButton.setRacineNomRessource("btn");
		recipientClearButton.addMouseListener(new RecipientClearButtonListener(this));
		recipientCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		recipientCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		recipientCancelImportButton.setIconTextGap(0);
		recipientCancelImportButton.setRacineNomRessource("btn");
		recipientCancelImportButton.addMouseListener(new RecipientCancelImportButtonListener(this));
		recipientVerifyButton.setText(Trd.getStrApp("Verification"));
		recipientVerifyButton.setFont(new Font("Tahoma", 1, 11));
		recipientVerifyButton.setIconTextGap(0);
		recipientVerifyButton.setRacineNomRessource("btn");
		recipientVerifyButton.addMouseListener(new RecipientVerifyButtonListener(this));
		recipientModifyButton.setText(Trd.getStrApp("Modification"));
		recipientModifyButton.setFont(new Font("Tahoma", 1, 11));
		recipientModifyButton.setIconTextGap(0);
		recipientModifyButton.setRacineNomRessource("btn");
		recipientModifyButton.addMouseListener(new RecipientModifyButtonListener(this));
		GroupLayout layout15 = new GroupLayout(recipientButtonsPanel);
		recipientButtonsPanel.setLayout(layout15);
		// Recipient buttons: add, modify and verify on the left, delete and clear beside them,
		// then a stretching gap and import, cancel-import and export on the right.
		layout15.setHorizontalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout15.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout15.createSequentialGroup().addComponent(recipientAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(recipientModifyButton, -2, 122, -2))
				.addComponent(recipientVerifyButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(recipientClearButton, GroupLayout.Alignment.LEADING, -2, 122, -2)
				.addComponent(recipientDeleteButton, GroupLayout.Alignment.LEADING, -2, 122, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(recipientImportButton, -2, 122, -2)
				.addComponent(recipientCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(recipientExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout15.setVerticalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout15.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout15.createSequentialGroup()
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(recipientExportButton, -2, -1, -2)
				.addComponent(recipientImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(recipientVerifyButton, -2, -1, -2)
				.addComponent(recipientCancelImportButton, -2, -1, -2)))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout15.createSequentialGroup()
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(recipientAddButton, -2, -1, -2)
				.addComponent(recipientModifyButton, -2, -1, -2).addComponent(recipientDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(recipientClearButton, -2, -1, -2)))));
		// Titled box holding the filter rows of the current message.
		selectionPanel.setBorder(BorderFactory.createTitledBorder("S\u00e9lection"));
		selectionScrollPane.setBorder(BorderFactory.createEtchedBorder());
		selectionScrollPane.setPreferredSize(new Dimension(100, 50));
		selectionTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
				new String[0]));
		selectionTable.setEditable(true);
		// The filter grid is shown without a header row.
		selectionTable.setTableHeader(null);
		selectionTable.addKeyListener(new SelectionTableKeyListener(this));
		selectionScrollPane.setViewportView(selectionTable);
		// The '+' and '-' buttons add and remove filter rows.
		selectionAddButton.setText("+");
		selectionAddButton.setFont(new Font("Tahoma", 1, 11));
		selectionAddButton.setIconTextGap(0);
		selectionAddButton.setRacineNomRessource("btn");
		selectionAddButton.addMouseListener(new SelectionAddButtonListener(this));
		selectionRemoveButton.setText("-");
		selectionRemoveButton.setFont(new Font("Tahoma", 1, 11));
		selectionRemoveButton.setIconTextGap(0);
		selectionRemoveButton.setRacineNomRessource("btn");
		selectionRemoveButton.addMouseListener(new SelectionRemoveButtonListener(this));
		GroupLayout layout16 = new GroupLayout(selectionPanel);
		selectionPanel.setLayout(layout16);
		layout16.setHorizontalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout16.createSequentialGroup().addContainerGap().addComponent(selectionScrollPane, -1, 541, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(selectionAddButton, -2, 41, -2)
				.addComponent(selectionRemoveButton, -2, 41, -2))));
		layout16.setVerticalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout16.createSequentialGroup()
				.addGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout16.createSequentialGroup().addComponent(selectionAddButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectionRemoveButton, -2, -1, -2))
				.addComponent(selectionScrollPane, GroupLayout.Alignment.TRAILING, -2, 56, -2)).addContainerGap()));
		// Recipient search box; initializeView attaches it to recipientsTable as an Email filter.
		recipientSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		recipientSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout17 = new GroupLayout(recipientSearchPanel);
		recipientSearchPanel.setLayout(layout17);
		layout17.setHorizontalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout17.createSequentialGroup().addContainerGap().addComponent(recipientSearchField, -1, 99, 32767)
				.addContainerGap()));
		layout17.setVerticalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout17.createSequentialGroup().addComponent(recipientSearchField, -2, -1, -2).addContainerGap(-1, 32767)));
		listPanel.setBorder(BorderFactory.createTitledBorder("Liste"));
		listComboBox.addItemListener(new ItemStateDelegate(this));
		listCreateButton.setText("Creation");
		listCreateButton.setFont(new Font("Tahoma", 1, 11));
		listCreateButton.setIconTextGap(0);
		listCreateButton.setRacineNomRessource("btn");
		listCreateButton.addMouseListener(new NewContactListListener(this));
		listModifyButton.setText(Trd.getStrApp("Modification"));
		listModifyButton.setFont(new Font("Tahoma", 1, 11));
		listModifyButton.setIconTextGap(0);
		listModifyButton.setRacineNomRessource("btn");
		listModifyButton.addMouseListener(new ListModifyButtonListener(this));
		listDeleteButton.setText(Trd.getStrApp("Suppression"));
		listDeleteButton.setFont(new Font("Tahoma", 1, 11));
		listDeleteButton.setIconTextGap(0);
		listDeleteButton.setRacineNomRessource("btn");
		listDeleteButton.addMouseListener(new DeleteContactListListener(this));
		GroupLayout layout18 = new GroupLayout(listPanel);
		listPanel.setLayout(layout18);
		layout18.setHorizontalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout18.createSequentialGroup().addGap(2, 2, 2).addComponent(listComboBox, 0, -1, 32767)
				.addGap(18, 18, 18).addComponent(listCreateButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(listModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(listDeleteButton, -2, 122, -2).addContainerGap()));
		layout18.setVerticalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout18.createSequentialGroup()
				.addGroup(layout18.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout18.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(listCreateButton, -2, -1, -2)
				.addComponent(listModifyButton, -2, -1, -2).addComponent(listDeleteButton, -2, -1, -2)).addComponent(listComboBox, -2, -1, -2))
				.addContainerGap(-1, 32767)));
		GroupLayout layout19 = new GroupLayout(recipientsTabPanel);
		recipientsTabPanel.setLayout(layout19);
		// Recipients sub-tab: list selector on top, recipient grid, then the search box beside the
		// filter box, and the button panel at the bottom.
		layout19.setHorizontalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout19.createSequentialGroup().addContainerGap()
				.addGroup(layout19.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(listPanel, -1, -1, 32767)
				.addComponent(recipientsScrollPane, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(recipientButtonsPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout19.createSequentialGroup().addComponent(recipientSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectionPanel, -2, -1, -2)
				.addGap(0, 0, 32767))).addContainerGap()));
		layout19.setVerticalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout19.createSequentialGroup().addContainerGap().addComponent(listPanel, -2, -1, -2).addGap(18, 18, 18)
				.addComponent(recipientsScrollPane, -1, 162, 32767).addGap(18, 18, 18)
				.addGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(selectionPanel, -2, -1, -2).addComponent(recipientSearchPanel, -1, -1, 32767)).addGap(18, 18, 18)
				.addComponent(recipientButtonsPanel, -2, -1, -2).addContainerGap()));
		// Recipient sub-tabs in order: recipients, structure, global blacklist, folder blacklist,
		// excluded domains, NPAI. selectCampaign selects index 0, the recipients page.
		recipientTabs.addTab(Trd.getStrApp("Destinataires"), new ImageIcon(getClass().getResource("/Ressources/iconDestinataires.png")),
				recipientsTabPanel);
		structureScrollPane.setMinimumSize(new Dimension(0, 0));
		structureTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		structureScrollPane.setViewportView(structureTable);
		structureDeleteButton.setText(Trd.getStrApp("Suppression"));
		structureDeleteButton.setFont(new Font("Tahoma", 1, 11));
		structureDeleteButton.setIconTextGap(0);
		structureDeleteButton.setRacineNomRessource("btn");
		structureDeleteButton.addMouseListener(new StructureDeleteButtonListener(this));
		structureAddButton.setText(Trd.getStrApp("Ajout"));
		structureAddButton.setFont(new Font("Tahoma", 1, 11));
		structureAddButton.setIconTextGap(0);
		structureAddButton.setRacineNomRessource("btn");
		structureAddButton.addMouseListener(new StructureAddButtonListener(this));
		structureClearButton.setText(Trd.getStrApp("EffaceListe"));
		structureClearButton.setFont(new Font("Tahoma", 1, 11));
		structureClearButton.setIconTextGap(0);
		structureClearButton.setRacineNomRessource("btn");
		structureClearButton.addMouseListener(new StructureClearButtonListener(this));
		structureModifyButton.setText(Trd.getStrApp("Modification"));
		structureModifyButton.setFont(new Font("Tahoma", 1, 11));
		structureModifyButton.setIconTextGap(0);
		structureModifyButton.setRacineNomRessource("btn");
		structureModifyButton.addMouseListener(new StructureModifyButtonListener(this));
		GroupLayout layout20 = new GroupLayout(structureButtonsPanel);
		structureButtonsPanel.setLayout(layout20);
		layout20.setHorizontalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout20.createSequentialGroup().addGap(0, 0, 0).addComponent(structureAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(structureModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(structureClearButton, -2, 122, -2)
				.addComponent(structureDeleteButton, -2, 122, -2)).addContainerGap()));
		layout20.setVerticalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout20.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout20.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(structureModifyButton, -2, -1, -2)
				.addComponent(structureDeleteButton, -2, -1, -2).addComponent(structureAddButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(structureClearButton, -2, -1, -2)));
		GroupLayout layout21 = new GroupLayout(structureTabPanel);
		structureTabPanel.setLayout(layout21);
		layout21.setHorizontalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout21.createSequentialGroup().addContainerGap()
				.addGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(structureScrollPane, -1, 881, 32767)
				.addComponent(structureButtonsPanel, -2, -1, -2)).addContainerGap()));
		layout21.setVerticalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout21.createSequentialGroup().addContainerGap().addComponent(structureScrollPane, -1, 360, 32767).addGap(5, 5, 5)
				.addComponent(structureButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("Structure"), new ImageIcon(getClass().getResource("/Ressources/iconeStructure.png")), structureTabPanel);
		globalBlacklistScrollPane.setMinimumSize(new Dimension(0, 0));
		globalBlacklistTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		globalBlacklistTable.setEditable(true);
		// The viewport prefers 450 by 300 pixels, but the layout below still stretches the scroll
		// pane.
		globalBlacklistTable.setPreferredScrollableViewportSize(new Dimension(450, 300));
		globalBlacklistTable.addKeyListener(new GlobalBlacklistTableKeyListener(this));
		globalBlacklistScrollPane.setViewportView(globalBlacklistTable);
		globalBlacklistSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		globalBlacklistSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout22 = new GroupLayout(globalBlacklistSearchPanel);
		globalBlacklistSearchPanel.setLayout(layout22);
		layout22.setHorizontalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout22.createSequentialGroup().addContainerGap().addComponent(globalBlacklistSearchField, -1, 129, 32767)
				.addContainerGap()));
		layout22.setVerticalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(globalBlacklistSearchField, -2, -1, -2));
		globalBlacklistButtonsPanel.setPreferredSize(new Dimension(842, 56));
		globalBlacklistAddButton.setText(Trd.getStrApp("Ajout"));
		globalBlacklistAddButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistAddButton.setIconTextGap(0);
		globalBlacklistAddButton.setRacineNomRessource("btn");
		globalBlacklistAddButton.addMouseListener(new GlobalBlacklistAddButtonListener(this));
		globalBlacklistDeleteButton.setText(Trd.getStrApp("Suppression"));
		globalBlacklistDeleteButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistDeleteButton.setIconTextGap(0);
		globalBlacklistDeleteButton.setRacineNomRessource("btn");
		globalBlacklistDeleteButton.addMouseListener(new GlobalBlacklistDeleteButtonListener(this));
		globalBlacklistImportButton.setText(Trd.getStrApp("Import"));
		globalBlacklistImportButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistImportButton.setIconTextGap(0);
		globalBlacklistImportButton.setRacineNomRessource("btn");
		globalBlacklistImportButton.addMouseListener(new GlobalBlacklistImportButtonListener(this));
		globalBlacklistExportButton.setText(Trd.getStrApp("Export"));
		globalBlacklistExportButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistExportButton.setIconTextGap(0);
		globalBlacklistExportButton.setRacineNomRessource("btn");
		globalBlacklistExportButton.addMouseListener(new GlobalBlacklistExportButtonListener(this));
		globalBlacklistClearButton.setText(Trd.getStrApp("EffaceListe"));
		globalBlacklistClearButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistClearButton.setIconTextGap(0);
		globalBlacklistClearButton.setRacineNomRessource("btn");
		globalBlacklistClearButton.addMouseListener(new GlobalBlacklistClearButtonListener(this));
		globalBlacklistCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		globalBlacklistCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistCancelImportButton.setIconTextGap(0);
		globalBlacklistCancelImportButton.setRacineNomRessource("btn");
		globalBlacklistCancelImportButton.addMouseListener(new GlobalBlacklistCancelImportButtonListener(this));
		globalBlacklistModifyButton.setText(Trd.getStrApp("Modification"));
		globalBlacklistModifyButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistModifyButton.setIconTextGap(0);
		globalBlacklistModifyButton.setRacineNomRessource("btn");
		globalBlacklistModifyButton.addMouseListener(new GlobalBlacklistModifyButtonListener(this));
		GroupLayout layout23 = new GroupLayout(globalBlacklistButtonsPanel);
		globalBlacklistButtonsPanel.setLayout(layout23);
		// Blacklist buttons follow the recipient layout: edit buttons on the left, a gap of at
		// least 253 pixels, import and export on the right.
		layout23.setHorizontalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout23.createSequentialGroup().addGap(0, 0, 0).addComponent(globalBlacklistAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(globalBlacklistDeleteButton, -2, 122, -2)
				.addComponent(globalBlacklistClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 253, 32767)
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(globalBlacklistCancelImportButton, -2, 122, -2)
				.addComponent(globalBlacklistImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(globalBlacklistExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout23.setVerticalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout23.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout23.createSequentialGroup()
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(globalBlacklistExportButton, -2, -1, -2)
				.addComponent(globalBlacklistImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(globalBlacklistCancelImportButton, -2, -1, -2))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout23.createSequentialGroup()
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(globalBlacklistAddButton, -2, -1, -2)
				.addComponent(globalBlacklistModifyButton, -2, -1, -2).addComponent(globalBlacklistDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistClearButton, -2, -1, -2)))));
		GroupLayout layout24 = new GroupLayout(globalBlacklistTabPanel);
		globalBlacklistTabPanel.setLayout(layout24);
		layout24.setHorizontalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout24.createSequentialGroup().addContainerGap()
				.addGroup(layout24.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(globalBlacklistScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addComponent(globalBlacklistButtonsPanel, GroupLayout.Alignment.LEADING, -1, 899, 32767)
				.addComponent(globalBlacklistSearchPanel, GroupLayout.Alignment.LEADING, -2, -1, -2)).addContainerGap()));
		layout24.setVerticalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout24.createSequentialGroup().addContainerGap().addComponent(globalBlacklistScrollPane, -1, 312, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("ListeRougeGlobale"),
				new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), globalBlacklistTabPanel);
		folderBlacklistScrollPane.setMinimumSize(new Dimension(0, 0));
		folderBlacklistScrollPane.setPreferredSize(new Dimension(452, 355));
		folderBlacklistTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		folderBlacklistTable.setEditable(true);
		folderBlacklistTable.addKeyListener(new FolderBlacklistTableKeyListener(this));
		folderBlacklistScrollPane.setViewportView(folderBlacklistTable);
		folderBlacklistSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		folderBlacklistSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout25 = new GroupLayout(folderBlacklistSearchPanel);
		folderBlacklistSearchPanel.setLayout(layout25);
		layout25.setHorizontalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout25.createSequentialGroup().addContainerGap().addComponent(folderBlacklistSearchField, -1, 129, 32767)
				.addContainerGap()));
		layout25.setVerticalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(folderBlacklistSearchField, -2, -1, -2));
		folderBlacklistDeleteButton.setText(Trd.getStrApp("Suppression"));
		folderBlacklistDeleteButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistDeleteButton.setIconTextGap(0);
		folderBlacklistDeleteButton.setRacineNomRessource("btn");
		folderBlacklistDeleteButton.addMouseListener(new FolderBlacklistDeleteButtonListener(this));
		folderBlacklistImportButton.setText(Trd.getStrApp("Import"));
		folderBlacklistImportButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistImportButton.setIconTextGap(0);
		folderBlacklistImportButton.setRacineNomRessource("btn");
		folderBlacklistImportButton.addMouseListener(new FolderBlacklistImportButtonListener(this));
		folderBlacklistAddButton.setText(Trd.getStrApp("Ajout"));
		folderBlacklistAddButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistAddButton.setIconTextGap(0);
		folderBlacklistAddButton.setRacineNomRessource("btn");
		folderBlacklistAddButton.addMouseListener(new FolderBlacklistAddButtonListener(this));
		folderBlacklistExportButton.setText(Trd.getStrApp("Export"));
		folderBlacklistExportButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistExportButton.setIconTextGap(0);
		folderBlacklistExportButton.setRacineNomRessource("btn");
		folderBlacklistExportButton.addMouseListener(new FolderBlacklistExportButtonListener(this));
		folderBlacklistClearButton.setText(Trd.getStrApp("EffaceListe"));
		folderBlacklistClearButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistClearButton.setIconTextGap(0);
		folderBlacklistClearButton.setRacineNomRessource("btn");
		folderBlacklistClearButton.addMouseListener(new FolderBlacklistClearButtonListener(this));
		folderBlacklistCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		folderBlacklistCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistCancelImportButton.setIconTextGap(0);
		folderBlacklistCancelImportButton.setRacineNomRessource("btn");
		folderBlacklistCancelImportButton.addMouseListener(new FolderBlacklistCancelImportButtonListener(this));
		folderBlacklistModifyButton.setText(Trd.getStrApp("Modification"));
		folderBlacklistModifyButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistModifyButton.setIconTextGap(0);
		folderBlacklistModifyButton.setRacineNomRessource("btn");
		folderBlacklistModifyButton.addMouseListener(new FolderBlacklistModifyButtonListener(this));
		GroupLayout layout26 = new GroupLayout(folderBlacklistButtonsPanel);
		folderBlacklistButtonsPanel.setLayout(layout26);
		layout26.setHorizontalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout26.createSequentialGroup().addGap(0, 0, 0).addComponent(folderBlacklistAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(folderBlacklistDeleteButton, -2, 122, -2)
				.addComponent(folderBlacklistClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 253, 32767)
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(folderBlacklistImportButton, -2, 122, -2)
				.addComponent(folderBlacklistCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(folderBlacklistExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout26.setVerticalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout26.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout26.createSequentialGroup()
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(folderBlacklistExportButton, -2, -1, -2)
				.addComponent(folderBlacklistImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(folderBlacklistCancelImportButton, -2, -1, -2))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout26.createSequentialGroup()
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(folderBlacklistAddButton, -2, -1, -2)
				.addComponent(folderBlacklistModifyButton, -2, -1, -2).addComponent(folderBlacklistDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistClearButton, -2, -1, -2))).addGap(0, 0, 0)));
		GroupLayout layout27 = new GroupLayout(folderBlacklistTabPanel);
		folderBlacklistTabPanel.setLayout(layout27);
		layout27.setHorizontalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout27.createSequentialGroup().addContainerGap()
				.addGroup(layout27.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(folderBlacklistScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addComponent(folderBlacklistSearchPanel, GroupLayout.Alignment.LEADING, -2, -1, -2)
				.addComponent(folderBlacklistButtonsPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addContainerGap()));
		layout27.setVerticalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout27.createSequentialGroup().addContainerGap().addComponent(folderBlacklistScrollPane, -1, 312, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab("ListeRougeDossier\n", new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), folderBlacklistTabPanel);
		domainScrollPane.setMinimumSize(new Dimension(0, 0));
		domainTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		domainTable.setEditable(true);
		domainTable.addKeyListener(new KeyPressAdapter(this));
		domainScrollPane.setViewportView(domainTable);
		domainImportButton.setText(Trd.getStrApp("Import"));
		domainImportButton.setFont(new Font("Tahoma", 1, 11));
		domainImportButton.setIconTextGap(0);
		domainImportButton.setRacineNomRessource("btn");
		domainImportButton.addMouseListener(new DomainImportButtonListener(this));
		domainExportButton.setText(Trd.getStrApp("Export"));
		domainExportButton.setFont(new Font("Tahoma", 1, 11));
		domainExportButton.setIconTextGap(0);
		domainExportButton.setRacineNomRessource("btn");
		domainExportButton.addMouseListener(new ExportDialogPressAdapter(this));
		domainCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		domainCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		domainCancelImportButton.setIconTextGap(0);
		domainCancelImportButton.setRacineNomRessource("btn");
		domainCancelImportButton.addMouseListener(new UndoImportPressAdapter(this));
		GroupLayout layout28 = new GroupLayout(domainImportButtonsPanel);
		domainImportButtonsPanel.setLayout(layout28);
		// Import, cancel-import and export are right-aligned after a stretching gap of at least
		// 249 pixels.
		layout28.setHorizontalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout28.createSequentialGroup().addContainerGap(249, 32767)
				.addGroup(layout28.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(domainImportButton, -2, 122, -2)
				.addComponent(domainCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(domainExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout28.setVerticalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout28.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout28.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(domainExportButton, -2, -1, -2)
				.addComponent(domainImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(domainCancelImportButton, -2, -1, -2).addGap(0, 0, 0)));
		domainAddButton.setText(Trd.getStrApp("Ajout"));
		domainAddButton.setFont(new Font("Tahoma", 1, 11));
		domainAddButton.setIconTextGap(0);
		domainAddButton.setRacineNomRessource("btn");
		domainAddButton.addMouseListener(new EditDomainPressAdapter(this));
		domainModifyButton.setText(Trd.getStrApp("Modification"));
		domainModifyButton.setFont(new Font("Tahoma", 1, 11));
		domainModifyButton.setIconTextGap(0);
		domainModifyButton.setRacineNomRessource("btn");
		domainModifyButton.addMouseListener(new EditExcludedPressAdapter(this));
		domainDeleteButton.setText(Trd.getStrApp("Suppression"));
		domainDeleteButton.setFont(new Font("Tahoma", 1, 11));
		domainDeleteButton.setIconTextGap(0);
		domainDeleteButton.setRacineNomRessource("btn");
		domainDeleteButton.addMouseListener(new DeleteDomainPressAdapter(this));
		domainClearButton.setText(Trd.getStrApp("EffaceListe"));
		domainClearButton.setFont(new Font("Tahoma", 1, 11));
		domainClearButton.setIconTextGap(0);
		domainClearButton.setRacineNomRessource("btn");
		domainClearButton.addMouseListener(new ClearExcludedPressAdapter(this));
		GroupLayout layout29 = new GroupLayout(domainTabPanel);
		domainTabPanel.setLayout(layout29);
		layout29.setHorizontalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout29.createSequentialGroup().addContainerGap()
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(domainScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout29.createSequentialGroup()
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout29.createSequentialGroup().addComponent(domainAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(domainModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(domainDeleteButton, -2, 122, -2))
				.addComponent(domainClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(domainImportButtonsPanel, -1, -1, 32767))).addContainerGap()));
		layout29.setVerticalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout29.createSequentialGroup().addContainerGap().addComponent(domainScrollPane, -1, 360, 32767).addGap(5, 5, 5)
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(domainImportButtonsPanel, -2, -1, -2)
				.addGroup(layout29.createSequentialGroup()
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(domainAddButton, -2, -1, -2)
				.addComponent(domainModifyButton, -2, -1, -2).addComponent(domainDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(domainClearButton, -2, -1, -2)))
				.addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("DomainesAExclures"),
				new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), domainTabPanel);
		npaiScrollPane.setMinimumSize(new Dimension(0, 0));
		npaiScrollPane.setPreferredSize(new Dimension(452, 365));
		npaiTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		npaiTable.setEditable(true);
		npaiTable.addKeyListener(new NpaiTableKeyListener(this));
		npaiScrollPane.setViewportView(npaiTable);
		npaiSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		npaiSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout30 = new GroupLayout(npaiSearchPanel);
		npaiSearchPanel.setLayout(layout30);
		layout30.setHorizontalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout30.createSequentialGroup().addContainerGap().addComponent(npaiSearchField, -1, 129, 32767)
				.addContainerGap()));
		layout30.setVerticalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(npaiSearchField, -2, -1, -2));
		npaiButtonsPanel.setPreferredSize(new Dimension(842, 56));
		npaiDeleteButton.setText(Trd.getStrApp("Suppression"));
		npaiDeleteButton.setFont(new Font("Tahoma", 1, 11));
		npaiDeleteButton.setIconTextGap(0);
		npaiDeleteButton.setRacineNomRessource("btn");
		npaiDeleteButton.addMouseListener(new DeleteBouncesPressAdapter(this));
		npaiImportButton.setText(Trd.getStrApp("Import"));
		npaiImportButton.setFont(new Font("Tahoma", 1, 11));
		npaiImportButton.setIconTextGap(0);
		npaiImportButton.setRacineNomRessource("btn");
		npaiImportButton.addMouseListener(new ImportBouncesPressAdapter(this));
		npaiAddButton.setText(Trd.getStrApp("Ajout"));
		npaiAddButton.setFont(new Font("Tahoma", 1, 11));
		npaiAddButton.setIconTextGap(0);
		npaiAddButton.setRacineNomRessource("btn");
		npaiAddButton.addMouseListener(new NpaiAddButtonListener(this));
		npaiExportButton.setText(Trd.getStrApp("Export"));
		npaiExportButton.setFont(new Font("Tahoma", 1, 11));
		npaiExportButton.setIconTextGap(0);
		npaiExportButton.setRacineNomRessource("btn");
		npaiExportButton.addMouseListener(new NpaiExportButtonListener(this));
		npaiClearButton.setText(Trd.getStrApp("EffaceListe"));
		npaiClearButton.setFont(new Font("Tahoma", 1, 11));
		npaiClearButton.setIconTextGap(0);
		npaiClearButton.setRacineNomRessource("btn");
		npaiClearButton.addMouseListener(new NpaiClearButtonListener(this));
		npaiCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		npaiCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		npaiCancelImportButton.setIconTextGap(0);
		npaiCancelImportButton.setRacineNomRessource("btn");
		npaiCancelImportButton.addMouseListener(new NpaiCancelImportButtonListener(this));
		npaiModifyButton.setText(Trd.getStrApp("Modification"));
		npaiModifyButton.setFont(new Font("Tahoma", 1, 11));
		npaiModifyButton.setIconTextGap(0);
		npaiModifyButton.setRacineNomRessource("btn");
		npaiModifyButton.addMouseListener(new NpaiModifyButtonListener(this));
		GroupLayout layout31 = new GroupLayout(npaiButtonsPanel);
		npaiButtonsPanel.setLayout(layout31);
		layout31.setHorizontalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout31.createSequentialGroup().addGap(0, 0, 0).addComponent(npaiAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(npaiDeleteButton, -2, 122, -2)
				.addComponent(npaiClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 253, 32767)
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(npaiImportButton, -2, 122, -2)
				.addComponent(npaiCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(npaiExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout31.setVerticalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout31.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout31.createSequentialGroup()
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(npaiExportButton, -2, -1, -2)
				.addComponent(npaiImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(npaiCancelImportButton, -2, -1, -2))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout31.createSequentialGroup()
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(npaiAddButton, -2, -1, -2)
				.addComponent(npaiModifyButton, -2, -1, -2).addComponent(npaiDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiClearButton, -2, -1, -2)))
				.addContainerGap()));
		GroupLayout layout32 = new GroupLayout(npaiTabPanel);
		npaiTabPanel.setLayout(layout32);
		layout32.setHorizontalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout32.createSequentialGroup().addContainerGap()
				.addGroup(layout32.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(npaiButtonsPanel, GroupLayout.Alignment.LEADING, -1, 899, 32767)
				.addComponent(npaiScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addComponent(npaiSearchPanel, GroupLayout.Alignment.LEADING, -2, -1, -2)).addContainerGap()));
		layout32.setVerticalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout32.createSequentialGroup().addContainerGap().addComponent(npaiScrollPane, -1, 312, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiButtonsPanel, -2, -1, -2).addContainerGap()));
		// NPAI is the last recipient sub-tab.
		recipientTabs.addTab(Trd.getStrApp("NPAI"), new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), npaiTabPanel);
		// Registered after every sub-tab has been added, so the selection changes caused by addTab
		// while building do not reach it.
		recipientTabs.addChangeListener(new RecipientTabsChangeListener(this));
		GroupLayout layout33 = new GroupLayout(recipientsPagePanel);
		recipientsPagePanel.setLayout(layout33);
		layout33.setHorizontalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(recipientTabs, -1, -1, 32767));
		layout33.setVerticalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout33.createSequentialGroup().addContainerGap().addComponent(recipientTabs, -1, -1, 32767)));
		mainTabs.addTab(".", recipientsPagePanel);
		// Launch box: sender panel on top, then the start and test buttons followed by the info
		// label.
		launchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("Lancement")));
		startButton.setText(Trd.getStrApp("StartEmailing"));
		startButton.setFont(new Font("Tahoma", 1, 11));
		startButton.setIconTextGap(0);
		startButton.setRacineNomRessource("btn");
		startButton.addMouseListener(new StartButtonListener(this));
		testButton.setText(Trd.getStrApp("Test"));
		testButton.setFont(new Font("Tahoma", 1, 11));
		testButton.setIconTextGap(0);
		testButton.setRacineNomRessource("btn");
		testButton.addMouseListener(new TestButtonListener(this));
		senderPanel.setMinimumSize(new Dimension(659, 111));
		senderEmailLabel.setText("Adresse email");
		replyToLabel.setText("RepondreA");
		senderNameField.setBorder(BorderFactory.createEtchedBorder());
		senderNameField.addFocusListener(new SenderNameFocusListener(this));
		senderEmailComboBox.setMinimumSize(new Dimension(198, 18));
		senderEmailComboBox.addItemListener(new SenderEmailItemListener(this));
		senderEmailComboBox.addActionListener(new SenderEmailActionListener(this));
		replyToField.setBorder(BorderFactory.createEtchedBorder());
		replyToField.addFocusListener(new ReplyToFocusListener(this));
		senderNameLabel.setText("NomExpediteur");
		messageSizeTitleLabel.setText("Taille du message");
		messageSizeLabel.setText("jLabel4");
		// Orientation 1 is SwingConstants.VERTICAL.
		verticalSeparator1.setOrientation(1);
		verticalSeparator2.setOrientation(1);
		creditUrlLabel.setText("UrlCrediterMonCompte");
		creditUrlLabel.addMouseListener(new CreditUrlLabelListener(this));
		creditsLabel.setText("Cr\u00e9dits");
		// Placeholder; updateCreditVisibility binds the label to the email or SMS credit balance.
		creditsValueLabel.setText("0000");
		creditsValueLabel.addMouseWheelListener(new CreditsValueWheelListener(this));
		sizeDetailLabel.setText("jLabel4");
		GroupLayout layout34 = new GroupLayout(senderPanel);
		senderPanel.setLayout(layout34);
		// Sender panel: sender name, sender address and reply address fields, a separator, message
		// size with credits per message, a second separator, and the credit balance with its link.
		layout34.setHorizontalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addContainerGap()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
				.addComponent(replyToLabel, -1, -1, 32767).addComponent(senderNameLabel, GroupLayout.Alignment.LEADING, -1, 105, 32767)
				.addComponent(senderEmailLabel, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addGap(9, 9, 9)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
				.addComponent(senderNameField, GroupLayout.Alignment.LEADING, -2, 198, -2)
				.addComponent(senderEmailComboBox, GroupLayout.Alignment.LEADING, -2, 198, -2)
				.addComponent(replyToField, GroupLayout.Alignment.LEADING)).addGap(18, 18, 18).addComponent(verticalSeparator1, -2, 8, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addComponent(messageSizeTitleLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(messageSizeLabel, -2, 70, -2))
				.addComponent(sizeDetailLabel, -2, 127, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(verticalSeparator2, -2, 2, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addComponent(creditsLabel).addGap(54, 54, 54)
				.addComponent(creditsValueLabel, -1, -1, 32767).addGap(21, 21, 21)).addComponent(creditUrlLabel, -1, 189, 32767)).addContainerGap()));
		layout34.setVerticalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addContainerGap()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(verticalSeparator2)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout34.createSequentialGroup()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(creditsLabel)
				.addComponent(creditsValueLabel, -2, 14, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(creditUrlLabel)))
				.addGroup(layout34.createSequentialGroup()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(senderNameLabel)
				.addComponent(senderNameField, -2, -1, -2)).addGap(6, 6, 6)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(senderEmailLabel)
				.addComponent(senderEmailComboBox, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(replyToLabel)
				.addComponent(replyToField, -2, -1, -2)))
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout34.createSequentialGroup()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(messageSizeTitleLabel).addComponent(messageSizeLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(sizeDetailLabel))
				.addComponent(verticalSeparator1, GroupLayout.Alignment.LEADING, -2, 39, -2))).addContainerGap(34, 32767)));
		infoLabel.setText("infos..");
		GroupLayout layout35 = new GroupLayout(launchPanel);
		launchPanel.setLayout(layout35);
		layout35.setHorizontalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout35.createSequentialGroup()
				.addGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout35.createSequentialGroup().addGap(2, 2, 2).addComponent(startButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(testButton, -2, 110, -2)
				.addGap(28, 28, 28).addComponent(infoLabel)).addComponent(senderPanel, -2, -1, -2)).addContainerGap(-1, 32767)));
		layout35.setVerticalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout35.createSequentialGroup().addComponent(senderPanel, -2, -1, -2).addGap(11, 11, 11)
				.addGroup(layout35.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(startButton, -2, -1, -2)
				.addComponent(testButton, -2, -1, -2).addComponent(infoLabel)).addContainerGap()));
		logTabs.setMinimumSize(new Dimension(0, 44));
		queueScrollPane.setBorder(BorderFactory.createEtchedBorder());
		queueTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		queueTable.addMouseListener(new EditorMouseClickAdapter(this));
		queueScrollPane.setViewportView(queueTable);
		pauseButton.setText(Trd.getStrApp("Pause"));
		pauseButton.setFont(new Font("Tahoma", 1, 11));
		pauseButton.setIconTextGap(0);
		pauseButton.setRacineNomRessource("btn");
		pauseButton.addMouseListener(new EditorMousePressAdapter(this));
		resumeButton.setText(Trd.getStrApp("Reprise"));
		resumeButton.setFont(new Font("Tahoma", 1, 11));
		resumeButton.setIconTextGap(0);
		resumeButton.setRacineNomRessource("btn");
		resumeButton.addMouseListener(new ResumeButtonListener(this));
		abandonButton.setText(Trd.getStrApp("Abandon"));
		abandonButton.setFont(new Font("Tahoma", 1, 11));
		abandonButton.setIconTextGap(0);
		abandonButton.setRacineNomRessource("btn");
		abandonButton.addMouseListener(new EditorCancelPressAdapter(this));
		GroupLayout layout36 = new GroupLayout(queuePanel);
		queuePanel.setLayout(layout36);
		// Queue page: the grid fills the panel above the pause, resume and abandon buttons.
		layout36.setHorizontalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout36.createSequentialGroup().addContainerGap().addComponent(pauseButton, -2, 110, -2)
				.addGap(10, 10, 10).addComponent(resumeButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(abandonButton, -2, 110, -2)
				.addContainerGap(535, 32767))
				.addGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout36.createSequentialGroup().addContainerGap().addComponent(queueScrollPane, -1, 871, 32767)
				.addContainerGap())));
		layout36.setVerticalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout36.createSequentialGroup().addContainerGap(206, 32767)
				.addGroup(layout36.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pauseButton, -2, -1, -2)
				.addComponent(abandonButton, -2, -1, -2).addComponent(resumeButton, -2, -1, -2)).addContainerGap())
				.addGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout36.createSequentialGroup().addContainerGap().addComponent(queueScrollPane, -1, 184, 32767)
				.addGap(47, 47, 47))));
		logTabs.addTab(Trd.getStrApp("FileAttente"), queuePanel);
		// The journal model has to be a DefaultListModel, because updateTabs casts it to add
		// lines.
		journalList.setModel(new DefaultListModel<>());
		// Selection mode 0 is ListSelectionModel.SINGLE_SELECTION.
		journalList.setSelectionMode(0);
		journalScrollPane.setViewportView(journalList);
		GroupLayout layout37 = new GroupLayout(journalPanel);
		journalPanel.setLayout(layout37);
		layout37.setHorizontalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout37.createSequentialGroup().addContainerGap().addComponent(journalScrollPane, -1, 871, 32767)
				.addContainerGap()));
		layout37.setVerticalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout37.createSequentialGroup().addContainerGap().addComponent(journalScrollPane, -1, 220, 32767)
				.addContainerGap()));
		logTabs.addTab(Trd.getStrApp("Journal"), journalPanel);
		GroupLayout layout38 = new GroupLayout(sendPagePanel);
		sendPagePanel.setLayout(layout38);
		// Sending page: launch box on top, and the queue and journal tabs below it taking the
		// remaining height.
		layout38.setHorizontalGroup(layout38.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout38.createSequentialGroup()
				.addGroup(layout38.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(logTabs, GroupLayout.Alignment.LEADING, -1, 0, 32767).addComponent(launchPanel, -1, -1, 32767))
				.addContainerGap()));
		layout38.setVerticalGroup(layout38.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout38.createSequentialGroup().addContainerGap().addComponent(launchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(logTabs, -1, -1, 32767)
				.addContainerGap()));
		logTabs.getAccessibleContext().setAccessibleName("File d'attente");
		mainTabs.addTab(".", sendPagePanel);
		reportScrollPane.setBorder(BorderFactory.createEtchedBorder());
		reportScrollPane.setAutoscrolls(true);
		reportTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		reportTable.addMouseListener(new EditorRowClickAdapter(this));
		reportTable.addKeyListener(new ReportTableKeyListener(this));
		reportScrollPane.setViewportView(reportTable);
		reportButton.setText(Trd.getStrApp("Rapport"));
		reportButton.setFont(new Font("Tahoma", 1, 11));
		reportButton.setIconTextGap(0);
		reportButton.setRacineNomRessource("btn");
		reportButton.addMouseListener(new ReportButtonListener(this));
		reissueButton.setText("Reemettre");
		reissueButton.setFont(new Font("Tahoma", 1, 11));
		reissueButton.setIconTextGap(0);
		reissueButton.setRacineNomRessource("btn");
		reissueButton.addMouseListener(new ReissueButtonListener(this));
		detailButton.setText(Trd.getStrApp("Detail"));
		detailButton.setFont(new Font("Tahoma", 1, 11));
		detailButton.setIconTextGap(0);
		detailButton.setRacineNomRessource("btn");
		detailButton.addMouseListener(new DetailButtonListener(this));
		reportExportButton.setText(Trd.getStrApp("Export"));
		reportExportButton.setFont(new Font("Tahoma", 1, 11));
		reportExportButton.setIconTextGap(0);
		reportExportButton.setRacineNomRessource("btn");
		reportExportButton.addMouseListener(new ReportExportButtonListener(this));
		reportExportButton.addKeyListener(new ReportExportKeyListener(this));
		reportDeleteButton.setText(Trd.getStrApp("Suppression"));
		reportDeleteButton.setFont(new Font("Tahoma", 1, 11));
		reportDeleteButton.setIconTextGap(0);
		reportDeleteButton.setRacineNomRessource("btn");
		reportDeleteButton.addMouseListener(new ReportDeleteButtonListener(this));
		// Holds the statistics chart; initChart replaces this gap-only layout with a BorderLayout
		// and a JFXPanel.
		chartPanel.setPreferredSize(new Dimension(859, 190));
		GroupLayout layout39 = new GroupLayout(chartPanel);
		chartPanel.setLayout(layout39);
		layout39.setHorizontalGroup(layout39.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 906, 32767));
		layout39.setVerticalGroup(layout39.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 190, 32767));
		filterButton.setText(Trd.getStrApp("Filtrer"));
		filterButton.setFont(new Font("Tahoma", 1, 11));
		filterButton.setIconTextGap(0);
		filterButton.setRacineNomRessource("btn");
		filterButton.addMouseListener(new FilterButtonListener(this));
		GroupLayout layout40 = new GroupLayout(filterPanel);
		filterPanel.setLayout(layout40);
		layout40.setHorizontalGroup(layout40.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 413, 32767));
		layout40.setVerticalGroup(layout40.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		GroupLayout layout41 = new GroupLayout(statisticsPagePanel);
		statisticsPagePanel.setLayout(layout41);
		// Statistics page: report grid, chart and filter row, then detail and delete on the left
		// and report, reissue and export on the right.
		layout41.setHorizontalGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(reportScrollPane)
				.addComponent(chartPanel, GroupLayout.Alignment.TRAILING, -1, 911, 32767)
				.addGroup(layout41.createSequentialGroup().addGap(16, 16, 16)
				.addGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout41.createSequentialGroup().addComponent(filterButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(filterPanel, -2, -1, -2)
				.addGap(0, 0, 32767))
				.addGroup(layout41.createSequentialGroup().addComponent(detailButton, -2, 112, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportDeleteButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(reportButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reissueButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportExportButton, -2, 110, -2)))
				.addContainerGap()));
		layout41.setVerticalGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout41.createSequentialGroup().addContainerGap().addComponent(reportScrollPane, -1, 194, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(chartPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(filterButton, -1, -1, 32767).addComponent(filterPanel, -1, -1, 32767))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout41.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(reportDeleteButton, -2, -1, -2)
				.addComponent(reportExportButton, -2, -1, -2).addComponent(reissueButton, -2, -1, -2).addComponent(reportButton, -2, -1, -2)
				.addComponent(detailButton, -2, -1, -2)).addContainerGap()));
		mainTabs.addTab(".", statisticsPagePanel);
		subjectLabel.setFont(new Font("Tahoma", 0, 12));
		subjectLabel.setText(Trd.getStrApp("Sujet"));
		// Subject field above the pages; mainTabsChanged hides it on the statistics page and
		// updateCreditVisibility hides it for SMS messages.
		subjectField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		subjectField.setPreferredSize(new Dimension(2, 18));
		subjectField.addFocusListener(new SubjectFocusListener(this));
		subjectField.addMouseListener(new ContextMenuClickListener(this));
		// Thin teal bars, 2 pixels wide, frame the content on the left, right and bottom.
		leftBarPanel.setBackground(new Color(7, 121, 134));
		leftBarPanel.setMaximumSize(new Dimension(2, 32767));
		leftBarPanel.setMinimumSize(new Dimension(2, 100));
		leftBarPanel.setPreferredSize(new Dimension(2, 100));
		GroupLayout layout42 = new GroupLayout(leftBarPanel);
		leftBarPanel.setLayout(layout42);
		layout42.setHorizontalGroup(layout42.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 2, 32767));
		layout42.setVerticalGroup(layout42.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		rightBarPanel.setBackground(new Color(7, 121, 134));
		rightBarPanel.setMaximumSize(new Dimension(2, 32767));
		rightBarPanel.setMinimumSize(new Dimension(2, 100));
		rightBarPanel.setPreferredSize(new Dimension(2, 100));
		GroupLayout layout43 = new GroupLayout(rightBarPanel);
		rightBarPanel.setLayout(layout43);
		layout43.setHorizontalGroup(layout43.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 2, 32767));
		layout43.setVerticalGroup(layout43.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		bottomBarPanel.setBackground(new Color(7, 121, 132));
		bottomBarPanel.setMaximumSize(new Dimension(32767, 2));
		bottomBarPanel.setMinimumSize(new Dimension(100, 2));
		bottomBarPanel.setPreferredSize(new Dimension(100, 2));
		GroupLayout layout44 = new GroupLayout(bottomBarPanel);
		bottomBarPanel.setLayout(layout44);
		layout44.setHorizontalGroup(layout44.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		layout44.setVerticalGroup(layout44.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 2, 32767));
		GroupLayout layout45 = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout45);
		// Window layout: navigation and logo side by side on top, then the left bar, a column
		// holding the subject row above mainTabs with the bottom bar under it, and the right bar.
		layout45.setHorizontalGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addComponent(navPanel, -1, 601, 32767).addGap(0, 0, 0)
				.addComponent(logoPanel, -2, -1, -2))
				.addGroup(layout45.createSequentialGroup().addComponent(leftBarPanel, -2, -1, -2).addGap(0, 0, 0)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(bottomBarPanel, -1, 913, 32767)
				.addGroup(layout45.createSequentialGroup()
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addGap(16, 16, 16).addComponent(subjectLabel).addGap(18, 18, 18)
				.addComponent(subjectField, -1, -1, 32767).addGap(24, 24, 24)).addComponent(mainTabs, -1, -1, 32767))
				.addComponent(rightBarPanel, -2, -1, -2)))))));
		layout45.setVerticalGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(navPanel, -2, -1, -2)
				.addComponent(logoPanel, -2, -1, -2))
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup()
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rightBarPanel, -1, 538, 32767)
				.addGroup(layout45.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(subjectField, -2, -1, -2)
				.addComponent(subjectLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(mainTabs, -1, 502, 32767))).addGap(0, 0, 0).addComponent(bottomBarPanel, -2, -1, -2))
				.addComponent(leftBarPanel, GroupLayout.Alignment.TRAILING, -1, 540, 32767))));
		// Sizes the frame from preferred sizes; initialize packs again and then restores the saved
		// bounds over this size.
		pack();
	}


    private ParamsAppliM4UClient mailSettings;
    private ParamsAppliM4UClient savedMailSettings;
    private String lastKey = "";
    /**
     * Selection whose totals the chart drew last; updateStatsChart redraws only when the current
     * selection map differs from it.
     */
    private HashMap lastStatsMap;    
    int modeIndex=0;    
    /**
     * True when the folder blacklist has to be reloaded on the next visit of its tab.
     * loadRecipientList clears it, and a folder change or a closed message sets it again.
     */
    private boolean autoRefresh=true;          
    private JFXPanel statsChartPanel;
    private Label chartLabel;
    private JFXPanel summaryPanel;
    private Label summaryLabel;
    CompteursAppli counterUpdater;
    private JLabel campaignNameLabel;
    private JLabel subjectLabel;
    private JLabel listLabel;
    private JLabel urlLabel;
    private JLabel dateLabel;
    private BpRollover homeButton;
    private BpRollover contactListsButton;
                    
    /**
     * Adds the new entry through npaiTable, not bouncesSource.
     */
    final void addHardBounce(MouseEvent event)
    {
        dialogCache.getHardBounceDialog().editNewDatas(npaiTable, new HardBounce());
    }
    
    /**
     * Exports the bounces only while a message is open.
     */
    final void exportHardBounces(MouseEvent event)
    {        
        if (ParamsAppliM4UClient.messageEnCoursStatic != null)
        {
            ExportDialog.showHardBounces(this, this.storage);
        }
    }
    
    /**
     * Deletes every hard bounce after confirmation. It reads bouncesSource, which loadEmailStatus
     * creates on the first visit of the NPAI tab. With no open message the empty-list notice
     * appears even when bounces exist.
     */
    final void clearHardBounces(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && bouncesSource.getRecordCount() > 0) 
        {
            if (IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppresionDeTouteLaListeNPAI"))) 
            {
                IhmFct.startWaitCursor(rootPane);
                this.bouncesSource.deleteAll();
                IhmFct.stopWaitCursor(rootPane);
                
                // Refreshes the NPAI grid and its count in DialogCache.
                refreshBlacklistTable();
            }                
        }
        else 
        {
            MessageBox.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
    }
    
    /**
     * Undoes the latest hard-bounce import; a row with an import index above 0 shows there is an
     * import to undo.
     */
    final void undoLastImport(MouseEvent event)
    {
        try
        {
            if (storage.getSGBD().countSQLFiltre("HardBounces", "[Indice Import] > 0 ")>0)
            {
                if (IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportNPAI")))
                {
                    // Reverts the most recent HardBounces import into bouncesSource, then the view
                    // is refreshed from the database.
                    this.storage.supprimeImport(bouncesSource, this.storage.getIndiceDernierImport("HardBounces", (String)null), true, this);
                    
                    refreshBlacklistTable();
                }                
            }
            else 
            {
                MessageBox.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }     
    
    final void editHardBounce(MouseEvent event)
    {
        dialogCache.getHardBounceDialog().editDatas(npaiTable, new HardBounce());
    }
    
    /**
     * The Delete key removes the selected excluded domain, with confirmation.
     */
    void domainKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteSelectedDomain(null);
        } 
    }  
    
    /**
     * Returns the current message only once the application parameters are loaded; before that it
     * returns null even if a message is set.
     */
    public Campagne currentCampaign()
    {
        return (this.campaign == null) ? null : ParamsAppliM4UClient.messageEnCoursStatic;
    }
    
    /**
     * The confirmation names the domain: for a domain X the prompt reads the translated verb
     * followed by 'X ?'.
     */
    final void deleteSelectedDomain(MouseEvent event)
    {
        Datas_2 row = this.domainTable.getSelectedDatas();
        
        if (row != null)
        {
            this.domainTable.deleteDatas(row, String.format("%s %s ?", Trd.getStrApp("Supprimer"), row.getData("Domain").get()));
        }
    }
    
    final void addExcludedDomain(MouseEvent event)
    {
        this.dialogCache.getExcludedDomainDialog().editNewDatas(this.domainTable, new DomaineExclu());                 
    }
    
    /**
     * Import dialog for excluded domains; on success the tab count and the grid are refreshed.
     * excludedDomainsSource must already be loaded, which initializeView does.
     */
    final void importExcludedDomains(MouseEvent event)
    {        
        if (ImportDialog.openImportDialog(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic, this.excludedDomainsSource.getStructure(), EnumTypeImport.ImportDomainesAExclure)) 
        {
            this.dialogCache.refreshDomainesExclusTab();
            this.domainTable.refresh();                 
        }
    }
    
    final void exportExcludedDomains(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null)
        {
            ExportDialog.showExcludedDomains(this, storage);
        }
    }
    
    /**
     * A single right click on the subject field shows the field popup built by
     * rebuildContextMenus; actionPerformed then inserts the chosen tag at the caret of the field.
     */
    final void showReplyContextMenu(MouseEvent event)
    {
        if (event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
        {
            JPopupMenu menu = this.getFieldPopupMenu();
            
            if (menu != null)
            {
                menu.show(subjectField, event.getX(), event.getY());
            }
        }
    }
    
    /**
     * Deletes every excluded domain when a message is open and the list has rows, without asking
     * for confirmation, then refreshes the count and the grid.
     */
    final void clearExcludedDomains(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && this.excludedDomainsSource.getRecordCount() > 0) 
        {
            IhmFct.startWaitCursor(rootPane);
                
            IhmFct.startWaitCursor(rootPane); 
            this.excludedDomainsSource.deleteAll();
            IhmFct.stopWaitCursor(rootPane);
            
            this.dialogCache.refreshDomainesExclusTab();
            this.domainTable.refresh();
        }
        else
        {
            MessageBox.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
    }
    
    /**
     * Undoes the latest excluded-domain import after confirmation; with no imported rows the user
     * is told there is nothing to undo.
     */
    final void undoLastExcludedImport(MouseEvent event)
    {        
        try
        {
            if (this.storage.getSGBD().countSQLFiltre("ExcludedDomains", "[Indice Import] > 0 ")>0)
            {
                if (IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDesDomainesAExclure")))
                {
                    this.storage.supprimeImport(this.excludedDomainsSource, this.storage.getIndiceDernierImport("ExcludedDomains", (String)null), true, this);
                    
                    this.dialogCache.refreshDomainesExclusTab();
                    this.domainTable.refresh();
                }
            }
            else 
            {
                MessageBox.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }    
    
    final void editExcludedDomain(MouseEvent event)
    {
        this.dialogCache.getExcludedDomainDialog().editDatas(this.domainTable, new DomaineExclu());
    }
    
    /**
     * The Delete key removes the selected global blacklist entries, with confirmation.
     */
    void redListKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteRedListEntry(null);
        } 
    }
    
    void folderRedListKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteDossierRedListEntry(null);
        } 
    }
    
    void bouncesKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteBounces(null);
        }
    }
    
    /**
     * Delete on the statistics grid is ignored while sending is disabled, the mode in which
     * updateVisibility also hides the delete button.
     */
    void statisticsKeyPressed(KeyEvent event)
    {
        if (!ParamsAppliM4UClient.isSendDisabled())
        {
            if (event.getKeyCode() == KeyEvent.VK_DELETE)
            {
                this.deleteStatistics((MouseEvent)null);
            }
        }
    }
    
    /**
     * On the statistics page the report source is built once, refreshed on every visit, and the
     * subject row is hidden. On other pages the subject returns for email messages, and the
     * recipients page loads its table when none is open.
     */
    void mainTabsChanged(ChangeEvent event)
    {
        if (mainTabs.getSelectedComponent() == statisticsPagePanel)
        {
            if (reportSource == null)
            {
                // Built on the first visit; later visits keep the source and only refresh the
                // grid.
                buildStatsTable();
            }
            
            refreshColumnsSelector();
            
            if (subjectField.isVisible())
            {
                subjectField.setVisible(false);
                subjectLabel.setVisible(false);
            }
        }
        else
        {
            // The subject row comes back only for email messages; SMS messages keep it hidden as
            // updateCreditVisibility left it.
            if (ParamsAppliM4UClient.messageEnCoursStatic != null && ParamsAppliM4UClient.messageEnCoursStatic.isCampagneEmail())
            {
                subjectField.setVisible(true);
                subjectLabel.setVisible(true);
            }
            
            // The recipients table loads once. The current message's size and credit labels are
            // recomputed each time the tab is selected.
            if (mainTabs.getSelectedComponent() == recipientsPagePanel)
            {
                if (recipientsSource == null)
                {
                    loadCampaignTable(ParamsAppliM4UClient.messageEnCoursStatic);
                }
                
                if (ParamsAppliM4UClient.messageEnCoursStatic != null)
                {
                    ParamsAppliM4UClient.messageEnCoursStatic.majTailleMessage(storage);
                }
            }
        }
    }
    
    void recipientsKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteSelectedRecipients(null);
        }
    }    
    
    /**
     * Without an open message the chooser opens instead of the page.
     */
    final void showCampaignTab(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic == null)
        {
            openCampaignChooser();
        }
        else
        {
            mainTabs.setSelectedComponent(messagePagePanel);
            selectTabButton(messageButton);
        }
    }
    
    final void showContactsTab(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic == null)
        {
            openCampaignChooser();
        }
        else
        {
            mainTabs.setSelectedComponent(recipientsPagePanel);
            selectTabButton(recipientsButton);
        }
    }
    
    /**
     * The statistics page needs no open message.
     */
    final void showStatisticsTab(MouseEvent event)
    {
        mainTabs.setSelectedComponent(statisticsPagePanel);
        selectTabButton(statisticsButton);
    }
    
    /**
     * Shows the message page even when no campaign is open, unlike showCampaignTab.
     */
    final void openEditorTab(MouseEvent event)
    {
        mainTabs.setSelectedComponent(messagePagePanel);
        selectTabButton(messageButton);
    }
    
    /**
     * Shows the settings dialog and, when the user accepts, applies the proxy, the reply label and
     * widget visibility from the edited parameters.
     */
    final void openSettings(MouseEvent event)
    {
        SettingsDialog dialog = new SettingsDialog(this);
        
        try
        {
            if (false)
            {
                throw (SQLException) null;
            }
            
            if (dialog.showSettings())
            {
                applyProxySettings();
                updateReplyLabel();
                updateVisibility();
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }
    
    /**
     * Saves and releases everything through close, then ends the application.
     */
    final void closeWindow(MouseEvent event)
    {
        close();
        ApplisClients.finFermerAppli();
    }
    
    final void minimizeWindow(MouseEvent event)
    {
        IhmFct.setIconifier(this, true);
    }
    
    final void maximizeWindow(MouseEvent event)
    {
        IhmFct.setMaximized(this, true);
    }
    
    /**
     * Same field popup as the subject's, shown over the text message pane.
     */
    final void showHtmlContextMenu(MouseEvent event)
    {
        if (event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
        {
            JPopupMenu menu = this.getFieldPopupMenu();
            
            if (menu != null)
            {
                menu.show(textMessagePane, event.getX(), event.getY());
            }
        }
    }
    
    void filterKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteFilter((MouseEvent) null);               
        }            
    }
    
    /**
     * A double click on a queued row opens its follow-up dialog, loaded through the row's Indice
     * Suivi.
     */
    final void openFollowUp(MouseEvent event)
    {
        if (event.getClickCount() >= 2 && queueTable.getSelectedRow() != -1)
        {
            try
            {
                
                int followUpIndex = queueTable.getSelectedData("Indice Suivi").getInteger();
                Routage record = storage.getRoutage(followUpIndex);
                new FollowUpDialog(this, storage, record).open(campaign);
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    /**
     * Creates a contact list through the dialog for the message's folder, inserts it, selects it
     * for the current message when it fits, and rebinds the list combo. Refused while the message
     * is being sent or is paused.
     */
    final void addContactList(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && !locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this))
        {
            try
            {
                ListeContacts list = ListeContacts.getNew(storage);
                
                // editNewDatas returns true when the user confirms the dialog; only then is the
                // list inserted.
                if (dialogCache.getContactListDialog(storage.getSGBD(), ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue()).editNewDatas(list))
                {
                    storage.getSGBD().insert(list);
                    
                    if (ParamsAppliM4UClient.messageEnCoursStatic != null && list.idDossier.get().intValue() == 0
                            || list.idDossier.get().equals(ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get()))
                    {
                        ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.set(list.id);
                    }
                    
                    // Rebinding reloads the list combo so the new list appears in it.
                    rebindSelector();
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    /**
     * Edits the list the current message uses, loaded by its id, and rebinds the combo after
     * saving.
     */
    final void editContactList(MouseEvent event)
    {
        if (checkListSelected() && ParamsAppliM4UClient.messageEnCoursStatic != null && !locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this))
        {
            try
            {
                ListeContacts list = (ListeContacts) storage.getSGBD().getDatasSGBD(new Data[]{ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts});
                
                if (list != null && dialogCache.getContactListDialog(storage.getSGBD(), ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue()).editDatas(list))
                {
                    storage.getSGBD().update(list);
                    rebindSelector();
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    /**
     * Deletes the message's contact list. A link from another campaign brings a warning first;
     * after confirmation the link rows, the list's own table and its record are removed, and the
     * message is left with no list.
     */
    final void deleteContactList(MouseEvent event)
    {
        if (checkListSelected() && ParamsAppliM4UClient.messageEnCoursStatic != null && ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.get().intValue() != -1 && !locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this))
        {
            try
            {
                ListeContacts list = (ListeContacts) storage.getSGBD().getDatasSGBD(new Data[]{ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts});
                
                if (list != null)
                {
                    int campaignId = ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage();
                    // Looks for a link from the same list to a different campaign; finding one
                    // triggers the warning and the link cleanup below.
                    ListeListeContacts link = storage.getSGBD()
                            .getDatasSGBD(ListeListeContacts.class,
                            String.format("[ContactListId]=%d and [CampaignId] <> %d", list.id.get(), Integer.valueOf(campaignId)));
                    
                    if (link != null)
                    {
                        MessageBox.showMessage(this, Trd.getStrApp("AttentionListeUtiliseDansAutreCampagneContinuer"));
                    }
                    
                    if (IhmFct.confirmationDlg(this, String.format(Trd.getStrApp("ConfirmezVousLaSuppressionDeLaListe"), list.libelle.get())))
                    {
                        if (link != null)
                        {
                            storage.getSGBD().execSQLFormat("delete from [LstContactLst] where [ContactListId]=%d", list.id.get());
                        }
                        
                        // The list's recipient table is dropped before its record is deleted.
                        storage.getSGBD().supprimeTable(list.getNomTablelistContacts());
                        storage.getSGBD().delete(list);
                        // -1 marks the message as having no contact list, the same value this
                        // handler tests on entry.
                        ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.set(Integer.valueOf(-1));
                        rebindSelector();
                    }
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    void reportExportKeyTyped(KeyEvent event)
    {
    }
    
    void replyActionPerformed(ActionEvent event)
    {
    }
    
    /**
     * Saves the plain-text message when its pane loses focus.
     */
    void textMessageFocusLost(FocusEvent event)
    {        
        saveTextMessage();
    }
    
    /**
     * A settings text field losing focus saves the message fields.
     */
    void viewOnlineTextFocusLost(FocusEvent event)
    {
        saveCampaignFields();
    }
    
    /**
     * Puts the previous list back while the message is being sent or is paused. Events raised
     * while selectCampaign binds, with updating set, pass without the check.
     */
    void listSelectionChanged(ItemEvent event)
    {
        if (event.getStateChange() == ItemEvent.SELECTED)
        {   
            if (!updating)
            {
                // The first check passes null, and the second passes this window after the
                // previous index has been restored.
                if (this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(null))
                {
                    this.listComboBox.setSelectedIndex(lastSelectedIndex);

                    this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this);
                }
                else
                {
                    // An accepted change becomes the index to fall back to next time.
                    lastSelectedIndex = this.listComboBox.getSelectedIndex();
                }
            }
        }
    }
    
    void senderItemChanged(ItemEvent event)
    {
    }
    
    /**
     * Replaces the message's HTML file with a chosen file and reloads the editor without
     * downloading.
     */
    final void importHtmlFile(MouseEvent event)
    {
        if (currentCampaign() != null)
        {
            String file = IhmFct.selectCheminFichierDialog(this, 0, null, "HTML", "html", "htm");
        
            if (FileFct.fileExist(file))
            {
                try 
                {                    
                    // ShareHelper.copyAttachments copies from the chosen file to the message's
                    // HTML path; openTemplate then starts the load thread when the HTML part is
                    // remote.
                    ShareHelper.copyAttachments(file, currentCampaign().getCheminMsgHtml());
                                        
                    this.openTemplate(currentCampaign(), 0);
                    this.showDocument(false);
                } 
                catch (IOException ex) 
                {
                   LoggerAppli.log(ex);
                }
            } 
        }    
    }
      
    /**
     * Copies the message's HTML file to a chosen path and asks before overwriting an existing
     * file.
     */
    final void exportHtmlFile(MouseEvent event)
    {
        if (this.currentCampaign() != null)
        {
            String file = IhmFct.selectCheminFichierDialog(this, 1, null, "HTML", "html", "htm"); 
        
            if (file != null)
            {
                boolean store = true;
                
                if (FileFct.fileExist(file))
                {
                    store = IhmFct.confirmationDlg(this, Trd.getStrAppFormat("Le fichier %s existe déja. Voulez vous l'écraser ?", file));
                }
                
                if (store == true)
                {            
                    try 
                    {                        
                        ShareHelper.copyAttachments(currentCampaign().getCheminMsgHtml(), file);                        
                    } 
                    catch (IOException ex) 
                    {
                            LoggerAppli.log(ex);
                    }
                }                
            }
        }        
    }
    
    final void previewRecipientClicked(MouseEvent event)
    {
    }
    
    /**
     * Loads the table behind the selected recipient sub-tab: recipients, global blacklist and NPAI
     * when they are not loaded yet, and the folder blacklist when autoRefresh is set.
     */
    void detailTabsChanged(ChangeEvent event)
    {                
        try 
        {
            if (recipientTabs.getSelectedComponent() == recipientsTabPanel)
            {
                 if (this.recipientsSource == null)
                 {                     
                    this.loadCampaignTable(ParamsAppliM4UClient.messageEnCoursStatic);
                 }
            }
            // Reloaded on every visit, since opening another campaign does not clear it.
            else if (recipientTabs.getSelectedComponent() == structureTabPanel && ParamsAppliM4UClient.messageEnCoursStatic != null)
            {
                this.loadStructureTable(ParamsAppliM4UClient.messageEnCoursStatic);
            }
            else if (recipientTabs.getSelectedComponent() == globalBlacklistTabPanel)
            {
                if (this.redListSource == null)
                {
                    this.loadRedList();
                }
            }
            else if (recipientTabs.getSelectedComponent() == folderBlacklistTabPanel)
            {
                // autoRefresh is set after a folder change or a closed message, so revisits within
                // one folder keep the loaded list.
                if (this.autoRefresh)
                {
                    this.loadRecipientList(ParamsAppliM4UClient.messageEnCoursStatic);
                }
            }
            else if (recipientTabs.getSelectedComponent() == this.npaiTabPanel)
            {
                if (bouncesSource == null)
                {
                    loadEmailStatus();
                }
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }    
    
    /**
     * Fetches a page from the URL given in UrlImportDialog, turns its links into absolute ones,
     * writes it as the message's HTML file and reloads the editor. The wait cursor is removed in
     * finally.
     */
    final void importHtmlFromUrl(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null)
        {   
            String address = new UrlImportDialog(this).showAndGetUrl();
            
            if (address != null)
            {
                try 
                {
                    IhmFct.startWaitCursor(rootPane);
                    
                    HtmlParser cleaner = new HtmlParser();
                    
                    cleaner.setContentFromURL(address);     
                    // Links are converted to absolute form before the HTML is written to the
                    // message file.
                    cleaner.convertURLsMessageToURLsAbsolus(); 
                    
                    String html = cleaner.getContenuHtml();
                    
                    FileFct.writeHtmlFile(ParamsAppliM4UClient.messageEnCoursStatic.getCheminMsgHtml(), html);
                                      
                    this.openTemplate(currentCampaign(), 0);
                        
                    // Blanking the editor first means showDocument opens the new file into an
                    // empty editor.
                    this.htmlEditor.setContent_(""); 
                    this.showDocument(false);
                } 
                catch (IOException ex) 
                {
                    LoggerAppli.log(ex);
                }
                finally
                {           
                    IhmFct.stopWaitCursor(rootPane);
                }
            }
        }        
    }
    
    final void previewTextClicked(MouseEvent event)
    {
    }
    
    void senderFocusLost(FocusEvent event)
    {        
    }
    
    final void filterButtonPressed(MouseEvent event)
    {
    }
    
    void replyFocusLost(FocusEvent event)
    {        
    }
    
    /**
     * Saves pending HTML edits before the chooser can switch to another message.
     */
    final void saveAndOpenCampaign(MouseEvent event)
    {
        saveHtmlContent();
        openCampaignChooser();
    }
    
    final void showSendTab(MouseEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic == null)
        {
            openCampaignChooser();
        }
        else
        {
            mainTabs.setSelectedComponent(sendPagePanel);
            selectTabButton(sendButton);
        }
    }
    
    /**
     * For SMS messages, SmsFct reformats the sender name when the field loses focus.
     */
    void senderNameFocusLost(FocusEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && !ParamsAppliM4UClient.messageEnCoursStatic.isCampagneEmail())
        {
            senderNameField.setText(SmsFct.formaterNomExpediteur(senderNameField.getText()));
        }        
    }
    
    void previewRecipientFocusLost(FocusEvent event)
    {        
    }
    
    void subjectFocusLost(FocusEvent event)
    {
        this.saveCampaignFields();
    }
    
    /**
     * The unsubscribe URL is normalized before saving; without a message only the save step runs,
     * and it returns at once.
     */
    void urlFocusLost(FocusEvent event)
    {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null)
        {
            ParamsAppliM4UClient.messageEnCoursStatic.urlWebRemove.set(InternetFct.miseEnFormeURLHttp(ParamsAppliM4UClient.messageEnCoursStatic.urlWebRemove.get()));
        }

        this.saveCampaignFields();
    }
    
    void linkTrackingActionPerformed(ActionEvent event)
    {
        this.saveCampaignFields();
    }
    
    void urlActionPerformed(ActionEvent event)
    {
        this.saveCampaignFields();
    }
    
    void analyticsActionPerformed(ActionEvent event)
    {
        this.saveCampaignFields();
    }
    
    void optionActionPerformed(ActionEvent event)
    {        
    }
    
    /**
     * Saves the text flag, then shows or hides the text tabs unless selectCampaign is binding.
     */
    void textModeChanged(ChangeEvent event)
    {
         this.saveCampaignFields();  
         
        if (!updating)
        {
            this.showText();   
        }
    }
    
    /**
     * Saves the HTML flag, then reloads the HTML tabs with download unless selectCampaign is
     * binding.
     */
    void htmlMessageChanged(ChangeEvent event)
    {
        this.saveCampaignFields();
                       
        if (!updating)
        {
            this.showDocument(true);
        }                
    }
    
    void duplicatesChanged(ChangeEvent event)
    {
        this.saveCampaignFields(); 
    }
    
    final void senderAreaClicked(MouseEvent event)
    {
    }
    
    /**
     * Copies the chosen sender account's address and sender name into the message. Skipped while
     * ignoreChanges or updating is set, so programmatic selections do not overwrite the message.
     */
    void senderBoxActionPerformed(ActionEvent event)
    {
        if (campaign != null && !ignoreChanges && !updating)
        {
            Campagne folder = ParamsAppliM4UClient.messageEnCoursStatic;
            
            if (folder != null)
            {
                DatasEmailM4U account = campaign.getListeCompteEmailM4U(storage).get((String) senderEmailComboBox.getSelectedItem());
                
                if (account != null)
                {
                    folder.senderEmail.set(account.emailM4U);
                    folder.sender.set(account.sender);
                }
            }
            
            rebindSelector();
        }
    }
    
    void previewFocusLost(FocusEvent event) 
    {        
        
    }
    /**
     * True only while selectCampaign runs, so that checkHtmlFileChanged does not reload the HTML
     * document in the middle of a switch.
     */
    boolean updating=false;             
    private String lastStatus;
    
    public ImportDao getStorage()
    {
        return this.storage;
    }
    
    /**
     * Shuts down the window's data: stops the external editor and the exchange task, saves fields,
     * text, HTML and statistics columns, waits for the load thread, stores window bounds, releases
     * this station's locks and counters, writes the parameters and closes storage. Without an open
     * database only the process is stopped.
     */
    public void close()
    {
        IhmFct.startWaitCursor(rootPane);
        
        if (previewProcess!=null) 
        {
            previewProcess.destroy();
        }
        
        if (storage != null && storage.getSGBD() != null)
        {                    
            if (this.connectionMonitor != null)
            {
                connectionMonitor.stopForce();
            }
            
            this.saveCampaignFields();                        
            this.saveTextMessage();
            this.saveHtmlContent();            
            this.saveColumns();
            // Waits for a running load thread, up to about 100 seconds, before bounds are stored
            // and storage closed.
            this.waitForLoadThread();
            this.saveWindowBounds();
            
            locks.deleteVerrousMessagesDeCePoste();
            counters.delete();
            
            // The current message is cleared once the locks and counters are released.
            ParamsAppliM4UClient.messageEnCoursStatic = null;  
                        
            try
            {
                // Written after saveWindowBounds and saveColumns so that their values reach the
                // database.
                storage.getSGBD().update(campaign);
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }

            storage.close();    
        }
    }            
    
    private Thread loadThread = null;
    
    /**
     * Writes the current message to the database; skipped while selectCampaign binds. When the
     * contact list changed, the message's link row is replaced and the list's LastUsed date
     * updated.
     */
    final void saveCampaignFields()      
    { 
        if (campaign != null && !updating)
        {            
            Campagne campaign = ParamsAppliM4UClient.messageEnCoursStatic;            
        
            if (campaign != null)
            {
                try
                {                    
                    // A selected sender address that differs from the message's is copied into it,
                    // with ignoreChanges set so the sender listener does not react.
                    if (senderEmailComboBox.getSelectedIndex() != -1 && !campaign.senderEmail.get().equals((String)senderEmailComboBox.getSelectedItem()))
                    {                
                        ignoreChanges = true;
                        campaign.senderEmail.set((String)senderEmailComboBox.getSelectedItem());
                        ignoreChanges = false;
                    }
                    
                    this.storage.getSGBD().update(campaign);
                                                            
                    // idListeContactsMemo holds the list last stored, so a difference means
                    // another list was picked. Example: memo 3 and current 7 give a link row for
                    // list 7, a memo of 7 and LastUsed of list 7 set to now.
                    if (!campaign.idListeContacts.get().equals(campaign.idListeContactsMemo.get()))
                    {
                        // The campaign's old link rows are removed first, leaving it linked to one
                        // list.
                        this.storage.getSGBD().execSQLFormat("delete from [LstContactLst] where [CampaignId] = %d", ParamsAppliM4UClient.messageEnCoursStatic.idCampagne.get());                        
                        
                        ListeListeContacts link = new ListeListeContacts();
                        
                        link.idCampagne.set(ParamsAppliM4UClient.messageEnCoursStatic.idCampagne);
                        link.idListeContact.set(ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts);
                        
                        this.storage.getSGBD().insert(link);                    
                                                    
                        campaign.idListeContacts.validUpdate();
                        campaign.idListeContactsMemo.set(campaign.idListeContacts);
                        
                        this.storage.getSGBD().execSQLFormat("update [ContactList] set [LastUsed] = %s where [ContactListId]=%d", this.storage.getSGBD().convertSQLTxt(new Date()), ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.get());
                    }                
                }
                catch (SQLException ex)
                {
                    LoggerAppli.log(ex);
                }
            }
        }
    }
                
    /**
     * Restores the saved window bounds, each passed through MathFct.getInMinMax: x between 0 and
     * the screen width, y from 0, or 20 on Mac, up to the screen height, and a height up to 30
     * pixels less than the screen.
     */
    private void restoreWindowBounds()
    {
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        
        this.setBounds(MathFct.getInMinMax((int)this.campaign.appPosX.get(), 0, s.width), MathFct.getInMinMax((int)campaign.appPosY.get(), OS.getFamille() == OS.Famille.Mac ? 20 : 0, s.height), MathFct.getInMinMax((int)campaign.appWidth.get(), 0, s.width), MathFct.getInMinMax((int)campaign.appHeight.get(), 0, s.height-30));
        
       // The maximized state is applied after the bounds, so leaving the maximized state returns
       // to the restored size.
       IhmFct.setMaximized(this, (boolean)campaign.appMaximized.get());
              
    }
        
    /**
     * Stores bounds only while the window is not maximized, so the normal size survives a session
     * that ended maximized; the maximized flag is stored either way.
     */
    private void saveWindowBounds()
    {
        if (campaign != null)
        {
            if (!IhmFct.isMaximized(this))
            {
                Point screenloc = this.getLocationOnScreen();

                campaign.appPosX.set(screenloc.x);
                campaign.appPosY.set(screenloc.y);
                campaign.appWidth.set(this.getWidth());
                campaign.appHeight.set(this.getHeight());
            }     
            
            this.campaign.appMaximized.set(IhmFct.isMaximized(this));
        }        
    }
                        
    /**
     * Writes the editor's HTML back to the message file when it changed. A doctype and a UTF-8
     * meta tag are added when missing, two characters become entities for other encodings, the
     * unsubscribe tag is normalized, a rotating backup is made, then size, remote copy and
     * baseline are updated.
     */
    private void saveHtmlContent()
    {        
        // Read-only editing, a running selectCampaign, or unloaded parameters skip the save.
        if (this.campaign != null && this.campaign.editHtmlReadOnly.get().equals(false) && !updating)
        {                    
            Campagne campaign = ParamsAppliM4UClient.messageEnCoursStatic;

            if (campaign != null && campaign.isCampagneEmail() && campaign.getIsMsgHtml())
            {
                if (FileFct.fileExist(campaign.getCheminMsgHtml()))
                {
                    // htmlContent is the baseline from the last load or save; equal content means
                    // nothing is written.
                    if (!htmlContent.contentEquals(htmlEditor.getContent()))
                    {
                        try
                        {
                            String editorHtml = htmlEditor.getContent();

                            // Example: content starting '<html>' is written as the HTML 4.01
                            // doctype followed by '<html>'.
                            if (!editorHtml.toUpperCase().contains("<!DOCTYPE"))
                            {
                                editorHtml = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"https://www.w3.org/TR/html4/strict.dtd\">" + editorHtml;
                            }

                            // A null encoding means the HTML declares none.
                            Encodage encoding = Encodage.getNewEncodageFromHtml(editorHtml, null);

                            if (encoding == null)
                            {
                                String ch = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"; //$NON-NLS-1$

                                // The meta tag goes right after '<head>', found
                                // case-insensitively: in '<html><head><title>' the match is at 6,
                                // so the meta is inserted at 12, before '<title>'. Without a head
                                // element, a head holding only the meta is prepended.
                                int index = editorHtml.toLowerCase().indexOf("<head>");

                                if (index == -1)
                                {
                                    editorHtml = "<head>" + ch + "</head>" + editorHtml; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                }
                                else
                                {
                                    editorHtml = editorHtml.substring(0, index + 6) + ch + editorHtml.substring(index + 6);
                                }

                                // This is the value the test below compares against, so freshly
                                // tagged content skips the entity replacement.
                                encoding = new Encodage(1);

                                this.htmlEditor.setContent_(editorHtml);
                            }

                            // For any other declared encoding, the euro sign and the right single
                            // quote become &euro; and &rsquo;, so they do not depend on the file's
                            // charset.
                            if (encoding.getVal() != 1)
                            {
                                if (editorHtml.contains("€"))
                                {
                                    editorHtml = editorHtml.replace("€", "&euro;");
                                }

                                if (editorHtml.contains("’"))
                                {
                                    editorHtml = editorHtml.replace("’", "&rsquo;");
                                }
                            }

                            // The unsubscribe tag is normalized to its capitalized spelling.
                            editorHtml = editorHtml.replace("[Balise_desabonnement]", "[Balise_Desabonnement]");
                            
                            campaign.encodage = encoding;
                            
                            String nomFichier = ""; 
                            
                            // Rotating backups: take the first free slot among six and free the next one
                            for (int i=0; i<6; i++)
                            {
                                // Example: with _0.bak and _1.bak present, i=2 is free, so the
                                // copy goes to _2.bak and _3.bak is deleted, leaving the next slot
                                // free. With all six present the loop ends on _5.bak, which the
                                // copy then overwrites.
                                nomFichier = campaign.getCheminMsgHtml()+"_"+String.valueOf(i)+".bak";
                                
                                if (!FileFct.fileExist(nomFichier))
                                {
                                    String nomFichier_supprimer=campaign.getCheminMsgHtml()+"_"+String.valueOf((i+1)%6)+".bak";
                                    
                                    if (FileFct.fileExist(nomFichier_supprimer))
                                    {
                                        FileFct.deleteFile(nomFichier_supprimer);
                                    }
                                    
                                    break;
                                }                                
                            }
                            
                            if (FileFct.fileExist(campaign.getCheminMsgHtml()) && nomFichier!=null)
                            {
                                FileFct.copyFile(campaign.getCheminMsgHtml(), nomFichier);                                
                            }      
                            
                            FileFct.createDirRecursive(FileFct.extractDir(campaign.getCheminMsgHtml()));
                            
                            FileFct.writeHtmlFile(campaign.getCheminMsgHtml(), editorHtml);
                            
                            // pageId follows this write, so checkHtmlFileChanged does not reload
                            // the file just saved.
                            pageId = new File(campaign.getCheminMsgHtml()).lastModified();  
                                                        
                            if (ParamsAppliM4UClient.messageEnCoursStatic != null)
                            {
                                ParamsAppliM4UClient.messageEnCoursStatic.majTailleMessage(this.storage);
                            }
                                                        
                            // For remote HTML parts, openTemplate starts the load thread with
                            // content type 0 once the local write is done.
                            this.openTemplate(campaign, 0);  
                            
                            // The written text becomes the new baseline.
                            htmlContent = editorHtml;                                                                                  
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(CampaignPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }  
        
    /**
     * Starts a RecordLoadThread for a remote message, with content type 0 from the HTML paths and
     * 1 from the text path. A running thread is waited for first, so two loads do not overlap.
     * Local messages start no thread.
     */
    public void openTemplate(Campagne _folder, int contentType)
    {
        if (_folder.isMsgHtmlASP())
        {
            waitForLoadThread();
            
            loadThread = new RecordLoadThread(this, _folder, contentType);
            
            loadThread.start();
        }        
    }   
    /**
     * Set around programmatic changes to senderEmailComboBox, and other internal updates that fire
     * events, so that listeners can tell them apart from user edits. When true, sender combo events
     * are not copied into the folder.
     */
    private boolean ignoreChanges = false;    
        

    /**
     * formBindings ties the form widgets to the current message's fields and is rebound by
     * selectCampaign; creditBindings ties the credit label to the email or SMS balance.
     */
    private BindingDatasGroup formBindings, creditBindings;
    /**
     * Popup of insertable field names for text components, recreated by rebuildContextMenus.
     * actionPerformed inserts at the caret when a chosen item's parent is this menu.
     */
    private JPopupMenu lastSelectedContact;
    private JPanel editorPanel;
    private JLabel creditUrlLabel;

    /**
     * Builds the statistics source from Ent_Suivis, newest first, with translated titles, the
     * saved column choice and column widths. Skipped without parameters. The header menu listener
     * is added once.
     */
    private void buildStatsTable() {
        try {
            if (reportSource != null)
                reportSource.close();
            if (campaign != null) {
                // Unknown names are dropped from the saved column list before applyColumns reads
                // it.
                filterValidColumns();
                this.reportSource = new DatasTableSGBD(this.storage.getSGBD(),
                        buildTrackingQuery((String) null), true);
                this.reportSource.setDatasClass(Routage.class);
                this.reportTable.setDatasTable(this.reportSource,
                        Trd.trdDesktopApp().locale());
                // One title per selected column, in the order of buildTrackingQuery: 25 of each.
                this.reportTable.setTitresColonnes(new String[]{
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

                // The folder labels are also set on the structure, translated like the grid
                // titles.
                Datas_2 layout = this.reportSource.getStructure();
                layout.getData("Dossier").setLibelle(
                        Trd.getStrApp("Dossier"));
                layout.getData("Indice Dossier").setLibelle(
                        Trd.getStrApp("Indice Dossier"));
                applyColumns();
                // The M4UPRO edition hides the station column; other editions show it.
                switch (ParamsAppliM4UClient.versionM4U) {
                    case M4UPRO:
                        this.reportTable.hideColonnes(new String[]{"Poste"});
                        break;
                    default:
                        break;
                }
                this.reportTable.setColonneRenderer("Status", new CellRendererListeValeurs(
                        HashMapM4U.dicoListeStatusCampagne));
                this.reportTable.setColonneWidth("SMSMsg", 6);
                this.reportTable.setColonneWidth("Poste", 15);
                this.reportTable.setColonneWidth("ReadTracking", 17);
                this.reportTable.setColonneWidth("RecipientsClic", 17);
                this.reportTable.setColonneWidth("NbLiensClic", 17);
                this.reportTable.setColonneWidth("ForwardsDone", 17);
                // Several rows can be selected; updateStatsChart sums over all selected rows.
                this.reportTable.setSelectionMode(2);
                this.reportTable.getSelectionModel().addListSelectionListener(
                        new SelectionChangeForwarder(this));
                // reportTable outlives each source, so the column menu listener on its header is
                // added once.
                if (this.cellMouseListener == null) {
                    this.reportTable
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
     * previous source is closed even when campaign is null. folderIndex must hold an Integer,
     * because it is formatted with %d.
     */
    public void loadRecipientList(Campagne campaign) throws SQLException {
        if (this.folderBlacklistSource != null)
            this.folderBlacklistSource.close();
        if (campaign != null) {
            this.folderBlacklistSource = new DatasTableSGBD(new ListeRouge(
                    this.storage.getSGBD(), (campaign.idDossier.get())
                    .intValue()), this.storage.getSGBD(),
                    String.format(
                            "[IdDossier]=%d order by [Date] DESC",
                            new Object[]{campaign.idDossier.get()}));
            Data dataEmail = this.folderBlacklistSource.getStructure()
                    .getData("Email");
            if (dataEmail != null) {
                dataEmail.setValidator(new DataValidatorEmail(false, false));
            }
            Data dataPhone = this.folderBlacklistSource.getStructure()
                    .getData("MobilePhone");
            if (dataPhone != null) {
                dataPhone.setValidator(new DataValidatorMobilePhone(false));
                dataPhone.setLibelle(Trd.getStrApp("MobilePhone"));
            }
            this.folderBlacklistSource.setNom("ListeRougeDossier");

            // selectCampaign hides the grid when no message is open; it becomes visible again
            // here.
            if (!this.folderBlacklistTable.isVisible())
                this.folderBlacklistTable.setVisible(true);
            this.folderBlacklistTable.setDatasTable(this.folderBlacklistSource, Trd.trdDesktopApp().locale(), Arrays.asList(new String[]{"Date", "Email",
                    "MobilePhone", "Indice Message"}));
            this.folderBlacklistTable.setColonnesEditables(false, new String[]{"Date"});
            this.folderBlacklistTable.setTitresColonnes(new String[]{"Date", "Email",
                    Trd.getStrApp("MobilePhone"),
                    Trd.getStrApp("Campagne")});
            this.folderBlacklistTable.setSelectionMode(2);

            this.folderBlacklistTable.getModel().addTableModelListener(
                    new RowCountChangeListener(this));
            this.dialogCache.refreshRedListTab(this.storage.getSGBD());
            // Cleared so later visits to the tab within the same folder keep this list.
            this.autoRefresh = false;
        }
    }

    /**
     * Loads all excluded domains, ordered by domain name, into domainTable with a read-only Date
     * column and a row-count listener, then updates the tab count.
     */
    public void loadDomains() throws SQLException {
        if (this.excludedDomainsSource != null) {
            this.excludedDomainsSource.close();
        }
        this.excludedDomainsSource = new DatasTableSGBD(new DomaineExclu(),
                this.storage.getSGBD(), "", "[Domain]");
        this.domainTable.setDatasTable(this.excludedDomainsSource, Trd.trdDesktopApp().locale(), Arrays.asList(new String[]{"Date", "Domain"}));
        this.domainTable.setColonnesEditables(false, new String[]{"Date"});
        this.domainTable.getModel().addTableModelListener(
                new RowCountUpdateListener(this));
        this.dialogCache.refreshDomainesExclusTab();
    }

    /**
     * Loads the recipient filters of one message and its contact list. They are built only when a
     * campaign table exists; otherwise the filter view is cleared. In the first branch campaign must
     * be non-null.
     */
    public void loadFilters(Campagne campaign) throws SQLException {
        if (this.filtersTable != null)
            this.filtersTable.close();
        if (this.recipientsSource != null) {
            this.filtersTable = new DatasTableSGBD(
                    new FiltreDestinataire(),
                    this.storage.getSGBD(),
                    String.format(
                            "[Indice Message] = %d and [ContactListId]=%d",
                            new Object[]{Integer.valueOf(campaign
                                    .getIdMessage()),
                                    campaign.idListeContacts.getInteger()}));
            ((Data) this.filtersTable.getStructure().getData("Operateur"))
                    .setHashMapLookup(HashMapM4U.listeOperateursFiltre);
            ((Data) this.filtersTable.getStructure().getData("LinkNext"))
                    .setHashMapLookup(HashMapM4U.listeOperateursLogiques);
            // The field column offers the tags of the recipients grid plus one extra Resend entry.
            Data data = this.filtersTable.getStructure().getData("Champ");
            // Only columns of the recipient grid with a width above 0 are offered as filter
            // fields.
            HashMap campaignFields = getVisibleColumnNames(this.recipientsTable);
            campaignFields.put("Resend",
                    Trd.getStrApp("Resend"));
            data.setHashMapLookup(campaignFields);
            this.selectionTable
                    .setDatasTable(this.filtersTable, Trd.trdDesktopApp().locale(), Arrays.asList(new String[]{"Champ",
                            "Operateur", "Valeur", "LinkNext"}));
            this.selectionTable.setTitresColonnes(new String[]{Trd.getStrApp("Champ"), Trd.getStrApp("Operateur"),
                    Trd.getStrApp("Valeur"),
                    Trd.getStrApp("Suivant")});

            this.selectionTable.getModel().addTableModelListener(
                    new TableChangeSyncListener(this));
        } else {
            clearFiltersTable();
        }
    }

    /**
     * Loads all hard bounces newest first into npaiTable, with status codes shown through the NPAI
     * status dictionary, a read-only Date column and multiple selection.
     */
    public void loadEmailStatus() throws SQLException {
        if (this.bouncesSource != null) {
            this.bouncesSource.close();
        }
        this.bouncesSource = new DatasTableSGBD(new HardBounce(),
                this.storage.getSGBD(), "", "[Date] DESC");
        Data dataEmail = this.bouncesSource.getStructure().getData(
                "Email");
        if (dataEmail != null) {
            dataEmail.setValidator(new DataValidatorEmail(true, false));
        }
        ((Data) this.bouncesSource.getStructure()
                .getData("Status"))
                .setHashMapLookup(HashMapM4U.dicoListeNPAIStatus);
        this.npaiTable.setDatasTable(this.bouncesSource, Trd.trdDesktopApp().locale(), Arrays.asList(new String[]{"Date", "Email",
                "Status"}));
        this.npaiTable.setColonnesEditables(false, new String[]{"Date"});
        this.npaiTable.setColonneWidth("Status", 20);
        this.npaiTable.setSelectionMode(2);

        this.npaiTable.getModel().addTableModelListener(new RowCountListener2(this));
        this.dialogCache.refreshNpaiTab(this.storage.getSGBD());
    }

    /**
     * Loads the attachments of one message. campaign must be non-null, and its index text is
     * appended directly to the filter.
     */
    public void loadAttachments(Campagne campaign) throws SQLException {
        if (this.attachmentsTable2 != null)
            this.attachmentsTable2.close();
        if (!this.attachmentsTable.isVisible())
            this.attachmentsTable.setVisible(true);
        this.attachmentsTable2 = new DatasTableSGBD(new PieceJointe(),
                this.storage.getSGBD(), "[Indice Message]="
                + campaign.getIdStr());
        this.attachmentsTable.setDatasTable(this.attachmentsTable2,
                Trd.trdDesktopApp().locale());
        this.attachmentsTable.setColonneWidth("Attachment", 100);
        this.attachmentsTable.setColonneWidth("sizeKo", 12);
        this.attachmentsTable.hideColonnes(new String[]{"Indice Message", "Verrou",
                "ASP"});
    }

    /**
     * Asks the sending process to change the status of the selected queue row by inserting a
     * DmdInterProcess row for this station. If nothing is selected and the queue has exactly one
     * row, that row is selected and used.
     */
    private void requestProcess(int processType) {
        int row = this.queueTable.getSelectedRow();
        if ((row == -1) && (this.queueTable.getRowCount() == 1)) {
            row = 0;
            this.queueTable.setRowSelectionInterval(0, 0);
        }
        if (row != -1) {
            try {
                int campaignIndex = ((Integer) this.queueTable
                        .getSelectedData("Indice Suivi").get())
                        .intValue();
                // queue the request only if the same one is not already pending
                if (this.storage
                        .getSGBD()
                        .countSQL(String
                                .format("select * from [DmdInterProcess] where [IdNumber]=%d and [Dmd]=%d and [Param1]=%d and [Param2]=%d",
                                        new Object[]{
                                                this.campaign.idPoste
                                                        .get(),
                                                Integer.valueOf(TypeDmdInterProcess.ChangementStatusCampagne.getVal()),
                                                Integer.valueOf(campaignIndex),
                                                Integer.valueOf(processType)})) == 0) {
                    // Param1 carries the follow-up index and Param2 the requested status, stamped
                    // with the current time.
                    this.storage
                            .getSGBD()
                            .execSQLFormat("insert into [DmdInterProcess] ([IdNumber],[Dmd],[Param1],[Param2],[Date]) values (%d, 1,%d,%d,%s)",
                                    new Object[]{
                                            this.campaign.idPoste
                                                    .get(),
                                            Integer.valueOf(campaignIndex),
                                            Integer.valueOf(processType),
                                            this.storage.getSGBD().convertSQLTxt(
                                                    new Date())});
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        } else {
            // Without a row the user is told that no campaign is selected.
            MessageBox.showMessage(this.rootPane,
                    Trd.getStrApp("AucuneCampagneSelectionnee"));
        }
    }

    /**
     * Clears the editor by selecting no message.
     */
    public void refresh() {
        selectCampaign(null, false);
    }

    /**
     * Switches the editor to the given message and returns true only when the message and all its
     * tables loaded. Old locks are released and the previous fields are saved before the new lock
     * is taken. A null message, or one whose lock cannot be acquired, clears the editor the same
     * way. The updating flag is reset in finally, so an exception cannot leave file-change checks
     * suspended.
     */
    boolean selectCampaign(Campagne message, boolean restoreSelection) {
        // The previous message's edit lock is released first, and its fields are saved while it is
        // still current.
        this.storage.getVerrousAppli().deverrouilleEditionMessage();
        saveCampaignFields();
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            // The listener on the old message's list id is removed, so it cannot fire for a
            // message no longer edited.
            removeDataListener(ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts);
        }
        // The preview grid belongs to the old message and is emptied before the switch.
        clearTestTable();
        boolean result = false;
        try {
            this.updating = true;
            // The same folder means the folder blacklist can stay; any other case, including a
            // first open, reloads it.
            boolean folderChanged = true;
            if ((ParamsAppliM4UClient.messageEnCoursStatic != null)
                    && (message != null)
                    && ((ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get())
                    .equals(message.idDossier.get()))) {
                folderChanged = false;
            }
            // A lock held elsewhere makes verrouilleEditionMessage return false, and the else
            // branch then clears the editor as for a null message.
            if ((message != null)
                    && (this.storage.getVerrousAppli().verrouilleEditionMessage(message, false))) {
                ParamsAppliM4UClient.messageEnCoursStatic = message;
                this.campaign.lastOpenedMsgId.set(message.getIdMessage());
                // -1 means no contact list; only a real list gets its LastUsed date updated.
                if ((ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts
                        .get()).intValue() != -1) {
                    this.storage
                            .getSGBD()
                            .execSQLFormat("update [ContactList] set [LastUsed] = %s where [ContactListId]=%d",
                                    new Object[]{
                                            this.storage.getSGBD().convertSQLTxt(
                                                    new Date()),
                                            ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts
                                                    .get()});
                }
                // The sender accounts are reloaded before the combo is set to the message's sender
                // below.
                reloadRecipientFields();
                // empty tags take the defaults from the parameters
                if (StringFct.isNullOrEmpty(message.txtDesabonnementMsgHtml)) {
                    message.txtDesabonnementMsgHtml
                            .set(this.campaign.txtBaliseDesabonnement);
                }
                if (StringFct.isNullOrEmpty(message.txtDesabonnementMsgTxt)) {
                    message.txtDesabonnementMsgTxt
                            .set(this.campaign.txtBaliseDesabonnement);
                }
                if (StringFct.isNullOrEmpty(message.txtBaliseEnvoyerAUnAmi)) {
                    message.txtBaliseEnvoyerAUnAmi
                            .set(this.campaign.txtBaliseEnvoyerAUnAmi);
                }
                message.dateLastUsed.set(new Date());

                // This listener is removed again by removeDataListener at the start of the next
                // switch.
                addDataListener(message.idListeContacts);
                Dossier folder = this.storage
                        .getDossier(message.idDossier.get());
                // The folder becomes the current context of the parameters, and the header shows
                // 'folder-message'.
                this.campaign.setCurrentUser(folder);
                this.campaignNameField.setText(folder.nom.get() + "-"
                        + message.getNomMessage());
                // Tabs are set in this order: SMS, HTML with download, text, then the email or SMS
                // specific widgets.
                showFormPanel();
                showDocument(true);
                showText();
                updateCreditVisibility();
                // ignoreChanges keeps the sender listener from copying this programmatic selection
                // back into the message.
                this.ignoreChanges = true;
                this.senderEmailComboBox
                        .setSelectedItem(ParamsAppliM4UClient.messageEnCoursStatic.senderEmail
                                .get());
                this.ignoreChanges = false;
                try {
                    // Makes sure the recipient table exists before it is loaded.
                    this.storage.verificationCreationTDestinataires(this.campaign, message);
                    loadCampaignTable(message);
                    // Only a folder change marks the folder blacklist stale and refreshes its
                    // grid.
                    if (folderChanged) {
                        this.autoRefresh = true;
                        refreshFolderTable();
                    }
                    loadFilters(message);
                    loadAttachments(message);

                    rebuildContextMenus();
                    this.counters.incrementeCompteurMessageOuvert();

                    // True only when every table above has loaded.
                    result = true;
                } catch (SQLException e) {
                    LoggerAppli.log(e);
                    // On a database error the result stays false; the bindings below are still set
                    // up for the message.
                    this.formBindings.unbind();
                }

                this.formBindings.bind(this.subjectField,
                        message.titre);
                this.formBindings.bind(this.htmlFileLabel,
                        message.cheminMsgHtmlLocal);
                this.formBindings.bind(this.txtFileLabel,
                        message.cheminMsgTxtLocal);
                this.formBindings.bind(this.htmlMessageCheckBox,
                        message.isMsgHtml);
                this.formBindings.bind(this.textMessageCheckBox,
                        message.isMsgTxt);
                this.formBindings.bind(this.linkTrackingCheckBox,
                        message.trackingLiens);
                this.formBindings.bind(this.readTrackingCheckBox,
                        message.readTracking);
                this.formBindings.bind(this.analyticsCheckBox,
                        message.isGoogleAnalytics);
                this.formBindings.bind(this.onlineImagesCheckBox,
                        message.objetsEnLigne);
                this.formBindings.bind(this.senderNameField,
                        message.sender);
                // SMS senders are limited to 11 characters
                ((AbstractDocument) this.senderNameField.getDocument())
                        .setDocumentFilter(new SizeLimitFilter(
                                message.isCampagneEmail().booleanValue() ? message.sender
                                        .getMaxLength()
                                        : 11));

                this.formBindings.bind(
                        this.senderEmailComboBox, message.senderEmail);
                this.formBindings.bind(this.replyToField,
                        message.replyEmail);
                this.formBindings.bind(this.unsubscribeTagField,
                        message.txtDesabonnementMsgHtml);
                this.formBindings.bind(this.unsubscribePageField,
                        message.urlWebRemove);
                this.formBindings.bind(this.duplicatesCheckBox,
                        message.doublonsAutorises);
                this.formBindings.bind(
                        this.customFieldsCheckBox,
                        message.checkChampPersoExist);
                this.formBindings.bind(this.viewOnlineTextField,
                        message.txtVisuWebMail);
                this.formBindings.bind(this.forwardTagField,
                        message.txtBaliseEnvoyerAUnAmi);
                this.formBindings.bind(this.messageSizeLabel,
                        message.strTailleMessageKo);

                this.formBindings.bind(this.sizeDetailLabel,
                        message.strCreditParMsg);

                // The list combo binding receives the SGBD, which supplies its choices.
                this.formBindings
                        .bind(this.listComboBox,
                                message.idListeContacts,
                                this.storage.getSGBD());
                // PanelContextMenuRunnable runs on the JavaFX thread.
                Platform.runLater(new PanelContextMenuRunnable(this));
                // With restoreSelection set, the message page and its first sub-tab come to the
                // front.
                if (restoreSelection) {
                    openEditorTab(null);
                    this.messageTabs.setSelectedIndex(0);
                }
                // Every opened message starts on the recipients sub-tab.
                this.recipientTabs.setSelectedIndex(0);
            } else {
                // No message, or a refused lock: the current message, bindings and
                // message-specific grids are cleared and the editors hidden.
                ParamsAppliM4UClient.messageEnCoursStatic = null;
                this.campaign.setCurrentUser((Dossier) null);
                this.formBindings.unbind();
                clearRecipientTable();
                // Only a loaded folder list is closed; autoRefresh makes the next message reload
                // it.
                if (this.folderBlacklistSource != null) {
                    this.folderBlacklistSource.close();
                    this.folderBlacklistSource = null;
                    this.autoRefresh = true;
                    this.folderBlacklistTable.setVisible(false);
                    this.dialogCache.refreshRedListTab(this.storage.getSGBD());
                }
                if (this.attachmentsTable2 != null) {
                    this.attachmentsTable2.close();
                    this.attachmentsTable.setVisible(false);
                }
                clearFieldsTable();
                clearFiltersTable();
                this.htmlEditor.setVisible(false);
                this.textMessagePane.setVisible(false);
                this.lastSelectedContact = null;
            }
            // Runs in both branches, so the bound widgets show the new message or empty values.
            this.formBindings.refresh();
            // The combo index after binding becomes the fallback for listSelectionChanged.
            this.lastSelectedIndex = this.listComboBox.getSelectedIndex();
            refreshData(false);
            updateReplyLabel();
        } catch (SQLException ex) {
            // SQL errors outside the inner try, such as the LastUsed update, end here with the
            // result still false.
            Logger.getLogger(CampaignPanel.class.getName()).log(Level.SEVERE,
                    null, ex);
            return result;
        } finally {
            this.updating = false;
        }

        return result;
    }

    /**
     * Deletes the current message's filters on the named field and refreshes the filter grid when
     * a row went. Called when a field is renamed or deleted, so a message must be open.
     */
    private void deleteFilter(String field) {
        String query = String.format(
                "delete from [Filtres_Destinataires] where [Indice Message] = %d and [Champ] = %s",
                new Object[]{
                        Integer.valueOf(ParamsAppliM4UClient.messageEnCoursStatic
                                .getIdMessage()),
                        this.storage.getSGBD().convertSQLTxt(field)});
        try {
            if (this.storage.getSGBD().execSQL(query) > 0)
                this.selectionTable.refresh();
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Adapts the window to the message type. Email puts the attachments tab before the preview,
     * binds the email balance, sets the email start text and shows the email-only controls. SMS
     * removes the attachments tab, binds the SMS balance and hides those controls.
     */
    public void updateCreditVisibility() {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            Boolean emailMode = ParamsAppliM4UClient.messageEnCoursStatic.isCampagneEmail();

            if (emailMode.booleanValue()) {
                this.messageTabs.showTabPanel(this.attachmentsTabPanel,
                        this.messageTabs.indexOfComponent(this.previewTabPanel));
                this.creditsLabel
                        .setText(Trd.getStrApp("Cr\u00e9dit mails"));
                // The binding to the other balance is removed first, so the label follows one
                // balance at a time.
                Binding binding = this.creditBindings
                        .getBinding(this.campaign.paramsGenerauxAppli.soldeCreditsSMS.nom());
                if (binding != null) {
                    this.creditBindings.removeBinding(binding);
                }
                this.creditBindings.bind(this.creditsValueLabel,
                        this.campaign.paramsGenerauxAppli.soldeCreditsEmail);
                this.creditBindings.refresh();
                this.startButton.setText(Trd.getStrApp(
                        "StartEmailing"));
                this.startButton.forceRepaint();
            } else {
                this.messageTabs.hideTabPanel(this.attachmentsTabPanel);
                this.creditsLabel
                        .setText(Trd.getStrApp("Cr\u00e9dit SMS"));
                Binding binding = this.creditBindings
                        .getBinding(this.campaign.paramsGenerauxAppli.soldeCreditsEmail.nom());
                if (binding != null) {
                    this.creditBindings.removeBinding(binding);
                }
                this.creditBindings.bind(this.creditsValueLabel,
                        this.campaign.paramsGenerauxAppli.soldeCreditsSMS);
                this.creditBindings.refresh();
                this.startButton.setText(Trd.getStrApp(
                        "StartSMS"));
                this.startButton.forceRepaint();
            }
            this.htmlMessageLabel.setVisible(emailMode.booleanValue());
            this.htmlMessageCheckBox.setVisible(emailMode.booleanValue());
            this.textMessageLabel.setVisible(emailMode.booleanValue());
            this.textMessageCheckBox.setVisible(emailMode.booleanValue());
            this.linkTrackingLabel.setVisible(emailMode.booleanValue());
            this.linkTrackingCheckBox.setVisible(emailMode.booleanValue());
            this.readTrackingLabel.setVisible(emailMode.booleanValue());
            this.readTrackingCheckBox.setVisible(emailMode.booleanValue());
            this.analyticsLabel.setVisible(emailMode.booleanValue());
            this.analyticsCheckBox.setVisible(emailMode.booleanValue());
            this.onlineImagesLabel.setVisible(emailMode.booleanValue());
            this.onlineImagesCheckBox.setVisible(emailMode.booleanValue());
            this.subjectLabel.setVisible(emailMode.booleanValue());
            this.unsubscribePageField.setVisible(emailMode.booleanValue());
            this.unsubscribePageLabel.setVisible(emailMode.booleanValue());
            this.unsubscribeTagLabel.setVisible(emailMode.booleanValue());
            this.unsubscribeTagField.setVisible(emailMode.booleanValue());
            this.viewOnlineTextLabel.setVisible(emailMode.booleanValue());
            this.viewOnlineTextField.setVisible(emailMode.booleanValue());
            this.forwardTagLabel.setVisible(emailMode.booleanValue());
            this.forwardTagField.setVisible(emailMode.booleanValue());
            this.subjectLabel.setVisible(emailMode.booleanValue());
            this.subjectField.setVisible(emailMode.booleanValue());
            this.senderEmailLabel.setVisible(emailMode.booleanValue());
            this.senderEmailComboBox.setVisible(emailMode.booleanValue());
            this.replyToLabel.setVisible(emailMode.booleanValue());
            this.replyToField.setVisible(emailMode.booleanValue());
        }
    }

    /**
     * Writes the parameters to the update file and applies the chosen language again; needs open
     * storage and loaded parameters.
     */
    final void saveSettings() {
        if ((this.storage != null) && (this.storage.getSGBD() != null)
                && (this.campaign != null)) {
            this.campaign.updateJS(ParamsAppliM4UClient
                    .getCheminFichierUpdateJs());
            Trd.initLangueDesktopApp(this.campaign.language
                    .get());
        }
    }

    /**
     * Prepares the window after initComponents: temp folder, dialog border color, bindings, icon,
     * language-specific button images, editor setup and the message page. With an open database it
     * also loads the parameters, creates the helpers, adds editor menu entries, applies proxy and
     * visibility, packs and restores bounds.
     */
    final void initialize() throws SQLException, IOException, ClassNotFoundException {
        FileFct.createDirRecursive(FileFct.getTempDir());
        IhmFct.dialogBorderColor = new Color(7, 121, 134);

        this.formBindings = new BindingDatasGroup();
        setIconImage(new ImageIcon(getClass().getResource(
                "/Ressources/m4uIcone.png")).getImage());
        // Languages other than French get the '-en' button images.
        if (!Trd.trdDesktopApp().langue()
                .equalsIgnoreCase(new Locale("fr").getLanguage())) {
            this.openCampaignButton.setRacineNomRessource("btn-ouvrircampagne-en");
            this.recipientsButton.setRacineNomRessource("btn-destinataires-en");
            this.sendButton.setRacineNomRessource("btn-envoi-en");
            this.statisticsButton.setRacineNomRessource("btn-statistiques-en");
        }
        // The editor's window, tools, help, view and file menus and its file toolbar buttons are
        // removed.
        this.htmlEditor.setRemovedMenus("menuWindow, menuTools, menuHelp,menuView,menuFile");
        this.htmlEditor.setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton,saveToolbarSeparator,saveasDocxButton,openDocxButton");
        this.htmlEditor.setPreviewVisible(false);
        this.htmlEditor.setLoadDocumentImagesInASeparateThread(true);
        this.htmlEditor.setDiscardAllProprietaryMSWordTagsAndComments(true);
        this.htmlEditor.setSmartWordContentHanldingEnabled(true);
        this.htmlEditor.setDefaultCharset("utf-8");

        this.mainTabs.setSelectedComponent(this.messagePagePanel);
        selectTabButton(this.messageButton);

        if ((this.storage != null) && (this.storage.getSGBD() != null)) {
            this.campaign = new ParamsAppliM4UClient(this.storage);
            this.interProcess = new DmdInterProcess(
                    this.storage);
            this.counters = new CompteursAppli(this.storage);
            this.dialogCache = new DialogCache(this);
            // The editor menu at index 3 receives the field menu from rebuildContextMenus; the
            // icon of its item at index 8 is reused for the image item below.
            this.toolsMenu = this.htmlEditor.getJMenuBar().getMenu(3);
            this.toolsMenu.addSeparator();
            // Popup menus of the visual and source editors; rebuildContextMenus adds field
            // submenus to both.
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

            // Read-only HTML editing disables the editor.
            this.htmlEditor.setEnabled(!(this.campaign.editHtmlReadOnly
                    .get()).booleanValue());
            applyProxySettings();
            this.htmlEditor.setStatusBarVisible(false);
            this.htmlEditor.getInternalJEditorPane().addFocusListener(
                    new HtmlEditorFocusListener(this));
            // no external HTML editor configured
            if (StringFct.isNullOrEmpty(this.campaign.htmlEditor
                    .get())) {
                this.htmlEditorOpenButton.setVisible(false);
            }
            updateVisibility();
            // Packs first and then restores the saved bounds, so the saved size wins over the
            // packed one.
            pack();
            restoreWindowBounds();
        }
        // The filter button is hidden whether or not a database is open.
        this.filterButton.setVisible(false);
        this.campaignNameField.setText("");
        this.infoLabel.setText("");
        initEvents();
    }

    /**
     * Creates the HTML preview once and puts it in the center of the preview panel, using
     * HtmlContentView when WebEnginePanel reports a failure or throws.
     */
    private void createPreviewView() {
        if (this.htmlPreview == null) {
            try {
                this.htmlPreview = new WebEnginePanel();
                if (((WebEnginePanel) this.htmlPreview).hasFailed())
                    this.htmlPreview = new HtmlContentView();
            } catch (Exception ex) {
                LoggerAppli.log(ex);
                this.htmlPreview = new HtmlContentView();
            }
            this.previewHtmlPanel.add(this.htmlPreview.getComponent(), "Center");
        }
    }

    public CompteursAppli getCounterUpdater() {
        return this.counters;
    }

    /**
     * Reloads the HTML document when its file changed on disk or the message points to another
     * file; skipped during selectCampaign and for messages without HTML. Example: pageId 1000 and
     * a file time of 1500 reload, while a missing file gives 0 and is ignored.
     */
    final void checkHtmlFileChanged() {
        if (this.campaign != null) {
            Campagne campaign = ParamsAppliM4UClient.messageEnCoursStatic;
            if ((campaign != null) && (campaign.isCampagneEmail())
                    && (campaign.getIsMsgHtml()) && (!this.updating)) {
                String htmlPath = campaign.getCheminMsgHtml();
                long lastModified = new File(htmlPath).lastModified();
                // reload when the file changed on disk or another file is set
                if ((lastModified != 0L)
                        && ((lastModified > this.pageId) || (!this.currentFile
                        .equals(htmlPath)))) {
                    showDocument(false);
                }
            }
        }
    }

    /**
     * Saves pending HTML edits when the focus event arrives.
     */
    void onFocus(FocusEvent evt) {
        saveHtmlContent();
    }

    /**
     * Polled refresh: for the page and sub-tab on screen, a pending DmdInterProcess flag is read,
     * reset and answered with a grid refresh. Since && stops early, flags of hidden tabs are not
     * read and stay set until their tab is shown. New error lines then go to the journal.
     */
    void updateTabs(boolean active) {
        this.infoLabel.setText("");
        if ((this.mainTabs.getSelectedComponent() == this.sendPagePanel)
                && (DmdInterProcess.getEtRazDmdMajAffCampagnesEnCours())) {
            refreshCampaignTable();
        }
        if ((this.mainTabs.getSelectedComponent() == this.recipientsPagePanel)
                && (this.recipientTabs.getSelectedComponent() == this.globalBlacklistTabPanel)
                && (DmdInterProcess.getEtRazDmdMajAffListeRouge())) {
            refreshGlobalTable();
        }
        if ((this.mainTabs.getSelectedComponent() == this.recipientsPagePanel)
                && (this.recipientTabs.getSelectedComponent() == this.folderBlacklistTabPanel)
                && (DmdInterProcess.getEtRazDmdMajAffListeRougeDossier())) {
            refreshFolderTable();
        }
        if ((this.mainTabs.getSelectedComponent() == this.recipientsPagePanel)
                && (this.recipientTabs.getSelectedComponent() == this.recipientsTabPanel)
                && (DmdInterProcess.getEtRazDmdMajAffDestinataires())) {
            reloadTables();
        }
        if ((this.mainTabs.getSelectedComponent() == this.recipientsPagePanel)
                && (this.recipientTabs.getSelectedComponent() == this.npaiTabPanel)
                && (DmdInterProcess.getEtRazDmdMajAffBounces())) {
            refreshBlacklistTable();
        }
        if ((this.mainTabs.getSelectedComponent() == this.statisticsPagePanel)
                && (DmdInterProcess.getEtRazDmdMajAffSuivi())) {
            refreshColumnsSelector();
        }
        // Error lines reported through DmdInterProcess are appended to the journal list.
        String[] lines = DmdInterProcess.getLogErr();
        if (lines != null) {
            for (String line : lines) {
                DefaultListModel model = (DefaultListModel) this.journalList
                        .getModel();
                model.addElement(line);
                // the journal keeps at most 80 lines
                if (model.size() >= 80)
                    model.remove(0);
                // The tab title shows the count after trimming: once the limit is reached, the add
                // that makes 80 drops the oldest and the title reads 'Journal (79)'.
                IhmFct.setTabTitle(this.logTabs, this.journalPanel,
                        String.format("%s (%d)", new Object[]{
                                Trd.getStrApp("Journal"),
                                Integer.valueOf(model.size())}));
            }
        }
    }

    /**
     * Marks the given page button as selected and the other three as not selected.
     */
    private void selectTabButton(BpRollover tab) {
        this.messageButton.setSelected(tab == this.messageButton);
        this.recipientsButton.setSelected(tab == this.recipientsButton);
        this.sendButton.setSelected(tab == this.sendButton);
        this.statisticsButton.setSelected(tab == this.statisticsButton);
    }

    boolean loaded = false;
    private BpRollover currentRecord;

    void onMouseWheel(java.awt.event.MouseWheelEvent e) {
    }

    void openWebsite(MouseEvent e) {
        OS.ouvrirBrowserOuClientMailDesktop("https://www.mailer.example");
    }

    /**
     * Opens the message chooser and switches to the chosen message, showing the message page.
     * Without a current message afterwards, the message page is shown anyway.
     */
    public void openCampaignChooser() {
        ActionBar actionBar = new ActionBar(this, campaign, storage);
        if(actionBar.showDialog()) {
            this.selectCampaign(actionBar.getSelectedMessage(), true);
        }

        if(ParamsAppliM4UClient.messageEnCoursStatic == null) {
            this.openEditorTab(null);
        }
    }

    /**
     * Saves HTML edits, stops the previous external editor, then starts the configured editor on
     * the absolute path of the message's HTML file.
     */
    void openInExternalEditor(MouseEvent evt) {
        saveHtmlContent();
        String path = campaign.htmlEditor.get();
        if(previewProcess != null) {
            previewProcess.destroy();
        }
        if(!StringFct.isNullOrEmpty(path)) {
            String file = "";
            String p = path;
            // these editors need the edit switch to open the page for editing
            if(p.toUpperCase().contains("NETSCAPE") || p.toUpperCase().contains("NETSCP6") || p.toUpperCase().contains("NVU")) {
                // The switch and the path are joined into the single second argument given to
                // ProcessBuilder.
                file = " -edit ";
            }
            if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
                String htmlPath = FileFct.getCheminAbsolu(ParamsAppliM4UClient.messageEnCoursStatic.getCheminMsgHtml());
                file = file + htmlPath;
                try {
                    previewProcess = new ProcessBuilder(path, file).start();
                } catch(IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    /**
     * Picks another HTML file for the message, stores its path and refreshes; checkHtmlFileChanged
     * then sees the path differ from currentFile.
     */
    void chooseHtmlBody(MouseEvent evt) {
        saveHtmlContent();
        if(this.currentCampaign() != null) {
            String path = IhmFct.selectCheminFichierDialog(this, 0, this.currentCampaign().getCheminMsgHtml(), "HTML", "html", "htm");
            if(StringFct.isNotNullOrEmpty(path) && FileFct.fileExist(path)) {
                this.currentCampaign().cheminMsgHtmlLocal.set(path);
                try {
                    this.storage.getSGBD().update(this.currentCampaign());
                } catch(SQLException ex) {
                    Logger.getLogger(CampaignPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
                refreshData(false);
            }
        }
    }

    /**
     * Generates the report of the selected statistics row.
     */
    void showReport(MouseEvent evt) {
        if(this.reportTable.getSelectedRow() != -1) {
            int indice = this.reportTable.getSelectedData("Indice Suivi").getInteger();
            try {
                Routage record = this.storage.getRoutage(indice);
                CampaignReportDialog dialog = new CampaignReportDialog(this, this.storage);
                dialog.generateReport(campaign, record);
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Runs the recipient import dialog, then rebuilds the table through clearFilter and refreshes
     * it and the field grid.
     */
    void importRecipients(MouseEvent evt) {
        if(this.checkListSelected()) {
            if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
                ImportDialog.openImportDialog(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic, this.recipientsSource.getStructure(), EnumTypeImport.ImportDestinataires);
                clearFilter();
                reloadTables();
                this.structureTable.refresh();
            }
        }
    }

    void showStatisticDetail(MouseEvent evt) {
        if(this.reportTable.getSelectedRow() != -1) {
            try {
                int indice = this.reportTable.getSelectedData("Indice Suivi").getInteger();
                Routage record = this.storage.getRoutage(indice);
                FollowUpDialog dialog = new FollowUpDialog(this, this.storage, record);
                dialog.open(this.campaign);
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Deletes the selected statistics rows after a confirmation that lists them. Rows still in
     * progress and dated less than 186 days ago are removed from the selection first.
     */
    void deleteStatistics(MouseEvent evt) {
        java.util.HashMap entries = this.reportTable.getListSelectedRowIndexDatas();
        this.removeOldEntries(entries);
        String question = "";
        if(entries != null && entries.size() > 0) {
            // For several rows the prompt is HTML with one line per row: date, then the message
            // cut to 128 characters.
            if(entries.size() != 1) {
                question = String.format("<html><p>%s:<p><p>", Trd.getStrApp("ConfirmezVousLaSuppressionDesStatistiques"));
                int i = 0;
                Iterator it = entries.values().iterator();
                Datas_2 record = null;
                while(it.hasNext()) {
                    record = (Datas_2) it.next();
                    String date = DateTimeFct.formateDateTimeShortPourAffichage(record.getData("Date Heure").getDate());
                    question = question + date + " - " + StringFct.left(record.getData("Message").getTxt(), 128) + "<p>";
                    // After the 19th line the dots and the last row are added and the loop stops.
                    // Example: 25 rows list rows 1 to 19, the dots, then row 25.
                    if(i++ != 18) {
                        continue;
                    }
                    // beyond the first entries only the last one is listed
                    try {
                        question = question + ".........<p>";
                        Datas_2 lastRecord = (Datas_2) entries.values().toArray(new Datas_2[0])[entries.size() - 1];
                        String lastDate = DateTimeFct.formateDateTimeShortPourAffichage(lastRecord.getData("Date Heure").getDate());
                        question = question + lastDate + " - " + StringFct.left(lastRecord.getData("Message").getTxt(), 128) + "<p>";
                    } catch(Exception ex) {
                    }
                    break;
                }
                question = question + "</html>";
            } else {
                Datas_2 record = (Datas_2) entries.values().toArray(new Datas_2[0])[0];
                String date = DateTimeFct.formateDateTimeShortPourAffichage(record.getData("Date Heure").getDate());
                question = String.format("%s: %s", Trd.getStrApp("ConfirmezVousLaSuppressionDesStatistiques"), date + "-" + record.getData("Message").get());
            }
            // Each row is deleted on its own; a failure is logged and the next row is still
            // processed.
            if(IhmFct.confirmationDlg(this, question)) {
                try {
                    IhmFct.startWaitCursor(this.rootPane);
                    Datas_2 record = null;
                    Iterator it = entries.values().iterator();
                    while(it.hasNext()) {
                        record = (Datas_2) it.next();
                        try {
                            Routage followUp = this.storage.getRoutage(record.getData("Indice Suivi").getInteger());
                            this.storage.supprimeRoutage(followUp);
                        } catch(SQLException | IOException ex) {
                            LoggerAppli.log(ex);
                        }
                    }
                } finally {
                    IhmFct.stopWaitCursor(this.rootPane);
                }
                this.reportTable.refresh();
            }
        }
    }

    /**
     * Exports the summary of the selected statistics row.
     */
    void exportStatistics(MouseEvent evt) {
        Datas_2 record = this.reportTable.getSelectedDatas();
        if(record != null) {
            int id = record.getData("Indice Suivi").getInteger();
            ExportDialog.showSuiviSummary(this, this.campaign, this.storage, id);
        }
    }

    /**
     * Reissues a finished campaign, whose status must be at least campagneTerminee. The original
     * message is loaded with the default folder path, the ShareHelper wizard creates the target,
     * and the target is then opened on the recipients page.
     */
    void resendMessage(MouseEvent evt) {
        if(this.reportTable.getSelectedRow() != -1) {
            try {
                int indice = this.reportTable.getSelectedData("Status").getInteger();
                if(indice >= Routage.campagneTerminee) {
                    indice = this.reportTable.getSelectedData("Indice Suivi").getInteger();
                    Routage record = this.storage.getRoutage(indice);
                    Campagne message = this.storage.getCampagneAvecRepParDefaut(record, this.campaign.getMessagesPath());
                    if(message == null) {
                        MessageBox.showMessage(this, Trd.getStrApp("MessageOrigineExistePlusReemissionImpssible"));
                    } else {
                        ShareHelper resendWizard = new ShareHelper(this, this.campaign, this.storage, message, true, record);
                        if(resendWizard.showDialog()) {
                            Campagne currentMessage = resendWizard.getTargetCampaign();
                            if(currentMessage != null) {
                                // The contacts page is shown only if the target opened and its
                                // tables loaded.
                                if(this.selectCampaign(currentMessage, false)) {
                                    this.showContactsTab(null);
                                }
                            }
                        }
                    }
                } else {
                    MessageBox.showMessage(this, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
                }
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    void resumeSending(MouseEvent evt) {
        this.requestProcess(Routage.campagneEnAttenteReprise);
    }

    final void pauseSending(MouseEvent evt) {
        this.requestProcess(Routage.campagneSuspendu);
    }

    /**
     * Asks for confirmation naming the message before requesting cancellation; like requestProcess
     * it takes the only row when none is selected.
     */
    final void cancelSending(MouseEvent evt) {
        int selectedRow = this.queueTable.getSelectedRow();
        if(selectedRow == -1 && this.queueTable.getRowCount() == 1) {
            selectedRow = 0;
            this.queueTable.setRowSelectionInterval(0, 0);
        }
        if(selectedRow != -1) {
            String str = (String) this.queueTable.getSelectedData("Message").get();
            if(IhmFct.confirmationDlg(this, Trd.getStrAppFormat("ConfirmezVousAnnulationCampagne", str))) {
                this.requestProcess(Routage.campagneDmdAnnulation);
            }
        }
    }

    final void onSendClicked(MouseEvent evt) {
        // send(false) runs only with a folder selected, while onTestSendClicked calls send(true)
        // unconditionally.
        if(this.checkListSelected()) {
            this.send(false);
        }
    }

    final void onTestSendClicked(MouseEvent evt) {
        this.send(true);
    }

    final void onRowDoubleClick(MouseEvent evt) {
        if(evt.getClickCount() == 2) {
            this.showStatisticDetail(evt);
        }
    }

    /**
     * Saves HTML edits before the tab changes and redraws the preview when it becomes visible.
     */
    void onTabChanged(ChangeEvent evt) {
        saveHtmlContent();
        refreshCurrentTab(true);
    }

    /**
     * Chooses a .txt or .asc file for the text message, preselecting the current one, stores its
     * path and reloads the text tabs. Needs an open message.
     */
    final void importTextFile(MouseEvent e) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileNameExtensionFilter(Trd.getStrApp("FichierTexte"), new String[]{"txt", "asc"}));
        String currentFile = this.currentCampaign().getCheminMsgTxt();
        if(FileFct.fileExist(currentFile))
            fc.setSelectedFile(new File(currentFile));
        if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION &&
                !StringFct.isNullOrEmpty(fc.getSelectedFile().getAbsolutePath())) {
            this.currentCampaign().cheminMsgTxtLocal.set(fc.getSelectedFile().getAbsolutePath());
            try {
                this.storage.getSGBD().update(this.currentCampaign());
            } catch(SQLException ex) {
                Logger.getLogger(CampaignPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            showText();
        }
    }

    /**
     * Adds an attachment to the current message unless it is being sent or is paused. With a
     * remote database the file is uploaded and the grid refreshed; otherwise a dialog fills a new
     * PieceJointe.
     */
    final void addAttachment(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            if(this.storage.getVerrousAppli().isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu((Component) this)) return;
            if(this.storage.databaseASP.get()) {
                String path = IhmFct.selectCheminFichierDialog(this, 0, this.campaign.lastAttachmentDir.get(), null, (String[]) null);
                if(path == null) {
                    return;
                }
                boolean b = false;
                // The folder of the chosen file is remembered for the next choice.
                this.campaign.lastAttachmentDir.set(FileFct.extractDir(path));
                try {
                    b = new ComM4UClientWS(this.campaign).ajoutePcsJointe(ParamsAppliM4UClient.messageEnCoursStatic.idCampagne.get().intValue(), path);
                } catch(IOException ex) {
                    LoggerAppli.log(ex);
                }
                this.attachmentsTable.refresh();
                if(!b) {
                    MessageBox.showMessage(this, Trd.getStrApp("Erreur: la pi\u00e8ce jointe n'a pas \u00e9t\u00e9 ajout\u00e9"));
                }
            } else {
                AttachmentDialog picker = new AttachmentDialog(this);
                picker.editNewDatas(this.attachmentsTable, new PieceJointe(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage()));
            }
        }
    }

    /**
     * Deletes the selected attachment; a remote one is deleted on the server first, and an
     * IOException there skips the local delete.
     */
    final void removeAttachment(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            if(this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu((Component) this)) return;
            PieceJointe record = (PieceJointe) this.attachmentsTable.getSelectedDatas();
            if(record != null) {
                try {
                    if(record.asp.getBoolean()) {
                        new ComM4UClientWS(this.campaign).deletePcsJointe(record);
                    }
                    this.attachmentsTable.deleteSelectedDatas();
                } catch(IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    final void openAttachment(MouseEvent evt) {
        PieceJointe record = (PieceJointe) this.attachmentsTable.getSelectedDatas();
        if(record != null) {
            String path = record.attachement.get();
            OS.ouvrirApplicationAssociee(path);
        }
    }

    /**
     * Undoes the latest recipient import: checks that one exists and that the message is not being
     * sent or paused, then takes the recipient lock, released in finally. The grid reloads in
     * every case.
     */
    final void cancelImport(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            if(this.recipientsSource != null) {
                try {
                    String tableName = ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(false);
                    if(this.storage.getSGBD().countSQLFiltre(tableName, "[Indice Import] > 0") <= 0) {
                        MessageBox.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
                    } else {
                        if(this.storage.isCampagneEnCoursDEnvoiOuSuspendu(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage()) == false) {
                            if(this.locks.verrouilleDestinatairesMessage()) {
                                try {
                                    if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDeDestinataire"))) {
                                        this.storage.supprimeImport(this.recipientsSource, this.storage.getIndiceDernierImport(tableName, (String) null), true, this);
                                    }
                                } finally {
                                    this.locks.deverrouilleDestinatairesMessage();
                                }
                            }
                        } else {
                            MessageBox.showMessage(this, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
                        }
                    }
                    this.reloadTables();
                } catch(SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    final void exportRecipients(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            if(this.recipientsSource != null) {
                ExportDialog.showImportRecipients(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(false));
            }
        }
    }

    /**
     * Verifies the recipients; when some fail, opens the verification dialog and reloads the grid.
     */
    final void verifyRecipients(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            if(this.recipientsSource != null) {
                if(Appli.RecipientVerificationTask.verifyRecipients(this, this.recipientsSource.getStructure(), ParamsAppliM4UClient.messageEnCoursStatic, this.storage, true, null) > 0) {
                    RecipientVerificationDialog listImport = new RecipientVerificationDialog(this, this.recipientsSource.getStructure(),
                            this.campaign, this.storage, ParamsAppliM4UClient.messageEnCoursStatic, true, false);
                    listImport.initLayout();
                    this.reloadTables();
                }
            }
        }
    }

    /**
     * Deletes the recipients matching the current filter and search after confirmation, under the
     * recipient lock. A message must be open.
     */
    final void clearRecipients(MouseEvent evt) {
        if(this.recipientsSource != null && this.recipientsSource.getRecordCount() > 0) {
            if(this.storage.isCampagneEnCoursDEnvoiOuSuspendu(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage()) == false) {
                if(this.locks.verrouilleDestinatairesMessage() == false) return;
                if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTousLesDestinataires"))) {
                    IhmFct.startWaitCursor(this.rootPane);
                    // Filter and search are joined with 'and' when both exist, otherwise whichever
                    // is set is used. Example: filter A and search B give 'A and B'; an empty
                    // filter gives 'B'.
                    String criteria = "";
                    try {
                        criteria = this.storage.getFiltreDestinaire(this.recipientsSource.getStructure(), ParamsAppliM4UClient.messageEnCoursStatic);
                        String findString = this.recipientsSource.getFiltreTmp();
                        if(StringFct.isNotNullOrEmpty(criteria) && StringFct.isNotNullOrEmpty(findString)) {
                            criteria = criteria + " and " + findString;
                        } else if(StringFct.isNullOrEmpty(criteria)) {
                            criteria = findString;
                        }
                    } catch(SQLException ex) {
                        LoggerAppli.log(ex);
                        IhmFct.stopWaitCursor(this.rootPane);
                        this.locks.deverrouilleDestinatairesMessage();
                        return;
                    }
                    // Reached only when the criteria lookup succeeded.
                    this.recipientsSource.deleteAll(criteria);
                    IhmFct.stopWaitCursor(this.rootPane);
                    this.reloadTables();
                }
                // The lock is released whether or not the user confirmed.
                this.locks.deverrouilleDestinatairesMessage();
            } else {
                MessageBox.showMessage(this, Trd.getStrApp("OperationInterditeCampagnePresenteDansLaListeDesEnvois"));
            }
        } else {
            MessageBox.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
    }

    final void editRecipient(MouseEvent evt) {
        if(this.checkListSelected()) {
            DialogCache.getDialogForSgbd(this, this.recipientsSource).editDatas(this.recipientsTable, new Destinataire(this.recipientsSource.getStructure()));
        }
    }

    final void addRecipient(MouseEvent evt) {
        if(this.checkListSelected()) {
            Destinataire recipient = Destinataire.getNew(this.recipientsSource);
            DialogCache.getDestinataireListDialog(this, this.recipientsSource.getStructure()).editNewDatas(this.recipientsTable, recipient);
        }
    }

    /**
     * Deletes the selected recipients after a confirmation naming them by Email.
     */
    final void deleteSelectedRecipients(MouseEvent evt) {
        if(this.checkListSelected()) {
            java.util.HashMap selection = this.recipientsTable.getListSelectedRowIndexDatas();
            this.recipientsTable.deleteListeDatasAvecConfirmation(this, selection, Trd.getStrApp("Supprimer"), "Email");
        }
    }

    /**
     * Adds a field to the recipient structure; a confirmed addition rebuilds the table so the new
     * column appears.
     */
    final void addField(MouseEvent evt) {
        if(this.checkListSelected() == false) return;
        if(this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu((Component) this)) return;
        Integer linkId;
        try {
            linkId = this.storage.getIdStructureTable(ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(false));
            if(linkId != null) {
                DetailStructureTable descriptor = new DetailStructureTable(linkId.intValue());
                if(this.dialogCache.getStructureFieldDialog().editNewDatas(this.structureTable, descriptor)) {
                    this.clearFilter();
                }
            }
        } catch(SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Edits a field other than Email. A rename moves the filters: filters on the old name are
     * deleted and applyFilter receives the old and new names. Other edits only rebuild the table.
     */
    final void editField(MouseEvent evt) {
        if(this.checkListSelected()) {
            Datas_2 record = this.structureTable.getSelectedDatas();
            if(record != null) {
                String name = record.getData("Nom Champ").getTxt();
                if(name.equals("Email")) {
                    MessageBox.showMessage(this, Trd.getStrApp("ImpossibleDeModifierChampEmail"));
                } else {
                    if(this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu((Component) this)) return;
                    if(this.dialogCache.getStructureFieldDialog().editDatas(this.structureTable, new DetailStructureTable())) {
                        String resultString = this.dialogCache.getStructureFieldDialog().getDatas().getData("Nom Champ").getTxt();
                        if(!resultString.equals(name)) {
                            this.deleteFilter(name);
                            this.applyFilter(name, resultString);
                        } else {
                            this.clearFilter();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes a field other than Email, removes its filters and rebuilds the table.
     */
    final void deleteField(MouseEvent evt) {
        if(this.checkListSelected()) {
            if(this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu((Component) this)) return;
            Datas_2 record = this.structureTable.getSelectedDatas();
            if(record != null) {
                String name = record.getData("Nom Champ").getTxt();
                if(name.equals("Email")) {
                    MessageBox.showMessage(this, Trd.getStrApp("ImpossibleDeSupprimerChampEmail"));
                } else {
                    this.structureTable.deleteDatas(record, String.format("%s %s ?", Trd.getStrApp("Supprimer"), record.getData("Nom Champ").get()));
                    this.deleteFilter(name);
                    this.clearFilter();
                }
            }
        }
    }

    /**
     * Adds a filter row. The field choices are the visible recipient columns plus Resend, and the
     * new filter gets the next 'Indice Filtre Dest' counter value.
     */
    final void addFilter(MouseEvent evt) {
        if(this.checkListSelected()) {
            if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
                if(this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this)) return;
                java.util.HashMap columns = getVisibleColumnNames(this.recipientsTable);
                columns.put("Resend", Trd.getStrApp("Resend"));
                FiltreDestinataire criterion = new FiltreDestinataire(ParamsAppliM4UClient.messageEnCoursStatic.getIdMessage(),
                        this.storage.incrementeChampCompteur("Indice Filtre Dest"), ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.getInteger().intValue());
                DialogCache.getFilteredDestinataireDialog(this, columns).editNewDatas(this.selectionTable, criterion);
            }
        }
    }

    /**
     * Deletes the selected filter after a confirmation naming field, operator and value, then
     * reloads the filter grid.
     */
    final void deleteFilter(MouseEvent evt) {
        if(!this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this)) {
            Datas_2 record = this.selectionTable.getSelectedDatas();
            if(record != null) {
                String question = String.format("%s %s %s", record.getData("Champ").get(), record.getData("Operateur").get(), record.getData("Valeur").get());
                question = String.format("%s %s ?", Trd.getStrApp("Supprimer"), question);
                if(this.selectionTable.deleteDatas(record, question)) {
                    try {
                        this.loadFilters(ParamsAppliM4UClient.messageEnCoursStatic);
                    } catch(SQLException ex) {
                        LoggerAppli.log(ex);
                    }
                }
            }
        }
    }

    /**
     * Deletes every field except Email and MobilePhone after confirmation, under the recipient
     * lock released in finally, then rebuilds the table.
     */
    final void clearFields(MouseEvent evt) {
        if(this.structureSource == null) return;
        if(this.locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu((Component) this)) return;
        if(this.structureSource.getRecordCount() > 0) {
            if(this.locks.verrouilleDestinatairesMessage() == false) return;
            if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
                Integer linkId;
                try {
                    linkId = this.storage.getIdStructureTable(ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(false));
                    if(linkId != null) {
                        if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTousLesChamps"))) {
                            this.structureSource.deleteAll(String.format("[Nom Champ] <> 'Email' and [Nom Champ] <> 'MobilePhone' and [Indice Structure Table] = %d", linkId));
                            this.structureTable.refresh();
                            this.clearFilter();
                            this.reloadTables();
                        }
                    }
                } catch(SQLException ex) {
                    LoggerAppli.log(ex);
                } finally {
                    this.locks.deverrouilleDestinatairesMessage();
                }
            }
        }
    }

    final void deleteRedListEntry(MouseEvent evt) {
        java.util.HashMap selection = this.globalBlacklistTable.getListSelectedRowIndexDatas();
        this.globalBlacklistTable.deleteListeDatasAvecConfirmation(this, selection, Trd.getStrApp("Supprimer"), "Email");
    }

    final void importRedList(MouseEvent evt) {
        // The import dialog receives a new ListeRouge for folder 0, the global list.
        if(ImportDialog.openImportDialog(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic, ListeRouge.getNew(this.storage.getSGBD(), 0), EnumTypeImport.ImportListeRougeGlobale)) {
            this.refreshGlobalTable();
        }
    }

    final void addRedListEntry(MouseEvent evt) {
        ListeRouge record = ListeRouge.getNew(this.redListSource);
        this.dialogCache.getRedListDialog(this.storage.getSGBD(), 0).editNewDatas(this.globalBlacklistTable, record);
    }

    final void exportRedList(MouseEvent evt) {
        ExportDialog.showRedListForFolder(this, this.storage, 0);
    }

    /**
     * Clears the global blacklist after two confirmations, limited to IdDossier 0 and the current
     * search: a search S gives '[IdDossier]=0 and S'. The grid refreshes in every case.
     */
    final void clearRedList(MouseEvent evt) {
        if(this.redListSource.getRecordCount() > 0) {
            if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTouteLaListeRouge"))) {
                if(IhmFct.confirmationDlg(this, Trd.getStrApp("VoulezVousEffacerLalisteRouge"))) {
                    IhmFct.startWaitCursor(this.rootPane);
                    String criteria = this.redListSource.getFiltreTmp();
                    this.redListSource.deleteAll("[IdDossier]=0" + (StringFct.isNullOrEmpty(criteria) ? "" : " and " + criteria));
                    IhmFct.stopWaitCursor(this.rootPane);
                }
            }
        } else {
            MessageBox.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
        this.refreshGlobalTable();
    }

    /**
     * Undoes the latest import into the global list only.
     */
    final void undoRedListImport(MouseEvent evt) {
        try {
            if(this.storage.getSGBD().countSQLFiltre("ListeRouge", "[Indice Import] > 0 and [IdDossier]=0") <= 0) {
                MessageBox.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
            } else if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDeListeRouge"))) {
                this.storage.supprimeImport(this.redListSource, this.storage.getIndiceDernierImport("ListeRouge", "[IdDossier]=0"), true, this);
                this.refreshGlobalTable();
            }
        } catch(SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    final void editRedListEntry(MouseEvent evt) {
        ListeRouge record = new ListeRouge();
        this.dialogCache.getRedListDialog(this.storage.getSGBD(), 0).editDatas(this.globalBlacklistTable, record);
    }

    final void deleteDossierRedListEntry(MouseEvent evt) {
        java.util.HashMap selection = this.folderBlacklistTable.getListSelectedRowIndexDatas();
        this.folderBlacklistTable.deleteListeDatasAvecConfirmation(this, selection, Trd.getStrApp("Supprimer"), "Email");
    }

    final void importDossierRedList(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null && ImportDialog.openImportDialog(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic,
                        ListeRouge.getNew(this.storage.getSGBD(), ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue()), EnumTypeImport.ImportListeRougeDossier)) {
            this.refreshFolderTable();
        }
    }

    final void addDossierRedList(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            ListeRouge record = ListeRouge.getNew(this.folderBlacklistSource);
            this.dialogCache.getRedListDialog(this.storage.getSGBD(), ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue()).editNewDatas(this.folderBlacklistTable, record);
        }
    }

    final void exportFolderRedList(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            ExportDialog.showRedListForFolder(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue());
        }
    }

    /**
     * Same as clearRedList for the current folder: '[IdDossier]=' plus the folder id, then the
     * search criteria.
     */
    final void clearDossierRedList(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null && this.folderBlacklistSource.getRecordCount() > 0) {
            if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDeTouteLaListeRouge"))) {
                if(IhmFct.confirmationDlg(this, Trd.getStrApp("VoulezVousEffacerLalisteRouge"))) {
                    IhmFct.startWaitCursor(this.rootPane);
                    String criteria = this.folderBlacklistSource.getFiltreTmp();
                    this.folderBlacklistSource.deleteAll("[IdDossier]=" + ParamsAppliM4UClient.messageEnCoursStatic.idDossier.getTxt() + (StringFct.isNullOrEmpty(criteria) ? "" : " and " + criteria));
                    IhmFct.stopWaitCursor(this.rootPane);
                    this.refreshFolderTable();
                }
            }
        } else {
            MessageBox.showMessage(this, Trd.getStrApp("LaListeEstVide"));
        }
    }

    /**
     * Undoes the latest import into the current folder's list.
     */
    final void undoDossierRedListImport(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            try {
                if(this.storage.getSGBD().countSQLFiltre("ListeRouge", "[Indice Import] > 0 and [IdDossier]=" + ParamsAppliM4UClient.messageEnCoursStatic.idDossier.getTxt()) <= 0) {
                    MessageBox.showMessage(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
                } else if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDeListeRouge"))) {
                    this.storage.supprimeImport(this.folderBlacklistSource, this.storage.getIndiceDernierImport("ListeRouge", "[IdDossier]=" + ParamsAppliM4UClient.messageEnCoursStatic.idDossier.getTxt()), true, this);
                    this.refreshFolderTable();
                }
            } catch(SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    final void editDossierRedList(MouseEvent evt) {
        if(ParamsAppliM4UClient.messageEnCoursStatic == null) return;
        ListeRouge record = new ListeRouge(this.storage.getSGBD(), ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue());
        this.dialogCache.getRedListDialog(this.storage.getSGBD(), ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get().intValue()).editDatas(this.folderBlacklistTable, record);
    }

    final void deleteBounces(MouseEvent evt) {
        java.util.HashMap selection = this.npaiTable.getListSelectedRowIndexDatas();
        this.npaiTable.deleteListeDatasAvecConfirmation(this, selection, Trd.getStrApp("Supprimer"), "Email");
    }

    final void importBounces(MouseEvent evt) {
        if(ImportDialog.openImportDialog(this, this.storage, ParamsAppliM4UClient.messageEnCoursStatic, this.bouncesSource.getStructure(), EnumTypeImport.ImportBounces)) {
            this.refreshBlacklistTable();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Variables">

    /**
     * Contextual (popup) menus
     */
    private JMenu insertFieldMenu;
    private JPanel listButtonsPanel;
    private JPanel folderSearchPanel;
    //</editor-fold>

    public JPanel getRecipientsTabPanel() {
        return recipientsTabPanel;
    }

    public JPanel getGlobalBlacklistTabPanel() {
        return globalBlacklistTabPanel;
    }

    public JPanel getFolderBlacklistTabPanel() {
        return folderBlacklistTabPanel;
    }

    public JPanel getNpaiTabPanel() {
        return npaiTabPanel;
    }

    /**
     * Writes the text message to its file as UTF-8 when the pane is visible and differs from the
     * snapshot, then updates the size and starts the remote load thread with content type 1.
     */
    private void saveTextMessage() {
        if (campaign != null) {
            Campagne message = ParamsAppliM4UClient.messageEnCoursStatic;
            if (message != null && message.getIsMsgTxt() && textMessagePane.isVisible() && !htmlSourceSnapshot.contentEquals(textMessagePane.getText())) {
                try {
                    FileFct.writeTexteFile(message.getCheminMsgTxt(), textMessagePane.getText(), new Encodage("utf-8"));
                    htmlSourceSnapshot = textMessagePane.getText();
                    if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
                        ParamsAppliM4UClient.messageEnCoursStatic.majTailleMessage(storage);
                    }
                    openTemplate(message, 1);
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public DatasTableSGBD getRecipientsSource() {
        return recipientsSource;
    }

    public JTabbedPane getRecipientTabs() {
        return recipientTabs;
    }

    /**
     * Clearing is applyFilter with no column and no text.
     */
    void clearFilter() {
        applyFilter((String) null, (String) null);
    }

    /**
     * Rebuilds the current message's recipient table: closes the source and the preview, lets
     * storage create or update the table when there can be one, then reloads recipients and
     * filters. Column names go through to verificationCreationTDestinataires. The menus are
     * rebuilt even without a message.
     */
    void applyFilter(String filterColumn, String filterText) {
        Campagne message = ParamsAppliM4UClient.messageEnCoursStatic;
        if (message != null) {
            try {
                if (recipientsSource != null) {
                    recipientsSource.close();
                    recipientsSource = null;
                }
                clearTestTable();
                // A table is expected for contact-list messages, for existing tables, or when the
                // parameters create one table per message.
                if (message.isUtiliseListeContacts() || storage.getSGBD().isTableExist(message.getNomTableDestinataires(false)) || campaign.creationListeDestinataireParMessage.get()) {
                    if (storage.verificationCreationTDestinataires(campaign, message, filterColumn, filterText)) {
                        Platform.runLater(new PanelContextMenuRunnable(this));

                    }
                }
                loadCampaignTable(message);
                loadFilters(message);

            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

        rebuildContextMenus();
    }

    JPanel getDomainTabPanel() {
        return domainTabPanel;
    }

    DatasTableSGBD getExcludedDomainsSource() {
        return excludedDomainsSource;
    }

    /**
     * Rebuilds the field-insert menus of the visual editor popup, the source editor popup and the
     * tools menu, plus the SMS context menu. Each call makes three new submenus from the current
     * recipient fields.
     */
    private void rebuildContextMenus() {
        // A new popup, so the fields of a previous message do not remain in it.
        lastSelectedContact = new JPopupMenu();
        // A set insertFieldMenu shows the earlier submenus were added; they are removed before the
        // new ones go in.
        if (insertFieldMenu != null) {
            rowPopup.remove(insertFieldMenu);
            contextMenu.remove(fileMenu);
            toolsMenu.remove(editMenu);
        }
        insertFieldMenu = buildInsertFieldMenu(lastSelectedContact);
        fileMenu = buildInsertFieldMenu(null);
        editMenu = buildInsertFieldMenu(null);
        rowPopup.add(insertFieldMenu);
        contextMenu.add(fileMenu);
        toolsMenu.add(editMenu);
        // The datas context menu is set on the JavaFX thread, since smsTextArea belongs to
        // the JavaFX scene.
        Platform.runLater(
                new Runnable() {

                    @Override
                    public void run() {
                        if (smsTextArea != null) {
                            smsTextArea.setContextMenu(createDatasContextMenu());
                        }
                    }
                }
        );
    }

    /**
     * Inserts the chosen item as '[name]', so 'Email' becomes '[Email]'. Items of the field popup
     * go into the text component that opened it, at its caret; others go into the HTML editor.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Exact class test: subclasses such as JCheckBoxMenuItem are ignored.
        if (event.getSource().getClass() == JMenuItem.class) {
            JMenuItem source = (JMenuItem) event.getSource();
            String tag = "[" + source.getText() + "]";
            JPopupMenu parent = (JPopupMenu) source.getParent();
            if (parent == lastSelectedContact) {
                try {
                    JTextComponent invoker = (JTextComponent) parent.getInvoker();
                    invoker.getDocument().insertString(invoker.getCaretPosition(), tag, null);
                } catch (BadLocationException ex) {
                }
            } else {
                htmlEditor.insertContent(tag);
            }
        }
    }

    /**
     * Maps each column with a width above 0 to its translated name; columns with width 0 are left
     * out.
     */
    public static HashMap getVisibleColumnNames(DataGrid table) {
        HashMap map = new HashMap();
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (table.getColonne(column).getWidth() > 0) {
                String columnName = table.getColumnName(column);
                map.put(columnName, Trd.getStrApp(columnName));
            }
        }
        return map;
    }

    ParamsAppliM4UClient getCampaign() {
        return campaign;
    }

    public VerrousAppli getLocks() {
        return locks;
    }

    /**
     * Personalizes HTML for the preview: unsubscribe tags become links with an empty href showing
     * the message's text, the web-view tag is expanded, the friend tag becomes a link, then
     * recipient fields are replaced.
     */
    private String personalizeWithLinks(Destinataire destinataire, String text) {
        String result = text;
        Campagne message = ParamsAppliM4UClient.messageEnCoursStatic;
        if (message != null) {
            // Personnalisation de la balise de désabonnement
            String unsubscribeTag = String.format("<a href=\"\">%s</a>", message.txtDesabonnementMsgHtml.get());
            String replaced = result.replace("[Balise_Desabonnement]", unsubscribeTag).replace("[Balise_desabonnement]", unsubscribeTag).replace("[Remove_Tag]", unsubscribeTag).replace("[Balise_Desabonnement_Dossier]", unsubscribeTag).replace("[Remove_Folder_Tag]", unsubscribeTag);
            StringBuilder builder = new StringBuilder(replaced);
            String empty = "";
            if (ContenuMessageHTML.isPresenceBaliseVisuWebMail(replaced)) {
                MailMessage.remplaceLienEmailWeb(MailMessage.getListeChamps(replaced, true), null, null, destinataire == null ? null : destinataire.id.getInteger(), destinataire, builder, empty, message.txtVisuWebMail.get(), true, -2);
                replaced = builder.toString();
            }
            // Personnalisation de la balise d'envoi à un ami
            String friendTag = String.format("<a href=\"\">%s</a>", message.txtBaliseEnvoyerAUnAmi.get());
            result = replaced.replace("[Balise_Envoyer_A_Un_Ami]", friendTag).replace("[Sent_To_A_Friend_Tag]", friendTag);
        }
        return MailMessage.remplaceChamp(destinataire, result);
    }

    /**
     * Same as personalizeWithLinks for the text preview, with plain text in place of links.
     */
    private String personalizeWithPlainLinks(Destinataire destinataire, String text) {
        String result = text;
        Campagne message = ParamsAppliM4UClient.messageEnCoursStatic;
        if (message != null) {
            // Personnalisation de la balise de désabonnement
            String unsubscribeTag = String.format("%s", message.txtDesabonnementMsgHtml.get());
            String replaced = result.replace("[Balise_Desabonnement]", unsubscribeTag).replace("[Balise_desabonnement]", unsubscribeTag).replace("[Remove_Tag]", unsubscribeTag).replace("[Balise_Desabonnement_Dossier]", unsubscribeTag).replace("[Remove_Folder_Tag]", unsubscribeTag);
            StringBuilder builder = new StringBuilder(replaced);
            String empty = "";
            if (ContenuMessageHTML.isPresenceBaliseVisuWebMail(replaced)) {
                MailMessage.remplaceLienEmailWeb(MailMessage.getListeChamps(replaced, true), null, null, destinataire == null ? null : destinataire.id.get(), destinataire, builder, empty, message.txtVisuWebMail.get(), true, -2);
                replaced = builder.toString();
            }
            // Personnalisation de la balise d'envoi à un ami
            String friendTag = String.format("%s", message.txtBaliseEnvoyerAUnAmi.get());
            result = replaced.replace("[Balise_Envoyer_A_Un_Ami]", friendTag).replace("[Sent_To_A_Friend_Tag]", friendTag);
        }
        return MailMessage.remplaceChamp(destinataire, result);
    }

    /**
     * SMS preview: only recipient fields are replaced.
     */
    private String personalizeText(Destinataire destinataire, String text) {
        String result = text;
        return MailMessage.remplaceChamp(destinataire, result);
    }

    /**
     * Applies parameter-driven visibility: external editor button, read-only editor and file
     * selectors. When sending is disabled, navigation, settings, subject and the statistics edit
     * buttons are hidden.
     */
    private void updateVisibility() {
        if (campaign != null) {
            htmlEditorOpenButton.setVisible(!StringFct.isNullOrEmpty(campaign.htmlEditor.get()));
            htmlEditor.setEnabled(!campaign.editHtmlReadOnly.get());
            htmlSelectButton.setVisible(campaign.selectHtmlFilePathAllowed.getBoolean());
            htmlFileLabel.setVisible(campaign.selectHtmlFilePathAllowed.getBoolean());
            txtSelectButton.setVisible(campaign.selectHtmlFilePathAllowed.getBoolean());
            txtFileLabel.setVisible(campaign.selectHtmlFilePathAllowed.getBoolean());
            if (ParamsAppliM4UClient.isSendDisabled()) {
                openCampaignButton.setVisible(false);
                subjectField.setVisible(false);
                settingsButton.setVisible(false);
                subjectLabel.setVisible(false);
                messageButton.setVisible(false);
                reportDeleteButton.setVisible(false);
                reissueButton.setVisible(false);
                recipientsButton.setVisible(false);
                sendButton.setVisible(false);
            }
        }
    }

    /**
     * Reloads the sender accounts and fills the combo sorted, keeping the current selection;
     * ignoreChanges stops the sender listener meanwhile.
     */
    private void reloadRecipientFields() {
        if (campaign != null) {
            campaign.refreshListeCompteEmailM4U(storage, this);
            ignoreChanges = true;
            IhmFct.chargeComboBoxTrie(senderEmailComboBox, campaign.getListeCompteEmailM4U(storage).keySet().toArray(new String[0]), senderEmailComboBox.getSelectedItem());
            ignoreChanges = false;
        }
    }

    public void refreshBlacklistTable() {
        if (npaiTable != null) {
            npaiTable.refresh();
        }
        this.dialogCache.refreshNpaiTab(storage.getSGBD());
    }

    public void refreshFolderTable() {
        if (folderBlacklistTable != null) {
            folderBlacklistTable.refresh();
        }
        this.dialogCache.refreshRedListTab(storage.getSGBD());
    }

    /**
     * Refreshes the global list grid and its count in DialogCache.
     */
    public void refreshGlobalTable() {
        if (globalBlacklistTable != null) {
            globalBlacklistTable.refresh();
        }
        this.dialogCache.refreshRedListSgbdTab(redListSource, storage.getSGBD());
    }

    public void refreshCampaignTable() {
        if (queueTable != null) {
            queueTable.refresh();
        }
    }

    public void refreshColumnsSelector() {
        if (reportTable != null) {
            reportTable.refresh();
        }
    }

    public JPopupMenu getFieldPopupMenu() {
        return lastSelectedContact;
    }

    /**
     * Sums sent, bounced, read, clicked and unsubscribed counts over the selected statistics rows
     * and draws five bars. Skipped while the grid refreshes or when the selection matches the last
     * one drawn; an empty selection zeroes the bars.
     */
    final void updateStatsChart() {
        if (!reportTable.isRefreshEnCours()) {
            HashMap statsMap = reportTable.getListSelectedRowIndexDatas();
            if (statsMap != null && statsMap.size() > 0) {
                boolean update = false;
                if (lastStatsMap == null) {
                    update = true;
                } else if (!lastStatsMap.equals(statsMap)) {
                    update = true;
                }
                if (update) {
                    int sent = 0;
                    int bounces = 0;
                    int read = 0;
                    int clicks = 0;
                    int unsubscribed = 0;
                    Iterator<Datas_2> iterator = statsMap.values().iterator();
                    while (iterator.hasNext()) {
                        Datas_2 datas_ = iterator.next();
                        sent += datas_.getData("Nb Sent").getInteger();
                        bounces += datas_.getData("HardBounces").getInteger() + datas_.getData("SoftBounces").getInteger();
                        read += datas_.getData("Nb Read").getInteger();
                        clicks += datas_.getData("RecipientsClic").getInteger();
                        unsubscribed += datas_.getData("Nb Desabonnement").getInteger();
                    }
                    // Delivered is sent minus hard and soft bounces.
                    Integer integer = sent;
                    Integer integer1 = sent - bounces;
                    Integer integer2 = read;
                    Integer integer3 = clicks;
                    Integer integer4 = unsubscribed;
                    // The axis top is 20% above the sent total.
                    final double yValue = (integer).floatValue() * 1.2;
                    int wait = 0;
                    // Waits up to 20 times 100 ms for attachChart on the JavaFX thread.
                    while (statsChart == null && wait++ < 20) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(CampaignPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if (statsChart != null) {
                        NumberAxis yAxis = (NumberAxis) statsChart.getYAxis();

                        // Tick unit: the top rounded down to its leading digit, divided by 5.
                        // Example: 1234 sent gives a top of 1480.8, a divisor of 1000 and ticks of
                        // (1480.8 - 480.8) / 5 = 200.
                        double divisor = 1, rest = yValue;
                        while (rest > 10) {
                            divisor *= 10;
                            rest /= 10;
                        }
                        yAxis.setTickUnit((yValue - (yValue % divisor)) / 5);
                        yAxis.setUpperBound(yValue);
                        // Each bar's extra value holds the sent total; the bar order is sent,
                        // delivered, read, clicked, unsubscribed, as createBarChart builds them.
                        XYChart.Series series = (XYChart.Series) statsChart.getData().get(0);
                        ((XYChart.Data) series.getData().get(0)).setYValue(integer);
                        ((XYChart.Data) series.getData().get(0)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(1)).setYValue(integer1);
                        ((XYChart.Data) series.getData().get(1)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(2)).setYValue(integer2);
                        ((XYChart.Data) series.getData().get(2)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(3)).setYValue(integer3);
                        ((XYChart.Data) series.getData().get(3)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(4)).setYValue(integer4);
                        ((XYChart.Data) series.getData().get(4)).setExtraValue((double) integer.intValue());
                    }
                    // The drawn selection becomes the baseline for the next change test.
                    lastStatsMap = statsMap;
                }
            } else {
                if (statsChart.getData() != null && statsChart.getData().size() > 0) {
                    XYChart.Series series = (XYChart.Series) statsChart.getData().get(0);
                    ((XYChart.Data) series.getData().get(0)).setYValue(0);
                    ((XYChart.Data) series.getData().get(0)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(1)).setYValue(0);
                    ((XYChart.Data) series.getData().get(1)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(2)).setYValue(0);
                    ((XYChart.Data) series.getData().get(2)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(3)).setYValue(0);
                    ((XYChart.Data) series.getData().get(3)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(4)).setYValue(0);
                    ((XYChart.Data) series.getData().get(4)).setExtraValue(0.0);
                }
                // Cleared so the next non-empty selection is drawn.
                lastStatsMap = null;
            }
        }
    }

    /**
     * Sets the bar color through the -fx-bar-fill style; null nodes are skipped.
     */
    private void setBarFill(final Node node, final String color) {
        if (node != null) {
            final String style = "-fx-bar-fill: " + color + ";";
            node.setStyle(style);
        }
    }

    /**
     * Creates a value label for a bar; TextNodeAttacher and ChartLabelUpdater follow the bar's
     * parent and bounds.
     */
    void attachBarLabel(final XYChart.Data data) {
        final Node node = data.getNode();
        final Text text = new Text(data.getYValue() + "");
        node.parentProperty().addListener(new TextNodeAttacher(this, text));
        node.boundsInParentProperty().addListener(new ChartLabelUpdater(this, data, text));
    }

    /**
     * Checks the message before sending. For a test the progress dialog gives the result; for a
     * real send the recipients are verified, and accepting the dialog clears a failure count. When
     * checks pass, any defect reported by MessageChecker blocks sending and is listed.
     */
    private boolean sendCampaign(boolean test) {
        boolean result = false;
        try {
            MessageChecker checker = new MessageChecker(ParamsAppliM4UClient.messageEnCoursStatic, storage, recipientsSource, test);
            checker.start();
            if (test) {
                result = new TaskProgressDialog(this, new TacheRun[]{checker}).initLayout();
            } else {
                int failedCount = RecipientVerificationTask.verifyRecipients(this, recipientsSource.getStructure(), ParamsAppliM4UClient.messageEnCoursStatic, storage, false, checker);
                if (failedCount > 0) {
                    if (new RecipientVerificationDialog(this, recipientsSource.getStructure(), campaign, storage, ParamsAppliM4UClient.messageEnCoursStatic, false, true).initLayout()) {
                        failedCount = 0;
                    }
                    reloadTables();
                }
                if (failedCount == 0) {
                    result = true;
                }
            }
            if (result) {
                // Defects are copied without duplicates; any defect turns the result false.
                List list = new ArrayList();
                this.addMissingItems(list, checker.getListeDefauts());
                if (list.size() > 0) {
                    new DefectListDialog(this, list).setVisible(true);
                    result = false;
                }
            }
        } catch (IOException | SQLException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }
        return result;
    }

    /**
     * Saves the message, validates the bound fields and, when checks pass, sends to the test
     * recipient or opens the real sender. The queue is refreshed after every validated attempt.
     */
    private void send(boolean test) {
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            try {
                if (ParamsAppliM4UClient.messageEnCoursStatic.isCampagneEmail()) {
                    saveHtmlContent();
                } else {
                    // SMS messages get their title trimmed.
                    ParamsAppliM4UClient.messageEnCoursStatic.titre.set(ParamsAppliM4UClient.messageEnCoursStatic.titre.get().trim());
                }
                saveCampaignFields();
                storage.getSGBD().update(campaign);
                if (this.formBindings.validateDatas()) {
                    Campagne message = this.currentCampaign();
                    if (message != null) {
                        storage.getSGBD().update(message);
                        if (sendCampaign(test)) {
                            if (test) {
                                // Without a recipient table the test receives a Destinataire built
                                // from 'test'.
                                new TestSendController(this, ParamsAppliM4UClient.messageEnCoursStatic, recipientsSource == null ? new Destinataire("test") : recipientsSource.getStructure(), storage, ParamsAppliM4UClient.messageEnCoursStatic.replyEmail.get()).send(campaign);
                            } else {
                                new MessageSender(this, campaign, storage).openAndSend(recipientsSource.getStructure());
                            }
                        }
                        queueTable.refresh();
                        // Asks other processes to refresh their follow-up displays.
                        if (interProcess != null) {
                            interProcess.dmdMajAffSuivis(false);
                        }
                    }
                }
            } catch (SQLException | IOException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    public void triggerAction() {
        this.openCampaignChooser();
    }

    /**
     * Appends the items missing from target: [A, B] plus [B, C] gives [A, B, C].
     */
    private void addMissingItems(List target, List source) {
        for (String item : (List<String>) source) {
            if (target.indexOf(item) == -1) {
                target.add(item);
            }
        }
    }

    /**
     * Builds the 'insert a field' submenu: recipient fields without the internal and tracking
     * ones, sorted case-insensitively, then four fixed tag entries. When menu is given, each field
     * is added to it too.
     */
    private JMenu buildInsertFieldMenu(JPopupMenu menu) {
        JMenu menu1 = new JMenu(Trd.getStrApp("InsererUnChamp"));
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && recipientsSource != null) {
            Datas_2 datasStructureCopy = recipientsSource.getStructure().getDatasStructureCopy();
            datasStructureCopy.removeData("Indice Auto", "Indice Import", "Domaine", "CampSent", "CampRec", "CampRead", "CampClic", "ComputerType", "Resend");
            List list = new ArrayList();
            for (Data<?> data : datasStructureCopy) {
                list.add(data.nom());
            }
            // Example: [email, Name, age] sorts to [age, email, Name].
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
            for (String item : (List<String>) list) {
                menu1.add(item).addActionListener(this);
                if (menu != null) {
                    menu.add(item).addActionListener(this);
                }
            }
            menu1.addSeparator();
        }
        menu1.add(Trd.getStrApp("BaliseDesabonnement")).addActionListener(this);
        menu1.add(Trd.getStrApp("BaliseDesabonnementDossier")).addActionListener(this);
        menu1.add(Trd.getStrApp("BaliseMessageEnLigne")).addActionListener(this);
        menu1.add(Trd.getStrApp("BaliseEnvoyerAUnAmi")).addActionListener(this);
        return menu1;
    }

    /**
     * Downloads the template package when the templates folder is missing and unzips it there. The
     * folder is created before the download, so later calls skip the download whatever its
     * outcome.
     */
    protected void downloadTemplates() {
        if (campaign != null) {
            String modelsPath = campaign.getMessagesPath() + Trd.getStrApp("RepModeles") + File.separator;
            if (!FileFct.dirExist(modelsPath)) {
                FileFct.createDirRecursive(modelsPath);
                try {
                    String tempFileName = FileFct.getCheminEtNomFichierTmp();
                    if (FileDownloadTask.fetchFile(this, Trd.getStrApp("MiseAJourM4U"), "https://templates.example/files/templatesV1" + Trd.trdDesktopApp().langue().toLowerCase() + ".zip", tempFileName)) {
                        Compress.ZipToFichiers(tempFileName, modelsPath, true, false);
                    }
                    FileFct.deleteFile(tempFileName);
                } catch (Exception ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    /**
     * Records the program version in the general parameters and, when the stored schema version is
     * older or test is set, runs SchemaUpdateTask with storage closed, reopens storage and,
     * outside tests, migrates the old database.
     */
    public void checkDatabase(boolean test) throws SQLException, IOException, ClassNotFoundException {
        if (storage != null && storage.getSGBD() != null && campaign != null) {
            // Mettre à jour la page de paramètres généraux
            if (!campaign.paramsGenerauxAppli.versionM4U.get().equals(ParamsGenerauxM4UClient.getVersionEtBuildM4U())) {
                campaign.paramsGenerauxAppli.versionM4U.set(ParamsGenerauxM4UClient.getVersionEtBuildM4U());
                try {
                    storage.getSGBD().update(campaign.paramsGenerauxAppli);
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }

            // Mettre à jour le schéma SQL
            if (campaign.paramsGenerauxAppli.versionSGBD.get() < ParamsGenerauxM4UClient.versionSGBDAppli() || test) {
                // The schema task runs with storage closed, and openStorage reopens it afterwards.
                storage.close();
                TacheRun task = new SchemaUpdateTask(storage, test);
                task.start();
                new TaskProgressDialog(this, false, new TacheRun[]{task}).initLayout();
                openStorage(false);
                if (!test) {
                    migrateEmailDatabase();
                }
            }
        }
    }

    /**
     * Opens storage on the remote connection when login stored one, otherwise on each configured
     * connection in turn, keeping the last. Returns true when one opened.
     */
    public Boolean openStorage(boolean test) throws SQLException, ClassNotFoundException {
        boolean result = false;
        if (connection != null) {
            storage = new ImportDao(connection, true);
            result = true;
        } else {
            Stockages configSet = new Stockages(ParamsAppliM4UClient.getCheminFichierParamsSGBD(), test, false);
            Iterator iterator = configSet.iterator();
            while (iterator.hasNext()) {
                Stockage_2 connection = (Stockage_2) iterator.next();
                storage = new ImportDao(connection, true);
                result = true;
            }
        }
        return result;
    }

    // ------------------------------ Tableau Test --------------------------

    private void clearTestTable() {
        if (previewSource != null) {
            previewSource.close();
            previewSource = null;
        }
        // An empty model replaces the rows, and the grid stays disabled until loadRecipientTable
        // fills it.
        previewTable.setModel(new DefaultTableModel());
        previewTable.setEnabled(false);
    }

    private void clearFiltersTable() {
        if (filtersTable != null) {
            filtersTable.close();
            filtersTable = null;
        }
        selectionTable.setModel(new DefaultTableModel());
    }

    private void clearRecipientTable() {
        if (recipientsSource != null) {
            recipientsSource.close();
            recipientsSource = null;
        }
        // Columns are removed before the model is replaced, then the grid and the search field are
        // disabled.
        recipientsTable.effaceColonnes();
        recipientsTable.setModel(new DefaultTableModel());
        recipientsTable.setEnabled(false);
        recipientSearchField.setEnabled(false);
    }

    final void clearFieldsTable() {
        if (structureSource != null) {
            structureSource.close();
            structureSource = null;
        }
        structureTable.setModel(new DefaultTableModel());
    }

    /**
     * Mets à jour l'affichage du corps du message,de l'expéditeur, de l'objet
     */
    private void updatePreviews() {
        String text;
        // The selected preview row becomes the recipient for personalization; with none selected
        // the placeholders are filled without a recipient.
        Datas_2 datas_ = previewTable.getSelectedDatas();
        Destinataire destinataire;
        if (datas_ != null) {
            destinataire = new Destinataire(previewSource.getStructure());
            destinataire.initVal(datas_);
        } else {
            destinataire = null;
        }
        text = ParamsAppliM4UClient.messageEnCoursStatic == null ? "" : MailMessage.remplaceChamp(destinataire, ParamsAppliM4UClient.messageEnCoursStatic.titre.get());
        // Email messages show the personalized subject; SMS messages blank it and the HTML
        // preview.
        if (ParamsAppliM4UClient.messageEnCoursStatic != null && ParamsAppliM4UClient.messageEnCoursStatic.isCampagneEmail()) {
            previewRecipientField.setText(text);
        } else {
            previewRecipientField.setText("");
            htmlPreview.setContent("", "");
        }

        // Mettre à jour l'aperçu
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            if (ParamsAppliM4UClient.messageEnCoursStatic.isMsgHtml.get()) {
                htmlPreview.setContent(personalizeWithLinks(destinataire, htmlEditor.getContent()), FileFct.extractDir(ParamsAppliM4UClient.messageEnCoursStatic.getCheminMsgHtml()));
            }
            if (ParamsAppliM4UClient.messageEnCoursStatic.isMsgTxt.get()) {
                previewTextPane.setText(personalizeWithPlainLinks(destinataire, textMessagePane.getText()));
            }
            // The SMS preview is set on the JavaFX thread once initSmsEditor has created its
            // label.
            if (ParamsAppliM4UClient.messageEnCoursStatic.isMsgSMS.get() && smsPreviewLabel != null) {
                Platform.runLater(() -> {
                    smsPreviewLabel.setText(personalizeText(destinataire, smsTextArea.getText()));
                });
            }
        }
    }


Timer pollTimer;
private JLabel headerLabel;
private JLabel captionLabel;
private JLabel noteLabel;
private JTextField senderField;
private JTextPane messagePane;
private BindingDatasGroup upperBinding;
private BindingDatasGroup lowerBinding;
private JPanel headerPanel;
private JPanel footerPanel;
private JScrollPane recipientsScroll;
private JScrollPane templatesScroll;
private JScrollPane foldersScroll;
private JScrollPane globalScroll;
private JScrollPane blacklistScroll;
private JScrollPane statsScroll;
private JScrollPane columnsScroll;



	/**
	 * Sets the proxy, shows the login dialog and exits when login fails or is cancelled; otherwise
	 * shows the splash frame and starts the login worker.
	 */
	public void startSession() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		applyProxySettings();
		RestLoginClientDesktop loginData=authenticate();
		if (loginData==null)
			System.exit(0);

		SplashFrame introDialog=new SplashFrame();
		introDialog.setVisible(true);
		startLoginWorker(loginData,introDialog);

	}




    /**
     * Builds the statistics select, newest first. Example: 'Status=5' gives ' where Status=5';
     * null or empty gives no where clause.
     */
    private String buildTrackingQuery(String whereClause) {
        String whereClause1 = "";
        if (whereClause != null)
            whereClause1 = whereClause;

        if (whereClause1.length() > 0)
            whereClause1 = " where " + whereClause1;
        return String.format("SELECT e.[Poste],e.[Date Heure] ,e.[Indice Dossier],e.[Dossier], e.[Message],e.[SMSMsg],e.[ContactListLabel],e.[Nb Destinataires],e.[Nb Sent], e.[Status],e.[Test],e.[Nb Read], e.[RecipientsClic], e.[NbLiensClic], e.[ForwardsDone], e.[Nb Desabonnement],e.[HardBounces],  e.[SoftBounces], e.[Complains], e.[Indice Suivi], e.[TrackingLiens], e.[ReadTracking], e.[Sender],e.[SenderEmail],e.[Reply Email] FROM [Ent_Suivis] e %s ORDER BY e.[Date Heure] desc", whereClause1);
    }

    /**
     * Stops the exchange task, closes storage and stops both timers.
     */
    public void shutdown() {
        if (connectionMonitor!=null)
            connectionMonitor.stopForce();
        storage.close();
        if (pollTimer!=null)
            pollTimer.stop();
        if (refreshTimer!=null)
            refreshTimer.stop();
    }

    /**
     * Reopens storage, forces the schema check with test set and restarts the timers.
     */
    public void restart() throws SQLException, IOException, ClassNotFoundException {
        openStorage(false);
        checkDatabase(true);
        if (pollTimer!=null)
            pollTimer.start();
        if (refreshTimer!=null)
            refreshTimer.start();
        // A new monitor replaces the one that shutdown stopped, as LoginUiRunnable starts it.
        if (connectionMonitor!=null) {
            connectionMonitor = new TacheEchangesASP(connection, false);
            connectionMonitor.start();
        }
    }

    // Removes the entries whose status is below 10 and whose date is less than six months (186 days) from today
    private void removeOldEntries(HashMap<Object, Datas_2> data) {
        Iterator<Map.Entry<Object, Datas_2>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Datas_2> entry = iterator.next();
            // Example: a running row dated 10 days ago is removed; a finished row is kept.
            if (entry.getValue().getData("Status").getInteger()<Routage.campagneTerminee && DateTimeFct.nbJoursEntre(new Date(),entry.getValue().getData("Date Heure").getDate())<6*31)
                iterator.remove();
        }
    }

    /**
     * Rebinds only the list combo to the message's list id.
     */
    private void rebindSelector() {
        if (ParamsAppliM4UClient.messageEnCoursStatic!=null) {
        formBindings.unbind();
        formBindings.bind(listComboBox,ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts,storage.getSGBD());
        // Binding sets the sender combo, whose listener would rebind again in the middle of this
        // bind; the flag keeps it out.
        ignoreChanges = true;
        formBindings.bind();
        ignoreChanges = false;
        }
    }

    private void removeDataListener(Data data) {
        if (propertyListener!=null)
            data.removePropertyChangeListener(propertyListener);
    }

    /**
     * The field holds only the most recent listener. Any earlier one must be removed through
     * removeDataListener before this call, or its reference is lost and it can no longer be detached.
     */
    private void addDataListener(Data p) {
        propertyListener=new PropertyChangeRefresher(this);
        p.addPropertyChangeListener(propertyListener);
    }

    // Converts the old Access database to H2, keeping the original file under a backup name
    private void migrateEmailDatabase() {
        // Only editions other than M4UENT migrate. The old file is renamed first, copied through a
        // temporary H2 backup and restored into the current storage.
        if (ParamsAppliM4UClient.versionM4U!=ParamsAppliM4UClient.VersionM4U.M4UENT) {
            String source=FileFct.getCheminAbsolu("../data/email.mdb");
            if (FileFct.fileExist(source)) {
                try {
                    String backup=source.replace("email.mdb","emailBackup-toH2.mdb");
                    new File(source).renameTo(new File(backup));
                    Stockage_2 access=new Stockage_2("", backup,"", "DB_PASSWORD", SGBD.TypeSGBD.Access,false,false);
                    String tempBackupFile = FileFct.getCheminEtNomFichierTmp();
                    DatabaseBackupTask.runBackup(this,tempBackupFile,access, SGBD.TypeSGBD.H2,false,false);
                    access.close();
                    RestoreDatabaseTask.restoreDatabase(this,tempBackupFile, storage,this);
                } catch (SQLException | ClassNotFoundException | IOException throwables) {
                    LoggerAppli.log(throwables);
                }
            }
        }
    }

    private void initChart() {
        // The JavaFX host takes the chart panel's current size.
        chartHostPanel =new JFXPanel();
        chartHostPanel.setSize(this.chartPanel.getSize());
        chartPanel.setLayout(new BorderLayout());
        chartPanel.add(chartHostPanel,BorderLayout.CENTER);
        // The chart scene is built later on the JavaFX thread. attachChart needs chartHostPanel to
        // exist already.
        Platform.runLater(new ChartAttachRunnable(this));
    }

    /**
     * Builds both SMS hosts once, the editor in the SMS tab and the preview in the SMS preview
     * panel, then queues initSmsEditor.
     */
    private void initSmsPanels() {
        if (this.htmlHostPanel ==null) {
            this.htmlHostPanel =new JFXPanel();
            this.htmlHostPanel.setSize(this.smsTabPanel.getWidth()- 50,550);
            this.smsTabPanel.setLayout(new BorderLayout());
            this.smsTabPanel.add(htmlHostPanel);

            this.previewHostPanel =new JFXPanel();
            // 369 by 520 matches the fixed size of smsPreviewLabel and the width of smsTextArea set
            // in initSmsEditor.
            this.previewHostPanel.setSize(369,520);
            this.previewSmsPanel.setLayout(new BorderLayout());
            this.previewSmsPanel.add(previewHostPanel);
            Platform.runLater(new SmsEditorInitRunnable(this));
        }

    }

    /**
     * Builds the chart and sets it as the scene of chartHostPanel.
     */
    final void attachChart() { statsChart =createBarChart();
        chartHostPanel.setScene(new Scene(statsChart)); }

    /**
     * Builds the SMS editor and preview scenes: the editor with its help box, and the preview
     * label of 369 by 520, both styled from dlgFPrincipale.css through their ids.
     */
    final void initSmsEditor() { smsPreviewLabel=new Label();
        smsPreviewLabel.setWrapText(true);

        smsPreviewLabel.setId("editTxtSMS");
        smsPreviewLabel.setMaxSize(369,520);
        smsPreviewLabel.setMinSize(369,520);

        statusLabel=new Label();
        statusLabel.setId("aideSMS");
        statusLabel.setWrapText(true);
        statusLabel.setMinWidth(300);
        statusLabel.setMaxWidth(500);
        statusLabel.setText(Trd.getStrApp("txtAideSMS"));
        // The editor is built with a limit of 512.
        smsTextArea =new LimitedTextArea(512);
        smsTextArea.setId("editTxtSMS");

        smsTextArea.setMinWidth(369);
        smsTextArea.setMaxWidth(369);
        smsTextArea.setWrapText(true);

        // Listeners on the editor's text and focus.
        smsTextArea.textProperty().addListener(new ValueChangeApplier(this));
        smsTextArea.focusedProperty().addListener(new BusyStateListener(this));

        VBox aide=new VBox();
        aide.setId("panelAide");
        HBox base=new HBox();
        base.setPadding(new javafx.geometry.Insets(15,15,15,15));

        base.getChildren().add(smsTextArea);
        base.setId("panelBase");

        BorderPane leftBox=new BorderPane();
        leftBox.setPadding( new javafx.geometry.Insets(5,5,80,20));

        Label titreAide=new Label(Trd.getStrApp("TitreAideSMS"));
        titreAide.setWrapText(true);
        titreAide.setMinWidth(300);
        titreAide.setId("titreAideSMS");

        leftBox.setCenter(aide);

        aide.getChildren().addAll(titreAide, statusLabel);


        base.getChildren().add(leftBox);

        Scene scene=new Scene(base);
        scene.getStylesheets().add(getClass().getResource("/Ressources/dlgFPrincipale.css").toExternalForm());
        htmlHostPanel.setScene(scene);

        HBox base1=new HBox();
        base1.setPadding(new javafx.geometry.Insets(15,15,15,15));

        base1.getChildren().add(this.smsPreviewLabel);
        base1.setId("panelBase");

        Scene scene1=new Scene(base1);
        scene1.getStylesheets().add(getClass().getResource("/Ressources/dlgFPrincipale.css").toExternalForm());
        previewHostPanel.setScene(scene1);
    }

    /**
     * Creates the five-bar chart with a fixed y axis whose bounds updateStatsChart sets. Every bar
     * starts at 0.
     */
    private BarChart createBarChart() {


        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setMinorTickCount(0);
        // Auto-ranging is off because updateStatsChart sets the upper bound and the tick unit
        // itself.
        yAxis.setAutoRanging(false);
        ObservableList<XYChart.Data<String,Number>> data=FXCollections.observableArrayList();
        ObservableList<XYChart.Series<String,Number>> bdata=FXCollections.observableArrayList();
        data.add(new XYChart.Data<>(Trd.getStrApp("Envoyés"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Aboutis"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Lecteurs"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Cliqueurs"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Désabonnés"), 0));
        for (XYChart.Data<String,Number> xYData : data) {
            xYData.setExtraValue(0.0);
            // Bar nodes exist only once the chart lays out; NodeSelectionListener reacts when a
            // node is set.
            xYData.nodeProperty().addListener(new NodeSelectionListener(this, xYData));
        }

        XYChart.Series<String,Number> series1=new XYChart.Series<String,Number>(data);

        bdata.add(series1);

        BarChart<String,Number> bc =
                new BarChart<String,Number>(xAxis,yAxis,bdata);

        // Nodes can still be null at this point; setBarFill skips them.
        setBarFill(data.get(0).getNode(),"#f26522");
        setBarFill(data.get(1).getNode(),"#fff200");
        setBarFill(data.get(2).getNode(),"#39b54a");
        setBarFill(data.get(3).getNode(),"#0072bc");
        setBarFill(data.get(4).getNode(),"#8560a8");
        bc.setLegendVisible(false);
        bc.setAnimated(true);
        return bc;
    }



    /**
     * Shows 'select a list' and returns false when no recipient table is open.
     */
    private boolean checkListSelected() {
        boolean result=true;
        if (recipientsSource ==null) {
            result=false;
            MessageBox.showMessage(this, Trd.getStrApp("SelectionnezListe"));
        }
        return result;
    }


    /**
     * For email messages an empty reply address hides the reply field and blanks its label.
     */
    private void updateReplyLabel() {
        if (ParamsAppliM4UClient.messageEnCoursStatic!=null && ParamsAppliM4UClient.messageEnCoursStatic.isCampagneEmail()) {
            boolean emptyEmail= StringFct.isNullOrEmpty(ParamsAppliM4UClient.messageEnCoursStatic.replyEmail);
            replyToLabel.setText(emptyEmail ?" ": Trd.getStrApp("RepondreA"));
            replyToField.setVisible(!emptyEmail);
        }
    }

    @SneakyThrows
    final void initializeView() throws MalformedURLException, SQLException {
        creditUrlLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (Trd.trdDesktopApp().langue().equals(new Locale("fr").getLanguage()))
            try {
                this.htmlEditor.loadInterfaceLanguageFile(this.getClass().getResource("/Ressources/french-htmleditor-translation.txt").toURI().toURL().toString());
            }catch(URISyntaxException exception) {LoggerAppli.log(exception); }
        this.rebuildContextMenus();
        this.refreshGlobalTable();
        this.loadSuivis();
        this.loadDomains();
        locks=storage.getVerrousAppli();
        // Locks left by this station are deleted and timed-out locks released.
        locks.isCampagneMessageEncoursEnCoursDEnvoiOuSuspendu(this);
        locks.deleteVerrousMessagesDeCePoste();
        locks.deverrouilleVerrousEnTimeout();
        // Each search field filters its grid on Email.
        this.recipientsTable.addFiltre(storage.getSGBD(), "Email", recipientSearchField);
        this.globalBlacklistTable.addFiltre(storage.getSGBD(), "Email", globalBlacklistSearchField);
        this.folderBlacklistTable.addFiltre(storage.getSGBD(), "Email", folderBlacklistSearchField);
        this.npaiTable.addFiltre(storage.getSGBD(), "Email", npaiSearchField);
        creditBindings =new BindingDatasGroup();
        creditBindings.bind(this.creditsValueLabel, campaign.paramsGenerauxAppli.soldeCreditsEmail);
        creditBindings.refresh();
        this.createPreviewView();
        this.initChart();
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }




    private void storeConnection(RestLoginClientDesktop loginResult) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        CampaignPanel.connection = ComM4UClientWS.getStockageASP(loginResult);
    }


    /**
     * Shows the login dialog and returns null for a failed login. A licence ending in 'R' selects
     * the M4UENT edition and stores the remote connection when the database is remote; any other
     * licence selects M4UPRO.
     */
    public RestLoginClientDesktop authenticate() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        RestLoginClientDesktop loginData = null;

        LoginDialog dlg=new LoginDialog(null);
        loginData = dlg.showLogin();

        if (loginData != null) {
            if (loginData.loginOK) {
                if (StringFct.isNotNullOrEmpty(loginData.licence)) {
                    if (loginData.licence.endsWith("R")) {
                        ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UENT;
                        if (loginData.databaseASP) {
                            storeConnection(loginData);
                        }
                    } else {ParamsAppliM4UClient.versionM4U = ParamsAppliM4UClient.VersionM4U.M4UPRO;}
                }

            } else {
                loginData=null;
            }
        }
        return loginData;
    }

    private void startLoginWorker(RestLoginClientDesktop loginData, SplashFrame introDialog) {
        LoginThread runnable=new LoginThread(this,loginData,introDialog);
        runnable.start();
    }

    /**
     * JavaFX counterpart of buildInsertFieldMenu for the SMS editor: same fields in the same
     * order, and each item inserts its bracketed name.
     */
    final ContextMenu createDatasContextMenu() { ContextMenu contextMenu=new ContextMenu();
        if (ParamsAppliM4UClient.messageEnCoursStatic!=null && recipientsSource !=null) {
            Datas_2 list=recipientsSource.getStructure().getDatasStructureCopy();
            list.removeData("Indice Auto", "Indice Import", "Domaine", "CampSent", "CampRec", "CampRead", "CampClic", "ComputerType", "Resend");
            List<String> labels=new ArrayList<String>();
            for (Data p : list) {
                labels.add(p.nom());
            } Collections.sort(labels,String.CASE_INSENSITIVE_ORDER);
            for (String s : labels) {
                MenuItem item=new MenuItem(s);
                item.setOnAction(new BracketInsertHandler(this,s));
                (contextMenu).getItems().add(item);
            }
        }
        return contextMenu;
    }

    /**
     * Waits up to 100 one-second sleeps for the load thread; an interrupt is logged and the wait
     * continues.
     */
    private void waitForLoadThread() {
        int i=0;
        while (loadThread!=null && loadThread.isAlive() && i++<100)
            try {
                Thread.sleep(1000);
            } catch (InterruptedException throwables) {
                LoggerAppli.log( throwables);
            }
    }

    /**
     * Drops unknown names from the saved statistics columns: 'Poste,Foo,Status' with no Foo field
     * becomes 'Poste,Status'.
     */
    private void filterValidColumns() {
        if (StringFct.isNotNullOrEmpty(campaign.statsFieldsList.get())) {
            String statField= campaign.statsFieldsList.get();
            ArrayList<String> list = new ArrayList<>();
            for (String s : statField.split(",")) {
                if (DB.ROUTAGE.getData(s) != null)
                    list.add(s);
            }
            campaign.statsFieldsList.set(String.join(",",list));
        }
    }
    /**
     * Returns the saved column list, or the default list when the saved one is empty.
     */
    String getColumnsList() {
        return StringFct.isNullOrEmpty(campaign.statsFieldsList.get()) ?"Poste,Date Heure,Dossier,Message,SMSMsg,ContactListLabel,Nb Destinataires,Nb Sent,Status,Nb Read,RecipientsClic,NbLiensClic,ForwardsDone,Nb Desabonnement,HardBounces,Complains,TrackingLiens,ReadTracking,Sender,SenderEmail,Reply Email": campaign.statsFieldsList.get();
    }

    /**
     * Stores an empty string when the columns equal the default list, so the default is used next
     * time.
     */
    private void saveColumns() {
        String columns=String.join(",",reportTable.getListeNomColonnes());
        campaign.statsFieldsList.set(columns.equals("Poste,Date Heure,Dossier,Message,SMSMsg,ContactListLabel,Nb Destinataires,Nb Sent,Status,Nb Read,RecipientsClic,NbLiensClic,ForwardsDone,Nb Desabonnement,HardBounces,Complains,TrackingLiens,ReadTracking,Sender,SenderEmail,Reply Email") ?"":columns);
    }

    /**
     * Builds the column menu of the statistics header: four optional columns as checkboxes,
     * checked when the column list names them. Empty without a message and a recipient table.
     */
    final JPopupMenu createColumnsMenu() {
        JPopupMenu list=new JPopupMenu(Trd.getStrApp("Afficher Colonnes"));
        if (ParamsAppliM4UClient.messageEnCoursStatic!=null &&recipientsSource !=null) {
            recipientsSource.getStructure().getDatasStructureCopy().removeData("Indice Auto", "Indice Import", "Domaine", "CampSent", "CampRec", "CampRead", "CampClic", "ComputerType", "Resend");
            String[] labels=new String[]{DB.ROUTAGE.idDossier.nom(),DB.ROUTAGE.test.nom(),DB.ROUTAGE.softBounces.nom(),DB.ROUTAGE.idRoutage.nom()};

            String s=this.getColumnsList();
            for (String s1 : labels) {
                Data p=DB.ROUTAGE.getData(s1);

                JCheckBoxMenuItem menuItem=new JCheckBoxMenuItem(p.getLibelle(),s.contains(s1));
                menuItem.setName(p.nom());
                menuItem.addActionListener(new ColumnMenuItemListener(this));
                list.add(menuItem);
            }
        }
        return list;
    }

    /**
     * Shows only the columns named in the saved or default list.
     */
    final void applyColumns() {
        reportTable.showColonnes(getColumnsList().split(","));
    }
}
