/*
 * Refreshes the owning panel's data only when the recipients model's row count differs from the
 * last one seen; starting at -1 makes the first event always refresh.
 */
package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class RowCountListener3 implements TableModelListener {
	int rowCount;
	final CampaignPanel owner;

	RowCountListener3(CampaignPanel owner) {
		this.owner = owner;
		rowCount = -1;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		if (owner.recipientsTable.getModel().getRowCount() != rowCount) {
			rowCount = owner.recipientsTable.getModel().getRowCount();
			owner.refreshData(true);
		}
	}
}
