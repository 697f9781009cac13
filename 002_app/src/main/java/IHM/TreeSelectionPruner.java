package IHM;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Keeps a multiple selection of the ActionBar's tree to campaigns: when several paths are selected,
 * those that are not at the campaign depth (3) are dropped. The menus and buttons then follow the
 * selection.
 */
class TreeSelectionPruner implements TreeSelectionListener
{

    final ActionBar owner;
    final TreeSelectionModel selectionModel;

    TreeSelectionPruner(ActionBar owner, TreeSelectionModel selectionModel)
    {
        this.owner = owner;
        this.selectionModel = selectionModel;
    }

    @Override
    public void valueChanged(TreeSelectionEvent evt)
    {
        TreePath[] paths = selectionModel.getSelectionPaths();
        if (paths != null && paths.length > 1)
        {
            for (TreePath path : paths)
            {
                // Removing a path fires this listener again, with one path fewer.
                if (path.getPathCount() != 3)
                {
                    selectionModel.removeSelectionPath(path);
                }
            }
        }
        owner.updateMenuState();
    }
}
