/*
 * Runs a three-tab Swing wizard that imports rows from an external spreadsheet, CSV file or SQL
 * database into the application's metadata store. The Database tab collects connection settings,
 * and openConnection copies them into static fields that later dialogs reuse. Picking a table
 * calls reloadSelectedTable, which runs saveImportFormat to find or create an import-format row
 * and publish its index in ParamsAppliM4UClient.indiceImportEnCours. It then loads the filtered
 * source rows, the filter conditions and the saved field mappings for that index. The Champs tab
 * edits mappings between source columns and destination fields, and Import hands the index to
 * ImportTask.runImportWithDialog.
 */
package app.ui;

import Appli.ImportTask;

import Datas.Data;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Encodage;
import Datas.FiltreImport;
import Datas.ImportFormat;
import Datas.DetailFormatImport;
import Datas.EnumTypeImport;
import Datas.HashMapM4U;
import Datas.Campagne;
import Datas.ParamsAppliM4UClient;

import Stockage.ImportDao;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import Langues.Trd;
import syslog.LoggerAppli;
import IHM.BpRollover;
import IHM.DataGrid;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;

import Lib.FileFct;
import Lib.StringFct;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

import org.apache.poi.hssf.OldExcelFormatException;

/**
 * Each control gets a listener object built with this dialog; the package-private on... and
 * show... methods are the handlers those objects can reach, and every one of them runs on the
 * Swing event thread.
 */
public class ImportDialog extends DlgEditDatas {

    /**
     * Connection settings from the last openConnection. They are static, so they outlive the
     * dialog and prefill the next instance. saveImportFormat writes them into the format row, and
     * onTabChanged compares the form against them to detect edits.
     */
    private static String databasePath;
    private static String serverName = "";
    private static String userName = "";
    private static String password = "";
    private static String schemaName = "";
    private static String securityMode = "";
    private static String version = "";

    /**
     * SSL choice captured by openConnection. Unlike the static settings above, it is per instance,
     * so a new dialog starts with it false.
     */
    private boolean useSsl;
    /**
     * Folder of the last file picked with Parcourir. It seeds the file chooser when the path field
     * is empty, and it is shared by all instances.
     */
    private static String lastFilePath;
    /**
     * Last used type; init selects it in the combo when a dialog opens.
     */
    private static TypeSGBD dbType = TypeSGBD.Inconnu;
    /**
     * Live connection to the import source. connectToDatabase replaces it, registerKeys closes it
     * and nulls it, and closeDialog closes it. Null means no source is open, and several handlers
     * then do nothing.
     */
    private SGBD importConnection;
    ImportDao storage;
    /**
     * Connection to the application's own store, which holds the Ent_Formats_Imports rows, the
     * field mappings and the filter rows. It is taken from storage once, in the constructor.
     */
    private SGBD metaDb;
    /**
     * Table currently chosen in the table combo. saveImportFormat and loadSourceTable both use it
     * as the key of the format row and as the source of the rows.
     */
    private String selectedTableName;
    private EnumTypeImport importType;
    /**
     * Open cursor over the field-mapping rows (DetailFormatImport) of the current import index.
     * saveImportFormat reopens it each time the index may change.
     */
    private DatasTableSGBD formatsTable;
    /**
     * Destination fields that can still receive a mapping. It starts as a copy of datasStructure
     * without the internal columns, loses every field already mapped, and regains a field when its
     * mapping is deleted.
     */
    private Datas_2 destinationFields;
    private final Campagne importContext;
    /**
     * Source columns not yet mapped. It is rebuilt from sourceTable on each table switch, and it
     * feeds the left-hand list of the Champs tab.
     */
    private Datas_2 sourceFields;
    /**
     * Rows of the selected source table after the saved filter is applied. Each reload closes the
     * previous instance before it opens a new one.
     */
    DatasTableSGBD sourceTable;
    /**
     * Filter conditions of the current import index, shown in conditionsTable. It is reopened
     * whenever loadConditions runs.
     */
    DatasTableSGBD filterTable;
    /**
     * Window title chosen by init from the import type. It is passed on to the model-selection
     * dialog and to the import task.
     */
    private String title;
    /**
     * Full field structure of the import target. Every use takes a copy through
     * getDatasStructureCopy, so this instance is never modified here.
     */
    private Datas_2 datasStructure;
    /**
     * Becomes true once an import has run, either from this dialog or from the model-selection
     * dialog. openImportDialog returns it through initLayout.
     */
    private boolean importDone = false;
    /**
     * True only while the table combo is being filled or set during a connect; see reloadSelectedTable().
     */
    private boolean connecting = false;
    String message = "";
    /**
     * Stays false until the constructor has finished, so tab changes fired while the components
     * are built and packed do not trigger a reconnect in onTabChanged.
     */
    private boolean initialized2 = false;
    /**
     * Text of the type entry last handled by onDbTypeChanged. It is compared with the combo to
     * skip repeated events and to detect a type change when the tab changes.
     */
    private String selectedDbType;

    /**
     * Reports whether an import ran, not whether the dialog was accepted; openImportDialog uses
     * this value as its result.
     */
    public boolean initLayout() {
        return this.importDone;
    }

    /**
     * Creates new form ImportDialog
     */
    public ImportDialog(final Frame mainWindow, final ImportDao storage, final Campagne importContext, final Datas_2 datasStructure,
            final EnumTypeImport importType) {
        // The parent constructor runs first, then confirm() builds every component that init and
        // onDbTypeChanged touch, so the widgets exist before any state is set.
        super(mainWindow);

        this.confirm();

        // storage and importContext must be set before init, which uses them for the title
        // of folder-level imports.
        this.storage = storage;
        this.metaDb = this.storage.getSGBD();
        this.importContext = importContext;
        this.importType = importType;
        this.datasStructure = datasStructure;

        // Clears the process-wide import index, so a value left by an earlier dialog is not used
        // before saveImportFormat assigns a new one.
        ParamsAppliM4UClient.indiceImportEnCours = -1;

        // init selects the last used database type and forces onDbTypeChanged(null). It therefore
        // needs the components from confirm() and the storage fields set just above.
        this.init();

        // The dialog is packed and centred before initialized2 is set, so the resize and tab
        // events raised here are ignored by onTabChanged.
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        this.initialized2 = true;
    }

