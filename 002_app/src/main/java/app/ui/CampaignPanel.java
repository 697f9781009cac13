package app.ui;

import Langues.Trd;

import Datas.Data;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Encodage;
import Datas.ListeRouge;

import com.btr.proxy.search.ProxySearch;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import javafx.embed.swing.JFXPanel;
import javafx.scene.chart.BarChart;
import javafx.scene.control.Label;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;

/**
 * Campaign editing window. The show* methods attach or detach content tabs in detailTabs and
 * logTabs based on the current message: HTML file, text version, or non-email form. The load*
 * methods replace the database-backed tables behind the grids, and each closes the previous table
 * first.
 */
public class CampaignPanel extends ResizableFrame implements ActionListener {
    Timer refreshTimer;
    Timer statusTimer;
    Stockage.DataStore storage = null;
    Datas.Parameters campaign;
    private Datas.Entry primaryEntry;
    private Datas.Entry secondaryEntry;
    private DatasTableSGBD dataTable;
    private DatasTableSGBD mainTable;
    DatasTableSGBD campaignTable2;
    private DatasTableSGBD recipientTable;
    private DatasTableSGBD attachmentsTable2;
    private DatasTableSGBD redListSource;
    private DatasTableSGBD linksTable;
    private DatasTableSGBD bouncesSource;
    private DatasTableSGBD domainsTable = null;
    private DatasTableSGBD domainsTable2;
    private DatasTableSGBD filtersTable;
    /**
     * Last-modified time of the HTML file opened in the editor. It stays -1 until showDocument
     * opens one.
     */
    private long pageId = -1L;
    private String currentFile = "";
    private String htmlContent;
    private String htmlSourceSnapshot;
    DialogCache campaignRefresher;
    private Appli.CounterUpdater actionHandler;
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
    Appli.ConnectionMonitor appContext;
    /**
     * Filter SQL recorded by the first full refreshData after a campaign table load. Null means no
     * baseline has been recorded yet.
     */
    private String lastFilterSql;
    Datas_2 currentFolder = null;
    /**
     * True only while refreshCurrentTab is updating the preview. A finally block resets it.
     */
    boolean refreshingPreview = false;
    String searchText = "";
    private boolean filterApplied = false;
    private int lastSelectedIndex;
    private JFXPanel chartHostPanel;
    private BarChart statsChart;
    private Process previewProcess = null;
    int pendingCount = 0;
    private PropertyChangeListener propertyListener = null;
    private boolean firstDisplay = true;
    private Appli.CampaignLocks dialogGuard;
    private JFXPanel htmlHostPanel;
    LimitedTextArea editorController;
    private Label statusLabel;
    private JFXPanel previewHostPanel;
    private Label editLabel;
    Appli.InterProcessRequest recordLoader;
    private Thread workerThread = null;
    private ContentView importer;
    int selectedRow = -1;
    static Stockage.ConnectionHolder connection;
    private JLabel htmlFileLabel;
    private JLabel textFileLabel;
    private JLabel sizeLabel;
    private JLabel dateLabel;
    private JTextField searchField;
    private JLabel infoLabel;
    private JLabel senderLabel;
    private JTextField emailField;
    private JTextPane previewPane;
    private JLabel hintLabel;
    private JLabel balanceLabel;
    private JLabel countLabel;
    private ImageToggleLabel abandonButton;
    private ImageToggleLabel listAddButton;
    private ImageToggleLabel domainAddButton;
    private ImageToggleLabel listTemplate;
    private ImageToggleLabel npaiAddButton;
    private ImageToggleLabel folderAddButton;
    private ImageToggleLabel blacklistAddButton;
    private ImageToggleLabel attachmentAddButton;
    private ImageToggleLabel structureAddButton;
    private ImageToggleLabel listCancelImportButton;
    private ImageToggleLabel domainCancelImportButton;
    private ImageToggleLabel npaiCancelImportButton;
    private ImageToggleLabel folderCancelImportButton;
    private ImageToggleLabel blacklistCancelImportButton;
    private ImageToggleLabel previewIconButton;
    private ImageToggleLabel creationButton;
    private ImageToggleLabel detailButton;
    private ImageToggleLabel listClearButton;
    private ImageToggleLabel domainClearButton;
    private ImageToggleLabel npaiClearButton;
    private ImageToggleLabel folderClearButton;
    private ImageToggleLabel blacklistClearButton;
    private ImageToggleLabel listTemplateB;
    private ImageToggleLabel reportExportButton;
    private ImageToggleLabel listExportButton;
    private ImageToggleLabel domainExportButton;
    private ImageToggleLabel htmlExportButton;
    private ImageToggleLabel npaiExportButton;
    private ImageToggleLabel folderExportButton;
    private ImageToggleLabel blacklistExportButton;
    private ImageToggleLabel closeButton;
    private ImageToggleLabel filterButton;
    private ImageToggleLabel listImportButton;
    private ImageToggleLabel domainImportButton;
    private ImageToggleLabel htmlImportButton;
    private ImageToggleLabel npaiImportButton;
    private ImageToggleLabel folderImportButton;
    private ImageToggleLabel blacklistImportButton;
    private ImageToggleLabel htmlImportUrlButton;
    private ImageToggleLabel listModifyButton;
    private ImageToggleLabel domainModifyButton;
    private ImageToggleLabel creationModifyButton;
    private ImageToggleLabel npaiModifyButton;
    private ImageToggleLabel folderModifyButton;
    private ImageToggleLabel blacklistModifyButton;
    private ImageToggleLabel structureModifyButton;
    private ImageToggleLabel htmlEditorOpenButton;
    private ImageToggleLabel settingsButton;
    private ImageToggleLabel pauseButton;
    private ImageToggleLabel planningButton;
    private ImageToggleLabel minimizeButton;
    private ImageToggleLabel reissueButton;
    private ImageToggleLabel resumeButton;
    private ImageToggleLabel txtSelectButton;
    private ImageToggleLabel openCampaignButton;
    private ImageToggleLabel htmlSelectButton;
    private ImageToggleLabel recipientsButton;
    private ImageToggleLabel sendButton;
    private ImageToggleLabel listTemplateE;
    private ImageToggleLabel listTemplateF;
    private ImageToggleLabel startButton;
    private ImageToggleLabel detailDeleteButton;
    private ImageToggleLabel listDeleteButton;
    private ImageToggleLabel domainDeleteButton;
    private ImageToggleLabel minusButton;
    private ImageToggleLabel creationDeleteButton;
    private ImageToggleLabel npaiDeleteButton;
    private ImageToggleLabel folderDeleteButton;
    private ImageToggleLabel blacklistDeleteButton;
    private ImageToggleLabel attachmentDeleteButton;
    private ImageToggleLabel structureDeleteButton;
    private ImageToggleLabel testButton;
    private ImageToggleLabel listVerifyButton;
    private ImageToggleLabel checkButton;
    private JCheckBox customFieldsCheckBox;
    private JCheckBox duplicatesCheckBox;
    private JCheckBox onlineImagesCheckBox;
    private JComboBox listSelectComboBox;
    private JCheckBox emailCheckBox;
    private JCheckBox messageTextCheckBox;
    private JCheckBox analyticsCheckBox;
    private JCheckBox bounceCheckBox;
    private JCheckBox complaintCheckBox;
    private DatasTable followUpPane;
    private DatasTable attachmentsTable;
    DatasTable columnsSelector;
    DatasTable campaignPane;
    DatasTable recipientPane;
    DatasTable domainTable;
    DatasTable filtersTable2;
    DatasTable globalTable;
    DatasTable folderTable;
    DatasTable blacklistTable;
    private DatasTable fieldsTable;
    private JTextField fromField;
    private JTextField filterField;
    private JTextField linkField;
    private JTextField nameField;
    private JTextField globalSearchField;
    private JTextField companyField;
    private JTextField blacklistSearchField;
    private JTextField replyField;
    private JTextField emailField2;
    private JTextField contactField;
    private JTextField valueField;
    HTMLEditor htmlEditor;
    private JTextPane htmlTextPane;
    private JLabel messageSizeTitleLabel;
    private JLabel dateFieldLabel;
    private JLabel emailLabel;
    private JLabel linkLabel;
    private JLabel emailsLabel;
    private JLabel duplicatesLabel;
    private JLabel forwardLabel;
    private JLabel customFieldsLabel;
    private JLabel unsubscribeTagLabel;
    private JPanel launchPanel;
    private JPanel contentLeftBarPanel;
    private JPanel bottomBarPanel;
    private JPanel txtSelectPanel;
    private JPanel structureButtonsPanel;
    private JPanel npaiButtonsPanel;
    private JPanel folderButtonsPanel;
    private JPanel blacklistButtonsPanel;
    private JPanel domainButtonsPanel;
    private JPanel senderPanel;
    private JPanel listPanel;
    private JPanel filterPanel;
    private JPanel attachmentButtonsPanel;
    private JPanel attachmentPreviewPanel;
    private JPanel listButtonsPanel;
    private JPanel editorPanel;
    private JPanel folderSearchPanel;
    private JPanel chartHolder;
    private JPanel blacklistSearchPanel;
    private JPanel optionsPanel;
    private JScrollPane htmlTextScrollPane;
    private JScrollPane attachmentsScrollPane;
    private JScrollPane listSelectScrollPane;
    private JScrollPane previewTextScrollPane;
    private JScrollPane listScroll;
    private JScrollPane structureScrollPane;
    private JScrollPane globalScrollPane;
    private JScrollPane domainScrollPane;
    private JScrollPane blacklistScrollPane;
    private JScrollPane detailScroll;
    private JScrollPane folderScrollPane;
    private JScrollPane followUpScrollPane;
    private JSeparator verticalSeparator1;
    private JSeparator verticalSeparator2;
    private JComboBox senderBox;
    private JList journalList;
    private JPanel htmlEditorPanel;
    private JPanel chartArea;
    private ImagePanel headerImage;
    private ImagePanel footerImage;
    private JPanel editorTab;
    private JPanel contactsPanel;
    private JPanel contactsTab;
    private JPanel textPanel;
    private JPanel previewHtmlPanel;
    private JPanel htmlPanel;
    private JPanel previewTextPanel;
    private JPanel formPanel;
    private JPanel emailPanel;
    private JScrollPane reportScrollPane;
    private JScrollPane logScrollPane;
    private JPanel listTabPanel;
    private JPanel bodyPanel;
    private JPanel recipientsPanel;
    private JPanel journalPanel;
    private JPanel domainsPanel;
    private JPanel centerPanel;
    private JPanel folderListPanel;
    private JPanel htmlTab;
    private JPanel campaignTab;
    private JPanel bottomPanel;
    private JTabbedPane mainTabs;
    private JPanel attachmentsPanel;
    private DetachableTabbedPane logTabs;
    private JPanel editorContainer;
    private JPanel contactsContainer;
    private JTabbedPane journalTabs;
    private DetachableTabbedPane detailTabs;
    private JTabbedPane settingsTabs;
    private JLabel fromLabel;
    private JLabel replyLabel;
    private JLabel companyLabel;
    private JLabel analyticsLabel;
    private JLabel complaintsLabel;
    private JLabel linkTrackingLabel;
    private JLabel bouncesLabel;
    private JLabel tagsLabel;

