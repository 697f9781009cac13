/*
 * Edits an email account record in a dialog built on DlgEditDatas: sender name and addresses, an
 * optional return-path address, a folder, and the mail-server connection settings with a
 * connection test. The constructor creates and lays out the widgets, packs the dialog, then runs
 * init, which hands okButton and cancelButton to the base as bpOK and bpCancel before calling
 * super.init. initChamps pairs each record Data with its widget through initEtAjoutChamp, and the
 * handlers later read current values from listeChamps by the same keys. Changing the account type
 * resets the port to that type's default, the test button tries a connection with the current
 * settings, and validateDatas adds a same-domain rule for the return-path address.
 */
package app.ui;

import Appli.CompteEmailM4U;
import Datas.Data;
import Datas.DatasEmailM4U;
import Datas.Datas_2;
import Datas.TypeCompteEmail;

import IHM.BpRollover;
import IHM.DlgEditDatas;
import IHM.IhmFct;
import IHM.MessageBox;

import Internet.InternetFct;

import syslog.LoggerAppli;

import Langues.Trd;

import Stockage.SGBD;

import Lib.StringFct;

import jakarta.mail.NoSuchProviderException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.GeneralSecurityException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class EmailAccountDialog extends DlgEditDatas {

  /**
   * Handed only to the folder combo's binding in initChamps; the account-type and security combos
   * get null instead.
   */
  private final SGBD sgbd;
  private final boolean isNew;

  /**
   * The base constructor has already built the custom title bar. The layout is built next, and
   * init relies on okButton/cancelButton already existing.
   */
  public EmailAccountDialog(Window frame, SGBD sgbd, boolean isNew) {
    super(frame);
    initComponents();
    init();
    // sgbd is only read in initChamps, which runs on the first show. Assigning it after init is
    // therefore early enough.
    this.sgbd = sgbd;
    this.isNew = isNew;
  }

  /**
   * Every widget is created before any is configured, so the listeners and layouts set below can
   * refer to all of them. okButton and cancelButton here are this class's own private fields, not
   * the base class's bpOK and bpCancel.
   */
  private void initComponents() {
    accountPanel = new JPanel();
    accountTypeLabel = new JLabel();
    accountTypeCombo = new JComboBox();
    popSecurityCombo = new JComboBox();
    serverLabel = new JLabel();
    serverField = new JTextField();
    portField = new JTextField();
    userField = new JTextField();
    passwordField = new JPasswordField();
    userLabel = new JLabel();
    passwordLabel = new JLabel();
    portLabel = new JLabel();
    testButton = new BpRollover();
    securityLabel = new JLabel();
    returnPathLabel = new JLabel();
    returnPathField = new JTextField();
    authCodeLabel = new JLabel();
    authCodeField = new JTextField();
    senderNameLabel = new JLabel();
    senderNameField = new JTextField();
    senderEmailLabel = new JLabel();
    senderEmailField = new JTextField();
    replyEmailLabel = new JLabel();
    replyEmailField = new JTextField();
    folderLabel = new JLabel();
    folderCombo = new JComboBox();
    optionalLabel = new JLabel();
    buttonPanel = new JPanel();
    cancelButton = new BpRollover();
    okButton = new BpRollover();

    //======== this ========
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    //======== accountPanel ========
    {
      accountPanel.setBorder(BorderFactory.createTitledBorder("CompteEmailReserveLogiciel"));
      // The content-pane layout below overrides this preferred size, fixing the panel's height at
      // 211 and giving it a preferred width of 518.
      accountPanel.setPreferredSize(new Dimension(636, 364));

      //---- accountTypeLabel ----
      accountTypeLabel.setText("TypeCompte");

      //---- accountTypeCombo ----
      accountTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] {
        "Item 1",
        "Item 2",
        "Item 3",
        "Item 4"
      }));
      accountTypeCombo.setBorder(null);
      // An ItemListener reports both the deselection of the old item and the selection of the new
      // one; the handler acts only on the SELECTED event.
      accountTypeCombo.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          onAccountTypeChanged(e);
        }
      });

      //---- popSecurityCombo ----
      popSecurityCombo.setModel(new DefaultComboBoxModel<>(new String[] {
        "Item 1",
        "Item 2",
        "Item 3",
        "Item 4"
      }));
      popSecurityCombo.setBorder(null);
      // An ActionListener fires on every selection, including ones made from code, so the
      // auth-code label keeps following the current index.
      popSecurityCombo.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          onPopSecurityChanged(e);
        }
      });

      //---- serverLabel ----
      serverLabel.setText("ServeurCourrier");

      //---- serverField ----
      serverField.setBorder(null);

      //---- portField ----
      portField.setBorder(null);
      // The port field is 40 by 14 pixels, and the horizontal layout holds it at its preferred
      // width, so it does not stretch with the column.
      portField.setMinimumSize(new Dimension(40, 14));
      portField.setName("");
      portField.setPreferredSize(new Dimension(40, 14));

      //---- userField ----
      userField.setBorder(null);

      //---- passwordField ----
      passwordField.setText("jPasswordField1");
      passwordField.setBorder(null);

      //---- userLabel ----
      userLabel.setText("NomUtilisateurCompteEmail");

      //---- passwordLabel ----
      passwordLabel.setText("MotPasseUtilisateurCompteEmail");

      //---- portLabel ----
      portLabel.setText("Port");

      //---- testButton ----
      testButton.setText("Test");
      testButton.setFont(new Font("Tahoma", Font.BOLD, 11));
      testButton.setIconTextGap(0);
      testButton.setRacineNomRessource("btn");
      // The test runs on mouse press rather than on a completed click, so pressing and then
      // dragging off the button still starts it.
      testButton.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          testConnection(e);
        }
      });

      //---- securityLabel ----
      securityLabel.setText("Securite");

      //---- returnPathLabel ----
      returnPathLabel.setText("Adresse email retour erreurs");

      //---- returnPathField ----
      returnPathField.setBorder(null);
      returnPathField.setMinimumSize(new Dimension(250, 14));
      returnPathField.setPreferredSize(new Dimension(100, 14));

      //---- authCodeLabel ----
      authCodeLabel.setText("XAuthCode");

      //---- authCodeField ----
      authCodeField.setBorder(null);
      // Its preferred width is 40, but the horizontal layout below pins the auth-code field at 84
      // pixels.
      authCodeField.setMinimumSize(new Dimension(40, 14));
      authCodeField.setName("");
      authCodeField.setPreferredSize(new Dimension(40, 16));

      GroupLayout accountPanelLayout = new GroupLayout(accountPanel);
      accountPanel.setLayout(accountPanelLayout);
      // Horizontally, all labels form one column and the widgets a second. Type and security share
      // a row with a stretchable gap between them, and the test button sits at the right end of
      // the auth-code row.
      accountPanelLayout.setHorizontalGroup(
        accountPanelLayout.createParallelGroup()
          .addGroup(accountPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(accountPanelLayout.createParallelGroup()
              .addComponent(accountTypeLabel)
              .addComponent(serverLabel)
              .addComponent(portLabel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
              .addComponent(userLabel)
              .addComponent(passwordLabel)
              .addComponent(returnPathLabel)
              .addComponent(authCodeLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(accountPanelLayout.createParallelGroup()
              .addGroup(accountPanelLayout.createSequentialGroup()
                .addComponent(authCodeField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(testButton, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
              .addGroup(accountPanelLayout.createSequentialGroup()
                .addGroup(accountPanelLayout.createParallelGroup()
                  .addComponent(passwordField)
                  .addComponent(userField)
                  .addComponent(serverField)
                  .addGroup(GroupLayout.Alignment.TRAILING, accountPanelLayout.createSequentialGroup()
                    .addComponent(accountTypeCombo, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 67, Short.MAX_VALUE)
                    .addComponent(securityLabel)
                    .addGap(18, 18, 18)
                    .addComponent(popSecurityCombo, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                  .addGroup(accountPanelLayout.createSequentialGroup()
                    .addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE))
                  .addComponent(returnPathField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())))
      );
      // Vertically, the return-path row comes first, then type and security, server, port, user,
      // password and the auth-code row. GroupLayout needs every component in both axes, so a
      // widget added to one group must be added to the other too.
      accountPanelLayout.setVerticalGroup(
        accountPanelLayout.createParallelGroup()
          .addGroup(accountPanelLayout.createSequentialGroup()
            .addGroup(accountPanelLayout.createParallelGroup()
              .addGroup(accountPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(returnPathLabel))
              .addGroup(GroupLayout.Alignment.TRAILING, accountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(returnPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(accountTypeLabel)
              .addComponent(accountTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(securityLabel)
              .addComponent(popSecurityCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(serverField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(serverLabel))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(portLabel)
              .addComponent(portField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(userLabel)
              .addComponent(userField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(passwordLabel)
              .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(accountPanelLayout.createParallelGroup()
              .addComponent(authCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(authCodeLabel)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
    }

    //---- senderNameLabel ----
    senderNameLabel.setText("NomExpediteur");

    //---- senderNameField ----
    senderNameField.setBorder(null);
    senderNameField.setMinimumSize(new Dimension(250, 14));
    senderNameField.setPreferredSize(new Dimension(100, 14));

    //---- senderEmailLabel ----
    senderEmailLabel.setText("Adresse email exp\u00e9diteur");

    //---- senderEmailField ----
    senderEmailField.setBorder(null);
    senderEmailField.setMinimumSize(new Dimension(250, 14));
    senderEmailField.setPreferredSize(new Dimension(100, 14));

    //---- replyEmailLabel ----
    replyEmailLabel.setText("AdresseEmailReponse");

    //---- replyEmailField ----
    replyEmailField.setBorder(null);
    replyEmailField.setMinimumSize(new Dimension(250, 14));
    replyEmailField.setPreferredSize(new Dimension(100, 14));

    //---- folderLabel ----
    folderLabel.setText("Dossier");

    //---- folderCombo ----
    folderCombo.setMinimumSize(new Dimension(250, 20));
    folderCombo.setName("");
    // The folder combo is 250 by 20 pixels, but its layout entry uses a minimum of 0, so it can
    // shrink below 250 horizontally.
    folderCombo.setPreferredSize(new Dimension(250, 20));

    //---- optionalLabel ----
    optionalLabel.setText("(facultatif)");

    //======== buttonPanel ========
    {

      //---- cancelButton ----
      cancelButton.setText("Abandon");
      cancelButton.setFont(new Font("Tahoma", Font.BOLD, 11));
      cancelButton.setIconTextGap(0);
      cancelButton.setRacineNomRessource("btn");

      //---- okButton ----
      okButton.setText("OK");
      okButton.setFont(new Font("Tahoma", Font.BOLD, 11));
      okButton.setIconTextGap(0);
      okButton.setRacineNomRessource("btn");

      // OK sits 22 pixels from the left at 85 pixels wide, followed by Cancel at 79 pixels, both
      // on one row.
      GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
      buttonPanel.setLayout(buttonPanelLayout);
      buttonPanelLayout.setHorizontalGroup(
        buttonPanelLayout.createParallelGroup()
          .addGroup(buttonPanelLayout.createSequentialGroup()
            .addGap(22, 22, 22)
            .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
      );
      // Vertically, both buttons share a single row between container gaps.
      buttonPanelLayout.setVerticalGroup(
        buttonPanelLayout.createParallelGroup()
          .addGroup(buttonPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(buttonPanelLayout.createParallelGroup()
              .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
      );
    }

    // The content pane holds the sender, reply and folder rows on top, the account panel below
    // them, and the button panel last, pushed to the right edge by a zero-minimum stretchable gap.
    GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
    getContentPane().setLayout(contentPaneLayout);
    // The four header widgets sit in a non-resizable parallel group, so they keep their preferred
    // widths; extra width goes to the trailing gap after optionalLabel.
    contentPaneLayout.setHorizontalGroup(
      contentPaneLayout.createParallelGroup()
        .addGroup(contentPaneLayout.createSequentialGroup()
          .addContainerGap()
          .addGroup(contentPaneLayout.createParallelGroup()
            .addComponent(accountPanel, GroupLayout.DEFAULT_SIZE, 518, Short.MAX_VALUE)
            .addGroup(contentPaneLayout.createSequentialGroup()
              .addGroup(contentPaneLayout.createParallelGroup()
                .addComponent(senderNameLabel)
                .addComponent(senderEmailLabel)
                .addComponent(replyEmailLabel)
                .addComponent(folderLabel))
              .addGap(53, 53, 53)
              .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(replyEmailField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(senderEmailField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(folderCombo, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(senderNameField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(optionalLabel)
              .addGap(0, 16, Short.MAX_VALUE)))
          .addContainerGap())
        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
          .addGap(0, 0, Short.MAX_VALUE)
          .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );
    // A top gap with a preferred size of 47 pixels, growing when the dialog is taller, comes
    // before the first row; 33 pixels separate the folder row from the account panel, and 12
    // pixels close the bottom.
    contentPaneLayout.setVerticalGroup(
      contentPaneLayout.createParallelGroup()
        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
          .addContainerGap(47, Short.MAX_VALUE)
          .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(senderNameLabel)
            .addComponent(senderNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(senderEmailLabel)
            .addComponent(senderEmailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(replyEmailLabel)
            .addComponent(replyEmailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(optionalLabel))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(folderLabel)
            .addComponent(folderCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGap(33, 33, 33)
          .addComponent(accountPanel, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addGap(12, 12, 12))
    );
    // DlgEditDatas.setVisible sizes the title bar from getWidth(), so the dialog must be packed
    // before it is first shown.
    pack();
  }

  /**
   * The widget fields are declared after initComponents uses them, which Java allows because
   * methods can refer to any instance field of the class.
   */
  private JLabel replyEmailLabel;
  private JLabel authCodeLabel;
  private BpRollover cancelButton;
  private BpRollover okButton;
  private BpRollover testButton;
  private JComboBox folderCombo;
  private JTextField replyEmailField;
  private JTextField senderEmailField;
  private JTextField returnPathField;
  private JTextField senderNameField;
  private JPasswordField passwordField;
  private JTextField portField;
  private JTextField serverField;
  private JComboBox accountTypeCombo;
  private JComboBox popSecurityCombo;
  private JTextField userField;
  private JTextField authCodeField;
  private JLabel folderLabel;
  private JLabel securityLabel;
  private JLabel senderNameLabel;
  private JLabel accountTypeLabel;
  private JLabel serverLabel;
  private JLabel optionalLabel;
  private JLabel senderEmailLabel;
  private JLabel userLabel;
  private JLabel passwordLabel;
  private JLabel returnPathLabel;
  private JLabel portLabel;
  private JPanel buttonPanel;
  private JPanel accountPanel;

  /**
   * Nothing is tried unless the sender address passes checkSenderAddress; stopWaitCursor runs on
   * both paths.
   */
  private void testConnection(MouseEvent e) {
    if (checkSenderAddress()) {
      int success = 0;
      try {
        DatasEmailM4U account = new DatasEmailM4U();

        // listeChamps holds every Data bound by initChamps, including unsaved edits.
        account.initVal(listeChamps);

        CompteEmailM4U messages = new CompteEmailM4U(account);

        // connect receives 5_000 and reports whether it succeeded; only then is the connection
        // closed again and counted.
        if (messages.connect(5_000)) {
          messages.disconnect();
          success++;
        }
      }
      catch (GeneralSecurityException | NoSuchProviderException ex) {
        LoggerAppli.log(ex);
      }

      // The message depends only on success: ComptePopOK when the connection opened,
      // ErreurConfigComptePop otherwise, including after a caught exception.
      MessageBox.showMessage(this, Trd.getStrApp(success != 0 ? "ComptePopOK" : "ErreurConfigComptePop"));
    }
    IhmFct.stopWaitCursor(rootPane);

  }

  private void onAccountTypeChanged(ItemEvent e) {
    // Both conditions hold only for a selection the user can see: the DESELECTED half of the same
    // change, and any selection made while the dialog is hidden, leave the port alone.
    if (e.getStateChange() == ItemEvent.SELECTED && isVisible()) {
      Data accountDs = listeChamps.getData("AccountTypeM4U");
      Data portDs = listeChamps.getData("HostPortM4U");

      // Combo items (their text) are compared with, and parsed as, TypeCompteEmail constant names.
      // valueOf throws IllegalArgumentException for any item that is not such a name.
      if (accountDs != null && portDs != null && TypeCompteEmail.valueOf(accountDs.getInteger()).name().equals(e.getItem().toString()) == false) {
        portDs.set(TypeCompteEmail.valueOf(e.getItem().toString()).getPortParDefaut());
      }

    }
  }

  private void onPopSecurityChanged(ActionEvent e) {
    // Index 3 is the fourth combo entry, and only that selection shows the auth-code label; the
    // auth-code field itself keeps its visibility.
    authCodeLabel.setVisible(popSecurityCombo.getSelectedIndex() == 3);
  }

  /**
   * Any field missing from the record is skipped by initEtAjoutChamp. It then stays unbound and
   * absent from listeChamps.
   */
  @Override
  protected void initChamps(Datas_2 record) {
    // Each Data key is paired with the widget that edits it; the handlers and checks below read
    // the same keys back from listeChamps.
    initEtAjoutChamp(record.getData("Sender"), senderNameField);
    initEtAjoutChamp(record.getData("EmailM4U"), senderEmailField);
    initEtAjoutChamp(record.getData("ReplyEmail"), replyEmailField);
    initEtAjoutChamp(record.getData("ReturnPathEmail"), returnPathField);

    // The two fixed-list combos get null for the database, while the folder combo below receives
    // sgbd.
    initEtAjoutChamp(record.getData("AccountTypeM4U"), accountTypeCombo, null);

    initEtAjoutChamp(record.getData("HostM4U"), serverField);
    initEtAjoutChamp(record.getData("PopSecurity"), popSecurityCombo, null);
    initEtAjoutChamp(record.getData("HostPortM4U"), portField);

    initEtAjoutChamp(record.getData("UserM4U"), userField);
    initEtAjoutChamp(record.getData("PassM4U"), passwordField);

    initEtAjoutChamp(record.getData("authCode"), authCodeField);
    
    initEtAjoutChamp(record.getData("IdDossier"), folderCombo, sgbd);

    // Called last, after every widget of this dialog has been handed to initEtAjoutChamp.
    super.initChamps(record);
  }

  @Override
  protected final void init() {
    // super.init attaches the OK/Cancel listeners only to non-null buttons, so both must be
    // assigned first.
    super.bpOK = okButton;
    super.bpCancel = cancelButton;
    // Set before super.init so the title is already in place when the base initialization runs.
    setTitle(Trd.getStrApp("CompteEmail"));
    super.init();
    // Sets the auth-code label's initial visibility from the combo's current index; the handler
    // ignores its event, so passing null is fine.
    onPopSecurityChanged(null);
  }

  @Override
  protected boolean validateDatas() {
    // When the base validation fails, false is returned at once and the domain rule is not
    // checked.
    boolean valid = super.validateDatas();
    if (valid) {
      // Both addresses are read from listeChamps, using the keys bound in initChamps.
      String senderAddress = (String)listeChamps.getData("EmailM4U").get();
      String returnPathAddress = (String)listeChamps.getData("ReturnPathEmail").get();

      // A null or empty return path skips the rule; otherwise both addresses must give equal
      // strings from extractDomainNameFromEmail, compared with equals.
      if (StringFct.isNotNullOrEmpty(returnPathAddress) && InternetFct.extractDomainNameFromEmail(senderAddress).equals(InternetFct.extractDomainNameFromEmail(returnPathAddress)) == false) {
        valid = false;
        MessageBox.showMessage(this, Trd.getStrApp("DomaineEmailRetourErreurDoiEtreIdemEmetteur"));
        // Returning false keeps the dialog open, because closeDialog only closes when
        // validateDatas succeeds.
        returnPathField.requestFocusInWindow();
      }
    }
    return valid;
  }

  private boolean checkSenderAddress() {
    boolean valid = true;
    String userAddress = (String)listeChamps.getData("EmailM4U").get();

    // Emptiness is tested before format, so an empty address gets its own message; either failure
    // moves the focus to the sender email field and returns false.
    if (userAddress.length() == 0) {
      MessageBox.showMessage(this, Trd.getStrApp("AdresseEmailM4UObligatoire"));
      senderEmailField.requestFocusInWindow();
      valid = false;
    }
    else if (InternetFct.isEmailAdressValid(userAddress) == false) {
      MessageBox.showMessage(this, Trd.getStrApp("AdresseEmailM4UInvalid"));
      senderEmailField.requestFocusInWindow();
      valid = false;
    }
    return valid;
  }
}
