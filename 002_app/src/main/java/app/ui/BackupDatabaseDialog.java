/*
 * Modal dialog that collects a backup file path and an output format, then runs the database
 * backup. The constructor seeds the format from the storage's current DBMS type and builds the
 * widgets, then init binds them to filePath and formatType. initLayout is the entry point: it
 * restores the values kept from the last accepted run, shows the dialog, and on OK calls the
 * backup task, reporting ClassNotFoundException and SQLException in a message box. validateDatas
 * refuses to overwrite an existing file unless the user agrees and the file can be deleted.
 */
package app.ui;

import Datas.Data;
import Datas.DataValidatorChampObligatoire;
import Datas.Datas_2;
import Datas.HashMapM4U;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;

import Stockage.SGBD.TypeSGBD;

import syslog.LoggerAppli;

import Langues.Trd;

import Lib.FileFct;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class BackupDatabaseDialog extends DlgEditDatas {

    /**
     * Storage whose DBMS supplies the initial format; it is also passed to the backup task.
     */
    Stockage.Stockage_2 stockage;
    public Data<String> filePath = new Data<String>(listeChamps, "CheminFichier", 300, "");
    /**
     * Choix de la sauvegarde du SGBD: format Access, Excel, Csv.
     */
    public Data<Integer> formatType = new Data<Integer>(listeChamps, "TypeSGBD", 0);
    /**
     * Field snapshot shared by every instance of this dialog: null until the first initLayout,
     * then refreshed after each accepted dialog so the next opening shows the last path and format
     * used.
     */
    private static Datas_2 savedDatas = null;
    private BpRollover backupButton;
    private BpRollover cancelButton;
    private JButton browseButton;
    private JComboBox formatCombo;
    private JTextField pathField;
    private JLabel formatLabel;
    private JLabel pathLabel;

    /**
     * Order matters: formatType gets its lookup and initial value first, registerKeys creates the
     * widgets, init binds them, and the DataValidatorChampObligatoire validator is attached to
     * filePath last.
     */
    public BackupDatabaseDialog(Window parent, Stockage.Stockage_2 stockage) {
        super(parent);
        this.stockage = stockage;
        formatType.setHashMapLookup(HashMapM4U.listeTypeSGBDM4U);
        this.formatType.set(this.stockage.getSGBD().typeSGBD.getVal());
        this.registerKeys();
        init();
        filePath.setValidator(new DataValidatorChampObligatoire());
    }

    @SuppressWarnings("unchecked")
    private void registerKeys() {
        pathField = new JTextField();
        browseButton = new JButton();
        formatCombo = new JComboBox();
        formatLabel = new JLabel();
        pathLabel = new JLabel();
        backupButton = new BpRollover();
        cancelButton = new BpRollover();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        browseButton.setText("jButton1");
        browseButton.addActionListener(new BrowseButtonListener(this));

        // The combo lists the formats in the display order Access, CSV, Excel; init binds its
        // selection to formatType.
        formatCombo.setModel(new DefaultComboBoxModel(new String[]{"Access", "CSV", "Excel"}));

        formatLabel.setText("Format sauvegarde");

        pathLabel.setText("Chemin du fichier");

        backupButton.setText("Sauvegarde"); // NOI18N
        backupButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        backupButton.setIconTextGap(0);
        backupButton.setRacineNomRessource("btn");

        cancelButton.setText("Abandon"); // NOI18N
        cancelButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");

        // The path field is fixed at 476 wide, the browse button at 32 and the format combo at
        // 119; the Sauvegarde and Abandon buttons sit right-aligned below them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pathLabel).addComponent(formatLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(formatCombo, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup().addComponent(pathField, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)))).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(backupButton, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(27, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pathLabel).addComponent(browseButton).addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(formatCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(formatLabel)).addGap(16, 16, 16).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(backupButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        pack();
    }

    /**
     * Opens a file chooser that starts from the current path text and filters on the sql
     * extension, then writes the returned path into pathField.
     */
    void browseFile(ActionEvent e) {
        pathField.setText(IhmFct.selectCheminFichierDialog(this, 1, pathField.getText(), Trd.getStrAppFormat("Fichier %s", "SQL"), "sql"));
    }

    /**
     * Binds the widgets before refreshing so they show the current field values, and registers the
     * two rollover buttons as bpOK and bpCancel before super.init() runs.
     */
    @Override
    protected final void init() {
        this.bindingGroup.bind(this.formatCombo, this.formatType);
        this.bindingGroup.bind(this.pathField, this.filePath);
        this.bindingGroup.refresh();
        bpOK = backupButton;
        bpCancel = cancelButton;
        this.setTitle(Trd.getStrApp("Sauvegarde SGBD"));
        super.init();
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Accepts only if base validation passes and the target either does not exist or the user
     * agrees to overwrite it and the delete succeeds. Example: an existing file with consent but a
     * failed delete shows an error and returns false; refusing the overwrite returns false with no
     * message.
     */
    @Override
    protected boolean validateDatas() {
        boolean isValid = false;
        if (super.validateDatas()) {
                        if (FileFct.fileExist(filePath.get())) {
                if (IhmFct.confirmationDlg(this.rootPane, Trd.getStrAppFormat("Le fichier %s existe déja. Voulez vous l'écraser ?", filePath.get()))) {
                    if (FileFct.deleteFile(filePath.get()))
                           isValid = true;
                    else MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("Suppression du fichier %s impossible", filePath.get()));
                }
            }
            else isValid = true;
        }
        return isValid;
    }

    /**
     * The first call snapshots the default field values; later calls load the saved snapshot into
     * the fields before the widgets are refreshed and the dialog is shown.
     */
    void initLayout() {
        if(savedDatas == null){
            savedDatas = listeChamps.getDatasCopy();
           }
        else {
            listeChamps.initVal(savedDatas);
        }
        this.bindingGroup.refresh();

        setVisible(true);
        // On OK, the stored integer format is converted through TypeSGBD.valueOf and the backup
        // runs on the chosen path.
        if (getModalResult()) {
            try {
                Appli.DatabaseBackupTask.runBackup(this, filePath.get(), stockage, TypeSGBD.valueOf(formatType.get()), true, true);
            } catch (ClassNotFoundException ex) {
                LoggerAppli.log(ex);
                MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("Sauvegarde impossible : %s", ex.getMessage()));
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
                MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("Sauvegarde impossible : %s", ex.getMessage()));
            }
            // Runs after the backup attempt even when one of the two caught exceptions occurred,
            // but only when the dialog was accepted.
            savedDatas.initVal(listeChamps);
        }
    }

}