    /**
     * Loads the current message's HTML file into the editor. With no message it returns early
     * without reattaching tabs. When the message is not an email or does not use an HTML file, the
     * HTML tabs are detached. With forceDownload, a 404 from the server download still ensures a
     * local file exists before the existence check.
     */
    public void showDocument(boolean forceDownload) {
        String filePath;
        Datas.Message2 record = campaign.getCurrentMessage();
        // Cleared first so a skipped or failed load never leaves the previous message's HTML
        // behind.
        htmlContent = "";
        if (record != null) {
            if (!record.isEmail() || !(boolean) record.useHtmlFile.get()) {
                detailTabs.detachTab(editorTab);
                logTabs.detachTab(htmlPanel);
                htmlEditor.setContent_("");
                return;
            }
            filePath = record.getHtmlFilePath();
        } else {
            htmlEditor.setContent_("");
            return;
        }
        // The download runs only when forceDownload is set and the HTML is on the server. This
        // call passes 0, while showText passes 1 for the text file.
        if (forceDownload && record.isHtmlOnServer() && new Com.LicenceClient(campaign).downloadCampaignZip(record, 0) == 404) {
            MessageFiles.createHtmlFileIfMissing(filePath);
        }
        if (app.util.FileUtils.exists(filePath)) {
            try {
                htmlEditor.setVisible(true);
                // Holds the file's modification time at the moment it was opened.
                pageId = app.util.FileUtils.lastModified(filePath);
                htmlEditor.openFile(app.util.FileUtils.toFile(filePath).toURL());
                htmlEditor.setImageCustomBrowsableComponent(new ImageChooserBrowser(this));
                currentFile = filePath;
                htmlContent = htmlEditor.getContent();
                // When the editor yields nothing from the URL, the raw bytes are decoded with the
                // detected encoding and pushed in directly. htmlContent is then read back from the
                // editor so it matches what the editor holds.
                if (tools.StringUtils.isNullOrEmpty(htmlContent)) {
                    Encodage detectedEncoding = Encodage.detect(app.util.FileUtils.readRaw(filePath));
                    String decodedContent = app.util.FileUtils.readText(filePath, detectedEncoding);
                    htmlEditor.setContent_(decodedContent);
                    htmlContent = htmlEditor.getContent();
                }
                // The encoding stored on the record is detected from the editor's content, not
                // from the file bytes.
                Encodage contentEncoding = Encodage.detect(htmlContent);
                record.encoding = contentEncoding;
                htmlFileLabel.setForeground(Color.BLACK);
                // Only a blank subject is replaced. The <title> text has CR and LF removed so the
                // subject stays on one line.
                if (((String) record.subject.get()).trim().isEmpty()) {
                    String title = tools.StringUtils.between(htmlContent, "<title>", "</title>").replace("\r", "").replace("\n", "");
                    record.subject.set(title);
                }
            } catch (IOException ex) {
                logging.ErrorReporter.report(ex);
            }
        } else {
            // For a missing file the tabs are still reattached below, showing a hidden editor and
            // a red file label.
            DialogHelper.showDialog(this, Trd.getStrAppFormat("Le fichier %s n'existe pas", filePath), 0);
            htmlEditor.setVisible(false);
            htmlFileLabel.setForeground(Color.RED);
            htmlEditor.setContent_("");
        }
        // Reached both when the file was opened and when it is missing.
        detailTabs.reattachTab(editorTab, 0);
        logTabs.reattachTab(htmlPanel, 0);
    }

