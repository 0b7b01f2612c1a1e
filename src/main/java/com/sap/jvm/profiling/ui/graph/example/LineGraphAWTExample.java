/*
 * Sets up a given chart with its interaction options, fixed axis ranges and two tooltip providers,
 * then builds four named sample data sets and adds each one to the chart. Each data set is created
 * through the chart's factory, filled point by point, given colors where wanted, and then added.
 */
package com.sap.jvm.profiling.ui.graph.example;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.util.List;

/**
 * Class to enable extern call of graph configuration.
 */
public class LineGraphAWTExample {

  public static void configureGraph(LineGraphChart chart) {
    
    chart.enableValueSelection(true);
    chart.enableRectangleSelection(true);
    chart.enableHorizontalSelection(true);
    chart.setAdjustOnDoubleClick(true);
    chart.enableQuickView(true);
    
    // The ranges cover the sample data: x values run from 1.4 to 10 and y values from 0 to 15,
    // which leaves a margin on each side.
    chart.adjustXAxis(0, 11, false);
    chart.adjustYAxis(-2, 17, false);

    chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
      
      @Override
      public String getXAxisValueText(double value) {
        // The x label is the raw double with a prefix, so 5.6 is shown as "X-5.6".
        return "X-" + value;
      }
      
      @Override
      public String getYAxisValueText(LineGraphDataSet graph, double value) {
        // The y value is ignored and the label is the name of the data set, such as "First".
        return graph.getName();
      }
      
      @Override
      public boolean isBarValueTooltipAvailable() {
        return true;
      }
      
      @Override
      public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
        return true;
      }
      
    });
    
    chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {
      
      @Override
      public String provideHorizontalSelectionText(double min, double max) {
        // Both bounds are rounded to whole numbers, so a selection from 2.4 to 7.6 is shown as
        // "2/8".
        return Math.round(min) + "/" + Math.round(max);
      }

      @Override
      public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
        // The text is fixed and does not depend on the graph or on the selected values.
        return "A    \nB    \nC    y";
      }
      
    });
    
    {
      // Each block has its own scope, so the local name can be reused without the data sets
      // getting mixed up.
      final LineGraphDataSet dataset = LineGraphChart.createDataSet("First");
      dataset.addValue(2, 1, true);
      dataset.addValue(3, 1.8, true);
      dataset.addValue(4.5, 7.9, true);
      dataset.addValue(5.6, 15, true);
      dataset.addValue(6, 4, true);
      dataset.addValue(7, 8, true);
      dataset.addValue(8, 9, true);
      dataset.setGraphColor(Color.GREEN);
      dataset.setValueColor(Color.ORANGE);
      chart.addGraph(dataset);
    }
    {
      // No colors are set here, so this data set keeps the colors it is created with.
      final LineGraphDataSet dataset = LineGraphChart.createDataSet("Second");
      dataset.addValue(2, 1.5, true);
      dataset.addValue(3.5, 7, true);
      dataset.addValue(4, 5, true);
      dataset.addValue(6, 1, true);
      dataset.addValue(7, 10, true);
      chart.addGraph(dataset);
    }
    {
      // The x values are passed in this order, which is not ascending.
      final LineGraphDataSet data3 = LineGraphChart.createDataSet("Third");
      data3.addValue(5.4, 10, true);
      data3.addValue(3.4, 6, true);
      data3.addValue(1.4, 7.9, true);
      data3.addValue(6.8, 4.3, true);
      data3.addValue(7.1, 10, true);
      data3.setGraphColor(Color.MAGENTA);
      data3.setValueColor(Color.BLACK);
      chart.addGraph(data3);
    }
    {
      // The y values only take 0 and 1, which gives a step-shaped line.
      final LineGraphDataSet data4 = LineGraphChart.createDataSet("Fourth");
      data4.addValue(3, 0, true);
      data4.addValue(4, 0, true);
      data4.addValue(5, 1, true);
      data4.addValue(6, 1, true);
      data4.addValue(7, 0, true);
      data4.addValue(10, 0, true);
      data4.setGraphColor(Color.ORANGE);
      data4.setValueColor(Color.BLACK);
      chart.addGraph(data4);
    }
  }

}
