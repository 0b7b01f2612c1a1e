/*
 * Builds a Swing window with a container of three bar charts and shows how their captions, tool
 * tips, legend, scrolling, data and selection are wired together. main creates the frame and
 * container control, enables the legend, and hands the chart container to configureGraph.
 * configureGraph creates the charts and gives all three the same caption provider and the same
 * tool-tip provider. It then fills them with data sets and adds them to the container last. Only
 * chart1 gets a selection listener, which prints each change to standard output.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.dataset.AccBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.BarGraphLegendContributor;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Example of a combined Bar Graph control with three charts, two of them are
 * scrollable/zoomable.
 * 
 */
public class BarGraphAWTExample {

	/**
	 * Main....
	 * 
	 * @param args
	 *            Args.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		GraphContainerControl container = new GraphContainerControl(2);
		container.getChartContainer().enableLegend(true);
		BarGraphAWTExample.configureGraph(container.getChartContainer());

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(container, BorderLayout.CENTER);
		frame.setTitle("AWT Bar Graph Control");
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	/**
	 * Configure the graph: here you can register all the charts, add data and
	 * so on... this is only an example code.
	 * 
	 * @param container
	 *            The container to use.
	 */
	public static void configureGraph(GraphChartContainer container) {

		// this provider will provide the captions for the indexes as well as
		// for the units of the scale
		BarGraphAxisCaptionProvider captionProvider = new BarGraphAxisCaptionProvider() {

			// Scale captions ignore step, min and max and print the raw double, so a tick at 150
			// reads "150.0".
			@Override
			public String provideScaleUnitCaption(double value, double scaleStep, double min, double max) {
				return String.valueOf(value);
			}

			@Override
			public String provideBarIndexCaption(int idx) {
				// Indexes 0 to 2 get fixed captions, the first with an embedded line break; any
				// other index, such as 5, yields "idx 5".
				switch (idx) {
					case 0 :
						return "Long text with \n wrapping!!";
					case 1 :
						return "Single but very long";
					case 2 :
						return "Short";
					default :
						return "idx " + idx;
				}
			}
		};

		// charts
		// ------
		final BarGraphChart chart1 = new BarGraphChart(container, true, true);
		final BarGraphChart chart2 = new BarGraphChart(container, true, false);
		final BarGraphChart chart3 = new BarGraphChart(container, true, true);

		// create a contributor for the legend
		// -----------------------------------
		BarGraphLegendContributor legendCreator = new BarGraphLegendContributor(container);
		legendCreator.registerChartLegendContributor(chart1);
		legendCreator.registerChartLegendContributor(chart2);
		legendCreator.registerChartLegendContributor(chart3);

		// content provider
		// ----------------
		chart1.setAxesCaptionProvider(captionProvider);
		chart2.setAxesCaptionProvider(captionProvider);
		chart3.setAxesCaptionProvider(captionProvider);

		// tool tip provider
		// -----------------
		BarGraphToolTipProvider toolTipProvider = new BarGraphToolTipProvider() {

			@Override
			public String provideToolTip(BarGraphDataSet set, int idx) {
				String name = set.getName();
				// For a colored set, the set name is replaced by the text the set returns for the
				// value at idx, so each colored bar can carry its own label.
				if (set.getType() == XYGraphDataSet.GraphType.COLORED) {
					ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet) set;
					name = cSet.getText(cSet.getValueAt(idx));
				}
				// Three parts are joined by dashed separator lines: the name, the index caption
				// from the shared caption provider, and the y value; for set2 at index 0 the
				// middle part is the wrapped "Long text with" caption.
				return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx) + "\n---------------\n" + set.getYValueAt(idx);
			}
		};

		chart1.setToolTipProvider(toolTipProvider);
		chart2.setToolTipProvider(toolTipProvider);
		chart3.setToolTipProvider(toolTipProvider);

		// zooming and scrolling
		// ---------------------
		chart1.enableContentScrolling(true);
		chart2.enableContentScrolling(true);
		chart3.enableContentScrolling(true);

		// The container keeps this Runnable; when it runs, each chart has adjustYAxis called first
		// with 0 to 150 and then with 0 to 300.
		container.setInitializer(new Runnable() {

			@Override
			public void run() {
				chart1.adjustYAxis(0.0, 150.0);
				chart1.adjustYAxis(0.0, 300.0);
				chart2.adjustYAxis(0.0, 150.0);
				chart2.adjustYAxis(0.0, 300.0);
				chart3.adjustYAxis(0.0, 150.0);
				chart3.adjustYAxis(0.0, 300.0);
			}
		});

		// data
		// ----
		BarGraphDataSet data = new BarGraphDataSet("set1");
		data.setGraphColor(new Color(251, 246, 195));
		data.addValue(60.0);
		data.addValue(80.0);
		data.addValue(100.0);
		data.addValue(120.0);

		BarGraphDataSet data2 = new BarGraphDataSet("set2");
		data2.setGraphColor(new Color(172, 249, 106));
		data2.addValue(20.0);
		data2.addValue(70.0);
		data2.addValue(90.0);
		data2.addValue(110.0);
		chart1.addGraph(data2);

		BarGraphDataSet data3 = new BarGraphDataSet("set3");
		data3.setGraphColor(new Color(223, 183, 112));
		data3.addValue(10.0);
		data3.addValue(20.0);
		data3.addValue(30.0);
		data3.addValue(40.0);
		chart1.addGraph(data3);

		// lay data upon each other
		AccBarGraphDataSet accSet = new AccBarGraphDataSet("", new BarGraphDataSet[] {data, data2, data3});
		// set1 reaches chart1 only through this accumulated set, which holds set1, set2 and set3
		// in that order; set2 and set3 were also added to chart1 on their own above.
		chart1.addGraph(accSet, false);

		BarGraphDataSet data4 = new BarGraphDataSet("set4");
		for (int i = 0; i < 30; i++) {
			// Thirty random bars, each Math.random() * 100 rounded to a whole number from 0 to
			// 100, so chart2 differs on every run.
			data4.addValue(Math.round(Math.random() * 100));
		}
		data4.setGraphColor(new Color(223, 183, 172));
		chart2.addGraph(data4);

		BarGraphDataSet data5 = new BarGraphDataSet("set5");
		data5.setGraphColor(new Color(136, 164, 212));
		data5.addValue(10.0);
		data5.addValue(20.0);
		data5.addValue(30.0);
		data5.addValue(40.0);
		chart3.addGraph(data5);

		// The same set1 object that is stacked inside accSet in chart1 is also shown directly in
		// chart3.
		chart3.addGraph(data);

		ColoredBarGraphDataSet data6 = new ColoredBarGraphDataSet();
		// Four zero values fill indexes 0 to 3, so the three labeled colored values land at
		// indexes 4, 5 and 6.
		for (int i = 0; i < 4; i++) {
			data6.addValue(0.0);
		}
		data6.addValue(40.0, "C_P1", Color.RED);
		data6.addValue(24.0, "C_P2", Color.GREEN);
		data6.addValue(24.0, "C_P3", Color.YELLOW);
		chart3.addGraph(data6);

		// selection
		// ---------
		chart1.addSelectionListener(new BarGraphSelectionListener() {

			@Override
			public void selectionChanged(BarGraphChart.BarSelectedValues val, boolean selected) {
				// Output starts with SEL or DSEL by the selected flag, then the set name (or
				// "colored..." for a colored set) and each selected index in brackets; selecting
				// indexes 1 and 3 of set2 prints "SEL" and then "set2 [1] [3]".
				StringBuilder values = new StringBuilder(selected ? "SEL\n" : "DSEL\n");
				if (val.getDataSet() instanceof ColoredBarGraphDataSet) {
					values.append("colored...");
				} else {
					values.append(val.getDataSet().getName());
				}
				for (int i : val.getSelectedValues()) {
					values.append(" [");
					values.append(String.valueOf(i));
					values.append(']');
				}
				values.append('\n');
				System.out.println(values);
			}
		});

		// Charts are added only after they are fully configured, in the order chart1, chart2,
		// chart3.
		container.addChart(chart1);
		container.addChart(chart2);
		container.addChart(chart3);
	}
}