    /**
     * Text-version counterpart of showDocument. The text file is always read as UTF-8, with no
     * encoding detection.
     */
    public void showText() {
        Datas.Message2 record = campaign.getCurrentMessage();
        htmlSourceSnapshot = "";
        htmlTextPane.setText("");
        if (record != null && record.hasTextVersion() && record.isEmail()) {
            // Places the contacts tab at the current position of attachmentsPanel, just in front
            // of it.
            detailTabs.reattachTab(contactsTab, detailTabs.indexOfComponent(attachmentsPanel));
            logTabs.reattachTab(previewTextPanel, 1);
            // Unlike showDocument, no forceDownload flag gates this download. A 404 leaves an
            // empty text file in place.
            if (record.isTextOnServer() && new Com.LicenceClient(campaign).downloadCampaignZip(record, 1) == 404) {
                MessageFiles.createEmptyFileIfMissing(record.getTextFilePath());
            }
            if (app.util.FileUtils.exists(record.getTextFilePath())) {
                htmlTextPane.setVisible(true);
                try {
                    htmlSourceSnapshot = app.util.FileUtils.readText(record.getTextFilePath(), new Encodage("utf-8"));
                    htmlTextPane.setText(htmlSourceSnapshot);
                    textFileLabel.setForeground(Color.BLACK);
                } catch (IOException ex) {
                    logging.ErrorReporter.report(ex);
                }
            } else {
                htmlTextPane.setText("");
                htmlTextPane.setVisible(false);
                textFileLabel.setForeground(Color.RED);
            }
        } else {
            detailTabs.detachTab(contactsTab);
            logTabs.detachTab(previewTextPanel);
        }
    }

