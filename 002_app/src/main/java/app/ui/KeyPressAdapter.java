/*
 * Forwards each key press to CampaignPanel.domainKeyPressed; key releases and typed characters are
 * ignored, as only keyPressed is overridden.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Gère un appui de touche
 */
class KeyPressAdapter extends KeyAdapter
{
  final CampaignPanel editor;

  KeyPressAdapter(CampaignPanel editor)
  {
    super();
    this.editor = editor;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    editor.domainKeyPressed(e);
  }
}
