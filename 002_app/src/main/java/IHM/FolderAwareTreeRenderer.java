package IHM;

import Datas.Data;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer of the ActionBar: campaign nodes (a Data named "Message") get the campaign icon,
 * folders always show a folder icon, even when they hold no campaign.
 */
class FolderAwareTreeRenderer extends DefaultTreeCellRenderer
{

    private final Icon campaignIcon;

    FolderAwareTreeRenderer(Icon campaignIcon)
    {
        this.campaignIcon = campaignIcon;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof Data && "Message".equals(((Data) userObject).nom()))
        {
            setIcon(campaignIcon);
        }
        else if (leaf && userObject instanceof Data)
        {
            setIcon(expanded ? getOpenIcon() : getClosedIcon());
        }
        return this;
    }
}
