/*
 * Shows a single line chart with four small data sets in a 500×500 window. main creates the
 * container control and a line chart bound to its chart container, adds the chart and turns on the
 * legend. It then passes the chart to configureGraph before adding the control to the frame and
 * showing it. configureGraph enables the selection and mouse modes, fixes both axis ranges,
 * installs the tooltip providers and then adds the four graphs.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;

public class LineGraphAWTExample {
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		GraphContainerControl container = new GraphContainerControl(1);
		LineGraphChart chart = new LineGraphChart(container.getChartContainer(), true, true);
		container.getChartContainer().addChart(chart);
		container.getChartContainer().enableLegend(true);
		configureGraph(chart);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(container, BorderLayout.CENTER);
		frame.setTitle("AWT Line Graph Control");
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	public static void configureGraph(LineGraphChart chart) {
		chart.enableValueSelection(true);
		chart.enableRectangleSelection(true);
		chart.enableHorizontalSelection(true);
		chart.enableMouseMove(true);
		chart.setAdjustOnDoubleClick(true);
		chart.enableQuickView(true);

		// These ranges cover every point below with a margin: x data span 1.4 to 10 and y data
		// span 0 to 15, inside X 0 to 11 and Y −2 to 17.
		chart.adjustXAxis(0, 11, false);
		chart.adjustYAxis(-2, 17, false);

		chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
			// The X tip prefixes the value, so 4.5 gives "X-4.5"; the Y tip shows only the graph's
			// name and ignores the value.
			public String getXAxisValueText(double value) {
				return "X-" + value;
			}

			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				return graph.getName();
			}

			public boolean isBarValueTooltipAvailable() {
				return true;
			}

			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}
		});

		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {

			public String provideHorizontalSelectionText(double min, double max) {
				// The leading "" makes the whole expression string concatenation; without it,
				// Math.round(min) + '/' would add the char numerically. A selection from 2.4 to
				// 7.6 gives "2/8".
				return "" + Math.round(min) + '/' + Math.round(max);
			}

			public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
				// Returns the same fixed text whatever graph or values are selected.
				return "A    \nB    \nC    y";
			}
		});

		LineGraphDataSet dataset = LineGraphChart.createDataSet("First");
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

		LineGraphDataSet dataset2 = LineGraphChart.createDataSet("Second");
		dataset2.addValue(2, 1.5, true);
		dataset2.addValue(3.5, 7, true);
		dataset2.addValue(4, 5.0, true);
		dataset2.addValue(6.0, 1.0, true);
		dataset2.addValue(7.0, 10.0, true);
		chart.addGraph(dataset2);

		LineGraphDataSet data3 = LineGraphChart.createDataSet("Third");
		// Points are added out of x order: 5.4, 3.4, 1.4, then 6.8 and 7.1.
		data3.addValue(5.4, 10, true);
		data3.addValue(3.4, 6, true);
		data3.addValue(1.4, 7.9, true);
		data3.addValue(6.8, 4.3, true);
		data3.addValue(7.1, 10, true);

		data3.setGraphColor(Color.MAGENTA);
		data3.setValueColor(Color.BLACK);
		chart.addGraph(data3);

		LineGraphDataSet data4 = LineGraphChart.createDataSet("Fourth");
		data4.addValue(3, 0, true);
		data4.addValue(4, 0, true);
		data4.addValue(5, 1, true);
		data4.addValue(6, 1, true);
		data4.addValue(7, 0, true);
		data4.addValue(10, 0, true);

		data4.setGraphColor(Color.ORANGE);
		data4.setValueColor(Color.BLACK);
		chart.addGraph(data4);

		// Default caption providers are set last, after all four graphs have been added.
		chart.setXAxisCaptionProvider(new AxisCaptionProviderBase());
		chart.setYAxisCaptionProvider(new AxisCaptionProviderBase());

	}
}
