package app.ui;

class PanelContextMenuRunnable implements Runnable {
    final CampaignPanel owner;

    PanelContextMenuRunnable(CampaignPanel owner) {
        this.owner = owner;
    }

    public void run() {
        // Before the editor controller exists, no context menu is set.
        if(this.owner.editorController != null) {
            this.owner.editorController.setContextMenu(this.owner.createDatasContextMenu());
        }

    }
}
