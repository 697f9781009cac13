/*
 * Passes each typed key to reportExportKeyTyped of the CampaignPanel given at construction; key
 * presses and releases are ignored.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ReportExportKeyListener extends KeyAdapter
{

    final CampaignPanel editor;

    ReportExportKeyListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void keyTyped(KeyEvent keyevent)
    {
        editor.reportExportKeyTyped(keyevent);
    }
}
