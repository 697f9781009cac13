/*
 * Builds a dialog where the user picks a send date, hour and minute and an optional sending rate
 * for the current campaign, then records the send. The constructor stores storage and settings and
 * lays out the components. Then init binds the rate check box, field and combo to three Data
 * values loaded from settings and fills the date from the clock. openAndSend shows the recipient
 * count and opens the dialog. Once the dialog reports a positive result, it rebuilds the date from
 * the chooser and the hour and minute fields and hands it to sendMessagesCore. sendMessages is a
 * static path that skips the dialog and sends to a recipient table at the current time.
 */
package app.ui;

import Com.ComM4UClientWS;

import Datas.Campagne;
import Datas.Data;
import Datas.DatasEmailM4U;
import Datas.DatasTestRoutage;
import Datas.Datas_2;
import Datas.HashMapM4U;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.IntegerFilter;
import IHM.MessageBox;

import Stockage.ImportDao;
import Stockage.SGBD;

import com.toedter.calendar.JDateChooser;

import syslog.LoggerAppli;

import Langues.Trd;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import Lib.DateTimeFct;
import Lib.MathFct;

/**
 * Uses listeChamps, bindingGroup, bpOK and bpCancel, which are not declared here and so come from
 * DlgEditDatas.
 */
public class MessageSender extends DlgEditDatas
{

	/**
	 * settings must be assigned before init, which reads isSendingRate, sendingRate,
	 * sendingRateUnit and deferredSendingMinutes from it.
	 */
	public MessageSender(CampaignPanel editor, ParamsAppliM4UClient settings,
			ImportDao storage)
	{
		super(editor);
		this.storage = storage;
		owner = editor;

		// The unit lookup is set before init binds the combo to sendingRateUnit.
		sendingRateUnit.setHashMapLookup(HashMapM4U.listeUniteCadencement);

		this.settings = settings;

		// initLayout creates every component that init configures, so the two calls cannot be
		// swapped.
		initLayout();
		init();
	}

	/**
	 * Supplies the SGBD used to count recipients and to update and insert campaign records.
	 */
	Stockage.ImportDao storage;
	CampaignPanel owner;
	/**
	 * Defaults are rate off, 10000 per unit and unit index 0; init overwrites all three
	 * from settings.
	 */
	public Data sendingRateEnabled = new Data(listeChamps, "IsSendingRate", Boolean.valueOf(false));
	public Data sendingRate        = new Data(listeChamps, "SendingRate", Integer.valueOf(10000));
	public Data sendingRateUnit    = new Data(listeChamps, "UnitSendindgRate", Integer.valueOf(0));
	/**
	 * Application parameters read by init for defaults and passed to sendMessagesCore for licence,
	 * credit and URL data.
	 */
	private ParamsAppliM4UClient settings;
	private JLabel       dateLabel;
	private JLabel       recipientsLabel;
	private BpRollover     startButton;
	private BpRollover     cancelButton;
	private JCheckBox    sendingRateCheckBox;
	private JComboBox    sendingRateCombo;

	private JDateChooser dateChooser;

	/**
	 * Two-digit hour; init fills it from the default date and restricts it to 0 to 23.
	 */
	private JTextField   hourField;

	/**
	 * Two-digit minute; init fills it from the default date and restricts it to 0 to 59.
	 */
	private JTextField   minuteField;

	private JTextField   sendingRateField;

	private JLabel dateTitleLabel;
	private JLabel colonLabel;
	private JLabel sendingRateLabel;
	private JPanel buttonPanel;
	private JPanel sendingRatePanel;

