package app.ui;

import IHM.ActionBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes the selected folder of the ActionBar (popup item and toolbar button).
 */
public class DeleteFolderListener implements ActionListener
{

    final ActionBar dialog;

    public DeleteFolderListener(ActionBar foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onDeleteFolder(actionevent);
    }
}
