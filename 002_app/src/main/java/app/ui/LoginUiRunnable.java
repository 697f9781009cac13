package app.ui;

import syslog.LoggerAppli;

import Appli.ApplisClients;
import Appli.MainClientDesktop;
import Appli.TacheEchangesASP;
import Datas.ParamsAppliM4UClient;
import Datas.ParamsGenerauxM4UClient;
import Langues.Trd;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.Timer;

class LoginUiRunnable implements Runnable {
    final LoginThread loginThread;

    LoginUiRunnable(LoginThread loginThread) {
        this.loginThread = loginThread;
    }

    /**
     * Runs on the Swing thread; components are built before initialize, and a failing initialize
     * is only logged.
     */
    public void run() {
        this.loginThread.owner.initComponents();

        try {
            this.loginThread.owner.initialize();
        } catch (SQLException | IOException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }

        this.loginThread.login.setVisible(false);
        // The database was created by a newer version of the application
        if(this.loginThread.owner.campaign.paramsGenerauxAppli.versionSGBD.get().intValue() > ParamsGenerauxM4UClient.versionSGBDAppli()) {
            JOptionPane.showMessageDialog(null, Trd.getStrApp("MajAppCarSGBDVersionSup"));
            MainClientDesktop.mainFrame.getCounterUpdater().delete();
            MainClientDesktop.mainFrame.shutdown();
            ApplisClients.finFermerAppli();
        }

        // Without an open database the application shuts down; the M4UENT edition disconnects
        // first.
        if(this.loginThread.owner.storage != null && this.loginThread.owner.storage.getSGBD() != null) {
            this.loginThread.owner.setVisible(true);

            try {
                this.loginThread.owner.initializeView();
            } catch (MalformedURLException | SQLException ex) {
                LoggerAppli.log(ex);
            }

            this.loginThread.owner.downloadTemplates();
            // Refresh ticks every 2 s, the first after 4 s.
            this.loginThread.owner.refreshTimer = new Timer(2000, new RefreshTimerListener(this));
            this.loginThread.owner.refreshTimer.setInitialDelay(4000);
            this.loginThread.owner.refreshTimer.start();
            // Periodic timer every 300000 ms, i.e. 5 minutes; it starts below with a 3 s initial
            // delay.
            this.loginThread.owner.pollTimer = new Timer(300000, new PeriodicSaveListener(this));
            // The connection monitor runs only outside offline mode; a failed start is logged and
            // ignored.
            if(!ParamsAppliM4UClient.offlineMode) {
                try {
                    this.loginThread.owner.connectionMonitor = new TacheEchangesASP(CampaignPanel.connection, false);
                    this.loginThread.owner.connectionMonitor.start();
                } catch (ClassNotFoundException | IOException ex) {
                    LoggerAppli.log(ex);
                }
            }

            this.loginThread.owner.pollTimer.setInitialDelay(3000);
            this.loginThread.owner.pollTimer.start();
            if(ParamsAppliM4UClient.isSendDisabled()) {
                // With sending disabled, no message is loaded and the editor tab opens.
                this.loginThread.owner.selectCampaign(null, false);
                this.loginThread.owner.openEditorTab(null);
            } else {
                Datas.Campagne message = this.loginThread.owner.storage.getCampagneAvecRepParDefaut(this.loginThread.owner.campaign.lastOpenedMsgId.get().intValue(), this.loginThread.owner.campaign.getRepertoireMessages());
                if(message == null) {
                    // Fall back to the most recent message
                    try {
                        // Descending order puts the highest message index first; a null result
                        // leaves message null.
                        Integer lastIndex = this.loginThread.owner.storage.getSGBD().getInt("select [Indice Message] from [Messages] order by [Indice Message] desc");
                        if(lastIndex != null) {
                            message = this.loginThread.owner.storage.getCampagneAvecRepParDefaut(lastIndex.intValue(), this.loginThread.owner.campaign.getRepertoireMessages());
                        }
                    } catch (SQLException ex) {
                        LoggerAppli.log(ex);
                    }
                }

                this.loginThread.owner.selectCampaign(message, true);
                // If no folder is current after loading, the main frame selects one.
                if(ParamsAppliM4UClient.messageEnCoursStatic == null) {
                    MainClientDesktop.mainFrame.openCampaignChooser();
                }
            }
        } else {
            if(ParamsAppliM4UClient.versionM4U == ParamsAppliM4UClient.VersionM4U.M4UENT) {
                MainClientDesktop.mainFrame.getCounterUpdater().delete();
            }

            MainClientDesktop.mainFrame.shutdown();
            ApplisClients.finFermerAppli();
        }

    }
}