    /**
     * Non-email messages get the contacts and form tabs at index 0. A null message detaches them,
     * the same as an email does.
     */
    public void showFormPanel() {
        Datas.Message2 record = campaign.getCurrentMessage();
        if (record != null && !record.isEmail()) {
            detailTabs.reattachTab(contactsPanel, 0);
            logTabs.reattachTab(formPanel, 0);
            initSmsPanels();
        } else {
            detailTabs.detachTab(contactsPanel);
            logTabs.detachTab(formPanel);
        }
    }

    /**
     * Rebuilds campaignTable2 for the message. The old table is closed and nulled first. A null
     * message, or a missing table that is not virtual, therefore leaves it null, and that clears
     * the recipient and structure grids below.
     */
    public void loadCampaignTable(Datas.Message2 mailMessage) {
        try {
            if (campaignTable2 != null) {
                campaignTable2.close();
                campaignTable2 = null;
            }
            if (mailMessage != null) {
                String tableName = mailMessage.getTableName(false);
                if (mailMessage.isVirtualTable() || storage.getDatabase().tableExists(tableName)) {
                    String selectSql = mailMessage.buildFilter(storage.getDatabase().getStructure(tableName, false), false, null, true, false, null);
                    campaignTable2 = storage.openTable(tableName, selectSql, false);
                    // Resets the baseline so the next refreshData(true) records this table's
                    // filter rather than comparing against the previous one's.
                    lastFilterSql = null;
                    Data emailField = campaignTable2.getStructure().getData("Email");
                    if (emailField != null) {
                        emailField.setValidator(new Datas.EmailValidator(false, false));
                    }
                    Data phoneField = campaignTable2.getStructure().getData("MobilePhone");
                    if (phoneField != null) {
                        phoneField.setValidator(new Datas.PhoneValidator(false));
                        phoneField.setLibelle(Trd.getStrApp("MobilePhone"));
                    }
                    String[] headerNames = {
                            "CampSent", "CampRec", "CampRead", "CampClic"
                    };
                    for (String col : headerNames) {
                        Data fieldData = campaignTable2.getStructure().getData(col);
                        if (fieldData != null) {
                            fieldData.setLibelle(Trd.getStrApp(fieldData.getLibelle()));
                        }
                    }
                    if (!campaignPane.isEnabled()) {
                        campaignPane.setEnabled(true);
                    }
                    if (!campaignPane.isVisible()) {
                        campaignPane.setVisible(true);
                    }
                    if (!nameField.isEnabled()) {
                        nameField.setEnabled(true);
                    }
                    // Drops internal columns, then removes and re-adds the four counter columns so
                    // each appears once, at the end. For example, [Email, CampSent, Nom] becomes
                    // [Email, Nom, CampSent, CampRec, CampRead, CampClic].
                    ArrayList valueList = campaignTable2.getStructure().getListeNomData();
                    valueList.removeAll(Arrays.asList("Indice Auto", "Indice Import", "Domaine", "ComputerType", "Resend"));
                    valueList.removeAll(Arrays.asList(headerNames));
                    valueList.addAll(Arrays.asList(headerNames));
                    campaignPane.setDatasWithColumns(campaignTable2, Trd.trdDesktopApp().locale(), valueList);
                    // 2 is the value of ListSelectionModel.MULTIPLE_INTERVAL_SELECTION.
                    campaignPane.setSelectionMode(2);
                    campaignPane.setColumnWidth("CampSent", 15);
                    campaignPane.setColumnWidth("CampRec", 18);
                    campaignPane.setColumnWidth("CampRead", 15);
                    campaignPane.setColumnWidth("CampClic", 15);
                    campaignPane.setColumnWidth("ComputerType", 20);
                    TableColumn phoneCol = campaignPane.findColumn("MobilePhone");
                    phoneCol.setCellRenderer(new TranslatedCellRenderer());
                    phoneCol.setCellEditor(new TranslatedCellEditor());
                    // The counter columns cannot be sorted.
                    campaignPane.setColumnsSortable(false, headerNames);
                    campaignPane.getModel().addTableModelListener(new RowCountListener3(this));
                }
            }
            if (campaignTable2 == null) {
                clearRecipientTable();
                clearTableD();
            }
            // Passing false skips the filter comparison, so only the tab refreshes run.
            refreshData(false);
        } catch (SQLException | IOException ex) {
            logging.ErrorReporter.report(ex);
        }
    }

