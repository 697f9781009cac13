package app.ui;

import Com.LicenceClient;

import Datas.Data;
import Datas.DataList;
import Datas.EmailAccount;
import Datas.FollowUpRecord;
import Datas.LookupTables;
import Datas.Message2;
import Datas.Parameters;
import Datas.RecipientTable;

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

import app.util.DateUtils;
import app.util.IntUtils;

/**
 * Dialog for choosing the send date, the send time and an optional sending rate, then launching
 * the campaign through sendMessagesCore.
 */
public class MessageSender extends BaseDialog
{

	public MessageSender(CampaignPanel editor, Parameters settings,
			ImportDao storage)
	{
		super(editor);
		// The field initializers, including the Data defaults below, have already run by this
		// point.
		this.storage = storage;
		owner = editor;

		// The unit lookup is set before initActions binds the combo to sendingRateUnit.
		sendingRateUnit.setHashMapLookup(LookupTables.fieldTypeLabels);

		this.settings = settings;

		initLayout();
		initActions();
	}

	Stockage.ImportDao storage;
	CampaignPanel owner;
	/**
	 * Defaults are rate off, 10000 per unit and unit index 0; initActions overwrites all three
	 * from settings.
	 */
	public Data sendingRateEnabled = new Data(values, "IsSendingRate", Boolean.valueOf(false));
	public Data sendingRate        = new Data(values, "SendingRate", Integer.valueOf(10000));
	public Data sendingRateUnit    = new Data(values, "UnitSendindgRate", Integer.valueOf(0));
	private Parameters settings;
	private JLabel       dateLabel;
	private JLabel       recipientsLabel;
	private ImageToggleLabel     startButton;
	private ImageToggleLabel     cancelButton12;
	private JCheckBox    sendingRateCheckBox;
	private JComboBox    sendingRateCombo;

	private JDateChooser dateChooser;

	private JTextField   hourField;

	private JTextField   minuteField;

	private JTextField   sendingRateField;

	private JLabel dateTitleLabel;
	private JLabel colonLabel;
	private JLabel sendingRateLabel;
	private JPanel buttonPanel;
	private JPanel sendingRatePanel;

	/**
	 * Builds the components and their GroupLayouts. Values, text filters and the button roles are
	 * set in initActions; only the checkbox listener is added here.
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
		cancelButton12 = new ImageToggleLabel();
		startButton = new ImageToggleLabel();
		sendingRatePanel = new JPanel();
		sendingRateLabel = new JLabel();
		sendingRateCheckBox = new JCheckBox();
		sendingRateCombo = new JComboBox<>();
		sendingRateField = new JTextField();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		dateTitleLabel.setText("Date / heure d'envoi");

		hourField.setColumns(2);
		hourField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Placeholder text; initActions replaces it with the default send hour.
		hourField.setText("00");
		hourField.setBorder(BorderFactory.createEtchedBorder());

		colonLabel.setText(":");

		minuteField.setColumns(2);
		minuteField.setHorizontalAlignment(SwingConstants.RIGHT);
		minuteField.setText("00");
		minuteField.setBorder(BorderFactory.createEtchedBorder());

		dateLabel.setText("Destinataires");


		recipientsLabel.setText("Destinataires");

		// This field shows "Start" and initActions makes it the accept button; startButton shows
		// "Abandon" and becomes the cancel button.
		cancelButton12.setText("Start");
		cancelButton12.setFont(new Font("Tahoma", 1, 11)); 
		cancelButton12.setIconTextGap(0);
		cancelButton12.setStyleName("btn");

		startButton.setText("Abandon");
		startButton.setFont(new Font("Tahoma", 1, 11)); 
		startButton.setIconTextGap(0);
		startButton.setStyleName("btn");

		GroupLayout jPanel1Layout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(jPanel1Layout);
		// GroupLayout sizes: -2 is PREFERRED_SIZE, -1 is DEFAULT_SIZE and 32767 is
		// Short.MAX_VALUE. So (-2, 85, -2) fixes the width at 85.
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addContainerGap(-1, 32767)
						.addComponent(cancelButton12, -2, 85, -2)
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
								.addComponent(cancelButton12, -2, -1, -2))
								.addContainerGap())
								);
		sendingRateLabel.setText("Cadencement");
		sendingRateCheckBox.setMargin(new Insets(2, 4, 2, 2));
		sendingRateCheckBox
		.setPreferredSize(new java.awt.Dimension(23, 24));
		// Keeps the rate field and the unit combo visible only while the box is checked.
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
		pack();
	}

	/**
	 * The event is not read, which lets initActions pass null.
	 */
	void onSendingRateToggled(ActionEvent actionevent)
	{
		sendingRateField.setVisible(sendingRateCheckBox.isSelected());
		sendingRateCombo.setVisible(sendingRateCheckBox.isSelected());
	}

