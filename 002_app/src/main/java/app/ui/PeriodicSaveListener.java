package app.ui;

import Appli.Licence;
import Com.ComM4UClientWS;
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
                this.parentTask.loginThread.owner.campaign.refresh(this.parentTask.loginThread.owner.storage);
                Licence.checkVersionM4U(this.parentTask.loginThread.owner.campaign);
                // Database writes and updateTabs happen only when getInfosLicence returns true;
                // an SQLException ends the tick after logging.
                if(ComM4UClientWS.getInfosLicence(this.parentTask.loginThread.owner.campaign)) {
                    this.parentTask.loginThread.owner.storage.getSGBD().updateAllRecords(this.parentTask.loginThread.owner.campaign.paramsGenerauxAppli);
                    this.parentTask.loginThread.owner.storage.getSGBD().update(this.parentTask.loginThread.owner.campaign);
                    this.parentTask.loginThread.owner.updateTabs(true);
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }

    }
}
