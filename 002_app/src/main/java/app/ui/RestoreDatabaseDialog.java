/*
 * Modal dialog that picks a backup file and restores the database from it. The constructor seeds
 * dbType from the storage's DBMS type and builds the widgets; init binds pathField to filePath,
 * and the field is then made read-only, so the user can set the path only through the browse
 * button. initLayout is the entry point: it restores the values kept from the previous opening,
 * shows the dialog, asks for a second confirmation on OK, and runs the restore task with the
 * storage and the campaign panel.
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

import Langues.Trd;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class RestoreDatabaseDialog extends DlgEditDatas  {

    Stockage.Stockage_2 stockage;
    /**
     * Backup file path bound to pathField; the constructor attaches DataValidatorChampObligatoire
     * to it, and no extra validateDatas is defined here.
     */
    public Data<String> filePath = new Data<String>(listeChamps, "CheminFichier", 300, "");
    /**
     * Set from the storage's DBMS type through the shared type lookup; no widget in this dialog is
     * bound to it.
     */
    public Data<Integer> dbType = new Data<Integer>(listeChamps, "TypeSGBD", 0);
    /**
     * Field snapshot shared by all instances: null until the first initLayout, then overwritten
     * after every opening, whether it was accepted or not.
     */
    private static Datas_2 savedDatas = null;
    /**
     * Campaign panel handed to the restore task; it is assigned after init, which does not read
     * it.
     */
    CampaignPanel context;

    public RestoreDatabaseDialog(Window parent, Stockage.Stockage_2 stockage, CampaignPanel context) {
        super(parent);
        this.stockage = stockage;
        dbType.setHashMapLookup(HashMapM4U.listeTypeSGBDM4U);
        this.dbType.set(this.stockage.getSGBD().typeSGBD.getVal());
        // registerKeys must run first: it creates pathField, which init binds and the constructor
        // then makes read-only.
        registerKeys();
        init();
        filePath.setValidator(new DataValidatorChampObligatoire());
        pathField.setEditable(false);
        this.context = context;
    }


    /**
     * Creates the five widgets and lays them out: the path label, a 476-wide path field and a
     * 32-wide browse button on one row, with Restauration and Abandon right-aligned below.
     */
    @SuppressWarnings("unchecked")
    private void registerKeys() {
        pathField = new JTextField();
        browseButton = new JButton();
        pathLabel = new JLabel();
        restoreButton = new BpRollover();
        cancelButton = new BpRollover();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        browseButton.setText("jButton1");
        browseButton.addActionListener(new RestoreBrowseListener(this));

        pathLabel.setText("Chemin du fichier");

        restoreButton.setText("Restauration"); // NOI18N
        restoreButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        restoreButton.setIconTextGap(0);
        restoreButton.setRacineNomRessource("btn");

        cancelButton.setText("Abandon"); // NOI18N
        cancelButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap().
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(pathLabel).addGap(22, 22, 22)
                    .addComponent(pathField, GroupLayout.PREFERRED_SIZE, 476, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(restoreButton, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathLabel)
                    .addComponent(browseButton)
                    .addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(restoreButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(14, Short.MAX_VALUE))
        );
        pack();
    }

    /**
     * Opens a file chooser at the current path text, filtered on the sql extension, and puts the
     * returned path in pathField; because the field is not editable, only this call and the
     * snapshot reload change it.
     */
    void browseFile(ActionEvent e) {
        pathField.setText(IhmFct.selectCheminFichierDialog(this, 1, pathField.getText(), Trd.getStrAppFormat("Fichier %s", "SQL"), "sql"));
    }

    /**
     * Binds and refreshes pathField first, then registers the rollover buttons as bpOK and
     * bpCancel before super.init() runs.
     */
    @Override
    protected final void init(){
        this.bindingGroup.bind(this.pathField, this.filePath);
        this.bindingGroup.refresh();
        bpOK = restoreButton;
        bpCancel = cancelButton;
        this.setTitle(Trd.getStrApp("Restauration SGBD"));
        super.init();
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * The first call snapshots the default values; later calls reload the snapshot into the fields
     * and refresh pathField so it shows the last path.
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
        if (getModalResult()) {
            try {
                // If the user declines this confirmation, the restore is skipped with no message;
                // if they accept, it runs with this dialog, the chosen path, the storage and the
                // campaign panel.
                if(IhmFct.confirmationDlg(this, Trd.getStrApp("ConfirmRestaurationSGBD")))
                Appli.RestoreDatabaseTask.restoreDatabase(this, this.filePath.get(), stockage, context);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(RestoreDatabaseDialog.class.getName()).log(Level.SEVERE, null, ex);
                MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("Restauration impossible : %s", ex.getMessage()));
            } catch (IOException ex) {
                Logger.getLogger(RestoreDatabaseDialog.class.getName()).log(Level.SEVERE, null, ex);
                MessageBox.showMessage(this.rootPane, Trd.getStrAppFormat("Restauration impossible : %s", ex.getMessage()));
            }
        }
        // Runs even after Abandon and copies whatever the fields hold at that point into the
        // shared snapshot.
        savedDatas.initVal(listeChamps);
    }

    /**
     * Widgets are created in registerKeys; init and browseFile rely on them already being set.
     */
    private JButton browseButton;
    private BpRollover cancelButton;
    private JTextField pathField;
    private JLabel pathLabel;
    private BpRollover restoreButton;
}
