package app.ui;

class ChartAttachRunnable implements Runnable {
    final CampaignPanel owner;

    ChartAttachRunnable(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Wraps attachChart so it can be queued on another thread.
     */
    public void run() {
        this.owner.attachChart();
    }
}
