package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the bold action to FolderTreeDialog's static handler with the captured dialog.
 */
class BoldActionListener implements ActionListener
{

    final FolderTreeDialog dialog;

    BoldActionListener(FolderTreeDialog foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        FolderTreeDialog.onBoldAction(dialog, actionevent);
    }
}
