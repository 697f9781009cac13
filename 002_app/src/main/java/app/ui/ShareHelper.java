/*
 * Builds a dialog that copies a campaign into a target campaign, or re-issues it in follow-up
 * mode, and then starts the copy. The constructor prepares the target record _result from the
 * source and creates the layout. init binds the destination folder, the campaign name and the
 * message path to _result, and sets which options are visible. The radio handlers keep the target
 * message path in line with the chosen message mode. showDialog shows the dialog and, when it is
 * confirmed, builds an SQL selection from the filter combos and passes every option to
 * CampaignCopyTask.startCopy. Two static helpers go with this work: copyAttachments rewrites an
 * HTML message and its image files into a new directory, and joinSelection combines two filter
 * conditions.
 */
package app.ui;

import Appli.CampaignCopyTask;
import Datas.BindingDatasGroup;
import Datas.Campagne;
import Datas.ContenuMessageHTML;
import Datas.Dossier;
import Datas.EnumFiltreExport;
import Datas.EnumOperateurLogique;
import Datas.ObjetMessage;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;
import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;
import Stockage.ImportDao;
import Stockage.SGBD;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import Langues.Trd;
import syslog.LoggerAppli;
import Lib.FileFct;
import Lib.MathFct;
import Lib.StringFct;

public class ShareHelper extends DlgEditDatas {
	private ImportDao _dao;
	/**
	 * This is the source campaign. It is read for the labels, for the original message path and
	 * for its lock flag, but it is never written here.
	 */
	Campagne _campaign;
	/**
	 * This is the target campaign that the form fields are bound to. It is handed to startCopy,
	 * and getTargetCampaign returns it.
	 */
	Campagne _result;
	private BindingDatasGroup _dataBinder;
	boolean _followUp; // Mode relance
	SGBD _db;

	/**
	 * The family record is only stored here and then forwarded to startCopy. The constructor
	 * overlays its values onto _result in follow-up mode before this field is assigned.
	 */
	Routage _family;

	/**
	 * These parameters are used to compute the default message path and are passed to the copy
	 * task.
	 */
	private final ParamsAppliM4UClient _params;

	/**
	 * _result starts as a copy of the campaign, overlaid with the family record in follow-up mode.
	 * It then gets cleared locks, a zero open counter, the current date, the next message index
	 * and a unique name. initLayout must run first because it creates the components used here.
	 * init runs last because it reads _campaign, _result, _dao and _followUp.
	 */
	public ShareHelper(Frame owner, ParamsAppliM4UClient params, ImportDao dao,
			Campagne campaign, boolean followUp, Routage family)
			throws SQLException {
		super(owner);
		initLayout();
		_followUp = followUp;
		_dao = dao;
		_db = _dao.getSGBD();
		_campaign = campaign;
		_params = params;
		_result = new Campagne(_dao);
		_result.initVal(_campaign);

		if (_followUp) {
			_result.initVal(family); // Si on reemet la campagne on reprend les
										// codes
			// de l'enregistrement de famille
		}
		_result.verrouEditDest.set("");
		_result.verrouEditMsg.set("");
		_result.verrouSendMsg.set("");
		_result.compteurOpen.set(0);
		_result.dateCreation.set(new java.util.Date());

		// The id is taken from the database counter as soon as the dialog is built, so this
		// happens even when the user later cancels.
		_result.idCampagne.set(_dao.incrementeChampCompteur("Indice Message"));

		// The name is never kept exactly as it was: nextFreeMessageName always adds or increments
		// a " - n" suffix. For example, "Promo" becomes "Promo - 2" if that name is free.
		_result.nomCampagne.set(nextFreeMessageName(_result.nomCampagne.get()));

		setLocationRelativeTo(owner);

		// In follow-up mode the button label and the title replace the "Copier" values that
		// initLayout set.
		if (_followUp) {
			copyButton.setText("Reemettre");
			setTitle(Trd.getStrApp("Reemettre la campagne"));
		}

		_family = family;
		init();
	}

	private ButtonGroup modeGroup;
	private JComboBox separatorCombo;
	private JCheckBox keepAttachmentsCheck;
	private JCheckBox copyRecipientsCheck;
	private JComboBox firstCombo;
	private JComboBox secondCombo;
	private JTextField messagePathField;
	private JTextField folderField;
	private JLabel folderLabel;
	private JLabel campaignLabel;
	private JLabel sourceFolderTitle;
	private JLabel sourceCampaignTitle;
	private JPanel sourcePanel;
	private JComboBox folderCombo;
	private JPanel destinationPanel;
	private JPanel selectionPanel;
	private JRadioButton keepMessageRadio;
	private JRadioButton copyMessageRadio;
	private JRadioButton newMessageRadio;
	private JLabel messagePathLabel;

