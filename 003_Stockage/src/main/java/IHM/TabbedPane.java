package IHM;

import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Version de JTabbedPane qui permet de se remémorer les jpanel non visibles et de les rendres visibles à loisirs
 * 
 */
public class TabbedPane extends JTabbedPane 
    {
    /**
     * Keyed by panel identity. hideTabPanel and showTabPanel move a panel between the visible tabs
     * and this map.
     */
    private HashMap<JPanel, TabPanel> hidesTabPanels = new HashMap<JPanel, TabPanel>();    // liste des pages masquees
    
    /**
     * Cache le tabPanel passe en parametre et conserve son titre et son icone
     * @param panel 
     */
    public void hideTabPanel(JPanel panel)
        {   
        // Panels already hidden or not in this pane are ignored, so the first stored title and
        // icon are kept.
        if( hidesTabPanels.get(panel) == null )
            {
            int tabIndex = this.indexOfComponent(panel);
                
            if(tabIndex != -1)
                {
                // Tooltips are not stored, so the restored tab gets none.
                hidesTabPanels.put(panel, new TabPanel(getTitleAt(tabIndex), getIconAt(tabIndex), panel));
                remove(panel);
                }
            }
        }
    
     /**
     * Rend visible le panel masque dans le tabedpanel
     * @param panel
     * @param index Index à utiliser, si -1 insertion en fin de tabbedpane
     */
    public void showTabPanel(JPanel panel, int index)
        {
        TabPanel tabPanel = hidesTabPanels.get(panel);
        
        if(tabPanel != null)
            {
            // Any other index must lie between 0 and getTabCount(), or insertTab throws.
            if(index == -1)
                {
                addTab(tabPanel.getTitre(), tabPanel.icon, tabPanel.getPanel());
                }
            else
                {
                insertTab(tabPanel.getTitre(), tabPanel.icon, tabPanel.getPanel(), "", index);
                }
            
            // Removed only after the tab is back. A panel that was never hidden is a no-op.
            hidesTabPanels.remove(panel);
            }
        }
    
    /**
     * Change le texte affiche sur le tab
     * 
     * @param titre 
     */
    public void setTabTitle(JPanel panel, String titre)
        {
        int tabIndex = this.indexOfComponent(panel);
                
        if(tabIndex != -1)
            {
            setTitleAt(tabIndex, titre);
            }
        }
    }