	/**
	 * Creates and places all components with GroupLayout; in size arguments -1 is
	 * GroupLayout.DEFAULT_SIZE, -2 PREFERRED_SIZE and 32767 Short.MAX_VALUE, so (x, -2, 85, -2)
	 * fixes a width of 85. The 00 texts in the hour and minute fields are overwritten by init.
	 */
	private void initLayout()
	{
		dateTitleLabel = new JLabel();
		hourField = new JTextField();
		colonLabel = new JLabel();
		minuteField = new JTextField();
		dateLabel = new JLabel();
		recipientsLabel = new JLabel();

		dateChooser = new JDateChooser();
		buttonPanel = new JPanel();
		cancelButton = new BpRollover();
		startButton = new BpRollover();
		sendingRatePanel = new JPanel();
		sendingRateLabel = new JLabel();
		sendingRateCheckBox = new JCheckBox();
		sendingRateCombo = new JComboBox<>();
		sendingRateField = new JTextField();

		// Closing the window disposes the dialog instead of only hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		dateTitleLabel.setText("Date / heure d'envoi");

		hourField.setColumns(2);
		hourField.setHorizontalAlignment(SwingConstants.RIGHT);
		hourField.setText("00");
		hourField.setBorder(BorderFactory.createEtchedBorder());

		colonLabel.setText(":");

		minuteField.setColumns(2);
		minuteField.setHorizontalAlignment(SwingConstants.RIGHT);
		minuteField.setText("00");
		minuteField.setBorder(BorderFactory.createEtchedBorder());

		dateLabel.setText("Destinataires");


		recipientsLabel.setText("Destinataires");

		// cancelButton carries the Start text and init makes it bpOK; startButton carries Abandon
		// and init makes it bpCancel.
		cancelButton.setText("Start");
		cancelButton.setFont(new Font("Tahoma", 1, 11)); 
		cancelButton.setIconTextGap(0);
		cancelButton.setRacineNomRessource("btn");

		startButton.setText("Abandon");
		startButton.setFont(new Font("Tahoma", 1, 11)); 
		startButton.setIconTextGap(0);
		startButton.setRacineNomRessource("btn");

		GroupLayout jPanel1Layout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addContainerGap(-1, 32767)
						.addComponent(cancelButton, -2, 85, -2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(startButton, -2, 79, -2)
						.addGap(22, 22, 22))
				);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(startButton, -2, -1, -2)
								.addComponent(cancelButton, -2, -1, -2))
								.addContainerGap())
								);
		sendingRateLabel.setText("Cadencement");
		sendingRateCheckBox.setMargin(new Insets(2, 4, 2, 2));
		sendingRateCheckBox
		.setPreferredSize(new java.awt.Dimension(23, 24));
		// Each toggle of the check box shows or hides the rate field and unit combo through
		// onSendingRateToggled.
		sendingRateCheckBox
		.addActionListener(new SendingRateToggleListener(this));
		sendingRateCombo.setModel(new DefaultComboBoxModel<>(new String[] {
				"Item 1", "Item 2", "Item 3", "Item 4" }));
		sendingRateCombo.setBorder(null);
		sendingRateField.setText("10000");
		sendingRateField.setBorder(BorderFactory
				.createEtchedBorder());
		GroupLayout sendingLimitsPanelLayout = new GroupLayout(
				sendingRatePanel);
		sendingRatePanel.setLayout(sendingLimitsPanelLayout);
		sendingLimitsPanelLayout
		.setHorizontalGroup(sendingLimitsPanelLayout
				.createParallelGroup(
						GroupLayout.Alignment.LEADING)
						.addGroup(
								sendingLimitsPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(sendingRateLabel)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED,
										70, 32767)
										.addComponent(sendingRateCheckBox, -2, 23, -2)
										.addGap(18, 18, 18)
										.addComponent(sendingRateField, -2, 63, -2)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(sendingRateCombo, -2, 156, -2)
												.addGap(29, 29, 29)));
		sendingLimitsPanelLayout
		.setVerticalGroup(sendingLimitsPanelLayout
				.createParallelGroup(
						GroupLayout.Alignment.LEADING)
						.addGroup(
								sendingLimitsPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										sendingLimitsPanelLayout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(sendingRateCheckBox, -2, 20, -2)
												.addGroup(
														sendingLimitsPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.TRAILING)
																.addComponent(sendingRateLabel, -2, 24, -2)
																.addGroup(
																		GroupLayout.Alignment.LEADING,
																		sendingLimitsPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																				.addComponent(sendingRateField, -2, -1, -2)
																				.addComponent(sendingRateCombo, -2, -1, -2))))
																				.addContainerGap(-1, 32767)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING)
				.addComponent(buttonPanel,	GroupLayout.Alignment.TRAILING, -1, -1, 32767)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(dateLabel, -2, 102, -2)
								.addComponent(dateTitleLabel, -2, 135, -2))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(recipientsLabel)
										.addGroup(layout.createSequentialGroup()
												.addComponent(dateChooser, -2, 120, -2)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(hourField, -2, 20, -2)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(colonLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(minuteField, -2, -1, -2)))
								)
								.addComponent(sendingRatePanel, -2, -1, -2));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap(60, 32767)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(dateLabel)
												.addComponent(recipientsLabel))
												.addGap(18, 18, 18)
												.addComponent(dateTitleLabel))
												.addComponent(dateChooser, -2, -1, -2)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(hourField, -2, 20, -2)
														.addComponent(colonLabel)
														.addComponent(minuteField, -2, 20, -2)))
														.addGap(5, 5, 5)
														.addComponent(sendingRatePanel, -2, 32, -2)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(buttonPanel, -2, -1, -2)
														));
		// Sizes the dialog to the preferred sizes just set; init packs again after its own
		// changes.
		pack();
	}

	/**
	 * The event is not read, which lets init pass null.
	 */
	void onSendingRateToggled(ActionEvent actionevent)
	{
		// Field and combo both follow the check box, so unchecking it hides them while their bound
		// Data values are not touched here.
		sendingRateField.setVisible(sendingRateCheckBox.isSelected());
		sendingRateCombo.setVisible(sendingRateCheckBox.isSelected());
	}

	/**
	 * Bindings are made first, the three Data values are then loaded from settings, and refresh is
	 * called only after all three are loaded.
	 */
	@Override
	protected final void init()
	{
		bindingGroup.bind(sendingRateCheckBox, sendingRateEnabled);
		bindingGroup.bind(sendingRateField, sendingRate);
		bindingGroup.bind(sendingRateCombo, sendingRateUnit);
		sendingRateEnabled.init(settings.isSendingRate.get());
		sendingRate.init(settings.sendingRate.get());
		sendingRateUnit.init(settings.sendingRateUnit.get());
		bindingGroup.refresh();
		// Start and Abandon buttons are handed to the base class as its OK and cancel buttons.
		bpOK = cancelButton;
		bpCancel = startButton;
		setTitle(Trd.getStrApp("Start emailing"));
		// A French locale gets a day-first date format; every other language gets month first.
		if (Trd.trdDesktopApp().locale().getLanguage()
				.equals(new Locale("fr").getLanguage()))
			dateChooser.setDateFormatString("dd/MM/yyyy");
		else
			dateChooser.setDateFormatString("MM/dd/yyyy");
		// Default send time is now, moved forward by deferredSendingMinutes only when that value
		// is set and positive; at 14:50 with 30 minutes the fields show 15 and 20, while with 0 or
		// null they show 14 and 50.
		java.util.Date date = new Date();
		if (settings.deferredSendingMinutes.getInteger() != null
				&& settings.deferredSendingMinutes.getInteger()
				.intValue() > 0)
			date = DateTimeFct.ajouteMinutes(date,
					settings.deferredSendingMinutes
					.getInteger());
		dateChooser.setDate(date);
		hourField.setText(String.format("%02d",
				Integer.valueOf(date.getHours())));
		minuteField.setText(String.format("%02d",
				Integer.valueOf(date.getMinutes())));
		// Hour is kept in 0 to 23 and minute in 0 to 59, both two-digit; the rate field accepts 1
		// to 10000000.
		IhmFct.setDocumentFilter(hourField,
				new IntegerFilter(0, 23, "%02d"));
		IhmFct.setDocumentFilter(minuteField,
				new IntegerFilter(0, 59, "%02d"));
		IhmFct.setDocumentFilter(sendingRateField,
				new IntegerFilter(1, 10000000, "%d"));
		// Base initialisation runs after bindings and filters are in place, and the second pack
		// follows it so the final size takes its changes into account.
		super.init();
		pack();
		setSize(getWidth(), getHeight());
		// Called with null so the rate field and combo match the check box state loaded from
		// settings before the dialog is shown.
		onSendingRateToggled((ActionEvent) null);
		setLocationRelativeTo(getParent());
	}

	/**
	 * Sends to the rows of recipientTable at the current time without the dialog; no MessageSender
	 * is passed, so the Routage's rate fields are not set here, and I/O or SQL failures reach the
	 * caller.
	 */
	static void sendMessages(DatasTestRoutage recipientTable, 
			Datas_2 datas, Window window,
			ParamsAppliM4UClient parameters, ImportDao storage)
					throws IOException, SQLException
					{
		sendMessagesCore(recipientTable, datas, window, true,
				parameters, storage, new Date(),
				null);
					}

	/**
	 * Checks recipients, message size and credits, then records the campaign as a Routage
	 * and deducts credits. When a check fails it shows a dialog and writes nothing. messageSender
	 * may be null.
	 */
	static void sendMessagesCore(DatasTestRoutage recipientTable, 
			Datas_2     datas,
			Window messageDialog,
			boolean     useRecipientTable,
			ParamsAppliM4UClient parameters,
			ImportDao storage,
			Date        date,
			MessageSender messageSender)
					throws IOException, SQLException
					{
		// Set by any failed check; the recipient check does not stop the others, so an empty
		// selection with a too-large message shows two dialogs.
		boolean flag = false;
		SGBD db =
				storage.getSGBD();
		Campagne message = ParamsAppliM4UClient.messageEnCoursStatic;
		// Licence information is requested before any count or check is made.
		ComM4UClientWS.getInfosLicence(parameters);
		int selectcount = 0;
		// With a recipient table the count is its row count; otherwise it is a SQL count over the
		// campaign's filtered recipient query.
		if (useRecipientTable)
		{
			selectcount = recipientTable.getCount();
		} else
		{
			String s = message.getRequeteSQLSelectDestinatairesFiltresOld(datas,
					useRecipientTable, null, false,
					false, null);
			int i = db
					.countSQL(s);
			selectcount = i;
		}
		if (selectcount == 0)
		{
			MessageBox.showMessage(
					messageDialog,
					Trd.getStrApp("Aucun destinataire"));
			flag = true;
		}
		// Credits are checked only when the size is acceptable, so a too-large message shows the
		// size dialog and never the credit dialog.
		if (message.isTailleMessageTropGrande(storage))
		{
			if (message.isCampagneEmail().booleanValue())
				MessageBox.showMessage(
						messageDialog,
						Trd.getStrApp("TailleMessageASPTropGrand"));
			else
				MessageBox.showMessage(
						messageDialog,
						Trd.getStrApp("TailleMessageSMSTropGrand"));
			flag = true;
		} else
		if (!parameters.isNbCreditSuffisant(storage,
				message.isCampagneEmail().booleanValue(),
				selectcount, useRecipientTable,
				ParamsAppliM4UClient.messageEnCoursStatic))
		{
			MessageBox.showMessage(
					messageDialog,
					Trd.getStrApp("FaudraitCrediterCompte"));
			flag = true;
		}
		if (!flag)
		{
			// The campaign takes its own id as client message id and is saved before the Routage
			// is built from it.
			message.idMessageClient.set(message.idCampagne);
			db.update(message);
			// The return path is the account's returnPathEmail when an email account matches the
			// sender email; otherwise it is the sender email itself.
			DatasEmailM4U emailaccount = (DatasEmailM4U)db.getDatasSGBD(new Data[] {new 
					DatasEmailM4U().emailM4U.set(message.senderEmail.get())});
			String s1 = emailaccount != null ? emailaccount.returnPathEmail
					.get() : message.senderEmail.get();
					Routage followuprecord = new Routage
							(
									(parameters.paramsGenerauxAppli.idLicence
											.get()).intValue(), 
											parameters
											.getUrlMoteurASP(), parameters
											.getURLApiTracking((storage.databaseASP
													.get()).booleanValue()), 
													message, useRecipientTable,
													selectcount, storage, date,
													s1, true
							);
					// The Routage's licence field is set to the licence serial number from
					// parameters.
					followuprecord.licence
					.set(parameters.noSerie());
					// Only the detail-statistics check depends on the recipient table existing;
					// the test-table drop, rate copy and insert that follow run either way.
					if (db.isTableExist(message
							.getNomTableDestinataires(false)))
						if (followuprecord.isUseDetStatGlobalPossible
								(
										db,
										selectcount,
										message.getStructureTableDestinataires(),
										ParamsAppliM4UClient.isDatabaseASPClient()
								))
						{
							Datas_2 datacontainer2 = followuprecord.getListeChampsDestinataireMessage
									(
											storage,
											Boolean.valueOf(followuprecord.isCampagneTest()),
											followuprecord.replyEmail.get()
									);
							// Without detail data the routage uses the shared statistics table; this
							// does not stop the send.
							if (datacontainer2 == null
									|| datacontainer2.size() == 0)
								followuprecord.useDetStatsGlobal.set(Boolean.valueOf(true));
						}
						// For a test routage, an existing test recipient table is dropped before
						// the Routage is inserted.
						if ((followuprecord.test.get())
								.booleanValue()
								&& db
								.isTableExist(message
										.getNomTableDestinataires(true)))
							db.supprimeTable(message
									.getNomTableDestinataires(true));
						// Rate settings come from the dialog only on the openAndSend path;
						// sendMessages passes null.
						if (messageSender != null)
						{
							followuprecord.cadencement
							.set(messageSender.sendingRateEnabled);
							followuprecord.nbMailsCadencement
							.set(messageSender.sendingRate);
							followuprecord.uniteCadencement
							.set(messageSender.sendingRateUnit);
						}
						db.insert(followuprecord);
						// && binds tighter than ||. SMS sends always deduct credits; email sends
						// deduct only when they are not a test and not on a dedicated platform.
						if (!followuprecord.isCampagneTest()
								&& !parameters.paramsGenerauxAppli.plateformeDedie
								|| !followuprecord.isCampagneEmail())
						{
							// Balance drops by recipients times credits per message, cast to int;
							// for example 1000 credits, 200 recipients at 2 credits each leaves
							// 600.
							if (followuprecord.isCampagneEmail())
							{
								parameters.paramsGenerauxAppli.soldeCreditsEmail
								.set((int) ((parameters.paramsGenerauxAppli.soldeCreditsEmail
												.get()).intValue()
												- selectcount
												* followuprecord
												.getNbCreditParMessage(storage)));
							} else
							{
								parameters.paramsGenerauxAppli.soldeCreditsSMS
								.set((int) ((parameters.paramsGenerauxAppli.soldeCreditsSMS
												.get()).intValue()
												- selectcount
												* followuprecord
												.getNbCreditParMessage(storage)));
							}
						}
		}
					}

	/**
	 * Shows the filtered recipient count, opens the dialog and sends only after a positive result
	 * and a non-null date; the Date object from the chooser is changed in place with the typed
	 * hour and minute.
	 */
	void openAndSend(Datas_2 datas)
	{
		try
		{
			Campagne message = ParamsAppliM4UClient.messageEnCoursStatic;
			String s = message.getRequeteSQLSelectDestinatairesFiltresOld(datas,
					false, null, false, false, null);
			recipientsLabel.setText(String.valueOf(storage.getSGBD().countSQL(s)));
			setVisible(true);
			if (getModalResult())
			{
				java.util.Date date = dateChooser.getDate();
				// No date chosen ends the call without a message and without sending.
				if (date == null)
					return;
				boolean flag = true;
				// Hour and minute are parsed after removing spaces; the document filters set in
				// init keep them within range.
				date.setHours(MathFct
						.atoiAvecSuppressionEspaces(hourField.getText()));
				date.setMinutes(MathFct
						.atoiAvecSuppressionEspaces(minuteField.getText()));
				// SMS campaigns may start only from 8:00 to 19:59, since hour 19 passes and 20
				// fails; 19:45 is sent, while 20:00 shows a message and writes nothing.
				if ((ParamsAppliM4UClient.messageEnCoursStatic.isMsgSMS
						.get()).booleanValue())
					if (date.getHours() < 8 || date.getHours() > 19)
					{
						MessageBox
						.showMessage(
								this,
								Trd
								.getStrApp("txtEnvoi8h20hsms"));
						flag = false;
					}
				// Passes this dialog as messageSender so its three rate values are copied onto the
				// Routage.
				if (flag)
					sendMessagesCore(null, datas, this,
							false, settings, storage, date,
							this);
			}
		}
		catch (IOException ioexception)
		{
			// I/O and SQL failures are logged, shown to the user and not rethrown, so the caller
			// is not told of them.
			LoggerAppli.log(ioexception);
			MessageBox.showMessage(this, String.valueOf(ioexception.getMessage()));
		}
		catch (SQLException sqlexception)
		{
			LoggerAppli.log(sqlexception);
			MessageBox.showMessage(this, String.valueOf(sqlexception.getMessage()));
		}
	}




}
