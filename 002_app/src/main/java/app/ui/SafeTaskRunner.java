package app.ui;

import syslog.LoggerAppli;

class SafeTaskRunner implements Runnable {
    final WebEnginePanel task;

    SafeTaskRunner(WebEnginePanel task) {
        this.task = task;
    }

    public void run() {
        try {
            this.task.initWebView();
        } catch (Exception ex) {
            // Exceptions are logged instead of escaping run.
            LoggerAppli.log(ex);
        }

    }
}
