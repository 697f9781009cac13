package IHM;

import Appli.CampaignLocks;
import Appli.FileDownloadTask;
import Appli.InterProcessRequest;
import Appli.MessageChecker;
import Appli.RecipientVerificationTask;
import Appli.SchemaUpdateTask;
import Datas.Data;
import Datas.DataBindingGroup;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Destinataire;
import Datas.Encodage;
import Datas.GeneralParams;
import Datas.HtmlMessage;
import Datas.Message2;
import Datas.MessageTemplates;
import Datas.Parameters;
import syslog.LoggerAppli;
import Stockage.ConnectionHolder;
import Stockage.DatabaseConfigSet;
import Stockage.ImportDao;
import Langues.Trd;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.text.Text;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import obnotia.administration.editors.HTMLEditor;
import app.util.BackgroundTask;
import app.util.FileUtils;
import app.util.StringUtil;
import app.util.ZipUtils;

public class MessageEditor extends BasePanel implements ActionListener {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    /**
     * A Database Access Object to access the current database
     */
    ImportDao storage = null;
    Parameters campaign;

    private DataBindingGroup formBindings;
    // Tables
    private DatasTableSGBD mainTable;
    DatasTableSGBD campaignTable2;
    private DatasTableSGBD recipientTable;
    private DatasTableSGBD attachmentsTable2;
    private DatasTableSGBD redListSource;
    private DatasTableSGBD linksTable;
    private DatasTableSGBD bouncesSource;
    private DatasTableSGBD domainsTable = null;
    private DatasTableSGBD domainsTable2;
    private DatasTableSGBD filtersTable;
    private long pageId = -1;
    private String currentFile = "";
    private String htmlSourceSnapshot;

    EditorFactory campaignRefresher;

    /**
     * Contextual (popup) menus
     */
    private JMenu insertFieldMenu;
    private JMenu fileMenu;
    private JMenu editMenu;
    private JPopupMenu rowPopup;
    private JPopupMenu contextMenu;
    private JPopupMenu lastSelectedContact;
    private HashMap lastStatsMap;
    private JMenu toolsMenu;
    /**
     * Set to true when updating internal variables which cause events to be
     * fired
     */
    private boolean ignoreChanges = false;
    private int lastSelectedIndex;

    /**
     * JavaFx chart
     */
    private JFXPanel chartPanel;
    private BarChart statsChart;
    private Process previewProcess = null;
    int modeIndex = 0;
    private PropertyChangeListener propertyListener = null;
    private CampaignLocks dialogGuard;
    private JFXPanel htmlHostPanel;
    ToolbarPanel editorController;
    private Label statusLabel;
    private JFXPanel previewHostPanel;
    private Label editLabel;
    InterProcessRequest recordLoader;
    private EmailValidator importer;
    static ConnectionHolder connection;
    private JLabel htmlFileLabel;
    private JLabel countLabel2;
    private JLabel dateLabel;
    private JTextField emailField;
    private JTextPane previewPane;
    private ActionButton htmlEditorOpenButton;
    private ActionButton settingsButton;
    private ActionButton reissueButton;
    private ActionButton txtSelectButton;
    private ActionButton openCampaignButton;
    private ActionButton htmlSelectButton;
    private ActionButton recipientsButton;
    private ActionButton sendButton;
    private ActionButton listTemplateE;
    private ActionButton detailDeleteButton;
    private JCheckBox messageTextCheckBox;
    private JCheckBox bounceCheckBox;
    private DataTable campaignTable;
    DataTable columnsSelector;
    DataTable campaignPane;
    DataTable previewTable;
    DataTable filtersTable2;
    DataTable globalTable;
    DataTable folderTable;
    DataTable blacklistTable;
    private DataTable fieldsTable;
    private JTextField nameField;
    private JTextField replyField;
    HTMLEditor htmlEditor;
    private JTextPane htmlTextPane;
    private JPanel attachmentPreviewPanel;
    private JPanel listButtonsPanel;
    private JPanel folderSearchPanel;
    private JComboBox senderBox;
    private JPanel bodyPanel;
    private JPanel domainsPanel;
    private JPanel centerPanel;
    private JPanel folderListPanel;
    private JPanel bottomPanel;
    private JTabbedPane detailTabs;
    private JLabel companyLabel;
    //</editor-fold>

