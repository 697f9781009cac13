package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the italic action to FolderTreeDialog's static handler with the captured dialog.
 */
class ItalicActionListener implements ActionListener
{

    final FolderTreeDialog dialog;

    ItalicActionListener(FolderTreeDialog foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        FolderTreeDialog.onItalicAction(dialog, actionevent);
    }
}
