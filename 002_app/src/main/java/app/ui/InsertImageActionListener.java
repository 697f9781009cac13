/*
 * Every action event opens the insert-image dialog of the panel's htmlEditor; the event itself is
 * not passed on or read.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertImageActionListener implements ActionListener
{

    final CampaignPanel editor;

    InsertImageActionListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        editor.htmlEditor.showInsertImageDialog();
    }
}
