package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the column choice menu on the header of the statistics grid. The column under the mouse
 * is kept in selectedRow, where ColumnMenuItemListener inserts a newly checked column.
 */
class ColumnPopupMouseListener extends MouseAdapter {
    final CampaignPanel owner;

    ColumnPopupMouseListener(CampaignPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        showMenu(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        showMenu(event);
    }

    private void showMenu(MouseEvent event) {
        if(event.isPopupTrigger()) {
            this.owner.selectedRow = this.owner.reportTable.columnAtPoint(event.getPoint());
            this.owner.createColumnsMenu().show(event.getComponent(), event.getX(), event.getY());
        }
    }
}