	@Override
	protected final void initActions()
	{
		// updateComponents runs after the settings are loaded into the bound Data objects, so the
		// widgets show the saved values rather than the defaults.
		bindingGroup.bindCheckBox(sendingRateCheckBox, sendingRateEnabled);
		bindingGroup.bindTextField(sendingRateField, sendingRate);
		bindingGroup.bindComboBox(sendingRateCombo, sendingRateUnit);
		sendingRateEnabled.setValue(settings.isSendingRate);
		sendingRate.setValue(settings.sendingRate);
		sendingRateUnit.setValue(settings.sendingRateUnit);
		bindingGroup.updateComponents();
		okButton = cancelButton12;
		cancelButton = startButton;
		setTitle(Trd.getStrApp("Start emailing"));
		// A French locale gets day-first dates; every other language gets month-first dates.
		if (Trd.trdDesktopApp().locale().getLanguage()
				.equals(new Locale("fr").getLanguage()))
			dateChooser.setDateFormatString("dd/MM/yyyy");
		else
			dateChooser.setDateFormatString("MM/dd/yyyy");
		java.util.Date date = new Date();
		// The default send time is now, moved forward by deferredSendingMinutes when that value is
		// positive. For example, 14:50 plus 30 gives 15:20. A null or zero value keeps the current
		// time.
		if (settings.deferredSendingMinutes.getInteger() != null
				&& settings.deferredSendingMinutes.getInteger()
				.intValue() > 0)
			date = DateUtils.addMinutes(date,
					settings.deferredSendingMinutes
					.getInteger());
		dateChooser.setDate(date);
		// Both fields are zero-padded from the same Date, so 9:05 shows as 09 and 05.
		hourField.setText(String.format("%02d",
				Integer.valueOf(date.getHours())));
		minuteField.setText(String.format("%02d",
				Integer.valueOf(date.getMinutes())));
		// The filters go on after the initial text is set. They limit the hour to 0-23, the minute
		// to 0-59 and the rate to 1-10,000,000.
		SwingUtils.setTextFilter(hourField,
				new NumericDocumentFilter(0, 23, "%02d"));
		SwingUtils.setTextFilter(minuteField,
				new NumericDocumentFilter(0, 59, "%02d"));
		SwingUtils.setTextFilter(sendingRateField,
				new NumericDocumentFilter(1, 10000000, "%d"));
		super.initActions();
		pack();
		setSize(getWidth(), getHeight());
		// Syncs field visibility with the checkbox state just loaded from settings.
		onSendingRateToggled((ActionEvent) null);
		setLocationRelativeTo(getParent());
	}

	/**
	 * Sends to the recipient table immediately, dated now. Because no dialog is passed, no
	 * sending-rate values are recorded.
	 */
	static void sendMessages(RecipientTable recipientTable, 
			DataList datas, Window window,
			Parameters parameters, ImportDao storage)
					throws IOException, SQLException
					{
		sendMessagesCore(recipientTable, datas, window, true,
				parameters, storage, new Date(),
				null);
					}

