/*
 * Modal dialog that offers four report sections as check boxes and, on OK, exports a campaign
 * report for one routing record. The owning CampaignPanel is passed to the base class as the
 * parent. The constructor builds the widgets in initLayout, then init wires the OK and Abandon
 * buttons and sets the title. generateReport is the entry point: it shows the dialog, calls
 * DetailStatCampagne.verifEtMajFormatTable for the record, then passes the four check-box states
 * to the report export.
 */
package app.ui;

import Datas.DetailStatCampagne;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import IHM.BpRollover;
import IHM.DlgEditDatas;

import syslog.LoggerAppli;

import Langues.Trd;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class CampaignReportDialog extends DlgEditDatas{

        /**
         * Owning panel, also handed to the base class as the dialog's parent.
         */
        CampaignPanel context;
	/**
	 * Data access object used both by the table check and by the report export.
	 */
	Stockage.ImportDao stockage;
    private BpRollover cancelButton;
    private BpRollover okButton;
    private JCheckBox clicksCheckBox;
    private JCheckBox deliverabilityCheckBox;
    private JCheckBox addressListCheckBox;
    private JCheckBox synthesisCheckBox;
    private JPanel buttonPanel;

	/** Creates new form CampaignReportDialog */
	public CampaignReportDialog(CampaignPanel context, Stockage.ImportDao stockage) {
		super(context);
                this.stockage = stockage;
                this.context = context;
		// Components must exist before init hands okButton and cancelButton to the base class.
		initLayout();
                init();
	}

	 /**
	  * Builds the widgets and both layouts; the OK and Abandon buttons live in their own panel,
	  * which stretches across the bottom of the content pane.
	  */
	 @SuppressWarnings("unchecked")
	    private void initLayout() {

        buttonPanel = new JPanel();
        okButton = new BpRollover();
        cancelButton = new BpRollover();
        synthesisCheckBox = new JCheckBox();
        clicksCheckBox = new JCheckBox();
        deliverabilityCheckBox = new JCheckBox();
        addressListCheckBox = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        okButton.setText("OK"); // NOI18N
        okButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        okButton.setIconTextGap(0);
        okButton.setRacineNomRessource("btn");

        cancelButton.setText("Abandon"); // NOI18N
        cancelButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // A leading gap of at least 153 pushes both buttons against the right edge of the button
        // panel.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(153, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Defaults: synthesis, clicks and deliverability are checked, and the email address list
        // is not; these states go to the export unchanged as booleans.
        synthesisCheckBox.setSelected(true);
        synthesisCheckBox.setText("Synthèse de campagne");

        clicksCheckBox.setSelected(true);
        clicksCheckBox.setText("Analyse des clics");

        deliverabilityCheckBox.setSelected(true);
        deliverabilityCheckBox.setText("Délivrabilité");

        addressListCheckBox.setText("Liste des adresses emails");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All four check boxes share a fixed width of 202 and sit in one left-aligned column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(synthesisCheckBox, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clicksCheckBox, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deliverabilityCheckBox, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addressListCheckBox, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(29, Short.MAX_VALUE)
                .addComponent(synthesisCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clicksCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deliverabilityCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addressListCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    @Override
	protected final void init(){
            // bpOK and bpCancel must be set before super.init(), which uses them.
            bpOK = okButton;
            bpCancel = cancelButton;
            this.setTitle(Trd.getStrApp("Rapport"));
	    super.init();
	    pack();
	    setLocationRelativeTo(getParent());
	}

    /**
     * Shows the dialog modally and, only when it is accepted, checks the table format for this
     * record before exporting. Any exception from either step is caught and logged through
     * LoggerAppli, and no message box is shown to the user.
     */
    void generateReport(ParamsAppliM4UClient parameters, Routage followUpRecord) {
        try{
	    setVisible(true);
	    if(getModalResult()){
            // The table check runs before the export; a fresh CampaignReport is created for each
            // call, and the flags are passed in the order synthesis, clicks, deliverability,
            // address list.
            DetailStatCampagne.verifEtMajFormatTable(parameters, stockage, followUpRecord);
            (new Appli.CampaignReport()).exportReport(stockage, followUpRecord, synthesisCheckBox.isSelected(), clicksCheckBox.isSelected(), deliverabilityCheckBox.isSelected(), addressListCheckBox.isSelected());
            }
        }
        catch(Exception e) {
            LoggerAppli.log(e);
        }
    }

}
