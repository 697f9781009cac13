package app.ui;

class RecordLoadThread extends Thread {
    final Datas.Campagne message;
    final int index;
    final CampaignPanel owner;

    RecordLoadThread(CampaignPanel owner, Datas.Campagne message, int index) {
        this.owner = owner;
        this.message = message;
        this.index = index;
    }

    /**
     * Runs the campaign zip upload on this thread, apart from the caller.
     */
    public void run() {
        (new Com.ComM4UClientWS(this.owner.campaign)).saveMsg(this.message, this.index);
    }
}
