package app.ui;

import Appli.ActionHandler;
import Appli.Application;
import Appli.CampaignLocks;
import Appli.ConnectionMonitor;
import Appli.CounterUpdater;
import Appli.HtmlPageCleaner;
import Appli.TextNormalizer;
import Datas.ContactList;
import Datas.ContactListLink;
import Datas.Data;
import Datas.DataRow;
import Datas.DatasTableSGBD;
import Datas.EmailAccount;
import Datas.Encodage;
import Datas.ExcludedDomain;
import Datas.FollowUpRecord;
import Datas.HardBounce;
import Datas.ImportType;
import Datas.MailSettings;
import Datas.Message2;
import Datas.Parameters;
import Stockage.ConnectionHolder;
import Stockage.ImportDao;
import syslog.LoggerAppli;
import Langues.Trd;
import mail.WebUtils;
import app.util.DesktopUtil;
import app.util.FileUtils;
import app.util.IntUtils;
import app.util.OsType;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.Label;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import obnotia.administration.editors.HTMLEditor;

/**
 * Main campaign window. Its tables stay null until their tab is first shown and are then loaded
 * once. While loading is true, field and combo events neither save nor switch views.
 */
public class CampaignPanel extends ResizableFrame implements ActionListener {    

    private MailSettings mailSettings;
    private MailSettings savedMailSettings;
    private DatasTableSGBD contactsTable;
    private DatasTableSGBD statisticsTable;
    private DatasTableSGBD redListTable;
    private DatasTableSGBD folderRedListTable;
    private DatasTableSGBD bouncesTable;
    /**
     * Null until the recipients tab is first selected; detailTabsChanged tests for null to load it
     * only once.
     */
    private DatasTableSGBD recipientsTable = null;
    private DatasTableSGBD excludedDomainsTable;
    /**
     * Last-modified time of the template HTML file after the latest save, or -1 until a save has
     * happened here.
     */
    private long pageId = -1L;
    private String lastKey = "";
    private String htmlContent;
    CampaignRefresher campaignRefresher;
    private ActionHandler actionHandler;
    private HashMap lastStatsMap;    
      
    ConnectionMonitor appContext;        
    int modeIndex=0;    
    private PropertyChangeListener propertyListener = null;
    private boolean autoRefresh=true;          
    private CampaignLocks dialogGuard;
    private JFXPanel statsChartPanel;
    ChartView chartView;
    private Label chartLabel;
    private JFXPanel summaryPanel;
    private Label summaryLabel;
    CounterUpdater counterUpdater;
    private HistoryView historyView;
    private JLabel campaignNameLabel;
    private JLabel senderLabel;
    private JLabel subjectLabel;
    private JLabel replyToLabel;
    private JTextField subjectField;
    private JLabel listLabel;
    private JLabel urlLabel;
    private JTextField searchField;
    private JTextPane previewPane;                             
    private JLabel statusLabel;
    private JLabel dateLabel;
    private ImageToggleLabel homeButton;
    private ImageToggleLabel contactListsButton;
    private ImageToggleLabel campaignButton;
    private ImageToggleLabel settingsButton;
    private ImageToggleLabel statisticsButton;
    private JComboBox listSelectComboBox;
    private DataTable followUpTable;
    DataTable domainTable;
    DataTable blacklistTable;
    private JTextField filterField;
    private JTextField emailField;            
    private JTextField replyField;
    HTMLEditor htmlEditor;
    private JTextPane htmlTextPane; 
    private JPanel attachmentButtonsPanel; 
    private JComboBox senderBox;
    private JPanel campaignTab;
    private JPanel contactsTab;
    private JPanel redListTab;
    private JPanel followUpTab;
    private JPanel settingsTab;
    private JPanel bouncesTab;
    private JTabbedPane mainTabs;
    private JPanel statisticsTab;
    private JPanel recipientsTab;
    private JTabbedPane detailTabs;
    private JLabel replyLabel;
                    
    /**
     * Adds the new entry through blacklistTable, not bouncesTable.
     */
    final void addHardBounce(MouseEvent event)
    {
        campaignRefresher.getBounceEditor().add(blacklistTable, new HardBounce());
    }
    
    final void exportHardBounces(MouseEvent event)
    {        
        if (Parameters.currentFolder != null)
        {
            ExportDialog.exportHardBounces(this, this.storage);
        }
    }
    
