/*
 * Lets the user export one SQL query, or several named queries, from the application's database to
 * an Access, CSV or Excel file. Each static show method builds its SQL, creates the dialog through
 * the single-query or multi-query constructor and calls runExport with a default file name.
 * runExport prefills the path, shows the dialog modally and, when the dialog is confirmed, opens
 * the target SGBD and hands the work to Appli.ExportJob. Path and format live in the Data fields
 * filePath and sgbdType, which are bound to pathField and formatCombo, and registerKeys realigns
 * the path's extension after each change. The static savedDatas carries these values from one
 * dialog to the next, and the filter row is visible only in multi-query mode, where runExport
 * applies it.
 */
package app.ui;

import Datas.Data;
import Datas.DataValidatorChampObligatoire;
import Datas.Datas_2;
import Datas.DetailStatCampagne;
import Datas.Encodage;
import Datas.EnumFiltreExport;
import Datas.EnumOperateurLogique;
import Datas.HashMapM4U;
import Datas.KeyString;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;

import Stockage.SGBDMSAccess;
import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;
import Stockage.ImportDao;

import syslog.LoggerAppli;
import Langues.Trd;
import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.StringFct;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Export file dialog
 */
public class ExportDialog extends DlgEditDatas {

    /**
     * Source connection (getSGBD) read by every export; showSuiviSummary also loads the follow-up
     * record through it.
     */
    ImportDao storage;
    /**
     * SQL exported in single-query mode; it stays null in multi-query mode, where extraQueries is
     * used instead.
     */
    private String query;
    /**
     * Table or sheet name passed to exportOne. For CSV, runExport replaces it with the chosen
     * file's base name, and in multi-query mode that name also prefixes each key.
     */
    private String exportName;
    /**
     * Target path, registered in listeChamps so it is part of the values copied into savedDatas;
     * init() binds it to pathField and the constructor attaches its validator.
     */
    public Data filePath = new Data(listeChamps, "CheminFichier", 300, "");
    /**
     * Selected export format, registered in listeChamps and bound to formatCombo through the
     * listeTypeSGBDExport lookup, which the constructor installs before the binding.
     */
    public Data sgbdType = new Data(listeChamps, "TypeSGBD", Integer.valueOf(3));

    /**
     * In multi-query mode, maps each sheet or table name to its SQL; otherwise null. runExport
     * chooses exportOne or exportMany on this null test and may change the map in place, appending
     * filters and renaming keys for CSV.
     */
    private HashMap extraQueries;
    /**
     * Shared by all instances. The first runExport snapshots listeChamps here, each later run
     * restores from it, and every run copies its final values back, so the last path and format
     * reappear in the next export dialog.
     */
    private static Datas_2 savedDatas = null;

    private JLabel selectionLabel;
    private BpRollover cancelButton;
    private BpRollover exportButton;
    private JButton browseButton;
    private JComboBox operatorCombo;
    private JComboBox leftCombo;
    private JComboBox rightCombo;
    private JComboBox formatCombo;
    private JTextField pathField;
    private JLabel formatLabel;
    private JLabel pathLabel;

    /**
     * Shared setup for both public entry points. Layout must run before init(), which binds
     * the combos and text field created there. The lookup is set first so the format binding sees
     * its labels.
     */
    private ExportDialog(java.awt.Window owner, ImportDao storage) {
        super(owner);

        this.storage = storage;

        sgbdType.setHashMapLookup(HashMapM4U.listeTypeSGBDExport);
        initLayout();
        init();

        filePath.setValidator(new DataValidatorChampObligatoire());
    }

    /**
     * Single-query export of query, written under the name exportName.
     */
    public ExportDialog(java.awt.Window owner, ImportDao storage, String query, String exportName) {
        this(owner, storage);
        this.query = query;
        this.exportName = exportName;
        // Hiding the filter row also sets the mode: runExport applies filters only when leftCombo
        // is visible.
        leftCombo.setVisible(false);
        rightCombo.setVisible(false);
        operatorCombo.setVisible(false);
        selectionLabel.setVisible(false);

        // Packs again so the dialog shrinks to the rows that are still visible.
        pack();
    }