	/**
	 * Checks recipients, message size and credits, then records the campaign as a FollowUpRecord
	 * and deducts credits. When a check fails it shows a dialog and writes nothing. messageSender
	 * may be null.
	 */
	static void sendMessagesCore(RecipientTable recipientTable, 
			DataList    datas,
			Window messageDialog,
			boolean     useRecipientTable,
			Parameters parameters,
			ImportDao storage,
			Date        date,
			MessageSender messageSender)
					throws IOException, SQLException
					{
		// Set by any failed check; nothing is written unless it stays false.
		boolean flag = false;
		SGBD db =
				storage.getSgbd();
		Message2 message = Parameters.currentFolder;
		// Runs before every check, even when sending is then refused.
		LicenceClient.refreshLicence(parameters);
		int selectcount = 0;
		// The count comes from the recipient table, or else from running the legacy select built
		// from datas.
		if (useRecipientTable)
		{
			selectcount = recipientTable.countValidRecipients();
		} else
		{
			String s = message.buildSelectLegacy(datas,
					useRecipientTable, null, false,
					false, null);
			int i = db
					.countQueryRows(s);
			selectcount = i;
		}
		// Does not return early. An over-limit or credit dialog can follow this one, but at most
		// one of those two.
		if (selectcount == 0)
		{
			MessageDialog.showDialog(
					messageDialog,
					Trd.getStrApp("Aucun destinataire"));
			flag = true;
		}
		if (message.isOverLimit(storage))
		{
			if (message.isEmailMode().booleanValue())
				MessageDialog.showDialog(
						messageDialog,
						Trd.getStrApp("TailleMessageASPTropGrand"));
			else
				MessageDialog.showDialog(
						messageDialog,
						Trd.getStrApp("TailleMessageSMSTropGrand"));
			flag = true;
		} else
		if (!parameters.canSendNow(storage,
				message.isEmailMode().booleanValue(),
				selectcount, useRecipientTable,
				Parameters.currentFolder))
		{
			MessageDialog.showDialog(
					messageDialog,
					Trd.getStrApp("FaudraitCrediterCompte"));
			flag = true;
		}
		if (!flag)
		{
			// The message row is updated before the follow-up record is inserted.
			message.idMsgClient.setValue(message.messageIndex);
			db.updateRow(message);
			// The return path is the account's returnPathEmail when an EmailAccount matches the
			// sender email; otherwise it is the sender email itself.
			EmailAccount emailaccount = (EmailAccount)db.loadByKeys(new Data[] {new 
					EmailAccount().email.setModifiedValue(message.senderEmail.get())});
			String s1 = emailaccount != null ? (String)emailaccount.returnPathEmail
					.get() : (String)message.senderEmail.get();
					FollowUpRecord followuprecord = new FollowUpRecord
							(
									((Integer)parameters.generalParams.licenceId
											.get()).intValue(), 
											parameters
											.getUrlAspServer(), parameters
											.getTrackingUrlFor(((Boolean)storage.aspEnabled
													.get()).booleanValue()), 
													message, useRecipientTable,
													selectcount, storage, date,
													s1, true
							);
					followuprecord.licence
					.setModifiedValue(parameters.getTrackingUrl());
					// Only the detail-data check depends on this table existing. The test-table
					// drop and every later step run regardless.
					if (db.tableExists(message
							.getRecipientTable(false)))
						if (followuprecord.checkUseDetStatGlobal
								(
										db,
										selectcount,
										message.getRecipientFields(),
										Parameters.isTestMode()
								))
						{
							DataList datacontainer2 = followuprecord.getDetailData
									(
											storage,
											Boolean.valueOf(followuprecord.isTest()),
											(String)followuprecord.replyEmail.get()
									);
							// Null or empty detail data is flagged on the record and does not stop
							// the send.
							if (datacontainer2 == null
									|| datacontainer2.size() == 0)
								followuprecord.noDetailData.setModifiedValue(Boolean.valueOf(true));
						}
						// Test sends drop the test recipient table when it exists.
						if (((Boolean)followuprecord.test.get())
								.booleanValue()
								&& db
								.tableExists(message
										.getRecipientTable(true)))
							db.dropTableIfExists(message
									.getRecipientTable(true));
						// Only dialog-driven sends carry the sending-rate settings; sendMessages
						// passes null.
						if (messageSender != null)
						{
							followuprecord.isSendingRate
							.setValue(messageSender.sendingRateEnabled);
							followuprecord.sendingRate
							.setValue(messageSender.sendingRate);
							followuprecord.unitSendingRate
							.setValue(messageSender.sendingRateUnit);
						}
						db.insertRow(followuprecord);
						// && binds tighter than ||. SMS sends always deduct credits; email sends
						// deduct only when they are not a test and credits are not unlimited.
						if (!followuprecord.isTest()
								&& !parameters.generalParams.unlimitedCredits
								|| !followuprecord.isEmailMode())
						{
							if (followuprecord.isEmailMode())
							{
								// New balance = balance - recipients * per-message cost. For
								// example, 500 - 120 * 2 = 260.
								parameters.generalParams.emailCredits
								.setModifiedValue(Float
										.valueOf(((Integer)parameters.generalParams.emailCredits
												.get()).intValue()
												- selectcount
												* followuprecord
												.computeCredits(storage)));
							} else
							{
								parameters.generalParams.smsCredits
								.setModifiedValue(Float
										.valueOf(((Integer)parameters.generalParams.smsCredits
												.get()).intValue()
												- selectcount
												* followuprecord
												.computeCredits(storage)));
							}
						}
		}
					}

	/**
	 * Shows the recipient count and opens the dialog. If the user accepts, it sends with the
	 * chosen date and time.
	 */
	void openAndSend(DataList datas)
	{
		try
		{
			Message2 message = Parameters.currentFolder;
			String s = message.buildSelectLegacy(datas,
					false, null, false, false, null);
			recipientsLabel.setText(String.valueOf(storage.getSgbd().countQueryRows(s)));
			setVisible(true);
			if (isAccepted())
			{
				java.util.Date date = dateChooser.getDate();
				boolean flag = true;
				// The typed hour and minute replace those of the picked date.
				date.setHours(IntUtils
						.parseLeadingInt(hourField.getText()));
				date.setMinutes(IntUtils
						.parseLeadingInt(minuteField.getText()));
				// SMS sends must start between 08:00 and 19:59. Minutes are not checked, so hour
				// 19 passes and hour 20 is refused.
				if (((Boolean)Parameters.currentFolder.smsEnabled
						.get()).booleanValue())
					if (date.getHours() < 8 || date.getHours() > 19)
					{
						MessageDialog
						.showDialog(
								this,
								Messages
								.translate("txtEnvoi8h20hsms"));
						flag = false;
					}
				if (flag)
					sendMessagesCore(null, datas, this,
							false, settings, storage, date,
							this);
			}
		}
		catch (IOException ioexception)
		{
			// I/O and SQL failures are logged and not rethrown, so the caller is not told of them.
			LoggerAppli.log(ioexception);
		}
		catch (SQLException sqlexception)
		{
			LoggerAppli.log(sqlexception);
		}
	}




}