	/**
	 * This method creates every component that the constructor and init use later, so it must run
	 * before them. Putting the three message radios into one ButtonGroup makes them mutually
	 * exclusive.
	 */
	private void initLayout() {

		modeGroup = new ButtonGroup();
		sourcePanel = new JPanel();
		sourceFolderLabel = new JLabel();
		sourceCampaignLabel = new JLabel();
		sourceFolderTitle = new JLabel();
		sourceCampaignTitle = new JLabel();
		destinationPanel = new JPanel();
		folderLabel = new JLabel();
		campaignLabel = new JLabel();
		folderCombo = new JComboBox();
		folderField = new JTextField();
		copyRecipientsCheck = new JCheckBox();
		keepAttachmentsCheck = new JCheckBox();
		newMessageRadio = new JRadioButton();
		keepMessageRadio = new JRadioButton();
		copyMessageRadio = new JRadioButton();
		messagePathField = new JTextField();
		browseButton = new JButton();
		messagePathLabel = new JLabel();
		copyButton = new BpRollover();
		cancelButton = new BpRollover();
		selectionPanel = new JPanel();
		firstCombo = new JComboBox();
		separatorCombo = new JComboBox();
		secondCombo = new JComboBox();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Trd.getStrApp("Copier la campagne"));
		setMinimumSize(new Dimension(260, 170));
		// The window cannot be resized. The width comes from the fixed and preferred sizes set in
		// the group layouts below.
		setResizable(false);

		sourcePanel.setBorder(BorderFactory.createTitledBorder(Trd
				.getStrApp("Source")));

		sourceFolderLabel.setFont(new Font("Tahoma", 1, 12));
		sourceFolderLabel.setText("....");

		sourceCampaignLabel.setFont(new Font("Tahoma", 1, 12));
		sourceCampaignLabel.setText("....");

		sourceFolderTitle.setText("Dossier");

		sourceCampaignTitle.setText("Campagne");

