/*
 * Thread whose stopAndWait sets a volatile stop flag for run code to poll, interrupts it, then
 * waits up to about ten seconds in 100 ms steps.
 */
package app.util;

import syslog.LoggerAppli;

public class StoppableThread extends Thread {

    protected volatile boolean stopRequested = false;

    public void stopAndWait() {
        if (!isAlive()) {
            return;
        }

        int i = 0;

        requestStop();
        interrupt();

        while (isAlive() && i++ < 100) {
            try {
                sleep(100);
            } catch (InterruptedException ex) {
                LoggerAppli.log(ex);
                // The caller's interrupt status is restored, and waiting ends early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

}
