package IHM;

import syslog.LoggerAppli;

import Com.LicenceClient;
import Com.RestLoginClientDesktop;

import Datas.Data;
import Datas.DataBindingGroup;
import Datas.DatasTableSGBD;
import Datas.Datas_2;
import Datas.Edition;
import Datas.Parameters;

import Stockage.ConnectionHolder;
import Stockage.SGBD;
import Stockage.SharedHolder;
import Stockage.StorageManager;

import Appli.CampaignLocks;
import Appli.ConnectionMonitor;
import Appli.DatabaseBackupTask;
import Appli.RestoreDatabaseTask;
import Appli.TableItemsProcessor;

import Langues.Trd;

import app.util.DateUtils;
import app.util.FileUtils;
import app.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import lombok.SneakyThrows;
import obnotia.administration.editors.HTMLEditor;

public class MessageEditor extends ResizableFrame implements ActionListener {

	private BarChart statsChart;
	private JPopupMenu rowPopup;
private JPopupMenu contextMenu;

private JMenu fileMenu;

private JMenu editMenu;

private Label editLabel;
LimitedTextArea editorController;
private Label statusLabel;
TableItemsProcessor recordLoader;
Parameters parameters;
private PropertyChangeListener propertyListener=null;
private Thread loadThread=null;
DatasTableSGBD campaignTable2;
private DatasTableSGBD domainsTable2;
private JFXPanel chartPanel;
Timer refreshTimer;
Timer pollTimer;
private DataBindingGroup formBindings;
private DataBindingGroup creditBindings;
private long pageId=-1L;
private JFXPanel htmlHostPanel;
private JFXPanel previewHostPanel;
int selectedRow=-1;
private CampaignLocks dialogGuard;
ConnectionMonitor appContext;
private ContentView importer;
private DatasTableSGBD mainTable;
static ConnectionHolder connection;
StorageManager storage=null;
private JLabel headerLabel;
private JLabel captionLabel;
private JLabel infoLabel;
private JLabel noteLabel;
private JTextField subjectField;
private JLabel subjectLabel;
private JLabel senderLabel;
private JTextField senderField;
private JTextPane messagePane;
private JLabel hintLabel;
private JLabel balanceLabel;
private FormBinding upperBinding;
private FormBinding lowerBinding;
private JComboBox listSelectComboBox;
TablePanel columnsSelector;
TablePanel campaignPane;
TablePanel globalTable;
TablePanel folderTable;
TablePanel blacklistTable;
private JTextField fromField;
private JTextField nameField;
private JTextField globalSearchField;
private JTextField companyField;
private JTextField blacklistSearchField;
HTMLEditor htmlEditor;
private JPanel headerPanel;
private JPanel footerPanel;
private JScrollPane recipientsScroll;
private JScrollPane templatesScroll;
private JScrollPane foldersScroll;
private JScrollPane globalScroll;
private JScrollPane blacklistScroll;
private JScrollPane statsScroll;
private JScrollPane columnsScroll;
private JPanel chartArea;
private JPanel formPanel;
private JPanel editArea;
private JLabel creditUrlLabel;



	public void startSession() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		applyProxySettings();
		RestLoginClientDesktop loginData=authenticate();
		// A null login ends the application before any window or worker is created.
		if (loginData==null)
			System.exit(0);

