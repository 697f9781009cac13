/*
 * Base Runnable that does its work on a private worker thread. start() stops any live worker,
 * clears the collected items and runs a new thread on this object; run() here only resets the stop
 * flag. Work code records strings with addItem and polls the volatile stopped flag, which cancel()
 * and stopWorker() set. startNext launches a follow-up task set with setNext once.
 */
package app.util;

import syslog.LoggerAppli;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTask implements Runnable {

    /**
     * Volatile so that a cancel() made on another thread is seen by the worker; run() resets it,
     * so a fresh start clears an earlier cancel.
     */
    protected volatile boolean stopped = false;
    private List items = new ArrayList();
    private String name = "";
    private String description = "";
    private Thread worker;
    protected int progress = 0;
    private int maxItems = 100;
    private BackgroundTask next = null;
    private boolean active = false;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public BackgroundTask(String name) {
        this(name, "");
    }

    public BackgroundTask(String name, String description) {
        super();
        this.name = name;
        this.description = description;
    }

    public List getItems() {
        return items;
    }

    public void cancel() {
        stopped = true;
    }

    protected void addItem(String s) {
        // Truncation happens before the duplicate test, so two strings that share their first 200
        // characters are kept only once.
        String s2 = StringUtil.truncate(s, 200);
        if (items.indexOf(s2) == -1) {
            items.add(s2);
        }
    }

    public void clear() {
        items.clear();
    }

    public String getName() {
        return name;
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void run() {
        stopped = false;
    }

    /**
     * The old worker gets up to about ten seconds to end before the list is cleared and a new
     * thread is started on this same object.
     */
    public void start() {
        stopWorker();  // force stop previous worker instance
        clear();  // clear previous items
        worker = new Thread(this);
        worker.start();
    }

    public boolean isRunning() {
        return worker == null ? false : worker.isAlive();
    }

    // force abort of current task
    public void stopWorker() {
        int i = 0;

        if (worker == null) {
            return;
        }
        if (!worker.isAlive()) {
            return;
        }

        worker.interrupt();
        cancel();

        // Polls every 100 ms at most 100 times, about ten seconds, then returns whether or not the
        // thread has ended; an interrupt of the waiting thread is only logged.
        while (worker.isAlive() && i++ < 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    public void setMaxItems(int i) {
        maxItems = i;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public int getProgress() {
        return progress;
    }

    public void startNext() {
        if (next != null) {
            next.start();
            // Clearing the link after starting makes a second startNext call do nothing.
            next = null;
        }
    }

    public void setNext(BackgroundTask bt) {
        this.next = bt;
    }
}
