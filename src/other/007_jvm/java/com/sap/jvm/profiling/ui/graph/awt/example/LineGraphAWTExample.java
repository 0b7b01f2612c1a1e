/*
 * Shows one line chart with four data sets in a GraphContainerControl built with the argument 1.
 * main creates the chart against the control's chart container, adds it there and enables the
 * legend, then passes the chart to configureGraph before the frame is laid out and shown.
 * configureGraph turns on the selection modes and fixes both axis ranges. It then installs tooltip
 * and caption providers and adds four hand-written data sets.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;

/**
 * Line graph example.
 */

public class LineGraphAWTExample {

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        GraphContainerControl conatiner = new GraphContainerControl(1);       
        LineGraphChart chart = new LineGraphChart(conatiner.getChartContainer(), true, true);
        // The chart is created with the same container that it is then added to, and this happens
        // before configureGraph adds any data.
        conatiner.getChartContainer().addChart(chart);
        
        conatiner.getChartContainer().enableLegend(true);
        
        configureGraph(chart);
        
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(conatiner, BorderLayout.CENTER);
        frame.setTitle("AWT Line Graph Control");
        frame.setSize(500, 500);
        frame.setVisible(true);
    }
    
    /**
     * Configures line graph control.
     * @param chart the chart.
     */
    public static void configureGraph(LineGraphChart chart) {
        chart.enableValueSelection(true);
        chart.enableRectangleSelection(true);
        chart.enableHorizontalSelection(true);
        chart.enableMoveSelection(true);
        chart.setAdjustOnDoubleClick(true);
        chart.enableQuickView(true);
        
        // The X range 0–11 encloses every x value added below (1.4 to 10). The Y range -2 to 17
        // encloses every y value (0 to 15), with a margin on each side.
        chart.adjustXAxis(0d, 11d, false);
        chart.adjustYAxis(-2d, 17d, false);
        
        chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
            @Override
            public String getYAxisValueText(LineGraphDataSet graph, double value) {
                // The Y-axis tip text shows the graph's name instead of the value. The X-axis text
                // prefixes the value, so an x of 4.5 becomes "X-4.5".
                return graph.getName();
            }
            
            @Override
            public String getXAxisValueText(double value) {
                return "X-" + value;
            }
            
            @Override
            public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
                return true;
            }
            
            @Override
            public boolean isBarValueTooltipAvailable() {
                return true;
            }
        });
        
        chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {
            @Override
            public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
                // Every value selection gets the same fixed three-line text; the graph and values
                // arguments are ignored.
                return "A    \nB    \nC    y";
            }
            
            @Override
            public String provideHorizontalSelectionText(double min, double max) {
                // Both ends are rounded to whole numbers, so a selection from 2.4 to 6.6 reads
                // "2/7". The leading "" makes the expression a String from the start, so the '/'
                // is appended as a character rather than added as a number.
                return "" + Math.round(min) + '/' + Math.round(max);
            }
        });
        
        LineGraphDataSet data = LineGraphChart.createDataSet("First");
        
        
        data.addValue(2d, 1, true);
        data.addValue(3d, 1.8, true);
        data.addValue(4.5d, 7.9, true);
        data.addValue(5.6d, 15, true);
        data.addValue(6d, 4, true);
        data.addValue(7d, 8, true);
        data.addValue(8d, 9, true);
      
        
        // Graph and value colors are set explicitly for data, data3 and data4, but not for data2.
        data.setGraphColor(Color.GREEN);
        data.setValueColor(Color.ORANGE);
        
        chart.addGraph(data);
        
        LineGraphDataSet data2 = LineGraphChart.createDataSet("Second");
        data2.addValue(2, 1.5, true);
        data2.addValue(3.5, 7, true);
        data2.addValue(4, 5, true);
        data2.addValue(6, 1, true);
        data2.addValue(7, 10, true);
       
        
        chart.addGraph(data2);
        
        LineGraphDataSet data3 = LineGraphChart.createDataSet("Third");
        // The points of data3 are added in non-ascending x order (5.4, 3.4, 1.4, 6.8, 7.1).
        data3.addValue(5.4d, 10, true);
        data3.addValue(3.4d, 6, true);
        data3.addValue(1.4d, 7.9, true);
        data3.addValue(6.8d, 4.3, true);
        data3.addValue(7.1d, 10, true);
       
        
        data3.setGraphColor(Color.MAGENTA);
        data3.setValueColor(Color.BLACK);
        
        chart.addGraph(data3);
        
        LineGraphDataSet data4 = LineGraphChart.createDataSet("Fourth");
        
        // data4 uses only the y values 0 and 1, giving a step-shaped series from x=3 to x=10.
        data4.addValue(3d, 0, true);
        data4.addValue(4d, 0, true);
        data4.addValue(5d, 1, true);
        data4.addValue(6d, 1, true);
        data4.addValue(7d, 0, true);
        data4.addValue(10d, 0, true);
        
        
        data4.setGraphColor(Color.ORANGE);
        data4.setValueColor(Color.BLACK);
        
        chart.addGraph(data4);
        
        
        // The captions on both axes are the raw String.valueOf of each scale value.
        chart.setXAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
            @Override
            public String provideScaleUnitCaption(double value, double step, double min, double max) {
                return String.valueOf(value);
            }
        });
        
        chart.setYAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
            @Override
            public String provideScaleUnitCaption(double value, double step, double min, double max) {
                return String.valueOf(value);
            }
        });
    }
}