    /**
     * Depends on campaignTable2, because the filter is built from its structure, so
     * loadCampaignTable must run first. With no campaign table the test grid is cleared instead.
     */
    public void loadRecipientTable(Datas.Message2 mailMessage) {
        try {
            if (recipientTable != null) {
                recipientTable.close();
            }
            if (mailMessage != null && campaignTable2 != null) {
                String selectSql = mailMessage.buildFilter(campaignTable2.getStructure(), false, null, true, false, null);
                recipientTable = storage.openTable(mailMessage.getTableName(false), selectSql, true);
                if (!recipientPane.isEnabled()) {
                    recipientPane.setEnabled(true);
                }
                if (!recipientPane.isVisible()) {
                    recipientPane.setVisible(true);
                }
                recipientPane.setDatasWithLocale(recipientTable, Trd.trdDesktopApp().locale());
                // The recipient view hides the internal and tracking-counter columns that the
                // campaign view keeps.
                recipientPane.hideColumns("Indice Auto", "Indice Import", "Domaine", "CampClic", "CampSent", "CampRec", "CampRead", "ComputerType", "Resend");
                recipientPane.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
            } else {
                clearTestTable();
            }
        } catch (SQLException | IOException ex) {
            logging.ErrorReporter.report(ex);
        }
    }

