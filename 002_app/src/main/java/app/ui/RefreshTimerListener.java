package app.ui;

import syslog.LoggerAppli;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshTimerListener implements ActionListener {
    final LoginUiRunnable parentTask;

    RefreshTimerListener(LoginUiRunnable parentTask) {
        this.parentTask = parentTask;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            CampaignPanel.access$15200(this.parentTask.loginThread.owner, false);
            // Every 60 ticks the record loader is refreshed
            if(this.parentTask.loginThread.owner.modeIndex++ >= 60) {
                this.parentTask.loginThread.owner.recordLoader.refresh(false);
                this.parentTask.loginThread.owner.recordLoader.reload(false);
                this.parentTask.loginThread.owner.modeIndex = 0;
            }
        } catch (NullPointerException ex) {
            // Logged only; refreshIfChanged below still runs.
            LoggerAppli.log(ex);
        }

        this.parentTask.loginThread.owner.refreshIfChanged();
    }
}
