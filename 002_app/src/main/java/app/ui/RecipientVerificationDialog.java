/*
 * Builds a dialog over the current post's [DestinatairesProb] problem rows, joined to the
 * campaign's recipients table, and lets the user fix or remove them. The constructor creates every
 * widget and listener, and the caller then runs initLayout. initLayout picks a query, wraps it in
 * the DatasTableSGBD held in the table field, and configures the grid. It then either closes at
 * once or shows the dialog. Edits and deletes run their SQL directly through the SGBD, then go
 * through cancel, which refreshes the grid and the row count in the border and may re-run
 * recipient verification and close. The small listener classes in this package route mouse and key
 * events back to the package-private handlers here.
 */
package app.ui;

import Langues.Trd;

import syslog.LoggerAppli;

import Appli.DeleteRecipientsTask;
import Appli.NoTelephone;
import Appli.RecipientVerificationTask;

import Datas.Campagne;
import Datas.Data;
import Datas.DataValidatorMobilePhone;
import Datas.Datas_2;
import Datas.DatasTableSGBD;
import Datas.Destinataire;
import Datas.ParamsAppliM4UClient;

import IHM.BpRollover;
import IHM.DataGrid;
import IHM.DlgEditDatas;
import IHM.IhmFct;

import Stockage.ImportDao;
import Stockage.SGBD;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Lists this post's recipients that have a row in [DestinatairesProb]. The user can edit them,
 * delete selected rows, delete whole flagged categories or export. initLayout drives the dialog
 * and returns getModalResult().
 */
public class RecipientVerificationDialog extends DlgEditDatas {

    /**
     * Gives access to the database, loads and saves Destinataire records, and is handed to the
     * delete, verify and export helpers.
     */
    private ImportDao dataStore;
    private final Campagne campaign;
    /**
     * The query result behind the grid; it stays null until initLayout builds it, so confirmDelete
     * and cancel, which call getRecordCount on it, need initLayout to have run first.
     */
    DatasTableSGBD table;
    /**
     * Taken from dataStore in the constructor; all direct SQL in this dialog runs through it.
     */
    private final SGBD database;
    /**
     * Only forwarded to RecipientVerificationTask.verifyRecipients when cancel re-runs the check.
     */
    private Datas_2 dataRecord;
    /**
     * Also only forwarded to verifyRecipients.
     */
    private final boolean editable;
    /**
     * When true and the campaign uses no contact list, selects the narrower red-list, duplicate
     * and incomplete query and the matching three column titles.
     */
    private final boolean withRedList;
    /**
     * Supplies idPoste, the post id that filters the problem rows, scopes the duplicate recount
     * and finally clears the post's rows.
     */
    private final ParamsAppliM4UClient settings;

    public RecipientVerificationDialog(Frame parent, Datas_2 datas, ParamsAppliM4UClient settings, ImportDao dataStore,
                                       Campagne campaign, boolean editable, boolean withRedList) {
        super(parent);
        // Builds every widget and listener before the fields below are set; the listeners only
        // store this, so nothing reads campaign or dataStore yet.
        registerKeys();
        this.campaign = campaign;
        this.dataStore = dataStore;
        this.withRedList = withRedList;
        this.settings = settings;
        // Runs after the pack at the end of registerKeys, so the dialog is placed using its packed
        // size.
        this.setLocationRelativeTo(parent);
        this.setTitle(Trd.getStrApp("V\u00e9rification des destinataires"));
        // dataStore must be non-null here, since its SGBD is read straight away.
        this.database = dataStore.getSGBD();
        this.editable = editable;
        this.dataRecord = datas;
        Trd.traductionDesktopApp(this);
    }

