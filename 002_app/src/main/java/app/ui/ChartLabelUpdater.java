package app.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.chart.XYChart;
import javafx.scene.text.Text;

class ChartLabelUpdater implements ChangeListener {
    final CampaignPanel owner;
    final XYChart.Data data;
    final Text label;

    ChartLabelUpdater(CampaignPanel owner, XYChart.Data data, Text label) {
        this.owner = owner;
        this.data = data;
        this.label = label;
    }

    // Shows the value as a percentage of the extra value, centered above the bar
    public void updateLabel(ObservableValue observable, Bounds oldBounds, Bounds bounds) {
        Integer value = (Integer)this.data.getYValue();
        // A zero count skips the division; 25 against an extra value of 200.0 shows "12.50 %".
        String text = value.intValue() == 0?"0 %":String.format("%.2f %%", new Object[]{Double.valueOf(value.doubleValue() * 100.0D / ((Double)this.data.getExtraValue()).doubleValue())});
        this.label.setText(text);
        // The label's middle sits over the bar's middle, raised half its own height above the bar
        // top.
        this.label.setLayoutX(Math.round(bounds.getMinX() + bounds.getWidth() / 2.0D - this.label.prefWidth(-1.0D) / 2.0D));
        this.label.setLayoutY(Math.round(bounds.getMinY() - this.label.prefHeight(-1.0D) * 0.5D));
    }

    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.updateLabel(observable, (Bounds)oldValue, (Bounds)newValue);
    }
}
