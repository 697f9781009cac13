package app.ui;

import syslog.LoggerAppli;

class SafeTaskRunner implements Runnable {
    final WebEnginePanel task;

    SafeTaskRunner(WebEnginePanel task) {
        this.task = task;
    }

    public void run() {
        try {
            this.task.execute();
        } catch (Exception ex) {
            // Exceptions are logged and flagged on the task instead of escaping run.
            LoggerAppli.log(ex);
            this.task.failed = true;
        }

    }
}
