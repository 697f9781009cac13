/*
 * Passes each mouse press, event unchanged, to CampaignPanel.addRecipient; releases and clicks are
 * ignored since only mousePressed is overridden.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Transmet l'appui de la souris à CampaignPanel.addRecipient
 */
class AddRecipientsPressAdapter extends MouseAdapter
{
  final CampaignPanel editor;

  AddRecipientsPressAdapter(CampaignPanel editor)
  {
    super();
    this.editor = editor;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    editor.addRecipient(e);
  }
}
