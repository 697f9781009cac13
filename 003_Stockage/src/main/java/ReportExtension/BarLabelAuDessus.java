/*
 * JasperReports chart customizer that works only on category plots. It forces integer tick units
 * on the range axis, leaves 10% headroom above the top value, and puts positive item labels above
 * the bars, offset by 15.
 */
package ReportExtension;

import net.sf.jasperreports.engine.JRAbstractChartCustomizer;
import net.sf.jasperreports.engine.JRChart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.ui.TextAnchor;

// a déclarer dans la propriete net.sf.jasperreports.chart.customizer.class
public class BarLabelAuDessus extends JRAbstractChartCustomizer {


    @Override
    public void customize(JFreeChart chart, JRChart jasperChart) {
        Plot p = chart.getPlot();
        // Charts whose plot is not a CategoryPlot are left unchanged.
        if (p instanceof CategoryPlot) {
            CategoryPlot plot = (CategoryPlot) p;
            ValueAxis rangeAxis = plot.getRangeAxis();
            // Casts the same range axis to NumberAxis, so a range axis of any other type throws
            // ClassCastException.
            NumberAxis axis2 = (NumberAxis) plot.getRangeAxis();
            axis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            rangeAxis.setUpperMargin(0.1); // pour que les chiffres ne sortent pas du graph

            //Position du label des items
            plot.getRenderer().setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.CENTER));
            ((AbstractRenderer) plot.getRenderer()).setItemLabelAnchorOffset(15);
        }
    }
}
