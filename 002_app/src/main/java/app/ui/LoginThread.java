package app.ui;

import syslog.LoggerAppli;

import Com.RestLoginClientDesktop;
import Datas.ParamsAppliM4UClient;

import java.io.IOException;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

class LoginThread extends Thread {
    final RestLoginClientDesktop desktop;
    final SplashFrame login;
    final CampaignPanel owner;

    LoginThread(CampaignPanel owner, RestLoginClientDesktop desktop, SplashFrame login) {
        this.owner = owner;
        this.desktop = desktop;
        this.login = login;
    }

    /**
     * Runs off the Swing thread; each failure is logged and the sequence goes on, ending with the
     * UI step queued to the Swing thread.
     */
    public void run() {
        try {
            // Sending is disabled before storage opens.
            if(this.desktop != null) {
                ParamsAppliM4UClient.setSendDisabled(ParamsAppliM4UClient.isSendDisabled() || this.desktop.accessStatsOnly.booleanValue());
            }

            // If opening fails, campaign keeps its previous value, possibly null, which the check
            // below allows for.
            this.owner.openStorage(true);
            this.owner.campaign = new ParamsAppliM4UClient(this.owner.storage);
        } catch (SQLException | IOException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }

        this.owner.saveSettings();

        try {
            this.owner.checkDatabase(false);
        } catch (SQLException | IOException | ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }

        if(this.desktop != null && this.owner.campaign != null) {
            // The licence (serial number, key and id) is persisted only after a desktop login
            // result.
            this.owner.campaign.paramsGenerauxAppli.setLicence(this.desktop.licence, this.desktop.kApi);
            this.owner.campaign.paramsGenerauxAppli.idLicence.set(this.desktop.idLicence);

            try {
                if(this.owner.storage != null) {
                    this.owner.storage.getSGBD().updateAllRecords(this.owner.campaign.paramsGenerauxAppli);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }

            try {
                if(this.owner.storage != null) {
                    this.owner.storage.getSGBD().update(this.owner.campaign);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

        SwingUtilities.invokeLater(new LoginUiRunnable(this));
    }
}
