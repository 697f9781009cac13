package app.ui;

import Datas.DataRecord;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
	final CampaignPanel owner;

	SelectionChangeListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
            // Selection events are ignored while switching tabs. currentFolder is updated only
            // after refreshCurrentTab runs, so the refresh still sees the previous value.
            if (!owner.switchingTab) {
                DataRecord datas = owner.previewTable.getSelectedDatas();
                if (datas != null) {
                    if (!datas.hasSameValues(owner.currentFolder)) {
                        owner.refreshCurrentTab(false);
                        owner.currentFolder = datas.getDatasCopy();
                    }

                }
            }
	}
}
