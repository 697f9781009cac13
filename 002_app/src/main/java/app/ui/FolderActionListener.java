package app.ui;

import IHM.ActionBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event from the bound component adds a folder to the ActionBar (popup item and toolbar
 * button).
 */
public class FolderActionListener implements ActionListener
{

    final ActionBar dialog;

    public FolderActionListener(ActionBar foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onAddFolder(actionevent);
    }
}
