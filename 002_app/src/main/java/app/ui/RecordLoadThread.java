package app.ui;

class RecordLoadThread extends Thread {
    final Datas.Message2 message;
    final int index;
    final CampaignPanel owner;

    RecordLoadThread(CampaignPanel owner, Datas.Message2 message, int index) {
        this.owner = owner;
        this.message = message;
        this.index = index;
    }

    /**
     * Runs the campaign zip upload on this thread, apart from the caller.
     */
    public void run() {
        (new Com.LicenceClient(this.owner.campaign)).uploadCampaignZip(this.message, this.index);
    }
}
