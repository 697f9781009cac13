package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import obnotia.administration.editors.HTMLEditor;
import Langues.Trd;

/**
 * Main application window: message editing, recipients, sending and statistics pages.
 */
public class CampaignPanel extends ResizableFrame implements ActionListener {
	private JLabel htmlFileLabel;
	private JLabel txtFileLabel;
	private JLabel senderEmailLabel;
	private JLabel senderNameLabel;
	private JTextField campaignNameField;
	private JLabel infoLabel;
	private JLabel sizeDetailLabel;
	private JTextField previewRecipientField;
	private JTextPane previewTextPane;
	private JLabel replyToLabel;
	private JLabel creditsValueLabel;
	private JLabel messageSizeLabel;
	private ImageToggleLabel abandonButton;
	private ImageToggleLabel recipientAddButton;
	private ImageToggleLabel domainAddButton;
	private ImageToggleLabel selectionAddButton;
	private ImageToggleLabel globalBlacklistAddButton;
	private ImageToggleLabel folderBlacklistAddButton;
	private ImageToggleLabel npaiAddButton;
	private ImageToggleLabel attachmentAddButton;
	private ImageToggleLabel structureAddButton;
	private ImageToggleLabel recipientCancelImportButton;
	private ImageToggleLabel domainCancelImportButton;
	private ImageToggleLabel globalBlacklistCancelImportButton;
	private ImageToggleLabel folderBlacklistCancelImportButton;
	private ImageToggleLabel npaiCancelImportButton;
	private ImageToggleLabel previewIconButton;
	private ImageToggleLabel listCreateButton;
	private ImageToggleLabel detailButton;
	private ImageToggleLabel recipientClearButton;
	private ImageToggleLabel domainClearButton;
	private ImageToggleLabel globalBlacklistClearButton;
	private ImageToggleLabel folderBlacklistClearButton;
	private ImageToggleLabel npaiClearButton;
	private ImageToggleLabel structureClearButton;
	private ImageToggleLabel reportExportButton;
	private ImageToggleLabel recipientExportButton;
	private ImageToggleLabel domainExportButton;
	private ImageToggleLabel htmlExportButton;
	private ImageToggleLabel globalBlacklistExportButton;
	private ImageToggleLabel folderBlacklistExportButton;
	private ImageToggleLabel npaiExportButton;
	private ImageToggleLabel closeButton;
	private ImageToggleLabel filterButton;
	private ImageToggleLabel recipientImportButton;
	private ImageToggleLabel domainImportButton;
	private ImageToggleLabel htmlImportButton;
	private ImageToggleLabel globalBlacklistImportButton;
	private ImageToggleLabel folderBlacklistImportButton;
	private ImageToggleLabel npaiImportButton;
	private ImageToggleLabel htmlImportUrlButton;
	private ImageToggleLabel recipientModifyButton;
	private ImageToggleLabel domainModifyButton;
	private ImageToggleLabel listModifyButton;
	private ImageToggleLabel globalBlacklistModifyButton;
	private ImageToggleLabel folderBlacklistModifyButton;
	private ImageToggleLabel npaiModifyButton;
	private ImageToggleLabel structureModifyButton;
	private ImageToggleLabel htmlEditorOpenButton;
	private ImageToggleLabel settingsButton;
	private ImageToggleLabel pauseButton;
	private ImageToggleLabel reportButton;
	private ImageToggleLabel minimizeButton;
	private ImageToggleLabel reissueButton;
	private ImageToggleLabel resumeButton;
	private ImageToggleLabel txtSelectButton;
	private ImageToggleLabel openCampaignButton;
	private ImageToggleLabel htmlSelectButton;
	private ImageToggleLabel recipientsButton;
	private ImageToggleLabel sendButton;
	private ImageToggleLabel messageButton;
	private ImageToggleLabel statisticsButton;
	private ImageToggleLabel startButton;
	private ImageToggleLabel reportDeleteButton;
	private ImageToggleLabel recipientDeleteButton;
	private ImageToggleLabel domainDeleteButton;
	private ImageToggleLabel selectionRemoveButton;
	private ImageToggleLabel listDeleteButton;
	private ImageToggleLabel globalBlacklistDeleteButton;
	private ImageToggleLabel folderBlacklistDeleteButton;
	private ImageToggleLabel npaiDeleteButton;
	private ImageToggleLabel attachmentDeleteButton;
	private ImageToggleLabel structureDeleteButton;
	private ImageToggleLabel testButton;
	private ImageToggleLabel recipientVerifyButton;
	private ImageToggleLabel zoomButton;
	private JCheckBox customFieldsCheckBox;
	private JCheckBox duplicatesCheckBox;
	private JCheckBox onlineImagesCheckBox;
	private JComboBox listComboBox;
	private JCheckBox htmlMessageCheckBox;
	private JCheckBox textMessageCheckBox;
	private JCheckBox analyticsCheckBox;
	private JCheckBox readTrackingCheckBox;
	private JCheckBox linkTrackingCheckBox;
	private DatasTable queueTable;
	private DatasTable attachmentsTable;
	/**
	 * Package-private tables can be read and changed directly by other classes in app.ui. Renaming
	 * or hiding them affects those classes too.
	 */
	DatasTable reportTable;
	DatasTable recipientsTable;
	DatasTable previewTable;
	DatasTable domainTable;
	DatasTable selectionTable;
	DatasTable globalBlacklistTable;
	DatasTable folderBlacklistTable;
	DatasTable npaiTable;
	private DatasTable structureTable;
	private JTextField replyToField;
	private JTextField senderNameField;
	private JTextField unsubscribePageField;
	private JTextField recipientSearchField;
	private JTextField globalBlacklistSearchField;
	private JTextField folderBlacklistSearchField;
	private JTextField npaiSearchField;
	private JTextField subjectField;
	private JTextField unsubscribeTagField;
	private JTextField forwardTagField;
	private JTextField viewOnlineTextField;
	/**
	 * Like the tables above, the editor is package-private and reachable from other classes in
	 * app.ui.
	 */
	HTMLEditor htmlEditor;
	private JTextPane textMessagePane;
	private JLabel messageSizeTitleLabel;
	private JLabel viewOnlineTextLabel;
	private JLabel htmlMessageLabel;
	private JLabel optionalLabel;
	private JLabel textMessageLabel;
	private JLabel duplicatesLabel;
	private JLabel onlineImagesLabel;
	private JLabel customFieldsLabel;
	private JLabel unsubscribeTagLabel;
	private JPanel launchPanel;
	private JPanel rightBarPanel;
	private JPanel bottomBarPanel;
	private JPanel txtSelectPanel;
	private JPanel structureButtonsPanel;
	private JPanel globalBlacklistButtonsPanel;
	private JPanel folderBlacklistButtonsPanel;
	private JPanel npaiButtonsPanel;
	private JPanel domainImportButtonsPanel;
	private JPanel senderPanel;
	private JPanel listPanel;
	private JPanel leftBarPanel;
	private JPanel filterPanel;
	private JPanel attachmentButtonsPanel;
	private JPanel attachmentPreviewPanel;
	private JPanel recipientButtonsPanel;
	private JPanel globalBlacklistSearchPanel;
	private JPanel folderBlacklistSearchPanel;
	private JPanel recipientSearchPanel;
	private JPanel npaiSearchPanel;
	private JScrollPane textMessageScrollPane;
	private JScrollPane attachmentsScrollPane;
	private JScrollPane journalScrollPane;
	private JScrollPane selectionScrollPane;
	private JScrollPane previewTextScrollPane;
	private JScrollPane recipientsScrollPane;
	private JScrollPane structureScrollPane;
	private JScrollPane globalBlacklistScrollPane;
	private JScrollPane domainScrollPane;
	private JScrollPane npaiScrollPane;
	private JScrollPane previewTableScrollPane;
	private JScrollPane folderBlacklistScrollPane;
	private JSeparator verticalSeparator2;
	private JSeparator verticalSeparator1;
	private JComboBox senderEmailComboBox;
	private JList journalList;
	private JPanel htmlEditorPanel;
	private JPanel chartPanel;
	private ImagePanel logoPanel;
	private ImagePanel navPanel;
	private JPanel htmlTabPanel;
	private JPanel smsTabPanel;
	private JPanel textTabPanel;
	private JPanel settingsTabPanel;
	private JPanel previewTabPanel;
	private JPanel previewHtmlPanel;
	private JPanel previewTextPanel;
	private JPanel previewSmsPanel;
	private JPanel selectionPanel;
	private JScrollPane queueScrollPane;
	private JScrollPane reportScrollPane;
	private JPanel queuePanel;
	private JPanel recipientsPagePanel;
	private JPanel domainTabPanel;
	private JPanel sendPagePanel;
	private JPanel journalPanel;
	private JPanel recipientsTabPanel;
	private JPanel globalBlacklistTabPanel;
	private JPanel folderBlacklistTabPanel;
	private JPanel messagePagePanel;
	private JPanel npaiTabPanel;
	private JTabbedPane mainTabs;
	private JPanel attachmentsTabPanel;
	private DetachableTabbedPane previewTabs;
	private JPanel statisticsPagePanel;
	private JPanel structureTabPanel;
	private JTabbedPane logTabs;
	private DetachableTabbedPane messageTabs;
	private JTabbedPane recipientTabs;
	private JLabel forwardTagLabel;