    // Mode 2 uses the system proxy; mode 1 uses the proxy configured in the parameters.
    public void applyProxySettings() {
        // A null campaign also falls through to the system proxy. Mode 1 with an empty host
        // changes nothing, and so does any mode other than 1 or 2; the current proxy settings stay
        // in place.
        if (campaign != null && (int) campaign.proxyMode.get() != 2) {
            if ((int) campaign.proxyMode.get() == 1 && !tools.StringUtils.isNullOrEmpty((String) campaign.proxyHost.get())) {
                Referential.WebUtils.setProxy((String) campaign.proxyHost.get(), (int) campaign.proxyPort.get(), (String) campaign.proxyUser.get(), (String) campaign.proxyPassword.get());
            }
        } else {
            ProxySelector.setDefault(ProxySearch.getDefaultProxySearch().getProxySelector());
        }
    }

    /**
     * Always refreshes the recipient tab and the current tab. With refreshAll and the M4UENT
     * edition, the current folder's filter is compared to the baseline from the last table load. A
     * different filter calls clearFilter.
     */
    public void refreshData(boolean refreshAll) {
        campaignRefresher.refreshDestinataireTab();
        if (Datas.Parameters.currentFolder != null && campaignTable2 != null && refreshAll) {
            try {
                String selectSql = Datas.Parameters.currentFolder.buildFilter(campaignTable2.getStructure(), false, null, false, false, null);
                if (Datas.Parameters.currentFolder != null && Datas.Parameters.edition == Datas.Edition.M4UENT) {
                    if (lastFilterSql == null) {
                        lastFilterSql = selectSql;
                    } else if (!lastFilterSql.equals(selectSql)) {
                        clearFilter();
                    }
                }
            } catch (SQLException ex) {
                logging.ErrorReporter.report(ex);
            }
        }
        refreshCurrentTab(true);
    }

