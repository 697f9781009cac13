/*
 * Shows the folders and their campaigns as a tree read from the database. It lets the user add,
 * rename and delete folders, and create, rename, copy, delete or open campaigns. The constructor
 * builds the widgets, then init fills the tree. Popup items, toolbar buttons, mouse clicks and
 * keys go through the listener classes to the on* methods and then to the private handlers. Each
 * handler edits through a dialog, writes to storage, then changes the affected tree node in place
 * instead of reloading the tree. The depth of the lead selection returned by confirm() decides
 * which actions updateMenuState and showPopupMenu offer. A caller calls showDialog and then reads
 * getSelectedMessage.
 */
package IHM;

import Langues.Trd;

import Com.ComM4UClientWS;
import Datas.Campagne;
import Datas.Data;
import Datas.Datas_2;
import Datas.Dossier;
import Datas.ParamsAppliM4UClient;
import Lib.DateTimeFct;
import Lib.FileFct;
import Lib.StringFct;
import Stockage.ImportDao;
import syslog.LoggerAppli;
import app.ui.CampaignPanel;
import app.ui.CreateCampaignListener;
import app.ui.DeleteCampaignListener;
import app.ui.DeleteFolderListener;
import app.ui.DialogCache;
import app.ui.FolderActionListener;
import app.ui.OpenCampaignListener;
import app.ui.RenameCampaignListener;
import app.ui.ShareHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree depth is the rule used throughout: a lead path of count 1 is the root, 2 is a folder and 3
 * is a campaign. Folder nodes and campaign nodes hold a Data whose get() is the database id, and
 * whose nom() is "Dossier" or "Message".
 */
public class ActionBar extends DlgEditDatas
{
    /**
     * Used for every read and write of folders and campaigns, and for loading the tree. The
     * constructor assigns it only after initComponents, so widget construction must not reach it.
     */
    private final ImportDao storage;
    /**
     * Set only by openSelectedMessage and cleared by showDialog. A value is left here even when
     * the campaign turns out to be locked and the dialog stays open.
     */
    private Campagne selectedMessage;
    /**
     * Parent window for the dialog and for the copy wizard. It also supplies the edit locks
     * checked before opening, and its refresh() runs before the campaign currently in use is
     * deleted.
     */
    private final CampaignPanel mainWindow;
    private final ParamsAppliM4UClient session;

    /**
     * Each folder or campaign action exists both as a toolbar button and as a popup item.
     * updateMenuState derives the folder buttons' enabled state from the visibility of the
     * matching popup items, so the two sets stay in step.
     */
    private JButton addFolderButton;
    private BpRollover cancelButton;
    private JButton copyCampaignButton;
    private JButton createCampaignButton;
    private JButton renameCampaignButton;
    private JButton renameFolderButton;
    private BpRollover openButton;
    private JButton deleteFolderButton;
    private JButton deleteCampaignButton;
    private JLabel infoLabel;
    private JPanel infoPanel;
    private JScrollPane treeScrollPane;
    private JToolBar.Separator folderSeparator;
    private JToolBar.Separator campaignSeparator;
    private JToolBar.Separator endSeparator;
    private JToolBar toolBar;
    private JTree tree;
    private JMenuItem addFolderItem;
    private JMenuItem createCampaignItem;
    private JMenuItem copyCampaignItem;
    private JMenuItem openCampaignItem;
    private JMenuItem renameCampaignItem;
    private JMenuItem renameFolderItem;
    private JPopupMenu.Separator popupSeparator;
    private JMenuItem deleteCampaignItem;
    private JMenuItem deleteCampaignsItem;
    private JMenuItem deleteFolderItem;
    private JPopupMenu popupMenu;

    /**
     * Retourne le message choisit
     *
     * @return le message selectionné et chargé depuis la base de donnée
     */
    public Campagne getSelectedMessage()
    {
        // Stays null after showDialog unless a campaign of depth 3 was opened through
        // openSelectedMessage during that showing.
        return this.selectedMessage;
    }

    public ActionBar(CampaignPanel mainWindow, ParamsAppliM4UClient session, ImportDao storage)
    {
        // initComponents runs before storage and session are assigned, so building the widgets
        // must not touch them. init runs last because loading the tree needs storage.
        super(mainWindow);

        this.mainWindow = mainWindow;
        initComponents();
        setLocationRelativeTo(this.mainWindow);
        this.storage = storage;
        this.session = session;

        init();
    }