    /**
     * Builds and lays out every component of the three tabs and attaches one listener object to
     * each interactive control. It sets no import state, so it must run before init, which reads
     * these components.
     */
    private void confirm() {
        this.tabbedPane = new javax.swing.JTabbedPane();
        this.databaseTab = new javax.swing.JPanel();
        this.databaseInfoPanel = new javax.swing.JPanel();
        this.infoLabel = new javax.swing.JLabel();
        this.loadModelButton = new BpRollover();
        this.testConnectionButton = new BpRollover();
        this.nextDatabaseButton = new BpRollover();
        this.connectionPanel = new javax.swing.JPanel();
        this.typeLabel = new javax.swing.JLabel();
        this.dbTypeComboBox = new javax.swing.JComboBox<>();
        this.serverLabel = new javax.swing.JLabel();
        this.serverField = new javax.swing.JTextField();
        this.sslCheckBox = new javax.swing.JCheckBox();
        this.userLabel = new javax.swing.JLabel();
        this.userField = new javax.swing.JTextField();
        this.passwordLabel = new javax.swing.JLabel();
        this.passwordField = new javax.swing.JPasswordField();
        this.optionalHintLabel = new javax.swing.JLabel();
        this.schemaLabel = new javax.swing.JLabel();
        this.schemaField = new javax.swing.JTextField();
        this.databaseLabel = new javax.swing.JLabel();
        this.pathField = new javax.swing.JTextField();
        this.browseButton = new BpRollover();
        this.tableTab = new javax.swing.JPanel();
        this.tableLabel = new javax.swing.JLabel();
        this.tableScroll = new javax.swing.JScrollPane();
        this.tableDataTable = new DataGrid();
        this.tableComboBox = new javax.swing.JComboBox<>();
        this.previousTableButton = new BpRollover();
        this.nextTableButton = new BpRollover();
        this.conditionsPanel = new javax.swing.JPanel();
        this.addButton = new BpRollover();
        this.conditionsScroll = new javax.swing.JScrollPane();
        this.conditionsTable = new DataGrid();
        this.removeConditionButton = new BpRollover();
        this.selectionLabel = new javax.swing.JLabel();
        this.championsTab = new javax.swing.JPanel();
        this.fieldsToImportLabel = new javax.swing.JLabel();
        this.fieldsScroll = new javax.swing.JScrollPane();
        this.tableFieldsList = new javax.swing.JList<>();
        this.importedFieldsLabel = new javax.swing.JLabel();
        this.deleteFieldsButton = new BpRollover();
        this.saveModelButton = new BpRollover();
        this.multipleImportsCheckBox = new javax.swing.JCheckBox();
        this.championsInfoPanel = new javax.swing.JPanel();
        this.fieldInfoLabel = new javax.swing.JLabel();
        this.importedScroll = new javax.swing.JScrollPane();
        this.championsTable = new DataGrid();
        this.previousChampsButton = new BpRollover();
        this.importButton = new BpRollover();
        this.idemButton = new BpRollover();

        // init later replaces this close operation with 0, which is
        // WindowConstants.DO_NOTHING_ON_CLOSE, and closing is then left to the window listener it
        // adds.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setResizable(false);

        // Changing tabs goes through onTabChanged, which reconnects when the connection settings
        // were edited after the last connect.
        this.tabbedPane.addChangeListener(new TabChangeListener(this));

        this.databaseInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Info"));

        this.infoLabel.setText(Trd.getStrApp("InfosImportBaseDonnees"));
        this.infoLabel.setMaximumSize(new java.awt.Dimension(600, 56));
        this.infoLabel.setPreferredSize(new java.awt.Dimension(600, 56));

        final javax.swing.GroupLayout headerLayout = new javax.swing.GroupLayout(this.databaseInfoPanel);
        this.databaseInfoPanel.setLayout(headerLayout);
        headerLayout.setHorizontalGroup(headerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                        headerLayout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE)
                                .addComponent(this.infoLabel, GroupLayout.PREFERRED_SIZE, 404, GroupLayout.PREFERRED_SIZE)
                                .addGap(27, 27, 27)));
        headerLayout.setVerticalGroup(headerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.infoLabel,
                javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE));

        this.loadModelButton.setText("Charger un modèle");
        this.loadModelButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.loadModelButton.setRacineNomRessource("btn");
        this.loadModelButton.addMouseListener(new LoadModelButtonListener(this));

        this.testConnectionButton.setText("Test connexion");
        this.testConnectionButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.testConnectionButton.setMaximumSize(new java.awt.Dimension(163, 25));
        this.testConnectionButton.setMinimumSize(new java.awt.Dimension(163, 25));
        this.testConnectionButton.setPreferredSize(new java.awt.Dimension(163, 25));
        this.testConnectionButton.setRacineNomRessource("btn");
        this.testConnectionButton.addMouseListener(new MousePressAdapter(this));

        this.nextDatabaseButton.setText("Suivant");
        this.nextDatabaseButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.nextDatabaseButton.setRacineNomRessource("btn");
        this.nextDatabaseButton.addMouseListener(new NextDatabaseButtonListener(this));

        this.typeLabel.setText("TypeBaseDonnees");

        // Only the first entry is translated. The other four texts must stay equal to TypeSGBD
        // constant names, because onDbTypeChanged and detectDbType pass them to TypeSGBD.valueOf.
        this.dbTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(
                new String[] { Trd.getStrApp("Fichier Excel ou CSV"), "Access", "MySQL", "PostgreSQL", "SQLServer" }));
        this.dbTypeComboBox.setBorder(null);
        // Every selection change goes through onDbTypeChanged. That method ignores re-selecting
        // the same entry and, for a new entry, drops any open connection.
        this.dbTypeComboBox.addActionListener(new DbTypeChangeListener(this));

        this.serverLabel.setText("Serveur");

        this.serverField.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        this.sslCheckBox.setText("SSL");

        this.userLabel.setText("Utilisateur");

        this.userField.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        this.passwordLabel.setText("Mot de passe");

        this.passwordField.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        this.passwordField.setPreferredSize(new java.awt.Dimension(155, 20));

        this.optionalHintLabel.setText("(facultatif)");

        this.schemaLabel.setText("Schema");

        this.schemaField.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        this.databaseLabel.setText("Database");

        this.pathField.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        this.browseButton.setText("Parcourir");
        this.browseButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.browseButton.setMaximumSize(new java.awt.Dimension(163, 25));
        this.browseButton.setMinimumSize(new java.awt.Dimension(163, 25));
        this.browseButton.setPreferredSize(new java.awt.Dimension(163, 25));
        this.browseButton.setRacineNomRessource("btn");
        // Browse behaves in two ways. For server types it connects and opens a database picker;
        // otherwise it opens a file chooser. See onBrowseClicked.
        this.browseButton.addMouseListener(new HostPressListenerA(this));

        final javax.swing.GroupLayout connectionLayout = new javax.swing.GroupLayout(this.connectionPanel);
        this.connectionPanel.setLayout(connectionLayout);
        connectionLayout.setHorizontalGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(connectionLayout.createSequentialGroup().addContainerGap()
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(this.userLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.serverLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.typeLabel, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
                                .addComponent(this.databaseLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(this.schemaLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(this.passwordLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(connectionLayout.createSequentialGroup()
                                        .addGroup(connectionLayout
                                                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addComponent(this.dbTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 186,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(this.userField, GroupLayout.DEFAULT_SIZE, 186, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(this.serverField, javax.swing.GroupLayout.PREFERRED_SIZE, 186,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(this.passwordField, GroupLayout.DEFAULT_SIZE, 186,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                .addComponent(this.optionalHintLabel).addComponent(this.sslCheckBox)))
                                .addComponent(this.schemaField, javax.swing.GroupLayout.PREFERRED_SIZE, 186,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.pathField, javax.swing.GroupLayout.PREFERRED_SIZE, 493, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addComponent(this.browseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 95,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(-1, Short.MAX_VALUE)));
        connectionLayout.setVerticalGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(connectionLayout.createSequentialGroup()
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.typeLabel)
                                .addComponent(this.dbTypeComboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.serverLabel)
                                .addComponent(this.serverField, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.sslCheckBox))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.userLabel)
                                .addComponent(this.userField, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(this.passwordLabel)
                                .addComponent(this.passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.optionalHintLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.schemaLabel)
                                .addComponent(this.schemaField, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(connectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(this.pathField, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.databaseLabel).addComponent(this.browseButton, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 33, Short.MAX_VALUE)));

        final javax.swing.GroupLayout tab1Layout = new javax.swing.GroupLayout(this.databaseTab);
        this.databaseTab.setLayout(tab1Layout);
        tab1Layout.setHorizontalGroup(tab1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tab1Layout.createSequentialGroup().addContainerGap()
                        .addGroup(tab1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(tab1Layout.createSequentialGroup().addComponent(this.loadModelButton, GroupLayout.PREFERRED_SIZE, 141,
                                        GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(this.testConnectionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.nextDatabaseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(tab1Layout.createSequentialGroup()
                                        .addComponent(this.databaseInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 436,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
                .addComponent(this.connectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        tab1Layout.setVerticalGroup(tab1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tab1Layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.connectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 183, Short.MAX_VALUE)
                        .addComponent(this.databaseInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(tab1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(this.loadModelButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.testConnectionButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.nextDatabaseButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        this.tabbedPane.addTab("Database", this.databaseTab);

        this.tableLabel.setText("Table à importer");

        // Placeholder model with four empty rows and no columns. loadSourceTable replaces it with
        // the rows of the chosen source table.
        this.tableDataTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { {}, {}, {}, {} }, new String[] {}));
        this.tableScroll.setViewportView(this.tableDataTable);

        this.tableComboBox.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // Choosing a table reloads the format, rows, conditions and mappings through
        // reloadSelectedTable. Filling the combo during a connect also fires this listener, and
        // the connecting flag guards against that.
        this.tableComboBox.addActionListener(new TableSelectionListener(this));

        this.previousTableButton.setText("Précédent");
        this.previousTableButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.previousTableButton.setRacineNomRessource("btn");
        this.previousTableButton.addMouseListener(new HostPressHandler(this));

        this.nextTableButton.setText("Suivant");
        this.nextTableButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.nextTableButton.setRacineNomRessource("btn");
        this.nextTableButton.addMouseListener(new HostPressListenerB(this));

        this.conditionsPanel.setPreferredSize(new java.awt.Dimension(720, 132));

        this.addButton.setText("+");
        this.addButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.addButton.setIconTextGap(0);
        this.addButton.setPreferredSize(new java.awt.Dimension(41, 25));
        this.addButton.setRacineNomRessource("btn");
        this.addButton.addMouseListener(new HeaderMousePressListener(this));

        // Placeholder model, replaced by loadConditions with the filter rows of the current import
        // index.
        this.conditionsTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { {}, {}, {}, {} }, new String[] {}));
        this.conditionsTable.setEditable(true);
        // The grid has no header. loadConditions still sets column titles, so the grid model keeps
        // them even though they are not shown.
        this.conditionsTable.setTableHeader(null);
        // The key listener lets the Delete key remove the selected condition through onKeyPressed.
        this.conditionsTable.addKeyListener(new KeyPressListener(this));
        this.conditionsScroll.setViewportView(this.conditionsTable);

        this.removeConditionButton.setText("-");
        this.removeConditionButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.removeConditionButton.setIconTextGap(0);
        this.removeConditionButton.setRacineNomRessource("btn");
        this.removeConditionButton.addMouseListener(new RowMousePressListener(this));

        this.selectionLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.selectionLabel.setText("Sélection");

        final javax.swing.GroupLayout conditionsLayout = new javax.swing.GroupLayout(this.conditionsPanel);
        this.conditionsPanel.setLayout(conditionsLayout);
        conditionsLayout.setHorizontalGroup(conditionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                        conditionsLayout.createSequentialGroup().addComponent(this.conditionsScroll).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(conditionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(this.addButton, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.removeConditionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 41,
                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(90, 90, 90))
                .addGroup(conditionsLayout.createSequentialGroup().addComponent(this.selectionLabel).addGap(689, 689, 689)));
        conditionsLayout.setVerticalGroup(conditionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                javax.swing.GroupLayout.Alignment.TRAILING,
                conditionsLayout.createSequentialGroup().addComponent(this.selectionLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(conditionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addGroup(conditionsLayout.createSequentialGroup()
                                        .addComponent(this.addButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.removeConditionButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addComponent(this.conditionsScroll, 0, 0, Short.MAX_VALUE))
                        .addContainerGap()));

        final javax.swing.GroupLayout tab2Layout = new javax.swing.GroupLayout(this.tableTab);
        this.tableTab.setLayout(tab2Layout);
        tab2Layout.setHorizontalGroup(tab2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tab2Layout.createSequentialGroup().addContainerGap()
                        .addGroup(tab2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(tab2Layout.createSequentialGroup().addComponent(this.tableLabel).addGap(28, 28, 28).addComponent(
                                        this.tableComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 260, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(tab2Layout.createSequentialGroup()
                                        .addGroup(tab2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                .addComponent(this.tableScroll, javax.swing.GroupLayout.Alignment.LEADING)
                                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING,
                                                        tab2Layout.createSequentialGroup()
                                                                .addComponent(this.previousTableButton, javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                                                                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(this.nextTableButton, javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addComponent(this.conditionsPanel, javax.swing.GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
                                                        741, Short.MAX_VALUE))
                                        .addContainerGap()))));
        tab2Layout.setVerticalGroup(tab2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tab2Layout.createSequentialGroup().addContainerGap()
                        .addGroup(tab2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.tableLabel)
                                .addComponent(this.tableComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.tableScroll, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE).addGap(18, 18, 18)
                        .addComponent(this.conditionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(tab2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.nextTableButton,
                                javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.previousTableButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        this.tabbedPane.addTab("Table", this.tableTab);

        this.fieldsToImportLabel.setText("ChampsTableAImporter");

        // Single selection, because onTableFieldClicked maps one source column at a time and
        // removes it by its selected index.
        this.tableFieldsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        this.tableFieldsList.addMouseListener(new RowClickListener(this));
        this.fieldsScroll.setViewportView(this.tableFieldsList);

        this.importedFieldsLabel.setText("ChampsImportes");

        this.deleteFieldsButton.setText("Supprimer");
        this.deleteFieldsButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.deleteFieldsButton.setRacineNomRessource("btn");
        this.deleteFieldsButton.addMouseListener(new DeleteFieldsButtonListener(this));

        this.saveModelButton.setText("Enregistrer comme modèle");
        this.saveModelButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        this.saveModelButton.setRacineNomRessource("btn");
        this.saveModelButton.addMouseListener(new SaveModelButtonListener(this));

        this.multipleImportsCheckBox.setText("Imports multiples");

        this.championsInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Info"));

        this.fieldInfoLabel.setText("InfoCliquezChampImport");
        this.fieldInfoLabel.setMaximumSize(new java.awt.Dimension(600, 56));
        this.fieldInfoLabel.setPreferredSize(new java.awt.Dimension(600, 56));

        final javax.swing.GroupLayout infoLayout = new javax.swing.GroupLayout(this.championsInfoPanel);
        this.championsInfoPanel.setLayout(infoLayout);
        infoLayout.setHorizontalGroup(infoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(infoLayout.createSequentialGroup().addContainerGap()
                        .addComponent(this.fieldInfoLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 309, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(-1, Short.MAX_VALUE)));
        infoLayout.setVerticalGroup(infoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.fieldInfoLabel,
                GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE));

        // Placeholder model. loadFormatFields binds the grid to formatsTable and shows only the
        // import and destination field columns.
        this.championsTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { {}, {}, {}, {} }, new String[] {}));
        this.importedScroll.setViewportView(this.championsTable);

        this.previousChampsButton.setText("Précédent");
        this.previousChampsButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.previousChampsButton.setRacineNomRessource("btn");
        this.previousChampsButton.addMouseListener(new FilterMousePressListener(this));

        this.importButton.setText("Import");
        this.importButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.importButton.setRacineNomRessource("btn");
        this.importButton.addMouseListener(new ToolbarMousePressListener(this));

        this.idemButton.setText("Idem >>");
        this.idemButton.setToolTipText("toolTipIdem");
        this.idemButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        this.idemButton.setRacineNomRessource("btn");
        this.idemButton.addMouseListener(new IdemButtonListener(this));

        final javax.swing.GroupLayout tab3Layout = new javax.swing.GroupLayout(this.championsTab);
        this.championsTab.setLayout(tab3Layout);
        tab3Layout.setHorizontalGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tab3Layout.createSequentialGroup().addContainerGap()
                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(tab3Layout.createSequentialGroup()
                                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(this.fieldsToImportLabel)
                                                .addComponent(this.saveModelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 180,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(this.championsInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGap(216, 216, 216)
                                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(this.multipleImportsCheckBox)
                                                .addGroup(tab3Layout.createSequentialGroup()
                                                        .addComponent(this.previousChampsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(this.importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addContainerGap())
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                        tab3Layout.createSequentialGroup()
                                                .addComponent(this.fieldsScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 248,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.idemButton, javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.importedFieldsLabel).addGroup(
                                                                tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(this.deleteFieldsButton,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE, 87,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(this.importedScroll,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE, 386,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                .addGap(20, 20, 20)))));
        tab3Layout.setVerticalGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tab3Layout.createSequentialGroup().addContainerGap()
                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.fieldsToImportLabel)
                                .addComponent(this.importedFieldsLabel))
                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(tab3Layout.createSequentialGroup().addGap(6, 6, 6)
                                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(this.importedScroll, 0, 0, Short.MAX_VALUE)
                                                .addComponent(this.fieldsScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 309,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addGroup(tab3Layout.createSequentialGroup()
                                                        .addComponent(this.deleteFieldsButton, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 43, Short.MAX_VALUE)
                                                        .addComponent(this.multipleImportsCheckBox))
                                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                                        tab3Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
                                                                .addComponent(this.championsInfoPanel,
                                                                        javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                tab3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
                                                        this.saveModelButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(this.previousChampsButton, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(this.importButton, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addContainerGap())
                                .addGroup(tab3Layout.createSequentialGroup().addGap(18, 18, 18).addComponent(this.idemButton,
                                        javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(-1, Short.MAX_VALUE)))));

        this.tabbedPane.addTab("Champs", this.championsTab);

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.tabbedPane, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                javax.swing.GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addContainerGap(29, Short.MAX_VALUE).addComponent(this.tabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE,
                        524, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        // Packs once so the tabs get their preferred sizes; the constructor packs again after init
        // has hidden the rows that do not apply to the chosen type.
        this.pack();
    }

    /**
     * Server-based types show serverField, so its visibility tells the two modes apart. For those
     * types the dialog connects, lets the user pick a database from the live connection, then
     * connects again, so the table combo lists the chosen database. File types get a file chooser
     * filtered on the type's extensions instead.
     */
    void onBrowseClicked(final MouseEvent evt) {
        if (this.serverField.isVisible()) {
            if (this.connectToDatabase()) {
                final DatabaseDialog databaseDial = new DatabaseDialog(this, this.importConnection);

                if (databaseDial.isConfirmed()) {
                    this.pathField.setText(databaseDial.data.get());
                    // The second connect replaces the connection opened for the picker. It uses
                    // the new path, which for server types names the database.
                    this.connectToDatabase();
                }
            }
        } else {
            // For the "Access" entry only Access files are offered. Every other file entry accepts
            // both Excel and CSV extensions, and detectDbType later tells them apart by extension.
            final String[] extensions = "Access".equals(this.selectedDbType) ? TypeSGBD.Access.getListeExtensions()
                    : StringFct.concatArrays(TypeSGBD.Excel.getListeExtensions(), TypeSGBD.CSV.getListeExtensions());

            // The chooser opens on the current path, or on the last used folder when the path is
            // empty.
            final String selectedFile = IhmFct.selectCheminFichierDialog(this, JFileChooser.FILES_ONLY,
                    StringFct.isNullOrEmpty(this.pathField.getText()) ? ImportDialog.lastFilePath : this.pathField.getText(), this.selectedDbType,
                    extensions);

            if (selectedFile != null) {
                // A directory result is never copied into the path field, but its folder still
                // becomes the next starting folder.
                if (!new File(selectedFile).isDirectory()) {
                    this.pathField.setText(selectedFile);
                }

                ImportDialog.lastFilePath = FileFct.extractDir(selectedFile);
            }
        }
    }

    /**
     * Requires a non-empty path. On a successful connect it moves to the Table tab and reloads the
     * table the refilled combo now selects. On failure it keeps the user on the Database tab,
     * where connectToDatabase has already shown the error. The wait cursor is restored in finally
     * even if the reload throws.
     */
    void onNextDatabaseClicked(final MouseEvent evt) {
        if (this.validatePathField()) {
            IhmFct.startWaitCursor(this.rootPane);

            try {
                if (this.connectToDatabase()) {
                    this.tabbedPane.setSelectedComponent(this.tableTab);
                    this.onTableSelected((ActionEvent) null);
                } else {
                    this.tabbedPane.setSelectedComponent(this.databaseTab);
                }
            } finally {
                IhmFct.stopWaitCursor(this.rootPane);
            }
        }
    }

    void showChampsTab(final MouseEvent evt) {
        this.tabbedPane.setSelectedComponent(this.championsTab);
    }

    final void showTableTab(final MouseEvent evt) {
        this.tabbedPane.setSelectedComponent(this.tableTab);
    }

    final void showDatabaseTab(final MouseEvent evt) {
        this.tabbedPane.setSelectedComponent(this.databaseTab);
    }

    /**
     * Thin handler. The event is ignored and null is passed by internal callers that need a reload
     * after setting the combo themselves.
     */
    void onTableSelected(final ActionEvent evt) {
        this.reloadSelectedTable();
    }

    /**
     * Reloads everything tied to the selected table. It gets or creates the format row and its
     * index, then loads the filtered rows, the destination and source field lists, the conditions
     * for server types and the saved mappings, and finally fills both Champs grids. When it is
     * skipped or fails, whether because a connect is running, there is no connection, no table is
     * selected or SQL fails, the cleanup branch empties the Champs widgets, so stale mappings of
     * another table are never shown.
     */
    private void reloadSelectedTable() {
        boolean initialized1 = false;

        // While connectToDatabase or loadModel refills or sets the combo, this stays true and the
        // reload is skipped. initialized1 then stays false, so only the cleanup below runs.
        if (!this.connecting) {
            if (this.importConnection != null) {
                try {
                    // switch tables : reload conditions, fields, format fields
                    this.selectedTableName = (String) this.tableComboBox.getSelectedItem();

                    if (this.selectedTableName != null) {
                        // Must run first: it sets ParamsAppliM4UClient.indiceImportEnCours and reopens
                        // formatsTable. loadSourceTable, loadConditions and loadSavedFieldMappings
                        // below all read those.
                        this.saveImportFormat();

                        this.loadSourceTable();

                        // Works on a copy of the target structure and removes the internal
                        // bookkeeping columns, so the user cannot map a source column onto them.
                        // For example, "Indice Import" and "Verrou" are never offered.
                        this.destinationFields = this.datasStructure.getDatasStructureCopy();
                        this.destinationFields.removeData("Indice Auto", "Indice Import", "Domaine", "ComputerType", "IdDossier", "Indice Email",
                                "Indice", "Verrou", "Resend");
                        // The source field list is also a copy, because loadSavedFieldMappings
                        // removes already-mapped columns from it.
                        this.sourceFields = this.sourceTable.getStructure().getDatasStructureCopy();

                        // conditionsPanel is visible only for the server-based types, so file and
                        // Access imports never load filter rows here.
                        if (this.conditionsPanel.isVisible()) {
                            this.loadConditions();
                        }

                        // This order matters: saved mappings first prune sourceFields and
                        // destinationFields, then the mapping grid is bound, and only then is the
                        // remaining source list shown.
                        this.loadSavedFieldMappings();
                        this.loadFormatFields();
                        this.refreshFieldList();

                        this.championsTab.setEnabled(true);

                        initialized1 = true;
                    }
                } catch (final SQLException e) {
                    MessageBox.showMessage(this.rootPane, e.getLocalizedMessage());
                    LoggerAppli.log(e);
                }
            }
        }

        // Cleanup for any case in which the table was not loaded. It closes the source cursor and
        // empties the field list and mapping grid, and it resets the Table tab title.
        if (!initialized1) {
            if (this.sourceTable != null) {
                this.sourceTable.close();
            }

            this.tableFieldsList.setModel(new DefaultListModel());
            // The grid's row sorter still counts the old model's rows, so it goes first.
            this.championsTable.setRowSorter(null);
            this.championsTable.setModel(new javax.swing.table.DefaultTableModel());
            this.tableFieldsList.setModel(new DefaultListModel());
            IhmFct.setTabTitle(this.tabbedPane, this.tableTab, Trd.getStrApp("Table"));
        }
    }

    /**
     * An import is allowed for the excluded-domains type, or when the current format maps some
     * source column to the Email or MobilePhone destination; otherwise a message explains what is
     * missing. After a successful import the dialog either returns to the Table tab for another
     * import or closes with an accepted result. ClassNotFoundException and SQLException are shown
     * and logged, and the dialog stays open.
     */
    final void onImportClicked(final MouseEvent evt) {
        try {

            if (this.importType == EnumTypeImport.ImportDomainesAExclure || this.hasEmailOrMobileField()) {
                // modalResult is set before the import starts. A later close after a failed import
                // still reports acceptance, while openImportDialog reports importDone.
                this.modalResult = true;

                final boolean imported = ImportTask.runImportWithDialog(this, this.importType, ParamsAppliM4UClient.indiceImportEnCours, this.title, this.datasStructure,
                        this.storage);
                // importDone becomes true whatever the import returns, so the caller is told an
                // import ran even if it reported failure.
                this.importDone = true;

                if (imported) {
                    if (this.multipleImportsCheckBox.isSelected()) {
                        this.showTableTab(null);
                    } else {
                        this.closeDialog(this.modalResult);
                    }
                }
            } else {
                MessageBox.showMessage(this.rootPane, Trd.getStrApp("ChampEmailOuMobileNonAffecte"));
            }
        } catch (ClassNotFoundException | SQLException e) {
            MessageBox.showMessage(this.rootPane, e.getLocalizedMessage());
            LoggerAppli.log(e);
        }
    }

    /**
     * Any click on a listed source column opens FieldImportDialog for that column, together with
     * the destination fields still free and the current import index. When that dialog saves, the
     * column leaves the list and the mapping grid is refreshed to show the new row.
     */
    final void onTableFieldClicked(final MouseEvent evt) {
        if (evt.getClickCount() >= 1 && this.tableFieldsList.getSelectedValue() != null) {
            final String fieldName = (String) this.tableFieldsList.getSelectedValue();
            // The name is looked up in the full structure of sourceTable, not in sourceFields, so
            // the Data passed on carries the real column definition.
            final Data field = this.sourceTable.getStructure().getData(fieldName);

            if (field != null) {
                final FieldImportDialog dial = new FieldImportDialog(this, field, this.destinationFields, this.metaDb, ParamsAppliM4UClient.indiceImportEnCours,
                        this.datasStructure.getDatasStructureCopy());
                final boolean clicked = dial.showAndSave();

                if (clicked) {
                    final DefaultListModel model = (DefaultListModel) this.tableFieldsList.getModel();
                    // The column is removed by selected index, which is safe because the list
                    // allows a single selection and nothing has changed it since the click.
                    model.remove(this.tableFieldsList.getSelectedIndex());

                    // Access: short pause before refreshing the imported fields
                    if (this.metaDb.typeSGBD == TypeSGBD.Access) {
                        try {
                            Thread.sleep(1000);
                        } catch (final InterruptedException e) {
                        }
                    }

                    this.championsTable.refresh();
                }
            }
        }
    }

    /**
     * Deletes the selected mapping row. Both cells must be present, or nothing happens. The
     * destination field, looked up by name in a fresh copy of the structure, is offered again, and
     * the import column name goes back into the source list in sorted position.
     */
    final void onDeleteMappingClicked(final MouseEvent evt) {
        final Data selectedDestinationField = this.championsTable.getSelectedData("Nom Champ Destinataire");
        final Data selectedImportField = this.championsTable.getSelectedData("Nom Champ Import");

        if (selectedDestinationField != null && selectedImportField != null) {
            final Datas_2 destinationData = this.datasStructure.getDatasStructureCopy();
            // A fresh copy is used because the Data instance removed from destinationFields
            // earlier is not kept anywhere here.
            final Data destinationField = destinationData.getData(selectedDestinationField.getTxt());

            this.championsTable.deleteSelectedDatas();

            // A null means the destination name is not in the structure, so only the source column
            // is restored.
            if (destinationField != null) {
                this.destinationFields.add(destinationField);
            }

            IhmFct.addItemListBoxSorted(this.tableFieldsList, (Object) selectedImportField.getTxt());
        }
    }

    /**
     * A null event forces the refresh even when the type has not changed; init relies on
     * this.
     */
    void onDbTypeChanged(final ActionEvent evt) {
        // A real event with the same text as before returns at once, so re-selecting the current
        // entry keeps the connection and path.
        final String newType = (String) this.dbTypeComboBox.getSelectedItem();

        if (!newType.equals(this.selectedDbType) || evt == null) {
            this.selectedDbType = newType;

            // registerKeys closes the open connection and empties the table combo, because a
            // connection of the old type no longer matches the form.
            this.registerKeys();
            this.pathField.setText("");

            switch (this.selectedDbType) {

            // Access needs a file path and may need a password, but it uses no server, user or
            // SSL, and it shows no filter conditions.
            case "Access":
                this.databaseLabel.setText(Trd.getStrApp("Chemin du fichier"));
                this.browseButton.setVisible(true);
                this.optionalHintLabel.setVisible(true);
                this.browseButton.setText(Trd.getStrApp("Parcourir"));
                this.serverLabel.setVisible(false);
                this.serverField.setVisible(false);
                this.userLabel.setVisible(false);
                this.userField.setVisible(false);
                this.passwordLabel.setVisible(true);
                this.passwordField.setVisible(true);
                this.schemaLabel.setVisible(false);
                this.schemaField.setVisible(false);
                this.conditionsPanel.setVisible(false);
                this.sslCheckBox.setVisible(false);
                this.testConnectionButton.setVisible(true);
                ImportDialog.dbType = TypeSGBD.valueOf(this.selectedDbType);
                break;
            // The three server types show server, user, password, SSL and the conditions panel.
            // The path field then holds a database name, which Selectionner can pick from the live
            // server.
            case "MySQL":
            case "SQLServer":
            case "PostgreSQL":
                this.databaseLabel.setText(Trd.getStrApp("BaseDeDonnees"));
                this.browseButton.setVisible(true);
                this.browseButton.setText(Trd.getStrApp("Selectionner"));
                this.optionalHintLabel.setVisible(false);
                this.serverLabel.setVisible(true);
                this.serverField.setVisible(true);
                this.userLabel.setVisible(true);
                this.userField.setVisible(true);
                this.passwordLabel.setVisible(true);
                this.passwordField.setVisible(true);
                this.schemaLabel.setVisible(false);
                this.schemaField.setVisible(false);
                this.conditionsPanel.setVisible(true);
                this.sslCheckBox.setVisible(true);
                this.testConnectionButton.setVisible(true);
                ImportDialog.dbType = TypeSGBD.valueOf(this.selectedDbType);
                break;
            // The translated Excel/CSV entry shows only the path and Parcourir. Its type stays
            // Inconnu here, and detectDbType resolves it from the file extension at connect time.
            default:
                this.optionalHintLabel.setVisible(false);
                this.databaseLabel.setText(Trd.getStrApp("Chemin du fichier"));
                this.browseButton.setVisible(true);
                this.browseButton.setText(Trd.getStrApp("Parcourir"));
                this.serverLabel.setVisible(false);
                this.serverField.setVisible(false);
                this.userLabel.setVisible(false);
                this.userField.setVisible(false);
                this.passwordLabel.setVisible(false);
                this.passwordField.setVisible(false);
                this.schemaLabel.setVisible(false);
                this.schemaField.setVisible(false);
                this.conditionsPanel.setVisible(false);
                this.sslCheckBox.setVisible(false);
                this.testConnectionButton.setVisible(false);
                ImportDialog.dbType = TypeSGBD.Inconnu;
            }

            // Packing again resizes the dialog to the rows just shown or hidden.
            this.pack();
        }
    }

    /**
     * Opens a throwaway connection with the form settings and closes it at once, so
     * importConnection is never replaced. openConnection still records the settings in the static
     * fields, and onTabChanged later compares against those values.
     */
    final void onTestConnectionClicked(final MouseEvent evt) {
        SGBD conn = null;

        try {
            if (this.validatePathField()) {
                IhmFct.startWaitCursor(this.rootPane);
                conn = this.openConnection();
                conn.close();
                MessageBox.showMessage(this.rootPane, Trd.getStrApp("TestConnectionSGBDOK"));
            }
        } catch (SQLException | ClassNotFoundException ex) {
            // Both driver loading and SQL failures are shown with the connection-failure text
            // followed by the exception message.
            MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("TestConnectionSGBDNotOK%s", ex.getLocalizedMessage()), JOptionPane.ERROR_MESSAGE);
        } finally {
            IhmFct.stopWaitCursor(this.rootPane);
        }
    }

    /**
     * Opens the dialog that saves the current import index as a reusable model; this dialog keeps
     * no result from it.
     */
    final void onSaveModelClicked(final MouseEvent evt) {
        final SaveModelDialog loadModelDial = new SaveModelDialog(this, this.storage, ParamsAppliM4UClient.indiceImportEnCours);
        loadModelDial.initLayout();
    }

    /**
     * After the user confirms a model, the handler deletes every earlier non-model import for the
     * same server, database and table. It then copies the model into a new non-model import and
     * loads it, which fills the form, connects and selects the model's table. The import flag of
     * the selection dialog is kept even when no model was loaded.
     */
    final void onLoadModelClicked(final MouseEvent evt) {
        final ImportSelectionDialog dial = new ImportSelectionDialog(this, this.storage, this.importType, this.datasStructure, this.title);

        if (dial.confirm()) {
            try {
                final ImportFormat selected = dial.getSelected();

                if (selected != null) {
                    IhmFct.startWaitCursor(this.rootPane);

                    // The filter matches only rows whose Modele flag is false, so the model rows
                    // themselves are never deleted here.
                    final String condition = String.format("[Serveur]=%s and [Chemin Base Donnee]=%s and [Nom Table]=%s and [Modele]=%s",
                            this.metaDb.convertSQLTxt(selected.server), this.metaDb.convertSQLTxt(selected.databaseName),
                            this.metaDb.convertSQLTxt(selected.sourceTable), this.metaDb.getStrValeurFalse());
                    final ArrayList<ImportFormat> previousImports = this.metaDb.getDatasListSGBD(ImportFormat.class, condition);

                    for (final ImportFormat previousImport : previousImports) {
                        this.storage.deleteImport(previousImport);
                    }

                    // The false argument marks the copy as a non-model row, so it becomes the
                    // working import that saveImportFormat finds for this server, database and
                    // table.
                    final ImportFormat copiedImport = this.storage.copyImport(selected, false, null);
                    this.loadModel(copiedImport);
                }
            } catch (final SQLException e) {
                LoggerAppli.log(e);
            } finally {
                IhmFct.stopWaitCursor(this.rootPane);
            }
        }

        // The model dialog can run an import itself, and in that case this dialog also reports
        // that an import happened.
        final boolean importDone = dial.isImported();

        if (importDone) {
            this.importDone = true;
        }
    }

    /**
     * Needs an open source connection. A filter dialog limited to the visible columns of the
     * source grid then adds a new condition row to conditionsTable, using a FiltreImport tied to
     * filterTable.
     */
    final void onAddConditionClicked(final MouseEvent evt) {
        if (this.importConnection != null && DialogCache.getFilteredImportDialog(this, CampaignPanel.getVisibleColumnNames(this.tableDataTable))
                .editNewDatas(this.conditionsTable, FiltreImport.getNew(this.filterTable))) {
        }
    }

    /**
     * Asks for confirmation with a message built from the three cells of the selected condition.
     * For example, with Champ Age, Operateur > and Valeur 30 the text reads "<translated
     * Supprimer> Age > 30 ?". After a deletion the source rows are reloaded, so the grid reflects
     * the remaining filters.
     */
    final void onRemoveConditionClicked(final MouseEvent evt) {
        final Datas_2 selectedDatas = this.conditionsTable.getSelectedDatas();

        if (selectedDatas != null) {
            final String message = String.format("%s %s ?", Trd.getStrApp("Supprimer"),
                    String.format("%s %s %s", selectedDatas.getData("Champ").get(), selectedDatas.getData("Operateur").get(),
                            selectedDatas.getData("Valeur").get()));
            final boolean deleted = this.conditionsTable.deleteDatas(selectedDatas, message);

            if (deleted) {
                try {
                    // loadSourceTable rebuilds the where clause from the stored filters of the
                    // current index, so the deleted condition stops applying at once.
                    this.loadSourceTable();
                } catch (final SQLException e) {
                    LoggerAppli.log(e);
                }
            }
        }
    }

    /**
     * Only the Delete key acts, by removing the selected condition just as the "-" button does.
     */
    void onKeyPressed(final KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            this.onRemoveConditionClicked(null);
        }
    }

    /**
     * When the user switches tabs after editing any connection setting, the handler reconnects and
     * reloads as "Suivant" does. A non-null databasePath means openConnection has run at least
     * once, so an untouched first dialog never reconnects on its own.
     */
    void onTabChanged(final ChangeEvent evt) {
        if (this.initialized2) {
            // Each field is compared with the value captured by the last openConnection. One
            // difference, such as a new password, is enough to reconnect.
            if (!this.selectedDbType.equals((String) this.dbTypeComboBox.getSelectedItem())
                    || !this.pathField.getText().equals(ImportDialog.databasePath) || !this.serverField.getText().equals(ImportDialog.serverName)
                    || !this.schemaField.getText().equals(ImportDialog.schemaName) || !this.userField.getText().equals(ImportDialog.userName)
                    || this.sslCheckBox.isSelected() != this.useSsl || !String.valueOf(this.passwordField.getPassword()).equals(ImportDialog.password)) {
                if (ImportDialog.databasePath != null) {
                    this.onNextDatabaseClicked((MouseEvent) null);
                }
            }
        }
    }

    /**
     * Maps at once every remaining source column whose name matches a free destination field,
     * ignoring case. Each match inserts a mapping row that copies the destination's maximum length
     * and type. For example, with list entries Email, Nom and Zip and free fields EMAIL and Nom,
     * two rows are inserted and only Zip is left.
     */
    final void onIdemClicked(final MouseEvent evt) {
        final DefaultListModel model = (DefaultListModel) this.tableFieldsList.getModel();
        final List<String> deletedFields = new ArrayList<>();

        for (int i = 0; i < model.getSize(); i++) {
            final Data field = this.destinationFields.getDataNotCaseSensitive((String) model.get(i));

            if (field != null) {
                final DetailFormatImport format = new DetailFormatImport();
                format.idImport.set(ParamsAppliM4UClient.indiceImportEnCours);
                format.nomChampDestinataire.set(field.nom());
                format.nomChampImport.set(model.get(i));
                format.taille.set(field.getMaxLength());
                format.type.set(field.getDataType());

                try {
                    this.metaDb.insert(format);
                    // The destination field is removed only after a successful insert, so a failed
                    // row leaves both the field and the column available.
                    this.destinationFields.remove(field);
                    deletedFields.add((String) model.get(i));
                } catch (final SQLException e) {
                    LoggerAppli.log(e);
                }
            }
        }

        // Names are removed after the loop, because removing them inside it would shift the
        // indices the loop is reading.
        for (final String field : deletedFields) {
            model.removeElement(field);
        }

        this.championsTable.refresh();
    }

    /**
     * Builds the dialog, shows it, and returns whether an import ran. The accept flag returned by
     * showAndWait is discarded.
     */
    static boolean openImportDialog(final Frame mainWindow, final ImportDao storage, final Campagne importContext, final Datas_2 datasStructure,
            final EnumTypeImport importType) {
        final ImportDialog dialog = new ImportDialog(mainWindow, storage, importContext, datasStructure, importType);
        dialog.showAndWait();
        return dialog.initLayout();
    }

    @Override
    protected void init() {
        // The parent init runs first; the close operation is then overridden with 0, which is
        // DO_NOTHING_ON_CLOSE, so closing the window is handled by WindowCloseListener2.
        super.init();
        this.setDefaultCloseOperation(0);
        this.addWindowListener(new WindowCloseListener2(this));
        this.resetInvalidCombos();

        // Restores the last used type in the combo and forces a refresh with a null event. The
        // field rows are then shown or hidden even when the selection did not change.
        IhmFct.selectItemNotCaseSensitive(this.dbTypeComboBox, ImportDialog.dbType.name());
        this.onDbTypeChanged((ActionEvent) null);

        switch (this.importType) {
        case ImportDestinataires:
            this.setTitle(this.title = Trd.getStrApp("Import destinataires"));
            break;
        case ImportListeRougeGlobale:
            this.setTitle(this.title = Trd.getStrApp("Import liste rouge"));
            break;
        case ImportListeRougeDossier:
            // For folder-level red-list imports, the folder name is read through storage using the
            // folder id of importContext, which is why both must be set before init.
            this.setTitle(this.title = Trd.getStrApp("Import liste rouge") + "-" + this.storage.getDossier(this.importContext.idDossier.getInteger()).nom.get());
            break;
        case ImportBounces:
            this.setTitle(this.title = Trd.getStrApp("Import bounces"));
            break;
        case ImportDomainesAExclure:
            this.setTitle(this.title = Trd.getStrApp("Import domaines exclus"));
            break;
        default:
            break;
        }
    }

    /**
     * Closes every cursor and the source connection the dialog opened, each only when it is
     * non-null, and records the accept flag that showAndWait returns.
     */
    @Override
    protected void closeDialog(final boolean setAccepted) {
        super.closeDialog(setAccepted);
        if (this.formatsTable != null) {
            this.formatsTable.close();
        }

        if (this.sourceTable != null) {
            this.sourceTable.close();
        }

        if (this.filterTable != null) {
            this.filterTable.close();
        }

        this.modalResult = setAccepted;

        if (this.importConnection != null) {
            this.importConnection.close();
        }
    }

    final void onCancelClicked(final MouseEvent evt) {
        this.closeDialog(false);
    }

    /**
     * Binds Enter and Escape on the root pane with WHEN_IN_FOCUSED_WINDOW, so the two actions fire
     * whichever child has focus.
     */
    private void resetInvalidCombos() {
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        this.getRootPane().getActionMap().put("Enter", new ActivateAction(this));
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        this.getRootPane().getActionMap().put("Cancel", new DeactivateAction(this));
    }

    /**
     * Opens a new source connection from the form and fills the table combo with its tables and
     * views, or with one name for a CSV file. It also retitles the Database tab. Failures drop the
     * connection, show a message and return false. The connecting flag is cleared in finally on
     * every path, including the early returns.
     */
    private boolean connectToDatabase() {
        boolean connected = false;

        try {
            // Keeps reloadSelectedTable() from reloading while the table combo is refilled. The finally block
            // always clears it.
            this.connecting = true;

            if (this.importConnection != null) {
                // The previous connection is closed and the combo is emptied before a new one is
                // opened, so there is never more than one source connection.
                this.registerKeys();
            }

            this.importConnection = this.openConnection();
            connected = true;

            String[] tableNames;

            // a CSV file is a single table named after the file
            if (ImportDialog.dbType == TypeSGBD.CSV) {
                final String fileName = FileFct.extractFileName(this.pathField.getText());
                tableNames = new String[] { fileName.replace("." + FileFct.extractFileExtension(fileName), "") };
            } else {
                // Both tables and views are listed, so either can be chosen as the import source.
                tableNames = this.importConnection.getListeTablesEtVues().toArray(new String[0]);
            }

            IhmFct.chargeComboBox(this.tableComboBox, tableNames);
            // The tab title keeps at most 20 characters of the file name. A name such as
            // customer_export_2023_full.xlsx is therefore cut to customer_export_2023.
            IhmFct.setTabTitle(this.tabbedPane, this.databaseTab,
                    Trd.getStrAppFormat("Database %s", StringFct.left(FileFct.extractFileName(this.pathField.getText()), 20)));
        } catch (final OldExcelFormatException e) {
            this.registerKeys();
            MessageBox.showMessage(this.rootPane, Trd.getStrApp("ImpossibleImporterAncienExcel"), JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (SQLException | ClassNotFoundException e) {
            this.registerKeys();
            MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("TestConnectionSGBDNotOK%s", e.getLocalizedMessage()), JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            this.connecting = false;
        }

        return connected;
    }

    /**
     * Despite its name, it drops the source connection. It closes and nulls importConnection,
     * empties the table combo, which can fire the table listener, and resets the Database tab
     * title.
     */
    void registerKeys() {
        if (this.importConnection != null) {
            this.importConnection.close();
        }

        this.importConnection = null;
        this.tableComboBox.removeAllItems();
        IhmFct.setTabTitle(this.tabbedPane, this.databaseTab, Trd.getStrApp("Database"));
    }

    /**
     * Binds the mapping grid to formatsTable and shows only the two name columns; it must follow
     * saveImportFormat, which opens formatsTable.
     */
    private void loadFormatFields() {
        this.championsTable.setDatasTable(this.formatsTable, Trd.trdDesktopApp().locale());
        this.championsTable.showColonnes(new String[] { "Nom Champ Import", "Nom Champ Destinataire" });
    }

    // Variables declaration
    private JLabel databaseLabel;
    /**
     * The fields from here to the end of the declarations are the Swing components that confirm()
     * creates. Handlers read and toggle them and never replace them.
     */
    private JLabel optionalHintLabel;
    private JLabel passwordLabel;
    private JLabel schemaLabel;
    private JLabel serverLabel;
    private JLabel userLabel;
    private BpRollover addButton;
    private BpRollover loadModelButton;
    private BpRollover saveModelButton;
    private BpRollover importButton;
    private BpRollover browseButton;
    private BpRollover previousChampsButton;
    private BpRollover previousTableButton;
    private BpRollover idemButton;
    private BpRollover nextDatabaseButton;
    private BpRollover nextTableButton;
    private BpRollover removeConditionButton;
    private BpRollover deleteFieldsButton;
    private BpRollover testConnectionButton;
    private JCheckBox multipleImportsCheckBox;
    private JComboBox tableComboBox;
    private JCheckBox sslCheckBox;
    private JComboBox<String> dbTypeComboBox;
    private DataGrid championsTable;
    /**
     * Package-private, unlike the other grids, so code outside this class in the package can reach
     * the conditions grid.
     */
    DataGrid conditionsTable;
    private DataGrid tableDataTable;
    private JTextField pathField;
    private JPasswordField passwordField;
    private JTextField schemaField;
    private JTextField serverField;
    private JTextField userField;
    private JLabel typeLabel;
    private JLabel infoLabel;
    private JLabel fieldInfoLabel;
    private JLabel selectionLabel;
    private JLabel tableLabel;
    private JLabel fieldsToImportLabel;
    private JLabel importedFieldsLabel;
    private JPanel connectionPanel;
    private JPanel databaseInfoPanel;
    private JPanel championsInfoPanel;
    private JScrollPane fieldsScroll;
    private JScrollPane importedScroll;
    private JList tableFieldsList;
    private JPanel conditionsPanel;
    private JScrollPane tableScroll;
    private JScrollPane conditionsScroll;
    private JPanel championsTab;
    private JPanel databaseTab;
    private JPanel tableTab;
    private JTabbedPane tabbedPane;
    // End of variables declaration

    private boolean showAndWait() {
        this.setVisible(true);
        return this.modalResult;
    }

    /**
     * Walks the mapping rows of the current import. A row whose source column no longer exists in
     * the table is deleted. For a valid row, both its destination and its source column are
     * removed from the lists still on offer. For example, if a saved Mail-to-Email mapping remains
     * valid, neither Mail nor Email is offered again, while a row for a dropped column Tel is
     * deleted.
     */
    private void loadSavedFieldMappings() throws SQLException {
        while (this.formatsTable.next()) {
            final String importFieldName = this.formatsTable.getStringNotNull("Nom Champ Import");
            final String destinationFieldName = this.formatsTable.getStringNotNull("Nom Champ Destinataire");
            final Data sourceField = this.sourceFields.getData(importFieldName);

            if (sourceField == null) {
                try {
                    // A failed delete is only logged. The loop continues with the next mapping
                    // row, and the stale row stays in the grid.
                    this.formatsTable.delete(this.formatsTable.getCurrentDatas());
                } catch (final SQLException ex) {
                    LoggerAppli.log(ex);
                }
            } else {
                this.destinationFields.removeData(destinationFieldName);
                this.sourceFields.removeData(importFieldName);
            }
        }
    }

    /**
     * Finds the non-model format row for this server, database path, table and import type, or
     * creates one with a new index from the counter. It then publishes the index in
     * ParamsAppliM4UClient.indiceImportEnCours, writes the current connection settings onto the
     * row, and reopens formatsTable for that index. Every later step of reloadSelectedTable
     * depends on that index.
     */
    private void saveImportFormat() throws SQLException {
        // The server condition is added only when a server name is set. With serverName srv1 the
        // prefix is "[Serveur]=<converted srv1> and "; with an empty name the path, table, Modele
        // and type decide alone.
        final String condition = StringFct.isNullOrEmpty(serverName) ? ""
                : String.format("[Serveur]=%s and ", this.metaDb.convertSQLTxt(serverName));

        final String sql = String.format(
                "select * from [Ent_Formats_Imports] where %s [Chemin Base Donnee]=%s and [Nom Table]=%s and  [Modele]=%s and [TypeImport]=%d", condition,
                this.metaDb.convertSQLTxt(ImportDialog.databasePath), this.metaDb.convertSQLTxt(this.selectedTableName), this.metaDb.getStrValeurFalse(), this.importType.getVal());

        final ResultSet selectedFormats = this.metaDb.ouvreQuery(sql);

        if (selectedFormats.next()) {
            ParamsAppliM4UClient.indiceImportEnCours = selectedFormats.getInt("Indice Import");
        } else {
            // A new index is taken from the counter and the insert omits Serveur. The update below
            // then fills it in, so the next lookup with the same server matches this row.
            ParamsAppliM4UClient.indiceImportEnCours = this.storage.incrementeChampCompteur("Indice Import");
            this.metaDb.execSQLFormat(
                    "insert into [Ent_Formats_Imports] ([Chemin Base Donnee],[TypeImport],[Nom Table],[Indice Import],[Modele]) values(%s,%d,%s,%d,%s)",
                    this.metaDb.convertSQLTxt(ImportDialog.databasePath), this.importType.getVal(), this.metaDb.convertSQLTxt(this.selectedTableName),
                    ParamsAppliM4UClient.indiceImportEnCours, this.metaDb.getStrValeurFalse());
        }

        // The query cursor is closed before the update runs, so the metadata store has only one
        // statement open at a time.
        this.metaDb.fermeQuery(selectedFormats);

        // Runs for both found and new rows, so the stored type, server, user, password, schema and
        // SSL flag always reflect the latest connect.
        this.metaDb.execSQLFormat(
                "update [Ent_Formats_Imports] set [Type De Base]=%s,[Version]=%s,[Serveur]=%s,[Nom Utilisateur]=%s,[Mot De Passe]=%s,[Securite]=%s,[Schema]=%s,[SSL]=%s where  [Indice Import] = %d",
                this.metaDb.convertSQLTxt(ImportDialog.dbType.toString()), this.metaDb.convertSQLTxt(ImportDialog.version), this.metaDb.convertSQLTxt(ImportDialog.serverName),
                this.metaDb.convertSQLTxt(ImportDialog.userName), this.metaDb.convertSQLTxt(ImportDialog.password), this.metaDb.convertSQLTxt(ImportDialog.securityMode),
                this.metaDb.convertSQLTxt(ImportDialog.schemaName), this.metaDb.convertSQLTxt(this.useSsl), ParamsAppliM4UClient.indiceImportEnCours);
        if (this.formatsTable != null) {
            this.formatsTable.close();
        }
        // formatsTable always follows the current ParamsAppliM4UClient.indiceImportEnCours. The old one is closed
        // first so only one stays open.
        this.formatsTable = new DatasTableSGBD(new DetailFormatImport(), this.storage.getSGBD(), String.format("[Indice Import]=%d", ParamsAppliM4UClient.indiceImportEnCours));
    }

    /**
     * Fills the source list from sourceFields; after loadSavedFieldMappings this holds only
     * unmapped columns.
     */
    private void refreshFieldList() {
        IhmFct.chargeListeBox(this.tableFieldsList, this.sourceFields, true);
    }

    /**
     * Looks up a mapping row keyed by the current import index and the destination name Email,
     * then by MobilePhone. A non-null result from getDatasSGBD counts as found, so either one
     * mapped field is enough.
     */
    private boolean hasEmailOrMobileField() throws SQLException {
        final DetailFormatImport format = new DetailFormatImport();
        format.idImport.set(ParamsAppliM4UClient.indiceImportEnCours);
        format.nomChampDestinataire.set("Email");
        boolean hasField = this.metaDb.getDatasSGBD(new Data[] { format.idImport, format.nomChampDestinataire }) != null;

        if (!hasField) {
            format.nomChampDestinataire.set("MobilePhone");
            hasField = this.metaDb.getDatasSGBD(new Data[] { format.idImport, format.nomChampDestinataire }) != null;
        }

        return hasField;
    }

    /**
     * Copies every form value into the static fields before it checks anything, so even a failed
     * attempt updates the values that onTabChanged compares against. An unknown type is turned
     * into an SQLException carrying the path, which callers show as a connection failure.
     * Otherwise it opens a UTF-8 source connection of the detected type.
     */
    private SGBD openConnection() throws SQLException, ClassNotFoundException {
        ImportDialog.dbType = this.detectDbType();
        ImportDialog.databasePath = this.pathField.getText();
        ImportDialog.serverName = this.serverField.getText();
        ImportDialog.schemaName = this.schemaField.getText();
        ImportDialog.userName = this.userField.getText();
        this.useSsl = this.sslCheckBox.isSelected();
        ImportDialog.password = String.valueOf(this.passwordField.getPassword());
        if (ImportDialog.dbType == TypeSGBD.Inconnu) {
            throw new SQLException(ImportDialog.databasePath);
        }
        return SGBD.getNew(ImportDialog.dbType, ImportDialog.serverName, ImportDialog.databasePath, ImportDialog.userName, ImportDialog.password,
                new Encodage("utf-8"), false, "ro", this.useSsl, true);
    }

    /**
     * The file extension takes priority over the combo. For example, with MySQL selected and path
     * list.csv, the type is CSV. Without a matching extension, the Excel/CSV entry gives Inconnu
     * and any other entry is converted by name, so "PostgreSQL" becomes TypeSGBD.PostgreSQL.
     */
    private TypeSGBD detectDbType() {
        final String extension = FileFct.extractFileExtension(this.pathField.getText());
        TypeSGBD dbType;

        // The Excel list is checked before CSV, so an extension in both lists resolves to Excel.
        if (StringFct.isNotNullOrEmpty(extension) && containsIgnoreCase(TypeSGBD.Excel.getListeExtensions(), extension)) {
            dbType = TypeSGBD.Excel;
        } else if (StringFct.isNotNullOrEmpty(extension) && containsIgnoreCase(TypeSGBD.CSV.getListeExtensions(), extension)) {
            dbType = TypeSGBD.CSV;
        } else if (Trd.getStrApp("Fichier Excel ou CSV").equals(this.dbTypeComboBox.getSelectedItem())) {
            // The Excel/CSV entry is not a TypeSGBD constant name; the type stays unknown.
            dbType = TypeSGBD.Inconnu;
        } else {
            // The other combo texts equal TypeSGBD constant names.
            dbType = TypeSGBD.valueOf((String) this.dbTypeComboBox.getSelectedItem());
        }

        return dbType;
    }

    /**
     * Linear, case-insensitive membership test that skips null entries. With {"xls","xlsx"} and
     * "XLSX" it returns true, and it returns false for an empty array.
     */
    private static boolean containsIgnoreCase(final String[] values, final String value) {
        for (final String item : values) {
            if (item != null && item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the connection form from a saved format and connects. It selects the model's table
     * with reloads suppressed, then runs one explicit reload and opens the Champs tab. When the
     * connection fails, the form stays filled and the tabs stay where they were.
     */
    private void loadModel(final ImportFormat selectedModel) {
        IhmFct.selectItemNotCaseSensitive(this.dbTypeComboBox, selectedModel.sgbdType.get());
        this.serverField.setText(selectedModel.server.get());
        this.pathField.setText(selectedModel.databaseName.get());
        this.userField.setText(selectedModel.user.get());
        this.passwordField.setText(selectedModel.password.get());
        this.schemaField.setText(selectedModel.schema.get());
        this.sslCheckBox.setSelected(selectedModel.useSsl.get());

        if (this.connectToDatabase()) {
            // The connecting flag is raised by hand, so setting the combo does not trigger a
            // reload before the selection is final; the single explicit reload follows.
            this.connecting = true;

            if (this.tableComboBox.getItemCount() > 0) {
                this.tableComboBox.setSelectedItem(selectedModel.sourceTable.get());
            }

            this.connecting = false;

            this.onTableSelected((ActionEvent) null);
            this.tabbedPane.setSelectedComponent(this.championsTab);
        }
    }

    /**
     * Rejects an empty path with a message and moves focus to the field. Every connect path,
     * Suivant and Test connexion alike, runs this check first.
     */
    private boolean validatePathField() {
        boolean valid = true;

        if (StringFct.isNullOrEmpty(this.pathField.getText())) {
            valid = false;
            MessageBox.showMessage(this, Trd.getStrApp("ChampObligatoire"));
            IhmFct.setFocus(this.pathField);
        }

        return valid;
    }

    /**
     * Reads the source table's structure, asks storage for a where clause built from the saved
     * filters of the current index, and reopens sourceTable with the result. With no filters the
     * query is select * from [T]; with filter x it becomes select * from [T] where x. The Table
     * tab title then shows up to 20 characters of the name and the row count.
     */
    final void loadSourceTable() throws SQLException {
        final Datas_2 importedDatas = this.importConnection.getStructureTable(this.selectedTableName, false);

        String filterCondition = this.storage.buildFilterClause(importedDatas, ParamsAppliM4UClient.indiceImportEnCours);

        if (StringFct.isNotNullOrEmpty(filterCondition)) {
            filterCondition = " where " + filterCondition;
        }

        final String sql = String.format("select * from [%s]%s", this.selectedTableName, filterCondition);

        if (this.sourceTable != null) {
            this.sourceTable.close();
        }

        // The previous cursor is closed first, so at most one source-row cursor is open at a time.
        this.sourceTable = new DatasTableSGBD(this.importConnection, sql, true);
        this.tableDataTable.setDatasTable(this.sourceTable, Trd.trdDesktopApp().locale());

        final int rowCount = this.sourceTable.getRecordCount();
        IhmFct.setTabTitle(this.tabbedPane, this.tableTab, Trd.getStrAppFormat("Table %s (%d)", StringFct.left(this.selectedTableName, 20), rowCount));
    }

    /**
     * Reopens the filter rows of the current import index and attaches lookups to three columns:
     * filter operators, logical links, and the columns visible in the source grid. It must run
     * after loadSourceTable, because the Champ choices come from tableDataTable.
     */
    private void loadConditions() throws SQLException {
        if (this.filterTable != null) {
            this.filterTable.close();
        }
        this.filterTable = new DatasTableSGBD(new FiltreImport(), this.metaDb, String.format("[Indice Import]=%d", ParamsAppliM4UClient.indiceImportEnCours));
        ((Data) this.filterTable.getStructure().getData("Operateur")).setHashMapLookup(HashMapM4U.listeOperateursFiltre);
        ((Data) this.filterTable.getStructure().getData("LinkNext")).setHashMapLookup(HashMapM4U.listeOperateursLogiques);
        ((Data) this.filterTable.getStructure().getData("Champ")).setHashMapLookup(CampaignPanel.getVisibleColumnNames(this.tableDataTable));
        this.conditionsTable.setDatasTable(this.filterTable);
        this.conditionsTable.showColonnes(new String[] { "Champ", "Operateur", "Valeur", "LinkNext" });
        this.conditionsTable.setTitresColonnes(Trd.getStrApp("Champ"), Trd.getStrApp("Condition"), Trd.getStrApp("Valeur"),
                Trd.getStrApp("Suivant"));
        // A model listener is added on each call, to the model that setDatasTable has just bound.
        this.conditionsTable.getModel().addTableModelListener(new RowCountListener(this));
    }
}
