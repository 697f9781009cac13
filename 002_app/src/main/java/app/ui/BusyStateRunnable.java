package app.ui;

class BusyStateRunnable implements Runnable {
    final BusyStateListener listener;

    BusyStateRunnable(BusyStateListener listener) {
        this.listener = listener;
    }

    /**
     * Queued by BusyStateListener so that the campaign is saved on the Swing thread when the SMS editor loses the focus.
     */
    public void run() {
        this.listener.owner.saveCampaignFields();
    }
}