    @Override
    protected void init()
    {
        // The parent's init runs first, before the tree is filled and any listener is attached.
        super.init();

        // Every node is drawn by FolderAwareTreeRenderer, which receives the 16-pixel message icon
        // loaded from the classpath resources.
        tree.setCellRenderer(new FolderAwareTreeRenderer(
                new ImageIcon(getClass().getResource("/Ressources/Message-icon-16.png"))
        ));

        // Loads all folders with their campaigns in one query; IhmFct.init then builds the tree
        // from that data set under a root labelled with the translated "Dossiers".
        Datas_2 resetInvalidCombos = resetInvalidCombos();
        IhmFct.init(tree, Trd.getStrApp("Dossiers"), resetInvalidCombos);
        // Row 0 is selected so that confirm() returns a depth instead of -1. Without it, the
        // updateMenuState call at the end would leave every button in its default state.
        tree.setSelectionPath(tree.getPathForRow(0));

        TreeSelectionModel selectionModel = this.tree.getSelectionModel();
        // Discontiguous selection lets the user pick several campaigns, even across folders. The
        // multi-delete paths (onDeleteSelected, deleteMessages) rely on this. TreeSelectionPruner
        // is attached to the same selection model.
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        selectionModel.addTreeSelectionListener(new TreeSelectionPruner(this, selectionModel));

        // The Escape binding and the title are set after the tree is built. updateMenuState runs
        // last so that the buttons match the initial selection of row 0.
        this.bindEscapeKey();
        this.setTitle(Trd.getStrApp("Dossiers et campagnes"));
        this.updateMenuState();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {

        // Creates every widget before any of them is configured, because the layout groups below
        // refer to the fields and need them to be non-null.
        popupMenu = new JPopupMenu();
        addFolderItem = new JMenuItem();
        renameFolderItem = new JMenuItem();
        deleteFolderItem = new JMenuItem();
        popupSeparator = new JPopupMenu.Separator();
        openCampaignItem = new JMenuItem();
        createCampaignItem = new JMenuItem();
        renameCampaignItem = new JMenuItem();
        copyCampaignItem = new JMenuItem();
        deleteCampaignItem = new JMenuItem();
        deleteCampaignsItem = new JMenuItem();
        treeScrollPane = new JScrollPane();
        tree = new JTree();
        infoPanel = new JPanel();
        infoLabel = new JLabel();
        toolBar = new JToolBar();
        folderSeparator = new JToolBar.Separator();
        addFolderButton = new JButton();
        renameFolderButton = new JButton();
        deleteFolderButton = new JButton();
        campaignSeparator = new JToolBar.Separator();
        createCampaignButton = new JButton();
        renameCampaignButton = new JButton();
        copyCampaignButton = new JButton();
        deleteCampaignButton = new JButton();
        endSeparator = new JToolBar.Separator();
        openButton = new BpRollover();
        cancelButton = new BpRollover();

        popupMenu.setLabel("dfdqs\nsdf\nsdf\n");

        addFolderItem.setText(Trd.getStrApp("AjouterUnDossier"));
        // The popup item and its toolbar button share the same listener class, so both reach the
        // same on* method and private handler.
        addFolderItem.addActionListener(new FolderActionListener(this));
        popupMenu.add(addFolderItem);

        renameFolderItem.setText(Trd.getStrApp("RenommerCeDossier"));
        renameFolderItem.addActionListener(new RenameFolderListener(this));
        popupMenu.add(renameFolderItem);

        deleteFolderItem.setText(Trd.getStrApp("SupprimerCeDossier"));
        deleteFolderItem.addActionListener(new DeleteFolderListener(this));
        popupMenu.add(deleteFolderItem);
        popupMenu.add(popupSeparator);

        openCampaignItem.setText(Trd.getStrApp("Ouvrir la campagne"));
        openCampaignItem.addActionListener(new OpenCampaignListener(this));
        popupMenu.add(openCampaignItem);

        createCampaignItem.setText(Trd.getStrApp("Créer une campagne"));
        createCampaignItem.addActionListener(new CreateCampaignListener(this));
        popupMenu.add(createCampaignItem);

        renameCampaignItem.setText(Trd.getStrApp("Renommer la campagne"));
        renameCampaignItem.addActionListener(new RenameCampaignListener(this));
        popupMenu.add(renameCampaignItem);

        copyCampaignItem.setText(Trd.getStrApp("Copier la campagne"));
        copyCampaignItem.addActionListener(new CopyCampaignListener(this));
        popupMenu.add(copyCampaignItem);

        deleteCampaignItem.setText(Trd.getStrApp("Supprimer la campagne"));
        deleteCampaignItem.addActionListener(new DeleteCampaignListener(this));
        popupMenu.add(deleteCampaignItem);

        deleteCampaignsItem.setText(Trd.getStrApp("Supprimer les campagnes"));
        deleteCampaignsItem.addActionListener(new DeleteCampaignsListener(this));
        popupMenu.add(deleteCampaignsItem);

        // Closing the window disposes the dialog instead of hiding it. The Escape binding and the
        // cancel button close it through closeDialog instead.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(310, 100));

        // The mouse listener ends in handleTreeMouse for double clicks and right clicks. The key
        // listener ends in handleTreeKey for the Delete key.
        tree.addMouseListener(new OwnerMouseAdapter(this));
        tree.addKeyListener(new OwnerKeyAdapter(this));
        treeScrollPane.setViewportView(tree);

        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Trd.getStrApp("Info")));

        infoLabel.setText(Trd.getStrApp("InfoOuvrirCampagne"));
        infoLabel.setMaximumSize(new java.awt.Dimension(600, 56));
        infoLabel.setPreferredSize(new java.awt.Dimension(600, 56));

