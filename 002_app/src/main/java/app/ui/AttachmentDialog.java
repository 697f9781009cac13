/*
 * Edits one attachment record through a file path field, a browse button and a right-click menu
 * taken from the owning CampaignPanel. The constructor builds the components. Then init hands the
 * OK and Cancel buttons to the DlgEditDatas base and sets the translated title, and initChamps
 * pairs the "Attachment" data item with the path field. When the base class validates, this dialog
 * adds two steps: it checks that the file exists, then it fills the record's size in kilobytes
 * from the file length.
 */
package app.ui;

import Datas.Data;
import Datas.Datas_2;
import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;
import Langues.Trd;
import Lib.FileFct;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * DlgEditDatas supplies the OK/Cancel flow and the newDatas record read in validateDatas; this
 * subclass adds the widgets and the attachment checks.
 */
public class AttachmentDialog extends DlgEditDatas {

    // <editor-fold defaultstate="collapsed" desc="ATTRIBUTS">
    CampaignPanel parent;
    // </editor-fold>

    public AttachmentDialog(CampaignPanel parentCampaignPanel) {
        super(parentCampaignPanel);

        parent = parentCampaignPanel;
        // initLayout must run before init, which hands okButton and cancelButton to the base
        // dialog.
        initLayout();
        init();
    }

    /**
     * Creates every component before init runs, because init and initChamps read okButton,
     * cancelButton and pathField.
     */
    private void initLayout() {
        okButton = new BpRollover();
        cancelButton = new BpRollover();
        label = new JLabel();
        pathField = new JTextField();
        browseButton = new JButton();
        infoPanel = new JPanel();
        infoLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        okButton.setText("OK");
        // Style 1 is Font.BOLD, so the button text is bold 11-point Tahoma.
        okButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        okButton.setIconTextGap(0);
        okButton.setRacineNomRessource("btn");

        cancelButton.setText("Abandon");
        cancelButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");

        label.setText("Chemin du fichier");

        pathField.setText("jTextField1");
        // A mouse listener rather than an action listener, since only right-clicks are handled
        // here.
        pathField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                
                onMouseClick(evt);
            }
        });

        browseButton.setText("jButton1");
        // Browse opens a files-only chooser aimed at pathField.
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                
                onBrowse(evt);
            }
        });

        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Info"));

        infoLabel.setText("InfoEditPcsJointe");

        javax.swing.GroupLayout infoPanelLayout = new javax.swing.GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(infoLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 562, Short.MAX_VALUE)
        );
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(infoLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // pathField grows with the dialog from a preferred width of 578 and shares its column with
        // the info panel, while the browse button stays fixed at 32 pixels to its right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(4, 4, 4))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(label)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(infoPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pathField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(browseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Top to bottom: the label, path field and browse button share a baseline, then come the
        // info panel and the OK/Cancel row, 18 pixels apart.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(32, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(label)
                    .addComponent(pathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton))
                .addGap(18, 18, 18)
                .addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // pack sizes the dialog to these preferred sizes before init sets the title.
        pack();
    }
 
    private void onBrowse(java.awt.event.ActionEvent evt) {                          
 
        // FILES_ONLY keeps directories from being chosen, and pathField is given as the target of
        // the selection.
        IhmFct.selectCheminFichierDialog(this, JFileChooser.FILES_ONLY, pathField);
    }                         

    private void onMouseClick(java.awt.event.MouseEvent evt) {                              
 
        // Only a single click of button 3, usually the right button, opens the menu; left clicks
        // and double clicks are ignored here.
        if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 1) {
            JPopupMenu contextMenu = parent.getFieldPopupMenu();
            // The parent may offer no menu, and then the click does nothing.
            if (contextMenu != null) {
                // The menu opens at the click point, in pathField coordinates.
                contextMenu.show(pathField, evt.getX(), evt.getY());
            }
        }
    }                             

    @Override
    protected void initChamps(Datas_2 attachment) {
        // Pairs the "Attachment" data item with pathField before the base class runs its own
        // initChamps.
        initEtAjoutChamp(attachment.getData("Attachment"), pathField);
        super.initChamps(attachment);
    }

    @Override
    protected final void init() {
        // The base dialog's OK and Cancel handling uses these fields, so they are set before
        // super.init.
        super.bpOK = okButton;
        super.bpCancel = cancelButton;
        
        setTitle(Trd.getStrApp("Pièce jointe"));
        super.init();
    }

    @Override
    protected boolean validateDatas() {
        // The attachment checks run only if the base validation passed; a failing base check
        // returns false without touching the file.
        boolean ok = super.validateDatas();
        if (ok) {
            String fileName = pathField.getText();
            // Names containing brackets are not checked against the file system
            if (fileName.indexOf('[') == -1 && fileName.indexOf(']') == -1) {
                // A missing file shows a translated message naming the path and makes validation
                // fail.
                if (!FileFct.fileExist(fileName)) {
                    MessageBox.showMessage(rootPane, Trd.getStrAppFormat("Fichier %s non trouvé", fileName));
                    ok = false;
                }
            }
            if (ok) {
                // The record may not carry sizeKo, and then no size is stored.
                Data sizeKo = newDatas.getData("sizeKo");
                if (sizeKo != null) {
                    // The size is 1 plus the whole kilobytes: 0 bytes gives 1, 1500 bytes gives 1
                    // + 1 = 2, and 2048 bytes gives 1 + 2 = 3. The long sum is narrowed to int for
                    // set.
                    sizeKo.set((int) (1L+(FileFct.getFileLength(fileName)/1024)));
                }
            }
        }
        return ok;
    }

    // <editor-fold defaultstate="collapsed" desc="VARIABLES">                  
    private javax.swing.JButton browseButton;
    private BpRollover cancelButton;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JLabel label;
    private BpRollover okButton;
    private javax.swing.JTextField pathField;
    // </editor-fold>                
}
