package app.ui;

import syslog.LoggerAppli;

import Com.RestLoginClientDesktop;

import java.io.IOException;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

class LoginThread extends Thread {
    final RestLoginClientDesktop desktop;
    final LoginInfo login;
    final CampaignPanel owner;

    LoginThread(CampaignPanel owner, RestLoginClientDesktop desktop, LoginInfo login) {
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
            // Remote URLs are set before storage opens.
            if(this.desktop != null) {
                Datas.Parameters.setRemoteUrl(this.desktop.licence);
                Datas.Parameters.setRemoteTrackingUrl(this.desktop.kApi);
                Datas.Parameters.setSendDisabled(this.desktop.accessStatsOnly.booleanValue());
            }

            // If opening fails, campaign keeps its previous value, possibly null, which the check
            // below allows for.
            this.owner.openStorage(true);
            this.owner.campaign = new Datas.Parameters(this.owner.storage);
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
            // The licence id is persisted only after a desktop login result.
            this.owner.campaign.generalParams.licenseId.set(this.desktop.idLicence);

            try {
                if(this.owner.storage != null) {
                    this.owner.storage.getDatabase().saveGeneralParams(this.owner.campaign.generalParams);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }

            try {
                if(this.owner.storage != null) {
                    this.owner.storage.getDatabase().saveParameters(this.owner.campaign);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

        SwingUtilities.invokeLater(new LoginUiRunnable(this));
    }
}
