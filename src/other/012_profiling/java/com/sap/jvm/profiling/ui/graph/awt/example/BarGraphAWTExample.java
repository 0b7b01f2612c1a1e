/*
 * Runnable demo that puts three bar charts into a two-column GraphContainerControl inside a frame.
 * configureGraph builds the charts on the given container and gives them one legend contributor,
 * one axis caption provider and one tooltip provider. It defers Y-axis setup to the container's
 * initializer, fills the charts with fixed, random and colored data sets, and prints selection
 * changes on the first chart. The charts are added to the container only after all of this is set
 * up.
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
import javax.swing.WindowConstants;

public class BarGraphAWTExample {

    public static void main(String[] args) {
	JFrame frame = new JFrame();
	frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

	// The value 2 becomes the container's column count, so the three charts added in
	// configureGraph share a two-column layout.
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
	// Shared by all three charts: scale captions are the plain numeric value, bar indices 0 to 2
	// get fixed texts and any other index gets "idx " plus the number (index 5 gives "idx 5"), and
	// the axis title is empty.
	final BarGraphAxisCaptionProvider captionProvider = new BarGraphAxisCaptionProvider() {

	    public String provideScaleUnitCaption(double value, double scaleStep, double min, double max) {
		return String.valueOf(value);
	    }

	    public String provideBarIndexCaption(int idx) {
		switch (idx) {
		case 0:
		    // The embedded newline puts this caption on two lines.
		    return "Long text with \n wrapping!!";
		case 1:
		    return "Single but very long";
		case 2:
		    return "Short";
		}
		return new StringBuilder("idx ").append(idx).toString();
	    }

	    public String provideAxisTitle(double min, double max) {
		return "";
	    }
	};

	final BarGraphChart chart1 = new BarGraphChart(container, true, true);
	// chart2 differs from the other two charts only in its third constructor argument.
	final BarGraphChart chart2 = new BarGraphChart(container, true, false);
	final BarGraphChart chart3 = new BarGraphChart(container, true, true);

	// A single contributor is registered with all three charts, so they all feed the one legend
	// that main enables on the container.
	final BarGraphLegendContributor legendCreator = new BarGraphLegendContributor(container);
	legendCreator.registerChartLegendContributor(chart1);
	legendCreator.registerChartLegendContributor(chart2);
	legendCreator.registerChartLegendContributor(chart3);

	chart1.setAxesCaptionProvider(captionProvider);
	chart2.setAxesCaptionProvider(captionProvider);
	chart3.setAxesCaptionProvider(captionProvider);

	BarGraphToolTipProvider toolTipProvider = new BarGraphToolTipProvider() {

	    // The tooltip is the set name, the index caption and the Y value, separated by dashed
	    // lines. For a COLORED set, the text stored with that bar's value replaces the name. For
	    // example, index 0 of set5 yields "set5", then "Long text with \n wrapping!!", then the Y
	    // value of its first entry, 10.
	    public String provideToolTip(BarGraphDataSet set, int idx) {
		String name = set.getName();
		if (set.getType() == XYGraphDataSet.GraphType.COLORED) {
		    // The COLORED type check comes before this cast to ColoredBarGraphDataSet.
		    ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet) set;
		    name = cSet.getText(cSet.getValueAt(idx));
		}
		return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx) + "\n---------------\n"
			+ set.getYValueAt(idx);
	    }
	};

	chart1.setToolTipProvider(toolTipProvider);
	chart2.setToolTipProvider(toolTipProvider);
	chart3.setToolTipProvider(toolTipProvider);
	chart1.enableContentScrolling(true);
	chart2.enableContentScrolling(true);
	chart3.enableContentScrolling(true);
	// The Y-axis ranges are not set here but in a Runnable handed to the container. Each chart is
	// adjusted first to 0–150 and then to 0–300.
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
	
	// create some data in the charts
	BarGraphDataSet data = new BarGraphDataSet("set1");
	data.setGraphColor(new Color(251, 246, 195));
	// set1 is never added to chart1 on its own. It feeds the accumulated set below and is also
	// added to chart3 further down.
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

	// Combines set1, set2 and set3 into one accumulated set with an empty name. It is added to
	// chart1 with false as its second argument, while set2 and set3 are also added to chart1
	// individually.
	AccBarGraphDataSet accSet = new AccBarGraphDataSet("", new BarGraphDataSet[] { data, data2, data3 });

	chart1.addGraph(accSet, false);

	BarGraphDataSet data4 = new BarGraphDataSet("set4");
	// Produces 30 values. Math.random() lies in [0, 1), so each rounded value is a whole number
	// from 0 to 100.
	for (int i = 0; i < 3 * 10; i++) {
	    data4.addValue(Math.round(Math.random() * 100));
	}
	 data4.setGraphColor(new Color(223,183,172));	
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
	// Four zero values come first, so the three colored values land at indices 4 to 6, after the
	// four bars (indices 0–3) of chart3's other sets.
	for (int i = 0; i < 4; i++) {
	    data6.addValue(0d);
	}
	data6.addValue(40, "C_P1", Color.RED);
	data6.addValue(24, "C_P2", Color.GREEN);
	data6.addValue(24, "C_P3", Color.YELLOW);
	chart3.addGraph(data6);

	// Only chart1 gets a listener. It prints SEL or DSEL, then the set name or "colored..." for a
	// colored set, then each selected value in brackets. For example, values 1 and 2 of set2 print
	// "SEL" and then "set2 [1] [2]".
	chart1.addSelectionListener(new BarGraphSelectionListener() {

	    public void selectionChanged(BarGraphChart.BarSelectedValues val, boolean selected) {
		StringBuilder values = new StringBuilder(selected ? "SEL\n" : "DSEL\n");
		if (val.getDataSet() instanceof ColoredBarGraphDataSet) {
		    values.append("colored...");
		} else {
		    values.append(val.getDataSet().getName());
		}
		for (int i : val.getSelectedValues()) {
		    values.append(" [").append(String.valueOf(i)).append(']');
		}
		values.append('\n');
		System.out.println(values);
	    }
	});
	
	// Charts are added in order chart1, chart2, chart3.
	container.addChart(chart1);
	container.addChart(chart2);
	container.addChart(chart3);
    }
}