    /**
     * Shows the field definitions for the message's table. The regular structure index is tried
     * first, then the import one. When neither exists, the grid is cleared. SQLException
     * propagates to the caller.
     */
    public void loadStructureTable(Datas.Message2 mailMessage) throws SQLException {
        String tableName = mailMessage.getTableName(false);
        Integer structureIndex = storage.findStructureIndex(tableName);
        if (structureIndex == null) {
            structureIndex = storage.findImportStructureIndex(tableName);
        }
        if (structureIndex == null) {
            clearTableD();
        } else {
            Datas.TableFieldDescriptor fieldDesc;
            if (!fieldsTable.isVisible()) {
                fieldsTable.setVisible(true);
            }
            if (!fieldsTable.isEnabled()) {
                fieldsTable.enable(true);
            }
            // For index 7 this gives "[Indice Structure Table]=7".
            String selectSql = String.format("[Indice Structure Table]=%d", structureIndex);
            if (domainsTable != null) {
                domainsTable.close();
            }
            fieldDesc = new Datas.TableFieldDescriptor();
            Trd.traductionDesktopApp(fieldDesc);
            domainsTable = new DatasTableSGBD(fieldDesc, storage.getDatabase(), selectSql);
            // Type codes are shown through the field-type lookup.
            domainsTable.getStructure().getData("Type").setHashMapLookup(Datas.Lookups.fieldTypes);
            fieldsTable.setDatasWithLocale(domainsTable, Trd.trdDesktopApp().locale());
            fieldsTable.setColumnWidth("Type", 18);
            fieldsTable.setColumnWidth("Obligatoire", 14);
            fieldsTable.hideColumns("Indice Structure Table");
            // fieldsTable outlives each domainsTable, so the double-click listener is added only
            // once.
            if (rowMouseListener == null) {
                fieldsTable.addMouseListener(rowMouseListener = new DoubleClickEditListener(this));
            }
        }
    }

    public DatasTableSGBD getMainTable() {
        return linksTable;
    }

    public DatasTableSGBD getSecondaryTable() {
        return bouncesSource;
    }

    /**
     * Reloads the red list grid with entries whose IdDossier is 0, newest first.
     */
    public void loadRedList() throws SQLException {
        if (redListSource != null) {
            redListSource.close();
        }
        redListSource = new DatasTableSGBD(new ListeRouge(), storage.getDatabase(), "[IdDossier]=0 order by [Date] DESC");
        redListSource.setTableName("ListeRouge");
        Data emailData = redListSource.getStructure().getData("Email");
        if (emailData != null) {
            emailData.setValidator(new Datas.EmailValidator(false, false));
        }
        Data phoneData = redListSource.getStructure().getData("MobilePhone");
        if (phoneData != null) {
            phoneData.setValidator(new Datas.PhoneValidator(false));
            phoneData.setLibelle(Trd.getStrApp("MobilePhone"));
        }
        globalTable.setDatasWithColumns(redListSource, Trd.trdDesktopApp().locale(), Arrays.asList("Date", "Email", "MobilePhone", "Indice Message"));
        // The Date order comes only from the query's ORDER BY, because the column cannot be
        // re-sorted.
        globalTable.setColumnsSortable(false, new String[]{"Date"});
        // Titles are positional and follow the column list above, so "Indice Message" gets the
        // translated "Campagne" title.
        globalTable.setHeaderTitles("Date", "Email", Trd.getStrApp("MobilePhone"), Trd.getStrApp("Campagne"));
        TableColumn phoneCol = globalTable.findColumn("MobilePhone");
        phoneCol.setCellRenderer(new TranslatedCellRenderer());
        phoneCol.setCellEditor(new TranslatedCellEditor());
        globalTable.setSelectionMode(2);
        globalTable.getModel().addTableModelListener(new TableRowCountListener(this));
        campaignRefresher.refreshRedListTableTab(globalTable);
    }

