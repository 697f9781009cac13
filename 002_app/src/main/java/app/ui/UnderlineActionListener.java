package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the underline action to FolderTreeDialog's static handler with the captured dialog.
 */
class UnderlineActionListener implements ActionListener
{

    final FolderTreeDialog dialog;

    UnderlineActionListener(FolderTreeDialog foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        FolderTreeDialog.onUnderlineAction(dialog, actionevent);
    }
}