    /**
     * Deletes every hard-bounce row after confirmation. With no open folder, or with an empty
     * table, the "list is empty" message is shown instead.
     */
    final void clearHardBounces(MouseEvent event)
    {
        if (Parameters.currentFolder != null && bouncesTable.count() > 0) 
        {
            if (SwingUtils.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppresionDeTouteLaListeNPAI"))) 
            {
                SwingUtils.setWaitCursor(rootPane);
                this.bouncesTable.deleteAll();
                SwingUtils.setDefaultCursor(rootPane);
                
                refreshBounces();
            }                
        }
        else 
        {
            MessageDialog.showDialog(this, Trd.getStrApp("LaListeEstVide"));
        }
    }
    
    /**
     * Only rows with a positive [Indice Import] came from an import, so undo is offered only when
     * such rows exist.
     */
    final void undoLastImport(MouseEvent event)
    {
        try
        {
            if (storage.getDatabase().count("HardBounces", "[Indice Import] > 0 ")>0)
            {
                if (SwingUtils.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportNPAI")))
                {
                    // Reverts the most recent HardBounces import into bouncesTable, then the view
                    // is refreshed from the database.
                    this.storage.undoImport(bouncesTable, this.storage.getLastImport("HardBounces", (String)null), true, this);
                    
                    refreshBounces();
                }                
            }
            else 
            {
                MessageDialog.showDialog(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }     
    
    final void editHardBounce(MouseEvent event)
    {
        campaignRefresher.getBounceEditor().edit(blacklistTable, new HardBounce());
    }
    
    /**
     * The Delete key takes the same path as the delete button, passing a null event.
     */
    private void domainKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteSelectedDomain(null);
        } 
    }  
    
    /**
     * Null when no campaign is loaded, so callers must check before using the template.
     */
    public Message2 currentTemplate()
    {
        return (this.campaign == null) ? null : this.campaign.getCurrentFolder();
    }
    
    /**
     * Does nothing if no row is selected. The confirmation text is built from that row's Domain
     * value.
     */
    final void deleteSelectedDomain(MouseEvent event)
    {
        DataRow row = this.domainTable.getSelectedData();
        
        if (row != null)
        {
            this.domainTable.deleteWithConfirmation(row, String.format("%s %s ?", Trd.getStrApp("Supprimer"), row.findData("Domain").get()));
        }
    }
    
    final void addExcludedDomain(MouseEvent event)
    {
        this.campaignRefresher.getDomainEditor().add(this.domainTable, new ExcludedDomain());                 
    }
    
    /**
     * The domain view is refreshed only when the import dialog reports success.
     */
    final void importExcludedDomains(MouseEvent event)
    {        
        if (ImportDialog.openImportDialog(this, this.storage, this.campaign.getCurrentFolder(), this.excludedDomainsTable.getTableName(), ImportType.ImportDomainesAExclure)) 
        {
            this.campaignRefresher.refresh();
            this.domainTable.reload();                 
        }
    }
    
    final void exportExcludedDomains(MouseEvent event)
    {
        if (Parameters.currentFolder != null)
        {
            ExportDialog.exportExcludedDomains(this, storage);
        }
    }
    
    /**
     * Opens only on a single right-click, and only if a context menu exists.
     */
    final void showReplyContextMenu(MouseEvent event)
    {
        if (event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
        {
            JPopupMenu menu = this.getContextMenu();
            
            if (menu != null)
            {
                menu.show(replyField, event.getX(), event.getY());
            }
        }
    }
    
    final void clearExcludedDomains(MouseEvent event)
    {
        if (Parameters.currentFolder != null && this.excludedDomainsTable.count() > 0) 
        {
            SwingUtils.setWaitCursor(rootPane);
                
            SwingUtils.setWaitCursor(rootPane); 
            this.excludedDomainsTable.deleteAll();
            SwingUtils.setDefaultCursor(rootPane);
            
            this.campaignRefresher.refresh();
            this.domainTable.reload();
        }
        else
        {
            MessageDialog.showDialog(this, Trd.getStrApp("LaListeEstVide"));
        }
    }
    
    /**
     * Same rule as undoLastImport: undo is offered only if some excluded-domain row has a positive
     * [Indice Import].
     */
    final void undoLastExcludedImport(MouseEvent event)
    {        
        try
        {
            if (this.storage.getDatabase().count("ExcludedDomains", "[Indice Import] > 0 ")>0)
            {
                if (SwingUtils.isAllowed(this, Trd.getStrApp("ConfirmezVousLaSuppressionDuDernierImportDesDomainesAExclure")))
                {
                    this.storage.undoImport(this.excludedDomainsTable, this.storage.getLastImport("ExcludedDomains", (String)null), true, this);
                    
                    this.campaignRefresher.refresh();
                    this.domainTable.reload();
                }
            }
            else 
            {
                MessageDialog.showDialog(this, Trd.getStrApp("IlNYAAucunImportAAnnuler"));
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }    
    
    final void editExcludedDomain(MouseEvent event)
    {
        this.campaignRefresher.getDomainEditor().edit(this.domainTable, new ExcludedDomain());
    }
    
    private void redListKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteRedListEntry(null);
        } 
    }
    
    private void folderRedListKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteDossierRedListEntry(null);
        } 
    }
    
    private void bouncesKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteBounces(null);
        }
    }
    