        javax.swing.GroupLayout infoPanelLayout = new javax.swing.GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
                infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(infoPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(infoLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                                .addContainerGap())
        );
        infoPanelLayout.setVerticalGroup(
                infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(infoLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        toolBar.setBorder(null);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.add(folderSeparator);

        addFolderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_dossier_ajout.png"))); // NOI18N
        addFolderButton.setToolTipText(Trd.getStrApp("AjouterUnDossier"));
        // Toolbar buttons are not focusable, so clicking one leaves keyboard focus on the tree,
        // where the Delete key listener is attached.
        addFolderButton.setFocusable(false);
        addFolderButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addFolderButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addFolderButton.addActionListener(new FolderActionListener(this));
        toolBar.add(addFolderButton);

        renameFolderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_dossier_rename.png"))); // NOI18N
        renameFolderButton.setToolTipText(Trd.getStrApp("RenommerCeDossier"));
        renameFolderButton.setFocusable(false);
        renameFolderButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        renameFolderButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        renameFolderButton.addActionListener(new RenameFolderListener(this));
        toolBar.add(renameFolderButton);

        deleteFolderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_dossier_suppr.png"))); // NOI18N
        deleteFolderButton.setToolTipText(Trd.getStrApp("SupprimerCeDossier"));
        deleteFolderButton.setFocusable(false);
        deleteFolderButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteFolderButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deleteFolderButton.addActionListener(new DeleteFolderListener(this));
        toolBar.add(deleteFolderButton);
        toolBar.add(campaignSeparator);

        createCampaignButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_msg_ajout.png"))); // NOI18N
        createCampaignButton.setToolTipText(Trd.getStrApp("Créer une campagne"));
        createCampaignButton.setFocusable(false);
        createCampaignButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        createCampaignButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        createCampaignButton.addActionListener(new CreateCampaignListener(this));
        toolBar.add(createCampaignButton);

        renameCampaignButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_msg_renommer.png"))); // NOI18N
        renameCampaignButton.setToolTipText(Trd.getStrApp("Renommer la campagne"));
        renameCampaignButton.setFocusable(false);
        renameCampaignButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        renameCampaignButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        renameCampaignButton.addActionListener(new RenameCampaignListener(this));
        toolBar.add(renameCampaignButton);

        copyCampaignButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_msg_copier.png"))); // NOI18N
        copyCampaignButton.setToolTipText(Trd.getStrApp("Copier la campagne"));
        copyCampaignButton.setFocusable(false);
        copyCampaignButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        copyCampaignButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        copyCampaignButton.addActionListener(new CopyCampaignListener(this));
        toolBar.add(copyCampaignButton);

        deleteCampaignButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Ressources/icone_msg_suppr.png"))); // NOI18N
        deleteCampaignButton.setToolTipText(Trd.getStrApp("Supprimer la campagne"));
        deleteCampaignButton.setFocusable(false);
        deleteCampaignButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteCampaignButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // This is the only toolbar button whose listener class differs from its popup item's. It
        // uses DeleteCampaignButtonListener instead of DeleteCampaignListener.
        deleteCampaignButton.addActionListener(new DeleteCampaignButtonListener(this));
        toolBar.add(deleteCampaignButton);
        toolBar.add(endSeparator);

        openButton.setText("Ouvrir");
        openButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        openButton.setIconTextGap(0);
        // The open and cancel buttons react through mouse listeners, not action listeners. They
        // lead to onOpenRequested and to the cancel handler.
        openButton.setRacineNomRessource("btn");
        openButton.addMouseListener(new OpenButtonListener(this));

        cancelButton.setText("Annuler");
        cancelButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cancelButton.setIconTextGap(0);
        cancelButton.setRacineNomRessource("btn");
        cancelButton.addMouseListener(new CancelButtonListener(this));

        // Horizontally, the toolbar, tree and info panel share one column that grows with the
        // window. The open and cancel buttons sit side by side, aligned to the trailing edge.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(treeScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
                                        .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
                                        .addComponent(infoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(openButton, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        // Vertically, the order is toolbar (37), tree (311), the button row, a fixed 28-pixel gap,
        // then the info panel. Only the top container gap stretches, which keeps the content at
        // the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap(41, Short.MAX_VALUE)
                                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 37, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(treeScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 311, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(openButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(28, 28, 28)
                                .addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes above. setMinimumSize still limits how far the
        // user can shrink it.
        pack();
    }

    void handleTreeMouse(MouseEvent evt)
    {
        // A double click tries to open the lead selection, which only has an effect at depth 3 on
        // a "Message" node. A single right click shows the popup for the current selection.
        if (evt.getClickCount() == 2)
        {
            openSelectedMessage();
        }
        else if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3)
        {
            showPopupMenu(tree, evt);
        }
    }

    private void addFolder(ActionEvent evt)
    {
        // Dossier.getNew prepares an unsaved folder, and the folder dialog edits it. Nothing
        // reaches the database or the tree unless editNewDatas returns true.
        Dossier folderToCreate = Dossier.getNew(this.storage);
        if (DialogCache.getFolderDialog(this).editNewDatas(folderToCreate))
        {
            try
            {
                // The tree node is built only after the insert succeeds and carries
                // folderToCreate.id as read after the insert. A failed insert skips the node
                // entirely.
                this.storage.getSGBD().insert(folderToCreate);
                DefaultMutableTreeNode treeNode
                        = new DefaultMutableTreeNode(new Data("Dossier", folderToCreate.id.get()));
                Data treeElement = (Data) treeNode.getUserObject();
                treeElement.setLibelle(folderToCreate.nom.get());
                // insertSorted places the new folder among the root's children in label order,
                // selects it and refreshes the menu state.
                insertSorted(treeNode, folderToCreate.nom.get());
                SwingUtilities.updateComponentTreeUI(this.tree);
            }
            catch (SQLException ex)
            {
                // On a database error the folder dialog has been accepted, but the tree is left
                // unchanged and the error is only logged.
                LoggerAppli.log(ex);
            }
        }

    }

    public void openSelected(ActionEvent evt)
    {
        openSelectedMessage();
    }

    private void renameFolder(ActionEvent evt)
    {
        // getSelectedFolderNode resolves a selected campaign to its parent folder, so renaming
        // works with either a folder or one of its campaigns selected.
        DefaultMutableTreeNode selectedFolderNode = getSelectedFolderNode();
        if (selectedFolderNode != null)
        {
            Data treeElement = (Data) selectedFolderNode.getUserObject();
            Dossier selectedFolder = this.storage.getDossier(
                    (Integer) treeElement.get()
            );
            // The folder is read fresh from storage by id. The edit dialog is shown only when that
            // lookup returns a folder.
            if (selectedFolder != null && ((DlgEditDatas) DialogCache.getFolderDialog(this)).editDatas(selectedFolder))
            {
                try
                {
                    // After the update, the node is detached and reinserted through insertSorted
                    // so that the renamed folder moves to its new alphabetical place. Its campaign
                    // children move along with it.
                    this.storage.getSGBD().update(selectedFolder);
                    treeElement.setLibelle(selectedFolder.nom.get());
                    selectedFolderNode.setUserObject(treeElement);

                    ((DefaultTreeModel) this.tree.getModel()).removeNodeFromParent(selectedFolderNode);
                    insertSorted(selectedFolderNode, selectedFolder.nom.get());
                    SwingUtilities.updateComponentTreeUI(this.tree);
                }
                catch (SQLException ex)
                {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    private void deleteFolder(ActionEvent evt)
    {
        // Works for a selected folder or for a campaign inside it; the checks and confirmations
        // are in deleteFolderNode.
        DefaultMutableTreeNode selectedFolderNode = getSelectedFolderNode();
        if (selectedFolderNode != null)
        {
            deleteFolderNode(selectedFolderNode);
        }

    }

    private void createCampaign(ActionEvent evt)
    {
        // cancel() gives the id of the selected folder, or of the folder holding the selected
        // campaign. With the root or nothing selected, it returns null and no campaign is created.
        Integer selectedFolderId = cancel();
        if (selectedFolderId != null)
        {
            Campagne newMessage = Campagne.getNew(
                    this.session, this.storage, selectedFolderId, true
            );
            if (DialogCache.getCampaignDialog(this).editNewDatas(newMessage))
            {
                try
                {
                    // Once the insert succeeds, the node goes in at index 0 of the folder,
                    // matching the newest-first order of the loading query, and becomes the
                    // selection.
                    this.storage.getSGBD().insert(newMessage);
                    Data msgDao
                            = new Data("Message", newMessage.getIdMessage());
                    msgDao.setLibelle(messageLabel(newMessage));

                    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(msgDao);
                    getSelectedFolderNode().insert(treeNode, 0);
                    this.tree.setSelectionPath(getPathTo(treeNode));
                    updateMenuState();
                    SwingUtilities.updateComponentTreeUI(this.tree);

                    // Only when isDatabaseASPClient() is false are the HTML and text files for the
                    // campaign created on disk. Existing files are kept as they are.
                    if (!ParamsAppliM4UClient.isDatabaseASPClient())
                    {
                        createHtmlFileIfMissing(newMessage.getCheminMsgHtml());
                        createEmptyFileIfMissing(newMessage.getCheminMsgTxt());
                    }
                }
                catch (SQLException ex)
                {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public TreePath getPathTo(TreeNode node)
    {
        // Walks parent links up to the root, then reverses the list. For example, a campaign under
        // a folder gives [root, folder, campaign], a path whose count is 3.
        List<Object> nodes = new java.util.ArrayList<>();
        while (node != null)
        {
            nodes.add(node);
            node = node.getParent();
        }
        Collections.reverse(nodes);
        return new TreePath(nodes.toArray());
    }

    public final void renameCampaign(ActionEvent evt)
    {
        // Only one campaign is handled: getSelectedCampaignNode returns the lead node, and only at
        // depth 3.
        DefaultMutableTreeNode selectedMessageNode = getSelectedCampaignNode();
        if (selectedMessageNode != null)
        {
            Data treeElement = (Data) selectedMessageNode.getUserObject();
            Campagne selectedMessage = this.storage.getCampagne(
                    (Integer) treeElement.get()
            );
            if (((DlgEditDatas) DialogCache.getCampaignDialog(this)).editDatas(selectedMessage))
            {
                try
                {
                    this.storage.getSGBD().update(selectedMessage);
                    // The label is rebuilt from the creation date and the edited name. The node
                    // keeps its place, since campaigns are ordered by creation date, which
                    // renaming does not change.
                    treeElement.setLibelle(messageLabel(selectedMessage)
                    );
                    selectedMessageNode.setUserObject(treeElement);

                    SwingUtilities.updateComponentTreeUI(this.tree);
                }
                catch (SQLException ex)
                {
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public final void deleteCampaign(ActionEvent evt)
    {
        // Deletes the lead campaign with a confirmation prompt. The checks on sending status and
        // the storage path are in deleteCampaignNode.
        DefaultMutableTreeNode selectedMessageNode = getSelectedCampaignNode();
        if (selectedMessageNode != null)
        {
            Data treeElement = (Data) selectedMessageNode.getUserObject();
            Campagne selectedMessage = this.storage.getCampagne(
                    (Integer) treeElement.get()
            );
            deleteCampaignNode(selectedMessageNode, selectedMessage, true);
        }
    }

    final void copyCampaign(ActionEvent evt)
    {
        // The source campaign is loaded with the session's messages directory as default, then
        // handed to ShareHelper, which runs the copy dialog.
        DefaultMutableTreeNode selectedMessageNode = getSelectedCampaignNode();
        if (selectedMessageNode != null)
        {
            Data treeElement = (Data) selectedMessageNode.getUserObject();
            Campagne selectedMessage = this.storage.getCampagneAvecRepParDefaut(
                    (Integer) treeElement.get(),
                    this.session.getRepertoireMessages()
            );
            try
            {
                ShareHelper copyWizard = new ShareHelper(
                        this.mainWindow, this.session, this.storage,
                        selectedMessage, false, null
                );
                // Only when the wizard succeeds is the new campaign added to the tree and the
                // source campaign's last-used date set to now and saved. The new node goes into the
                // folder found by name, not by id.
                if (copyWizard.showDialog())
                {
                    Campagne newMessage = copyWizard.getTargetCampaign();
                    Data msgDao = new Data("Message", newMessage.getIdMessage());
                    msgDao.setLibelle(messageLabel(newMessage));
                    insertIntoFolder(
                            new DefaultMutableTreeNode(msgDao),
                            this.storage.getDossier(newMessage.idDossier.get()).nom.get()
                    );
                    // Marking the source as used updates only its dateLastUsed in the database.
                    // The tree label, built from the creation date, stays the same.
                    selectedMessage.dateLastUsed.set(
                            new Date()
                    );
                    this.storage.getSGBD().update(selectedMessage);
                }
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }
        /**
         * These on* methods are the entry points for the listener classes. Each passes null,
         * because the private handlers never read the event.
         */
        public final void onAddFolder(ActionEvent evt)
    {
        addFolder(null);
    }

    final void onRenameFolder(ActionEvent evt)
    {
        renameFolder(null);
    }
    public final void onDeleteFolder(ActionEvent evt)
    {
        deleteFolder(null);
    }
    
    public final void onCreateCampaign(ActionEvent evt)
    {
        createCampaign(null);
    }

    final void onRenameCampaign(ActionEvent evt)
    {
        renameCampaign(null);
    }
    
    final void onDeleteCampaignMenu(ActionEvent evt)
    {
        // With several nodes selected, every selected campaign is deleted after one combined
        // confirmation. With one node, deleteCampaign asks for that campaign alone.
        if (this.tree.getSelectionCount() > 1)
        {
            onDeleteSelected(null);
        }
        else
        {
            deleteCampaign(null);
        }
    }
    
    private void onFolderPanelClick(MouseEvent evt)
    {
        closeDialog(false);
    }

    /**
     * Reached from the open button's mouse listener; it runs the same path as a double click.
     */
    void onOpenRequested(MouseEvent evt)
    {
        openSelected(null);
    }

    final void onCopyCampaign(ActionEvent evt)
    {
        copyCampaign(null);
    }
    
    /**
     * Recomputes the enabled and visible state of the actions from the current selection.
     */
    void onTreeRefresh(MouseEvent evt)
    {
        updateMenuState();
    }

    /**
     * Closes the dialog with a false result, so showDialog returns getModalResult() without a
     * campaign being opened.
     */
    void onTreeExit(MouseEvent evt)
    {
        closeDialog(false);
    }

    void handleTreeKey(KeyEvent evt)
    {
        // The Delete key acts on the lead selection's depth. At 2 it deletes the folder, at 3 it
        // deletes every selected campaign. At the root or with nothing selected it does nothing.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE)
        {
            switch (confirm())
            {
                case 2:
                    deleteFolder(null);
                    break;
                case 3:
                    onDeleteSelected(null);
                    break;
            }
        }
    }

       final void onDeleteSelected(ActionEvent evt)
    {
        // getSelectedPaths returns null unless the lead selection is at depth 3; deleteMessages
        // then does nothing apart from the wait cursor.
        deleteMessages(getSelectedPaths());
    }    
    
    /**
     * Affiche la boîte de dialogue et retourne si elle a été validée
     */
    public boolean showDialog()
    {
        // Cleared so that getSelectedMessage() returns a message only if one was opened during
        // this showing.
        this.selectedMessage = null;
        // setVisible blocks while the dialog is modal. getModalResult is then read once the dialog
        // has closed, for example after openSelectedMessage calls closeDialog(true).
        this.setVisible(true);
        return getModalResult();
    }

    /**
     * Permet de connaître la profondeur de la sélection dans le treeView afin
     * de gérer l'affichage de chaque élément en fonction de leurs emplacements
     *
     * @return le niveau de profondeur de séléction, -1 sans sélection
     */
    int confirm()
    {
        // -1 is returned when there is no lead selection. Otherwise the count of the lead path is
        // returned: 1 for the root, 2 for a folder, 3 for a campaign.
        int pathCount = -1;
        if (this.tree.getLeadSelectionPath() != null)
        {
            pathCount = this.tree.getLeadSelectionPath().getPathCount();
        }
        return pathCount;
    }

    void updateMenuState()
    {
        // Only the lead path sets the depth. With a mixed selection of a folder and campaigns, the
        // lead node alone decides what is offered.
        int selectionDepth = confirm();
        boolean multipleSelection = this.tree.getSelectionCount() > 1;

        if (selectionDepth != -1)
        {
            // Depths 1 and 2 set every popup item explicitly. Depth 3 only enables the open button
            // and leaves the popup items as they were last set.
            switch (selectionDepth)
            {
                case 1:
                    this.addFolderItem.setVisible(true);
                    this.deleteFolderItem.setVisible(false);
                    this.renameFolderItem.setVisible(false);
                    this.openCampaignItem.setVisible(false);
                    this.copyCampaignItem.setVisible(false);
                    this.createCampaignItem.setVisible(false);
                    this.deleteCampaignItem.setVisible(false);
                    this.deleteCampaignsItem.setVisible(false);
                    this.renameCampaignItem.setVisible(false);
                    this.popupSeparator.setVisible(false);
                    this.openButton.setEnabled(false);
                    break;
                case 2:
                    this.addFolderItem.setVisible(true);
                    this.deleteFolderItem.setVisible(true);
                    this.renameFolderItem.setVisible(true);
                    this.popupSeparator.setVisible(true);
                    this.openCampaignItem.setVisible(false);
                    this.createCampaignItem.setVisible(true);
                    this.copyCampaignItem.setVisible(false);
                    this.deleteCampaignItem.setVisible(false);
                    this.deleteCampaignsItem.setVisible(false);
                    this.renameCampaignItem.setVisible(false);
                    this.openButton.setEnabled(false);
                    break;
                case 3:
                    this.openButton.setEnabled(true);
                    break;
            }
            // The folder buttons copy the visibility of their popup items. At depth 1, for
            // instance, only addFolderButton is enabled, because rename and delete are hidden.
            this.addFolderButton.setEnabled(this.addFolderItem.isVisible());
            this.deleteFolderButton.setEnabled(this.deleteFolderItem.isVisible());
            this.renameFolderButton.setEnabled(this.renameFolderItem.isVisible());
            // Creating a campaign is allowed on a folder, or on a campaign, in which case cancel()
            // gives the parent folder.
            this.createCampaignButton.setEnabled(
                    this.createCampaignItem.isVisible() || selectionDepth == 3
            );
            // Renaming and copying need exactly one campaign. Deleting stays enabled for several,
            // and only its tooltip switches to the plural wording.
            this.renameCampaignButton.setEnabled(
                    selectionDepth == 3 && !multipleSelection
            );
            this.copyCampaignButton.setEnabled(
                    selectionDepth == 3 && !multipleSelection
            );
            this.deleteCampaignButton.setEnabled(selectionDepth == 3);
            this.deleteCampaignButton.setToolTipText(Trd.getStrApp(
                    multipleSelection ? "Supprimer les campagnes" : "Supprimer la campagne"
            ));
        }
    }

    private void showPopupMenu(Component component, MouseEvent evt)
    {
        // Recomputes item visibility for the popup alone, using the same depth rules as
        // updateMenuState. At depth 3 it also switches between the single and the plural delete
        // items.
        int selectionDepth = confirm();
        boolean multipleSelection = this.tree.getSelectionCount() > 1;

        if (selectionDepth != -1)
        {
            switch (selectionDepth)
            {
                case 1:
                    this.addFolderItem.setVisible(true);
                    this.deleteFolderItem.setVisible(false);
                    this.renameFolderItem.setVisible(false);
                    this.openCampaignItem.setVisible(false);
                    this.copyCampaignItem.setVisible(false);
                    this.createCampaignItem.setVisible(false);
                    this.deleteCampaignItem.setVisible(false);
                    this.popupSeparator.setVisible(false);
                    break;
                case 2:
                    this.addFolderItem.setVisible(true);
                    this.deleteFolderItem.setVisible(true);
                    this.renameFolderItem.setVisible(true);
                    this.popupSeparator.setVisible(true);
                    this.openCampaignItem.setVisible(false);
                    this.createCampaignItem.setVisible(true);
                    this.copyCampaignItem.setVisible(false);
                    this.deleteCampaignItem.setVisible(false);
                    break;
                case 3:
                    this.addFolderItem.setVisible(true);
                    this.deleteFolderItem.setVisible(false);
                    this.renameFolderItem.setVisible(false);
                    this.popupSeparator.setVisible(true);
                    // With several campaigns selected, open, copy, rename and single delete are
                    // hidden, and only "Supprimer les campagnes" is shown for deletion.
                    this.openCampaignItem.setVisible(!multipleSelection);
                    this.createCampaignItem.setVisible(true);
                    this.copyCampaignItem.setVisible(!multipleSelection);
                    this.deleteCampaignItem.setVisible(!multipleSelection);
                    this.deleteCampaignsItem.setVisible(multipleSelection);
                    this.renameCampaignItem.setVisible(!multipleSelection);
                    break;
            }

            // The popup appears at the click position relative to the tree. It is never shown when
            // nothing is selected.
            this.popupMenu.show(component, evt.getX(), evt.getY());
        }
    }

    /**
     * Retourne l'identifiant du dossier sélectionné, ou du dossier contenant
     * la campagne sélectionnée
     *
     * @return le folderId, null si aucun dossier n'est sélectionné
     */
    Integer cancel()
    {
        // Depth 2 reads the folder node directly, and depth 3 reads the campaign's parent through
        // getSelectedFolderNode. The id comes from the node's Data, not from the database.
        Integer folderId = null;
        DefaultMutableTreeNode selectedFolderNode = getSelectedFolderNode();
        if (selectedFolderNode != null)
        {
            Data treeElement = (Data) selectedFolderNode.getUserObject();
            folderId = (Integer) treeElement.get();
        }

        return folderId;
    }

    /**
     * Permet d'ouvrir un message particulier
     */
    private void openSelectedMessage()
    {
        // Acts only when the lead node is at depth 3 and its Data is named "Message". Any other
        // selection leaves the dialog open and selectedMessage untouched.
        if (confirm() == 3)
        {
            DefaultMutableTreeNode treeNode
                    = (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
            Data treeElement = (Data) treeNode.getUserObject();
            if (treeElement.nom().equals("Message"))
            {
                // The campaign is loaded with the session's messages directory as default, the
                // same way copyCampaign loads its source.
                this.selectedMessage = this.storage.getCampagneAvecRepParDefaut(
                        (Integer) treeElement.get(),
                        this.session.getRepertoireMessages()
                );
                // The main window's current edit lock is released before the new campaign's lock
                // state is checked.
                this.mainWindow.getLocks().deverrouilleEditionMessage();
                // The dialog closes as accepted only when the campaign is not locked by another
                // station; a locked one leaves the dialog open.
                if (!this.mainWindow.getLocks().isEditionMessageVerrouille(this.selectedMessage))
                {
                    closeDialog(true);
                }
            }
        }
    }

    private DefaultMutableTreeNode getSelectedFolderNode()
    {
        // Returns null at depth 1 or with no selection. At depth 2 it returns the lead node, and
        // at depth 3 its parent.
        DefaultMutableTreeNode folderNode = null;

        if (confirm() > 1)
        {
            folderNode = (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
            if (confirm() == 3)
            {
                folderNode = (DefaultMutableTreeNode) folderNode.getParent();
            }
        }

        return folderNode;
    }

    private DefaultMutableTreeNode getSelectedCampaignNode()
    {
        DefaultMutableTreeNode messageNode = null;
        // Returns the lead node only at depth 3. Other selected campaigns are ignored here, and
        // deleteMessages handles them instead.
        if (confirm() == 3)
        {
            messageNode = (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
        }
        return messageNode;
    }

    private TreePath[] getSelectedPaths()
    {
        // Returns all selected paths, but only when the lead path is at depth 3. Selected folders
        // mixed in with campaigns are therefore returned as well.
        TreePath[] paths = null;
        if (confirm() == 3)
        {
            paths = this.tree.getSelectionPaths();
        }
        return paths;
    }

    private void deleteFolderNode(DefaultMutableTreeNode folderNode)
    {
        // The folder id comes from the node, and the Dossier record is loaded before any check
        // because the storage delete needs it.
        if (folderNode != null)
        {
            Data data = (Data) folderNode.getUserObject();
            int folderId = (Integer) data.get();
            Dossier folderDao = this.storage.getDossier(folderId);
            // Nothing happens when a campaign of the folder is being sent or is suspended.
            if (!this.storage.isCampagneDossierEnCoursDEnvoiOuSuspendu(this.rootPane, folderId))
            {
                String message = String.format(
                        Trd.getStrApp("ConfirmationSuppressionDossier"),
                        folderNode.toString()
                );
                // Two confirmations are required: first naming the folder, then warning that the
                // operation cannot be undone. Refusing either one stops before anything changes.
                if (IhmFct.confirmationDlg(this.rootPane, message)
                        && IhmFct.confirmationDlg(getRootPane(), Trd.getStrApp("OperationIrreversibleConfirmezLaSuppressionDuDossier")))
                {
                    // If the campaign currently held in messageEnCoursStatic lives in this folder,
                    // the main window refreshes before the data goes away.
                    if (ParamsAppliM4UClient.messageEnCoursStatic != null
                            && (int) ParamsAppliM4UClient.messageEnCoursStatic.idDossier.get()
                            == folderId)
                    {
                        this.mainWindow.refresh();
                    }
                    try
                    {
                        // The folder and its campaigns are removed through storage. Then every
                        // ContactList row pointing at this folder id is reset to FolderId 0.
                        this.storage.supprimeDossierEtMessages(this.session.noSerie(),
                                folderDao
                        );
                        this.storage.getSGBD().execSQLFormat(
                                "update [ContactList] set [FolderId]=0 where [FolderID]=%d", folderId
                        );
                    }
                    catch (SQLException | IOException ex)
                    {
                        // On failure the return skips the tree update, so the node stays visible
                        // and the selection is unchanged.
                        LoggerAppli.log(ex);
                        return;
                    }
                    ((DefaultTreeModel) this.tree.getModel()).removeNodeFromParent(folderNode);
                    // After removal, the selection moves to the root so that confirm() returns 1,
                    // and updateMenuState hides the folder and campaign actions.
                    this.tree.setSelectionPath(
                            getPathTo(
                                    (TreeNode) this.tree.getModel().getRoot()
                            )
                    );
                    updateMenuState();
                }
            }
        }
    }

    private void deleteMessages(TreePath[] paths)
    {
        // The wait cursor covers both the confirmation and the deletions. It is stopped at the end
        // even when paths is null or the user refuses.
        IhmFct.startWaitCursor(rootPane);

        if (paths != null)
        {
            String message = String.format(
                    "<html><p>%s:<p><p>",
                    Trd.getStrApp("ConfirmezVousLaSuppressionDesMessages")
            );
            // The first pass only builds one HTML confirmation listing the campaign names, each
            // loaded from storage by node id.
            for (TreePath treePath : paths)
            {
                DefaultMutableTreeNode messageNode
                        = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                Data data = (Data) messageNode.getUserObject();
                Campagne messageDao
                        = this.storage.getCampagne((Integer) data.get());
                // StringFct.left keeps each listed name to at most 128 characters, so a long name
                // cannot widen the dialog.
                message += StringFct.left(messageDao.nomCampagne.get(), 128) + "<p>";
            }
            message += "</html>";
            // The second pass deletes each campaign without a further prompt. deleteCampaignNode
            // still skips any campaign that is being sent or is suspended.
            if (IhmFct.confirmationDlg(this, message))
            {
                for (TreePath treePath : paths)
                {
                    DefaultMutableTreeNode messageNode
                            = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                    Data data = (Data) messageNode.getUserObject();
                    Campagne messageDao
                            = this.storage.getCampagne((Integer) data.get());
                    deleteCampaignNode(messageNode, messageDao, false);
                }
            }
        }

        IhmFct.stopWaitCursor(rootPane);
    }

    private void deleteCampaignNode(DefaultMutableTreeNode messageNode,
            Campagne messageDao, boolean askConfirmation)
    {
        // Nothing happens, and no confirmation is shown, when the campaign is being sent or is
        // suspended.
        if (!this.storage.isCampagneEnCoursDEnvoiOuSuspendu(
                this.rootPane, messageDao.getIdMessage()))
        {
            // The message names the campaign. With askConfirmation false it is built but never
            // shown, which is how deleteMessages avoids a prompt for every campaign.
            String message = String.format(
                    Trd.getStrApp("ConfirmationSuppressionCampagne"),
                    messageDao.nomCampagne.get()
            );
            if (!askConfirmation || IhmFct.confirmationDlg(this.rootPane, message))
            {
                // Deleting the campaign currently held in messageEnCoursStatic first refreshes the
                // main window.
                if (ParamsAppliM4UClient.messageEnCoursStatic != null
                        && (int) ParamsAppliM4UClient.messageEnCoursStatic.idCampagne.get()
                        == messageDao.getIdMessage())
                {
                    this.mainWindow.refresh();
                }
                try
                {
                    // On the hosted database, outside server mode, the deletion goes through the web
                    // service instead of local storage.
                    if (ParamsAppliM4UClient.isDatabaseASPClient() && !ParamsAppliM4UClient.isM4UServeur)
                    {
                        ComM4UClientWS client = new ComM4UClientWS(this.session);
                        client.supprimeCampagne(messageDao.getIdMessage());
                    }
                    else
                    {
                        // In every other configuration, the campaign is removed from local
                        // storage, with the session's noSerie() passed along.
                        this.storage.supprimeCampagne(this.session.noSerie(),
                                messageDao
                        );
                    }
                    // The selection moves to the parent folder before the campaign node is
                    // detached, so the tree never keeps a selection on a removed node.
                    this.tree.setSelectionPath(
                            getPathTo((TreeNode) getSelectedFolderNode())
                    );
                    ((DefaultTreeModel) this.tree.getModel()).removeNodeFromParent(messageNode);
                    updateMenuState();
                }
                catch (IOException | SQLException ex)
                {
                    // Any failure, whether from the web service or from storage, is logged. The
                    // node stays in the tree and the selection keeps the move already made.
                    LoggerAppli.log(ex);
                }
            }
        }
    }

    public static String formatLabel(Date date, String message)
    {
        // The label is the date in medium format, one space, then the text, for example a
        // formatted creation date followed by "Promo". Campaign nodes use this both at load time
        // and after edits.
        return DateTimeFct.formateDateTimeMedium(date)
                + " " + message;
    }

    /**
     * Charge les dossiers et leurs campagnes pour remplir le tree
     *
     * @return les dossiers, chacun avec la liste de ses messages
     */
    public Datas_2 resetInvalidCombos()
    {
        // The LEFT JOIN keeps folders that have no campaign as a single row with null message
        // columns. Rows come grouped by folder name then folder id, with each folder's campaigns
        // newest first.
        String SQL = String.format("SELECT [Messages].[Date Creation],"
                + "[Messages].[Message],"
                + " [Messages].[Indice Message],"
                + "[Dossiers].[Dossier], "
                + "[Dossiers].[Indice Dossier] as IdDossier"
                + " FROM [Dossiers] "
                + "LEFT JOIN [Messages] ON [Messages].[Indice Dossier] = [Dossiers].[Indice Dossier] "
                + "order by [Dossier],[Dossiers].[Indice Dossier],[Messages].[Date Creation] desc", 
                this.storage.getSGBD().getDatabase());
        // Returned even on error, so the tree is built from whatever folders were read before the
        // failure.
        Datas_2 dataSet = new Datas_2();
        if (this.storage != null)
        {//resultset avec dataset
            try
            {
                ResultSet rs = this.storage.ouvreQuery(SQL);
                // folderId tracks the folder of the previous row. Starting at -1 forces a new
                // folder entry on the first row.
                int folderId = -1;
                Data data = null;

                while (rs.next())
                { //puis lajout au dataSet
                    int id = rs.getInt("IdDossier");
                    // A new folder Data starts only when the id changes between consecutive rows.
                    // For example, rows (4,msg 10),(4,msg 7),(9,null) give folder 4 with two
                    // campaigns and folder 9 with none.
                    if (folderId != id)
                    {//sa c les dossiers
                        data = new Data(dataSet, "Dossier", id);
                        data.setLibelle(rs.getString("Dossier"));
                        folderId = id;
                    }
                    // A null message index marks a folder with no campaign. Such a folder keeps
                    // datasAttachees null instead of getting an empty list.
                    if (rs.getObject("Indice Message") != null)
                    {//sa se sont les indices messages(campains)
                        if (data.datasAttachees == null)
                        {//création de la liste des messages du dossier
                            data.datasAttachees = new Datas_2("Messages");
                        }
                        new Data(data.datasAttachees, "Message",
                                rs.getInt("Indice Message")
                        ).setLibelle(
                                formatLabel(rs.getTimestamp("Date Creation"),
                                        rs.getString("Message"))
                        );
                    }
                }
                // The result set is closed through storage once every row has been read.
                this.storage.fermeQuery(rs);
            }
            catch (SQLException ex)
            {
                LoggerAppli.log(ex);
            }
        }
        return dataSet;
    }
          private void bindEscapeKey()
    {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog holds focus,
        // including the tree. OwnerCloseAction runs the close.
        this.getRootPane().getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW
        ).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        this.getRootPane().getActionMap().put("Cancel", new OwnerCloseAction(this));
    }
          
    private void insertIntoFolder(DefaultMutableTreeNode messageNode, String folderName)
    {
        // Looks among the root's direct children for a folder whose label string equals folderName
        // exactly.
        TreeNode rootNode
                = (TreeNode) ((DefaultTreeModel) this.tree.getModel()).getRoot();
        DefaultMutableTreeNode treeNode = null;
        for (int row = 0; row < rootNode.getChildCount(); row++)
        {
            treeNode = (DefaultMutableTreeNode) rootNode.getChildAt(row);
            // The first exact match stops the search. With duplicate folder names, the campaign
            // goes to the first of them in tree order.
            if (treeNode.getUserObject().toString().compareTo(folderName) == 0)
            {
                break;
            }
        }
        // sans dossier de ce nom, le dernier dossier parcouru reçoit le message
        if (treeNode != null)
        {
            // The new node is inserted at index 0 directly on the node, not through the model. The
            // full UI refresh below makes it show up.
            treeNode.insert(messageNode, 0);
            this.tree.setSelectionPath(getPathTo(messageNode));
            updateMenuState();
            SwingUtilities.updateComponentTreeUI(this.tree);
        }
    }

    private void insertSorted(DefaultMutableTreeNode nodeToInsert, String folderLabel)
    {
        // Finds the first root child whose label sorts after folderLabel. Equal labels count as
        // "not after", so a duplicate name is placed after the existing ones.
        DefaultTreeModel treeModel = ((DefaultTreeModel) this.tree.getModel());
        TreeNode rootNode = (TreeNode) treeModel.getRoot();
        int folderIndex;
        // Example: with folders Alpha, Beta and Delta, inserting Charlie stops at index 2, before
        // Delta. Inserting Zulu reaches index 3, the end.
        for (folderIndex = 0; folderIndex < rootNode.getChildCount()
                && ((DefaultMutableTreeNode) rootNode.getChildAt(folderIndex)).getUserObject().toString().
                        compareTo(folderLabel) <= 0; folderIndex++)
        {
        }
        // The parent is derived from row 0. If row 0 is the root, it has no parent and is used
        // itself; if row 0 is a folder because the root is hidden, its parent, the root, is used.
        MutableTreeNode treeNode = (MutableTreeNode) this.tree.getPathForRow(0).
                getLastPathComponent();
        if (treeNode.getParent() != null)
        {
            treeNode = (MutableTreeNode) treeNode.getParent();
        }
        // Inserting through the model notifies the tree's listeners. The new node then becomes the
        // selection, and the actions follow its depth.
        treeModel.insertNodeInto(nodeToInsert, treeNode, folderIndex);
        this.tree.setSelectionPath(getPathTo(nodeToInsert));
        updateMenuState();
    }
    
    public static void createHtmlFileIfMissing(String path)
    {
        // An existing file is never overwritten. Missing parent directories are created first, so
        // a fresh messages folder works.
        if (!FileFct.fileExist(path))
        {
            try
            {
                FileFct.createDirRecursive(FileFct.extractDir(path));
                // Writes a minimal HTML 4.01 strict document declaring UTF-8, with an empty body.
                // A write failure is only logged and leaves no file.
                FileFct.writeHtmlFile(
                        path,
                        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" "
                        + "\"https://www.w3.org/TR/html4/strict.dtd\">"
                        + "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head>"
                        + "<body> </body></html>"
                );
            }
            catch (IOException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }

    public static void createEmptyFileIfMissing(String path)
    {
        // Creates an empty text file, and its directory if needed, only when the file is absent.
        // Errors are logged without being reported to the caller.
        if (!FileFct.fileExist(path))
        {
            try
            {
                FileFct.createDirRecursive(FileFct.extractDir(path));
                FileFct.writeTexteFile(path, "");
            }
            catch (IOException ex)
            {
                LoggerAppli.log(ex);
            }
        }
    }

    private String messageLabel(Campagne message)
    {
        // Builds the same label as the loading query, so nodes created or renamed here look like
        // those loaded from the database.
        return formatLabel(
                (message.dateCreation.get()),
                message.nomCampagne.get()
        );
    }
  

}
