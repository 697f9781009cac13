package app.ui;

import Appli.EditionDetector;
import Com.LicenceClient;
import syslog.LoggerAppli;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

class PeriodicSaveListener implements ActionListener {
    final LoginUiRunnable parentTask;

    PeriodicSaveListener(LoginUiRunnable parentTask) {
        this.parentTask = parentTask;
    }

    public void actionPerformed(ActionEvent event) {
        // Ticks do nothing until a campaign exists.
        if(this.parentTask.loginThread.owner.campaign != null) {
            try {
                // Settings are reloaded first so edition detection sees the current values.
                this.parentTask.loginThread.owner.campaign.loadSettings(this.parentTask.loginThread.owner.storage);
                EditionDetector.detectEdition(this.parentTask.loginThread.owner.campaign);
                // Database writes and access$15200 happen only when refreshLicence returns true;
                // an SQLException ends the tick after logging.
                if(LicenceClient.refreshLicence(this.parentTask.loginThread.owner.campaign)) {
                    this.parentTask.loginThread.owner.storage.getDatabase().updateGeneralParams(this.parentTask.loginThread.owner.campaign.generalParams);
                    this.parentTask.loginThread.owner.storage.getDatabase().saveParameters(this.parentTask.loginThread.owner.campaign);
                    CampaignPanel.access$15200(this.parentTask.loginThread.owner, true);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

    }
}
