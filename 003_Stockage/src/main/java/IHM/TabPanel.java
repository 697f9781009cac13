/*
 * Holds a tab's title, icon and panel, none of them changed after construction, so that a removed
 * tab can be added back as it was.
 */
package IHM;

import javax.swing.Icon;
import javax.swing.JPanel;

public class TabPanel
    {
    private String titre;
    private JPanel panel;
    public final Icon icon;

    TabPanel(String titre_, Icon icon_, JPanel panel_) {
        titre = titre_;
        panel = panel_;
        icon = icon_;
    }

    public String getTitre() {
        return titre;
    }

    public JPanel getPanel() {
        return panel;
    }
}
