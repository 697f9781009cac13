/*
 * Asks where one imported column should go: into a new field whose name is typed, or into an
 * existing field picked from a combo. The choice is saved as an import detail row. The constructor
 * stores its inputs, builds the components in initLayout, then runs init, which registers the OK
 * and Abandon buttons, fills the combo, shows the column name and preselects a likely target.
 * Focus listeners select the radio button that matches whichever input gains focus. validateDatas
 * checks the choice, and showAndSave shows the dialog and, on a true modal result, inserts the row
 * into the database.
 */
package app.ui;

import Datas.Data;
import Datas.Datas_2;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;

import Stockage.SGBD;

import Langues.Trd;

import syslog.LoggerAppli;

import Lib.StringFct;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class FieldImportDialog extends DlgEditDatas {
	/**
	 * The imported column being mapped; its name, max length and type are copied into the saved
	 * row.
	 */
	private final Data data;
	/**
	 * Candidate target fields shown in the combo; showAndSave removes a chosen existing field from
	 * this caller-supplied list.
	 */
	private Datas_2 dataList;
	/**
	 * Connection that receives the import detail insert.
	 */
	private SGBD database;
	/**
	 * Written as idImport of the saved row.
	 */
	private int position;
	/**
	 * Names that a new field must not match, compared without regard to case.
	 */
	private Datas_2 existingFields;

	/** Creates new form FieldImportDialog */
	FieldImportDialog(Window frame, final Data d, Datas_2 fields, final SGBD db, int pos, Datas_2 existingFields) {
		super(frame);
		data = d;
		dataList = fields;
		database = db;
		position = pos;
		this.existingFields = existingFields;
		// The components must exist first, because init reads and fills them.
		initLayout();
		init();
	}

	private void initLayout()
	{
		importGroup = new ButtonGroup();
		optionsPanel = new JPanel();
		newRadio = new JRadioButton();
		newFieldText = new JTextField();
		existingRadio = new JRadioButton();
		existingFieldBox = new JComboBox<>();
		okButton = new BpRollover();
		abandonButton = new BpRollover();
		fieldCaption = new JLabel();
		fieldLabel = new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		optionsPanel.setBorder(BorderFactory.createTitledBorder(""));

		// Both radios share one group, so selecting one clears the other; the new-field radio is
		// selected by default.
		importGroup.add(newRadio);
		newRadio.setSelected(true);
		newRadio.setText("Importer dans un nouveau champ");

		// Focusing the text field selects the new-field radio, and focusing the combo selects the
		// existing-field radio.
		newFieldText.addFocusListener(new NewFieldFocusListener(this));

		importGroup.add(existingRadio);
		existingRadio.setText("Importer dans le champ existant");

		existingFieldBox.addFocusListener(new ExistingFieldFocusListener(this));

		// Options panel: the new-field row sits above the existing-field row, and each input
		// starts 202 pixels wide and may grow.
		javax.swing.GroupLayout optionsPanelLayout = new javax.swing.GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(
				optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(optionsPanelLayout.createSequentialGroup()
										.addComponent(existingRadio)
										.addGap(24, 24, 24)
										.addComponent(existingFieldBox, 0, 202, Short.MAX_VALUE))
										.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, optionsPanelLayout.createSequentialGroup()
												.addComponent(newRadio)
												.addGap(18, 18, 18)
												.addComponent(newFieldText, javax.swing.GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)))
												.addContainerGap())
				);
		optionsPanelLayout.setVerticalGroup(
				optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(optionsPanelLayout.createSequentialGroup()
						.addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(newRadio)
								.addComponent(newFieldText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addGap(4, 4, 4)
								.addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(existingRadio)
										.addComponent(existingFieldBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap(10, Short.MAX_VALUE))
				);

		okButton.setText("OK");
		okButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		okButton.setIconTextGap(0);
		okButton.setRacineNomRessource("btn");

		abandonButton.setText("Abandon");
		abandonButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		abandonButton.setIconTextGap(0);
		abandonButton.setRacineNomRessource("btn");

		fieldCaption.setText("Champ:");

		fieldLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		// Placeholder text; init replaces it with the column name.
		fieldLabel.setText("jLabel4");

		// Main layout: the caption and column name on top, the options panel below, and OK and
		// Abandon at the bottom right.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(abandonButton, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(layout.createSequentialGroup()
																.addComponent(fieldCaption)
																.addGap(10, 10, 10)
																.addComponent(fieldLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 225, javax.swing.GroupLayout.PREFERRED_SIZE))
																.addComponent(optionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
																.addGap(0, 0, Short.MAX_VALUE)))
																.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap(40, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(fieldLabel)
								.addComponent(fieldCaption))
								.addGap(18, 18, 18)
								.addComponent(optionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(abandonButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addContainerGap())
				);

		// Sizes the window to its components' preferred sizes.
		pack();
	}

	/**
	 * Called by ExistingFieldFocusListener when the combo gains focus.
	 */
	void selectExistingRadio(FocusEvent evt) {
		existingRadio.setSelected(true);
	}

	/**
	 * Called by NewFieldFocusListener when the text field gains focus.
	 */
	void selectNewRadio(FocusEvent evt) {
		newRadio.setSelected(true);
	}

	@Override
	protected final void init() {
		// The generated buttons become the base dialog's OK and cancel before super.init
		// runs.
		bpOK = okButton;
		bpCancel = abandonButton;
		// Translation runs before the column name and default field text are written.
		Trd.traductionDesktopApp(this);
		// Fills the combo with the candidate fields in dataList.
		IhmFct.chargeComboBox(existingFieldBox, dataList);
		fieldLabel.setText(data.nom());
		// The new field name defaults to the column name with surrounding spaces trimmed.
		newFieldText.setText(data.nom().trim());
		super.init();
		// Packs again after super.init and the new texts, then centres on the parent.
		pack();
		setLocationRelativeTo(this.getParent());

		// A column whose name contains "mail" in any case is preset to the field named Email when
		// dataList has one; for example, "E-Mail Pro" maps to Email.
		if (data.nom().toLowerCase().contains("mail")) {
			Data mailData = dataList.getData("Email");
			if (mailData != null) {
				existingRadio.setSelected(true);
				// Only this branch also moves focus to the existing-field radio.
				existingRadio.requestFocusInWindow();
				existingFieldBox.setSelectedItem(mailData);
			}
		} else {
			// Otherwise a field whose name matches the column name, ignoring case, is preselected.
			Data mailData = dataList.getDataNotCaseSensitive(data.nom());
			if (mailData != null) {
				existingRadio.setSelected(true);
				existingFieldBox.setSelectedItem(mailData);
			}
		}
	}

	@Override
	protected boolean validateDatas() {
		boolean accept = false;
		String targetField = newFieldText.getText();
		if (existingRadio.isSelected()) {
			if (existingFieldBox.getSelectedIndex() != -1) {
				accept = true;
			}
		} else {
			if (StringFct.isNullOrEmpty(targetField)) {
				MessageBox.showMessage(rootPane, Trd.getStrApp("ChampObligatoire"));
				IhmFct.setFocus(newFieldText);
			} else {
				if (existingFields.getDataNotCaseSensitive(targetField) != null) {
					MessageBox.showMessage(rootPane, Trd.getStrApp("LeNomChampDoitEtreModifieChampDejaUtilise"));
					IhmFct.setFocus(newFieldText);
				} else {
					accept = true;
				}
			}
		}
		return accept;
	}

	/**
	 * Shows the dialog. On a true modal result it inserts one DetailFormatImport row linking the
	 * column to its target. It returns false if the insert throws, otherwise the modal result.
	 */
	boolean showAndSave() {
		this.setVisible(true);
		if (getModalResult()) {
			String targetField = null;
			if (existingRadio.isSelected()) {
				if (existingFieldBox.getSelectedIndex() != -1) {
					targetField = ((Data)existingFieldBox.getSelectedItem()).nom();
					// The chosen existing field is removed from the shared dataList, so the
					// caller's list no longer offers it.
					dataList.removeData(targetField);
				}
			} else {
				targetField = newFieldText.getText();
			}
			// No row is inserted when no target name resulted, for example when the existing radio
			// is chosen with nothing selected.
			if (!StringFct.isNullOrEmpty(targetField)) {
				Datas.DetailFormatImport imp = new Datas.DetailFormatImport();
				// The row records the position, target name, source column name, max length and
				// SQL type.
				imp.idImport.set(position);
				imp.nomChampDestinataire.set(targetField);
				imp.nomChampImport.set(data.nom());
				imp.taille.set(data.getMaxLength());
				imp.type.set(data.getDataType());
				try {
					database.insert(imp);
				} catch (SQLException ex) {
					// A failed insert is logged and the method reports that nothing was saved.
					LoggerAppli.log(ex);
					return false;
				}
			}
		}
		return getModalResult();
	}

	// Variables declaration - do not modify
	private BpRollover abandonButton;
	private BpRollover okButton;
	private ButtonGroup importGroup;
	private JTextField newFieldText;
	private JLabel fieldCaption;
	private JPanel optionsPanel;
	/**
	 * Items are cast back to Data in showAndSave.
	 */
	private JComboBox existingFieldBox;
	private JRadioButton existingRadio;
	private JRadioButton newRadio;
	private JLabel fieldLabel;
	// End of variables declaration
}
