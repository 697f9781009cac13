/*
 * Thread with a volatile stop flag set by dmdStop and read by isTermine; stopForce adds an
 * interrupt and a bounded wait.
 */
package Lib;

import syslog.LoggerAppli;

public class Tache extends Thread {

    protected volatile boolean stop = false;

    public Tache() {

    }

    public void stopForce() {
        if (isAlive()) {
            dmdStop();
            interrupt();

            int i = 0;
            // Waits at most about 10 s, as 100 polls of 100 ms each.
            while (isAlive() && i++ < 100) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    LoggerAppli.log(ex);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void dmdStop() {
        stop = true;
    }

    public boolean isTermine() {
        return stop;
    }

}