    /**
     * While sending is disabled, the Delete key leaves statistics alone.
     */
    private void statisticsKeyPressed(KeyEvent event)
    {
        if (!Parameters.isSendDisabled())
        {
            if (event.getKeyCode() == KeyEvent.VK_DELETE)
            {
                this.deleteStatistics((MouseEvent)null);
            }
        }
    }
    
    /**
     * Statistics are loaded on the first visit and refreshed on every visit. The reply field is
     * hidden on the statistics tab. On other tabs it is shown only in email mode.
     */
    private void mainTabsChanged(ChangeEvent event)
    {
        if (mainTabs.getSelectedComponent() == statisticsTab)
        {
            if (statisticsTable == null)
            {
                loadStatistics();
            }
            
            refreshStatistics();
            
            if (replyField.isVisible())
            {
                replyField.setVisible(false);
                replyLabel.setVisible(false);
            }
        }
        else
        {
            if (Parameters.currentFolder != null && Parameters.currentFolder.isEmailMode())
            {
                replyField.setVisible(true);
                replyLabel.setVisible(true);
            }
            
            // The contacts table loads once. The current folder is re-read each time the tab is
            // selected.
            if (mainTabs.getSelectedComponent() == contactsTab)
            {
                if (contactsTable == null)
                {
                    loadContacts();
                }
                
                if (Parameters.currentFolder != null)
                {
                    Parameters.currentFolder.refresh(storage);
                }
            }
        }
    }
    
