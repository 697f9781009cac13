package app.ui;

import Datas.Datas_2;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
	final CampaignPanel owner;

	SelectionChangeListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
            // Selection events are ignored while switching tabs. lastPreviewRow is updated only
            // after refreshCurrentTab runs, so the refresh still sees the previous value.
            if (!owner.switchingTab) {
                Datas_2 datas = owner.previewTable.getSelectedDatas();
                if (datas != null) {
                    if (!datas.allDatasEquals(owner.lastPreviewRow)) {
                        owner.refreshCurrentTab(false);
                        owner.lastPreviewRow = datas.getDatasCopy();
                    }

                }
            }
	}
}