    /**
     * Multi-query export. Each map key names one exported table or sheet, and the LinkedHashMap
     * keeps them in insertion order. Calling onOperatorChanged(null) sets the right filter's
     * visibility for the operator selected at start.
     */
    private ExportDialog(java.awt.Window owner, ImportDao storage, LinkedHashMap extraQueries) {
        this(owner, storage);
        this.extraQueries = extraQueries;

        // Replaces the placeholder items from initLayout with the filter conditions and the
        // logical operators.
        IhmFct.chargeComboBox(leftCombo, EnumFiltreExport.values());
        IhmFct.chargeComboBox(rightCombo, EnumFiltreExport.values());
        IhmFct.chargeComboBox(operatorCombo, EnumOperateurLogique.values());
        onOperatorChanged(null);
    }

    /**
     * Creates every widget and attaches the operator, format and browse listeners. GroupLayout
     * places a label column beside the widget column, with rows for selection, format and path,
     * and the Export and Cancel buttons aligned right. This must run before init(), which binds
     * formatCombo and pathField.
     */
    private void initLayout() {

        leftCombo = new JComboBox();
        operatorCombo = new JComboBox();
        formatCombo = new JComboBox();
        rightCombo = new JComboBox();
        formatLabel = new JLabel();
        pathLabel = new JLabel();
        pathField = new JTextField();
        browseButton = new JButton();
        selectionLabel = new JLabel();
        exportButton = new BpRollover();
        cancelButton = new BpRollover();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Placeholder items: the multi-query constructor replaces them, and the single-query
        // constructor hides these combos.
        leftCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        operatorCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        operatorCombo.addActionListener(new OperatorChoiceListener(this));

        // The handlers cast the selected format item to KeyString and pass its value to
        // TypeSGBD.valueOf, so they rely on the items present after init() binds sgbdType, not on
        // these strings.
        formatCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Access", "CSV", "Excel", " "}));
        formatCombo.setSelectedIndex(2);
        // A format change only realigns the file extension, through registerKeys.
        formatCombo.addActionListener(new FormatChoiceListener(this));

        rightCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        formatLabel.setText("Format d'export");

        pathLabel.setText("Chemin du fichier");

        pathField.setBorder(null);

        browseButton.setText("...");
        browseButton.addActionListener(new BrowseFileListener(this));

        selectionLabel.setText("Sélection");

        exportButton.setText("Export");
        exportButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        exportButton.setIconTextGap(0);
        exportButton.setRacineNomRessource("btn");

        cancelButton.setText("Abandon");
        cancelButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(selectionLabel)
                                                .addComponent(pathLabel)
                                                .addComponent(formatLabel))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(formatCombo, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(pathField, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(leftCombo, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(operatorCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(rightCombo, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE))))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 436, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(exportButton, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(50, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(selectionLabel)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(leftCombo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(operatorCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(rightCombo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(formatCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(formatLabel))
                        .addGap(6, 6, 6)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(pathLabel)
                                .addComponent(browseButton)
                                .addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(exportButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        pack();
    }

    /**
     * Called through BrowseFileListener. It resolves the selected format to a TypeSGBD, then asks
     * for a path, passing the current text, a description such as "Fichier CSV" for the CSV
     * format, and that format's extension list. The result is stored in filePath.
     */
    void onExport(ActionEvent evt) {
        String format = ((KeyString) formatCombo.getSelectedItem()).getValue();
        TypeSGBD sgbd = TypeSGBD.valueOf(format);
        filePath.set(IhmFct.selectCheminFichierDialog(this, 1, pathField.getText(), Trd.getStrAppFormat("Fichier %s", format), sgbd.getListeExtensions()));
        // Replaces whatever extension the chosen file has with the one of the selected format.
        registerKeys();
    }

    /**
     * Shows the right filter only when an operator other than the first entry is selected. The
     * constructor calls this with a null event to set the start state, so evt must not be used
     * here.
     */
    void onOperatorChanged(ActionEvent evt) {
        rightCombo.setVisible(operatorCombo.getSelectedIndex() > 0);
    }

    void onFormatChanged(ActionEvent evt) {
        registerKeys();
    }

    /**
     * The combo and path field are bound to their Data values before refresh(), so the widgets
     * show current values. registerKeys() then aligns the extension with the format. bpOK and
     * bpCancel are set before super.init() runs.
     */
    @Override
    final protected void init() {

        bindingGroup.bind(formatCombo, sgbdType);
        bindingGroup.bind(pathField, filePath);
        bindingGroup.refresh();

        registerKeys();

        bpOK = exportButton;
        bpCancel = cancelButton;

        setTitle(Trd.getStrApp("Export"));

        super.init();

        // Packs again after super.init() has run and centres the dialog on its owner.
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Returns true only when the base checks pass and either the target file is absent, or the
     * user agrees to overwrite it and the file is deleted. Declining the overwrite or a failed
     * delete returns false.
     */
    @Override
    protected boolean validateDatas() {
        boolean success = false;

        if (super.validateDatas()) {

            if (FileFct.fileExist((String) filePath.get())) {

                if (IhmFct.confirmationDlg(rootPane, Trd.getStrAppFormat("Le fichier %s existe déja. Voulez vous l'écraser ?", filePath.get()))) {

                    // The existing file is removed here, before any export runs, so the export
                    // starts with no file at that path.
                    if (FileFct.deleteFile((String) filePath.get())) {
                        success = true;
                    } else {
                        MessageBox.showMessage(rootPane, Trd.getStrAppFormat("Suppression du fichier %s impossible", filePath.get()));
                    }
                }

            } else {
                success = true;
            }
        }

        return success;
    }

    /**
     * Prefills the path from the previous export's directory plus fileName, shows the dialog
     * modally and, if it is confirmed, runs the export. Afterwards the field values are saved to
     * savedDatas, unless a ClassNotFoundException or SQLException was thrown; those two are the
     * only exceptions caught, and they are logged.
     */
    void runExport(String fileName) {

        try {

            // Characters not allowed in file names are replaced, because fileName comes from
            // translated text or from a message name.
            fileName = FileFct.replaceInvalidCharFileName(fileName);

            // The first call in the process keeps a copy of the current values. Later calls load
            // the values the previous dialog left, so the last path and format are offered again.
            if (savedDatas == null) {
                savedDatas = this.listeChamps.getDatasCopy();
            } else {
                this.listeChamps.initVal(this.savedDatas);
            }

            // Pushes the restored values into formatCombo and pathField.
            bindingGroup.refresh();

            // Only the directory of the previous path is reused; when there is none, the user's
            // documents folder is the base. fileName is appended with no separator added here.
            String path = FileFct.extractDir(((String) filePath.get()));

            if (StringFct.isNullOrEmpty(path)) {
                path = FileFct.getUserMyDocumentsDir();
            }

            path += fileName;

            pathField.setText(path);
            // Realigns the extension of filePath with the restored format.
            registerKeys();

            // getModalResult() is read as soon as setVisible returns, so the dialog has to block until
            // it is closed.
            this.setVisible(true);

            // When the dialog is not confirmed nothing is exported, but the field values are still
            // saved below.
            if (getModalResult()) {

                // Visible filters mean multi-query mode. The combined condition is appended to the
                // query stored under the translated key "Destinataires". An empty filter leaves that
                // query unchanged.
                if (leftCombo.isVisible()) {

                    String left = ((EnumFiltreExport) leftCombo.getSelectedItem()).conditionToSQL();
                    String right = ((EnumFiltreExport) rightCombo.getSelectedItem()).conditionToSQL();

                    String filters = buildFilter(left, ((EnumOperateurLogique) operatorCombo.getSelectedItem()).toSQL(), right);

                    if (filters.length() > 0) {
                        // Only showSuiviSummary creates a multi-query dialog, and it always stores
                        // a query under this translated key, so the lookup finds one.
                        String recipientsKey = Trd.getStrApp("Destinataires");
                        String recipientsQuery = (String) extraQueries.get(recipientsKey);
                        // Example: with query "select * from T" and filter "a=1" the result is
                        // "select * from T where a=1"; with "select * from T where x=2" it becomes
                        // "select * from T where x=2 and (a=1)". The check lowercases the query
                        // and looks for " where " with surrounding spaces.
                        filters = recipientsQuery.toLowerCase().contains(" where ") ? " and (" + filters + ")" : " where " + filters;
                        extraQueries.put(recipientsKey, recipientsQuery + filters);
                    }
                }

                // The format is read again because the user may have changed it while the dialog
                // was open.
                String formatTxt = ((KeyString) formatCombo.getSelectedItem()).getValue();
                TypeSGBD sgbd = TypeSGBD.valueOf(formatTxt);

                // Adds the format's extension to the typed path before the target is opened.
                pathField.setText( sgbd.ajouteExtension(pathField.getText()) );
                 // Access targets use the dedicated SGBDMSAccess class; every other format is
                 // created by SGBD.getNew with UTF-8 encoding.
                 SGBD export = (sgbd==TypeSGBD.Access) ?
                        new SGBDMSAccess(pathField.getText(), null, null, true, true):
                        SGBD.getNew(sgbd, null, pathField.getText(), null, null, new Encodage("utf-8"), true, "wo", false, true);
                 try {

                 // A CSV export takes its name from the chosen file with the extension removed.
                 // For "C:\x\NPAI.csv" this gives "NPAI", provided extractFileName keeps the
                 // extension.
                 if (export.typeSGBD==TypeSGBD.CSV) {
                    exportName=FileFct.extractFileName(pathField.getText());
                    exportName=exportName.replace("."+FileFct.extractFileExtension(exportName), "");
                 }

                // Single-query mode exports query as one table named exportName; multi-query mode
                // exports every map entry.
                if (extraQueries == null) {
                    Appli.ExportJob.exportOne(getOwner(), Trd.getStrApp("Export"), storage.getSGBD(), query, export, exportName);
                } else {

                    //Modifie les noms des tables en cas d'export CSV
                    if (export.typeSGBD==TypeSGBD.CSV) {
                       // Keys are copied to an array first because the loop puts and removes
                       // entries, and iterating keySet directly would throw
                       // ConcurrentModificationException. Each renamed entry is re-added at the
                       // end, so the original order survives: exportName "Report" with keys
                       // "Résumé" and "Liens" gives "Report_Résumé" and "Report_Liens".
                       for( String key: (String[]) extraQueries.keySet().toArray(new String[0])) {
                           String name=exportName+"_"+key;
                        extraQueries.put(name, extraQueries.get(key));
                        extraQueries.remove(key);
                       }
                    }

                    Appli.ExportJob.exportMany(getOwner(), Trd.getStrApp("Export"), storage.getSGBD(), export, extraQueries);
                }
                 } finally {
                // Closes the target even when the export job throws.
                export.close();
                 }
            }

            // Copies this dialog's final values into the shared snapshot for the next export
            // dialog.
            savedDatas.initVal(this.listeChamps);
        } catch (ClassNotFoundException | SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Exports one folder's red-list entries together with their message text; idFolder is
     * formatted into the WHERE clause as an integer.
     */
    static void showRedListForFolder(java.awt.Window owner, ImportDao storage, int idFolder) {
        ExportDialog export = new ExportDialog(owner, storage, String.format("select [Date],[Email],[MobilePhone] as [%s], [Indice Suivi] as [IdStat], [ListeRouge].[Indice Message] as [IdMsg],[Messages].[Message] from [ListeRouge] left join [Messages] on [ListeRouge].[Indice Message]=[Messages].[Indice Message]  where [IdDossier]=%d ", Trd.getStrApp("ChampTelMobileExport"), idFolder), Trd.getStrApp("ListeRouge"));
        export.runExport(Trd.getStrApp("Liste rouge"));
    }

    static void showImportRecipients(java.awt.Window owner, ImportDao storage, String table) {
        // Does nothing when no current message is set, because that message builds the filtered
        // query.
        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            try {
                Datas_2 importDatas = storage.getSGBD().getStructureTable(table, false);

                String columns = null;
                // These two columns are left out of the export.
                importDatas.removeData("Indice Import", "Domaine");

                // Example: the columns Email, Nom and Indice Auto give "[Email],[Nom],[Indice
                // Auto]", and the replace below turns the last one into "[Indice Auto] as
                // [IdEmail]".
                for (Data data : importDatas) {
                    String name = data.nom();

                    if (columns == null) {
                        columns = "[" + name + "]";
                    } else {
                        columns += ",[" + name + "]";
                    }
                }

                // When no columns remain, nothing is exported and no dialog is shown.
                if (columns != null) {
                    columns = columns.replace("[Indice Auto]", "[Indice Auto] as [IdEmail]");
                    String query = ParamsAppliM4UClient.messageEnCoursStatic.getRequeteSQLSelectDestinatairesFiltres(importDatas, false, columns, false, false, null);

                    ExportDialog export = new ExportDialog(owner, storage, query, Trd.getStrApp("Destinataires"));
                    export.runExport(Trd.getStrApp("Destinataires"));
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Exports the excluded-domain list; the default file name is a fixed string, while the sheet
     * name is translated.
     */
    static void showExcludedDomains(java.awt.Window owner, ImportDao storage) {
        //Domaines exclus
        String query = String.format("SELECT [Date],[Domain] as [%s] FROM [ExcludedDomains]", Trd.getStrApp("Domaine"));
        ExportDialog export = new ExportDialog(owner, storage, query, Trd.getStrApp("Domaine Exclus"));
        export.runExport("DomainesExclus");
    }

    /**
     * Exports hard bounces with their status label, joined on the status id, under the default
     * file name "NPAI".
     */
    static void showHardBounces(java.awt.Window owner, ImportDao storage) {
        String query = String.format("SELECT [UsedDate] as [Date],[Email],[Status] as [%s],[Libelle] as  [%s], [IdCampagne] as [%s] FROM [HardBounces] LEFT JOIN [LibelleStatus] on [HardBounces].[Status]=[LibelleStatus].[Id]", Trd.getStrApp("Statut"), Trd.getStrApp("Libellé"), Trd.getStrApp("IdCampagne"));
        ExportDialog export = new ExportDialog(owner, storage, query, Trd.getStrApp("NPAI"));
        export.runExport("NPAI");
    }

    /**
     * Exports this station's problem recipients (filtered on p.idPoste), joined on Email to the
     * current message's recipient table so its join fields follow the phone column. Does nothing
     * when no current message is set.
     */
    static void showUncheckedRecipients(java.awt.Window owner, ParamsAppliM4UClient p, ImportDao storage) {

        if (ParamsAppliM4UClient.messageEnCoursStatic != null) {
            try {
                boolean exclusion = false;

                String table = ParamsAppliM4UClient.messageEnCoursStatic.getNomTableDestinataires(exclusion);
                String domainFields = ParamsAppliM4UClient.messageEnCoursStatic.getListChampSQLTableDestinatairePourJointure();

                String query = String.format("SELECT [Invalide] as [%s], [RedList] as [%s],[HardBounce] as [%s],[Doublon] as [%s],[DestinatairesProb].[Email], [DestinatairesProb].[MobilePhone] %s from  [DestinatairesProb] LEFT JOIN [%s] ON [DestinatairesProb].[Email] = [%s].[Email] where [IndicePoste]=%d ORDER BY [DestinatairesProb].[Email]", Trd.getStrApp("Invalide"), Trd.getStrApp("Desabonnement"), Trd.getStrApp("NPAI"), Trd.getStrApp("Doublon"), domainFields, table, table, p.idPoste.get(), table);

                ExportDialog export = new ExportDialog(owner, storage, query, Trd.getStrApp("Destinataires"));
                export.runExport("Destinaires à vérifier");

            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }
     /**
      * Exports a follow-up as three queries, in this order: summary, clicked links and
      * per-recipient statistics. The table formats are checked and updated first, then the
      * multi-query dialog opens with the message name and date-time as the default file name.
      */
     static void showSuiviSummary(java.awt.Window owner, ParamsAppliM4UClient p,  ImportDao storage, int suiviIndex) {

        try { if (true) {
            LinkedHashMap myQueries = new LinkedHashMap();
            Routage followUpRecord = storage.getRoutage(suiviIndex);

            //Assure la compatibilité des données
            DetailStatCampagne.verifEtMajFormatTable(p, storage, followUpRecord);

            String recipientsTable = followUpRecord.getNomTableDestinatairesCampagne();
            String statTable = followUpRecord.getNomTableDetStatCampagne();

            //Tableau de synthèse
            myQueries.put(Trd.getStrApp("Résumé"), String.format("SELECT [Date Heure] as [%s] ,[Dossier] as [%s], %d as [%s], [Message] as [%s] ,[Status] as [%s],[Nb Destinataires] as [%s], [Nb Sent] as [%s],[Nb Read] as [%s],[RecipientsClic] as [%s],[NbLiensClic] as [%s],[Nb Desabonnement] as [%s],[Nb Email Invalid] as [%s],[Complains] as [%s], [ForwardsDone] as [%s] FROM [Ent_Suivis] WHERE [Indice Suivi] = %d", Trd.getStrApp("DateHeure"), Trd.getStrApp("Dossier"), followUpRecord.idCampagne.get(), Trd.getStrApp("IdMessage"), Trd.getStrApp("Message"), Trd.getStrApp("Statut"), Trd.getStrApp("Destinataires"), Trd.getStrApp("Envoyés"), Trd.getStrApp("Lu"), Trd.getStrApp("Cliqueurs"), Trd.getStrApp("LiensClic"), Trd.getStrApp("Desabonnement"), Trd.getStrApp("NPAI"), Trd.getStrApp("Complains"), Trd.getStrApp("Forwards"), followUpRecord.idRoutage.get()));

            //Tableau  des clics
            myQueries.put(Trd.getStrApp("Liens"), String.format("SELECT  [Email], [DateHeure] as [%s], [Lien] as [%s] FROM [DetSuivisLiens] LEFT JOIN [EntSuivisLiens] ON [DetSuivisLiens].[Indice Suivi Lien] = [EntSuivisLiens].[Indice Suivi Lien] and [DetSuivisLiens].[Indice Suivi] = [EntSuivisLiens].[Indice Suivi] WHERE [EntSuivisLiens].[Indice Suivi] = %d", Trd.getStrApp("DateHeure"), Trd.getStrApp("Lien"), followUpRecord.idRoutage.get()));

            //Liste des statistiques individuelles
            String closePhrase = followUpRecord.useDetStatsGlobal.get() ? String.format("where [DetSuivis].[IdSuivi]=%d", followUpRecord.idRoutage.get()) : "";

            // When statistics are stored globally, closePhrase limits DetSuivis to this follow-up,
            // so runExport appends any filter with " and (". Test campaigns, and campaigns whose
            // recipient table is null or missing, get statistics only. Otherwise the recipient
            // table is joined on Email and its listed fields follow the statistics columns.
            if (followUpRecord.isCampagneTest() || recipientsTable == null || storage.getSGBD().isTableExist(recipientsTable) == false) {
                myQueries.put(Trd.getStrApp("Destinataires"), String.format("SELECT [DetSuivis].[Date],[DetSuivis].[Email],[DetSuivis].[MobilePhone] as [%s],[DetSuivis].[Status] as [%s],[LibelleStatus].[Libelle] as [%s] ,[DetSuivis].[Read] as [%s],[DetSuivis].[ReadDate] as [%s],[DetSuivis].[NbClic] as [%s], [DetSuivis].[Remove] as [%s], [DetSuivis].[ComputerType] as [%s],[DetSuivis].[ClientSoftware] as [%s] FROM [%s] %s  [DetSuivis]  LEFT JOIN [LibelleStatus] on [DetSuivis].[Status]=[LibelleStatus].[Id] %s", Trd.getStrApp("ChampTelMobileExport"), Trd.getStrApp("Statut"), Trd.getStrApp("Libellé"), Trd.getStrApp("Lu"), Trd.getStrApp("DateLecture"), Trd.getStrApp("NbClic"), Trd.getStrApp("Desabonnement"), Trd.getStrApp("Plateforme"), Trd.getStrApp("Client de messagerie"), statTable, storage.getSGBD().getStrAlliasFichierSQL(), closePhrase));
            } else {
                Datas_2 recipientsStructure = storage.getSGBD().getStructureTable(statTable, false);

                String fieldsList = followUpRecord.getListChampSQLTableDestinatairePourJointure(storage.getSGBD(), recipientsStructure);

                myQueries.put(Trd.getStrApp("Destinataires"), String.format("SELECT [DetSuivis].[Date],[DetSuivis].[Email],[DetSuivis].[MobilePhone] as [%s], [DetSuivis].[Status] as [%s],[LibelleStatus].[Libelle] as [%s] ,[DetSuivis].[Read] as [%s],[DetSuivis].[ReadDate] as [%s],[DetSuivis].[NbClic] as [%s], [DetSuivis].[Remove] as [%s], [DetSuivis].[ComputerType] as [%s],[DetSuivis].[ClientSoftware] as [%s] %s FROM ([%s] %s  [DetSuivis]  LEFT JOIN [%s] ON [DetSuivis].[Email] =  [%s].[Email]) LEFT JOIN [LibelleStatus] on [DetSuivis].[Status]=[LibelleStatus].[Id] %s", Trd.getStrApp("ChampTelMobileExport"), Trd.getStrApp("Statut"), Trd.getStrApp("Libellé"), Trd.getStrApp("Lu"), Trd.getStrApp("DateLecture"), Trd.getStrApp("NbClic"), Trd.getStrApp("Desabonnement"), Trd.getStrApp("Plateforme"), Trd.getStrApp("Client de messagerie"), fieldsList, statTable, storage.getSGBD().getStrAlliasFichierSQL(), recipientsTable, recipientsTable, closePhrase));

            }

            ExportDialog export = new ExportDialog(owner, storage, myQueries);
            // Example: a message named "Promo" gives "Promo " followed by the medium date-time
            // text.
            export.runExport( FileFct.secureFileName( followUpRecord.nomMessage.get() ) +" "+ DateTimeFct.formateDateTimeMedium(followUpRecord.getDateHeure() ));
        } } catch (SQLException ex) {
            Logger.getLogger(ExportDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
     }

    // Replaces the extension of the chosen file with the one of the selected format
    private void registerKeys() {
        if (StringFct.isNotNullOrEmpty((String) filePath.get()) && formatCombo.getSelectedItem() != null) {
            // Runs only with a non-empty path and a selected format. Example: a path ending in
            // .csv with Excel selected loses ".csv" and gets Excel's extension from
            // ajouteExtension.
            String path = FileFct.removeExtension((String) filePath.get());
            TypeSGBD sgbd = TypeSGBD.valueOf(((KeyString) formatCombo.getSelectedItem()).getValue());

            filePath.set(sgbd.ajouteExtension(path));
        }

    }


    /**
     * Joins two export conditions with the logical operator. With no operator (Aucun) only the left
     * condition counts; an empty side leaves the other one alone.
     */
    private static String buildFilter(String left, String operator, String right) {
        // With a null operator or an empty right condition, left is returned unchanged, even when
        // it is empty; runExport then sees a zero-length filter and leaves the query alone.
        if (operator == null || StringFct.isNullOrEmpty(right)) {
            return left;
        }
        if (StringFct.isNullOrEmpty(left)) {
            return right;
        }
        // Example: "a=1", "OR" and "b=2" give "(a=1) OR (b=2)".
        return "(" + left + ") " + operator + " (" + right + ")";
    }
}
