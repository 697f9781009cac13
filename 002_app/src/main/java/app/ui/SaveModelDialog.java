/*
 * Modal dialog that saves the import format whose importIndex equals modelId as a named model,
 * either under a new name or in place of an existing model. init fills the combo with the existing
 * model names, and the radio buttons decide whether confirm() reads the name from the text field
 * or from the combo. initLayout is the entry point: on OK it looks up a format with that name,
 * asks before replacing it if the new-name option was chosen, deletes it, and copies the source
 * format under the chosen name.
 */
package app.ui;

import Datas.Data;
import Datas.Datas_2;
import Datas.ImportFormat;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;

import Stockage.SGBD;

import syslog.LoggerAppli;

import Langues.Trd;

import Lib.StringFct;

import java.awt.Font;
import java.awt.Window;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class SaveModelDialog extends DlgEditDatas {

    /**
     * DAO used to delete and copy import formats.
     */
    Stockage.ImportDao stockage;
    /**
     * DBMS of that storage; it runs the name query and the record lookups.
     */
    SGBD sgbd;
    /**
     * Text of the new-name field, bound in init.
     */
    public Data newModelName = new Data(listeChamps, "NouveauModele", 255, "");
    public Data existingModelName = new Data(listeChamps, "ModeleExistant", 255, "");
    /**
     * Field snapshot shared by all instances: null until the first initLayout, and refreshed only
     * after an accepted dialog.
     */
    private static Datas_2 savedDatas = null;
    /**
     * Import index of the format to copy, used as the lookup key at save time.
     */
    private int modelId;
    private BpRollover cancelButton;
    private BpRollover okButton;
    private ButtonGroup modelGroup;
    private JComboBox existingModelCombo;
    private JTextField newModelField;
    private JRadioButton createNewRadio;
    private JRadioButton replaceExistingRadio;

    /** Creates new form SaveModelDialog */
    public SaveModelDialog(Window parent, Stockage.ImportDao stockage, int modelId) {
        // registerKeys builds the widgets before init binds and loads them;
        // Trd.traductionDesktopApp runs last, once every widget exists.
        super(parent);
        this.stockage = stockage;
        this.sgbd = this.stockage.getSGBD();
        this.modelId = modelId;
        registerKeys();
        init();
        Trd.traductionDesktopApp(this);
    }

    @SuppressWarnings("unchecked")
    private void registerKeys() {

        modelGroup = new ButtonGroup();
        okButton = new BpRollover();
        cancelButton = new BpRollover();
        createNewRadio = new JRadioButton();
        replaceExistingRadio = new JRadioButton();
        newModelField = new JTextField();
        existingModelCombo = new JComboBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        okButton.setText("OK"); // NOI18N
        okButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        okButton.setIconTextGap(0);
        okButton.setRacineNomRessource("btn");

        cancelButton.setText("Abandon"); // NOI18N
        cancelButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");

        // Both radios share modelGroup, so exactly one of them is selected at any time; create-new
        // is the default.
        modelGroup.add(createNewRadio);
        createNewRadio.setSelected(true);
        createNewRadio.setText("Créer un nouveau modèle");

        modelGroup.add(replaceExistingRadio);
        replaceExistingRadio.setText("Remplacer un modèle existant");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The new-name field and the existing-model combo share one column with a preferred width
        // of 366 and grow with the window.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addGap(30, 30, 30).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(createNewRadio).addComponent(replaceExistingRadio)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(newModelField, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE).addComponent(existingModelCombo, 0, 366, Short.MAX_VALUE)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(okButton, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap(40, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(createNewRadio).addComponent(newModelField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(replaceExistingRadio).addComponent(existingModelCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        pack();
    }

    @Override
    protected final void init() {
        this.bindingGroup.bind(this.newModelField, this.newModelName);
        this.bindingGroup.refresh();
        bpOK = okButton;
        bpCancel = cancelButton;

        setTitle(Trd.getStrApp("Sauvegarde modèle import"));
        try {
            // Lists only rows flagged as models, sorted by name; the true literal comes from
            // sgbd.getStrValeurTrue(). A query failure is logged and leaves the combo empty, but
            // the dialog still opens.
            IhmFct.chargeComboBox(this.existingModelCombo, sgbd.getStrings("select [Nom Modele] from [Ent_Formats_Imports] where [Modele]="
                    + sgbd.getStrValeurTrue() + " order by [Nom Modele]").toArray(new String[0]));
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        // bpOK and bpCancel are assigned above because the base setup uses them.
        super.init();
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Accepts only when base validation passes and the name from confirm() is neither null nor
     * empty, as judged by StringFct.isNullOrEmpty; otherwise it asks the user to choose a model
     * name. Example: create-new with an empty text field yields an empty name, so the message
     * appears and false is returned.
     */
    @Override
    protected boolean validateDatas() {
        boolean isValid = false;
        if (super.validateDatas()) {
            if (!StringFct.isNullOrEmpty(confirm()))
            isValid = true;
            else MessageBox.showMessage(rootPane, Trd.getStrApp("ChoisirNomModele"));
        }
        return isValid;
    }


    /**
     * The first call snapshots the defaults; later calls restore the snapshot before the dialog is
     * shown. Any exception from the lookups, the delete or the copy is logged and not shown to the
     * user.
     */
    void initLayout() {
        boolean cancel = false;
        try {
            if (savedDatas == null) {
                savedDatas = listeChamps.getDatasCopy();
            } else {
                listeChamps.initVal(savedDatas);
            }
            this.bindingGroup.refresh();

            setVisible(true);
            if (getModalResult()) {
                String modelName = confirm();
                // Looks up a format by name, using a fresh ImportFormat whose name field carries
                // the criterion; the code treats null as meaning no model has that name.
                ImportFormat modelFormat = (ImportFormat) sgbd.getDatasSGBD(new Data[]{(new ImportFormat()).name.set(modelName)});
                // Only the create-new option asks before overwriting; with replace selected, the
                // named model is deleted without a prompt. Example: the user types the name of an
                // existing model and answers no, so cancel becomes true and nothing is deleted or
                // copied.
                if (modelFormat != null && this.createNewRadio.isSelected()) {
                    if (!IhmFct.confirmationDlg(this.rootPane, Trd.getStrApp("CeModeleExisteDejaRemplaceON"))) {
                        cancel = true;
                    }
                }
                if (!cancel) {
                    // The old model is deleted before the copy is made under its name.
                    if (modelFormat != null) {
                        stockage.deleteImport(modelFormat);
                    }
                    // The source format is reloaded by importIndex; if no format has that index,
                    // no copy is made.
                    modelFormat = (ImportFormat) sgbd.getDatasSGBD(new Data[]{(new ImportFormat()).importIndex.set(modelId)});
                    if (modelFormat != null) {
                        stockage.copyImport(modelFormat, true, modelName);
                    }
                }
                // Runs after any accepted dialog, including one where the overwrite was declined.
                savedDatas.initVal(listeChamps);
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Returns the name the user chose: the new-name text when create-new is selected, otherwise
     * the combo's selection, which is null when the combo is empty.
     */
    private String confirm() {
        String newName;
        if (this.createNewRadio.isSelected()) {
            newName = this.newModelField.getText();
        } else {
            newName = (String) this.existingModelCombo.getSelectedItem();
        }
        return newName;
    }
}
