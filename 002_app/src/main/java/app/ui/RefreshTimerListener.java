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
            this.parentTask.loginThread.owner.updateTabs(false);
            // Every 60 ticks the campaign states and follow-ups are asked to refresh
            if(this.parentTask.loginThread.owner.modeIndex++ >= 60) {
                this.parentTask.loginThread.owner.interProcess.dmdMajAffCampagnesEnCours(false);
                this.parentTask.loginThread.owner.interProcess.dmdMajAffSuivis(false);
                this.parentTask.loginThread.owner.modeIndex = 0;
            }
        } catch (NullPointerException ex) {
            // Logged only; refreshIfChanged below still runs.
            LoggerAppli.log(ex);
        }

        this.parentTask.loginThread.owner.checkHtmlFileChanged();
    }
}
