/*
 * Builds and runs a modal settings dialog: initLayout creates each tab and wires controls to
 * handlers, init attaches the parent's storage and loads the email-account grid, and showSettings
 * fills, shows and then saves the form. Most controls are bound through formBinder to
 * settingsCopy, a copy of the saved settings, and on acceptance that copy is written through the
 * storage before the saved object is refreshed. Which database and proxy tabs appear depends on
 * the extra-options checkbox, the edition and the database state. A language or SGBD change sets
 * restartRequired, which closes the application once the dialog is accepted.
 */
package app.ui;

import Appli.ApplisClients;
import Appli.FileDownloadTask;
import Appli.MainClientDesktop;
import Appli.ConnectionCheckTask;

import Datas.BindingDatasGroup;
import Datas.DatasEmailM4U;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;

import IHM.BpRollover;
import IHM.DataGrid;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;
import IHM.PanelImage;
import IHM.TabbedPane;

import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.Stockage_2;

import Langues.Trd;
import syslog.LoggerAppli;
import Internet.InternetFct;
import Lib.FileFct;
import Lib.OS;
import Lib.StringFct;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.xml.transform.TransformerException;

/**
 * Settings window
 *
 */
public class SettingsDialog extends DlgEditDatas {

    /** The parent frame */
    private final CampaignPanel parent;

    /** Mechanism for binding form controls to variables and handling validation */
    private BindingDatasGroup formBinder;

    /** Object representing settings saved in database */
    ParamsAppliM4UClient settings;

    /** Object representing settings currently modified in the form, before saving */
    ParamsAppliM4UClient settingsCopy;

    /** The connection to the database */
    Stockage_2 database;

    /** SGBD connection settings edited in the database tab */
    private ImportDao sgbdConfig;

    /** Flag indicating whether application restart is required, after settings change */
    private boolean restartRequired = false;

    private boolean configChanged = false;

    /**
     * Database-backed model behind the email-account grid. It is created by loadEmailTable only
     * when storage and its SGBD exist, so it stays null otherwise. closeDialog closes it on both
     * OK and Cancel.
     */
    private DatasTableSGBD emailTableModel;


    /**
     * Constructor
     * @param parent parent frame
     */
    public SettingsDialog(CampaignPanel parent) {
        // The order matters. initLayout must run before init, because init hands the OK and Cancel
        // buttons to the base class and fills emailTable and telemaintenanceLabel, all of which
        // initLayout creates.
        super(parent);
        initLayout();
        // parent is assigned after initLayout but before init, because init reads
        // parent.getStorage() and would fail on a null parent.
        this.parent = parent;
        init();
        // The layout is packed a second time here because init replaced the maintenance label text
        // after initLayout's own pack, which can change its preferred size.
        pack();
    }


