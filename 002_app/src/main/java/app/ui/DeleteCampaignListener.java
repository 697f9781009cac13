package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event from the bound component asks the dialog to delete the campaign.
 */
class DeleteCampaignListener implements ActionListener
{

    final FolderTreeDialog dialog;

    DeleteCampaignListener(FolderTreeDialog foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.deleteCampaign(actionevent);
    }
}