    /**
     * Creates all widgets, wires each button and the grid's key listener to the handlers below,
     * lays everything out with GroupLayout and packs the dialog.
     */
    private void registerKeys() {

        mainPanel = new JPanel();
        tableScroll = new JScrollPane();
        recipientTable = new DataGrid();
        deleteSelectedButton = new BpRollover();
        modifyButton = new BpRollover();
        deletePanel = new JPanel();
        doublonsBox = new JCheckBox();
        invalidBox = new JCheckBox();
        redListBox = new JCheckBox();
        npaiBox = new JCheckBox();
        deleteFilteredButton = new BpRollover();
        exportButton = new BpRollover();
        closeButton = new BpRollover();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(260, 170));

        // The empty title is later overwritten by resetInvalidCombos with the row count, which
        // casts this border back to TitledBorder, so it must stay a titled border.
        mainPanel.setBorder(BorderFactory.createTitledBorder(""));

        recipientTable.setModel(new DefaultTableModel(new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        // Key presses in the grid reach onDeleteKey, so the Delete key removes the selected rows.
        recipientTable.addKeyListener(new TableKeyAdapter(this));

        tableScroll.setViewportView(recipientTable);

        deleteSelectedButton.setText("Suppression");
        deleteSelectedButton.setFont(new Font("Tahoma", 1, 11));
        deleteSelectedButton.setIconTextGap(0);
        deleteSelectedButton.setRacineNomRessource("btn");
        deleteSelectedButton.addMouseListener(new DeleteSelectedListener(this));

        modifyButton.setText("Modification");
        modifyButton.setFont(new Font("Tahoma", 1, 11));
        modifyButton.setIconTextGap(0);
        modifyButton.setRacineNomRessource("btn");
        modifyButton.addMouseListener(new ModifyRecipientListener(this));

        deletePanel.setBorder(BorderFactory.createTitledBorder("SupprimerDestinataires"));
        deletePanel.setMinimumSize(new Dimension(280, 100));
        deletePanel.setPreferredSize(new Dimension(280, 133));
        deletePanel.setRequestFocusEnabled(false);

        // Duplicates, red-list and NPAI start ticked and invalid starts unticked; initLayout also
        // unticks NPAI when the campaign uses no contact list.
        doublonsBox.setSelected(true);
        doublonsBox.setText("Doublons");

        invalidBox.setText("Invalides");

        redListBox.setSelected(true);
        redListBox.setText("EnListeRouge");

        npaiBox.setSelected(true);
        npaiBox.setText("NPAI");

        deleteFilteredButton.setText("Suppression");
        deleteFilteredButton.setFont(new Font("Tahoma", 1, 11));
        deleteFilteredButton.setIconTextGap(0);
        deleteFilteredButton.setRacineNomRessource("btn");
        deleteFilteredButton.addMouseListener(new DeleteFilteredListener(this));

        GroupLayout deletePanelLayout = new GroupLayout(deletePanel);
        deletePanel.setLayout(deletePanelLayout);
        deletePanelLayout.setHorizontalGroup(
                deletePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(deletePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(deletePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(deletePanelLayout.createSequentialGroup()
                                                .addGroup(deletePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(doublonsBox)
                                                        .addComponent(invalidBox)
                                                        .addComponent(redListBox))
                                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(deletePanelLayout.createSequentialGroup()
                                                .addComponent(npaiBox)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 120, Short.MAX_VALUE)
                                                .addComponent(deleteFilteredButton, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)))));
        deletePanelLayout.setVerticalGroup(
                deletePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(deletePanelLayout.createSequentialGroup()
                                .addComponent(doublonsBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(invalidBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(redListBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(npaiBox)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(GroupLayout.Alignment.TRAILING, deletePanelLayout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(deleteFilteredButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        exportButton.setText("Export");
        exportButton.setFont(new Font("Tahoma", 1, 11));
        exportButton.setIconTextGap(0);
        exportButton.setRacineNomRessource("btn");
        exportButton.addMouseListener(new ExportListener(this));

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(modifyButton, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(deleteSelectedButton, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 81, Short.MAX_VALUE)
                                .addComponent(exportButton, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                .addGap(43, 43, 43)
                                .addComponent(deletePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(tableScroll, GroupLayout.PREFERRED_SIZE, 695, GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(405, 405, 405)
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(mainPanelLayout.createSequentialGroup()
                                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(modifyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(deleteSelectedButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(exportButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 97, Short.MAX_VALUE))
                                        .addComponent(deletePanel, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
                                .addContainerGap())
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(tableScroll, GroupLayout.PREFERRED_SIZE, 380, GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(147, Short.MAX_VALUE))));

        deletePanel.getAccessibleContext().setAccessibleName("SupprimerAdressesEmails");

        closeButton.setText("Fermer");
        closeButton.setFont(new Font("Tahoma", 1, 11));
        closeButton.setIconTextGap(0);
        closeButton.setRacineNomRessource("btn");
        closeButton.addMouseListener(new CloseListener(this));

        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentLayout.createSequentialGroup()
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentLayout.createSequentialGroup()
                                                .addGap(308, 308, 308)
                                                .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentLayout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        contentLayout.setVerticalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentLayout.createSequentialGroup()
                                .addGap(32, 32, 32)
                                .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(31, Short.MAX_VALUE))
        );

        // Sizes the window before the constructor positions it.
        pack();
    }

    /**
     * Acts only when a row is selected: it loads the full Destinataire by its Indice Auto and
     * opens the edit dialog. If that reports a change, it saves the recipient, drops its problem
     * row and refreshes through cancel. SQL errors are only logged; the event argument is unused,
     * which lets TableDoubleClickListener pass null.
     */
    void modifyRecipient(MouseEvent arg) {
        Datas_2 datas = recipientTable.getSelectedDatas();
        if (datas != null) {
            try {
                int id = datas.getData("Indice Auto").getInteger();
                Destinataire recipient = dataStore.getDestinataire(campaign, id);
                // The stored mobile number is replaced by its display format before the edit
                // dialog sees it.
                recipient.telMobile.set(NoTelephone.formatPourAffichage(recipient.telMobile.get()));
                DataDialog factory = DialogCache.getDestinataireListDialog(this, recipient);
                boolean modified = factory.editDatas(recipient);
                if (modified) {
                    recipient.beforeUpdate();
                    dataStore.updateDatas(recipient);
                    // The saved recipient's problem row is removed whether or not the edit cleared
                    // the flagged issue.
                    database.execSQLFormat("DELETE FROM [DestinatairesProb] where [IdEmail] = %d", id);
                    cancel();
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Deletes each selected row from the campaign's recipients table and from [DestinatairesProb].
     * After deleting a flagged duplicate, it counts this post's remaining duplicate problem rows
     * with that email. If exactly one remains, its problem row is removed when it is neither
     * invalid nor incomplete; otherwise only its Doublon flag is cleared. Example: three rows
     * share an address; deleting one leaves two, so nothing changes; deleting a second leaves one,
     * which is then un-flagged.
     */
    void deleteSelected(MouseEvent arg) {
        String email = "";
        HashMap selectedDatas = recipientTable.getListSelectedRowIndexDatas();
        if (selectedDatas != null && selectedDatas.size() > 0) {
            // The map values are the selected rows' data; the unchecked cast relies on the grid
            // storing Datas_2 objects there.
            for (Datas_2 datas : (Collection<Datas_2>) selectedDatas.values()) {
                try {
                    if (datas.getData("Doublon").getBoolean()) {
                        email = datas.getData("Email").getTxt();
                    }
                    // The recipients table name comes from the campaign, and the row is matched by
                    // its Indice Auto, the same id [DestinatairesProb] stores as IdEmail.
                    String sql = String.format("DELETE FROM [%s] WHERE [Indice Auto] = %d", campaign.getNomTableDestinataires(false),
                            datas.getData("Indice Auto").getInteger());
                    database.execSQL(sql);
                    sql = String.format("DELETE FROM [DestinatairesProb] where [IdEmail] = %d",
                            datas.getData("Indice Auto").getInteger());
                    database.execSQL(sql);
                    if (!email.equals("")) {
                        // A single remaining duplicate of this address is no longer a duplicate
                        String where = String.format("[Email] = %s and [Doublon]=%s and [IndicePoste]=%d",
                                database.convertSQLTxt(email), database.getStrValeurTrue(), settings.idPoste.get());
                        // Only flagged duplicates of this post are counted, so problem rows of
                        // other posts that share the email are left alone.
                        int count = database.countSQLFiltre("DestinatairesProb", where);
                        if (count == 1) {
                            ResultSet rs = database.ouvreQuery("select * from [DestinatairesProb] where " + where);
                            // A count of exactly one means this next call lands on that single
                            // row.
                            rs.next();
                            if (!database.getBoolean(rs, "Invalide") && !database.getBoolean(rs, "Incomplet")) {
                                sql = String.format("DELETE FROM [DestinatairesProb] where [IdEmail] = %d",
                                        rs.getInt("IdEmail"));
                                database.execSQL(sql);
                            } else {
                                sql = String.format("update [DestinatairesProb] set [Doublon]=%s where [IdEmail] = %d",
                                        database.getStrValeurFalse(), rs.getInt("IdEmail"));
                                database.execSQL(sql);
                            }
                            database.fermeQuery(rs);
                        }

                    }
                } catch (SQLException ex) {
                    // An SQL error abandons only the current row; the loop carries on with the
                    // remaining selected rows.
                    LoggerAppli.log(ex);
                }
                // Runs after every row, so the grid and count refresh per row, and verification
                // may re-run and close the dialog once the list is empty.
                cancel();
            }
        }
    }

    /**
     * Builds an HTML confirmation that lists each ticked category on its own line. On approval it
     * hands the four box states to DeleteRecipientsTask, and only a true result triggers the
     * cancel refresh.
     */
    void confirmDelete(MouseEvent arg) {
        // The only case that does nothing is an empty list with all four boxes unticked.
        if (table.getRecordCount() > 0 || doublonsBox.isSelected() || invalidBox.isSelected()
                || redListBox.isSelected() || npaiBox.isSelected()) {
            String msg = "<html>" + Trd.getStrApp("ConfirmerSupprEmails");
            // Example: with invalid and NPAI ticked, the message is the confirmation text followed
            // by two lines, each prefixed by a dash.
            if (invalidBox.isSelected()) {
                msg += "<br>-" + Trd.getStrApp("Invalides");
            }
            if (redListBox.isSelected()) {
                msg += "<br>-" + Trd.getStrApp("EnListeRouge");
            }
            if (npaiBox.isSelected()) {
                msg += "<br>-" + Trd.getStrApp("NPAI");
            }
            if (doublonsBox.isSelected()) {
                msg += "<br>-" + Trd.getStrApp("Doublons");
            }
            if (IhmFct.confirmationDlg(this, msg)) {
                if (DeleteRecipientsTask.deleteRecipients(this, campaign, dataStore, redListBox.isSelected(),
                        invalidBox.isSelected(), doublonsBox.isSelected(), npaiBox.isSelected())) {
                    cancel();
                }
            }
        }
    }

    /**
     * Only hides the dialog; it does not go through closeDialog.
     */
    final void close(MouseEvent arg) {
        setVisible(false);
    }

    /**
     * Declared here so that EscapeKeyAction, in this package, can call it.
     */
    @Override
    protected void closeDialog(boolean ok) {
        super.closeDialog(ok);
    }

    /**
     * The event argument is unused.
     */
    final void export(MouseEvent arg) {
        ExportDialog.showUncheckedRecipients(this, settings, dataStore);
    }

    /**
     * Only the Delete key acts; passing null is harmless because deleteSelected never reads its
     * event.
     */
    void onDeleteKey(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            deleteSelected(null);
        }
    }

    /**
     * Loads this post's problem rows, then either closes at once when there are none or shows the
     * dialog. Afterwards it deletes all of the post's problem rows and returns getModalResult(). An
     * SQL error while loading is logged and only the return value is given.
     */
    boolean initLayout() {
        try {
            String recipientsTableName = campaign.getNomTableDestinataires(false);
            // Without a contact list, the invalid and NPAI categories start unticked, so a bulk
            // delete leaves them out unless the user ticks them.
            if (!campaign.isUtiliseListeContacts()) {
                invalidBox.setSelected(false);
                npaiBox.setSelected(false);
            }
            String sql;
            // The red-list query selects three flags and keeps only rows with one of them true.
            // The other query selects five flags and every problem row of the post. Both use a
            // LEFT JOIN, so problem rows whose recipient is gone still appear, with null recipient
            // columns.
            if (withRedList && !campaign.isUtiliseListeContacts()) {
                sql = String.format("SELECT [DestinatairesProb].[RedList],[DestinatairesProb].[Doublon],[DestinatairesProb].[Incomplet], [%s].* from "
                        + " [DestinatairesProb] LEFT JOIN [%s] ON [%s].[Indice Auto] = [DestinatairesProb].[IdEmail] "
                        + " where [IndicePoste]=%d "
                        + "and ([DestinatairesProb].[RedList] = %s or [DestinatairesProb].[Doublon] = %s or [DestinatairesProb].[Incomplet]  =%s)  ORDER BY [%s].[Email]",
                        recipientsTableName, recipientsTableName, recipientsTableName, settings.idPoste.get(),
                        database.getStrValeurTrue(), database.getStrValeurTrue(), database.getStrValeurTrue(), recipientsTableName);
                // These two boxes were unticked just above under the same condition, so hiding
                // them keeps their categories out of confirmDelete.
                npaiBox.setVisible(false);
                invalidBox.setVisible(false);
            } else {
                sql = String.format("SELECT [DestinatairesProb].[Invalide], [DestinatairesProb].[RedList],[DestinatairesProb].[HardBounce],[DestinatairesProb].[Doublon],[DestinatairesProb].[Incomplet], [%s].* from "
                        + " [DestinatairesProb] LEFT JOIN [%s] ON [%s].[Indice Auto] = [DestinatairesProb].[IdEmail]  where [IndicePoste]=%d ORDER BY [%s].[Email]",
                    recipientsTableName, recipientsTableName,
                    recipientsTableName, settings.idPoste.get(), recipientsTableName);
        }
            // setupTable sets column titles in the same order and number as the flag columns
            // selected here: three in red-list mode and five otherwise.
            table = new DatasTableSGBD(dataStore.getSGBD(), sql, true);
            setupTable();
            // Writes the initial row count into the border title before the dialog appears.
            resetInvalidCombos();
            // Binds Escape before the dialog can be shown.
            confirm();
            recipientTable.addMouseListener(new TableDoubleClickListener(this));
            recipientTable.refresh();
            // With no problem rows, the dialog closes as accepted without ever appearing.
            if (table.getRecordCount() == 0) {
                closeDialog(true);
            } else {
                setVisible(true);
            }

            // The problem list of this post is cleared once the dialog has been shown
            try {
                // Runs after the dialog is no longer visible, or straight away when there were no
                // rows. An error here is logged on its own, so the table below is still closed.
                sql = "DELETE FROM [DestinatairesProb] where [IndicePoste]=" + settings.idPoste.get();
                database.execSQL(sql);
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }

            // Closed only after the dialog is finished with it, because the handlers refresh the
            // grid and count rows through it.
            table.close();
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        // Returned on every path, including after a logged loading error.
        return getModalResult();
    }

    /**
     * Binds Escape anywhere in the focused window to EscapeKeyAction, which closes the dialog with
     * false.
     */
    private void confirm() {
        JRootPane rootPane = getRootPane();
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        rootPane.getActionMap().put("Cancel", new EscapeKeyAction(this));
    }

    /**
     * Refreshes after a change. When the table already reports no rows, verification runs again:
     * status 0 closes as accepted. Any other status refreshes the grid and closes only if it is
     * still empty and the status is not -1; for example, status 2 with an empty grid closes, while
     * -1 keeps the dialog open. With rows left, it only refreshes. The border count is updated in
     * every case.
     */
    private void cancel() {
        if (this.table.getRecordCount() == 0) {
            int status = RecipientVerificationTask.verifyRecipients(this, dataRecord, campaign, dataStore, editable, null);
            if (status == 0) {
                closeDialog(true);
            } else {
                recipientTable.refresh();
                if (this.table.getRecordCount() == 0 && status != -1) {
                    closeDialog(true);
                }
            }
        } else {
            recipientTable.refresh();
        }
        resetInvalidCombos();
    }

    /**
     * Writes the row count into the main panel's border title, adding s only when the count
     * exceeds 1, so 0 and 1 stay singular and 2 is plural.
     */
    private void resetInvalidCombos() {
        int count = table.getRecordCount();
        TitledBorder titledBorder = (TitledBorder) mainPanel.getBorder();
        titledBorder.setTitle(String.format("%d %s%s", count, Trd.getStrApp("destinataire"), (count > 1) ? "s" : ""));
        mainPanel.repaint();
    }

    /**
     * Gives the MobilePhone field, when the structure has one, a mobile-number validator and a
     * translated label, then binds the grid to the query table. It also hides internal columns and
     * sets titles that match the query's flag columns.
     */
    private void setupTable() {
        Data field = table.getStructure().getData("MobilePhone");
        if (field != null) {
            field.setValidator(new DataValidatorMobilePhone(false));
            field.setLibelle(Trd.getStrApp("MobilePhone"));
        }
        recipientTable.setDatasTable(table, Trd.trdDesktopApp().locale());
        recipientTable.hideColonnes("Domaine", "Indice Auto", "Indice Import", "CampClic", "CampSent", "CampRec", "CampRead",
                "ComputerType", "Resend");
        // Incomplet and RedList appear in both queries, so these widths apply in either mode.
        recipientTable.setColonneWidth("Incomplet", 14);
        recipientTable.setColonneWidth("RedList", 14);
        if (withRedList && !campaign.isUtiliseListeContacts()) {
            recipientTable.setTitresColonnes(Trd.getStrApp("ListeRouge"), Trd.getStrApp("Doublon"), Trd.getStrApp("Incomplet"));
        } else {
            recipientTable.setTitresColonnes(Trd.getStrApp("Invalide"), Trd.getStrApp("ListeRouge"), Trd.getStrApp("NPAI"),
                    Trd.getStrApp("Doublon"), Trd.getStrApp("Incomplet"));
        }
        // Multiple intervals let deleteSelected remove several rows in one action.
        recipientTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // MobilePhone cells get their own renderer and editor.
        TableColumn column = recipientTable.getColonne("MobilePhone");
        column.setCellRenderer(new TranslatedCellRenderer());
        column.setCellEditor(new TranslatedCellEditor());
    }
    private BpRollover deleteSelectedButton;
    private BpRollover modifyButton;
    private BpRollover exportButton;
    private BpRollover deleteFilteredButton;
    private BpRollover closeButton;
    /**
     * The four category boxes, whose ticked state confirmDelete reads to build its message and its
     * delete flags.
     */
    private JCheckBox doublonsBox;
    private JCheckBox invalidBox;
    private JCheckBox redListBox;
    private JCheckBox npaiBox;
    /**
     * The grid whose selection drives modifyRecipient and deleteSelected.
     */
    private DataGrid recipientTable;
    private JPanel deletePanel;
    private JScrollPane tableScroll;
    private JPanel mainPanel;

}
