package app.ui;

class PanelContextMenuRunnable implements Runnable {
    final CampaignPanel owner;

    PanelContextMenuRunnable(CampaignPanel owner) {
        this.owner = owner;
    }

    public void run() {
        // Before the editor controller exists, no context menu is set.
        if(this.owner.smsTextArea != null) {
            this.owner.smsTextArea.setContextMenu(this.owner.createDatasContextMenu());
        }

    }
}
