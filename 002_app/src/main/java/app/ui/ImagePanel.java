/*
 * Panel that paints an optional image from the classpath, stretched to cover its whole area, as
 * its background.
 */
package app.ui;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import app.util.StringUtil;

public class ImagePanel extends JPanel implements java.io.Serializable {

     private ImageIcon image = null;
     private String imagePath;

     public void setImagePath(String path) {
          String oldValue = this.imagePath;
          this.imagePath = path;
          // The old image is dropped first, so an empty or null path leaves the panel with no
          // background image.
          image = null;
          if (!StringUtil.isEmptyOrNull(this.imagePath)) {
               // The path is taken relative to the /Ressources/ folder at the root of the
               // classpath, e.g. "logo.png" loads /Ressources/logo.png.
               image = new ImageIcon(getClass().getResource("/Ressources/" + this.imagePath));
          }
     }

     @Override
     protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          // Drawn stretched to the panel size after the background, so children and borders paint
          // over it.
          if (image != null) {
               g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), null);
          }
     }

     @Override
     public void paint(Graphics g) {
          super.paint(g);
     }
}
