/*
 * Builds a panel of four bar charts in two columns of two and fills them with random sample data.
 * The constructor lays out the controls and passes them to createGraphDataSets. That method takes
 * each control's chart, builds the data sets, attaches them and registers an axis setup for each
 * chart. The same data set objects are attached to more than one chart: data3 appears on the first
 * two charts and data4 on the second and third.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.controls.BarGraphControl;
import com.sap.jvm.profiling.ui.graph.dataset.AccBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class BarGraphDemo extends JPanel
{
	private static final Color CL_L_GREEN = new Color(106, 154, 110);
	private static final Color CL_L_ORANGE = new Color(251, 180, 100);
	private static final Color CL_L_VIOLET = new Color(160, 90, 212);
	private static final Color CL_L_BLUE = new Color(120, 170, 255);
	
	public BarGraphDemo()
	{
		// The outer grid gives two side-by-side columns, and each inner panel stacks two charts
		// vertically.
		setLayout(new GridLayout(1, 2));
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1));
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayout(2, 1));
		add(panel);
		add(panel2);
		
		BarGraphControl chart1 = new BarGraphControl("Bar1");
		BarGraphControl chart2 = new BarGraphControl("Bar2");
		BarGraphControl chart3 = new BarGraphControl("Bar3");
		BarGraphControl chart4 = new BarGraphControl("Bar4");
		
		panel.add(chart1);
		panel.add(chart2);
		panel2.add(chart3);
		panel2.add(chart4);
		
		createGraphDataSets(chart1, chart2, chart3, chart4);
	}
	
	/**
	 * Static, so any four controls can be filled from outside this panel; all four must be
	 * non-null because each one is dereferenced.
	 */
	public static void createGraphDataSets(BarGraphControl control1, BarGraphControl control2, BarGraphControl control3, BarGraphControl control4)
	{
		final BarGraphChart chart1 = control1.getChart();
		final BarGraphChart chart2 = control2.getChart();
		final BarGraphChart chart3 = control3.getChart();
		final BarGraphChart chart4 = control4.getChart();
		chart1.enableContentScrolling(true);
		
		BarGraphDataSet data1 = new BarGraphDataSet("BarGraph-1");
		BarGraphDataSet data2 = new BarGraphDataSet("BarGraph-2");
		BarGraphDataSet data3 = new BarGraphDataSet("BarGraph-3");
		BarGraphDataSet data4 = new BarGraphDataSet("BarGraph-4");
		
		// Constructed over data1 to data3 before any of them receive values.
		AccBarGraphDataSet data5 = new AccBarGraphDataSet("AccBarGraph", new BarGraphDataSet[] { data1, data2, data3});
		
		data1.setGraphColor(CL_L_ORANGE);
		data2.setGraphColor(CL_L_VIOLET);
		data3.setGraphColor(CL_L_GREEN);
		data4.setGraphColor(CL_L_BLUE);
		
		// data1 and data2 get eight values in [0, 150) and data3 gets eight in [0, 50); data4 gets
		// twelve values in [0, 150) below.
		for (int i = 0; i < 8; i++)
		{
			data1.addValue(Math.random() * 150);
			data2.addValue(Math.random() * 150);
			data3.addValue(Math.random() * 50);
		}
		for (int i = 0; i < 12; i++) {
			data4.addValue(Math.random() * 150);
		}
		
		chart1.addGraph(data1);
		chart1.addGraph(data2);
		chart1.addGraph(data3);
		
		chart2.addGraph(data5, false);
		chart2.addGraph(data3);
		chart2.addGraph(data4);
		
		chart3.addGraph(data4);
		// Unlike the other sets, each bar here carries its own label and color.
		ColoredBarGraphDataSet data6 = new ColoredBarGraphDataSet();
		data6.addValue(50, "First (blue)", Color.BLUE); 
		data6.addValue(120, "Second (yellow)", Color.YELLOW); 
		data6.addValue(10, "Third (green)", Color.GREEN); 
		data6.addValue(80, "Fourth (orange)", Color.ORANGE); 
		chart4.addGraph(data6);
				
		// Axis ranges are handed over as initializers instead of being applied here; the 0 to 170
		// range leaves headroom above the largest random value, which is just under 150.
		control1.getChartContainer().setInitializer(new Runnable()
		{
			public void run()
			{
				chart1.adjustYAxis(0, 170);
			}
		});
		control2.getChartContainer().setInitializer(new Runnable()
		{
			public void run()
			{
				// chart2 gets twice the range of the other charts, 0 to 340.
				chart2.adjustYAxis(0, 340);
			}
		});
		control3.getChartContainer().setInitializer(new Runnable()
		{
			public void run()
			{
				chart3.adjustYAxis(0, 170);
			}
		});
		control4.getChartContainer().setInitializer(new Runnable()
		{
			public void run()
			{
				chart4.adjustYAxis(0, 170);
			}
		});
	}
}