		SplashFrame introDialog=new SplashFrame();
		introDialog.setVisible(true);
		startLoginWorker(loginData,introDialog);

	}




    /**
     * whereClause is the condition without the WHERE keyword. Null or empty returns every row,
     * newest first.
     */
    private String buildTrackingQuery(String whereClause) {
        String whereClause1 = "";
        if (whereClause != null)
            whereClause1 = whereClause;

        if (whereClause1.length() > 0)
            whereClause1 = " where " + whereClause1;
        return String.format("SELECT e.[Poste],e.[Date Heure] ,e.[Indice Dossier],e.[Dossier], e.[Message],e.[SMSMsg],e.[ContactListLabel],e.[Nb Destinataires],e.[Nb Sent], e.[Status],e.[Test],e.[Nb Read], e.[RecipientsClic], e.[NbLiensClic], e.[ForwardsDone], e.[Nb Desabonnement],e.[HardBounces],  e.[SoftBounces], e.[Complains], e.[Indice Suivi], e.[TrackingLiens], e.[ReadTracking], e.[Sender],e.[SenderEmail],e.[Reply Email] FROM [Ent_Suivis] e %s ORDER BY e.[Date Heure] desc", whereClause1);
    }

    /**
     * Connections are closed before storage. storage must be set, since it is closed without a
     * check.
     */
    public void shutdown() {
        if (appContext!=null)
            appContext.closeConnections();
        storage.close();
        if (pollTimer!=null)
            pollTimer.stop();
        if (refreshTimer!=null)
            refreshTimer.stop();
    }

    /**
     * Storage is reopened and the database checked before the timers resume, so no timer tick runs
     * against closed storage.
     */
    public void restart() throws SQLException {
        openStorage(false);
        checkDatabase(true);
        if (pollTimer!=null)
            pollTimer.start();
        if (refreshTimer!=null)
            refreshTimer.start();

    }

    // Removes the entries whose status is below 10 and whose date is less than six months (186 days) from today
    private void removeOldEntries(HashMap<Object, Datas_2> data) {
        Iterator<Map.Entry<Object, Datas_2>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Datas_2> entry = iterator.next();
            if (entry.getValue().findData("Status").getInteger()<10 && DateUtils.daysBetween(new Date(),entry.getValue().findData("Date Heure").getDate())<6*31)
                iterator.remove();
        }
    }

    private void rebindSelector() {
        if (Parameters.currentFolder!=null) {
        // Unbinding first means the combo box is bound only to the current folder's recipients,
        // not to a previous folder's as well.
        formBindings.unbind();
        formBindings.bindComboBoxKeys(listSelectComboBox,Parameters.currentFolder.recipients,storage.getSgbd());
        formBindings.bind();
        }
    }

    private void attachBarLabel(Data dateData) {
        if (propertyListener!=null)
            dateData.removePropertyChangeListener(propertyListener);
    }

    /**
     * The field holds only the most recent listener. Any earlier one must be removed through
     * attachBarLabel before this call, or its reference is lost and it can no longer be detached.
     */
    private void addDataListener(Data p) {
        propertyListener=new PropertyChangeRefresher(this);
        p.addPropertyChangeListener(propertyListener);
    }

    // Converts the old Access database to H2, keeping the original file under a backup name
    private void migrateEmailDatabase() {
        // Only non-enterprise editions keep a local Access file. M4UENT skips the whole
        // conversion.
        if (Parameters.edition!=Edition.M4UENT) {
            String source=FileUtils.getCanonicalPathOrAbsolute("../data/email.mdb");
            if (FileUtils.isFile(source)) {
                try {
                    // The branch is never taken. It only lets the try block throw
                    // ClassNotFoundException, which Java requires before the multi-catch below may
                    // name that checked exception.
                    if (false) throw new ClassNotFoundException();
                    String backup=source.replace("email.mdb","emailBackup-toH2.mdb");
                    // Once the rename succeeds, the isFile check above no longer finds email.mdb,
                    // so later starts do not convert the same file again. The Access connection is
                    // then opened on the renamed file, not on the original path.
                    new File(source).renameTo(new File(backup));
                    ConnectionHolder access=new ConnectionHolder("", backup,"", "DB_PASSWORD", SGBD.TypeSGBD.Access,false,false);
                    String tempBackupFile = FileUtils.createTempFileName();
                    // The conversion goes through a temporary file. The Access data is first
                    // dumped in H2 format, then restored into the current storage.
                    DatabaseBackupTask.runBackup(this,tempBackupFile,access, SGBD.TypeSGBD.H2,false,false);
                    access.setAutoCommit(true);
                    RestoreDatabaseTask.restoreDatabase(this,tempBackupFile, storage,this);
                } catch (SQLException | ClassNotFoundException throwables) {
                    LoggerAppli.log(throwables);
                }
            }
        }
    }

    private void initChart() {
        chartPanel =new JFXPanel();
        chartPanel.setSize(this.chartArea.getSize());
        chartArea.setLayout(new BorderLayout());
        chartArea.add(chartPanel,BorderLayout.CENTER);
        // The chart scene is built later on the JavaFX thread. attachChart needs chartPanel to
        // exist already.
        Platform.runLater(new ChartSceneRunnable(this));
    }

    private void initSmsPanels() {
        // The null check makes this run once. Later calls keep the existing panels.
        if (this.htmlHostPanel ==null) {
            this.htmlHostPanel =new JFXPanel();
            this.htmlHostPanel.setSize(this.formPanel.getWidth()- 50,550);
            this.formPanel.add(htmlHostPanel);

            this.previewHostPanel =new JFXPanel();
            // 369 by 520 matches the fixed size of editLabel and the width of editorController set
            // in initSmsEditor.
            this.previewHostPanel.setSize(369,520);
            this.editArea.add(previewHostPanel);
            Platform.runLater(new SmsSceneRunnable(this));
        }

    }

    final void attachChart() { statsChart =createBarChart();
        chartPanel.setScene(new Scene(statsChart)); }

    /**
     * Runs on the JavaFX thread after initSmsPanels has created both host panels, since it sets
     * scenes on them.
     */
    final void initSmsEditor() { editLabel=new Label();
        editLabel.setWrapText(true);

        editLabel.setId("editTxtSMS");
        editLabel.setMaxSize(369,520);
        editLabel.setMinSize(369,520);

        statusLabel=new Label();
        statusLabel.setId("aideSMS");
        statusLabel.setWrapText(true);
        statusLabel.setMinWidth(300);
        statusLabel.setMaxWidth(500);
        statusLabel.setText(Trd.getStrApp("txtAideSMS"));
        editorController =new LimitedTextArea(512);
        editorController.setId("editTxtSMS");

        editorController.setMinWidth(369);
        editorController.setMaxWidth(369);
        editorController.setWrapText(true);

        editorController.textProperty().addListener(new ValueChangeApplier(this));
        editorController.focusedProperty().addListener(new BusyStateListener(this));

        VBox aide=new VBox();
        aide.setId("panelAide");
        HBox base=new HBox();
        base.setPadding(new javafx.geometry.Insets(15,15,15,15));

        base.getChildren().add(editorController);
        base.setId("panelBase");

        BorderPane leftBox=new BorderPane();
        leftBox.setPadding( new javafx.geometry.Insets(5,5,80,20));

        Label titreAide=new Label(Trd.getStrApp("TitreAideSMS"));
        titreAide.setWrapText(true);
        titreAide.setMinWidth(300);
        titreAide.setId("titreAideSMS");

        leftBox.setCenter(aide);

        aide.getChildren().addAll(titreAide, statusLabel);


        base.getChildren().add(leftBox);

        Scene scene=new Scene(base);
        scene.getStylesheets().add(getClass().getResource("/Ressources/dlgFPrincipale.css").toExternalForm());
        htmlHostPanel.setScene(scene);

        HBox base1=new HBox();
        base1.setPadding(new javafx.geometry.Insets(15,15,15,15));

        base1.getChildren().add(this.editLabel);
        base1.setId("panelBase");

        Scene scene1=new Scene(base1);
        scene1.getStylesheets().add(getClass().getResource("/Ressources/dlgFPrincipale.css").toExternalForm());
        previewHostPanel.setScene(scene1);
    }

    private BarChart createBarChart() {


        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setMinorTickCount(0);
        // With auto-ranging off, the axis bounds do not follow the bar values.
        yAxis.setAutoRanging(false);
        ObservableList<XYChart.Data<String,Number>> data=FXCollections.observableArrayList();
        ObservableList<XYChart.Series<String,Number>> bdata=FXCollections.observableArrayList();
        // The order of these five categories must match the fill colours applied by index below.
        data.add(new XYChart.Data<>(Trd.getStrApp("Envoyés"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Aboutis"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Lecteurs"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Cliqueurs"), 0));
        data.add(new XYChart.Data<>(Trd.getStrApp("Désabonnés"), 0));
        for (XYChart.Data<String,Number> xYData : data) {
            xYData.setExtraValue(0.0);
            xYData.nodeProperty().addListener(new NodeSelectionListener(this, xYData));
        }

        XYChart.Series<String,Number> series1=new XYChart.Series<String,Number>(data);

        bdata.add(series1);

        BarChart<String,Number> bc =
                new BarChart<String,Number>(xAxis,yAxis,bdata);

        setBarFill(data.get(0).getNode(),"#f26522");
        setBarFill(data.get(1).getNode(),"#fff200");
        setBarFill(data.get(2).getNode(),"#39b54a");
        setBarFill(data.get(3).getNode(),"#0072bc");
        setBarFill(data.get(4).getNode(),"#8560a8");
        bc.setLegendVisible(false);
        bc.setAnimated(true);
        return bc;
    }



    private boolean checkListSelected() {
        boolean result=true;
        if (campaignTable2 ==null) {
            result=false;
            // Shows the message and returns false when no list table is selected.
            MessageDialog.showDialog(this, Trd.getStrApp("SelectionnezListe"));
        }
        return result;
    }


    private void updateReplyLabel() {
        // Does nothing outside email mode. With no reply address, the label becomes a single space
        // and the field is hidden.
        if (Parameters.currentFolder!=null && Parameters.currentFolder.isEmailMode()) {
            boolean emptyEmail= StringUtil.isTextEmpty(Parameters.currentFolder.replyEmail);
            hintLabel.setText(emptyEmail ?" ": Trd.getStrApp("RepondreA"));
            fromField.setVisible(!emptyEmail);
        }
    }

    @SneakyThrows
    final void initializeView() {
        Parameters.setTestMode(((Boolean) storage.testMode.get()).booleanValue());
        creditUrlLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Only the language part is compared, so any French locale loads the French editor
        // translation.
        if (Messages.current().getLanguage().equals(new Locale("fr").getLanguage()))
            try {
                this.htmlEditor.loadInterfaceLanguageFile(this.getClass().getResource("/Ressources/french-htmleditor-translation.txt").toURI().toURL().toString());
            }catch(URISyntaxException exception) {LoggerAppli.log(exception); }
        this.rebuildContextMenus();
        this.refreshTableA();
        this.refreshTemplateTable();
        this.loadDomains();
        dialogGuard=storage.getEventHandler();
        // Stale locks are released only after checking whether a campaign is present.
        dialogGuard.checkCampaignNotPresent(this);
        dialogGuard.releaseAllLocks();
        dialogGuard.releaseCampaignLock();
        this.campaignPane.bindSearchField(storage.getSgbd(), "Email", nameField);
        this.globalTable.bindSearchField(storage.getSgbd(), "Email", globalSearchField);
        this.folderTable.bindSearchField(storage.getSgbd(), "Email", companyField);
        this.blacklistTable.bindSearchField(storage.getSgbd(), "Email", blacklistSearchField);
        creditBindings =new DataBindingGroup();
        creditBindings.bindLabel(this.balanceLabel, parameters.generalParams.statusData);
        creditBindings.rebind();
        this.initView();
        this.initChart();
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }




    private void storeConnection(RestLoginClientDesktop loginResult) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageEditor.connection = LicenceClient.createAspConnection(loginResult);
    }


    /**
     * Returns null when the dialog gives nothing or the login fails. A licence ending in "R"
     * selects the enterprise edition, and only then may an ASP connection be stored. Any other
     * non-empty licence selects M4UPRO, and an empty licence leaves the edition unchanged.
     */
    public RestLoginClientDesktop authenticate() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        RestLoginClientDesktop loginData = null;

        LoginDialog dlg=new LoginDialog(null);
        loginData = dlg.showLogin();

        if (loginData != null) {
            if (loginData.loginOK) {
                if (StringUtil.isNotEmpty(loginData.licence)) {
                    if (loginData.licence.endsWith("R")) {
                        Parameters.edition = Edition.M4UENT;
                        if (loginData.databaseASP) {
                            storeConnection(loginData);
                        }
                    } else {Parameters.edition = Edition.M4UPRO;}
                }

            } else {
                loginData=null;
            }
        }
        return loginData;
    }

    private void startLoginWorker(RestLoginClientDesktop loginData, SplashFrame introDialog) {
        LoginThread runnable=new LoginThread(this,loginData,introDialog);
        runnable.start();
    }

    final ContextMenu createDatasContextMenu() { ContextMenu contextMenu=new ContextMenu();
        // Without a current folder and campaign table, the menu is returned empty.
        if (parameters.getCurrentFolder()!=null && campaignTable2 !=null) {
            Datas_2 list=campaignTable2.getStructure().getDatasStructureCopy();
            // Internal columns are removed from the copy, and the remaining names are sorted
            // case-insensitively.
            list.removeData("Indice Auto", "Indice Import", "Domaine", "CampSent", "CampRec", "CampRead", "CampClic", "ComputerType", "Resend");
            List<String> labels=new ArrayList<String>();
            for (Data p : list) {
                labels.add(p.getColumnName());
            } Collections.sort(labels,String.CASE_INSENSITIVE_ORDER);
            for (String s : labels) {
                MenuItem item=new MenuItem(s);
                item.setOnAction(new BracketInsertHandler(this,s));
                (contextMenu).getItems().add(item);
            }
        }
        return contextMenu;
    }

    private void waitForLoadThread() {
        int i=0;
        // Waits at most 100 rounds of one second, about 100 seconds, and returns earlier once the
        // thread ends or is null. An interruption is logged and still counts as one round.
        while (loadThread!=null && loadThread.isAlive() && i++<100)
            try {
                Thread.sleep(1000);
            } catch (InterruptedException throwables) {
                LoggerAppli.log( throwables);
            }
    }

    private void filterValidColumns() {
        // Drops names unknown to the shared structure and keeps the order of the rest. For
        // example, "Poste,Foo,Status" becomes "Poste,Status" when Foo is not found. An empty
        // setting is left as it is.
        if (StringUtil.isNotEmpty((String) parameters.statsFieldsList.get())) {
            String statField= (String) parameters.statsFieldsList.get();
            ArrayList<String> list = new ArrayList<>();
            for (String s : statField.split(",")) {
                if (SharedHolder.shared.findData(s) != null)
                    list.add(s);
            }
            parameters.statsFieldsList.setModifiedValue(String.join(",",list));
        }
    }
    String getColumnsList() {
        // An empty or null stored list means the default column set.
        return StringUtil.isEmptyOrNull((String) parameters.statsFieldsList.get()) ?"Poste,Date Heure,Dossier,Message,SMSMsg,ContactListLabel,Nb Destinataires,Nb Sent,Status,Nb Read,RecipientsClic,NbLiensClic,ForwardsDone,Nb Desabonnement,HardBounces,Complains,TrackingLiens,ReadTracking,Sender,SenderEmail,Reply Email": (String) parameters.statsFieldsList.get();
    }

    private void saveColumns() {
        String columns=String.join(",",columnsSelector.getColumnIdentifiers());
        // Storing an empty string when the selection equals the default list lets getColumnsList
        // fall back to the default, so the saved value follows any later change to that default.
        parameters.statsFieldsList.setModifiedValue(columns.equals("Poste,Date Heure,Dossier,Message,SMSMsg,ContactListLabel,Nb Destinataires,Nb Sent,Status,Nb Read,RecipientsClic,NbLiensClic,ForwardsDone,Nb Desabonnement,HardBounces,Complains,TrackingLiens,ReadTracking,Sender,SenderEmail,Reply Email") ?"":columns);
    }

    final JPopupMenu createColumnsMenu() {
        JPopupMenu list=new JPopupMenu(Trd.getStrApp("Afficher Colonnes"));
        if (parameters.getCurrentFolder()!=null &&campaignTable2 !=null) {
            campaignTable2.getStructure().getDatasStructureCopy().removeData("Indice Auto", "Indice Import", "Domaine", "CampSent", "CampRec", "CampRead", "CampClic", "ComputerType", "Resend");
            String[] labels=new String[]{SharedHolder.shared.firstExtraColumn.getColumnName(),SharedHolder.shared.secondExtraColumn.getColumnName(),SharedHolder.shared.thirdExtraColumn.getColumnName(),SharedHolder.shared.fourthExtraColumn.getColumnName()};

            String s=this.getColumnsList();
            for (String s1 : labels) {
                Data p=SharedHolder.shared.findData(s1);

                // The box starts checked when the column name occurs in the current column list.
                JCheckBoxMenuItem menuItem=new JCheckBoxMenuItem(((Data) p).getLibelle(),s.contains(s1));
                menuItem.setName(((Data) p).getColumnName());
                menuItem.addActionListener(new ColumnMenuItemListener(this));
                list.add(menuItem);
            }
        }
        return list;
    }

    final void applyColumns() {
        columnsSelector.showOnlyColumns(getColumnsList().split(","));
    }
}