	/** Creates the components and lays out the window's pages. */
	final void initComponents() {
		// Every component is constructed before any of them is configured. Listeners get this
		// frame, and some fire during setup, such as the tab change listeners when a first tab is
		// added. Each field must therefore already hold its component when that happens. Moving a
		// constructor call below a listener registration can leave a listener reading a null
		// field.
		navPanel = new ImagePanel();
		recipientsButton = new ImageToggleLabel();
		sendButton = new ImageToggleLabel();
		statisticsButton = new ImageToggleLabel();
		openCampaignButton = new ImageToggleLabel();
		messageButton = new ImageToggleLabel();
		campaignNameField = new JTextField();
		logoPanel = new ImagePanel();
		closeButton = new ImageToggleLabel();
		settingsButton = new ImageToggleLabel();
		zoomButton = new ImageToggleLabel();
		minimizeButton = new ImageToggleLabel();
		mainTabs = new MainTabbedPane();
		messagePagePanel = new JPanel();
		messageTabs = new DetachableTabbedPane();
		htmlTabPanel = new JPanel();
		htmlEditorPanel = new JPanel();
		htmlEditor = new HTMLEditor();
		htmlSelectButton = new ImageToggleLabel();
		htmlFileLabel = new JLabel();
		htmlEditorOpenButton = new ImageToggleLabel();
		htmlImportButton = new ImageToggleLabel();
		htmlExportButton = new ImageToggleLabel();
		htmlImportUrlButton = new ImageToggleLabel();
		textTabPanel = new JPanel();
		textMessageScrollPane = new JScrollPane();
		textMessagePane = new JTextPane();
		txtSelectPanel = new JPanel();
		txtSelectButton = new ImageToggleLabel();
		txtFileLabel = new JLabel();
		attachmentsTabPanel = new JPanel();
		attachmentPreviewPanel = new JPanel();
		previewIconButton = new ImageToggleLabel();
		attachmentsScrollPane = new JScrollPane();
		attachmentsTable = new DatasTable();
		attachmentButtonsPanel = new JPanel();
		attachmentAddButton = new ImageToggleLabel();
		attachmentDeleteButton = new ImageToggleLabel();
		smsTabPanel = new JPanel();
		previewTabPanel = new JPanel();
		previewTableScrollPane = new JScrollPane();
		previewTable = new DatasTable();
		previewRecipientField = new JTextField();
		previewTabs = new DetachableTabbedPane();
		previewHtmlPanel = new JPanel();
		previewTextPanel = new JPanel();
		previewTextScrollPane = new JScrollPane();
		previewTextPane = new JTextPane();
		previewSmsPanel = new JPanel();
		settingsTabPanel = new JPanel();
		htmlMessageCheckBox = new JCheckBox();
		linkTrackingCheckBox = new JCheckBox();
		analyticsCheckBox = new JCheckBox();
		textMessageLabel = new JLabel();
		linkTrackingLabel = new JLabel();
		readTrackingLabel = new JLabel();
		onlineImagesLabel = new JLabel();
		onlineImagesCheckBox = new JCheckBox();
		unsubscribeTagField = new JTextField();
		unsubscribeTagLabel = new JLabel();
		unsubscribePageField = new JTextField();
		unsubscribePageLabel = new JLabel();
		htmlMessageLabel = new JLabel();
		textMessageCheckBox = new JCheckBox();
		duplicatesCheckBox = new JCheckBox();
		duplicatesLabel = new JLabel();
		viewOnlineTextLabel = new JLabel();
		viewOnlineTextField = new JTextField();
		forwardTagLabel = new JLabel();
		forwardTagField = new JTextField();
		optionalLabel = new JLabel();
		analyticsLabel = new JLabel();
		readTrackingCheckBox = new JCheckBox();
		customFieldsLabel = new JLabel();
		customFieldsCheckBox = new JCheckBox();
		recipientsPagePanel = new JPanel();
		recipientTabs = new JTabbedPane();
		recipientsTabPanel = new JPanel();
		recipientsScrollPane = new JScrollPane();
		recipientsTable = new DatasTable();
		recipientButtonsPanel = new JPanel();
		recipientDeleteButton = new ImageToggleLabel();
		recipientImportButton = new ImageToggleLabel();
		recipientAddButton = new ImageToggleLabel();
		recipientExportButton = new ImageToggleLabel();
		recipientClearButton = new ImageToggleLabel();
		recipientCancelImportButton = new ImageToggleLabel();
		recipientVerifyButton = new ImageToggleLabel();
		recipientModifyButton = new ImageToggleLabel();
		selectionPanel = new JPanel();
		selectionScrollPane = new JScrollPane();
		selectionTable = new DatasTable();
		selectionAddButton = new ImageToggleLabel();
		selectionRemoveButton = new ImageToggleLabel();
		recipientSearchPanel = new JPanel();
		recipientSearchField = new JTextField();
		listPanel = new JPanel();
		listComboBox = new JComboBox<>();
		listCreateButton = new ImageToggleLabel();
		listModifyButton = new ImageToggleLabel();
		listDeleteButton = new ImageToggleLabel();
		structureTabPanel = new JPanel();
		structureScrollPane = new JScrollPane();
		structureTable = new DatasTable();
		structureButtonsPanel = new JPanel();
		structureDeleteButton = new ImageToggleLabel();
		structureAddButton = new ImageToggleLabel();
		structureClearButton = new ImageToggleLabel();
		structureModifyButton = new ImageToggleLabel();
		globalBlacklistTabPanel = new JPanel();
		globalBlacklistScrollPane = new JScrollPane();
		globalBlacklistTable = new DatasTable();
		globalBlacklistSearchPanel = new JPanel();
		globalBlacklistSearchField = new JTextField();
		globalBlacklistButtonsPanel = new JPanel();
		globalBlacklistAddButton = new ImageToggleLabel();
		globalBlacklistDeleteButton = new ImageToggleLabel();
		globalBlacklistImportButton = new ImageToggleLabel();
		globalBlacklistExportButton = new ImageToggleLabel();
		globalBlacklistClearButton = new ImageToggleLabel();
		globalBlacklistCancelImportButton = new ImageToggleLabel();
		globalBlacklistModifyButton = new ImageToggleLabel();
		folderBlacklistTabPanel = new JPanel();
		folderBlacklistScrollPane = new JScrollPane();
		folderBlacklistTable = new DatasTable();
		folderBlacklistSearchPanel = new JPanel();
		folderBlacklistSearchField = new JTextField();
		folderBlacklistButtonsPanel = new JPanel();
		folderBlacklistDeleteButton = new ImageToggleLabel();
		folderBlacklistImportButton = new ImageToggleLabel();
		folderBlacklistAddButton = new ImageToggleLabel();
		folderBlacklistExportButton = new ImageToggleLabel();
		folderBlacklistClearButton = new ImageToggleLabel();
		folderBlacklistCancelImportButton = new ImageToggleLabel();
		folderBlacklistModifyButton = new ImageToggleLabel();
		domainTabPanel = new JPanel();
		domainScrollPane = new JScrollPane();
		domainTable = new DatasTable();
		domainImportButtonsPanel = new JPanel();
		domainImportButton = new ImageToggleLabel();
		domainExportButton = new ImageToggleLabel();
		domainCancelImportButton = new ImageToggleLabel();
		domainAddButton = new ImageToggleLabel();
		domainModifyButton = new ImageToggleLabel();
		domainDeleteButton = new ImageToggleLabel();
		domainClearButton = new ImageToggleLabel();
		npaiTabPanel = new JPanel();
		npaiScrollPane = new JScrollPane();
		npaiTable = new DatasTable();
		npaiSearchPanel = new JPanel();
		npaiSearchField = new JTextField();
		npaiButtonsPanel = new JPanel();
		npaiDeleteButton = new ImageToggleLabel();
		npaiImportButton = new ImageToggleLabel();
		npaiAddButton = new ImageToggleLabel();
		npaiExportButton = new ImageToggleLabel();
		npaiClearButton = new ImageToggleLabel();
		npaiCancelImportButton = new ImageToggleLabel();
		npaiModifyButton = new ImageToggleLabel();
		sendPagePanel = new JPanel();
		launchPanel = new JPanel();
		startButton = new ImageToggleLabel();
		testButton = new ImageToggleLabel();
		senderPanel = new JPanel();
		senderEmailLabel = new JLabel();
		replyToLabel = new JLabel();
		senderNameField = new JTextField();
		senderEmailComboBox = new JComboBox<>();
		replyToField = new JTextField();
		senderNameLabel = new JLabel();
		messageSizeTitleLabel = new JLabel();
		messageSizeLabel = new JLabel();
		verticalSeparator1 = new JSeparator();
		verticalSeparator2 = new JSeparator();
		creditUrlLabel = new JLabel();
		creditsLabel = new JLabel();
		creditsValueLabel = new JLabel();
		sizeDetailLabel = new JLabel();
		infoLabel = new JLabel();
		logTabs = new JTabbedPane();
		queuePanel = new JPanel();
		queueScrollPane = new JScrollPane();
		queueTable = new DatasTable();
		pauseButton = new ImageToggleLabel();
		resumeButton = new ImageToggleLabel();
		abandonButton = new ImageToggleLabel();
		journalPanel = new JPanel();
		journalScrollPane = new JScrollPane();
		journalList = new JList<>();
		statisticsPagePanel = new JPanel();
		reportScrollPane = new JScrollPane();
		reportTable = new DatasTable();
		reportButton = new ImageToggleLabel();
		reissueButton = new ImageToggleLabel();
		detailButton = new ImageToggleLabel();
		reportExportButton = new ImageToggleLabel();
		reportDeleteButton = new ImageToggleLabel();
		chartPanel = new JPanel();
		filterButton = new ImageToggleLabel();
		filterPanel = new JPanel();
		subjectLabel = new JLabel();
		subjectField = new JTextField();
		leftBarPanel = new JPanel();
		rightBarPanel = new JPanel();
		bottomBarPanel = new JPanel();
		// 0 is DO_NOTHING_ON_CLOSE. A close request from the window manager neither hides nor
		// disposes the frame, so closing depends on code such as closeButton's listener or a
		// window listener.
		setDefaultCloseOperation(0);
		setTitle("MailForYou");
		// 0 is Cursor.DEFAULT_CURSOR.
		setCursor(new Cursor(0));
		setFocusTraversalPolicyProvider(true);
		setForeground(Color.white);
		setLocationRelativeTo(null);
		// pack() at the end enlarges the frame to at least 915 x 650. For that reason this must be
		// set before pack.
		setMinimumSize(new Dimension(915, 650));
		setName("frameAppli");
		// Maximum and preferred height are both 161 while the width may grow, so only navPanel
		// widens when the window does. logoPanel is pinned to 314 x 161, and the matching height
		// keeps the header row level.
		navPanel.setMaximumSize(new Dimension(32767, 161));
		navPanel.setMinimumSize(new Dimension(486, 161));
		navPanel.setName("");
		navPanel.setBackgroundImage("fondNav.png");
		navPanel.setOpaque(false);
		navPanel.setPreferredSize(new Dimension(486, 161));
		recipientsButton.setToggle(false);
		// Font style 1 is Font.BOLD; style 0, used elsewhere in this method, is Font.PLAIN.
		recipientsButton.setFont(new Font("Tahoma", 1, 12));
		recipientsButton.setIconTextGap(12);
		// Min, max and preferred are equal, so no layout can resize the button. The three sized
		// page buttons take 171 + 107 + 161 = 439 pixels. The message button's width comes from
		// its own preferred size.
		recipientsButton.setMaximumSize(new Dimension(171, 85));
		recipientsButton.setMinimumSize(new Dimension(171, 85));
		recipientsButton.setPreferredSize(new Dimension(171, 85));
		recipientsButton.setImageName("btn-destinataires");
		recipientsButton.addMouseListener(new RecipientsButtonListener(this));
		sendButton.setToggle(false);
		sendButton.setFont(new Font("Tahoma", 1, 12));
		sendButton.setIconTextGap(12);
		sendButton.setMaximumSize(new Dimension(107, 85));
		sendButton.setMinimumSize(new Dimension(107, 85));
		sendButton.setPreferredSize(new Dimension(107, 85));
		sendButton.setImageName("btn-envoi");
		sendButton.addMouseListener(new SendButtonListener(this));
		statisticsButton.setToggle(false);
		statisticsButton.setFont(new Font("Tahoma", 1, 12));
		statisticsButton.setIconTextGap(12);
		statisticsButton.setMaximumSize(new Dimension(161, 85));
		statisticsButton.setMinimumSize(new Dimension(161, 85));
		statisticsButton.setPreferredSize(new Dimension(161, 85));
		statisticsButton.setImageName("btn-statistiques");
		statisticsButton.addMouseListener(new StatisticsButtonListener(this));
		openCampaignButton.setMaximumSize(new Dimension(193, 29));
		openCampaignButton.setMinimumSize(new Dimension(193, 29));
		openCampaignButton.setPreferredSize(new Dimension(193, 29));
		openCampaignButton.setImageName("btn-ouvrircampagne");
		openCampaignButton.addMouseListener(new OpenCampaignButtonListener(this));
		messageButton.setImageName("btn-message");
		messageButton.addMouseListener(new MessageButtonListener(this));
		campaignNameField.setEditable(false);
		campaignNameField.setBackground(new Color(2, 154, 137));
		campaignNameField.setFont(new Font("Tahoma", 1, 11));
		campaignNameField.setText("jTextField1");
		campaignNameField.setAlignmentX(1.0F);
		campaignNameField.setAutoscrolls(false);
		// A disabled text field paints its text in the disabled text colour, not the foreground.
		// Since the field is disabled below, this line alone decides the colour of the campaign
		// name.
		campaignNameField.setDisabledTextColor(new Color(255, 255, 255));
		campaignNameField.setDoubleBuffered(true);
		// Disabling also blocks focus and text selection, which setEditable(false) alone would
		// still allow.
		campaignNameField.setEnabled(false);
		campaignNameField.setRequestFocusEnabled(false);
		// GroupLayout sizes read (min, pref, max). -1 is DEFAULT_SIZE, which uses the component's
		// own value. -2 is PREFERRED_SIZE, which pins to the component's preferred size. 32767 is
		// Short.MAX_VALUE, meaning free to grow. So (-2, -1, -2) keeps a component at its
		// preferred size, and (-1, 881, 32767) prefers 881 and stretches. GroupLayout adds each
		// component to the host itself. Every component must appear in both the horizontal and the
		// vertical group, or layout throws IllegalStateException.
		GroupLayout layout = new GroupLayout(navPanel);
		navPanel.setLayout(layout);
		// The four page buttons sit edge to edge with zero gaps. The trailing gap (0, 5, 32767)
		// absorbs spare width, so the buttons stay on the left. The second row starts 8 pixels in,
		// and the campaign name field takes the rest of the width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addComponent(messageButton, -2, -1, -2).addGap(0, 0, 0)
				.addComponent(recipientsButton, -2, -1, -2).addGap(0, 0, 0).addComponent(sendButton, -2, -1, -2).addGap(0, 0, 0)
				.addComponent(statisticsButton, -2, -1, -2).addGap(0, 5, 32767))
				.addGroup(layout.createSequentialGroup().addGap(8, 8, 8).addComponent(openCampaignButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(campaignNameField)));
		// The container gap of 29 can grow without limit and takes spare height above the content,
		// so the button row hugs the bottom of the panel. The non-resizable group (false) is as
		// tall as its taller preferred member. openCampaignButton's max of 32767 lets it stretch
		// to the field's height.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap(29, 32767)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(openCampaignButton, -1, -1, 32767).addComponent(campaignNameField)).addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(messageButton, GroupLayout.Alignment.TRAILING, -2, -1, -2)
				.addComponent(recipientsButton, GroupLayout.Alignment.TRAILING, -2, -1, -2)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(statisticsButton, -2, -1, -2)
				.addComponent(sendButton, -2, -1, -2)))));
		logoPanel.setMaximumSize(new Dimension(314, 161));
		logoPanel.setMinimumSize(new Dimension(314, 161));
		logoPanel.setName("");
		logoPanel.setBackgroundImage("logoNav.png");
		logoPanel.setOpaque(false);
		logoPanel.setPreferredSize(new Dimension(314, 161));
		closeButton.setImageName("btn-fermer");
		closeButton.addMouseListener(new CloseButtonListener(this));
		settingsButton.setToolTipText(Trd.getStrApp("Param\u00e8tres application"));
		settingsButton.setName("bpParamAppli");
		settingsButton.setImageName("btn-parametres");
		settingsButton.addMouseListener(new SettingsButtonListener(this));
		zoomButton.setImageName("btn-zoom");
		zoomButton.addMouseListener(new ZoomButtonListener(this));
		minimizeButton.setImageName("btn-reduire");
		minimizeButton.addMouseListener(new MinimizeButtonListener(this));
		GroupLayout layout1 = new GroupLayout(logoPanel);
		logoPanel.setLayout(layout1);
		// The container gap of at least 199 grows to push minimize, zoom and close to the right
		// edge, with a fixed 6-pixel margin after close. settingsButton aligns to the same
		// trailing edge.
		layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout1.createSequentialGroup().addContainerGap(199, 32767)
				.addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout1.createSequentialGroup().addComponent(minimizeButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(zoomButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeButton, -2, -1, -2).addGap(6, 6, 6))
				.addComponent(settingsButton, GroupLayout.Alignment.TRAILING, -2, -1, -2))));
		// The RELATED gap prefers 91 and can grow, pushing settingsButton to the bottom. The zero
		// gap after it keeps it flush with the panel's lower edge.
		layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout1.createSequentialGroup()
				.addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(closeButton, -2, -1, -2)
				.addComponent(zoomButton, -2, -1, -2).addComponent(minimizeButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 91, 32767).addComponent(settingsButton, -2, -1, -2)
				.addGap(0, 0, 0)));
		// 3 is JTabbedPane.BOTTOM. Together with the 3-point plain font and the "." titles, the
		// tab strip takes almost no space and shows nothing readable. Users cannot tell the pages
		// apart by their headings.
		mainTabs.setTabPlacement(3);
		mainTabs.setFont(new Font("Arial", 0, 3));
		mainTabs.setPreferredSize(new Dimension(760, 440));
		// With this off, moving focus to the tab pane does not consult the InputVerifier of the
		// component losing focus, so no field verifier can veto a page switch.
		mainTabs.setVerifyInputWhenFocusTarget(false);
		// The listener is attached before any tab exists. When the first tab is added further
		// down, JTabbedPane selects index 0 and fires a ChangeEvent, so MainTabsChangeListener
		// already runs inside initComponents. At that point the later pages are built but not yet
		// laid out, and the frame has not been packed. The handler must cope with that state.
		mainTabs.addChangeListener(new MainTabsChangeListener(this));
		messagePagePanel.setAutoscrolls(true);
		messagePagePanel.setFont(new Font("Tahoma", 0, 10));
		messagePagePanel.setName("Btn_destinataire_fr");
		// With a 0 x 0 minimum and 10 x 10 preferred size, the tab pane imposes nothing. Its size
		// comes from the page layout, which prefers 906 x 484.
		messageTabs.setMinimumSize(new Dimension(0, 0));
		messageTabs.setPreferredSize(new Dimension(10, 10));
		// As with mainTabs, this listener fires once during setup, when the HTML tab becomes the
		// first tab and is selected automatically. The other message tabs are not added yet at
		// that moment.
		messageTabs.addChangeListener(new MessageTabsChangeListener(this));
		htmlEditor.setFormattingToolbarVisible(true);
		htmlEditor.setPreferredSize(new Dimension(600, 191));
		GroupLayout layout2 = new GroupLayout(htmlEditorPanel);
		htmlEditorPanel.setLayout(layout2);
		// Explicit non-negative sizes in a group override the component's own preferred size. Here
		// the editor prefers 881 wide and 362 tall, and grows in both directions.
		layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout2.createSequentialGroup().addComponent(htmlEditor, -2, 881, 32767).addGap(0, 0, 0)));
		layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout2.createSequentialGroup().addComponent(htmlEditor, -1, 362, 32767).addContainerGap()));
		htmlSelectButton.setText(Trd.getStrApp("SelectFichierHtml"));
		htmlSelectButton.setFont(new Font("Tahoma", 1, 11));
		htmlSelectButton.setIconTextGap(0);
		htmlSelectButton.setImageName("btn");
		htmlSelectButton.addMouseListener(new HtmlSelectButtonListener(this));
		htmlFileLabel.setText("...");
		htmlEditorOpenButton.setText(Trd.getStrApp("OuvrirEditeurHtml"));
		htmlEditorOpenButton.setFont(new Font("Tahoma", 1, 11));
		htmlEditorOpenButton.setIconTextGap(0);
		htmlEditorOpenButton.setMaximumSize(new Dimension(233, 25));
		htmlEditorOpenButton.setMinimumSize(new Dimension(149, 25));
		htmlEditorOpenButton.setPreferredSize(new Dimension(149, 25));
		htmlEditorOpenButton.setImageName("btn");
		htmlEditorOpenButton.addMouseListener(new HtmlEditorOpenButtonListener(this));
		htmlImportButton.setText(Trd.getStrApp("Import fichier"));
		htmlImportButton.setFont(new Font("Tahoma", 1, 11));
		htmlImportButton.setIconTextGap(0);
		htmlImportButton.setImageName("btn");
		htmlImportButton.addMouseListener(new HtmlImportButtonListener(this));
		htmlExportButton.setText(Trd.getStrApp("Export fichier"));
		htmlExportButton.setFont(new Font("Tahoma", 1, 11));
		htmlExportButton.setIconTextGap(0);
		htmlExportButton.setImageName("btn");
		htmlExportButton.addMouseListener(new HtmlExportButtonListener(this));
		htmlImportUrlButton.setText(Trd.getStrApp("Import URL"));
		htmlImportUrlButton.setFont(new Font("Tahoma", 1, 11));
		htmlImportUrlButton.setIconTextGap(0);
		htmlImportUrlButton.setImageName("btn");
		htmlImportUrlButton.addMouseListener(new HtmlImportUrlButtonListener(this));
		GroupLayout layout3 = new GroupLayout(htmlTabPanel);
		htmlTabPanel.setLayout(layout3);
		// The editor panel fills the width. Below it sit two button rows: the import, URL import,
		// export and open-editor buttons, then the select button with the file label. The label
		// stretches to fill its row and keeps a 12-pixel right margin.
		layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout3.createSequentialGroup().addGap(10, 10, 10)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(htmlEditorPanel, -1, -1, 32767)
				.addGroup(layout3.createSequentialGroup()
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(htmlSelectButton, -2, 149, -2).addComponent(htmlImportButton, -2, 150, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout3.createSequentialGroup().addComponent(htmlImportUrlButton, -2, 141, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(htmlExportButton, -2, 145, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(htmlEditorOpenButton, -2, 149, -2))
				.addComponent(htmlFileLabel, -1, -1, 32767)).addGap(12, 12, 12))).addContainerGap()));
		// Only the editor panel takes extra height. The button rows stay at preferred height, with
		// 4 pixels above them and 10 below.
		layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout3.createSequentialGroup().addContainerGap().addComponent(htmlEditorPanel, -1, -1, 32767).addGap(4, 4, 4)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(htmlEditorOpenButton, -2, -1, -2)
				.addComponent(htmlImportButton, -2, -1, -2).addComponent(htmlExportButton, -2, -1, -2).addComponent(htmlImportUrlButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(htmlSelectButton, -2, -1, -2)
				.addComponent(htmlFileLabel)).addGap(10, 10, 10)));
		// getResource returns null when the path is not on the classpath, and new ImageIcon(URL)
		// then throws NullPointerException, aborting initComponents. The leading slash makes the
		// path absolute from the classpath root.
		messageTabs.addTab(Trd.getStrApp("TabMessageHtml"), new ImageIcon(getClass().getResource("/Ressources/iconHTML.png")), htmlTabPanel);
		textMessagePane.addFocusListener(new TextMessageFocusListener(this));
		textMessagePane.addMouseListener(new TextMessageMouseListener(this));
		textMessageScrollPane.setViewportView(textMessagePane);
		txtSelectButton.setText(Trd.getStrApp("SelectFichierTxt"));
		txtSelectButton.setFont(new Font("Tahoma", 1, 11));
		txtSelectButton.setIconTextGap(0);
		txtSelectButton.setImageName("btn");
		txtSelectButton.addMouseListener(new TxtSelectButtonListener(this));
		txtFileLabel.setText("...");
		GroupLayout layout4 = new GroupLayout(txtSelectPanel);
		txtSelectPanel.setLayout(layout4);
		// The select button is pinned at 140 wide. The file label prefers 703 and absorbs any
		// extra width after an 18-pixel gap.
		layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout4.createSequentialGroup().addGap(10, 10, 10).addComponent(txtSelectButton, -2, 140, -2)
				.addGap(18, 18, 18).addComponent(txtFileLabel, -1, 703, 32767).addContainerGap()));
		layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout4.createSequentialGroup().addContainerGap(-1, 32767)
				.addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(txtFileLabel)
				.addComponent(txtSelectButton, -2, -1, -2)).addContainerGap()));
		// Screen readers announce the accessible name, which is built from a different key than
		// the visible text set above.
		txtSelectButton.getAccessibleContext().setAccessibleName(Trd.getStrApp("SelectFichierTexte"));
		GroupLayout layout5 = new GroupLayout(textTabPanel);
		textTabPanel.setLayout(layout5);
		layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout5.createSequentialGroup().addContainerGap()
				.addGroup(layout5.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(txtSelectPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(textMessageScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)).addContainerGap()));
		// The text pane prefers 327 tall and grows. The selection row below keeps its preferred
		// height, with a fixed 58-pixel gap under it.
		layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout5.createSequentialGroup().addContainerGap().addComponent(textMessageScrollPane, -1, 327, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(txtSelectPanel, -2, -1, -2)
				.addGap(58, 58, 58)));
		messageTabs.addTab(Trd.getStrApp("TabMessageTxt"), new ImageIcon(getClass().getResource("/Ressources/IconeMsgTexte.png")), textTabPanel);
		previewIconButton.setImageName("iconeBtnApercu");
		previewIconButton.addMouseListener(new PreviewIconButtonListener(this));
		GroupLayout layout6 = new GroupLayout(attachmentPreviewPanel);
		attachmentPreviewPanel.setLayout(layout6);
		// The growing leading gaps push the preview icon to the bottom-right corner of its panel.
		layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout6.createSequentialGroup().addContainerGap(-1, 32767).addComponent(previewIconButton, -2, -1, -2)));
		layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout6.createSequentialGroup().addContainerGap(-1, 32767).addComponent(previewIconButton, -2, -1, -2)
				.addGap(345, 345, 345)));
		attachmentsTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		attachmentsScrollPane.setViewportView(attachmentsTable);
		attachmentAddButton.setText(Trd.getStrApp("Ajout"));
		attachmentAddButton.setFont(new Font("Tahoma", 1, 11));
		attachmentAddButton.setIconTextGap(0);
		attachmentAddButton.setImageName("btn");
		attachmentAddButton.addMouseListener(new AttachmentAddButtonListener(this));
		attachmentDeleteButton.setText(Trd.getStrApp("Suppression"));
		attachmentDeleteButton.setFont(new Font("Tahoma", 1, 11));
		attachmentDeleteButton.setIconTextGap(0);
		attachmentDeleteButton.setImageName("btn");
		attachmentDeleteButton.addMouseListener(new AttachmentDeleteButtonListener(this));
		GroupLayout layout7 = new GroupLayout(attachmentButtonsPanel);
		attachmentButtonsPanel.setLayout(layout7);
		layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout7.createSequentialGroup().addGap(0, 0, 0).addComponent(attachmentAddButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(attachmentDeleteButton, -2, 110, -2).addContainerGap()));
		layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout7.createSequentialGroup().addContainerGap()
				.addGroup(layout7.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(attachmentDeleteButton, -2, -1, -2)
				.addComponent(attachmentAddButton, -2, -1, -2)).addContainerGap(-1, 32767)));
		GroupLayout layout8 = new GroupLayout(attachmentsTabPanel);
		attachmentsTabPanel.setLayout(layout8);
		// The preview panel keeps its preferred width on the left. The table and the button row
		// share a column that prefers 850 wide and stretches.
		layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout8.createSequentialGroup().addComponent(attachmentPreviewPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(attachmentButtonsPanel, -1, -1, 32767)
				.addComponent(attachmentsScrollPane, -1, 850, 32767)).addContainerGap()));
		// The table prefers 374 tall and absorbs extra height. The preview panel is pinned at 56
		// tall beside it.
		layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout8.createSequentialGroup()
				.addGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout8.createSequentialGroup().addContainerGap().addComponent(attachmentsScrollPane, -1, 374, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(attachmentButtonsPanel, -2, -1, -2))
				.addComponent(attachmentPreviewPanel, -2, 56, -2)).addContainerGap()));
		// Inside a jar, resource lookup is case-sensitive, so the upper-case ".PNG" extension must
		// match the packaged file name exactly.
		messageTabs.addTab(Trd.getStrApp("PiecesJointes"), new ImageIcon(getClass().getResource("/Ressources/IconePiecesJointes.PNG")),
				attachmentsTabPanel);
		GroupLayout layout9 = new GroupLayout(smsTabPanel);
		smsTabPanel.setLayout(layout9);
		// The SMS page has no children. Its gap-only layout gives a preferred size of 901 x 454
		// and a minimum of 0.
		layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 901, 32767));
		layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 454, 32767));
		messageTabs.addTab("SMS", new ImageIcon(getClass().getResource("/Ressources/IconeMsgTexte.png")), smsTabPanel);
		previewTableScrollPane.setMinimumSize(new Dimension(0, 0));
		previewTableScrollPane.setPreferredSize(new Dimension(452, 355));
		// This model has four rows and zero columns, so the table reports 4 rows and paints no
		// cells.
		previewTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
				new String[0]));
		previewTableScrollPane.setViewportView(previewTable);
		previewRecipientField.setEditable(false);
		previewRecipientField.setFont(new Font("Tahoma", 1, 14));
		// 0 is SwingConstants.CENTER.
		previewRecipientField.setHorizontalAlignment(0);
		previewRecipientField.setEnabled(false);
		previewRecipientField.addFocusListener(new PreviewRecipientFocusListener(this));
		previewRecipientField.addMouseListener(new PreviewRecipientMouseListener(this));
		previewHtmlPanel.setLayout(new BorderLayout());
		previewTabs.addTab(Trd.getStrApp("MessageHtml"), previewHtmlPanel);
		previewTextPanel.setFocusable(false);
		previewTextPane.setEditable(false);
		previewTextPane.addMouseListener(new PreviewTextMouseListener(this));
		previewTextPane.addFocusListener(new PreviewTextFocusListener(this));
		previewTextScrollPane.setViewportView(previewTextPane);
		GroupLayout layout10 = new GroupLayout(previewTextPanel);
		previewTextPanel.setLayout(layout10);
		// The fixed-preference gap in parallel with the scroll pane gives the panel a preferred
		// size of at least 876 x 229. The scroll pane follows the same extent, inset by container
		// gaps.
		layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 876, 32767)
				.addGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout10.createSequentialGroup().addContainerGap().addComponent(previewTextScrollPane, -1, 856, 32767)
				.addContainerGap())));
		layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 229, 32767)
				.addGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout10.createSequentialGroup().addContainerGap().addComponent(previewTextScrollPane, -1, 207, 32767)
				.addContainerGap())));
		previewTabs.addTab(Trd.getStrApp("MessageTexte"), previewTextPanel);
		previewSmsPanel.setEnabled(false);
		GroupLayout layout11 = new GroupLayout(previewSmsPanel);
		previewSmsPanel.setLayout(layout11);
		layout11.setHorizontalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 876, 32767));
		layout11.setVerticalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 229, 32767));
		previewTabs.addTab("SMS", previewSmsPanel);
		GroupLayout layout12 = new GroupLayout(previewTabPanel);
		previewTabPanel.setLayout(layout12);
		layout12.setHorizontalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout12.createSequentialGroup().addContainerGap()
				.addGroup(layout12.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(previewTabs, -2, 0, 32767)
				.addComponent(previewTableScrollPane, -1, -1, 32767).addComponent(previewRecipientField)).addContainerGap()));
		// The recipient table is pinned at 139 tall and the recipient field at 17. previewTabs
		// takes all remaining height.
		layout12.setVerticalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout12.createSequentialGroup().addContainerGap().addComponent(previewTableScrollPane, -2, 139, -2)
				.addGap(13, 13, 13).addComponent(previewRecipientField, -2, 17, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(previewTabs, -1, -1, 32767).addContainerGap()));
		messageTabs.addTab(Trd.getStrApp("Previsualisation"), new ImageIcon(getClass().getResource("/Ressources/IconeApercu.png")), previewTabPanel);
		// A ChangeListener on a check box fires on every button model change, including rollover,
		// press and arm, not only when the selection flips. It also fires when the selection is
		// set from code. The handler should read isSelected() and tolerate many calls with no real
		// change. The same holds for the text message and duplicates check boxes.
		htmlMessageCheckBox.addChangeListener(new HtmlMessageCheckBoxListener(this));
		// An ActionListener fires once per user click and does not fire on setSelected from code.
		// State restored programmatically never reaches it. This applies equally to the analytics,
		// online images and read tracking boxes.
		linkTrackingCheckBox.addActionListener(new LinkTrackingCheckBoxListener(this));
		analyticsCheckBox.addActionListener(new AnalyticsCheckBoxListener(this));
		textMessageLabel.setText(Trd.getStrApp("MessageTexte"));
		linkTrackingLabel.setText(Trd.getStrApp("TrackingDesLiens"));
		readTrackingLabel.setText(Trd.getStrApp("TrackingDesLectures"));
		onlineImagesLabel.setText(Trd.getStrApp("ImagesEnLigne"));
		onlineImagesCheckBox.addActionListener(new OnlineImagesCheckBoxListener(this));
		unsubscribeTagField.setBorder(BorderFactory.createEtchedBorder());
		unsubscribeTagLabel.setText(Trd.getStrApp("TexteBaliseDesabonnement"));
		unsubscribePageField.setToolTipText("");
		unsubscribePageField.setBorder(BorderFactory.createEtchedBorder());
		// Pressing Enter fires the action listener, and leaving the field fires focusLost.
		// Editing, pressing Enter and then tabbing away runs both handlers for the same value.
		unsubscribePageField.addFocusListener(new UnsubscribePageFocusListener(this));
		unsubscribePageField.addActionListener(new UnsubscribePageActionListener(this));
		unsubscribePageLabel.setText(Trd.getStrApp("PageWebDesabonnement"));
		htmlMessageLabel.setText("MessageHTML");
		// 4 is SwingConstants.RIGHT, which places the box and its text at the right of the
		// component's bounds.
		textMessageCheckBox.setHorizontalAlignment(4);
		textMessageCheckBox.addChangeListener(new TextMessageCheckBoxListener(this));
		duplicatesCheckBox.addChangeListener(new DuplicatesCheckBoxListener(this));
		// This text is set as written, without Localization.translate, so it reads the same in
		// every language. The same goes for several labels in this block.
		duplicatesLabel.setText("Doublons autoris\u00e9s");
		viewOnlineTextLabel.setText("TextePourVisualiserMessage");
		viewOnlineTextLabel.setPreferredSize(new Dimension(156, 14));
		viewOnlineTextField.setBorder(BorderFactory.createEtchedBorder());
		viewOnlineTextField.addFocusListener(new ViewOnlineTextFocusListener(this));
		forwardTagLabel.setText("TexteBaliseEnvoyerAUnAmi");
		forwardTagLabel.setPreferredSize(new Dimension(156, 14));
		forwardTagField.setBorder(BorderFactory.createEtchedBorder());
		forwardTagField.addFocusListener(new ForwardTagFocusListener(this));
		// Only the word is translated, so the parentheses stay outside the translated text.
		optionalLabel.setText("(" + Trd.getStrApp("facultatif") + ")");
		analyticsLabel.setText("Google (TM) Analytics");
		readTrackingCheckBox.addActionListener(new ReadTrackingCheckBoxListener(this));
		customFieldsLabel.setText("V\u00e9rification des champs personnalis\u00e9s");
		GroupLayout layout13 = new GroupLayout(settingsTabPanel);
		settingsTabPanel.setLayout(layout13);
		// The labels in the non-resizable group stretch to the widest label, at least 186 pixels,
		// so all check boxes line up in one column after it. The four text fields are each pinned
		// at 418 wide. A fixed 219-pixel gap closes the row on the right.
		layout13.setHorizontalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createSequentialGroup().addContainerGap()
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createSequentialGroup()
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(readTrackingLabel, -1, 186, 32767).addComponent(analyticsLabel, -1, -1, 32767).addComponent(linkTrackingLabel, -1, -1, 32767)
				.addComponent(textMessageLabel, -1, -1, 32767).addComponent(htmlMessageLabel, -1, -1, 32767)).addComponent(duplicatesLabel, -2, 186, -2)
				.addComponent(onlineImagesLabel, -2, 184, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(htmlMessageCheckBox).addComponent(textMessageCheckBox)
				.addComponent(linkTrackingCheckBox).addComponent(readTrackingCheckBox).addComponent(analyticsCheckBox).addComponent(onlineImagesCheckBox).addComponent(duplicatesCheckBox)))
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(unsubscribeTagLabel, -2, 176, -2).addComponent(forwardTagLabel, -1, -1, -2).addComponent(unsubscribePageLabel, -1, -1, 32767))
				.addGroup(layout13.createSequentialGroup().addComponent(viewOnlineTextLabel, -1, -1, -2).addGap(34, 34, 34)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(unsubscribePageField, -2, 418, -2)
				.addComponent(unsubscribeTagField, -2, 418, -2).addComponent(viewOnlineTextField, -2, 418, -2).addComponent(forwardTagField, -2, 418, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(optionalLabel))
				.addGroup(layout13.createSequentialGroup().addComponent(customFieldsLabel, -2, 186, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(customFieldsCheckBox))).addGap(219, 219, 219)));
		// Rows start 15 pixels from the top. The bottom container gap prefers 145 and absorbs any
		// extra height, so the rows keep their spacing.
		layout13.setVerticalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout13.createSequentialGroup().addGap(15, 15, 15)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(htmlMessageLabel, -2, 16, -2)
				.addComponent(htmlMessageCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(textMessageLabel, -2, 16, -2)
				.addComponent(textMessageCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(linkTrackingCheckBox)
				.addComponent(linkTrackingLabel, -2, 16, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(readTrackingCheckBox)
				.addComponent(readTrackingLabel, -2, 16, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(analyticsLabel, -2, 17, -2)
				.addComponent(analyticsCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(onlineImagesLabel, -2, 21, -2)
				.addComponent(onlineImagesCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(duplicatesCheckBox, -1, -1, 32767).addComponent(duplicatesLabel, -1, -1, 32767)).addGap(5, 5, 5)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(customFieldsCheckBox, -1, -1, 32767).addComponent(customFieldsLabel, -2, 21, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(unsubscribePageField, -2, -1, -2)
				.addComponent(optionalLabel)).addComponent(unsubscribePageLabel, GroupLayout.Alignment.TRAILING, -2, 16, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(unsubscribeTagField, -2, -1, -2)
				.addComponent(unsubscribeTagLabel, GroupLayout.Alignment.TRAILING, -2, 16, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(viewOnlineTextField, -2, -1, -2)
				.addComponent(viewOnlineTextLabel, -2, 16, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(forwardTagField, -2, -1, -2)
				.addComponent(forwardTagLabel, -2, 16, -2)).addContainerGap(145, 32767)));
		messageTabs.addTab(Trd.getStrApp("Parametres"), new ImageIcon(getClass().getResource("/Ressources/iconParametre.png")), settingsTabPanel);
		GroupLayout layout14 = new GroupLayout(messagePagePanel);
		messagePagePanel.setLayout(layout14);
		// The page is sized only by the message tabs, which prefer 906 x 484 and grow in both
		// directions.
		layout14.setHorizontalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(messageTabs, -1, 906, 32767));
		layout14.setVerticalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(messageTabs, -1, 484, 32767));
		// Page order in mainTabs comes only from the order of addTab calls: 0 message, 1
		// recipients, 2 send, 3 statistics. Every title is ".", so the index is the only thing
		// that tells the pages apart. Inserting or moving a page shifts every later index.
		mainTabs.addTab(".", messagePagePanel);
		recipientTabs.setMinimumSize(new Dimension(0, 0));
		// Adding the recipients tab as the first tab selects index 0 and fires
		// RecipientTabsChangeListener before the structure, blacklist, domain and NPAI tabs exist
		// in the pane.
		recipientTabs.addChangeListener(new RecipientTabsChangeListener(this));
		recipientsScrollPane.setMinimumSize(new Dimension(0, 50));
		recipientsScrollPane.setPreferredSize(new Dimension(452, 355));
		recipientsTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		recipientsTable.setSortable(true);
		recipientsTable.addKeyListener(new RecipientsTableKeyListener(this));
		recipientsScrollPane.setViewportView(recipientsTable);
		// With a zero minimum width, a narrow window clips the buttons instead of stopping the tab
		// from shrinking.
		recipientButtonsPanel.setMinimumSize(new Dimension(0, 56));
		recipientDeleteButton.setText(Trd.getStrApp("Suppression"));
		recipientDeleteButton.setFont(new Font("Tahoma", 1, 11));
		recipientDeleteButton.setIconTextGap(0);
		recipientDeleteButton.setImageName("btn");
		recipientDeleteButton.addMouseListener(new RecipientDeleteButtonListener(this));
		recipientImportButton.setText(Trd.getStrApp("Import"));
		recipientImportButton.setFont(new Font("Tahoma", 1, 11));
		recipientImportButton.setIconTextGap(0);
		recipientImportButton.setImageName("btn");
		recipientImportButton.addMouseListener(new RecipientImportButtonListener(this));
		recipientAddButton.setText(Trd.getStrApp("Ajout"));
		recipientAddButton.setFont(new Font("Tahoma", 1, 11));
		recipientAddButton.setIconTextGap(0);
		recipientAddButton.setImageName("btn");
		recipientAddButton.addMouseListener(new RecipientAddButtonListener(this));
		recipientExportButton.setText(Trd.getStrApp("Export"));
		recipientExportButton.setFont(new Font("Tahoma", 1, 11));
		recipientExportButton.setIconTextGap(0);
		recipientExportButton.setImageName("btn");
		recipientExportButton.addMouseListener(new RecipientExportButtonListener(this));
		recipientClearButton.setText(Trd.getStrApp("EffaceListe"));
		recipientClearButton.setFont(new Font("Tahoma", 1, 11));
		recipientClearButton.setIconTextGap(0);
		recipientClearButton.setImageName("btn");
		recipientClearButton.addMouseListener(new RecipientClearButtonListener(this));
		recipientCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		recipientCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		recipientCancelImportButton.setIconTextGap(0);
		recipientCancelImportButton.setImageName("btn");
		recipientCancelImportButton.addMouseListener(new RecipientCancelImportButtonListener(this));
		recipientVerifyButton.setText(Trd.getStrApp("Verification"));
		recipientVerifyButton.setFont(new Font("Tahoma", 1, 11));
		recipientVerifyButton.setIconTextGap(0);
		recipientVerifyButton.setImageName("btn");
		recipientVerifyButton.addMouseListener(new RecipientVerifyButtonListener(this));
		recipientModifyButton.setText(Trd.getStrApp("Modification"));
		recipientModifyButton.setFont(new Font("Tahoma", 1, 11));
		recipientModifyButton.setIconTextGap(0);
		recipientModifyButton.setImageName("btn");
		recipientModifyButton.addMouseListener(new RecipientModifyButtonListener(this));
		GroupLayout layout15 = new GroupLayout(recipientButtonsPanel);
		recipientButtonsPanel.setLayout(layout15);
		// All buttons are 122 wide. The gap between the clear/delete column and the import/cancel
		// column runs from its default size up to 32767, so import, cancel and export stay at the
		// right edge. Zero gaps at both ends keep the buttons flush with the table's edges.
		layout15.setHorizontalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout15.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout15.createSequentialGroup().addComponent(recipientAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(recipientModifyButton, -2, 122, -2))
				.addComponent(recipientVerifyButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(recipientClearButton, GroupLayout.Alignment.LEADING, -2, 122, -2)
				.addComponent(recipientDeleteButton, GroupLayout.Alignment.LEADING, -2, 122, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(recipientImportButton, -2, 122, -2)
				.addComponent(recipientCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(recipientExportButton, -2, 122, -2).addGap(0, 0, 0)));
		// The two button columns align to the trailing edge, so their rows sit at the bottom of
		// the panel.
		layout15.setVerticalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout15.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout15.createSequentialGroup()
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(recipientExportButton, -2, -1, -2)
				.addComponent(recipientImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(recipientVerifyButton, -2, -1, -2)
				.addComponent(recipientCancelImportButton, -2, -1, -2)))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout15.createSequentialGroup()
				.addGroup(layout15.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(recipientAddButton, -2, -1, -2)
				.addComponent(recipientModifyButton, -2, -1, -2).addComponent(recipientDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(recipientClearButton, -2, -1, -2)))));
		selectionPanel.setBorder(BorderFactory.createTitledBorder("S\u00e9lection"));
		selectionScrollPane.setBorder(BorderFactory.createEtchedBorder());
		selectionScrollPane.setPreferredSize(new Dimension(100, 50));
		// Four rows and zero columns, so the selection table reports 4 rows and paints no cells.
		selectionTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
				new String[0]));
		selectionTable.setSortable(true);
		// With the header removed, the enclosing scroll pane shows no column header row, and
		// getTableHeader() returns null from now on. Code that reads the header of this table must
		// check for null.
		selectionTable.setTableHeader(null);
		selectionTable.addKeyListener(new SelectionTableKeyListener(this));
		selectionScrollPane.setViewportView(selectionTable);
		selectionAddButton.setText("+");
		selectionAddButton.setFont(new Font("Tahoma", 1, 11));
		selectionAddButton.setIconTextGap(0);
		selectionAddButton.setImageName("btn");
		selectionAddButton.addMouseListener(new SelectionAddButtonListener(this));
		selectionRemoveButton.setText("-");
		selectionRemoveButton.setFont(new Font("Tahoma", 1, 11));
		selectionRemoveButton.setIconTextGap(0);
		selectionRemoveButton.setImageName("btn");
		selectionRemoveButton.addMouseListener(new SelectionRemoveButtonListener(this));
		GroupLayout layout16 = new GroupLayout(selectionPanel);
		selectionPanel.setLayout(layout16);
		// The selection table prefers 541 wide and grows. The + and - buttons are 41 wide each,
		// stacked on the right.
		layout16.setHorizontalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout16.createSequentialGroup().addContainerGap().addComponent(selectionScrollPane, -1, 541, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(selectionAddButton, -2, 41, -2)
				.addComponent(selectionRemoveButton, -2, 41, -2))));
		// The table is pinned at 56 tall and aligned to the bottom of the stacked buttons.
		layout16.setVerticalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout16.createSequentialGroup()
				.addGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout16.createSequentialGroup().addComponent(selectionAddButton, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectionRemoveButton, -2, -1, -2))
				.addComponent(selectionScrollPane, GroupLayout.Alignment.TRAILING, -2, 56, -2)).addContainerGap()));
		recipientSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		recipientSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout17 = new GroupLayout(recipientSearchPanel);
		recipientSearchPanel.setLayout(layout17);
		// The search field prefers 99 wide and stretches with its panel.
		layout17.setHorizontalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout17.createSequentialGroup().addContainerGap().addComponent(recipientSearchField, -1, 99, 32767)
				.addContainerGap()));
		layout17.setVerticalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout17.createSequentialGroup().addComponent(recipientSearchField, -2, -1, -2).addContainerGap(-1, 32767)));
		listPanel.setBorder(BorderFactory.createTitledBorder("Liste"));
		// An ItemListener on a combo box fires twice per change: DESELECTED for the old item, then
		// SELECTED for the new one. It also fires on setSelectedItem from code, and when the first
		// element is added to an empty DefaultComboBoxModel, because that model selects the first
		// item added. Handlers should check getStateChange().
		listComboBox.addItemListener(new ListComboBoxItemListener(this));
		listCreateButton.setText("Creation");
		listCreateButton.setFont(new Font("Tahoma", 1, 11));
		listCreateButton.setIconTextGap(0);
		listCreateButton.setImageName("btn");
		listCreateButton.addMouseListener(new ListCreateButtonListener(this));
		listModifyButton.setText(Trd.getStrApp("Modification"));
		listModifyButton.setFont(new Font("Tahoma", 1, 11));
		listModifyButton.setIconTextGap(0);
		listModifyButton.setImageName("btn");
		listModifyButton.addMouseListener(new ListModifyButtonListener(this));
		listDeleteButton.setText(Trd.getStrApp("Suppression"));
		listDeleteButton.setFont(new Font("Tahoma", 1, 11));
		listDeleteButton.setIconTextGap(0);
		listDeleteButton.setImageName("btn");
		listDeleteButton.addMouseListener(new ListDeleteButtonListener(this));
		GroupLayout layout18 = new GroupLayout(listPanel);
		listPanel.setLayout(layout18);
		// The combo box has a minimum of 0, so it shrinks to nothing before the three 122-pixel
		// buttons lose any width. Gaps are 2 pixels before the combo box and 18 after it.
		layout18.setHorizontalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout18.createSequentialGroup().addGap(2, 2, 2).addComponent(listComboBox, 0, -1, 32767)
				.addGap(18, 18, 18).addComponent(listCreateButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(listModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(listDeleteButton, -2, 122, -2).addContainerGap()));
		layout18.setVerticalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout18.createSequentialGroup()
				.addGroup(layout18.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout18.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(listCreateButton, -2, -1, -2)
				.addComponent(listModifyButton, -2, -1, -2).addComponent(listDeleteButton, -2, -1, -2)).addComponent(listComboBox, -2, -1, -2))
				.addContainerGap(-1, 32767)));
		GroupLayout layout19 = new GroupLayout(recipientsTabPanel);
		recipientsTabPanel.setLayout(layout19);
		// Top to bottom: list panel, recipient table, a row with search and selection panels, then
		// the buttons. All of them share the tab's width inside container gaps.
		layout19.setHorizontalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout19.createSequentialGroup().addContainerGap()
				.addGroup(layout19.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(listPanel, -1, -1, 32767)
				.addComponent(recipientsScrollPane, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(recipientButtonsPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout19.createSequentialGroup().addComponent(recipientSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectionPanel, -2, -1, -2)
				.addGap(0, 0, 32767))).addContainerGap()));
		// The table, preferring 162 tall, is the only part that takes extra height. The search
		// panel stretches to the selection panel's height through the non-resizable group.
		layout19.setVerticalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout19.createSequentialGroup().addContainerGap().addComponent(listPanel, -2, -1, -2).addGap(18, 18, 18)
				.addComponent(recipientsScrollPane, -1, 162, 32767).addGap(18, 18, 18)
				.addGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(selectionPanel, -2, -1, -2).addComponent(recipientSearchPanel, -1, -1, 32767)).addGap(18, 18, 18)
				.addComponent(recipientButtonsPanel, -2, -1, -2).addContainerGap()));
		// Tab order in recipientTabs is 0 recipients, 1 structure, 2 global blacklist, 3 folder
		// blacklist, 4 domains, 5 NPAI. Anything that maps an index to a list depends on this
		// order.
		recipientTabs.addTab(Trd.getStrApp("Destinataires"), new ImageIcon(getClass().getResource("/Ressources/iconDestinataires.png")),
				recipientsTabPanel);
		structureScrollPane.setMinimumSize(new Dimension(0, 0));
		structureTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		structureScrollPane.setViewportView(structureTable);
		structureDeleteButton.setText(Trd.getStrApp("Suppression"));
		structureDeleteButton.setFont(new Font("Tahoma", 1, 11));
		structureDeleteButton.setIconTextGap(0);
		structureDeleteButton.setImageName("btn");
		structureDeleteButton.addMouseListener(new StructureDeleteButtonListener(this));
		structureAddButton.setText(Trd.getStrApp("Ajout"));
		structureAddButton.setFont(new Font("Tahoma", 1, 11));
		structureAddButton.setIconTextGap(0);
		structureAddButton.setImageName("btn");
		structureAddButton.addMouseListener(new StructureAddButtonListener(this));
		structureClearButton.setText(Trd.getStrApp("EffaceListe"));
		structureClearButton.setFont(new Font("Tahoma", 1, 11));
		structureClearButton.setIconTextGap(0);
		structureClearButton.setImageName("btn");
		structureClearButton.addMouseListener(new StructureClearButtonListener(this));
		structureModifyButton.setText(Trd.getStrApp("Modification"));
		structureModifyButton.setFont(new Font("Tahoma", 1, 11));
		structureModifyButton.setIconTextGap(0);
		structureModifyButton.setImageName("btn");
		structureModifyButton.addMouseListener(new StructureModifyButtonListener(this));
		GroupLayout layout20 = new GroupLayout(structureButtonsPanel);
		structureButtonsPanel.setLayout(layout20);
		// Add and modify sit side by side. Clear and delete share a third column, each 122 wide.
		layout20.setHorizontalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout20.createSequentialGroup().addGap(0, 0, 0).addComponent(structureAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(structureModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(structureClearButton, -2, 122, -2)
				.addComponent(structureDeleteButton, -2, 122, -2)).addContainerGap()));
		layout20.setVerticalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout20.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout20.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(structureModifyButton, -2, -1, -2)
				.addComponent(structureDeleteButton, -2, -1, -2).addComponent(structureAddButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(structureClearButton, -2, -1, -2)));
		GroupLayout layout21 = new GroupLayout(structureTabPanel);
		structureTabPanel.setLayout(layout21);
		layout21.setHorizontalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout21.createSequentialGroup().addContainerGap()
				.addGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(structureScrollPane, -1, 881, 32767)
				.addComponent(structureButtonsPanel, -2, -1, -2)).addContainerGap()));
		// The structure table prefers 360 tall and takes extra height. The buttons stay at
		// preferred height below a 5-pixel gap.
		layout21.setVerticalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout21.createSequentialGroup().addContainerGap().addComponent(structureScrollPane, -1, 360, 32767).addGap(5, 5, 5)
				.addComponent(structureButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("Structure"), new ImageIcon(getClass().getResource("/Ressources/iconeStructure.png")), structureTabPanel);
		globalBlacklistScrollPane.setMinimumSize(new Dimension(0, 0));
		globalBlacklistTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		globalBlacklistTable.setSortable(true);
		globalBlacklistTable.setPreferredScrollableViewportSize(new Dimension(450, 300));
		globalBlacklistTable.addKeyListener(new GlobalBlacklistTableKeyListener(this));
		globalBlacklistScrollPane.setViewportView(globalBlacklistTable);
		globalBlacklistSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		globalBlacklistSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout22 = new GroupLayout(globalBlacklistSearchPanel);
		globalBlacklistSearchPanel.setLayout(layout22);
		layout22.setHorizontalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout22.createSequentialGroup().addContainerGap().addComponent(globalBlacklistSearchField, -1, 129, 32767)
				.addContainerGap()));
		layout22.setVerticalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(globalBlacklistSearchField, -2, -1, -2));
		// This preferred height of 56 is the one the tab layout uses, since it pins the panel
		// vertically to its preferred size. The width there is set to prefer 899.
		globalBlacklistButtonsPanel.setPreferredSize(new Dimension(842, 56));
		globalBlacklistAddButton.setText(Trd.getStrApp("Ajout"));
		globalBlacklistAddButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistAddButton.setIconTextGap(0);
		globalBlacklistAddButton.setImageName("btn");
		globalBlacklistAddButton.addMouseListener(new GlobalBlacklistAddButtonListener(this));
		globalBlacklistDeleteButton.setText(Trd.getStrApp("Suppression"));
		globalBlacklistDeleteButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistDeleteButton.setIconTextGap(0);
		globalBlacklistDeleteButton.setImageName("btn");
		globalBlacklistDeleteButton.addMouseListener(new GlobalBlacklistDeleteButtonListener(this));
		globalBlacklistImportButton.setText(Trd.getStrApp("Import"));
		globalBlacklistImportButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistImportButton.setIconTextGap(0);
		globalBlacklistImportButton.setImageName("btn");
		globalBlacklistImportButton.addMouseListener(new GlobalBlacklistImportButtonListener(this));
		globalBlacklistExportButton.setText(Trd.getStrApp("Export"));
		globalBlacklistExportButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistExportButton.setIconTextGap(0);
		globalBlacklistExportButton.setImageName("btn");
		globalBlacklistExportButton.addMouseListener(new GlobalBlacklistExportButtonListener(this));
		globalBlacklistClearButton.setText(Trd.getStrApp("EffaceListe"));
		globalBlacklistClearButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistClearButton.setIconTextGap(0);
		globalBlacklistClearButton.setImageName("btn");
		globalBlacklistClearButton.addMouseListener(new GlobalBlacklistClearButtonListener(this));
		globalBlacklistCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		globalBlacklistCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistCancelImportButton.setIconTextGap(0);
		globalBlacklistCancelImportButton.setImageName("btn");
		globalBlacklistCancelImportButton.addMouseListener(new GlobalBlacklistCancelImportButtonListener(this));
		globalBlacklistModifyButton.setText(Trd.getStrApp("Modification"));
		globalBlacklistModifyButton.setFont(new Font("Tahoma", 1, 11));
		globalBlacklistModifyButton.setIconTextGap(0);
		globalBlacklistModifyButton.setImageName("btn");
		globalBlacklistModifyButton.addMouseListener(new GlobalBlacklistModifyButtonListener(this));
		GroupLayout layout23 = new GroupLayout(globalBlacklistButtonsPanel);
		globalBlacklistButtonsPanel.setLayout(layout23);
		// Three left columns of 122 give 366 pixels. The gap before the import column prefers 253
		// and grows, keeping import, cancel and export at the right edge.
		layout23.setHorizontalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout23.createSequentialGroup().addGap(0, 0, 0).addComponent(globalBlacklistAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(globalBlacklistDeleteButton, -2, 122, -2)
				.addComponent(globalBlacklistClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 253, 32767)
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(globalBlacklistCancelImportButton, -2, 122, -2)
				.addComponent(globalBlacklistImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(globalBlacklistExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout23.setVerticalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout23.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout23.createSequentialGroup()
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(globalBlacklistExportButton, -2, -1, -2)
				.addComponent(globalBlacklistImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(globalBlacklistCancelImportButton, -2, -1, -2))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout23.createSequentialGroup()
				.addGroup(layout23.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(globalBlacklistAddButton, -2, -1, -2)
				.addComponent(globalBlacklistModifyButton, -2, -1, -2).addComponent(globalBlacklistDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistClearButton, -2, -1, -2)))));
		GroupLayout layout24 = new GroupLayout(globalBlacklistTabPanel);
		globalBlacklistTabPanel.setLayout(layout24);
		layout24.setHorizontalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout24.createSequentialGroup().addContainerGap()
				.addGroup(layout24.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(globalBlacklistScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addComponent(globalBlacklistButtonsPanel, GroupLayout.Alignment.LEADING, -1, 899, 32767)
				.addComponent(globalBlacklistSearchPanel, GroupLayout.Alignment.LEADING, -2, -1, -2)).addContainerGap()));
		// The table prefers 312 tall and takes extra height. The search panel and the buttons stay
		// at preferred height below it.
		layout24.setVerticalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout24.createSequentialGroup().addContainerGap().addComponent(globalBlacklistScrollPane, -1, 312, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(globalBlacklistButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("ListeRougeGlobale"),
				new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), globalBlacklistTabPanel);
		folderBlacklistScrollPane.setMinimumSize(new Dimension(0, 0));
		folderBlacklistScrollPane.setPreferredSize(new Dimension(452, 355));
		folderBlacklistTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		folderBlacklistTable.setSortable(true);
		folderBlacklistTable.addKeyListener(new FolderBlacklistTableKeyListener(this));
		folderBlacklistScrollPane.setViewportView(folderBlacklistTable);
		folderBlacklistSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		folderBlacklistSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout25 = new GroupLayout(folderBlacklistSearchPanel);
		folderBlacklistSearchPanel.setLayout(layout25);
		layout25.setHorizontalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout25.createSequentialGroup().addContainerGap().addComponent(folderBlacklistSearchField, -1, 129, 32767)
				.addContainerGap()));
		layout25.setVerticalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(folderBlacklistSearchField, -2, -1, -2));
		folderBlacklistDeleteButton.setText(Trd.getStrApp("Suppression"));
		folderBlacklistDeleteButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistDeleteButton.setIconTextGap(0);
		folderBlacklistDeleteButton.setImageName("btn");
		folderBlacklistDeleteButton.addMouseListener(new FolderBlacklistDeleteButtonListener(this));
		folderBlacklistImportButton.setText(Trd.getStrApp("Import"));
		folderBlacklistImportButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistImportButton.setIconTextGap(0);
		folderBlacklistImportButton.setImageName("btn");
		folderBlacklistImportButton.addMouseListener(new FolderBlacklistImportButtonListener(this));
		folderBlacklistAddButton.setText(Trd.getStrApp("Ajout"));
		folderBlacklistAddButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistAddButton.setIconTextGap(0);
		folderBlacklistAddButton.setImageName("btn");
		folderBlacklistAddButton.addMouseListener(new FolderBlacklistAddButtonListener(this));
		folderBlacklistExportButton.setText(Trd.getStrApp("Export"));
		folderBlacklistExportButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistExportButton.setIconTextGap(0);
		folderBlacklistExportButton.setImageName("btn");
		folderBlacklistExportButton.addMouseListener(new FolderBlacklistExportButtonListener(this));
		folderBlacklistClearButton.setText(Trd.getStrApp("EffaceListe"));
		folderBlacklistClearButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistClearButton.setIconTextGap(0);
		folderBlacklistClearButton.setImageName("btn");
		folderBlacklistClearButton.addMouseListener(new FolderBlacklistClearButtonListener(this));
		folderBlacklistCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		folderBlacklistCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistCancelImportButton.setIconTextGap(0);
		folderBlacklistCancelImportButton.setImageName("btn");
		folderBlacklistCancelImportButton.addMouseListener(new FolderBlacklistCancelImportButtonListener(this));
		folderBlacklistModifyButton.setText(Trd.getStrApp("Modification"));
		folderBlacklistModifyButton.setFont(new Font("Tahoma", 1, 11));
		folderBlacklistModifyButton.setIconTextGap(0);
		folderBlacklistModifyButton.setImageName("btn");
		folderBlacklistModifyButton.addMouseListener(new FolderBlacklistModifyButtonListener(this));
		GroupLayout layout26 = new GroupLayout(folderBlacklistButtonsPanel);
		folderBlacklistButtonsPanel.setLayout(layout26);
		// The layout matches the global blacklist buttons: add, modify, delete/clear on the left,
		// then a growing gap of at least 253 before import/cancel and export.
		layout26.setHorizontalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout26.createSequentialGroup().addGap(0, 0, 0).addComponent(folderBlacklistAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(folderBlacklistDeleteButton, -2, 122, -2)
				.addComponent(folderBlacklistClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 253, 32767)
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(folderBlacklistImportButton, -2, 122, -2)
				.addComponent(folderBlacklistCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(folderBlacklistExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout26.setVerticalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout26.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout26.createSequentialGroup()
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(folderBlacklistExportButton, -2, -1, -2)
				.addComponent(folderBlacklistImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(folderBlacklistCancelImportButton, -2, -1, -2))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout26.createSequentialGroup()
				.addGroup(layout26.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(folderBlacklistAddButton, -2, -1, -2)
				.addComponent(folderBlacklistModifyButton, -2, -1, -2).addComponent(folderBlacklistDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistClearButton, -2, -1, -2))).addGap(0, 0, 0)));
		GroupLayout layout27 = new GroupLayout(folderBlacklistTabPanel);
		folderBlacklistTabPanel.setLayout(layout27);
		layout27.setHorizontalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout27.createSequentialGroup().addContainerGap()
				.addGroup(layout27.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(folderBlacklistScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addComponent(folderBlacklistSearchPanel, GroupLayout.Alignment.LEADING, -2, -1, -2)
				.addComponent(folderBlacklistButtonsPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addContainerGap()));
		// The table prefers 312 tall and takes extra height. The search panel and the buttons keep
		// preferred height below it.
		layout27.setVerticalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout27.createSequentialGroup().addContainerGap().addComponent(folderBlacklistScrollPane, -1, 312, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderBlacklistButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab("ListeRougeDossier\n", new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), folderBlacklistTabPanel);
		domainScrollPane.setMinimumSize(new Dimension(0, 0));
		domainTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		domainTable.setSortable(true);
		domainTable.addKeyListener(new DomainTableKeyListener(this));
		domainScrollPane.setViewportView(domainTable);
		domainImportButton.setText(Trd.getStrApp("Import"));
		domainImportButton.setFont(new Font("Tahoma", 1, 11));
		domainImportButton.setIconTextGap(0);
		domainImportButton.setImageName("btn");
		domainImportButton.addMouseListener(new DomainImportButtonListener(this));
		domainExportButton.setText(Trd.getStrApp("Export"));
		domainExportButton.setFont(new Font("Tahoma", 1, 11));
		domainExportButton.setIconTextGap(0);
		domainExportButton.setImageName("btn");
		domainExportButton.addMouseListener(new DomainExportButtonListener(this));
		domainCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		domainCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		domainCancelImportButton.setIconTextGap(0);
		domainCancelImportButton.setImageName("btn");
		domainCancelImportButton.addMouseListener(new DomainCancelImportButtonListener(this));
		GroupLayout layout28 = new GroupLayout(domainImportButtonsPanel);
		domainImportButtonsPanel.setLayout(layout28);
		// The leading gap of at least 249 grows, pushing import/cancel and export to the right
		// edge of this panel.
		layout28.setHorizontalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout28.createSequentialGroup().addContainerGap(249, 32767)
				.addGroup(layout28.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(domainImportButton, -2, 122, -2)
				.addComponent(domainCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(domainExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout28.setVerticalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout28.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout28.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(domainExportButton, -2, -1, -2)
				.addComponent(domainImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(domainCancelImportButton, -2, -1, -2).addGap(0, 0, 0)));
		domainAddButton.setText(Trd.getStrApp("Ajout"));
		domainAddButton.setFont(new Font("Tahoma", 1, 11));
		domainAddButton.setIconTextGap(0);
		domainAddButton.setImageName("btn");
		domainAddButton.addMouseListener(new DomainAddButtonListener(this));
		domainModifyButton.setText(Trd.getStrApp("Modification"));
		domainModifyButton.setFont(new Font("Tahoma", 1, 11));
		domainModifyButton.setIconTextGap(0);
		domainModifyButton.setImageName("btn");
		domainModifyButton.addMouseListener(new DomainModifyButtonListener(this));
		domainDeleteButton.setText(Trd.getStrApp("Suppression"));
		domainDeleteButton.setFont(new Font("Tahoma", 1, 11));
		domainDeleteButton.setIconTextGap(0);
		domainDeleteButton.setImageName("btn");
		domainDeleteButton.addMouseListener(new DomainDeleteButtonListener(this));
		domainClearButton.setText(Trd.getStrApp("EffaceListe"));
		domainClearButton.setFont(new Font("Tahoma", 1, 11));
		domainClearButton.setIconTextGap(0);
		domainClearButton.setImageName("btn");
		domainClearButton.addMouseListener(new DomainClearButtonListener(this));
		GroupLayout layout29 = new GroupLayout(domainTabPanel);
		domainTabPanel.setLayout(layout29);
		// The add, modify and delete row, with clear below it, sits beside
		// domainImportButtonsPanel. That panel stretches to fill the rest of the width.
		layout29.setHorizontalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout29.createSequentialGroup().addContainerGap()
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(domainScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout29.createSequentialGroup()
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout29.createSequentialGroup().addComponent(domainAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(domainModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(domainDeleteButton, -2, 122, -2))
				.addComponent(domainClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(domainImportButtonsPanel, -1, -1, 32767))).addContainerGap()));
		// The domain table prefers 360 tall and takes extra height. In the non-resizable group
		// below, the growing gap pushes the clear button down to the height of the import panel.
		layout29.setVerticalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout29.createSequentialGroup().addContainerGap().addComponent(domainScrollPane, -1, 360, 32767).addGap(5, 5, 5)
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(domainImportButtonsPanel, -2, -1, -2)
				.addGroup(layout29.createSequentialGroup()
				.addGroup(layout29.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(domainAddButton, -2, -1, -2)
				.addComponent(domainModifyButton, -2, -1, -2).addComponent(domainDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(domainClearButton, -2, -1, -2)))
				.addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("DomainesAExclures"),
				new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), domainTabPanel);
		npaiScrollPane.setMinimumSize(new Dimension(0, 0));
		npaiScrollPane.setPreferredSize(new Dimension(452, 365));
		npaiTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		npaiTable.setSortable(true);
		npaiTable.addKeyListener(new NpaiTableKeyListener(this));
		npaiScrollPane.setViewportView(npaiTable);
		npaiSearchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("RechercheEmail")));
		npaiSearchField.setBorder(BorderFactory.createEtchedBorder());
		GroupLayout layout30 = new GroupLayout(npaiSearchPanel);
		npaiSearchPanel.setLayout(layout30);
		layout30.setHorizontalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout30.createSequentialGroup().addContainerGap().addComponent(npaiSearchField, -1, 129, 32767)
				.addContainerGap()));
		layout30.setVerticalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(npaiSearchField, -2, -1, -2));
		// As with the global blacklist, this 56-pixel preferred height becomes the panel's fixed
		// height in the tab layout.
		npaiButtonsPanel.setPreferredSize(new Dimension(842, 56));
		npaiDeleteButton.setText(Trd.getStrApp("Suppression"));
		npaiDeleteButton.setFont(new Font("Tahoma", 1, 11));
		npaiDeleteButton.setIconTextGap(0);
		npaiDeleteButton.setImageName("btn");
		npaiDeleteButton.addMouseListener(new NpaiDeleteButtonListener(this));
		npaiImportButton.setText(Trd.getStrApp("Import"));
		npaiImportButton.setFont(new Font("Tahoma", 1, 11));
		npaiImportButton.setIconTextGap(0);
		npaiImportButton.setImageName("btn");
		npaiImportButton.addMouseListener(new NpaiImportButtonListener(this));
		npaiAddButton.setText(Trd.getStrApp("Ajout"));
		npaiAddButton.setFont(new Font("Tahoma", 1, 11));
		npaiAddButton.setIconTextGap(0);
		npaiAddButton.setImageName("btn");
		npaiAddButton.addMouseListener(new NpaiAddButtonListener(this));
		npaiExportButton.setText(Trd.getStrApp("Export"));
		npaiExportButton.setFont(new Font("Tahoma", 1, 11));
		npaiExportButton.setIconTextGap(0);
		npaiExportButton.setImageName("btn");
		npaiExportButton.addMouseListener(new NpaiExportButtonListener(this));
		npaiClearButton.setText(Trd.getStrApp("EffaceListe"));
		npaiClearButton.setFont(new Font("Tahoma", 1, 11));
		npaiClearButton.setIconTextGap(0);
		npaiClearButton.setImageName("btn");
		npaiClearButton.addMouseListener(new NpaiClearButtonListener(this));
		npaiCancelImportButton.setText(Trd.getStrApp("AnnuleImport"));
		npaiCancelImportButton.setFont(new Font("Tahoma", 1, 11));
		npaiCancelImportButton.setIconTextGap(0);
		npaiCancelImportButton.setImageName("btn");
		npaiCancelImportButton.addMouseListener(new NpaiCancelImportButtonListener(this));
		npaiModifyButton.setText(Trd.getStrApp("Modification"));
		npaiModifyButton.setFont(new Font("Tahoma", 1, 11));
		npaiModifyButton.setIconTextGap(0);
		npaiModifyButton.setImageName("btn");
		npaiModifyButton.addMouseListener(new NpaiModifyButtonListener(this));
		GroupLayout layout31 = new GroupLayout(npaiButtonsPanel);
		npaiButtonsPanel.setLayout(layout31);
		// Same arrangement as the blacklist panels: 122-pixel buttons, with a growing gap of at
		// least 253 before import/cancel and export.
		layout31.setHorizontalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout31.createSequentialGroup().addGap(0, 0, 0).addComponent(npaiAddButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiModifyButton, -2, 122, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(npaiDeleteButton, -2, 122, -2)
				.addComponent(npaiClearButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 253, 32767)
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(npaiImportButton, -2, 122, -2)
				.addComponent(npaiCancelImportButton, -2, 122, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(npaiExportButton, -2, 122, -2).addGap(0, 0, 0)));
		layout31.setVerticalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout31.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout31.createSequentialGroup()
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(npaiExportButton, -2, -1, -2)
				.addComponent(npaiImportButton, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(npaiCancelImportButton, -2, -1, -2))
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout31.createSequentialGroup()
				.addGroup(layout31.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(npaiAddButton, -2, -1, -2)
				.addComponent(npaiModifyButton, -2, -1, -2).addComponent(npaiDeleteButton, -2, -1, -2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiClearButton, -2, -1, -2)))
				.addContainerGap()));
		GroupLayout layout32 = new GroupLayout(npaiTabPanel);
		npaiTabPanel.setLayout(layout32);
		layout32.setHorizontalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout32.createSequentialGroup().addContainerGap()
				.addGroup(layout32.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(npaiButtonsPanel, GroupLayout.Alignment.LEADING, -1, 899, 32767)
				.addComponent(npaiScrollPane, GroupLayout.Alignment.LEADING, -1, 881, 32767)
				.addComponent(npaiSearchPanel, GroupLayout.Alignment.LEADING, -2, -1, -2)).addContainerGap()));
		// The NPAI table prefers 312 tall and takes extra height. The search panel and the buttons
		// keep preferred height.
		layout32.setVerticalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout32.createSequentialGroup().addContainerGap().addComponent(npaiScrollPane, -1, 312, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiSearchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(npaiButtonsPanel, -2, -1, -2).addContainerGap()));
		recipientTabs.addTab(Trd.getStrApp("NPAI"), new ImageIcon(getClass().getResource("/Ressources/iconeListeRouge.png")), npaiTabPanel);
		GroupLayout layout33 = new GroupLayout(recipientsPagePanel);
		recipientsPagePanel.setLayout(layout33);
		layout33.setHorizontalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(recipientTabs, -1, -1, 32767));
		// A container gap above the recipient tabs separates them from the subject row. The tabs
		// take all remaining space.
		layout33.setVerticalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout33.createSequentialGroup().addContainerGap().addComponent(recipientTabs, -1, -1, 32767)));
		mainTabs.addTab(".", recipientsPagePanel);
		launchPanel.setBorder(BorderFactory.createTitledBorder(Trd.getStrApp("Lancement")));
		startButton.setText(Trd.getStrApp("StartEmailing"));
		startButton.setFont(new Font("Tahoma", 1, 11));
		startButton.setIconTextGap(0);
		startButton.setImageName("btn");
		startButton.addMouseListener(new StartButtonListener(this));
		testButton.setText(Trd.getStrApp("Test"));
		testButton.setFont(new Font("Tahoma", 1, 11));
		testButton.setIconTextGap(0);
		testButton.setImageName("btn");
		testButton.addMouseListener(new TestButtonListener(this));
		// The minimum of 659 x 111 is what GroupLayout uses as this panel's lower bound inside
		// launchPanel.
		senderPanel.setMinimumSize(new Dimension(659, 111));
		senderEmailLabel.setText("Adresse email");
		replyToLabel.setText("RepondreA");
		senderNameField.setBorder(BorderFactory.createEtchedBorder());
		senderNameField.addFocusListener(new SenderNameFocusListener(this));
		// The 198-pixel minimum width matches the width the sender layout gives the three input
		// fields.
		senderEmailComboBox.setMinimumSize(new Dimension(198, 18));
		// One selection change reaches both listeners: the item listener twice (deselect, then
		// select) and the action listener once. Work done in both will run more than once for a
		// single choice.
		senderEmailComboBox.addItemListener(new SenderEmailItemListener(this));
		senderEmailComboBox.addActionListener(new SenderEmailActionListener(this));
		replyToField.setBorder(BorderFactory.createEtchedBorder());
		replyToField.addFocusListener(new ReplyToFocusListener(this));
		senderNameLabel.setText("NomExpediteur");
		messageSizeTitleLabel.setText("Taille du message");
		messageSizeLabel.setText("jLabel4");
		// 1 is SwingConstants.VERTICAL. verticalSeparator2 gets the same orientation on the next
		// line.
		verticalSeparator1.setOrientation(1);
		verticalSeparator2.setOrientation(1);
		creditUrlLabel.setText("UrlCrediterMonCompte");
		creditUrlLabel.addMouseListener(new CreditUrlMouseListener(this));
		creditsLabel.setText("Cr\u00e9dits");
		creditsValueLabel.setText("0000");
		creditsValueLabel.addMouseWheelListener(new CreditsValueMouseWheelListener(this));
		sizeDetailLabel.setText("jLabel4");
		GroupLayout layout34 = new GroupLayout(senderPanel);
		senderPanel.setLayout(layout34);
		// The name field and the email combo box are pinned at 198 wide. The reply-to field uses
		// default sizes inside the same non-resizable group, so it stretches to that 198 as well,
		// and the three inputs line up. The separators are 8 and 2 pixels wide. The credits value
		// stretches between a 54-pixel gap and a 21-pixel margin.
		layout34.setHorizontalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addContainerGap()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
				.addComponent(replyToLabel, -1, -1, 32767).addComponent(senderNameLabel, GroupLayout.Alignment.LEADING, -1, 105, 32767)
				.addComponent(senderEmailLabel, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addGap(9, 9, 9)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
				.addComponent(senderNameField, GroupLayout.Alignment.LEADING, -2, 198, -2)
				.addComponent(senderEmailComboBox, GroupLayout.Alignment.LEADING, -2, 198, -2)
				.addComponent(replyToField, GroupLayout.Alignment.LEADING)).addGap(18, 18, 18).addComponent(verticalSeparator1, -2, 8, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addComponent(messageSizeTitleLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(messageSizeLabel, -2, 70, -2))
				.addComponent(sizeDetailLabel, -2, 127, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(verticalSeparator2, -2, 2, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addComponent(creditsLabel).addGap(54, 54, 54)
				.addComponent(creditsValueLabel, -1, -1, 32767).addGap(21, 21, 21)).addComponent(creditUrlLabel, -1, 189, 32767)).addContainerGap()));
		// verticalSeparator1 is pinned at 39 tall. The bottom container gap prefers 34 and absorbs
		// any extra height.
		layout34.setVerticalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createSequentialGroup().addContainerGap()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(verticalSeparator2)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout34.createSequentialGroup()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(creditsLabel)
				.addComponent(creditsValueLabel, -2, 14, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(creditUrlLabel)))
				.addGroup(layout34.createSequentialGroup()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(senderNameLabel)
				.addComponent(senderNameField, -2, -1, -2)).addGap(6, 6, 6)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(senderEmailLabel)
				.addComponent(senderEmailComboBox, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(replyToLabel)
				.addComponent(replyToField, -2, -1, -2)))
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
				.addGroup(GroupLayout.Alignment.LEADING,
				layout34.createSequentialGroup()
				.addGroup(layout34.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(messageSizeTitleLabel).addComponent(messageSizeLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(sizeDetailLabel))
				.addComponent(verticalSeparator1, GroupLayout.Alignment.LEADING, -2, 39, -2))).addContainerGap(34, 32767)));
		infoLabel.setText("infos..");
		GroupLayout layout35 = new GroupLayout(launchPanel);
		launchPanel.setLayout(layout35);
		// The start and test buttons are 110 wide, with a 28-pixel gap before the info label. The
		// sender panel keeps its preferred width, and the trailing container gap takes any extra
		// width.
		layout35.setHorizontalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout35.createSequentialGroup()
				.addGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout35.createSequentialGroup().addGap(2, 2, 2).addComponent(startButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(testButton, -2, 110, -2)
				.addGap(28, 28, 28).addComponent(infoLabel)).addComponent(senderPanel, -2, -1, -2)).addContainerGap(-1, 32767)));
		layout35.setVerticalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout35.createSequentialGroup().addComponent(senderPanel, -2, -1, -2).addGap(11, 11, 11)
				.addGroup(layout35.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(startButton, -2, -1, -2)
				.addComponent(testButton, -2, -1, -2).addComponent(infoLabel)).addContainerGap()));
		// The 44-pixel minimum height keeps the tab strip of the queue and journal visible when
		// the page is squeezed.
		logTabs.setMinimumSize(new Dimension(0, 44));
		queueScrollPane.setBorder(BorderFactory.createEtchedBorder());
		queueTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		queueTable.addMouseListener(new QueueTableMouseListener(this));
		queueScrollPane.setViewportView(queueTable);
		pauseButton.setText(Trd.getStrApp("Pause"));
		pauseButton.setFont(new Font("Tahoma", 1, 11));
		pauseButton.setIconTextGap(0);
		pauseButton.setImageName("btn");
		pauseButton.addMouseListener(new PauseButtonListener(this));
		resumeButton.setText(Trd.getStrApp("Reprise"));
		resumeButton.setFont(new Font("Tahoma", 1, 11));
		resumeButton.setIconTextGap(0);
		resumeButton.setImageName("btn");
		resumeButton.addMouseListener(new ResumeButtonListener(this));
		abandonButton.setText(Trd.getStrApp("Abandon"));
		abandonButton.setFont(new Font("Tahoma", 1, 11));
		abandonButton.setIconTextGap(0);
		abandonButton.setImageName("btn");
		abandonButton.addMouseListener(new AbandonButtonListener(this));
		GroupLayout layout36 = new GroupLayout(queuePanel);
		queuePanel.setLayout(layout36);
		// The button row and the queue table are separate branches of the same parallel group, so
		// they overlap horizontally. The trailing gap after the buttons prefers 535 and grows.
		layout36.setHorizontalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout36.createSequentialGroup().addContainerGap().addComponent(pauseButton, -2, 110, -2)
				.addGap(10, 10, 10).addComponent(resumeButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(abandonButton, -2, 110, -2)
				.addContainerGap(535, 32767))
				.addGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout36.createSequentialGroup().addContainerGap().addComponent(queueScrollPane, -1, 871, 32767)
				.addContainerGap())));
		// Vertically the two branches also overlap. The buttons are pushed to the bottom by a
		// growing gap of at least 206. The table prefers 184 tall and is followed by a fixed
		// 47-pixel gap, which is what keeps the table's lower edge above the button row. Buttons
		// taller than that gap allows would overlap the table.
		layout36.setVerticalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout36.createSequentialGroup().addContainerGap(206, 32767)
				.addGroup(layout36.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pauseButton, -2, -1, -2)
				.addComponent(abandonButton, -2, -1, -2).addComponent(resumeButton, -2, -1, -2)).addContainerGap())
				.addGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout36.createSequentialGroup().addContainerGap().addComponent(queueScrollPane, -1, 184, 32767)
				.addGap(47, 47, 47))));
		logTabs.addTab(Trd.getStrApp("FileAttente"), queuePanel);
		// The model is a DefaultListModel. As long as it is not replaced, getModel() can be cast
		// to DefaultListModel to add entries.
		journalList.setModel(new DefaultListModel<>());
		// 0 is ListSelectionModel.SINGLE_SELECTION.
		journalList.setSelectionMode(0);
		journalScrollPane.setViewportView(journalList);
		GroupLayout layout37 = new GroupLayout(journalPanel);
		journalPanel.setLayout(layout37);
		layout37.setHorizontalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout37.createSequentialGroup().addContainerGap().addComponent(journalScrollPane, -1, 871, 32767)
				.addContainerGap()));
		layout37.setVerticalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout37.createSequentialGroup().addContainerGap().addComponent(journalScrollPane, -1, 220, 32767)
				.addContainerGap()));
		logTabs.addTab(Trd.getStrApp("Journal"), journalPanel);
		GroupLayout layout38 = new GroupLayout(sendPagePanel);
		sendPagePanel.setLayout(layout38);
		// logTabs prefers width 0, so launchPanel alone sets the page's preferred width, and
		// logTabs stretches to match it.
		layout38.setHorizontalGroup(layout38.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout38.createSequentialGroup()
				.addGroup(layout38.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(logTabs, GroupLayout.Alignment.LEADING, -1, 0, 32767).addComponent(launchPanel, -1, -1, 32767))
				.addContainerGap()));
		// launchPanel keeps its preferred height. logTabs takes everything below it.
		layout38.setVerticalGroup(layout38.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout38.createSequentialGroup().addContainerGap().addComponent(launchPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(logTabs, -1, -1, 32767)
				.addContainerGap()));
		// This accessible name is a literal, not passed through Localization.translate, so screen
		// readers announce it unchanged in every language.
		logTabs.getAccessibleContext().setAccessibleName("File d'attente");
		mainTabs.addTab(".", sendPagePanel);
		reportScrollPane.setBorder(BorderFactory.createEtchedBorder());
		reportScrollPane.setAutoscrolls(true);
		reportTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
				{null, null, null, null}, {null, null, null, null}},
				new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		reportTable.addMouseListener(new ReportTableMouseListener(this));
		reportTable.addKeyListener(new ReportTableKeyListener(this));
		reportScrollPane.setViewportView(reportTable);
		reportButton.setText(Trd.getStrApp("Rapport"));
		reportButton.setFont(new Font("Tahoma", 1, 11));
		reportButton.setIconTextGap(0);
		reportButton.setImageName("btn");
		reportButton.addMouseListener(new ReportButtonListener(this));
		reissueButton.setText("Reemettre");
		reissueButton.setFont(new Font("Tahoma", 1, 11));
		reissueButton.setIconTextGap(0);
		reissueButton.setImageName("btn");
		reissueButton.addMouseListener(new ReissueButtonListener(this));
		detailButton.setText(Trd.getStrApp("Detail"));
		detailButton.setFont(new Font("Tahoma", 1, 11));
		detailButton.setIconTextGap(0);
		detailButton.setImageName("btn");
		detailButton.addMouseListener(new DetailButtonListener(this));
		reportExportButton.setText(Trd.getStrApp("Export"));
		reportExportButton.setFont(new Font("Tahoma", 1, 11));
		reportExportButton.setIconTextGap(0);
		reportExportButton.setImageName("btn");
		reportExportButton.addMouseListener(new ReportExportButtonListener(this));
		// Key events reach this listener only while the export button holds keyboard focus.
		reportExportButton.addKeyListener(new ReportExportButtonKeyListener(this));
		reportDeleteButton.setText(Trd.getStrApp("Suppression"));
		reportDeleteButton.setFont(new Font("Tahoma", 1, 11));
		reportDeleteButton.setIconTextGap(0);
		reportDeleteButton.setImageName("btn");
		reportDeleteButton.addMouseListener(new ReportDeleteButtonListener(this));
		// This explicit preferred size overrides the gap-only layout below. The statistics layout
		// then pins the chart's height to this preferred 190 while letting its width grow from a
		// preferred 911.
		chartPanel.setPreferredSize(new Dimension(859, 190));
		GroupLayout layout39 = new GroupLayout(chartPanel);
		chartPanel.setLayout(layout39);
		layout39.setHorizontalGroup(layout39.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 906, 32767));
		layout39.setVerticalGroup(layout39.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 190, 32767));
		filterButton.setText(Trd.getStrApp("Filtrer"));
		filterButton.setFont(new Font("Tahoma", 1, 11));
		filterButton.setIconTextGap(0);
		filterButton.setImageName("btn");
		filterButton.addMouseListener(new FilterButtonListener(this));
		GroupLayout layout40 = new GroupLayout(filterPanel);
		filterPanel.setLayout(layout40);
		// The filter panel has no children. It prefers 413 wide and 0 tall, and in the statistics
		// layout it stretches to the filter button's height.
		layout40.setHorizontalGroup(layout40.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 413, 32767));
		layout40.setVerticalGroup(layout40.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		GroupLayout layout41 = new GroupLayout(statisticsPagePanel);
		statisticsPagePanel.setLayout(layout41);
		// The report table and the chart span the full page width with no margin. The button rows
		// start 16 pixels in. A growing gap separates detail and delete on the left from report,
		// reissue and export on the right.
		layout41.setHorizontalGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(reportScrollPane)
				.addComponent(chartPanel, GroupLayout.Alignment.TRAILING, -1, 911, 32767)
				.addGroup(layout41.createSequentialGroup().addGap(16, 16, 16)
				.addGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout41.createSequentialGroup().addComponent(filterButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(filterPanel, -2, -1, -2)
				.addGap(0, 0, 32767))
				.addGroup(layout41.createSequentialGroup().addComponent(detailButton, -2, 112, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportDeleteButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(reportButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reissueButton, -2, 110, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportExportButton, -2, 110, -2)))
				.addContainerGap()));
		// The report table prefers 194 tall and is the only part that takes extra height. The
		// chart, filter row and buttons keep their sizes.
		layout41.setVerticalGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout41.createSequentialGroup().addContainerGap().addComponent(reportScrollPane, -1, 194, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(chartPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout41.createParallelGroup(GroupLayout.Alignment.LEADING, false)
				.addComponent(filterButton, -1, -1, 32767).addComponent(filterPanel, -1, -1, 32767))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout41.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(reportDeleteButton, -2, -1, -2)
				.addComponent(reportExportButton, -2, -1, -2).addComponent(reissueButton, -2, -1, -2).addComponent(reportButton, -2, -1, -2)
				.addComponent(detailButton, -2, -1, -2)).addContainerGap()));
		mainTabs.addTab(".", statisticsPagePanel);
		subjectLabel.setFont(new Font("Tahoma", 0, 12));
		subjectLabel.setText(Trd.getStrApp("Sujet"));
		subjectField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// A preferred width of 2 means the subject field does not drive the row's preferred width.
		// The window layout lets it stretch to fill the space between the label and a 24-pixel
		// margin.
		subjectField.setPreferredSize(new Dimension(2, 18));
		subjectField.addFocusListener(new SubjectFocusListener(this));
		subjectField.addMouseListener(new SubjectMouseListener(this));
		// Left and right bars are 2-pixel strips. Their maximum width of 2 stops them from
		// widening, even though their own layout allows up to 32767.
		leftBarPanel.setBackground(new Color(7, 121, 134));
		leftBarPanel.setMaximumSize(new Dimension(2, 32767));
		leftBarPanel.setMinimumSize(new Dimension(2, 100));
		leftBarPanel.setPreferredSize(new Dimension(2, 100));
		GroupLayout layout42 = new GroupLayout(leftBarPanel);
		leftBarPanel.setLayout(layout42);
		layout42.setHorizontalGroup(layout42.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 2, 32767));
		layout42.setVerticalGroup(layout42.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		rightBarPanel.setBackground(new Color(7, 121, 134));
		rightBarPanel.setMaximumSize(new Dimension(2, 32767));
		rightBarPanel.setMinimumSize(new Dimension(2, 100));
		rightBarPanel.setPreferredSize(new Dimension(2, 100));
		GroupLayout layout43 = new GroupLayout(rightBarPanel);
		rightBarPanel.setLayout(layout43);
		layout43.setHorizontalGroup(layout43.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 2, 32767));
		layout43.setVerticalGroup(layout43.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		// The bottom bar is a 2-pixel strip whose maximum height of 2 keeps it from growing
		// taller.
		bottomBarPanel.setBackground(new Color(7, 121, 132));
		bottomBarPanel.setMaximumSize(new Dimension(32767, 2));
		bottomBarPanel.setMinimumSize(new Dimension(100, 2));
		bottomBarPanel.setPreferredSize(new Dimension(100, 2));
		GroupLayout layout44 = new GroupLayout(bottomBarPanel);
		bottomBarPanel.setLayout(layout44);
		layout44.setHorizontalGroup(layout44.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
		layout44.setVerticalGroup(layout44.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 2, 32767));
		GroupLayout layout45 = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout45);
		// Header row: navPanel prefers 601 and takes all extra width, and logoPanel stays fixed.
		// Below it: the left bar, then a column holding the subject row and mainTabs next to the
		// right bar. The bottom bar runs under both, so it spans from the left bar's edge to the
		// window's right side.
		layout45.setHorizontalGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addComponent(navPanel, -1, 601, 32767).addGap(0, 0, 0)
				.addComponent(logoPanel, -2, -1, -2))
				.addGroup(layout45.createSequentialGroup().addComponent(leftBarPanel, -2, -1, -2).addGap(0, 0, 0)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(bottomBarPanel, -1, 913, 32767)
				.addGroup(layout45.createSequentialGroup()
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addGap(16, 16, 16).addComponent(subjectLabel).addGap(18, 18, 18)
				.addComponent(subjectField, -1, -1, 32767).addGap(24, 24, 24)).addComponent(mainTabs, -1, -1, 32767))
				.addComponent(rightBarPanel, -2, -1, -2)))))));
		// Heights line up at the corners. The right bar prefers 538, plus 2 for the bottom bar,
		// giving 540, which is the left bar's preferred height. The left bar is trailing-aligned
		// across both rows. mainTabs prefers 502 and takes extra height.
		layout45.setVerticalGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(navPanel, -2, -1, -2)
				.addComponent(logoPanel, -2, -1, -2))
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout45.createSequentialGroup()
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rightBarPanel, -1, 538, 32767)
				.addGroup(layout45.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout45.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(subjectField, -2, -1, -2)
				.addComponent(subjectLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(mainTabs, -1, 502, 32767))).addGap(0, 0, 0).addComponent(bottomBarPanel, -2, -1, -2))
				.addComponent(leftBarPanel, GroupLayout.Alignment.TRAILING, -1, 540, 32767))));
		// pack() computes sizes from every GroupLayout built above, so it must stay the last step.
		// It also makes the frame displayable and applies the minimum size set earlier.
		pack();
	}
}