    /**
     * Setup dialog
     */
    @Override
    protected void init() {
        // The base-class fields bpOK and bpCancel are pointed at the buttons built in initLayout
        // before super.init() runs.
        bpOK = confirmButton;
        bpCancel = cancelButton;
        super.init();

        // This overrides the DISPOSE_ON_CLOSE set in initLayout, because init runs later. Closing
        // the window frame therefore does nothing, and the dialog ends only through the OK or
        // Cancel handlers, both of which go through closeDialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The storage is taken once here. Backup, restore, the email-account dialogs and
        // showSettings all reuse this reference, and several of them also test it for null.
        database = parent.getStorage();
        try { // load email accounts
            // A failure to load the accounts is only logged, so the dialog still opens, with the
            // grid left as initLayout built it.
            loadEmailTable();
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        // The label gets link-styled HTML with an empty href so that it looks clickable.
        // onTeamViewerClick opens a fixed URL and never reads this text, unlike the website and
        // support labels, whose URL is parsed from their own HTML.
        telemaintenanceLabel.setText("<html><a href=\"\">" + Trd.getStrApp("Télémaintenance") + "</a></html>");
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initLayout() {

        // Every component is constructed first. The GroupLayout blocks below refer to many of them
        // at once, so all of them must exist before any layout is built.
        proxyModeGroup = new javax.swing.ButtonGroup();
        tabbedPane = new TabbedPane();
        infoTabPanel = new javax.swing.JPanel();
        licencePanel = new javax.swing.JPanel();
        licenceLabel = new javax.swing.JLabel();
        licenceField = new javax.swing.JTextField();
        languageLabel = new javax.swing.JLabel();
        languageComboBox = new javax.swing.JComboBox();
        versionPanel = new javax.swing.JPanel();
        aboutPanel = new javax.swing.JPanel();
        versionLabel = new javax.swing.JLabel();
        supportLinkLabel = new javax.swing.JLabel();
        copyrightLabel = new javax.swing.JLabel();
        versionAvailableLabel = new javax.swing.JLabel();
        updateButton = new BpRollover();
        websiteLabel = new javax.swing.JLabel();
        telemaintenanceLabel = new javax.swing.JLabel();
        logoPanel = new PanelImage();
        sendTabPanel = new javax.swing.JPanel();
        sendPanel = new javax.swing.JPanel();
        timedSendDelayField = new javax.swing.JTextField();
        timedUnitComboBox = new javax.swing.JComboBox();
        timedSendCheckBox = new javax.swing.JCheckBox();
        timedSendLabel = new javax.swing.JLabel();
        delayLabel = new javax.swing.JLabel();
        delayMinutesField = new javax.swing.JTextField();
        minutesLabel = new javax.swing.JLabel();
        accountTabPanel = new javax.swing.JPanel();
        accountPanel = new javax.swing.JPanel();
        emailScrollPane = new javax.swing.JScrollPane();
        emailTable = new DataGrid();
        addButton = new BpRollover();
        modifyButton = new BpRollover();
        deleteButton = new BpRollover();
        accountInfoPanel = new javax.swing.JPanel();
        accountInfoLabel = new javax.swing.JLabel();
        proxyPanel = new javax.swing.JPanel();
        noProxyRadio = new javax.swing.JRadioButton();
        autoProxyRadio = new javax.swing.JRadioButton();
        manualProxyRadio = new javax.swing.JRadioButton();
        proxyHttpPanel = new javax.swing.JPanel();
        proxyUserField = new javax.swing.JTextField();
        proxyHostField = new javax.swing.JTextField();
        proxyPasswordField = new javax.swing.JPasswordField();
        authTypeComboBox = new javax.swing.JComboBox();
        authLabel = new javax.swing.JLabel();
        proxyServerLabel = new javax.swing.JLabel();
        portLabel = new javax.swing.JLabel();
        proxyPasswordLabel = new javax.swing.JLabel();
        proxyPortField = new javax.swing.JTextField();
        proxyUserLabel = new javax.swing.JLabel();
        sgbdTabPanel = new javax.swing.JPanel();
        sgbdPropertiesPanel = new javax.swing.JPanel();
        sgbdTypeLabel = new javax.swing.JLabel();
        sgbdTypeComboBox = new javax.swing.JComboBox();
        hostLabel = new javax.swing.JLabel();
        sgbdHostField = new javax.swing.JTextField();
        sslCheckBox = new javax.swing.JCheckBox();
        sgbdDatabaseLabel = new javax.swing.JLabel();
        sgbdDatabaseField = new javax.swing.JTextField();
        browseDbButton = new javax.swing.JButton();
        sgbdUserLabel = new javax.swing.JLabel();
        sgbdUserField = new javax.swing.JTextField();
        sgbdPasswordLabel = new javax.swing.JLabel();
        sgbdPasswordField = new javax.swing.JPasswordField();
        testButton = new BpRollover();
        integrityButton = new BpRollover();
        maintenancePanel = new javax.swing.JPanel();
        backupButton = new BpRollover();
        restoreButton = new BpRollover();
        messageTabPanel = new javax.swing.JPanel();
        editorPathLabel = new javax.swing.JLabel();
        editorPathField = new javax.swing.JTextField();
        messagesBrowseButton = new BpRollover();
        unsubscribePageLabel = new javax.swing.JLabel();
        unsubscribePageField = new javax.swing.JTextField();
        unsubscribeTagLabel = new javax.swing.JLabel();
        unsubscribeTagField = new javax.swing.JTextField();
        messagesDirLabel = new javax.swing.JLabel();
        messagesDirField = new javax.swing.JTextField();
        browseButton = new BpRollover();
        initButton = new BpRollover();
        editorDisabledLabel = new javax.swing.JLabel();
        editorDisabledCheckBox = new javax.swing.JCheckBox();
        viewMessageLabel = new javax.swing.JLabel();
        viewMessageTagField = new javax.swing.JTextField();
        sendToFriendLabel = new javax.swing.JLabel();
        sendToFriendTagField = new javax.swing.JTextField();
        recipientsLabel = new javax.swing.JLabel();
        recipientsCheckBox = new javax.swing.JCheckBox();
        htmlPathLabel = new javax.swing.JLabel();
        htmlPathCheckBox = new javax.swing.JCheckBox();
        analyticsLabel = new javax.swing.JLabel();
        googleAnalyticsCheckBox = new javax.swing.JCheckBox();
        readTrackingLabel = new javax.swing.JLabel();
        trackLinksCheckBox = new javax.swing.JCheckBox();
        linkTrackingLabel = new javax.swing.JLabel();
        trackReadsCheckBox = new javax.swing.JCheckBox();
        generalPanel = new javax.swing.JPanel();
        autoDeleteCheckBox = new javax.swing.JCheckBox();
        autoDeleteLabel = new javax.swing.JLabel();
        afterLabel = new javax.swing.JLabel();
        daysLabel = new javax.swing.JLabel();
        retentionSpinner = new javax.swing.JSpinner();
        confirmButton = new BpRollover();
        cancelButton = new BpRollover();
        extraOptionsCheckBox = new javax.swing.JCheckBox();

        // init replaces this close operation after initLayout returns. See the setting made there.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Trd.getStrApp("Parametres"));
        // Modality makes setVisible(true) in showSettings block until the dialog is hidden. The
        // save logic after that call therefore runs only once the user has closed the dialog.
        setModal(true);
        setResizable(false);

        // These maximum sizes act as hints for GroupLayout. The final size comes from the pack()
        // calls, which use preferred sizes.
        tabbedPane.setMaximumSize(new java.awt.Dimension(843, 486));

        infoTabPanel.setMaximumSize(new java.awt.Dimension(655, 432));

        licencePanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("Licence")));
        licencePanel.setMaximumSize(new java.awt.Dimension(635, 93));

        licenceLabel.setText(Trd.getStrApp("Licence"));

        licenceField.setBorder(BorderFactory.createEtchedBorder());

        languageLabel.setText("Langue");

        languageComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        languageComboBox.setBorder(null);
        // Each selection change in the language combo runs onLanguageChanged, which compares the
        // bound language with the running one to decide whether a restart is needed.
        languageComboBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        onLanguageChanged(evt);
                    }
                });

        // With GroupLayout, every component added to a panel must appear in both the horizontal
        // group and the vertical group. A control added to only one of them makes layout fail at
        // runtime, so edit both groups together.
        GroupLayout licenceLayout = new GroupLayout(licencePanel);
        licencePanel.setLayout(licenceLayout);
        licenceLayout.setHorizontalGroup(
                licenceLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(licenceLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(licenceLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(licenceLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addComponent(languageLabel, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(licenceLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(languageComboBox, javax.swing.GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                .addComponent(licenceField, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        licenceLayout.setVerticalGroup(
                licenceLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(licenceLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(licenceLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(licenceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(licenceLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(licenceLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(languageComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(languageLabel))
                .addGap(55, 55, 55))
        );

        versionPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("Version")));
        versionPanel.setMaximumSize(new java.awt.Dimension(635, 296));

        aboutPanel.setMaximumSize(new java.awt.Dimension(259, 230));

        versionLabel.setFont(new java.awt.Font("Tahoma", 0, 18));
        versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        versionLabel.setText("jLabel10");

        supportLinkLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // showSettings overwrites this text with the configured support link before the dialog is
        // shown. The click handler parses the URL out of whatever HTML the label holds at that
        // moment.
        supportLinkLabel.setText("<html><a href=\"http://www.examplesoft.example\">examplesoft.example</a></html>");
        // The action runs on mousePressed, so it fires as soon as the button goes down, before any
        // release.
        supportLinkLabel.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onSupportLinkClick(evt);
                    }
                });

        copyrightLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        copyrightLabel.setText("Copyright Examplesoft 2002-2020");

        versionAvailableLabel.setHorizontalAlignment(SwingConstants.CENTER);
        versionAvailableLabel.setText("version dispo");

        // The update button starts out visible. updateVersionInfo then shows it only when the
        // remote version text differs from the running version.
        updateButton.setText(Trd.getStrApp("MiseAJourM4U"));
        updateButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        updateButton.setIconTextGap(0);
        updateButton.setRacineNomRessource("btn");
        updateButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onUpdateClick(evt);
                    }
                });

        websiteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        websiteLabel.setText("url site web");
        // The website URL is read back from this label's HTML on click. showSettings sets the real
        // text from ParamsAppliM4UClient.getWebsiteLink().
        websiteLabel.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onWebsiteLinkClick(evt);
                    }
                });

        telemaintenanceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        telemaintenanceLabel.setText("url telemaintenace");
        // A press on this label runs onTeamViewerClick, which opens its own fixed address.
        telemaintenanceLabel.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onTeamViewerClick(evt);
                    }
                });

        GroupLayout aboutLayout = new GroupLayout(aboutPanel);
        aboutPanel.setLayout(aboutLayout);
        aboutLayout.setHorizontalGroup(
                aboutLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(aboutLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(aboutLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(versionLabel, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addComponent(versionAvailableLabel)
                .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
                .addComponent(copyrightLabel)
                .addComponent(supportLinkLabel, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                .addComponent(websiteLabel, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                .addComponent(telemaintenanceLabel, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        aboutLayout.setVerticalGroup(
                aboutLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(aboutLayout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(versionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(copyrightLabel)
                .addGap(26, 26, 26)
                .addComponent(websiteLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(supportLinkLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(telemaintenanceLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(versionAvailableLabel)
                .addGap(20, 20, 20)
                .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        logoPanel.setFocusCycleRoot(true);
        logoPanel.setMaximumSize(new java.awt.Dimension(142, 67));
        logoPanel.setMinimumSize(new java.awt.Dimension(142, 67));
        // The logo image is loaded by name. The logo layout below reserves a 210 by 73 area for
        // it, which matches its preferred size.
        logoPanel.setNomImage("logo.png");
        logoPanel.setOpaque(false);
        logoPanel.setPreferredSize(new java.awt.Dimension(210, 73));

        // The panel contains no children. Its GroupLayout uses only gaps, which give it a minimum
        // of 0 and a preferred size of 210 by 73.
        GroupLayout logoLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoLayout);
        logoLayout.setHorizontalGroup(
                logoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 210, Short.MAX_VALUE)
        );
        logoLayout.setVerticalGroup(
                logoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 73, Short.MAX_VALUE)
        );

        GroupLayout versionLayout = new GroupLayout(versionPanel);
        versionPanel.setLayout(versionLayout);
        versionLayout.setHorizontalGroup(
                versionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(versionLayout.createSequentialGroup()
                .addGap(205, 205, 205)
                .addComponent(aboutPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(214, Short.MAX_VALUE))
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, versionLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(246, 246, 246))
        );
        versionLayout.setVerticalGroup(
                versionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(versionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(aboutPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout infoTabLayout = new GroupLayout(infoTabPanel);
        infoTabPanel.setLayout(infoTabLayout);
        infoTabLayout.setHorizontalGroup(
                infoTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(infoTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(infoTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(licencePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(versionPanel, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        infoTabLayout.setVerticalGroup(
                infoTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, infoTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(licencePanel, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(versionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(34, 34, 34))
        );

        // Tabs appear in the order they are added: Informations, Envoi, CompteEmail, Securite,
        // BaseDeDonnees, Message and the general tab. Tabs that showTabPanel re-adds later are
        // appended at the end, because tabbedPane.getTabCount() is passed as the index.
        tabbedPane.addTab(Trd.getStrApp("Informations"), infoTabPanel);

        sendTabPanel.setMaximumSize(new java.awt.Dimension(656, 433));

        sendPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), Trd.getStrApp("Parametres")));
        sendPanel.setMaximumSize(new java.awt.Dimension(645, 61));

        timedSendDelayField.setHorizontalAlignment(SwingConstants.RIGHT);
        timedSendDelayField.setText("10000");
        timedSendDelayField.setBorder(BorderFactory.createEtchedBorder());
        // A JTextField fires actionPerformed when Enter is pressed in it. This handler only
        // re-applies the checkbox-driven visibility of the rate fields.
        timedSendDelayField.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        updateTimedSendFieldsOnAction(evt);
                    }
                });

        timedUnitComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        timedUnitComboBox.setBorder(null);

        timedSendCheckBox.setMargin(new Insets(2, 4, 2, 2));
        timedSendCheckBox.setPreferredSize(new java.awt.Dimension(23, 24));
        // Toggling the checkbox shows or hides the rate value and its unit together.
        timedSendCheckBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        updateTimedSendFields(evt);
                    }
                });

        timedSendLabel.setText("Cadencement");
        timedSendLabel.setPreferredSize(new java.awt.Dimension(66, 18));

        delayLabel.setText("Envoi diff\u00e9r\u00e9");

        delayMinutesField.setHorizontalAlignment(SwingConstants.RIGHT);
        delayMinutesField.setText("0");
        delayMinutesField.setBorder(BorderFactory.createEtchedBorder());
        delayMinutesField.setMinimumSize(new java.awt.Dimension(34, 18));
        delayMinutesField.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        onDelayMinutesAction(evt);
                    }
                });

        minutesLabel.setText("minutes");

        GroupLayout sendLayout = new GroupLayout(sendPanel);
        sendPanel.setLayout(sendLayout);
        sendLayout.setHorizontalGroup(
                sendLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sendLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sendLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sendLayout.createSequentialGroup()
                .addComponent(timedSendLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(70, 70, 70)
                .addComponent(timedSendCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(sendLayout.createSequentialGroup()
                .addComponent(delayLabel)
                .addGap(72, 72, 72)
                .addComponent(delayMinutesField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addGroup(sendLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(sendLayout.createSequentialGroup()
                .addComponent(timedSendDelayField, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timedUnitComboBox, 0, 292, Short.MAX_VALUE)
                .addContainerGap(162, Short.MAX_VALUE))
                .addGroup(sendLayout.createSequentialGroup()
                .addComponent(minutesLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        sendLayout.setVerticalGroup(
                sendLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sendLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sendLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addGroup(sendLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(timedUnitComboBox)
                .addComponent(timedSendDelayField))
                .addComponent(timedSendCheckBox, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addComponent(timedSendLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(8, 8, 8)
                .addGroup(sendLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(delayLabel)
                .addComponent(delayMinutesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(minutesLabel))
                .addContainerGap())
        );

        GroupLayout sendTabLayout = new GroupLayout(sendTabPanel);
        sendTabPanel.setLayout(sendTabLayout);
        sendTabLayout.setHorizontalGroup(
                sendTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sendTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sendPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap(21, Short.MAX_VALUE))
        );
        sendTabLayout.setVerticalGroup(
                sendTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sendTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sendPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(424, Short.MAX_VALUE))
        );

        // This sets the name that accessibility tools report for the send panel, separately from
        // its visible titled border.
        sendPanel.getAccessibleContext().setAccessibleName("<Parametres>");

        // The send tab holds the timed-send rate and the deferred-send minutes. showSettings binds
        // both to settingsCopy.
        tabbedPane.addTab(Trd.getStrApp("Envoi"), sendTabPanel);

        emailTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        // The grid sits in a scroll pane, so rows beyond the visible height scroll instead of
        // enlarging the tab.
        emailScrollPane.setViewportView(emailTable);

        addButton.setText(Trd.getStrApp("Ajout"));
        addButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        addButton.setIconTextGap(0);
        addButton.setRacineNomRessource("btn");
        // Add, modify and delete act on emailTable. Add and modify open EmailAccountDialog, and
        // delete asks the grid itself to remove the selected row.
        addButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onAddEmailAccountClick(evt);
                    }
                });

        modifyButton.setText(Trd.getStrApp("Modification"));
        modifyButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        modifyButton.setIconTextGap(0);
        modifyButton.setRacineNomRessource("btn");
        modifyButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onEditEmailAccountClick(evt);
                    }
                });

        deleteButton.setText(Trd.getStrApp("Suppression"));
        deleteButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        deleteButton.setIconTextGap(0);
        deleteButton.setRacineNomRessource("btn");
        deleteButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onDeleteEmailAccountClick(evt);
                    }
                });

        accountInfoPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("Info")));

        accountInfoLabel.setText(Trd.getStrApp("InfoParamPanelCompteEmail"));

        GroupLayout accountInfoLayout = new GroupLayout(accountInfoPanel);
        accountInfoPanel.setLayout(accountInfoLayout);
        accountInfoLayout.setHorizontalGroup(
                accountInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(accountInfoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(accountInfoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        accountInfoLayout.setVerticalGroup(
                accountInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(accountInfoLabel, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
        );

        GroupLayout accountLayout = new GroupLayout(accountPanel);
        accountPanel.setLayout(accountLayout);
        // The three buttons sit in one row and the info panel spans the full width. The scroll
        // pane occupies a separate vertical band at the top, with 301 pixels of space reserved
        // above the buttons.
        accountLayout.setHorizontalGroup(
                accountLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, accountLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(modifyButton, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(341, Short.MAX_VALUE))
                .addComponent(accountInfoPanel, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(accountLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(accountLayout.createSequentialGroup()
                .addComponent(emailScrollPane, GroupLayout.DEFAULT_SIZE, 719, Short.MAX_VALUE)
                .addGap(0, 0, 0)))
        );
        accountLayout.setVerticalGroup(
                accountLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, accountLayout.createSequentialGroup()
                .addContainerGap(301, Short.MAX_VALUE)
                .addGroup(accountLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(modifyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(accountInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
                .addGroup(accountLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(accountLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(emailScrollPane, GroupLayout.PREFERRED_SIZE, 284, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(54, Short.MAX_VALUE)))
        );

        GroupLayout accountTabLayout = new GroupLayout(accountTabPanel);
        accountTabPanel.setLayout(accountTabLayout);
        accountTabLayout.setHorizontalGroup(
                accountTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(accountTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(accountPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        accountTabLayout.setVerticalGroup(
                accountTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(accountTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(accountPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The email-account tab is always added, but its grid is filled only when storage was
        // available in init.
        tabbedPane.addTab(Trd.getStrApp("CompteEmail"), accountTabPanel);

        proxyPanel.setBorder(BorderFactory.createTitledBorder("Proxy"));
        proxyPanel.setMaximumSize(new java.awt.Dimension(838, 458));

        // The button group keeps at most one proxy mode selected. noProxyRadio is the default
        // until showSettings selects the radio that matches the stored proxyDetect code.
        proxyModeGroup.add(noProxyRadio);
        noProxyRadio.setSelected(true);
        noProxyRadio.setText("Aucun");

        proxyModeGroup.add(autoProxyRadio);
        autoProxyRadio.setText("D\u00e9tection automatique");

        proxyModeGroup.add(manualProxyRadio);
        manualProxyRadio.setText("Configuration manuelle");
        // A ChangeListener fires on any model change of this radio, including the deselection that
        // happens when another radio in the group is chosen. The manual proxy fields are therefore
        // hidden again as soon as the radio loses the selection.
        manualProxyRadio.addChangeListener(
                new javax.swing.event.ChangeListener() {
                    public void stateChanged(javax.swing.event.ChangeEvent evt) {
                        updateProxyFields(evt);
                    }
                });

        proxyHttpPanel.setBorder(BorderFactory.createTitledBorder("HTTP"));

        proxyUserField.setBorder(BorderFactory.createEtchedBorder());

        proxyHostField.setBorder(BorderFactory.createEtchedBorder());

        proxyPasswordField.setText("jPasswordField1");
        proxyPasswordField.setBorder(BorderFactory.createEtchedBorder());

        authTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Basic", "NTLM"}));
        authTypeComboBox.setBorder(null);

        authLabel.setText("Authentification");

        proxyServerLabel.setText("Serveur proxy");

        portLabel.setText("Port");

        proxyPasswordLabel.setText("Mot de passe");

        proxyPortField.setText("jTextField4");
        proxyPortField.setBorder(BorderFactory.createEtchedBorder());

        proxyUserLabel.setText("Utilisateur");

        GroupLayout proxyHttpLayout = new GroupLayout(proxyHttpPanel);
        proxyHttpPanel.setLayout(proxyHttpLayout);
        proxyHttpLayout.setHorizontalGroup(
                proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(proxyHttpLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(proxyUserLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(proxyPasswordLabel)
                .addComponent(authLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(proxyServerLabel))
                .addGap(25, 25, 25)
                .addGroup(proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(proxyHttpLayout.createSequentialGroup()
                .addComponent(proxyHostField, GroupLayout.PREFERRED_SIZE, 321, GroupLayout.PREFERRED_SIZE)
                .addGap(64, 64, 64)
                .addComponent(portLabel)
                .addGap(10, 10, 10)
                .addComponent(proxyPortField, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
                .addComponent(authTypeComboBox, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                .addComponent(proxyUserField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                .addComponent(proxyPasswordField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE))
                .addGap(74, 74, 74))
        );
        proxyHttpLayout.setVerticalGroup(
                proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(proxyHttpLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(authLabel)
                .addGroup(proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(proxyHttpLayout.createSequentialGroup()
                .addComponent(authTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(7, 7, 7)
                .addGroup(proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(proxyHostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(proxyServerLabel)
                .addComponent(portLabel)
                .addComponent(proxyPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(proxyHttpLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(proxyUserLabel)
                .addComponent(proxyUserField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(proxyPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(proxyPasswordLabel)))
                .addContainerGap())
        );

        GroupLayout proxyLayout = new GroupLayout(proxyPanel);
        proxyPanel.setLayout(proxyLayout);
        proxyLayout.setHorizontalGroup(
                proxyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, proxyLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(proxyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(noProxyRadio, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE)
                .addComponent(proxyHttpPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(manualProxyRadio)
                .addComponent(autoProxyRadio, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        proxyLayout.setVerticalGroup(
                proxyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, proxyLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(noProxyRadio, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(autoProxyRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(manualProxyRadio)
                .addGap(41, 41, 41)
                .addComponent(proxyHttpPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(243, Short.MAX_VALUE))
        );

        // This tab holds the proxy panel. updateOptionalSettings later hides or re-appends it
        // depending on the extra-options checkbox and the saved proxy mode.
        tabbedPane.addTab(Trd.getStrApp("Securite"), proxyPanel);

        sgbdTabPanel.setMaximumSize(new java.awt.Dimension(682, 432));

        sgbdPropertiesPanel.setBorder(BorderFactory.createTitledBorder("Propri\u00e9t\u00e9s"));

        sgbdTypeLabel.setText("Type SGBD");

        // The chosen type string is bound to sgbdConfig.typeSGBDStr when an SGBD configuration
        // exists, and that string is what majConfigSGBDxml saves.
        sgbdTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"MySQL", "Oracle", "PostgreSQL", "SQLServer"}));
        sgbdTypeComboBox.setBorder(null);
        // Each type change reveals the credential fields and hides the browse button again.
        sgbdTypeComboBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        showSgbdCredentials(evt);
                    }
                });

        hostLabel.setText("Host");

        sgbdHostField.setBorder(BorderFactory.createEtchedBorder());
        sgbdHostField.setName("edHostDatabase");

        sslCheckBox.setText("SSL");

        sgbdDatabaseLabel.setText("Database");

        sgbdDatabaseField.setBorder(BorderFactory.createEtchedBorder());

        browseDbButton.setText("...");
        // The browse button opens a file chooser for the database path. setSgbdFieldsEnabled and
        // showSgbdCredentials both hide it, so it is shown only if other code makes it visible.
        browseDbButton.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        browseSgbdPath(evt);
                    }
                });

        sgbdUserLabel.setText("User");

        sgbdUserField.setBorder(BorderFactory.createEtchedBorder());

        sgbdPasswordLabel.setText("Password");

        sgbdPasswordField.setBorder(BorderFactory.createEtchedBorder());

        testButton.setText(Trd.getStrApp("Test"));
        testButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        testButton.setIconTextGap(0);
        testButton.setRacineNomRessource("btn");
        // The test uses the values in sgbdConfig, which the binder keeps in step with these
        // fields. It does nothing when sgbdConfig is null.
        testButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onTestConnectionClick(evt);
                    }
                });

        integrityButton.setText(Trd.getStrApp("ControleIntegrite"));
        integrityButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        integrityButton.setIconTextGap(0);
        integrityButton.setRacineNomRessource("btn");
        // The integrity check runs the storage's table-format update and maintenance for the
        // current campaign.
        integrityButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onFinVerificationClick(evt);
                    }
                });

        GroupLayout sgbdPropertiesLayout = new GroupLayout(sgbdPropertiesPanel);
        sgbdPropertiesPanel.setLayout(sgbdPropertiesLayout);
        sgbdPropertiesLayout.setHorizontalGroup(
                sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sgbdPropertiesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sgbdPropertiesLayout.createSequentialGroup()
                .addComponent(integrityButton, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(testButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
                .addGroup(sgbdPropertiesLayout.createSequentialGroup()
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(sgbdPasswordLabel)
                .addComponent(sgbdUserLabel)
                .addComponent(sgbdDatabaseLabel)
                .addComponent(hostLabel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addComponent(sgbdTypeLabel))
                .addGap(49, 49, 49)
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sgbdPropertiesLayout.createSequentialGroup()
                .addComponent(sgbdDatabaseField, GroupLayout.PREFERRED_SIZE, 359, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(browseDbButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(sgbdPasswordField, javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(sgbdUserField, javax.swing.GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addGroup(sgbdPropertiesLayout.createSequentialGroup()
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(sgbdTypeComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(sgbdHostField, javax.swing.GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(sslCheckBox)))))
                .addContainerGap(208, Short.MAX_VALUE))
        );
        sgbdPropertiesLayout.setVerticalGroup(
                sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sgbdPropertiesLayout.createSequentialGroup()
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sgbdTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(sgbdTypeLabel))
                .addGap(15, 15, 15)
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(hostLabel, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addComponent(sgbdHostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(sslCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sgbdDatabaseLabel)
                .addComponent(browseDbButton)
                .addComponent(sgbdDatabaseField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sgbdUserLabel)
                .addComponent(sgbdUserField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sgbdPasswordLabel)
                .addComponent(sgbdPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 27, Short.MAX_VALUE)
                .addGroup(sgbdPropertiesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(integrityButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        maintenancePanel.setBorder(BorderFactory.createTitledBorder("Maintenance"));

        backupButton.setText("Sauvegarde");
        backupButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        backupButton.setIconTextGap(0);
        backupButton.setRacineNomRessource("btn");
        // Backup and restore open separate dialogs on the same storage. The restore button's
        // visibility is managed by setSgbdFieldsEnabled.
        backupButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onBackupClick(evt);
                    }
                });

        restoreButton.setText("Restauration");
        restoreButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        restoreButton.setIconTextGap(0);
        restoreButton.setRacineNomRessource("btn");
        restoreButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onRestoreClick(evt);
                    }
                });

        GroupLayout maintenanceLayout = new GroupLayout(maintenancePanel);
        maintenancePanel.setLayout(maintenanceLayout);
        maintenanceLayout.setHorizontalGroup(
                maintenanceLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(maintenanceLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(backupButton, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(restoreButton, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        maintenanceLayout.setVerticalGroup(
                maintenanceLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(maintenanceLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(maintenanceLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(backupButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(restoreButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(20, Short.MAX_VALUE))
        );

        GroupLayout sgbdTabLayout = new GroupLayout(sgbdTabPanel);
        sgbdTabPanel.setLayout(sgbdTabLayout);
        sgbdTabLayout.setHorizontalGroup(
                sgbdTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sgbdTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sgbdTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(sgbdPropertiesPanel, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(maintenancePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        sgbdTabLayout.setVerticalGroup(
                sgbdTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sgbdTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sgbdPropertiesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(maintenancePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(191, Short.MAX_VALUE))
        );

        // This tab can be hidden and re-appended later by setSgbdFieldsEnabled, so its final
        // position may change.
        tabbedPane.addTab(Trd.getStrApp("BaseDeDonnees"), sgbdTabPanel);

        editorPathLabel.setText(Trd.getStrApp("CheminEditeurHTML"));

        editorPathField.setBorder(BorderFactory.createEtchedBorder());

        messagesBrowseButton.setText("...");
        messagesBrowseButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        messagesBrowseButton.setIconTextGap(0);
        messagesBrowseButton.setRacineNomRessource("btn");
        // This browse button picks the HTML editor executable and writes the path into
        // settingsCopy.htmlEditor.
        messagesBrowseButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onChooseExeClick(evt);
                    }
                });

        unsubscribePageLabel.setText(Trd.getStrApp("PageWebDesabonnement"));

        unsubscribePageField.setBorder(BorderFactory.createEtchedBorder());
        // On focus loss the unsubscribe URL stored in settingsCopy is normalised.
        unsubscribePageField.addFocusListener(
                new java.awt.event.FocusAdapter() {
                    public void focusLost(java.awt.event.FocusEvent evt) {
                        onUnsubscribePageFocusLost(evt);
                    }
                });

        unsubscribeTagLabel.setText(Trd.getStrApp("TexteBaliseDesabonnement"));

        unsubscribeTagField.setBorder(BorderFactory.createEtchedBorder());

        messagesDirLabel.setText("R\u00e9pertoire des messages");

        // The field is read-only, so its text changes only through the browse and Init buttons.
        // Its final text decides in showSettings whether a custom messages path or an empty string
        // is saved.
        messagesDirField.setEditable(false);
        messagesDirField.setBorder(BorderFactory.createEtchedBorder());

        browseButton.setText("...");
        browseButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        browseButton.setIconTextGap(0);
        browseButton.setRacineNomRessource("btn");
        browseButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onChooseDirClick(evt);
                    }
                });

        initButton.setText(Trd.getStrApp("Init"));
        initButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        initButton.setIconTextGap(0);
        initButton.setRacineNomRessource("btn");
        // Init resets the messages folder field to the default folder. Saving that default value
        // stores an empty custom path.
        initButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onDefaultDirClick(evt);
                    }
                });

        editorDisabledLabel.setText("Editeur intégré désactivé");


        viewMessageLabel.setText(Trd.getStrApp("TextePourVisualiserMessage"));

        viewMessageTagField.setBorder(BorderFactory.createEtchedBorder());

        sendToFriendLabel.setText("TexteBaliseEnvoyerAUnAmi");
        sendToFriendLabel.setPreferredSize(new java.awt.Dimension(156, 14));

        sendToFriendTagField.setBorder(BorderFactory.createEtchedBorder());

        recipientsLabel.setText("Une liste de destinataire par message");

        htmlPathLabel.setText("Sélectionner le chemin des messages HTML");

        analyticsLabel.setText("Google (TM) Analytics");

        readTrackingLabel.setText(Trd.getStrApp("TrackingDesLectures"));

        linkTrackingLabel.setText(Trd.getStrApp("TrackingDesLiens"));

        GroupLayout messageLayout = new GroupLayout(messageTabPanel);
        messageTabPanel.setLayout(messageLayout);
        messageLayout.setHorizontalGroup(
                messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(messageLayout.createSequentialGroup()
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(messageLayout.createSequentialGroup()
                .addGap(194, 194, 194)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(editorPathField, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                .addComponent(unsubscribeTagField, javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(unsubscribePageField, javax.swing.GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(messagesBrowseButton, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                .addGroup(messageLayout.createSequentialGroup()
                .addGap(194, 194, 194)
                .addComponent(viewMessageTagField, GroupLayout.PREFERRED_SIZE, 414, GroupLayout.PREFERRED_SIZE))
                .addGroup(messageLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(analyticsLabel)
                .addComponent(editorDisabledLabel)
                .addComponent(readTrackingLabel)
                .addComponent(recipientsLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(sendToFriendTagField, GroupLayout.PREFERRED_SIZE, 414, GroupLayout.PREFERRED_SIZE)
                .addGroup(messageLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(messageLayout.createSequentialGroup()
                .addComponent(messagesDirField, GroupLayout.PREFERRED_SIZE, 412, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(initButton, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE))
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(editorDisabledCheckBox, javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(messageLayout.createSequentialGroup()
                .addGap(42, 42, 42)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(googleAnalyticsCheckBox)
                .addComponent(trackLinksCheckBox)
                .addComponent(trackReadsCheckBox)))
                .addComponent(recipientsCheckBox, javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(htmlPathCheckBox, javax.swing.GroupLayout.Alignment.TRAILING))))))
                .addGroup(messageLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(unsubscribeTagLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(editorPathLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(unsubscribePageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(viewMessageLabel)
                .addComponent(messagesDirLabel, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                .addComponent(sendToFriendLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(linkTrackingLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)))
                .addGroup(messageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(htmlPathLabel)))
                .addContainerGap(25, Short.MAX_VALUE))
        );
        messageLayout.setVerticalGroup(
                messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(messageLayout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(messagesBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(editorPathField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(editorPathLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(unsubscribePageField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(unsubscribePageLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(unsubscribeTagField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(unsubscribeTagLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(viewMessageLabel)
                .addComponent(viewMessageTagField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sendToFriendTagField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(sendToFriendLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(messagesDirField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(messagesDirLabel)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(initButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(messageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(messageLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(linkTrackingLabel)
                .addGap(8, 8, 8)
                .addComponent(readTrackingLabel)
                .addGap(8, 8, 8)
                .addComponent(analyticsLabel)
                .addGap(8, 8, 8)
                .addComponent(editorDisabledLabel)
                .addGap(8, 8, 8)
                .addComponent(recipientsLabel)
                .addGap(8, 8, 8)
                .addComponent(htmlPathLabel))
                .addGroup(messageLayout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackLinksCheckBox)
                .addGap(0, 0, 0)
                .addComponent(trackReadsCheckBox)
                .addGap(2, 2, 2)
                .addComponent(googleAnalyticsCheckBox)
                .addGap(0, 0, 0)
                .addComponent(editorDisabledCheckBox)
                .addGap(2, 2, 2)
                .addComponent(recipientsCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(htmlPathCheckBox)))
                .addContainerGap(207, Short.MAX_VALUE))
        );

        // The Message tab gathers the editor path, the unsubscribe and view texts, the messages
        // folder and the tracking switches, all bound in showSettings.
        tabbedPane.addTab(Trd.getStrApp("Message"), messageTabPanel);

        autoDeleteLabel.setText("Suppression automatique des tests");

        afterLabel.setText("au bout de");

        daysLabel.setText("jour(s)");

        // The model starts at 1, allows 0 as the minimum, has no maximum and steps by 1. The
        // spinner is bound to the auto-purge day count in the general parameters.
        retentionSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(0), null, Integer.valueOf(1)));
        // The "###" pattern shows the number without grouping separators, so for example 1500
        // displays as 1500.
        retentionSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(retentionSpinner, "###"));

        GroupLayout generalLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalLayout);
        generalLayout.setHorizontalGroup(
                generalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(generalLayout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(autoDeleteLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(autoDeleteCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(afterLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(retentionSpinner, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(daysLabel)
                .addContainerGap(379, Short.MAX_VALUE))
        );
        generalLayout.setVerticalGroup(
                generalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(generalLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(generalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(generalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(afterLabel)
                .addComponent(daysLabel)
                .addComponent(retentionSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(autoDeleteCheckBox)
                .addComponent(autoDeleteLabel))
                .addContainerGap(486, Short.MAX_VALUE))
        );

        tabbedPane.addTab("Param\u00e8tres g\u00e9n\u00e9raux", generalPanel);

        confirmButton.setText("OK");
        confirmButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        confirmButton.setIconTextGap(0);
        confirmButton.setRacineNomRessource("btn");
        // OK reacts on mousePressed. Because these are mouse listeners rather than action
        // listeners, keyboard activation of the button does not reach onOkClick.
        confirmButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mousePressed(java.awt.event.MouseEvent evt) {
                        onOkClick(evt);
                    }
                });

        cancelButton.setText("Annuler");
        cancelButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");
        // Cancel uses mouseClicked, which Swing fires only when the press and release happen at
        // the same spot. A press that is dragged off the button does not cancel.
        cancelButton.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    public void mouseClicked(java.awt.event.MouseEvent evt) {
                        onCancelClick(evt);
                    }
                });

        extraOptionsCheckBox.setText("Paramétres supplémentaires");
        // Toggling extra options re-evaluates the visibility of the database and proxy tabs and
        // the enabling of the SGBD fields.
        extraOptionsCheckBox.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        onExtraOptionsChanged(evt);
                    }
                });

        // The content pane stacks the tab pane above a bottom row. In that row the checkbox sits
        // at the left, a flexible gap pushes OK and Cancel to the right, and each button is 84
        // pixels wide.
        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(contentLayout.createSequentialGroup()
                .addComponent(extraOptionsCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(confirmButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        contentLayout.setVerticalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
                .addGap(43, 43, 43)
                .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 547, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(extraOptionsCheckBox)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // This sizes the dialog from the preferred sizes. The constructor and updateVersionInfo
        // pack again after label texts or visibility change.
        pack();
    }

    /**
     * Show SGBD credentials fields
     *
     * @param event The ActionEvent fired by SGBD combo
     */
    private void showSgbdCredentials(ActionEvent event) {
        // Any change of SGBD type makes the host, user and password fields visible. The browse
        // button is hidden again at the same time.
        sgbdHostField.setVisible(true);
        hostLabel.setVisible(true);
        sgbdPasswordLabel.setVisible(true);
        sgbdPasswordField.setVisible(true);
        sgbdUserLabel.setVisible(true);
        browseDbButton.setVisible(false);
    }

    /**
     * Choose the database file
     *
     * @param event The ActionEvent fired by browse button
     */
    private void browseSgbdPath(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        // The chooser starts from the path typed in the field. If that path is not a directory,
        // JFileChooser climbs to the nearest traversable parent.
        chooser.setCurrentDirectory(new File(sgbdDatabaseField.getText()));
        // The field is updated only when the user approves a file, so cancelling leaves the
        // current path unchanged.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            sgbdDatabaseField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Close the dialog as accepted
     *
     * @param event MouseEvent fired when clicking on the button
     */
    private void onOkClick(MouseEvent event) {
        // Accepting goes through closeDialog(true). The overridden closeDialog also closes the
        // email table model.
        closeDialog(true);
    }

    /**
     * Close the dialog as cancelled
     *
     * @param event MouseEvent fired when clicking on the button
     */
    private void onCancelClick(MouseEvent event) {
        // Cancelling goes through the same close path as OK, with the result false. showSettings
        // then skips all saving.
        closeDialog(false);
    }

    /**
     * Run the integrity checks and report their end
     *
     * @param event MouseEvent fired when clicking on label
     */
    private void onFinVerificationClick(MouseEvent event) {
        // The maintenance call needs the parent's storage. When it is absent, nothing runs, but
        // the completion message below is still shown.
        if (parent.storage != null) {
            parent.storage.majFormatTablesEtMaintenance(parent.getCampaign(), true);
        }
        MessageBox.showMessage(this, Trd.getStrApp("FinVerification"));
    }


    /**
     * Download and install the latest version, or open the download page
     * when the application executable is missing
     *
     * @param event MouseEvent fired when clicking on label
     */
    private void onUpdateClick(MouseEvent event) {
        // accepted starts true, so in the non-ENT edition the update goes ahead without asking.
        // The ENT edition asks for confirmation first.
        boolean accepted = true;
        // The executable is checked relative to the working directory. If it is absent, no file is
        // downloaded; the browser is sent to a launch page instead.
        if (!FileFct.fileExist("email.exe")) {
            // open URL in browser
            String url = "https://www.mailproduct.example/" + (Trd.trdDesktopApp().langue().toLowerCase()) + "/lancement-app/";
            // The page path includes the current language code in lower case, for example "fr"
            // gives a path segment of fr.
            OS.ouvrirBrowserOuClientMailDesktop(url);
            // This ends the whole JVM at once. Nothing in settingsCopy is saved, and the parent
            // window is not closed first.
            System.exit(0);
        } else {
            if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
                accepted = IhmFct.confirmationDlg(this, Trd.getStrApp("LesAutresPostesOntIlsQuitteLeLogicielM4U"));
            }
            if (accepted) {
                // download update
                String updateFile = "updateEmailing.zip";
                String update = "https://www.mailproduct.example/files/updateEmailing.zip";
                String message = Trd.getStrApp("TelechargementMiseAJourM4U");
                // The archive is written to the local file updateEmailing.zip. A false result
                // means the transfer failed and leads to the error branch at the end.
                boolean downloaded = FileDownloadTask.fetchFile(parent, message, update, updateFile);
                if (downloaded) {
                    // The boolean returned by this second task, run on the downloaded file,
                    // decides whether the new executable is copied over the old one.
                    boolean unzipped = ConnectionCheckTask.runCheck(parent, Trd.getStrApp("InstallationMAJ"), updateFile, "");
                    if (unzipped) {
                        try {
                            // This copies the updated executable over the current one. If copying
                            // fails, the error is logged and shown, and the method returns before
                            // any restart.
                            FileFct.copyFile("updateEmailing.exe", "email.exe");
                        } catch (IOException ex) {
                            LoggerAppli.log(ex);
                            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage());
                            return;
                        }
                    } else {
                        // When the second task fails, the error is shown, and control still
                        // continues to the restart message and shutdown below.
                        JOptionPane.showMessageDialog(this, Trd.getStrApp("ErreurUnzipUpdate"));
                    }
                    // The order here matters. The dialog is hidden first and the parent is closed,
                    // then a new process is launched by restartApplication, and only after that
                    // does finFermerAppli end this application.
                    JOptionPane.showMessageDialog(this, Trd.getStrApp("RedemarrerM4U"));
                    this.setVisible(false);
                    parent.close();
                    restartApplication();
                    ApplisClients.finFermerAppli();
                } else { // download failed
                    // On a failed download the dialog stays open and nothing else changes.
                    JOptionPane.showMessageDialog(this, Trd.getStrApp("ErreurTransfertMaj"));
                }
            }
        }
    }

    /**
     * Open application website in browser
     *
     * @param event MouseEvent fired when clicking on label
     */
    private void onWebsiteLinkClick(MouseEvent event) {
        // The URL is parsed from the label's HTML anchor, which showSettings sets from
        // getWebsiteLink().
        OS.ouvrirBrowserWebDesktop(InternetFct.getURLFromHtml(websiteLabel.getText()));
    }

    /**
     * Open support website in browser
     *
     * @param event MouseEvent fired when clicking on label
     */
    private void onSupportLinkClick(MouseEvent event) {
        // The URL is taken from the support label's HTML and passed to the same OS helper that
        // onUpdateClick uses for the launch page.
        OS.ouvrirBrowserOuClientMailDesktop(InternetFct.getURLFromHtml(supportLinkLabel.getText()));
    }

    /**
     * Test credentials and if connection is successfull
     *
     * @param event MouseEvent fired when clicking on label
     */
    private void onTestConnectionClick(MouseEvent event) {
        // sgbdConfig exists only in the ENT edition, and only when showSettings could build it.
        // Otherwise the click does nothing.
        if (sgbdConfig != null) {
            MessageBox.showMessage(this, sgbdConfig.testConnectionSGBD() ? Trd.getStrApp("TestConnectionSGBDOK") : Trd.getStrApp("TestConnectionSGBDNotOK"));
        }
    }

    /**
     * Set flag when changing language
     *
     * @param event The action that has just occurred
     */
    private void onLanguageChanged(ActionEvent event) {
        // This compares the bound language with the one the application is running. Once a
        // difference is seen, restartRequired stays true, because the shown code never resets it.
        // It depends on settingsCopy, which showSettings assigns before the combo is bound.
        if (!settingsCopy.language.get().equalsIgnoreCase(Trd.trdDesktopApp().langue())) {
            restartRequired = true;
        }
    }

    /**
     * Display or hide impacted settings
     *
     * @param event The action that has just occurred
     */
    private void onExtraOptionsChanged(ActionEvent event) {
        // Re-runs the same visibility rules that showSettings applies on open, now with the new
        // checkbox state.
        updateOptionalSettings();
    }

    /**
     * Normalize the unsubscribe page URL
     *
     * @param event The of focus event that has been lost
     */
    private void onUnsubscribePageFocusLost(FocusEvent event) {
        // This works on the model value rather than the field text, rewriting
        // settingsCopy.urlWebRemove through InternetFct.miseEnFormeURLHttp each time focus leaves
        // the field.
        settingsCopy.urlWebRemove.set(InternetFct.miseEnFormeURLHttp(settingsCopy.urlWebRemove.get()));
    }

    /**
     * Nothing to do on the delay field action
     *
     * @param event The action that has just occurred
     */
    private void onDelayMinutesAction(ActionEvent event) {
    }

    /**
     * Show or hide traffic settings when enabling speed feature
     *
     * @param event The action that has just occurred
     */
    private void updateTimedSendFields(ActionEvent event) {
        // The rate value and its unit are visible only while timed sending is checked.
        // showSettings also calls this once with a null event after the binder refresh, which
        // works because the event is ignored.
        timedSendDelayField.setVisible(timedSendCheckBox.isSelected());
        timedUnitComboBox.setVisible(timedSendCheckBox.isSelected());
    }

    /**
     * Show or hide traffic settings when changing traffic speed
     *
     * @param event The action that has just occurred
     */
    private void updateTimedSendFieldsOnAction(ActionEvent event) {
        // Same rule as updateTimedSendFields: the visibility follows the checkbox, whatever value
        // was entered.
        timedSendDelayField.setVisible(timedSendCheckBox.isSelected());
        timedUnitComboBox.setVisible(timedSendCheckBox.isSelected());
    }

    /**
     * Open the database backup tool
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onBackupClick(MouseEvent event) {
        // The backup dialog works on the storage captured in init. It is only built here, and its
        // initLayout call is what sets it up.
        new BackupDatabaseDialog(this, database).initLayout();
    }

    /**
     * Open the database restore tool
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onRestoreClick(MouseEvent event) {
        // Restore also receives the parent panel, together with the same storage reference.
        new RestoreDatabaseDialog(this, database, parent).initLayout();
    }

    /**
     * Open TeamViewer download link in external browser
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onTeamViewerClick(MouseEvent event) {
        // The address is fixed and does not come from the label text. A malformed URL is logged,
        // and nothing opens.
        String teamViewerUrl = "https://get.teamviewer.com/examplesoft";
        try {
            OS.ouvrirBrowserWebDesktop(new URL(teamViewerUrl));
        } catch (MalformedURLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Add an email account
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onAddEmailAccountClick(MouseEvent event) {
        // This needs database to be set, because the account dialog gets its SGBD. editNewDatas
        // starts from a fresh DatasEmailM4U and targets emailTable. The extra-options state is
        // passed so the account dialog can adapt to it.
        new EmailAccountDialog(this, database.getSGBD(), extraOptionsCheckBox.isSelected()).editNewDatas(emailTable, new DatasEmailM4U());
    }

    /**
     * Edit email account details
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onEditEmailAccountClick(MouseEvent event) {
        // Same as adding, but editDatas works on the grid's current selection. The double-click
        // listener from loadEmailTable calls this handler as well.
        new EmailAccountDialog(this, database.getSGBD(), extraOptionsCheckBox.isSelected()).editDatas(emailTable, new DatasEmailM4U());
    }

    /**
     * Delete selected email account from settings
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onDeleteEmailAccountClick(MouseEvent event) {
        Datas_2 selectedData = emailTable.getSelectedDatas();
        // The confirmation text is the translated verb, a space, the selected row's EmailM4U value
        // and " ?", built with "%s %s ?". The grid performs the deletion.
        emailTable.deleteDatas(selectedData, String.format("%s %s ?", Trd.getStrApp("Supprimer"), selectedData.getData("EmailM4U").get()));
    }

    /**
     * Reset messages storage folder to default location
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onDefaultDirClick(MouseEvent event) {
        // This resets the field to the default messages folder. Because showSettings compares the
        // field with this same value on save, the reset stores an empty custom path.
        messagesDirField.setText(settings.getRepertoireMessages());
    }

    /**
     * Select a new folder for saving messages
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onChooseDirClick(MouseEvent event) {
        // A null result means the chooser was cancelled, and the field keeps its current folder.
        String selectedDir = IhmFct.selectRepertoireDialog(this, messagesDirField.getText());
        if (selectedDir != null) {
            messagesDirField.setText(selectedDir);
        }
    }

    /**
     * Select a new HTML editor
     *
     * @param event MouseEvent fired when clicking on label
     */
    final void onChooseExeClick(MouseEvent event) {
        // The chooser accepts files only. It opens at the current editor path and filters on the
        // "exe" extension, labelled with the translated word Application.
        String selectedPath = IhmFct.selectCheminFichierDialog(this, JFileChooser.FILES_ONLY, settingsCopy.htmlEditor.get(), Trd.getStrApp("Application"), "exe");
        if (selectedPath != null) {
            // The result is written to the bound model property rather than to editorPathField.
            // The binder is what connects the two.
            settingsCopy.htmlEditor.set(selectedPath);
        }
    }

    /**
     * Show or hide proxy fields
     *
     * @param event ChangeEvent fired by the manual proxy radio button
     */
    private void updateProxyFields(ChangeEvent event) {
        // Adapter so the radio's ChangeListener can reuse the parameterless visibility update.
        updateProxyFields();
    }


    private javax.swing.JLabel authLabel;
    private javax.swing.JLabel copyrightLabel;
    private javax.swing.JLabel hostLabel;
    private javax.swing.JLabel languageLabel;
    private javax.swing.JLabel proxyPasswordLabel;
    private javax.swing.JLabel sgbdPasswordLabel;
    private javax.swing.JLabel portLabel;
    private javax.swing.JLabel proxyServerLabel;
    private javax.swing.JLabel websiteLabel;
    private javax.swing.JLabel supportLinkLabel;
    private javax.swing.JLabel telemaintenanceLabel;
    private javax.swing.JLabel sgbdUserLabel;
    private javax.swing.JLabel proxyUserLabel;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel versionAvailableLabel;
    private BpRollover addButton;
    private BpRollover backupButton;
    private BpRollover cancelButton;
    private BpRollover integrityButton;
    private BpRollover updateButton;
    private BpRollover modifyButton;
    private BpRollover confirmButton;
    private BpRollover messagesBrowseButton;
    private BpRollover browseButton;
    private BpRollover initButton;
    private BpRollover restoreButton;
    private javax.swing.JButton browseDbButton;
    private BpRollover deleteButton;
    private BpRollover testButton;
    private javax.swing.JCheckBox timedSendCheckBox;
    private javax.swing.JCheckBox recipientsCheckBox;
    private javax.swing.JCheckBox editorDisabledCheckBox;
    private javax.swing.JComboBox languageComboBox;
    private javax.swing.JCheckBox extraOptionsCheckBox;
    private javax.swing.JCheckBox autoDeleteCheckBox;
    private javax.swing.JCheckBox sslCheckBox;
    private javax.swing.JCheckBox htmlPathCheckBox;
    private javax.swing.JCheckBox googleAnalyticsCheckBox;
    private javax.swing.JCheckBox trackReadsCheckBox;
    private javax.swing.JCheckBox trackLinksCheckBox;
    private javax.swing.JComboBox authTypeComboBox;
    private javax.swing.JComboBox sgbdTypeComboBox;
    private javax.swing.JComboBox timedUnitComboBox;
    /**
     * The grid of email accounts. It has a database-backed model only when loadEmailTable found
     * storage.
     */
    private DataGrid emailTable;
    private javax.swing.JTextField editorPathField;
    private javax.swing.JTextField delayMinutesField;
    private javax.swing.JTextField sgbdHostField;
    private javax.swing.JTextField licenceField;
    private javax.swing.JTextField sgbdDatabaseField;
    private javax.swing.JSpinner retentionSpinner;
    private javax.swing.JTextField timedSendDelayField;
    private javax.swing.JPasswordField proxyPasswordField;
    private javax.swing.JPasswordField sgbdPasswordField;
    private javax.swing.JTextField proxyPortField;
    /**
     * Read-only display of the messages folder. Its final text is compared with the default folder
     * on save.
     */
    private javax.swing.JTextField messagesDirField;
    private javax.swing.JTextField proxyHostField;
    private javax.swing.JTextField unsubscribeTagField;
    private javax.swing.JTextField sendToFriendTagField;
    private javax.swing.JTextField viewMessageTagField;
    private javax.swing.JTextField unsubscribePageField;
    private javax.swing.JTextField proxyUserField;
    private javax.swing.JTextField sgbdUserField;
    /**
     * Groups the three proxy radios. Their selection maps to proxyDetect as none 0, manual 1 and
     * automatic 2.
     */
    private javax.swing.ButtonGroup proxyModeGroup;
    private javax.swing.JLabel editorDisabledLabel;
    private javax.swing.JLabel daysLabel;
    private javax.swing.JLabel delayLabel;
    private javax.swing.JLabel minutesLabel;
    private javax.swing.JLabel sendToFriendLabel;
    private javax.swing.JLabel recipientsLabel;
    private javax.swing.JLabel autoDeleteLabel;
    private javax.swing.JLabel editorPathLabel;
    private javax.swing.JLabel timedSendLabel;
    private javax.swing.JLabel accountInfoLabel;
    private javax.swing.JLabel unsubscribeTagLabel;
    private javax.swing.JLabel viewMessageLabel;
    private javax.swing.JLabel htmlPathLabel;
    private javax.swing.JLabel afterLabel;
    private javax.swing.JLabel sgbdTypeLabel;
    private javax.swing.JLabel sgbdDatabaseLabel;
    private javax.swing.JLabel licenceLabel;
    private javax.swing.JPanel accountPanel;
    private javax.swing.JPanel aboutPanel;
    private javax.swing.JPanel maintenancePanel;
    private javax.swing.JPanel licencePanel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JPanel sendPanel;
    private javax.swing.JPanel accountInfoPanel;
    private javax.swing.JPanel versionPanel;
    private javax.swing.JScrollPane emailScrollPane;
    private javax.swing.JPanel accountTabPanel;
    private javax.swing.JPanel sendTabPanel;
    private javax.swing.JPanel proxyHttpPanel;
    private javax.swing.JPanel infoTabPanel;
    private PanelImage logoPanel;
    private javax.swing.JPanel messageTabPanel;
    private javax.swing.JPanel sgbdPropertiesPanel;
    private javax.swing.JPanel sgbdTabPanel;
    private javax.swing.JPanel proxyPanel;
    private javax.swing.JRadioButton noProxyRadio;
    private javax.swing.JRadioButton autoProxyRadio;
    private javax.swing.JRadioButton manualProxyRadio;
    private TabbedPane tabbedPane;
    private javax.swing.JLabel unsubscribePageLabel;
    private javax.swing.JLabel messagesDirLabel;
    private javax.swing.JLabel analyticsLabel;
    private javax.swing.JLabel readTrackingLabel;
    private javax.swing.JLabel linkTrackingLabel;

    /**
     * Close resources before calling parent
     *
     * @param confirmed is the dialog accepted
     */
    @Override
    protected void closeDialog(boolean confirmed) {
        // The base close runs first, with the result, and then the email-account model is closed
        // on both OK and Cancel.
        super.closeDialog(confirmed);
        // The model is null when init found no storage, and this check skips the close in that
        // case.
        if (emailTableModel != null) {
            emailTableModel.close();
        }
    }

    /**
     * Fills the dialog
     *
     * @return true if the dialog was accepted
     */
    public boolean showSettings() {
        // The link labels get their HTML here, before the dialog is shown, because the click
        // handlers parse the URL from this text.
        websiteLabel.setText(ParamsAppliM4UClient.getWebsiteLink());
        supportLinkLabel.setText(ParamsAppliM4UClient.getSupportLink());
        // This starts from the parent's campaign object. It is refreshed from the database, or
        // replaced by a new object when no SGBD is available.
        settings = parent.getCampaign();
        // This runs before settings is refreshed or replaced, so the first tab visibility uses the
        // campaign object as it was received.
        updateOptionalSettings();
        // A new binder is created on each call, so bindings from any earlier showing are not
        // carried over.
        formBinder = new BindingDatasGroup();
        // Without storage or an SGBD, a fresh settings object is used. The form then shows
        // defaults, and the save step later skips the database writes.
        if (database == null || database.getSGBD() == null) {
            settings = new ParamsAppliM4UClient();
        } else {
            settings.refresh(database);
        }
        // The form edits this copy. The saved settings object keeps the previous values until the
        // database write, followed by refresh, on acceptance.
        settingsCopy = (ParamsAppliM4UClient) settings.getDatasCopy();
        // The folder field is filled from getMessagesPath(), while the default used on save and by
        // Init comes from getRepertoireMessages().
        messagesDirField.setText(settings.getMessagesPath());
        licenceField.setText(settings.noSerie());
        // Each bind ties a control to a property of the copy. formBinder.refresh() below pushes
        // the values into the controls, and validateDatas checks them.
        formBinder.bind(languageComboBox, settingsCopy.language);
        formBinder.bind(editorPathField, settingsCopy.htmlEditor);
        formBinder.bind(unsubscribePageField, settingsCopy.urlWebRemove);
        formBinder.bind(unsubscribeTagField, settingsCopy.txtBaliseDesabonnement);
        formBinder.bind(sendToFriendTagField, settingsCopy.txtBaliseEnvoyerAUnAmi);
        formBinder.bind(viewMessageTagField, settingsCopy.txtVisuMailWeb);
        // The stored code selects the radio: 0 selects none, 1 selects manual and 2 selects
        // automatic. Another code selects none of them, and the save step then maps that state to
        // 2.
        noProxyRadio.setSelected(settingsCopy.proxyDetect.get().intValue() == 0);
        autoProxyRadio.setSelected(settingsCopy.proxyDetect.get().intValue() == 2);
        manualProxyRadio.setSelected(settingsCopy.proxyDetect.get().intValue() == 1);
        formBinder.bind(proxyHostField, settingsCopy.proxyHost);
        formBinder.bind(proxyPortField, settingsCopy.proxyPort);
        formBinder.bind(proxyUserField, settingsCopy.proxyUser);
        formBinder.bind(proxyPasswordField, settingsCopy.proxyPassword);
        // Timed sending, its rate, its unit and the deferred-send minutes are bound to the copy.
        // updateTimedSendFields afterwards hides the rate fields when the checkbox is unchecked.
        formBinder.bind(timedSendCheckBox, settingsCopy.isSendingRate);
        formBinder.bind(timedSendDelayField, settingsCopy.sendingRate);
        formBinder.bind(timedUnitComboBox, settingsCopy.sendingRateUnit);
        formBinder.bind(delayMinutesField, settingsCopy.deferredSendingMinutes);
        formBinder.bind(editorDisabledCheckBox, settingsCopy.editHtmlReadOnly);
        formBinder.bind(trackLinksCheckBox, settingsCopy.trackingLien);
        formBinder.bind(trackReadsCheckBox, settingsCopy.readTracking);
        formBinder.bind(googleAnalyticsCheckBox, settingsCopy.isGoogleAnalytics);
        formBinder.bind(recipientsCheckBox, settingsCopy.creationListeDestinataireParMessage);
        formBinder.bind(htmlPathCheckBox, settingsCopy.selectHtmlFilePathAllowed);
        // These two controls bind to the saved object's general parameters, not to the copy, so
        // their edits go straight to settings.paramsGenerauxAppli. updateAllRecords then saves
        // them on acceptance.
        formBinder.bind(autoDeleteCheckBox, settings.paramsGenerauxAppli.purgeAutoTest);
        formBinder.bind(retentionSpinner, settings.paramsGenerauxAppli.nbJourPurgeAutoTest);
        // The SGBD settings exist only in the ENT edition, and only through sgbdConfig.
        if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
            // Without storage, a new configuration is prepared with preset type and host values,
            // and the database tab is brought to the front so it can be completed.
            if (database == null) { // force SGBD configuration
                try {
                    sgbdConfig = new ImportDao();
                    sgbdConfig.typeSGBDStr.set("MySQL");
                    sgbdConfig.hostDatabase.set("localhost");
                    sgbdConfig.databaseASP.set(false);
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
                // This selection happens before updateOptionalSettings could hide the tab again,
                // because that method already ran earlier in this call.
                tabbedPane.setSelectedComponent(sgbdTabPanel);
            } else if (!database.databaseASP.get()) {
                try {
                    // The configuration is loaded from the existing storage, but only when the
                    // database is not flagged databaseASP. If loading fails, the error is logged
                    // and sgbdConfig stays null.
                    sgbdConfig = new ImportDao(parent.getStorage(), false);
                } catch (ClassNotFoundException | SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
            // The SGBD fields are bound only when a configuration exists. Otherwise they keep
            // their initLayout state, and the test button does nothing.
            if (sgbdConfig != null) {
                formBinder.bind(sgbdTypeComboBox, sgbdConfig.typeSGBDStr);
                formBinder.bind(sgbdHostField, sgbdConfig.hostDatabase);
                formBinder.bind(sgbdDatabaseField, sgbdConfig.nameDatabase);
                formBinder.bind(sgbdUserField, sgbdConfig.userDatabase);
                formBinder.bind(sgbdPasswordField, sgbdConfig.passwordDatabaseNonCrypte);
                formBinder.bind(sslCheckBox, sgbdConfig.useSSL);
            }
        }
        // This pushes all bound values into the controls. The timed-send visibility is updated
        // after it, because it reads the checkbox state set here.
        formBinder.refresh();
        updateTimedSendFields((ActionEvent) null);
        // With a null argument the dialog is centred on the screen, not on the parent.
        this.setLocationRelativeTo(null);
        // This fetches the remote version text before the dialog appears, so opening waits for
        // that request. It also re-packs the dialog.
        updateVersionInfo(); // manage display of M4U auto-update button
        // The call blocks because the dialog is modal. Everything below runs after OK or Cancel
        // has closed it.
        this.setVisible(true);
        // The saving below happens only on acceptance. Cancel leaves both the database and the
        // SGBD configuration file untouched.
        if (getModalResult()) {
            try {
                // The configuration file is rewritten only in the ENT edition, only when
                // sgbdConfig exists, and only when its values differ from the current storage. Any
                // such change sets restartRequired.
                if (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT && sgbdConfig != null && !sgbdConfig.allDatasEquals(database)) {
                    // save the changed SGBD settings
                    if (sgbdConfig.typeSGBDStr.get().equals("H2")) {
                        // A type string equal to the literal tested above is replaced by the
                        // enum's MySQL name before the configuration is written.
                        sgbdConfig.typeSGBDStr.set(SGBD.TypeSGBD.MySQL.toString());
                    }
                    // majConfigSGBDxml can throw TransformerException, which the outer catch logs.
                    // restartRequired is then not set, and the settings save below is skipped as
                    // well.
                    sgbdConfig.majConfigSGBDxml();
                    restartRequired = true;
                }
                if (settings != null) {
                    // The radios map back to codes: none gives 0, manual gives 1, and anything
                    // else gives 2.
                    settingsCopy.proxyDetect.set(noProxyRadio.isSelected() ? 0 : (manualProxyRadio.isSelected() ? 1 : 2));
                    // When the field equals the default folder, an empty string is stored.
                    // Otherwise the field text is stored as a custom path; for example, choosing
                    // another folder stores that folder's path.
                    if (messagesDirField.getText().equals(settings.getRepertoireMessages())) {
                        settingsCopy.defaultMessagesPath.set("");
                    } else {
                        settingsCopy.defaultMessagesPath.set(messagesDirField.getText());
                    }
                    // The database write needs both storage and an SGBD. Without them the accepted
                    // edits stay in memory only.
                    if (database != null && database.getSGBD() != null) {
                        // updateDatas writes the edited copy, and updateAllRecords writes the
                        // general parameters, which the purge controls edited directly.
                        database.updateDatas(settingsCopy);
                        database.getSGBD().updateAllRecords(settings.paramsGenerauxAppli);
                        // For this one SGBD type the code waits 500 ms before reading back. An
                        // interruption is only logged, and the refresh still follows.
                        if (database.getSGBD().typeSGBD == SGBD.TypeSGBD.Access) {
                            try {
                                Thread.sleep(500); // short pause for Access databases
                            } catch (InterruptedException ex) {
                                LoggerAppli.log(ex);
                            }
                        }
                        // This reloads the saved object, so settings holds the values just
                        // written.
                        settings.refresh(database);
                    }
                }
            } catch (TransformerException | SQLException ex) {
                // One catch covers both saving steps. A failure is logged, the dialog's result
                // stays accepted, and the restart check below still runs.
                LoggerAppli.log(ex);
            }
        }
        // After a language or SGBD change on an accepted dialog, the user is told to restart, then
        // the parent is closed and finFermerAppli ends the application. No new process is started
        // here, unlike onUpdateClick.
        if (restartRequired && getModalResult()) {
            MessageBox.showMessage(this, Trd.getStrApp("RedemarrerM4U"));
            parent.close();
            ApplisClients.finFermerAppli();
        }
        // The result tells the caller whether the user pressed OK.
        return getModalResult();
    }

    /**
     * Display version and update availability
     */
    private void updateVersionInfo() {
        boolean hasUpdate = false;
        // The licence field only displays the serial number and cannot be edited.
        licenceField.setEnabled(false);
        // The label text is the edition prefix followed by the running version and build, for
        // example "ENT - V " plus that value.
        String editionPrefix = (ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) ? "ENT - V " : "PRO - V ";
        versionLabel.setText(editionPrefix + ParamsGenerauxM4UClient.getVersionEtBuildM4U());
        // This is a synchronous web request made while the dialog is being prepared. A null or
        // empty reply counts as a connection error.
        String lastVersion = InternetFct.getContenuPageWeb("https://www.mailproduct.example/files/lastVersionM4UClientDesktop.txt");
        if (StringFct.isNullOrEmpty(lastVersion)) {
            versionAvailableLabel.setText(Trd.getStrApp("ErreurDeConnection"));
        } else if (lastVersion.startsWith(ParamsGenerauxM4UClient.getVersionEtBuildM4U())) {
            versionAvailableLabel.setText(Trd.getStrApp("PasDeMajDispo"));
        } else {
            // Only the first 20 characters of the remote text are shown after the translated
            // label.
            versionAvailableLabel.setText(Trd.getStrApp("VersionDisponible") + ": " + StringFct.left(lastVersion, 20));
            hasUpdate = true;
        }
        // The update button is visible only in the update case. The dialog is packed again because
        // the label text and the button visibility both affect its size.
        updateButton.setVisible(hasUpdate);
        pack();
    }

    /**
     * Restart application
     */
    private void restartApplication() {
        try {
            // This builds the path to the java launcher of the running JVM, under its home
            // directory in bin.
            final String javaPath = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // This locates the file or folder that the main class was loaded from. A URI
            // conversion failure or any other exception is caught below and logged.
            final File file = new File(MainClientDesktop.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // A new process is started only when the code runs from a jar; otherwise no new
            // process is started. The caller still shuts this application down afterwards.
            if (file.getName().endsWith(".jar")) {
                final ArrayList<String> command = new ArrayList<>();
                command.add(javaPath);
                command.add("-jar");
                command.add(file.getPath());
                // The child process runs independently. Its output is not read, and it is not
                // waited for.
                new ProcessBuilder(command).start();
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Checks for valid binding for each property.
     *
     * @return The input validation status
     */
    @Override
    protected boolean validateDatas() {
        // Validation is delegated to the binder, which covers every control bound in showSettings.
        // Before showSettings creates it, formBinder is null.
        return formBinder.validateDatas();
    }

    /**
     * Toggle display of impacted settings
     */
    private void updateOptionalSettings() {
        // The state of the extra-options checkbox drives the SGBD and proxy visibility rules
        // below.
        boolean extraOptions = extraOptionsCheckBox.isSelected();
        if (settings != null) {
            // When the database is flagged databaseASP, the SGBD fields are always disabled.
            // Otherwise they follow the checkbox.
            if (database != null && database.databaseASP.get()) {
                if (database.databaseASP.get()) {
                    setSgbdFieldsEnabled(false);
                }
            } else {
                setSgbdFieldsEnabled(extraOptions);
            }
            // The proxy tab is appended at the end when extra options are on or the saved proxy
            // mode is not 0. For example, a saved manual mode (1) keeps the tab visible even with
            // extra options off. The test reads the saved settings, not the copy.
            if (extraOptions || settings.proxyDetect.get().intValue() != 0) {
                tabbedPane.showTabPanel(proxyPanel, tabbedPane.getTabCount());
            } else {
                tabbedPane.hideTabPanel(proxyPanel);
            }
            // The manual proxy fields are re-synced with the radio selection each time the tab
            // rules run.
            updateProxyFields();
        }
    }

    /**
     * Toggle SGBD credentials settings
     *
     * @param enabled should settings be enabled
     */
    private void setSgbdFieldsEnabled(boolean enabled) {
        // Restore is visible only when the SGBD fields are enabled, unless the empty-table rule at
        // the end of this method shows it anyway.
        restoreButton.setVisible(enabled);
        if (database != null) {
            // Without storage the tab is left as it is. With storage, the tab is hidden when the
            // fields are disabled or the database is flagged databaseASP, and appended at the end
            // otherwise.
            if (!enabled || database.databaseASP.get()) {
                tabbedPane.hideTabPanel(sgbdTabPanel);
            } else {
                tabbedPane.showTabPanel(sgbdTabPanel, tabbedPane.getTabCount());
            }
        }
        // The properties panel is shown only in the ENT edition, whatever enabled is.
        sgbdPropertiesPanel.setVisible(ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT);
        sgbdTypeComboBox.setEnabled(enabled);
        sgbdHostField.setEnabled(enabled);
        sgbdDatabaseField.setEnabled(enabled);
        browseDbButton.setEnabled(enabled);
        // The browse button is hidden here in every case, even when it is enabled.
        browseDbButton.setVisible(false);
        sgbdUserField.setEnabled(enabled);
        sgbdPasswordField.setEnabled(enabled);
        // The connection test is offered only while the fields are editable.
        testButton.setVisible(enabled);
        sslCheckBox.setEnabled(enabled);
        try {
            // no Ent_Suivis rows yet: offer restore and the SGBD tab
            if (database != null && database.getSGBD() != null && database.getSGBD().countSQL("Ent_Suivis") == 0 && !database.databaseASP.get()) {
                // This overrides the earlier hiding. With zero Ent_Suivis rows and no databaseASP
                // flag, restore and the database tab appear even with extra options off. If
                // counting fails, the error is logged and the earlier visibility stays.
                restoreButton.setVisible(true);
                tabbedPane.showTabPanel(sgbdTabPanel, tabbedPane.getTabCount());
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Toggle display of proxy credentials
     */
    private void updateProxyFields() {
        // The authentication label and combo and the HTTP panel are visible only while manual mode
        // is selected.
        authLabel.setVisible(manualProxyRadio.isSelected());
        authTypeComboBox.setVisible(manualProxyRadio.isSelected());
        proxyHttpPanel.setVisible(manualProxyRadio.isSelected());
    }

    /**
     * Load email accounts in settings
     *
     * @throws SQLException when an error occurs while loading data
     */
    private void loadEmailTable() throws SQLException {
        // Without storage or an SGBD, the grid keeps the layout-time model and no double-click
        // handler is added.
        if (database != null && database.getSGBD() != null) {
            // The model created here belongs to the dialog and is closed in closeDialog.
            emailTableModel = new DatasTableSGBD(new DatasEmailM4U(), database.getSGBD());
            emailTable.setDatasTable(emailTableModel, Trd.trdDesktopApp().locale());
            // Four columns are shown. The titles below are given in the same order: Sender,
            // EmailM4U, IdDossier and ReturnPathEmail.
            emailTable.showColonnes(new String[]{"Sender", "EmailM4U", "IdDossier", "ReturnPathEmail"});
            // Rows are sorted by sender in ascending order.
            emailTable.setOrderBy("Sender", SortOrder.ASCENDING);
            emailTable.setTitresColonnes(Trd.getStrApp("Expediteur"), Trd.getStrApp("Email"), Trd.getStrApp("Dossier"), Trd.getStrApp("EmailBounces"));
            emailTable.addMouseListener(
                    new java.awt.event.MouseAdapter() {
                        public void mouseClicked(java.awt.event.MouseEvent evt) {
                            // Only a double click opens the edit dialog. A single click just
                            // changes the selection.
                            if (evt.getClickCount() == 2) {
                                onEditEmailAccountClick(evt);
                            }
                        }
                    });
        }
    }

}
