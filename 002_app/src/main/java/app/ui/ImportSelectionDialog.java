/*
 * Lets the user choose, delete or run a saved import model listed from the database. A caller
 * constructs the dialog with the import DAO, the import type, the target data structure and the
 * database name, then calls confirm. confirm loads the model rows into the grid, shows the dialog
 * and returns its modal result. Select or a double-click stores the highlighted model and closes
 * with true, Close closes with false, and Escape goes to OwnerCloseDialogAction. Import runs an
 * import for the highlighted model without closing; afterwards getSelected and isImported report
 * the outcome.
 */
package app.ui;

import Appli.ImportTask;
import Datas.Datas_2;
import Datas.DatasTableSGBD;
import Datas.EnumTypeImport;
import Datas.ImportFormat;
import Datas.ParamsAppliM4UClient;
import IHM.BpRollover;
import IHM.DataGrid;
import IHM.DlgEditDatas;
import IHM.MessageBox;
import Stockage.ImportDao;
import Stockage.SGBD;
import Langues.Trd;
import syslog.LoggerAppli;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;

public class ImportSelectionDialog extends DlgEditDatas {

    // <editor-fold defaultstate="collapsed" desc="ATTRIBUTS">
       
    private ImportDao repository;
    /**
     * Taken from the repository; supplies the database's literal for true in the row filter.
     */
    private final SGBD sgbd;
    /**
     * Null until Select or a double-click finds a highlighted row.
     */
    private ImportFormat selected;
    
    /**
     * These three are passed unchanged to ImportTask.runImportWithDialog.
     */
    private final EnumTypeImport importType;
    private final Datas_2 datasStructure;
    private final String dbName;
 
    /**
     * Set once an import returns without throwing; a later failed import does not reset it.
     */
    private boolean imported = false;
  // </editor-fold>
  
    public boolean isImported() {
        return imported;
    }

    // <editor-fold defaultstate="collapsed" desc="GETTERS">
    public ImportFormat getSelected() {
        return selected;
    }
    // </editor-fold>
        
    public ImportSelectionDialog(Window wndParent, ImportDao importRep, EnumTypeImport importType, Datas_2 datasStructure, String dbName) {
        super(wndParent);
        // Components come first; the fields below are assigned afterwards, which works because
        // only the listeners read them.
        initLayout();
        repository = importRep;
        sgbd = repository.getSGBD();
        this.importType = importType;
        this.datasStructure = datasStructure;
        this.dbName = dbName;
        setLocationRelativeTo(wndParent);
        // Called last, once every component of the dialog exists.
        Trd.traductionDesktopApp(this);
    }