    private void recipientsKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteSelectedRecipients(null);
        }
    }    
    
    /**
     * With no open campaign, the tab buttons open a campaign instead of switching tabs.
     */
    final void showCampaignTab(MouseEvent event)
    {
        if (Parameters.currentFolder == null)
        {
            openCampaign();
        }
        else
        {
            mainTabs.setSelectedComponent(campaignTab);
            loadCampaignTable(campaignButton);
        }
    }
    
    final void showContactsTab(MouseEvent event)
    {
        if (Parameters.currentFolder == null)
        {
            openCampaign();
        }
        else
        {
            mainTabs.setSelectedComponent(contactsTab);
            loadCampaignTable(recipientsButton);
        }
    }
    
    /**
     * This tab is selected even when no campaign is open, unlike the campaign and contacts
     * buttons.
     */
    final void showStatisticsTab(MouseEvent event)
    {
        mainTabs.setSelectedComponent(statisticsTab);
        loadCampaignTable(statisticsButton);
    }
    
    final void openSettings(MouseEvent event)
    {
        SettingsDialog dialog = new SettingsDialog(this);
        
        try
        {
            if (false)
            {
                throw (SQLException) null;
            }
            
            // Proxy, reply label and visibility are reapplied only when the settings dialog is
            // accepted.
            if (dialog.showDialog())
            {
                applyProxySettings();
                updateReplyLabel();
                updateVisibility();
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }
    
    /**
     * close() runs first so pending edits and window bounds are saved before the application
     * exits.
     */
    final void closeWindow(MouseEvent event)
    {
        close();
        Application.exit();
    }
    
    final void minimizeWindow(MouseEvent event)
    {
        SwingUtils.minimize(this);
    }
    
    final void maximizeWindow(MouseEvent event)
    {
        SwingUtils.maximize(this, true);
    }
    
    final void showHtmlContextMenu(MouseEvent event)
    {
        if (event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
        {
            JPopupMenu menu = this.getContextMenu();
            
            if (menu != null)
            {
                menu.show(htmlTextPane, event.getX(), event.getY());
            }
        }
    }
    
    private void filterKeyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_DELETE)
        {
            this.deleteFilter(null);               
        }            
    }
    
    /**
     * Needs a double-click on a selected row. The follow-up is looked up by its "Indice Suivi"
     * value.
     */
    final void openFollowUp(MouseEvent event)
    {
        if (event.getClickCount() >= 2 && followUpTable.getSelectedRow() != -1)
        {
            try
            {
                if (false)
                {
                    throw (SQLException) null;
                }
                
                int followUpIndex = followUpTable.getSelectedValue("Indice Suivi").getInteger();
                FollowUpRecord record = storage.getFollowUp(followUpIndex);
                new FollowUpDialog(this, storage, record).open(campaign);
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    /**
     * Nothing happens without an open folder or while the dialog guard is locked. The list is
     * inserted only if the editor dialog confirms creation.
     */
    final void addContactList(MouseEvent event)
    {
        if (Parameters.currentFolder != null && !dialogGuard.isLocked(this))
        {
            try
            {
                ContactList list = ContactList.getNew(storage);
                
                if (campaignRefresher.getContactListEditor(storage.getDatabase(), ((Integer) Parameters.currentFolder.ownerId.get()).intValue()).create(list))
                {
                    storage.getDatabase().insert(list);
                    
                    if (Parameters.currentFolder != null && ((Integer) list.ownerId.get()).intValue() == 0
                            || ((Integer) list.ownerId.get()).equals(Parameters.currentFolder.ownerId.get()))
                    {
                        Parameters.currentFolder.recipients.setValueFrom(list.id);
                    }
                    
                    reloadContactLists();
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    final void editContactList(MouseEvent event)
    {
        if (checkListSelected() && Parameters.currentFolder != null && !dialogGuard.isLocked(this))
        {
            try
            {
                ContactList list = (ContactList) storage.getDatabase().findByKey(new Data[]{Parameters.currentFolder.recipients});
                
                if (list != null && campaignRefresher.getContactListEditor(storage.getDatabase(), ((Integer) Parameters.currentFolder.ownerId.get()).intValue()).edit(list))
                {
                    storage.getDatabase().update(list);
                    reloadContactLists();
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    /**
     * A recipients value of -1 means no list is selected, so there is nothing to delete.
     */
    final void deleteContactList(MouseEvent event)
    {
        if (checkListSelected() && Parameters.currentFolder != null && ((Integer) Parameters.currentFolder.recipients.get()).intValue() != -1 && !dialogGuard.isLocked(this))
        {
            try
            {
                ContactList list = (ContactList) storage.getDatabase().findByKey(new Data[]{Parameters.currentFolder.recipients});
                
                if (list != null)
                {
                    int campaignId = Parameters.currentFolder.getCampaignId();
                    ContactListLink link = (ContactListLink) storage.getDatabase()
                            .findFirst(ContactListLink.class,
                            String.format("[ContactListId]=%d and [CampaignId] <> %d", list.id.get(), Integer.valueOf(campaignId)));
                    
                    // The warning is informational only. The user can still confirm deletion in
                    // the next dialog.
                    if (link != null)
                    {
                        MessageDialog.showDialog(this, Trd.getStrApp("AttentionListeUtiliseDansAutreCampagneContinuer"));
                    }
                    
                    if (SwingUtils.isAllowed(this, String.format(Trd.getStrApp("ConfirmezVousLaSuppressionDeLaListe"), list.name.get())))
                    {
                        if (link != null)
                        {
                            // Removes the link rows of every campaign using this list, so no
                            // campaign keeps a reference to the dropped table.
                            storage.getDatabase().execute("delete from [LstContactLst] where [ContactListId]=%d", list.id.get());
                        }
                        
                        // The list's own table is dropped before its ContactList row is deleted.
                        // The folder is then reset to -1, meaning no list.
                        storage.getDatabase().dropTable(list.getTableName());
                        storage.getDatabase().delete(list);
                        Parameters.currentFolder.recipients.setModifiedValue(Integer.valueOf(-1));
                        reloadContactLists();
                    }
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
    
    private void unsubscribeKeyPressed(KeyEvent event)
    {
    }
    
    private void replyActionPerformed(ActionEvent event)
    {
    }
    
    private void htmlSourceFocusLost(FocusEvent event)
    {        
        saveHtmlSource();
    }
    
    private void descriptionFocusLost(FocusEvent event)
    {
        saveCampaignFields();
    }
    
    /**
     * Programmatic changes made during loading are ignored. While the guard is locked, the
     * previous selection is put back; otherwise the new index is remembered for the next revert.
     */
    private void listSelectionChanged(ItemEvent event)
    {
        if (event.getStateChange() == ItemEvent.SELECTED)
        {   
            if (!loading)
            {
                if (this.dialogGuard.isLocked(null))
                {
                    this.listSelectComboBox.setSelectedIndex(lastSelectedIndex);

                    this.dialogGuard.isLocked(this);
                }
                else
                {
                    lastSelectedIndex = this.listSelectComboBox.getSelectedIndex();
                }
            }
        }
    }
    
    private void senderItemChanged(ItemEvent event)
    {
    }
    
    /**
     * The chosen file overwrites the template's HTML path, then the template is reloaded into the
     * editor.
     */
    final void importHtmlFile(MouseEvent event)
    {
        if (currentTemplate() != null)
        {
            String file = SwingUtils.chooseFile(this, 0, null, "HTML", "html", "htm");
        
            if (FileUtils.isFile(file))
            {
                try 
                {                    
                    ShareHelper.copy(file, currentTemplate().getHtmlPath());
                                        
                    this.openTemplate(currentTemplate(), 0);
                    this.showDocument(false);
                } 
                catch (IOException ex) 
                {
                   LoggerAppli.log(ex);
                }
            } 
        }    
    }
      
    final void exportHtmlFile(MouseEvent event)
    {
        if (this.currentTemplate() != null)
        {
            String file = SwingUtils.chooseFile(this, 1, null, "HTML", "html", "htm"); 
        
            // A null file means the chooser was cancelled. An existing target is overwritten only
            // after confirmation.
            if (file != null)
            {
                boolean store = true;
                
                if (FileUtils.isFile(file))
                {
                    store = SwingUtils.isAllowed(this, Trd.getStrAppFormat("Le fichier %s existe déja. Voulez vous l'écraser ?", file));
                }
                
                if (store == true)
                {            
                    try 
                    {                        
                        ShareHelper.copy(currentTemplate().getHtmlPath(), file);                        
                    } 
                    catch (IOException ex) 
                    {
                            LoggerAppli.log(ex);
                    }
                }                
            }
        }        
    }
    
    final void htmlAreaClicked(MouseEvent event)
    {
    }
    
    /**
     * Each detail table loads on first display. Follow-ups are reloaded on every visit while
     * autoRefresh is on.
     */
    private void detailTabsChanged(ChangeEvent event)
    {                
        try 
        {
            if (detailTabs.getSelectedComponent() == recipientsTab)
            {
                 if (this.recipientsTable == null)
                 {                     
                    this.loadRecipients(Parameters.currentFolder);
                 }
            }
            else if (detailTabs.getSelectedComponent() == redListTab)
            {
                if (this.redListTable == null)
                {
                    this.loadRedList();
                }
            }
            else if (detailTabs.getSelectedComponent() == followUpTab)
            {
                if (this.autoRefresh)
                {
                    this.loadFollowUps(Parameters.currentFolder);
                }
            }
            else if (detailTabs.getSelectedComponent() == this.bouncesTab)
            {
                if (bouncesTable == null)
                {
                    loadEmailStatus();
                }
            }
        }
        catch (SQLException ex)
        {
            LoggerAppli.log(ex);
        }
    }    
    
    /**
     * Downloads a page, makes its links absolute so they still resolve from the local copy, and
     * stores it as the template HTML.
     */
    final void importEditorContent(MouseEvent event)
    {
        if (Parameters.currentFolder != null)
        {   
            String address = new UrlImportDialog(this).showDialog();
            
            if (address != null)
            {
                try 
                {
                    SwingUtils.setWaitCursor(rootPane);
                    
                    HtmlPageCleaner cleaner = new HtmlPageCleaner();
                    
                    cleaner.load(address);     
                    cleaner.absolutizeLinks(); 
                    
                    String html = cleaner.toHtml();
                    
                    FileUtils.writeTextAutoEncoding(Parameters.currentFolder.getHtmlPath(), html);
                                      
                    this.openTemplate(currentTemplate(), 0);
                        
                    this.htmlEditor.setContent_(""); 
                    this.showDocument(false);
                } 
                catch (IOException ex) 
                {
                    LoggerAppli.log(ex);
                }
                finally
                {           
                    // Restores the cursor whether or not the download and write succeeded.
                    SwingUtils.setDefaultCursor(rootPane);
                }
            }
        }        
    }
    
    final void importAreaClicked(MouseEvent event)
    {
    }
    
    private void senderFocusLost(FocusEvent event)
    {        
    }
    
    final void titleAreaClicked(MouseEvent event)
    {
    }
    
    private void replyFocusLost(FocusEvent event)
    {        
    }
    
    /**
     * Saves the current HTML before a campaign is opened, because opening may replace the current
     * folder.
     */
    final void saveAndOpenCampaign(MouseEvent event)
    {
        saveHtmlContent();
        openCampaign();
    }
    
    final void showSettingsTab(MouseEvent event)
    {
        if (Parameters.currentFolder == null)
        {
            openCampaign();
        }
        else
        {
            mainTabs.setSelectedComponent(settingsTab);
            loadCampaignTable(settingsButton);
        }
    }
    
    /**
     * Normalization applies only outside email mode.
     */
    private void filterFocusLost(FocusEvent event)
    {
        if (Parameters.currentFolder != null && !Parameters.currentFolder.isEmailMode())
        {
            filterField.setText(TextNormalizer.normalize(filterField.getText()));
        }        
    }
    
    private void dateFocusLost(FocusEvent event)
    {        
    }
    
    private void subjectFocusLost(FocusEvent event)
    {
        this.saveCampaignFields();
    }
    
    /**
     * The URL is normalized before saving, so the stored value is the normalized form.
     */
    private void urlFocusLost(FocusEvent event)
    {
        if (Parameters.currentFolder != null)
        {
            Parameters.currentFolder.url.setModifiedValue(WebUtils.normalizeUrl((String)Parameters.currentFolder.url.get()));
        }

        this.saveCampaignFields();
    }
    
    private void subjectActionPerformed(ActionEvent event)
    {
        this.saveCampaignFields();
    }
    
    private void urlActionPerformed(ActionEvent event)
    {
        this.saveCampaignFields();
    }
    
    private void emailActionPerformed(ActionEvent event)
    {
        this.saveCampaignFields();
    }
    
    private void optionActionPerformed(ActionEvent event)
    {        
    }
    
    /**
     * Fields are saved before the view changes. During loading only the save runs, and
     * saveCampaignFields itself does nothing then.
     */
    private void textModeChanged(ChangeEvent event)
    {
         this.saveCampaignFields();  
         
        if (!loading)
        {
            this.showText();   
        }
    }
    
    private void documentModeChanged(ChangeEvent event)
    {
        this.saveCampaignFields();
                       
        if (!loading)
        {
            this.showDocument(true);
        }                
    }
    
    private void optionChanged(ChangeEvent event)
    {
        this.saveCampaignFields(); 
    }
    
    final void senderAreaClicked(MouseEvent event)
    {
    }
    
    /**
     * The account id and name are copied to the folder only when the selected name matches a known
     * account. The selector is rebound either way.
     */
    private void senderBoxActionPerformed(ActionEvent event)
    {
        if (campaign != null && !ignoreChanges && !loading)
        {
            Message2 folder = campaign.getCurrentFolder();
            
            if (folder != null)
            {
                EmailAccount account = campaign.findAccount((String) senderBox.getSelectedItem());
                
                if (account != null)
                {
                    folder.accountId.setValueFrom(account.id);
                    folder.accountName.setValueFrom(account.name);
                }
            }
            
            rebindSelector();
        }
    }
    
    private void previewFocusLost(FocusEvent event) 
    {        
        
    }
        
    ImportDao storage=null;             
    Parameters campaign;             
    private JPopupMenu contextMenu;
    private MouseListener cellMouseListener;    
    boolean loading=false;             
    private JMenu toolsMenu;    
    private String lastStatus;
    
    public ImportDao getStorage()
    {
        return this.storage;
    }
    
    /**
     * Order matters. Every save writes through storage, so all of them run before storage.close.
     * saveWindowBounds writes into campaign, so it runs before saveParameters persists campaign.
     * The load thread is waited for before the window is torn down.
     */
    public void close()
    {
        SwingUtils.setWaitCursor(rootPane);
        
        // The preview process is destroyed even when no database is open.
        if (previewProcess!=null) 
        {
            previewProcess.destroy();
        }
        
        if (storage != null && storage.getDatabase() != null)
        {                    
            if (this.appContext != null)
            {
                appContext.stop();
            }
            
            this.saveCampaignFields();                        
            this.saveHtmlSource();
            this.saveHtmlContent();            
            this.saveColumns();
            this.waitForLoadThread();
            this.saveWindowBounds();
            
            dialogGuard.release();
            actionHandler.stop();
            
            Parameters.resetCurrent();  
                        
            try
            {
                storage.saveParameters(campaign);
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }

            storage.close(true);    
        }
    }            
    
    private Thread loadThread = null;
    private int lastSelectedIndex;
    private JFXPanel chartPanel;
    private Process previewProcess = null;
    
    /**
     * Writes the current folder's fields to storage, but not while loading, so values filled in
     * programmatically are not written back.
     */
    final void saveCampaignFields()      
    { 
        if (campaign != null && !loading)
        {            
            Message2 folder = campaign.getCurrentFolder();            
        
            if (folder != null)
            {
                try
                {                    
                    // The sender email changes only when the combo has a selection that differs
                    // from the stored value.
                    if (senderBox.getSelectedIndex() != -1 && !((String)folder.senderEmail.get()).equals((String)senderBox.getSelectedItem()))
                    {                
                        folder.senderEmail.setModifiedValue((String)senderBox.getSelectedItem());
                    }
                    
                    this.storage.saveCampaign(folder);
                                                            
                    // Links are rewritten only when the recipients list differs from its backup.
                    // All of this campaign's link rows are deleted and exactly one is inserted, so
                    // the campaign ends with a single link.
                    if (!((Integer)folder.recipients.get()).equals(folder.recipientsBackup.get()))
                    {
                        this.storage.getDatabase().execute("delete from [LstContactLst] where [CampaignId] = %d", Parameters.currentFolder.campaignId.get());                        
                        
                        ContactListLink link = new ContactListLink();
                        
                        link.campaignId.setValueFrom(Parameters.currentFolder.campaignId);
                        link.contactListId.setValueFrom(Parameters.currentFolder.recipients);
                        
                        this.storage.getDatabase().insert(link);                    
                                                    
                        // Commit and backup are updated together, so the next save sees no change
                        // and skips this block.
                        folder.recipients.commit();
                        folder.recipientsBackup.setValueFrom(folder.recipients);
                        
                        this.storage.getDatabase().execute("update [ContactList] set [LastUsed] = %s where [ContactListId]=%d", this.storage.getDatabase().formatDate(new Date()), Parameters.currentFolder.recipients.get());
                    }                
                }
                catch (SQLException ex)
                {
                    LoggerAppli.log(ex);
                }
            }
        }
    }
                
    /**
     * Each stored coordinate and size is clamped to the screen. The top edge starts at 20 on Mac
     * and 0 elsewhere, and the height is capped 30 below the screen height. For example, a stored
     * x of 3000 on a 1920-wide screen gives x = 1920.
     */
    private void restoreWindowBounds()
    {
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        
        this.setBounds(IntUtils.clamp((int)this.campaign.appPosX.get(), 0, s.width), IntUtils.clamp((int)campaign.appPosY.get(), DesktopUtil.getOs() == OsType.Mac ? 20 : 0, s.height), IntUtils.clamp((int)campaign.appWidth.get(), 0, s.width), IntUtils.clamp((int)campaign.appHeight.get(), 0, s.height-30));
        
       SwingUtils.setMaximized(this, (boolean)campaign.appMaximized.get());
              
    }
        
    private void saveWindowBounds()
    {
        if (campaign != null)
        {
            // Bounds are stored only when not maximized, so un-maximizing later restores the
            // normal size. The maximized flag itself is always stored.
            if (!SwingUtils.isMaximized(this))
            {
                Point screenloc = this.getLocationOnScreen();

                campaign.appPosX.setModifiedValue(screenloc.x);
                campaign.appPosY.setModifiedValue(screenloc.y);
                campaign.appWidth.setModifiedValue(this.getWidth());
                campaign.appHeight.setModifiedValue(this.getHeight());
            }     
            
            this.campaign.appMaximized.setModifiedValue(SwingUtils.isMaximized(this));
        }        
    }
                        
    /**
     * Saves the editor HTML to the template file. This happens only when editing is allowed,
     * nothing is loading, the folder is in email mode with HTML on, the file already exists, and
     * the content differs from the last saved copy.
     */
    private void saveHtmlContent()
    {        
        if (this.campaign != null && this.campaign.editHtmlReadOnly.get().equals(false) && !loading)
        {                    
            Message2 folder = this.campaign.getCurrentFolder();

            if (folder != null && folder.isEmailMode() && folder.isHtmlEnabled())
            {
                if (FileUtils.isFile(folder.getHtmlPath()))
                {
                    if (!htmlContent.contentEquals(htmlEditor.getContent()))
                    {
                        try
                        {
                            String htmlContent1 = htmlEditor.getContent();

                            // The DOCTYPE check ignores case, so an existing "<!doctype" is kept
                            // and no second one is added.
                            if (!htmlContent1.toUpperCase().contains("<!DOCTYPE"))
                            {
                                htmlContent1 = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"https://www.w3.org/TR/html4/strict.dtd\">" + htmlContent1;
                            }

                            Encodage encoding = Encodage.detect(htmlContent1, null);

                            // When no encoding can be detected, a UTF-8 meta tag is inserted and
                            // the encoding is set to type 1. The editor receives the changed text
                            // so it matches the file.
                            if (encoding == null)
                            {
                                String ch = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"; //$NON-NLS-1$

                                // Only a bare lowercase "<head>" is matched, so a head tag with
                                // attributes gets a new head block prepended instead.
                                int index = htmlContent1.toLowerCase().indexOf("<head>");

                                if (index == -1)
                                {
                                    htmlContent1 = "<head>" + ch + "</head>" + htmlContent1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                }
                                else
                                {
                                    // 6 is the length of "<head>", so the meta tag goes right
                                    // after the opening tag. For example, index 20 splits at 26.
                                    htmlContent1 = htmlContent1.substring(0, index + 6) + ch + htmlContent1.substring(index + 6);
                                }

                                encoding = new Encodage(1);

                                this.htmlEditor.setContent_(htmlContent1);
                            }

                            // Type 1 is the encoding paired with the UTF-8 meta above. Any other
                            // type gets the euro sign and right single quote replaced by HTML
                            // entities.
                            if (encoding.getType() != 1)
                            {
                                if (htmlContent1.contains("€"))
                                {
                                    htmlContent1 = htmlContent1.replace("€", "&euro;");
                                }

                                if (htmlContent1.contains("’"))
                                {
                                    htmlContent1 = htmlContent1.replace("’", "&rsquo;");
                                }
                            }

                            // The unsubscribe tag is normalized to the capitalized form
                            // "[Balise_Desabonnement]".
                            htmlContent1 = htmlContent1.replace("[Balise_desabonnement]", "[Balise_Desabonnement]");
                            
                            folder.encoding = encoding;
                            
                            String nomFichier = ""; 
                            
                            // Rotating backups: take the first free slot among six and free the next one
                            for (int i=0; i<6; i++)
                            {
                                // Example: if _0 to _2 exist and _3 is free, the copy goes to _3
                                // and _4 is deleted, so the next save finds _4 free.
                                nomFichier = folder.getHtmlPath()+"_"+String.valueOf(i)+".bak";
                                
                                if (!FileUtils.isFile(nomFichier))
                                {
                                    String nomFichier_supprimer=folder.getHtmlPath()+"_"+String.valueOf((i+1)%6)+".bak";
                                    
                                    if (FileUtils.isFile(nomFichier_supprimer))
                                    {
                                        FileUtils.deleteFile(nomFichier_supprimer);
                                    }
                                    
                                    break;
                                }                                
                            }
                            
                            // If all six slots exist, nomFichier is left at the _5 slot, and that
                            // backup is overwritten.
                            if (FileUtils.isFile(folder.getHtmlPath()) && nomFichier!=null)
                            {
                                FileUtils.copyFile(folder.getHtmlPath(), nomFichier);                                
                            }      
                            
                            FileUtils.makeDirectories(FileUtils.getParentDirectory(folder.getHtmlPath()));
                            
                            FileUtils.writeTextAutoEncoding(folder.getHtmlPath(), htmlContent1);
                            
                            // The file's modification time is recorded after the write, so it
                            // reflects this save.
                            pageId = FileUtils.getLastModified(folder.getHtmlPath());  
                                                        
                            if (Parameters.currentFolder != null)
                            {
                                Parameters.currentFolder.refresh(this.storage);
                            }
                                                        
                            this.openTemplate(folder, 0);  
                            
                            // htmlContent is updated only after a successful write. If an
                            // IOException occurs, the content still differs and the next call
                            // tries again.
                            htmlContent = htmlContent1;                                                                                  
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(CampaignPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }  
        
    /**
     * Does nothing unless the folder allows HTML editing. Any running load finishes before a new
     * one starts, so only one load thread is active at a time.
     */
    public void openTemplate(Message2 _folder, int contentType)
    {
        if (_folder.hasHtmlEdit())
        {
            waitForLoadThread();
            
            loadThread = new RecordLoadThread(this, _folder, contentType);
            
            loadThread.start();
        }        
    }   
    int selectedRow = -1;
    private ImageToggleLabel recipientsButton;
    /**
     * When true, sender combo events are not copied into the folder.
     */
    private boolean ignoreChanges = false;    
    static ConnectionHolder connection;    
        
}
