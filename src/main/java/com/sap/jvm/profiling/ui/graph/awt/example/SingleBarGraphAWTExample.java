/*
 * Shows a window with one horizontal single-bar chart. main puts a one-column
 * GraphContainerControl into a JFrame, and configureGraph fills its chart container with a bar
 * from 0 to 5000 and a series of highlighted positions. configureGraph needs only a
 * GraphChartContainer, so it can fill containers other than this window's.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Example Implementation for a bar graph control
 * (implementation using AWT)
 * 
 *
 */
public class SingleBarGraphAWTExample {

	/**
	 * Entry point
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		                	
		GraphContainerControl container = new GraphContainerControl(1);
		container.getChartContainer().enableLegend(false);
				
		configureGraph(container.getChartContainer());
		
		frame.getContentPane().setLayout(new BorderLayout());
		
		frame.getContentPane().add(container, BorderLayout.CENTER);
		
		frame.setTitle("AWT Bar Graph Control");
		
		frame.setSize(500, 500);
		frame.setVisible(true);
	}
	
	/**
	 * Initializes a given GraphChartContainer with example content.
	 * 
	 * @param container The GraphChartContainer to be configured
	 */
	public static void configureGraph(GraphChartContainer container) {

		SingleBarValueChart chart = new SingleBarValueChart(container);
		chart.setType(SingleBarValueChart.Type.HORIZONTAL);
		chart.enableShadows(true);
		chart.flipBarLables(true);
		
		container.enableCellMarginBottom(true);
		container.enableCellHorizontalMargin(true);
		
		AccSingleBarDataSet data = new AccSingleBarDataSet();
		data.setInlinedText("");		

		data.setMaxValue(5000);
		// The single value equals the maximum, so it fills the whole bar.
		data.addValue(5000, Color.GRAY_90);

		data.setValueMarker(0, "1", Color.GRAY);
		data.setValueMarker(5000, "5000", Color.GRAY);
		
		int delay = 50;
		
		long v = 0;
		// Each pass highlights the running sum v, and the step added is the delay chosen in the
		// previous pass. Steps are 50 up to v=2600, then 10, 6, 4, 1 and 15, so highlights crowd
		// between about 2800 and 3370.
		for (int i = 0; i < 1000; i++) {
			
			v += delay;
			
			if (i > 300) {
				delay = 50;
			} else if (i > 250) {
				delay = 15;
			} else if (i > 180) {
				delay = 1;
			} else if (i > 100) {
				delay = 4;
			} else if (i > 70) {
				delay = 6;
			} else if (i > 50) {
				delay = 10;
			} else {
				delay = 50;
			}

			// The check follows the increment, so 4970 is the last value highlighted and the loop
			// stops at 5020, long before 1000 passes.
			if (v > 5000)
				break;
			
			data.highlightValue(v);
		}

		chart.addGraph(data);
		
		container.addChart(chart);
	}
}
