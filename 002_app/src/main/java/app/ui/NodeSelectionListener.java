package app.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;

class NodeSelectionListener implements ChangeListener {
    final CampaignPanel owner;
    final XYChart.Data data;

    NodeSelectionListener(CampaignPanel owner, XYChart.Data data) {
        this.owner = owner;
        this.data = data;
    }

    public void onNodeSelected(ObservableValue observable, Node oldNode, Node newNode) {
        // A change to null is ignored; only an actual node passes this data point on.
        if(newNode != null) {
            this.owner.attachBarLabel(this.data);
        }

    }

    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.onNodeSelected(observable, (Node)oldValue, (Node)newValue);
    }
}
