/*
 * Builds a Swing frame holding one chart container with three bar charts that share a caption
 * provider, a tool tip provider and a legend contributor. Each chart is fully configured and
 * filled with data first, and only then added to the container in order chart1, chart2, chart3.
 * chart1 shows two plain sets plus an accumulated set built from three sets, chart2 shows thirty
 * random values, and chart3 mixes plain sets with a colored set. Only chart1 gets a selection
 * listener, which prints the selection to standard output.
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

public class BarGraphAWTExample {

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		GraphContainerControl container = new GraphContainerControl(2);
		container.getChartContainer().enableLegend(true);
		configureGraph(container.getChartContainer());

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(container, BorderLayout.CENTER);

		frame.setTitle("AWT Bar Graph Control");
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	public static void configureGraph(final GraphChartContainer container) {

		// Bars 0 to 2 get fixed captions, the first with an embedded line break; any other index
		// falls back to "idx " plus the index. The tool tip provider below reuses this provider
		// for its middle section.
		final BarGraphAxisCaptionProvider captionProvider = new BarGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double scaleStep, double min, double max) {
				return String.valueOf(value);
			}

			public String provideBarIndexCaption(int idx) {
				switch (idx) {
				case 0:
					return "Long text with \n wrapping!!";
				case 1:
					return "Single but very long";
				case 2:
					return "Short";
				default:
					return "idx " + idx;
				}
			}

			public String provideAxisTitle(double min, double max) {
				return "";
			}
		};

		// chart2 differs from the other two charts only in the second constructor flag.
		final BarGraphChart chart1 = new BarGraphChart(container, true, true);
		final BarGraphChart chart2 = new BarGraphChart(container, true, false);
		final BarGraphChart chart3 = new BarGraphChart(container, true, true);

		BarGraphLegendContributor legendCreator = new BarGraphLegendContributor(container);
		legendCreator.registerChartLegendContributor(chart1);
		legendCreator.registerChartLegendContributor(chart2);
		legendCreator.registerChartLegendContributor(chart3);

		chart1.setAxesCaptionProvider(captionProvider);
		chart2.setAxesCaptionProvider(captionProvider);
		chart3.setAxesCaptionProvider(captionProvider);

		BarGraphToolTipProvider toolTipProvider = new BarGraphToolTipProvider() {
			public String provideToolTip(BarGraphDataSet set, int idx) {
				String name = set.getName();
				// For a colored set the name is replaced by the text stored for the bar's value,
				// so the first section shows that text rather than the set name; the cast relies
				// on a COLORED set being a ColoredBarGraphDataSet.
				if (set.getType() == XYGraphDataSet.GraphType.COLORED) {
					ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet) set;
					name = cSet.getText(cSet.getValueAt(idx));
				}
				// The tool tip has three sections split by dashed lines: name, bar caption and Y
				// value; for bar 1 of set2 it reads "set2", then "Single but very long", then the
				// Y value at index 1.
				return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx)
						+ "\n---------------\n" + set.getYValueAt(idx);
			}
		};
		chart1.setToolTipProvider(toolTipProvider);
		chart2.setToolTipProvider(toolTipProvider);
		chart3.setToolTipProvider(toolTipProvider);

		chart1.enableContentScrolling(true);
		chart2.enableContentScrolling(true);
		chart3.enableContentScrolling(true);

		// The runnable is handed to the container rather than run here; each chart's Y axis is
		// adjusted twice, first to 0..150 and then to 0..300.
		container.setInitializer(new Runnable() {
			public void run() {
				chart1.adjustYAxis(0, 150);
				chart1.adjustYAxis(0, 300);
				chart2.adjustYAxis(0, 150);
				chart2.adjustYAxis(0, 300);
				chart3.adjustYAxis(0, 150);
				chart3.adjustYAxis(0, 300);
			}
		});

		// This set is never added to chart1 on its own: it appears there only through the
		// accumulated set, and chart3 adds the same object again, so two charts share it.
		BarGraphDataSet data = new BarGraphDataSet("set1");
		data.setGraphColor(new Color(251, 246, 195));
		data.addValue(60);
		data.addValue(80);
		data.addValue(100);
		data.addValue(120);

		BarGraphDataSet data2 = new BarGraphDataSet("set2");
		data2.setGraphColor(new Color(172, 249, 106));
		data2.addValue(20);
		data2.addValue(70);
		data2.addValue(90);
		data2.addValue(110);

		chart1.addGraph(data2);

		BarGraphDataSet data3 = new BarGraphDataSet("set3");
		data3.setGraphColor(new Color(223, 183, 112));
		data3.addValue(10);
		data3.addValue(20);
		data3.addValue(30);
		data3.addValue(40);

		chart1.addGraph(data3);

		// data2 and data3 are both drawn separately in chart1 and also make up part of this
		// accumulated set.
		AccBarGraphDataSet accSet = new AccBarGraphDataSet("", new BarGraphDataSet[] { data, data2, data3 });
		chart1.addGraph(accSet, false);

		BarGraphDataSet data4 = new BarGraphDataSet("set4");
		for (int i = 0; i < 30; i++) {
			// Math.round of a value in [0, 1) times 100 yields whole numbers from 0 to 100, so
			// chart2 differs on every run.
			data4.addValue(Math.round(Math.random() * 100));
		}
		data4.setGraphColor(new Color(223, 183, 172));
		chart2.addGraph(data4);

		BarGraphDataSet data5 = new BarGraphDataSet("set5");
		data5.setGraphColor(new Color(136, 164, 212));
		data5.addValue(10);
		data5.addValue(20);
		data5.addValue(30);
		data5.addValue(40);
		chart3.addGraph(data5);
		chart3.addGraph(data);

		ColoredBarGraphDataSet data6 = new ColoredBarGraphDataSet();
		// Indices 0 to 3 hold zero, so the three colored values with their texts land at indices
		// 4, 5 and 6.
		for (int i = 0; i < 4; i++) {
			data6.addValue(0);
		}

		data6.addValue(40, "C_P1", Color.RED);
		data6.addValue(24, "C_P2", Color.GREEN);
		data6.addValue(24, "C_P3", Color.YELLOW);

		chart3.addGraph(data6);

		chart1.addSelectionListener(new BarGraphSelectionListener() {
			public void selectionChanged(BarGraphChart.BarSelectedValues val, boolean selected) {
				// Selecting bars 1 and 2 of set2 prints "SEL", then "set2 [1] [2]"; colored sets
				// print "colored..." in place of a name.
				StringBuilder values = new StringBuilder(selected ? "SEL\n" : "DSEL\n");
				if(val.getDataSet() instanceof ColoredBarGraphDataSet) {
					values.append("colored...");
				}
				else {
					values.append(val.getDataSet().getName());
				}
				for(int i : val.getSelectedValues()) {
					values.append(" [");
					values.append(String.valueOf(i));
					values.append(']');
				}
				values.append('\n');
				System.out.println(values);
			}
		});
		
		container.addChart(chart1);
		container.addChart(chart2);
		container.addChart(chart3);
	}

}
