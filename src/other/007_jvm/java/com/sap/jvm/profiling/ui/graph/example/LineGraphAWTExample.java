/*
 * Opens a Swing window holding one line chart with four data sets, user selection modes, quick
 * view, custom tool tips and axis captions. The main method builds the container control and
 * chart, registers the chart in the control's chart container and turns the legend on. It then
 * passes the chart to configureGraph, which sets selection, axis ranges, tool tip providers, data
 * sets and caption providers. Only after that is the control added to the frame and the frame
 * shown.
 */
package com.sap.jvm.profiling.ui.graph.example;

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
import javax.swing.WindowConstants;

/**
 * Example for line graph.
 * 
 */
public class LineGraphAWTExample {

	/**
	 * Main
	 * 
	 * @param args
	 */
	public static void main(final String args[]) {
		// Create frame and container (graph chart container)
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		final GraphContainerControl container = new GraphContainerControl(1);
		// The chart is built against the control's chart container and then added to that same
		// container; creating it alone does not register it.
		final LineGraphChart chart = new LineGraphChart(container.getChartContainer(), true, true);
		container.getChartContainer().addChart(chart);
		container.getChartContainer().enableLegend(true);
		// Configure graph
		configureGraph(chart);
		// Paint graph
		frame.getContentPane().setLayout(new BorderLayout());
		// configureGraph has already run at this point, so the chart holds all four data sets and
		// providers before the frame becomes visible.
		frame.getContentPane().add(container, BorderLayout.CENTER);
		frame.setTitle("AWT Line Graph Control");
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	/**
	 * Create and configure graph
	 * 
	 * @param chart
	 *            chart
	 */
	public static void configureGraph(LineGraphChart chart) {
		// -----------------------------------------------------------------------------------
		// Enable user selection
		// -----------------------------------------------------------------------------------
		chart.enableValueSelection(true);
		// Four selection modes are switched on together, so a single chart accepts value,
		// rectangle, horizontal and move selections at once.
		chart.enableRectangleSelection(true);
		chart.enableHorizontalSelection(true);
		chart.enableMoveSelection(true);
		chart.setAdjustOnDoubleClick(true);
		// -----------------------------------------------------------------------------------
		// Enable quick view
		// -----------------------------------------------------------------------------------
		chart.enableQuickView(true);
		// -----------------------------------------------------------------------------------
		// Adjust axis
		// -----------------------------------------------------------------------------------
		chart.adjustXAxis(0, 11, false);
		// Across all four data sets the y values run from 0.0 to 15.0 and the x values from 1.4 to
		// 10.0. The ranges 0 to 11 and -2 to 17 therefore hold every point with some margin.
		chart.adjustYAxis(-2, 17, false);
		// -----------------------------------------------------------------------------------
		// Add tool tip providers
		// -----------------------------------------------------------------------------------
		// Value bar (paint bar on position and show bar values)
		chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {

			/**
			 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#isBarValueTooltipAvailable()
			 */
			@Override
			public boolean isBarValueTooltipAvailable() {
				// Both availability checks return true unconditionally, so bar values and graph
				// values are offered for every data set.
				return true;
			}

			/**
			 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#isGraphValueToltipAvailable(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet)
			 */
			@Override
			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}

			/**
			 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#getXAxisValueText(double)
			 */
			@Override
			public String getXAxisValueText(double value) {
				// The x value is shown as a prefixed double, so 4.5 becomes "X-4.5".
				return "X-" + value;
			}

			/**
			 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#getYAxisValueText(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet,
			 *      double)
			 */
			@Override
			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				// The value argument is ignored: every y entry shows only the data set name, such
				// as "Second".
				return graph.getName();
			}

		});

		// Selected values tool tip
		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {

			/**
			 * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider#provideSelectedValueToolTip(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet,
			 *      java.util.List)
			 */
			@Override
			public String provideSelectedValueToolTip(LineGraphDataSet dataset, List<Value2D> values) {
				// The same fixed three-line text is returned whatever data set and values are
				// selected; the embedded newlines split it into lines.
				return "A    \nB    \nC    y";
			}

			/**
			 * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider#provideHorizontalSelectionText(double,
			 *      double)
			 */
			@Override
			public String provideHorizontalSelectionText(double startX, double endX) {
				// The leading empty string makes the whole expression string concatenation;
				// without it the long from Math.round plus the char '/' would be added as numbers.
				// For startX 2.4 and endX 6.6 the text is "2/7".
				return "" + Math.round(startX) + '/' + Math.round(endX);
			}

		});

		// -----------------------------------------------------------------------------------
		// Add graph data
		// -----------------------------------------------------------------------------------
		LineGraphDataSet dataset;
		// All four data sets are declared together and each is filled and added to the chart in
		// turn.
		LineGraphDataSet dataset2;
		LineGraphDataSet dataset3;
		LineGraphDataSet dataset4;

		// First graph
		dataset = LineGraphChart.createDataSet("First");
		dataset.addValue(2.0, 1.0, true);
		dataset.addValue(3.0, 1.8, true);
		dataset.addValue(4.5, 7.9, true);
		dataset.addValue(5.6, 15.0, true);
		dataset.addValue(6.0, 4.0, true);
		dataset.addValue(7.0, 8.0, true);
		dataset.addValue(8.0, 9.0, true);
		// Colors are set after the values and before addGraph.
		dataset.setGraphColor(Color.GREEN);
		dataset.setValueColor(Color.ORANGE);
		chart.addGraph(dataset);

		// Second graph
		dataset2 = LineGraphChart.createDataSet("Second");
		dataset2.addValue(2.0, 1.5, true);
		dataset2.addValue(3.5, 7.0, true);
		dataset2.addValue(4.0, 5.0, true);
		dataset2.addValue(6.0, 1.0, true);
		dataset2.addValue(7.0, 10.0, true);
		// No colors are set for this data set, so it uses whatever the data set has by default.
		chart.addGraph(dataset2);

		// Third graph
		dataset3 = LineGraphChart.createDataSet("Third");
		dataset3.addValue(5.4, 10.0, true);
		dataset3.addValue(3.4, 6.0, true);
		dataset3.addValue(1.4, 7.9, true);
		dataset3.addValue(6.8, 4.3, true);
		dataset3.addValue(7.1, 10.0, true);
		dataset3.setGraphColor(Color.MAGENTA);
		dataset3.setValueColor(Color.BLACK);
		chart.addGraph(dataset3);

		// Fourth graph
		dataset4 = LineGraphChart.createDataSet("Fourth");
		// Fourth's y values are only 0.0 and 1.0, and its last point at x 10.0 is the largest x of
		// any data set, still inside the x axis range of 0 to 11.
		dataset4.addValue(3.0, 0.0, true);
		dataset4.addValue(4.0, 0.0, true);
		dataset4.addValue(5.0, 1.0, true);
		dataset4.addValue(6.0, 1.0, true);
		dataset4.addValue(7.0, 0.0, true);
		dataset4.addValue(10.0, 0.0, true);
		dataset4.setGraphColor(Color.ORANGE);
		dataset4.setValueColor(Color.BLACK);
		chart.addGraph(dataset4);

		// -----------------------------------------------------------------------------------
		// Add axis caption provider
		// -----------------------------------------------------------------------------------
		chart.setXAxisCaptionProvider(new LineGraphAxisCaptionProvider() {

			/**
			 * @see com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider#provideScaleUnitCaption(double,
			 *      double, double, double)
			 */
			@Override
			public String provideScaleUnitCaption(double value, double step, double minValue, double maxValue) {
				// The step, minValue and maxValue arguments are ignored; the caption is the plain
				// double text, so 2.0 becomes "2.0".
				return String.valueOf(value);
			}

		});
		// The y axis gets a separate provider with the same logic as the x axis.
		chart.setYAxisCaptionProvider(new LineGraphAxisCaptionProvider() {

			/**
			 * @see com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider#provideScaleUnitCaption(double,
			 *      double, double, double)
			 */
			@Override
			public String provideScaleUnitCaption(double value, double step, double minValue, double maxValue) {
				return String.valueOf(value);
			}

		});

	}

}
