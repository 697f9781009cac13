package app.ui;

class BusyStateRunnable implements Runnable {
    final BusyStateListener listener;

    BusyStateRunnable(BusyStateListener listener) {
        this.listener = listener;
    }

    /**
     * Queued by BusyStateListener so onBusyEnd runs on the Swing thread.
     */
    public void run() {
        this.listener.owner.onBusyEnd();
    }
}