    public JPanel getLeftPanel() {
        return domainsPanel;
    }

    public JPanel getCenterPanel() {
        return centerPanel;
    }

    public JPanel getRightPanel() {
        return folderListPanel;
    }

    public JPanel getBottomPanel() {
        return bottomPanel;
    }

    private void saveHtmlSource() {
        if (campaign != null) {
            Message2 message = campaign.getCurrentFolder();
            // Writes the text source only when the pane is visible and its text differs from the
            // last saved snapshot. The snapshot is refreshed after a successful write, so repeated
            // calls do not rewrite an unchanged file.
            if (message != null && message.isTxtEnabled() && htmlTextPane.isVisible() && !htmlSourceSnapshot.contentEquals(htmlTextPane.getText())) {
                try {
                    FileUtils.writeTextWithEncoding(message.getTxtPath(), htmlTextPane.getText(), new Encodage("utf-8"));
                    htmlSourceSnapshot = htmlTextPane.getText();
                    if (Parameters.currentFolder != null) {
                        Parameters.currentFolder.reload(storage);
                    }
                    // Reopens the message after the file is written, so the editor shows what is
                    // now on disk. On an IOException the snapshot keeps its old value and the save
                    // is retried on the next call.
                    openTemplate(message, 1);
                } catch (IOException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public DatasTableSGBD getSelectedRecipients() {
        return campaignTable2;
    }

    public JTabbedPane getTabbedPane() {
        return detailTabs;
    }

    void clearFilter() {
        // Passing null for both column and text runs the filter step with no condition.
        applyFilter((String) null, (String) null);
    }

    void applyFilter(String filterColumn, String filterText) {
        Message2 message = campaign.getCurrentFolder();
        if (message != null) {
            try {
                // The previous recipient table and the test table are closed before filtering, so
                // no stale result stays open alongside the new one.
                if (campaignTable2 != null) {
                    campaignTable2.close();
                    campaignTable2 = null;
                }
                clearTestTable();
                // Filtering runs only if the message has a recipient table, that table exists in
                // the database, or the campaign is set to always filter. Otherwise only the tables
                // are reloaded.
                if (message.hasRecipientTable() || storage.getDatabase().tableExists(message.getRecipientTable(false)) || (Boolean) campaign.filterAlways.get()) {
                    if (storage.filterRecipients(campaign, message, filterColumn, filterText)) {
                        Platform.runLater(new FilterRefreshTask(this));

                    }
                }
                loadCampaignTable(message);
                loadFilters(message);

            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

        rebuildContextMenus();
    }

    JPanel getBodyPanel() {
        return bodyPanel;
    }

    DatasTableSGBD getLinksTable() {
        return domainsTable2;
    }

    /**
     * A fresh field popup is built on every call. The three menus built last time are removed
     * before new ones are added, and on the first call insertFieldMenu is null so nothing is
     * removed.
     */
    private void rebuildContextMenus() {
        lastSelectedContact = new JPopupMenu();
        if (insertFieldMenu != null) {
            rowPopup.remove(insertFieldMenu);
            contextMenu.remove(fileMenu);
            toolsMenu.remove(editMenu);
        }
        insertFieldMenu = buildInsertFieldMenu(lastSelectedContact);
        // Separate JMenu instances are needed because a Swing component can have only one parent.
        fileMenu = buildInsertFieldMenu(null);
        editMenu = buildInsertFieldMenu(null);
        rowPopup.add(insertFieldMenu);
        contextMenu.add(fileMenu);
        toolsMenu.add(editMenu);
        // The datas context menu is set on the JavaFX thread, since editorController belongs to
        // the JavaFX scene.
        Platform.runLater(
                new Runnable() {

                    @Override
                    public void run() {
                        if (editorController != null) {
                            editorController.setContextMenu(createDatasContextMenu());
                        }
                    }
                }
        );
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The exact class comparison means only plain JMenuItem sources insert a tag. Subclasses
        // such as checkbox or radio menu items are ignored.
        if (event.getSource().getClass() == JMenuItem.class) {
            JMenuItem source = (JMenuItem) event.getSource();
            String tag = "[" + source.getText() + "]";
            // Items of a JMenu sit in that menu's own popup. So only items added straight into
            // lastSelectedContact match this test, and every other item inserts into the HTML
            // editor.
            JPopupMenu parent = (JPopupMenu) source.getParent();
            if (parent == lastSelectedContact) {
                try {
                    JTextComponent invoker = (JTextComponent) parent.getInvoker();
                    // The tag "[field name]" goes in at the caret of the text component that
                    // opened the popup. A bad caret position is ignored and nothing is inserted.
                    invoker.getDocument().insertString(invoker.getCaretPosition(), tag, null);
                } catch (BadLocationException ex) {
                }
            } else {
                htmlEditor.insertContent(tag);
            }
        }
    }

    public static HashMap getVisibleColumnNames(DataTable table) {
        HashMap map = new HashMap();
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (table.getTableColumn(column).getWidth() > 0) {
                String columnName = table.getColumnName(column);
                map.put(columnName, Trd.getStrApp(columnName));
            }
        }
        return map;
    }

    Parameters getCampaign() {
        return campaign;
    }

    public CampaignLocks getController() {
        return dialogGuard;
    }

    /**
     * Builds the HTML preview. Every unsubscribe tag variant becomes an anchor with an empty href,
     * the online-view tag is expanded through buildLinkFull, and the send-to-a-friend tags become
     * anchors. Recipient fields are replaced last.
     */
    private String personalizeWithLinks(Destinataire destinataire, String text) {
        String result = text;
        Message2 message = campaign.getCurrentFolder();
        if (message != null) {
            // Personnalisation de la balise de désabonnement
            String unsubscribeTag = String.format("<a href=\"\">%s</a>", message.unsubscribeHtmlTag.get());
            String replaced = result.replace("[Balise_Desabonnement]", unsubscribeTag).replace("[Balise_desabonnement]", unsubscribeTag).replace("[Remove_Tag]", unsubscribeTag).replace("[Balise_Desabonnement_Dossier]", unsubscribeTag).replace("[Remove_Folder_Tag]", unsubscribeTag);
            StringBuilder builder = new StringBuilder(replaced);
            String empty = "";
            // buildLinkFull writes into builder, so replaced is taken from builder only when the
            // online-view tag is present.
            if (HtmlMessage.containsEmailOnlineTag(replaced)) {
                MessageTemplates.buildLinkFull(MessageTemplates.parseTags(replaced, true), null, null, destinataire == null ? null : destinataire.id.getInteger(), destinataire, builder, empty, (String) message.visuMailWebTxt.get(), true, -2);
                replaced = builder.toString();
            }
            // Personnalisation de la balise d'envoi à un ami
            String friendTag = String.format("<a href=\"\">%s</a>", message.sendToFriendTag.get());
            result = replaced.replace("[Balise_Envoyer_A_Un_Ami]", friendTag).replace("[Sent_To_A_Friend_Tag]", friendTag);
        }
        return MessageTemplates.replaceTags(destinataire, result);
    }

    /**
     * This is the plain-text twin of personalizeWithLinks. The tags are replaced with the bare
     * label text instead of an anchor.
     */
    private String personalizeWithPlainLinks(Destinataire destinataire, String text) {
        String result = text;
        Message2 message = campaign.getCurrentFolder();
        if (message != null) {
            // Personnalisation de la balise de désabonnement
            String unsubscribeTag = String.format("%s", message.unsubscribeHtmlTag.get());
            String replaced = result.replace("[Balise_Desabonnement]", unsubscribeTag).replace("[Balise_desabonnement]", unsubscribeTag).replace("[Remove_Tag]", unsubscribeTag).replace("[Balise_Desabonnement_Dossier]", unsubscribeTag).replace("[Remove_Folder_Tag]", unsubscribeTag);
            StringBuilder builder = new StringBuilder(replaced);
            String empty = "";
            if (HtmlMessage.containsEmailOnlineTag(replaced)) {
                MessageTemplates.buildLinkFull(MessageTemplates.parseTags(replaced, true), null, null, destinataire == null ? null : (Integer) destinataire.id.get(), destinataire, builder, empty, (String) message.visuMailWebTxt.get(), true, -2);
                replaced = builder.toString();
            }
            // Personnalisation de la balise d'envoi à un ami
            String friendTag = String.format("%s", message.sendToFriendTag.get());
            result = replaced.replace("[Balise_Envoyer_A_Un_Ami]", friendTag).replace("[Sent_To_A_Friend_Tag]", friendTag);
        }
        return MessageTemplates.replaceTags(destinataire, result);
    }

    private String personalizeText(Destinataire destinataire, String text) {
        String result = text;
        campaign.getCurrentFolder();
        return MessageTemplates.replaceTags(destinataire, result);
    }

    private void updateVisibility() {
        if (campaign != null) {
            // The external editor button shows only when an editor path is set.
            htmlEditorOpenButton.setVisible(!StringUtil.isEmptyOrNull((String) campaign.externalEditorPath.get()));
            htmlEditor.setEnabled(!(Boolean) campaign.editorLocked.get());
            htmlSelectButton.setVisible(campaign.showFileSelectors.getBoolean());
            htmlFileLabel.setVisible(campaign.showFileSelectors.getBoolean());
            txtSelectButton.setVisible(campaign.showFileSelectors.getBoolean());
            countLabel2.setVisible(campaign.showFileSelectors.getBoolean());
            // When sending is disabled, every control that leads to sending or campaign setup is
            // hidden. They are never made visible again here.
            if (Parameters.isSendDisabled()) {
                openCampaignButton.setVisible(false);
                replyField.setVisible(false);
                settingsButton.setVisible(false);
                companyLabel.setVisible(false);
                listTemplateE.setVisible(false);
                detailDeleteButton.setVisible(false);
                reissueButton.setVisible(false);
                recipientsButton.setVisible(false);
                sendButton.setVisible(false);
            }
        }
    }

    private void reloadRecipientFields() {
        if (campaign != null) {
            campaign.loadSenders(storage, Parameters.currentFolder);
            // ignoreChanges is raised while the sender list is refilled, so listeners can skip the
            // events the refill fires. The current selection is passed back in to keep it.
            ignoreChanges = true;
            ComponentUtils.fillSortedComboBoxSelected(senderBox, (String[]) campaign.getSenders().keySet().toArray(new String[0]), senderBox.getSelectedItem());
            ignoreChanges = false;
        }
    }

    public void refreshBlacklistTable() {
        if (blacklistTable != null) {
            blacklistTable.refresh();
        }
        this.campaignRefresher.updateBlacklist(storage.getDatabase());
    }

    public void refreshFolderTable() {
        if (folderTable != null) {
            folderTable.refresh();
        }
        this.campaignRefresher.updateFolders(storage.getDatabase());
    }

    public void refreshGlobalTable() {
        if (globalTable != null) {
            globalTable.refresh();
        }
        this.campaignRefresher.updateGlobal(redListSource, storage.getDatabase());
    }

    public void refreshCampaignTable() {
        if (campaignTable != null) {
            campaignTable.refresh();
        }
    }

    public void refreshColumnsSelector() {
        if (columnsSelector != null) {
            columnsSelector.refresh();
        }
    }

    public JPopupMenu getFieldPopupMenu() {
        return lastSelectedContact;
    }

    final void updateStatsChart() {
        if (!columnsSelector.isLoading()) {
            HashMap statsMap = columnsSelector.getSelectedRecords();
            if (statsMap != null && statsMap.size() > 0) {
                boolean update = false;
                // The bars are recomputed only when the selected records differ from the last
                // drawn set, so repeated calls with the same selection do nothing.
                if (lastStatsMap == null) {
                    update = true;
                } else if (!lastStatsMap.equals(statsMap)) {
                    update = true;
                }
                if (update) {
                    // Totals are summed over every selected record. Bounces count hard and soft
                    // together and are subtracted from sent for the second bar.
                    int sent = 0;
                    int bounces = 0;
                    int read = 0;
                    int clicks = 0;
                    int unsubscribed = 0;
                    Iterator<Datas_2> iterator = statsMap.values().iterator();
                    while (iterator.hasNext()) {
                        Datas_2 datas_ = iterator.next();
                        sent += datas_.getField("Nb Sent").getInteger();
                        bounces += datas_.getField("HardBounces").getInteger() + datas_.getField("SoftBounces").getInteger();
                        read += datas_.getField("Nb Read").getInteger();
                        clicks += datas_.getField("RecipientsClic").getInteger();
                        unsubscribed += datas_.getField("Nb Desabonnement").getInteger();
                    }
                    Integer integer = sent;
                    Integer integer1 = sent - bounces;
                    Integer integer2 = read;
                    Integer integer3 = clicks;
                    Integer integer4 = unsubscribed;
                    // Leaves 20% headroom above the sent count, which sets the axis top. With
                    // nothing sent, yValue, the tick unit and the upper bound are all 0.
                    final double yValue = (integer).floatValue() * 1.2;
                    int wait = 0;
                    // The chart is built on the JavaFX thread, so this waits for it up to 20 × 100
                    // ms, about two seconds, and blocks the calling thread meanwhile. If it is
                    // still missing, the bars are skipped but lastStatsMap is still recorded.
                    while (statsChart == null && wait++ < 20) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(MessageEditor.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if (statsChart != null) {
                        NumberAxis yAxis = (NumberAxis) statsChart.getYAxis();

                        // Finds the power of ten just below yValue so ticks fall on round steps.
                        // For example, 4500 sent gives yValue 5400 and a divisor of 1000. The tick
                        // is then (5400 - 400) / 5 = 1000, and the upper bound is 5400.
                        double divisor = 1, rest = yValue;
                        while (rest > 10) {
                            divisor *= 10;
                            rest /= 10;
                        }
                        yAxis.setTickUnit((yValue - (yValue % divisor)) / 5);
                        yAxis.setUpperBound(yValue);
                        XYChart.Series series = (XYChart.Series) statsChart.getData().get(0);
                        ((XYChart.Data) series.getData().get(0)).setYValue(integer);
                        ((XYChart.Data) series.getData().get(0)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(1)).setYValue(integer1);
                        ((XYChart.Data) series.getData().get(1)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(2)).setYValue(integer2);
                        ((XYChart.Data) series.getData().get(2)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(3)).setYValue(integer3);
                        ((XYChart.Data) series.getData().get(3)).setExtraValue((double) integer.intValue());
                        ((XYChart.Data) series.getData().get(4)).setYValue(integer4);
                        ((XYChart.Data) series.getData().get(4)).setExtraValue((double) integer.intValue());
                    }
                    lastStatsMap = statsMap;
                }
            } else {
                // With no selection, all five bars drop to zero. lastStatsMap is cleared so the
                // next non-empty selection always redraws.
                if (statsChart.getData() != null && statsChart.getData().size() > 0) {
                    XYChart.Series series = (XYChart.Series) statsChart.getData().get(0);
                    ((XYChart.Data) series.getData().get(0)).setYValue(0);
                    ((XYChart.Data) series.getData().get(0)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(1)).setYValue(0);
                    ((XYChart.Data) series.getData().get(1)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(2)).setYValue(0);
                    ((XYChart.Data) series.getData().get(2)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(3)).setYValue(0);
                    ((XYChart.Data) series.getData().get(3)).setExtraValue(0.0);
                    ((XYChart.Data) series.getData().get(4)).setYValue(0);
                    ((XYChart.Data) series.getData().get(4)).setExtraValue(0.0);
                }
                lastStatsMap = null;
            }
        }
    }

    private void setBarFill(final Node node, final String color) {
        if (node != null) {
            final String style = "-fx-bar-fill: " + color + ";";
            node.setStyle(style);
        }
    }

    private void attachBarLabel(final XYChart.Data data) {
        final Node node = data.getNode();
        final Text text = new Text(data.getYValue() + "");
        node.parentProperty().addListener(new TextNodeAttacher(this, text));
        node.boundsInParentProperty().addListener(new ChartLabelUpdater(this, data, text));
    }

    /**
     * In test mode only the checker runs, inside a progress dialog. For a real send, any recipient
     * that fails verification opens the import wizard. The send goes ahead only if the wizard is
     * confirmed, and the tables are reloaded either way.
     */
    private boolean sendCampaign(boolean test) {
        boolean result = false;
        try {
            MessageChecker checker = new MessageChecker(Parameters.currentFolder, storage, campaignTable2, test);
            checker.prepare();
            if (test) {
                result = new TaskProgressDialog(this, new BackgroundTask[]{checker}).execute();
            } else {
                int failedCount = RecipientVerificationTask.verifyRecipients(this, campaignTable2.getDestinataire(), Parameters.currentFolder, storage, false, checker);
                if (failedCount > 0) {
                    if (new ListImportWizard(this, campaignTable2.getDestinataire(), campaign, storage, Parameters.currentFolder, false, true).showDialog()) {
                        failedCount = 0;
                    }
                    reloadTables();
                }
                if (failedCount == 0) {
                    result = true;
                }
            }
            // Checker errors are deduplicated and shown. Any remaining error cancels the send,
            // even after the earlier steps passed.
            if (result) {
                List list = new ArrayList();
                this.addMissingItems(list, checker.getErrors());
                if (list.size() > 0) {
                    new MissingItemsDialog(this, list).setVisible(true);
                    result = false;
                }
            }
        } catch (IOException | SQLException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }
        return result;
    }

    /**
     * Content and fields are saved before validation so that the checker and sender read the
     * stored state. For a disabled folder, only the subject is trimmed.
     */
    private void sendTest(boolean test) {
        if (Parameters.currentFolder != null) {
            try {
                if (Parameters.currentFolder.isEnabled()) {
                    saveHtmlContent();
                } else {
                    Parameters.currentFolder.subject.set(((String) Parameters.currentFolder.subject.get()).trim());
                }
                saveCampaignFields();
                campaign.saveTo(storage);
                if (this.formBindings.validate()) {
                    Message2 message = this.currentTemplate();
                    if (message != null) {
                        storage.getDatabase().saveMessage(message);
                        if (sendCampaign(test)) {
                            if (test) {
                                // Without a recipient table, a test send goes to a single
                                // placeholder recipient built from "test", addressed to the
                                // folder's test address.
                                new TestSendController(this, Parameters.currentFolder, campaignTable2 == null ? new Destinataire("test") : campaignTable2.getDestinataire(), storage, (String) Parameters.currentFolder.testAddress.get()).send(campaign);
                            } else {
                                new MessageSender(this, campaign, storage).send(campaignTable2.getDestinataire());
                            }
                        }
                        campaignTable.refresh();
                        if (recordLoader != null) {
                            recordLoader.setActive(false);
                        }
                    }
                }
            } catch (SQLException | IOException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    public void triggerAction() {
        this.actionMouseClicked(null);
    }

    /**
     * Appends only items not already in target and keeps their first-seen order. The cost is
     * quadratic in list size.
     */
    private void addMissingItems(List target, List source) {
        for (String item : (List<String>) source) {
            if (target.indexOf(item) == -1) {
                target.add(item);
            }
        }
    }

    /**
     * Lists the recipient fields minus the internal and tracking columns, sorted
     * case-insensitively. When a popup is given, the same items are also added directly to it, and
     * those entries insert at the caret. The four tag items are always present, even with no
     * current folder or recipient table.
     */
    private JMenu buildInsertFieldMenu(JPopupMenu menu) {
        JMenu menu1 = new JMenu(Trd.getStrApp("InsererUnChamp"));
        if (campaign.getCurrentFolder() != null && campaignTable2 != null) {
            Datas_2 datasStructureCopy = campaignTable2.getDestinataire().getDatasStructureCopy();
            datasStructureCopy.removeFields("Indice Auto", "Indice Import", "Domaine", "CampSent", "CampRec", "CampRead", "CampClic", "ComputerType", "Resend");
            List list = new ArrayList();
            for (Data data : (Iterable<Data>) datasStructureCopy) {
                list.add(data.getName());
            }
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
            for (String item : (List<String>) list) {
                menu1.add(item).addActionListener(this);
                if (menu != null) {
                    menu.add(item).addActionListener(this);
                }
            }
            menu1.addSeparator();
        }
        menu1.add(Trd.getStrApp("BaliseDesabonnement")).addActionListener(this);
        menu1.add(Trd.getStrApp("BaliseDesabonnementDossier")).addActionListener(this);
        menu1.add(Trd.getStrApp("BaliseMessageEnLigne")).addActionListener(this);
        menu1.add(Trd.getStrApp("BaliseEnvoyerAUnAmi")).addActionListener(this);
        return menu1;
    }

    protected void downloadTemplates() {
        if (campaign != null) {
            // Templates are fetched only when the models directory does not exist. The directory
            // is created before the download, so a failed download leaves it empty and later calls
            // will not try again.
            String modelsPath = campaign.getMessagesPath() + Trd.getStrApp("RepModeles") + File.separator;
            if (!FileUtils.isDirectory2(modelsPath)) {
                FileUtils.makeDirectories(modelsPath);
                try {
                    String tempFileName = FileUtils.createTempFileName();
                    if (FileDownloadTask.fetchFile(this, Trd.getStrApp("MiseAJourM4U"), "https://templates.example/files/templatesV1" + Trd.trdDesktopApp().langue().toLowerCase() + ".zip", tempFileName)) {
                        ZipUtils.unzip(tempFileName, modelsPath, true, false);
                    }
                    // The temp file is deleted whether or not the fetch succeeded, but not when an
                    // exception is thrown.
                    FileUtils.deleteFile(tempFileName);
                } catch (Exception ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    /**
     * The stored version string is brought up to date first, and a failure there is only logged.
     * The schema update runs when the stored schema version is older, or always in test mode.
     */
    public void checkDatabase(boolean test) throws SQLException {
        if (storage != null && storage.getDatabase() != null && campaign != null) {
            // Mettre à jour la page de paramètres généraux
            if (!((String) campaign.settings.version.get()).equals(GeneralParams.getVersionString())) {
                campaign.settings.version.set(GeneralParams.getVersionString());
                try {
                    storage.getDatabase().saveSettings(campaign.settings);
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }

            // Mettre à jour le schéma SQL
            if ((Integer) campaign.settings.schemaVersion.get() < GeneralParams.getSchemaVersion() || test) {
                // Storage is closed before the schema task runs and reopened afterwards, so the
                // task works with no connection held here. Email migration is skipped in test
                // mode.
                storage.close();
                BackgroundTask task = new SchemaUpdateTask(storage, test);
                task.prepare();
                new TaskProgressDialog(this, false, new BackgroundTask[]{task}).execute();
                openStorage(false);
                if (!test) {
                    migrateEmailDatabase();
                }
            }
        }
    }

    /**
     * A static connection, when set, takes precedence. Otherwise each configured connection opens
     * a new ImportDao in turn, and the last one wins. The result is false only when no
     * configuration exists.
     */
    public Boolean openStorage(boolean test) throws SQLException {
        boolean result = false;
        if (connection != null) {
            storage = new ImportDao(connection, true);
            result = true;
        } else {
            DatabaseConfigSet configSet = new DatabaseConfigSet(Parameters.getConfigSgbdPath(), test, false);
            Iterator iterator = configSet.iterator();
            while (iterator.hasNext()) {
                ConnectionHolder connection = (ConnectionHolder) iterator.next();
                storage = new ImportDao(connection, true);
                result = true;
            }
        }
        return result;
    }

    // ------------------------------ Tableau Test --------------------------

    private void clearTestTable() {
        if (recipientTable != null) {
            recipientTable.close();
            recipientTable = null;
        }
        previewTable.setModel(new DefaultTableModel());
        previewTable.setEnabled(false);
    }

    private void clearFiltersTable() {
        if (filtersTable != null) {
            filtersTable.close();
            filtersTable = null;
        }
        filtersTable2.setModel(new DefaultTableModel());
    }

    private void clearRecipientTable() {
        if (campaignTable2 != null) {
            campaignTable2.close();
            campaignTable2 = null;
        }
        campaignPane.reset();
        campaignPane.setModel(new DefaultTableModel());
        campaignPane.setEnabled(false);
        nameField.setEnabled(false);
    }

    final void clearFieldsTable() {
        if (domainsTable != null) {
            domainsTable.close();
            domainsTable = null;
        }
        fieldsTable.setModel(new DefaultTableModel());
    }

    /**
     * Mets à jour l'affichage du corps du message,de l'expéditeur, de l'objet
     */
    private void updatePreviews() {
        // The selected preview row is copied onto a fresh recipient built from the test table's
        // structure. With no selection, tags are replaced with a null recipient.
        String text;
        Datas_2 datas_ = previewTable.getSelectedRecord();
        Destinataire destinataire;
        if (datas_ != null) {
            destinataire = new Destinataire(recipientTable.getDestinataire());
            destinataire.fill(datas_);
        } else {
            destinataire = null;
        }
        text = MessageTemplates.replaceTags(destinataire, (String) Parameters.currentFolder.emailTemplate.get());
        if (Parameters.currentFolder != null && Parameters.currentFolder.isEnabled()) {
            emailField.setText(text);
        } else {
            emailField.setText("");
            // When the folder is disabled, the HTML preview is blanked as well as the email field.
            importer.display("", "");
        }

        // Mettre à jour l'aperçu
        if (Parameters.currentFolder != null) {
            if ((Boolean) Parameters.currentFolder.htmlPreview.get()) {
                importer.display(personalizeWithLinks(destinataire, htmlEditor.getContent()), Parameters.currentFolder.getBasePath());
            }
            if ((Boolean) Parameters.currentFolder.textPreview.get()) {
                previewPane.setText(personalizeWithPlainLinks(destinataire, htmlTextPane.getText()));
            }
            if ((Boolean) Parameters.currentFolder.editorPreview.get() && editLabel != null) {
                // The lambda can use destinataire because it is assigned exactly once on each
                // branch, which makes it effectively final.
                Platform.runLater(() -> {
                    editLabel.setText(personalizeText(destinataire, editorController.getText()));
                });
            }
        }
    }

}
