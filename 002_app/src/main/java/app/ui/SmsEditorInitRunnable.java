package app.ui;

class SmsEditorInitRunnable implements Runnable {
    final CampaignPanel owner;

    SmsEditorInitRunnable(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Wraps initSmsEditor so it can be queued on another thread.
     */
    public void run() {
        this.owner.initSmsEditor();
    }
}
