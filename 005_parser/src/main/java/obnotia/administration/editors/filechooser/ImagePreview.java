// The project's HTML editor (obnotia.administration.editors): the image preview
// shown beside a file chooser.
package obnotia.administration.editors.filechooser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that draws the selected image scaled into a 100 x 100 box.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    private static final int SIZE = 100;
    private Image thumbnail;

    public ImagePreview(JFileChooser chooser) {
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        File file = (File) evt.getNewValue();
        thumbnail = null;
        if (file != null && file.isFile()) {
            ImageIcon icon = new ImageIcon(file.getPath());
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            if (w > 0 && h > 0) {
                // The longer side is brought down to SIZE; smaller images keep their size.
                double scale = Math.min(1.0, (double) SIZE / Math.max(w, h));
                thumbnail = icon.getImage().getScaledInstance(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), Image.SCALE_FAST);
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (thumbnail != null) {
            ImageIcon icon = new ImageIcon(thumbnail);
            int x = Math.max(5, (getWidth() - icon.getIconWidth()) / 2);
            int y = Math.max(5, (getHeight() - icon.getIconHeight()) / 2);
            icon.paintIcon(this, g, x, y);
        }
    }
}