		GroupLayout sourcePanelLayout = new GroupLayout(sourcePanel);
		sourcePanel.setLayout(sourcePanelLayout);
		sourcePanelLayout
				.setHorizontalGroup(sourcePanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								sourcePanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												sourcePanelLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																sourceFolderTitle)
														.addComponent(
																sourceCampaignTitle))
										.addGap(60, 60, 60)
										.addGroup(
												sourcePanelLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																sourceCampaignLabel)
														.addComponent(
																sourceFolderLabel))
										.addContainerGap(619, Short.MAX_VALUE)));
		sourcePanelLayout
				.setVerticalGroup(sourcePanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								sourcePanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												sourcePanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																sourceFolderTitle)
														.addComponent(
																sourceFolderLabel))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												sourcePanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																sourceCampaignTitle)
														.addComponent(
																sourceCampaignLabel))
										.addContainerGap(17, Short.MAX_VALUE)));

		destinationPanel.setBorder(BorderFactory
				.createTitledBorder("Destination"));

		folderLabel.setText("Dossier");

		campaignLabel.setText("Campagne");

		// This placeholder text is replaced once init binds the field to the target campaign name
		// and refreshes the binder.
		folderField.setText("jTextField1");
		folderField.setBorder(BorderFactory.createEtchedBorder());

		copyRecipientsCheck.setSelected(true);
		copyRecipientsCheck.setText("Copier destinataires");

		keepAttachmentsCheck.setSelected(true);
		keepAttachmentsCheck.setText("Conserver la liste des pièces jointes");

		modeGroup.add(newMessageRadio);
		newMessageRadio.setText("Nouveau message");
		// A ChangeListener also fires on rollover and on press, not only on selection. Each
		// handler therefore checks isSelected before it acts.
		newMessageRadio.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onNewMessageSelected(evt);
			}
		});

		modeGroup.add(keepMessageRadio);
		keepMessageRadio.setText("Conserver le message");
		keepMessageRadio.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onKeepMessageSelected(evt);
			}
		});

		modeGroup.add(copyMessageRadio);
		copyMessageRadio.setText("Copier le message");
		copyMessageRadio.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onCopyMessageSelected(evt);
			}
		});

		// This placeholder is only replaced when init binds the field, which it does only for
		// unlocked campaigns. For locked campaigns the field is hidden.
		messagePathField.setText("jTextField2");
		messagePathField.setBorder(BorderFactory.createEtchedBorder());

		browseButton.setText("...");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseMessageFile(evt);
			}
		});

		messagePathLabel.setText("Chemin du message");

		GroupLayout destinationPanelLayout = new GroupLayout(destinationPanel);
		destinationPanel.setLayout(destinationPanelLayout);
		destinationPanelLayout.setHorizontalGroup(destinationPanelLayout
				.createParallelGroup(Alignment.LEADING).addGroup(
						destinationPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										destinationPanelLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														destinationPanelLayout
																.createSequentialGroup()
																.addComponent(
																		keepMessageRadio)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(
																		copyMessageRadio)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		newMessageRadio,
																		GroupLayout.PREFERRED_SIZE,
																		134,
																		GroupLayout.PREFERRED_SIZE))
												.addComponent(
														keepAttachmentsCheck)
												.addComponent(copyRecipientsCheck)
												.addGroup(
														Alignment.TRAILING,
														destinationPanelLayout
																.createSequentialGroup()
																.addGroup(
																		destinationPanelLayout
																				.createParallelGroup(
																						Alignment.TRAILING)
																				.addGroup(
																						Alignment.LEADING,
																						destinationPanelLayout
																								.createSequentialGroup()
																								.addGroup(
																										destinationPanelLayout
																												.createParallelGroup(
																														Alignment.LEADING)
																												.addComponent(
																														campaignLabel)
																												.addComponent(
																														folderLabel))
																								.addGap(59,
																										59,
																										59)
																								.addGroup(
																										destinationPanelLayout
																												.createParallelGroup(
																														Alignment.LEADING)
																												.addComponent(
																														folderCombo,
																														0,
																														592,
																														Short.MAX_VALUE)
																												.addComponent(
																														folderField,
																														GroupLayout.DEFAULT_SIZE,
																														592,
																														Short.MAX_VALUE)))
																				.addGroup(
																						destinationPanelLayout
																								.createSequentialGroup()
																								.addComponent(
																										messagePathLabel)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.UNRELATED)
																								.addComponent(
																										messagePathField,
																										GroupLayout.DEFAULT_SIZE,
																										597,
																										Short.MAX_VALUE)))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		browseButton,
																		GroupLayout.PREFERRED_SIZE,
																		28,
																		GroupLayout.PREFERRED_SIZE)))
								.addContainerGap()));
		destinationPanelLayout
				.setVerticalGroup(destinationPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								destinationPanelLayout
										.createSequentialGroup()
										.addGroup(
												destinationPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																folderLabel)
														.addComponent(
																folderCombo,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												destinationPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																campaignLabel)
														.addComponent(
																folderField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(18, 18, 18)
										.addComponent(copyRecipientsCheck)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(keepAttachmentsCheck)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												destinationPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																keepMessageRadio)
														.addComponent(
																copyMessageRadio)
														.addComponent(
																newMessageRadio))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												destinationPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																browseButton)
														.addComponent(
																messagePathLabel)
														.addComponent(
																messagePathField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		copyButton.setText("Copier");
		copyButton.setFont(new Font("Tahoma", 1, 11));
		copyButton.setIconTextGap(0);
		copyButton.setRacineNomRessource("btn");

		// Both buttons react on mouse press rather than through an action event.
		copyButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				confirmCopy(evt);
			}
		});

		cancelButton.setText("Annuler");
		cancelButton.setFont(new Font("Tahoma", 1, 11));
		cancelButton.setIconTextGap(0);
		cancelButton.setRacineNomRessource("btn");

		cancelButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				cancelCopy(evt);
			}
		});

		selectionPanel.setBorder(BorderFactory.createTitledBorder("Selection"));

		// Choosing a separator shows or hides the second filter combo. See onSeparatorChanged.
		separatorCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSeparatorChanged(evt);
			}
		});

		GroupLayout selectionPanelLayout = new GroupLayout(selectionPanel);
		selectionPanel.setLayout(selectionPanelLayout);
		selectionPanelLayout.setHorizontalGroup(selectionPanelLayout
				.createParallelGroup(Alignment.LEADING).addGroup(
						selectionPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(firstCombo,
										GroupLayout.PREFERRED_SIZE, 236,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(separatorCombo,
										GroupLayout.PREFERRED_SIZE, 67,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(secondCombo,
										GroupLayout.PREFERRED_SIZE, 236,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(187, Short.MAX_VALUE)));
		selectionPanelLayout.setVerticalGroup(selectionPanelLayout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						selectionPanelLayout
								.createSequentialGroup()
								.addGroup(
										selectionPanelLayout
												.createParallelGroup(
														Alignment.BASELINE)
												.addComponent(firstCombo,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(separatorCombo,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(secondCombo,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												Alignment.TRAILING)
												.addComponent(selectionPanel,
														Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(destinationPanel,
														Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		copyButton,
																		GroupLayout.PREFERRED_SIZE,
																		84,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(
																		cancelButton,
																		GroupLayout.PREFERRED_SIZE,
																		84,
																		GroupLayout.PREFERRED_SIZE))
												.addComponent(
														sourcePanel,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE))
								.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap(36, Short.MAX_VALUE)
								.addComponent(sourcePanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(destinationPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(selectionPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(cancelButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(copyButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));
		pack();
	}

	/**
	 * Copy and Cancel differ only in the flag they pass to closeDialog.
	 */
	private void confirmCopy(MouseEvent evt) {
		closeDialog(true);

	}

	private void cancelCopy(MouseEvent evt) {
		closeDialog(false);
	}

	private void chooseMessageFile(ActionEvent evt) {
		String fichier = IhmFct.selectCheminFichierDialog(this,
				1, _result.cheminMsgHtmlLocal.get(), "HTML",
				"html", "htm");
		// A cancelled chooser returns the current path, which leaves it in place.
		if (fichier != null) {
			_result.cheminMsgHtmlLocal.set(fichier);
		}
	}

	/**
	 * Keeping the message puts the source campaign's path back on the target. It also locks the
	 * path field and hides the browse button so that the path cannot be changed.
	 */
	private void onKeepMessageSelected(ChangeEvent evt) {
		if (keepMessageRadio.isSelected()) {
			_result.cheminMsgHtmlLocal.set(_campaign.cheminMsgHtmlLocal.get());
			messagePathField.setEnabled(false);
			browseButton.setVisible(false);
		}
	}

	/**
	 * Copy and New run the same code here. Both re-enable path editing and call syncMessagePath.
	 * The only thing that differs is copyMessageRadio.isSelected(), which showDialog passes to
	 * startCopy.
	 */
	private void onCopyMessageSelected(ChangeEvent evt) {
		if (copyMessageRadio.isSelected()) {
			messagePathField.setEnabled(true);
			browseButton.setVisible(true);
			syncMessagePath();
		}
	}

	private void onNewMessageSelected(ChangeEvent evt) {
		if (newMessageRadio.isSelected()) {
			messagePathField.setEnabled(true);
			browseButton.setVisible(true);
			syncMessagePath();
		}
	}

	/**
	 * Index 0 of the separator combo hides the second filter. Any later index shows it.
	 */
	private void onSeparatorChanged(ActionEvent evt) {
		secondCombo.setVisible(separatorCombo.getSelectedIndex() > 0);
	}

	public JLabel sourceFolderLabel;
	private JLabel sourceCampaignLabel;
	private BpRollover cancelButton;
	private BpRollover copyButton;
	private JButton browseButton;

	/**
	 * modalResult is read straight after setVisible(true), so the code relies on setVisible
	 * returning only after the dialog closes. In follow-up mode the recipients are always copied,
	 * because their checkbox is hidden in that mode. When the dialog is confirmed, the value
	 * returned is the copy task's result, not the plain confirmation.
	 */
	public boolean showDialog() {
		modalResult = false;

		registerKeys();

		setVisible(true);


		if (modalResult) {
			// The three casts depend on the combos that init loaded with EnumFiltreExport and
			// EnumOperateurLogique values. They run even outside follow-up mode, where the
			// selection panel is hidden.
			String selection = ShareHelper
					.joinSelection(
							((EnumFiltreExport) firstCombo.getSelectedItem())
									.conditionToSQL(),
							((EnumOperateurLogique) separatorCombo.getSelectedItem())
									.toSQL(),
							((EnumFiltreExport) secondCombo.getSelectedItem())
									.conditionToSQL());
			modalResult = CampaignCopyTask.startCopy(getOwner(), _params, _dao,
					copyRecipientsCheck.isSelected() || _followUp, _followUp,
					copyMessageRadio.isSelected(),
					keepAttachmentsCheck.isSelected(), _campaign, _result,
					_family, selection);

		}

		return modalResult;
	}

	/**
	 * This binds Escape to a HideDialogAction under the "Cancel" key. showDialog calls it on every
	 * display, and repeating the put calls replaces the earlier entries.
	 */
	private void registerKeys() {
		// IME-Echap : Ferme la fenetre
		getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
		getRootPane().getActionMap().put("Cancel",
				new HideDialogAction(this));
	}

	/**
	 * This must run after _campaign, _result, _dao and _db are set. The message path is bound only
	 * for unlocked campaigns. Selecting the copy radio after the binder refresh fires
	 * onCopyMessageSelected, which computes the default target message path.
	 */
	@Override
	protected void init() {
		super.init();
		Dossier sourceFolder = _dao.getDossier(_campaign.idDossier
				.get());
		sourceFolderLabel.setText(sourceFolder.nom.get());
		sourceCampaignLabel.setText(_campaign.getNomMessage());

		_dataBinder = new BindingDatasGroup();
		_dataBinder.bind(folderField, _result.nomCampagne);
		if (!_campaign.verrou.get())
			_dataBinder.bind(messagePathField, _result.cheminMsgHtmlLocal);
		_dataBinder.bind(folderCombo, _result.idDossier, _db);
		_dataBinder.refresh();

		copyMessageRadio.setSelected(true);

		IhmFct.chargeComboBox(firstCombo, EnumFiltreExport.values());
		IhmFct.chargeComboBox(secondCombo, EnumFiltreExport.values());
		IhmFct.chargeComboBox(separatorCombo, EnumOperateurLogique.values());

		if (_campaign.verrou.get()) {
			// Pas d'options de message, il est bloqué
			messagePathLabel.setVisible(false);
			messagePathField.setVisible(false);
			keepMessageRadio.setVisible(false);
			copyMessageRadio.setVisible(false);
			newMessageRadio.setVisible(false);
		}

		// The filter selection only makes sense in follow-up mode. The recipients checkbox is
		// hidden there because showDialog forces the copy in that mode.
		selectionPanel.setVisible(_followUp);
		secondCombo.setVisible(false);
		copyRecipientsCheck.setVisible(!_followUp);

		pack();
	}

	/**
	 * The binder is validated first. After that, the folder combo must show a non-empty value, or
	 * a message is shown and focus moves back to the combo. In copy mode, if the file in the path
	 * field already exists, the user must agree to overwrite it, and declining returns false.
	 */
	@Override
	protected boolean validateDatas() {
		boolean result = _dataBinder.validateDatas();
		if (result) {
			result = false;
			if (StringFct.isNotNullOrEmpty(folderCombo.getSelectedItem().toString())) {

				result = true;
				String fichier = messagePathField.getText();
				if (copyMessageRadio.isSelected() && FileFct.fileExist(fichier)) {
					String msg = Trd.getStrAppFormat(
							"Le fichier %s existe déja. Voulez vous l'écraser ?",
							fichier);
					result = IhmFct.confirmationDlg(rootPane, msg);
				}
			}
			else {
				MessageBox.showMessage(rootPane,
						Trd.getStrApp("DossierNonRenseigne"));
				IhmFct.setFocus(folderCombo);
			}
		}
		return result;
	}

	public Campagne getTargetCampaign() {
		return _result;
	}

	/**
	 * Nothing happens when both paths resolve to the same absolute file. Otherwise the source HTML
	 * is parsed and the destination directory is created if it is missing. Each referenced object
	 * that has a name and an existing source file is copied under a reduced ASCII form of its
	 * unique name, and its reference in the message is renamed. The rewritten HTML is written to
	 * the destination last.
	 */
	public static void copyAttachments( String source, String destination ) throws IOException {
		// Copier aussi les images du message
		if (!FileFct.getCheminAbsolu(source).equals(FileFct.getCheminAbsolu(destination))) {
			String destinationFolder = FileFct.extractDir(destination);

			ContenuMessageHTML message = new ContenuMessageHTML(source);
			List<?> images = message.getObjetsMessage();
			if (!FileFct.dirExist ( FileFct.extractDir(destination)))
				FileFct.createDirRecursive(FileFct.extractDir(destination));


			for (ObjetMessage element : (List<ObjetMessage>)images) {
				if (StringFct.isNotNullOrEmpty(element.nomObjet)) {
					String fichierSource = message
							.decodeCheminObjet(element.nomObjet);

					if (FileFct.fileExist(fichierSource)) {
						String rightName = element.nomObjetUnique;
						String destinationImage = FileFct.extractFileNameASCIIReduit(rightName);
						String fichierDestination = destinationFolder
								+ destinationImage;

						// A failed image copy is only logged. The reference is still renamed
						// below, so the written HTML points to the new name either way.
						try {
							FileFct.copyFile(fichierSource,
									fichierDestination);
						} catch (java.io.FileNotFoundException ex) {
							LoggerAppli.log(ex);
						} catch (java.io.IOException ex) {
							LoggerAppli.log(ex);
						}
						message.replaceNomObject(element,
								destinationImage);
					}
				}
			}
			FileFct.writeHtmlFile(destination,
					message.contenu());
		}
	}

	/**
	 * This only acts while the target path still equals the source path, meaning the user has not
	 * changed it, and only if the campaign is not locked. With a non-empty source path, the
	 * directory of the target's default path is concatenated with the source file name. For
	 * example, a source ".../old/promo.html" with the default ".../new/msg.html" gives
	 * ".../new/promo.html". With an empty source path, the default path is used as it is.
	 */
	private void syncMessagePath() {
		if (_result.cheminMsgHtmlLocal.get().equals(_campaign.cheminMsgHtmlLocal.get())
				&& !_campaign.verrou.get()) {
			String chemin;
			if (StringFct.isNotNullOrEmpty(_campaign.cheminMsgHtmlLocal.get()))
				chemin = FileFct.extractDir(_result
						.getCheminMsgHtlmParDefaut(_params))
						+ FileFct.extractFileName(_campaign.cheminMsgHtmlLocal.get());
			else
				chemin = _result.getCheminMsgHtlmParDefaut(_params);
			_result.cheminMsgHtmlLocal.set(chemin);
		}
	}

	/**
	 * The second filter is added only when both it and the operator are non-empty. A separator is
	 * inserted only when the first filter is non-empty. For example, ("A","AND","B") gives "A AND
	 * B", ("","AND","B") gives "B", and ("A","","B") gives "A".
	 */
	public static String joinSelection(String filter1, String operator,
			String filter2) {
		String result = filter1;
		if (StringFct.isNotNullOrEmpty(filter2) && StringFct.isNotNullOrEmpty(operator)) {
			if (!result.equals(""))
				result += " " + operator + " ";
			result += filter2;
		}
		return result;
	}

	final String nextFreeMessageName( String proposedName ) throws java.sql.SQLException {
		// Determiner si le nom a déja un suffixe numerique " - n"
		String updatedName = proposedName;
		int index = 2;
		String baseName = proposedName;
		boolean hasSuffix = false;
		// A suffix counts only if at least one character follows the last " - " and every one of
		// those characters is a digit or a space. For example, "Promo - 3" gives the base "Promo"
		// and a start index of 4, while "Promo - v2" gets no suffix and starts at 2.
		int sep = proposedName.lastIndexOf(" - ");
		if (sep != -1) {
			for (int i = sep + 3; i < proposedName.length(); ++i) {
				if (!Character.isDigit(proposedName.charAt(i))
						&& proposedName.charAt(i) != ' ') {
					hasSuffix = false;
					break;
				}
				hasSuffix = true;
			}
		}
		if (hasSuffix) {

			baseName = proposedName.substring(0, sep);
			index = MathFct
					.atoiAvecSuppressionEspaces(proposedName.substring(sep + 3)) + 1;

		}
		// Completer par des chiffres
		if (index <= 100) {

			// Candidates are tried in order up to 999, and the first one with no matching row in
			// [Messages] is returned. If every candidate is taken, the method falls through and
			// returns the name it was given, unchanged.
			for (int i = index; i < 1000; ++i) {
				String result = String.format("%s - %d", baseName, i);
				if (_db
						.countSQL("select * from [Messages] where [Message] = "
								+ _db.convertSQLTxt(result)) == 0) {
					return result;
				}
			}
		} else
			return nextFreeMessageName(proposedName + " - 2");
		return updatedName;

	}



}
