/*
 * Turns a JLabel into an image button with a normal, a mouse-over and an optional selected look,
 * loaded from PNG resources under /Ressources/ by a root name. setRacineNomRessource detects the
 * "_select" variant and loads the icons at their natural size. setBounds then rebuilds them at the
 * new width, stretching them when autoResize is on and painting the label text into each image.
 * Mouse enter and exit switch mouseOver, and majAff picks the icon to show. getWidth and getHeight
 * report the size the icons were last built for, not the component's bounds.
 */
package IHM;

import Lib.StringFct;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class BpRollover extends JLabel implements Serializable {
  
  /**
   * Read only while icons are built, so it must be set before setRacineNomRessource or setBounds;
   * its setter does not rebuild.
   */
  private boolean autoResize = true;
  protected String racineNomRessource;

  protected boolean selected = false;
  protected boolean mouseOver = false;

  private boolean selectable = false;
  private ImageIcon iconNormal = null;
  private ImageIcon iconSelected = null;
  private ImageIcon iconMouseOver = null;

  private int heightIcon;
  private int widthIcon;
  private int edgeSliceWidth;
  private Font vFont;
  private float posxText;
  private float posyText;
  /**
   * Size the icons were last built for, -1 until the first build; creerIcones compares against it
   * to skip needless rebuilds.
   */
  private int memoWidth = -1;
  private int memoHeight = -1;

  /**
   * Set by setText because the text is painted into the images, so a rebuild is needed even at an
   * unchanged size.
   */
  private boolean changerText;

  public BpRollover() {
    // Enabling mouse events lets processMouseEvent receive enter and exit without a registered
    // listener.
    this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    // Rebuilding on every bounds change keeps the stretched images matched to the new width.
    creerIcones(width, height);
  }

  //-------------------------------------------------------
  //             Gerer selectionné
  //-------------------------------------------------------
  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected_) {
    // Has no effect when no "_select" image exists, so isSelected stays false for such buttons.
    if (selectable && selected != selected_) {
      selected = selected_;
      majAff();
    }
  }

  /**
   * Replaces the icon's image in place; this is safe to repeat only because creerIcones reloads
   * each icon from its resource before calling here.
   */
  private void recalculerImageIcone(ImageIcon icon, int width)
  {
    if (icon!=null)
    {
      // Only the width adapts; the height always stays the image's own height.
      BufferedImage bi = new BufferedImage(autoResize?width:widthIcon, heightIcon, BufferedImage.TYPE_INT_ARGB);
      Graphics graphics = bi.getGraphics();
      graphics.setFont(vFont);
      if (autoResize) {
        Image image = icon.getImage();
        // Three-slice stretch: both edge slices of edgeSliceWidth pixels are copied unscaled and
        // the middle is stretched. For a 100 px image, edgeSliceWidth = 29; at width 200, source
        // 71..100 goes to 171..200, and source 29..58 fills 29..171.
        graphics.drawImage(image, 0, 0, edgeSliceWidth, heightIcon, 0, 0, edgeSliceWidth, heightIcon, null);
        graphics.drawImage(image, width - edgeSliceWidth, 0, width, heightIcon, widthIcon - edgeSliceWidth, 0, widthIcon, heightIcon,
                null);
        graphics.drawImage(image, edgeSliceWidth, 0, width - edgeSliceWidth, heightIcon, edgeSliceWidth, 0, edgeSliceWidth * 2, heightIcon, null);
      } else {
        graphics.drawImage(icon.getImage(), 0, 0, null);
      }
      if (!StringFct.isNullOrEmpty(getText())) {
        FontMetrics vMetrics = getFontMetrics(vFont);
        int stringWidth = vMetrics.stringWidth(getText());
        int stringHeight = vMetrics.getHeight();
        // The text is centered horizontally and then shifted by the icon-text gap; for a 200 px
        // image, 60 px of text and a gap of 4, x = (200 - 60) / 2 + 4 = 74. The division is
        // integer before the cast.
        posxText = (float) ((bi.getWidth() - stringWidth) / 2) + getIconTextGap();
        // Centers the line height in the image and lifts it by the descent to get the baseline:
        // heightIcon 30, height 16 and descent 4 give (30 + 16) / 2 - 4 = 19.
        posyText = (float) ((heightIcon + stringHeight) / 2) - vMetrics.getDescent();
        ((Graphics2D) graphics).drawString(getText(), posxText, posyText);
      }
      icon.setImage(bi);
    }
  }

  /**
   * Créer les icones normal, select et over en fonction de la taille voulu du component
   * @param width
   * @param height
   */
  private void creerIcones(int width, int height) {
    // Rebuilds only when a root name is set and the icons are missing, the size changed or the
    // text changed.
    if (racineNomRessource != null && (iconNormal==null  || width!=memoWidth || height!=memoHeight || changerText)) {
      if (selectable) {
        iconSelected = new ImageIcon(getClass().getResource("/Ressources/" + racineNomRessource + "_select.png"));
      }
        // The normal and "_over" images are loaded without any check, so both must exist for a set
        // root name.
        iconNormal = new ImageIcon(getClass().getResource("/Ressources/" + racineNomRessource + ".png"));

      iconMouseOver = new ImageIcon(getClass().getResource("/Ressources/" + racineNomRessource + "_over.png"));
      // All variants are drawn using the normal image's dimensions.
      heightIcon = iconNormal.getImage().getHeight(null);
      widthIcon = iconNormal.getImage().getWidth(null);

      vFont = getFont();
      if (autoResize) {
        // Example: a 100 px wide image gives edgeSliceWidth = 29.
        edgeSliceWidth = (int) (widthIcon * 0.3) - 1;
      }
      // A width of 0, as passed by setRacineNomRessource, keeps the icons at natural size and
      // records that size, so getWidth and getHeight return the image size before any bounds are
      // set.
      if (width > 0) {
        if (selectable) {
          recalculerImageIcone(iconSelected, width);
        }
        recalculerImageIcone(iconNormal, width);
        recalculerImageIcone(iconMouseOver, width);

        memoWidth = width;
        memoHeight = height;
      }
      else
      {
        memoWidth = widthIcon;
        memoHeight = heightIcon;
      }
      changerText=false;
      majAff();
    }
  }

  @Override
  public int getHeight() {
    return memoHeight;
  }

  @Override
  public int getWidth() {
    return memoWidth;
  }

  private void majAff() {
    // Priority order: selected before mouse-over before normal.
    if (selected && selectable) {
      setIcon(iconSelected);
    } else if (mouseOver) {
      setIcon(iconMouseOver);
    }else {
      setIcon(iconNormal);
    }
  }

  //-------------------------------------------------------
  //             Getters et Setters
  //-------------------------------------------------------

  public String getRacineNomRessource() {
    return racineNomRessource;
  }
  public void setRacineNomRessource(String racineNomRessource_) {
    this.racineNomRessource = racineNomRessource_;
    
    // Existe-t-il une image "_select" associée ?
    selectable = (getClass().getResource("/Ressources/" + racineNomRessource_ + "_select.png") != null);

    creerIcones (0,0);
  }

  //-------------------------------------------------------
  //             Gérer les évènements
  //-------------------------------------------------------

  @Override
  protected void processMouseEvent(MouseEvent e) {
    super.processMouseEvent(e);
    if (e instanceof MouseEvent) {
      // Only enter and exit change the look; clicks are left to the superclass.
      switch (e.getID()) {
        case MouseEvent.MOUSE_ENTERED:
          mouseEnter();
          break;
        case MouseEvent.MOUSE_EXITED:
          mouseExit();
          break;
      }
    }
  }

  private void mouseEnter() {
    setMouseOver(true);
  }

  private void mouseExit() {
    setMouseOver(false);
  }

  private void setMouseOver(boolean mouseOver_) {
    // Skips setIcon when the state is unchanged.
    if (mouseOver != mouseOver_) {
      mouseOver = mouseOver_;
      majAff();
    }
  }


  public boolean getAutoResize() {
    return this.autoResize;
  }
  public void setAutoResize(boolean _autoResize) {
      this.autoResize = _autoResize;
  }

  @Override
  public void setText(String newText) {
    // Only flags the change; the images are repainted with the new text on the next setBounds or
    // forceRepaint.
    if (!getText().equals(newText))
    {
      changerText = true;
      super.setText(newText);
    }
  }

  public void forceRepaint()
  {
      // Passes the last built size, so a rebuild happens here only after a text change or while
      // the icons are still missing.
      creerIcones(this.getWidth(), this.getHeight());
  }
}