    /**
     * Acts only when the campaign tab and the HTML preview panel are both selected. Otherwise
     * nothing refreshes.
     */
    public void refreshCurrentTab(boolean reload) {
        if (mainTabs.getSelectedComponent() == campaignTab) {
            if (detailTabs.getSelectedComponent() == previewHtmlPanel) {
                try {
                    // Set before loading so code triggered during the reload can tell a preview
                    // refresh is running. The finally block clears it even when an error occurs.
                    refreshingPreview = true;
                    if (Datas.Parameters.currentFolder != null) {
                        if ((boolean) Datas.Parameters.currentFolder.useHtmlFile.get() && (((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument())).getBase() == null) {
                            app.util.FileUtils.toFile(Datas.Parameters.currentFolder.getHtmlFilePath()).toURL();
                        }
                        // A missing recipient table is loaded. An existing one only gets its
                        // selection restored.
                        if (reload) {
                            if (recipientTable == null) {
                                loadRecipientTable(Datas.Parameters.currentFolder);
                            } else {
                                recipientPane.restoreSelection();
                            }
                        }
                    }
                    updatePreviews();
                } catch (MalformedURLException ex) {
                    logging.ErrorReporter.report(ex);
                } finally {
                    refreshingPreview = false;
                }
            }
        }
    }

    /**
     * The selection is restored after the data refresh so it applies to the reloaded rows.
     */
    public void reloadTables() {
        refreshData(true);
        campaignPane.restoreSelection();
    }

    /**
     * Loads follow-up rows whose Status is below 10, oldest first, into the follow-up grid.
     */
    private void loadSuivis() {
        try {
            if (dataTable != null) {
                dataTable.close();
            }
            String query = "SELECT e.[Poste], e.[Date Heure] ,e.[Dossier], e.[Message], e.[SMSMsg],e.[ToSent], e.[Nb Sent] ,e.[Status],e.[Test],e.[Sender], e.[SenderEmail], e.[Reply Email], e.[TrackingLiens], e.[ReadTracking], e.[Indice Suivi] FROM [Ent_Suivis] e    WHERE e.[Status] < 10 ORDER BY e.[Date Heure]" ;
            // Query-based table. setRowClass below gives its rows the FollowUpRecord type before
            // the grid is bound.
            dataTable = new DatasTableSGBD(storage.getDatabase(), query, true);
            dataTable.setRowClass(Datas.FollowUpRecord.class);
            followUpPane.setDatasWithLocale(dataTable, Trd.trdDesktopApp().locale());
            followUpPane.setColumnRenderer("Status", new LookupCellRenderer(Datas.Lookups.followUpStatuses));
            followUpPane.hideColumns("Indice Suivi");
            followUpPane.setColumnWidth("Poste", 15);
            followUpPane.setColumnWidth("SMSMsg", 6);
            followUpPane.setColumnWidth("ReadTracking", 17);
            // Fourteen positional titles cover the fifteen selected columns, because Indice Suivi
            // is last and hidden. A new column must go before it in the query and get a title at
            // the same position.
            followUpPane.setHeaderTitles(Trd.getStrApp("Poste"), Trd.getStrApp("DateHeure"), Trd.getStrApp("Dossier"), Trd.getStrApp("Message"), "SMS", Trd.getStrApp("Destinataires"), Trd.getStrApp("Envoyes"), Trd.getStrApp("Statut"), Trd.getStrApp("Test"), Trd.getStrApp("Expediteur"), Trd.getStrApp("CompteEmail"), Trd.getStrApp("Reply Email"), Trd.getStrApp("TrackingLiens"), Trd.getStrApp("TrackingLectures"));
        } catch (SQLException ex) {
            logging.ErrorReporter.report(ex);
        }
    }
}
