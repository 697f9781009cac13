/*
 * Customizes a JasperReports chart through JFreeChart, but only when the plot is a category plot.
 * Its range axis is switched to integer tick units and gets headroom above the highest value. Item
 * labels for positive values are centered above their bars and pushed 15 units away from the bar.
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

public class BarLabelAuDessus extends JRAbstractChartCustomizer {

  @Override
  public void customize(JFreeChart chart, JRChart jrChart) {
    Plot plot = chart.getPlot();
    if (plot instanceof CategoryPlot) {
      CategoryPlot categoryPlot = (CategoryPlot) plot;
      ValueAxis rangeAxis = categoryPlot.getRangeAxis();
      // Redéfinir l'axe Y pour afficher uniquement les nombres entiers
      NumberAxis after = (NumberAxis) categoryPlot.getRangeAxis();
      // Définir la taille des graduations de l'échelle verticale en entiers
      after.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

      // An upper margin of 0.1 keeps 10% of the axis range free above the highest value, which
      // leaves room for the labels placed above the tallest bars.
      rangeAxis.setUpperMargin(0.1);
      // Étiquettes placées au-dessus des barres
      categoryPlot.getRenderer().setBasePositiveItemLabelPosition(
              new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.CENTER));
      AbstractRenderer renderer = (AbstractRenderer) categoryPlot.getRenderer();
      // Moves each label 15 units further from its OUTSIDE12 anchor point, so it does not touch
      // the top of the bar.
      renderer.setItemLabelAnchorOffset(15);

    }
  }
}
