package IHM;

import Lib.StringFct;

import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel permettant d'afficher une image de fond "getNomImage()" du dossier "/Ressources/"
 * 
 */
public class PanelImage extends javax.swing.JPanel  implements Serializable
    {

    private javax.swing.ImageIcon image = null;
    private String nomImage;
    public static final String PROP_NOM_IMAGE = "NomImage";

    public PanelImage()
        {
        }

    /**
     * Retourne LeNomImage
     */
    public String getNomImage()
        {
        return nomImage;
        }

    /**
     * Fixe LeNomImage
     */
    public void setNomImage(String value)
        {
        String oldValue = this.nomImage;
        this.nomImage = value;
        
        // Cleared first, so an empty or null name leaves no image.
        image = null;
        
        if(StringFct.isNullOrEmpty(nomImage) == false)
          {
          // Loaded from the classpath, not from disk. Neither setter repaints, so callers must
          // trigger the repaint.
          image = new javax.swing.ImageIcon(getClass().getResource("/Ressources/" + nomImage));
          }
        }

    /**
     * Fixe l'image à afficher
     *
     * @param cheminFichierImage
     */
    public void setImage(String cheminFichierImage)
        {
        nomImage = null;
        // Takes a file path, not a resource name. getNomImage then returns null.
        image = new javax.swing.ImageIcon(cheminFichierImage);
        }

    
    /**
     * 
     * @param g
     */
    @Override
    public void paint(java.awt.Graphics g)
        {
        super.paint(g);
        }

    @Override
    protected void paintComponent(Graphics g)
        {
        super.paintComponent(g);
          //Affiche l'image de fond
        if (image != null)
            {
            // Stretched to the panel's current size and drawn after the background fill and
            // before the children, so child components paint on top.
            g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), null);
            }
        }
    }
