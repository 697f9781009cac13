package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event from the bound component goes to the dialog's folder handler.
 */
class FolderActionListener implements ActionListener
{

    final FolderTreeDialog dialog;

    FolderActionListener(FolderTreeDialog foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onFolderAction(actionevent);
    }
}