    private void initLayout() {
        closeButton = new BpRollover();
        tableScroll = new JScrollPane();
        table = new DataGrid();
        selectButton = new BpRollover();
        deleteButton = new BpRollover();
        importButton = new BpRollover();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("SelectionModeleImport");
        // Smallest size the dialog can be shrunk to, 260 by 170 pixels.
        setMinimumSize(new java.awt.Dimension(260, 170));

        closeButton.setText("Fermer");
        closeButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        closeButton.setIconTextGap(0);
        closeButton.setRacineNomRessource("btn");
        // The buttons react to mousePressed. The action fires on pressing any mouse button, not on
        // a completed click, and keyboard activation does not trigger it.
        closeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                
                onClose(evt);
            }
        });

        // Placeholder grid contents; confirm supplies the real rows through setDatasTable.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // A double-click on a row acts like Select.
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                
                onTableClick(evt);
            }
        });
        tableScroll.setViewportView(table);

        selectButton.setText("Selectionner");
        selectButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        selectButton.setIconTextGap(0);
        selectButton.setRacineNomRessource("btn");
        selectButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                
                onSelect(evt);
            }
        });

        deleteButton.setText("Supprimer");
        deleteButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        deleteButton.setIconTextGap(0);
        deleteButton.setRacineNomRessource("btn");
        deleteButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                
                onDelete(evt);
            }
        });

        importButton.setText("Importer");
        importButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        importButton.setIconTextGap(0);
        importButton.setRacineNomRessource("btn");
        importButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                
                onImport(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table stretches with the dialog from a preferred width of 692. The button row below
        // it has a flexible gap between Import and Select.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 187, Short.MAX_VALUE)
                        .addComponent(selectButton, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(141, 141, 141)
                        .addComponent(closeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(tableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 692, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(43, Short.MAX_VALUE)
                .addComponent(tableScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 405, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(selectButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }
    // <editor-fold defaultstate="collapsed" desc="EVENEMENTS">

    void onClose(java.awt.event.MouseEvent evt) {                         
        // false becomes the modal result that confirm returns.
        closeDialog(false);
    }                        

    private void onSelect(java.awt.event.MouseEvent evt) {                          
 
        // A null result means no row is highlighted, and the dialog stays open.
        selected = (ImportFormat) table.getSelectedDatas();
        if (selected != null) {
            closeDialog(true);
        }
      }                         

    private void onDelete(java.awt.event.MouseEvent evt) {                            

        ImportFormat importFormat = (ImportFormat) table.getSelectedDatas();
        if (importFormat != null) {
            // For a model named Clients, deleteDatas asks the user with a prompt such as
            // "Supprimer Clients ?", where the first word is translated. The database row is
            // deleted only when deleteDatas returns true.
            if (table.deleteDatas(importFormat, String.format("%s %s ?", Trd.getStrApp("Supprimer"), importFormat.name.get()))) {
                try {
                    // An SQL failure here is only logged, and the user sees no message.
                    repository.deleteImport(importFormat);
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);;
                }
            }
        }
    }                           

    final void onImport(java.awt.event.MouseEvent evt) {                          
 
        final ImportFormat importFormat = (ImportFormat) table.getSelectedDatas();
        // Nothing happens without a highlighted row.
        if (importFormat == null) {
            return;
        }
        try {

            // Set before the run, so the model id is already in ParamsAppliM4UClient while the
            // import executes.
            ParamsAppliM4UClient.indiceImportEnCours = importFormat.importIndex.getInteger();
            // Uses the same index as stored above; the dialog stays open afterwards.
            ImportTask.runImportWithDialog(this, importType, importFormat.importIndex.getInteger(), dbName, datasStructure, repository);
            imported = true;
        } catch (Exception ex) {
            MessageBox.showMessage(rootPane, ex.getLocalizedMessage());
            LoggerAppli.log(ex);;
        }
    }                         

    final void onTableClick(java.awt.event.MouseEvent evt) {                            
 
        // The count must be exactly two, so a third quick click, counted as 3, is ignored.
        if (evt.getClickCount() == 2) {
            // onSelect does not read its event, so null is passed.
            onSelect(null);
        }
    }        
    
    // </editor-fold>

    boolean confirm()  {
       // Loads the models, shows the dialog and returns super.modalResult. onSelect closes with true
       // and onClose with false. On an SQL error the dialog is never shown.
       try {
            // Only the rows flagged as models are listed
            DatasTableSGBD importFormats = new DatasTableSGBD(new ImportFormat(), repository.getSGBD(), "[Modele]=" + sgbd.getStrValeurTrue());
            // The inner finally closes importFormats once setVisible returns or a setup step
            // throws. SQL errors from either level reach the outer catch.
            try {

            // The grid is filled in the translated locale, sorted by model name and limited to
            // four columns that get display titles.
            table.setDatasTable(importFormats, Trd.trdDesktopApp().locale());

            table.setOrderBy("Nom Modele", SortOrder.ASCENDING);
            table.showColonnes(new String[]{"Nom Modele", "Serveur", "Chemin Base Donnee", "Nom Table"});
            // The titles follow the order of the columns listed above.
            table.setTitresColonnes("Nom modèle", "Serveur", "Database", "Table");

            table.refresh();
            // Escape is bound before the dialog is shown.
            registerKeys();
            setVisible(true);
            } finally {
                importFormats.close();
            }
        } catch (SQLException ex) {
            // Only logged; no message reaches the user.
            LoggerAppli.log(ex);
        }
        return super.modalResult;
    }

    private void registerKeys() {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has focus. The "Cancel" key
        // links this input map entry to the action map entry below.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        getRootPane().getActionMap().put("Cancel", new OwnerCloseDialogAction(this));
    }

    // <editor-fold defaultstate="collapsed" desc="VARIABLES">                      
    private BpRollover closeButton;
    private BpRollover importButton;
    private BpRollover selectButton;
    private BpRollover deleteButton;
    private DataGrid table;
    private JScrollPane tableScroll;
    // </editor-fold>                 
}
