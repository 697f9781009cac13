package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event from the bound component asks the dialog to rename the campaign.
 */
class RenameCampaignListener implements ActionListener
{

    final FolderTreeDialog dialog;

    RenameCampaignListener(FolderTreeDialog foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.renameCampaign(actionevent);
    }
}
