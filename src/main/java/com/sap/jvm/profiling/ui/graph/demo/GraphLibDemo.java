/*
 * Entry point that opens a 1024 by 400 window holding six tabs, each an independent demo panel
 * built by its own constructor; closing the window ends the process.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GraphLibDemo {
	public static void main(String[] args) {
		JFrame frame = new JFrame("Graph-Lib Demo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1024, 400);
		// The frame is shown before the tab pane and the demo panels are added to its content
		// pane.
		frame.setVisible(true);
		
		JTabbedPane tabPane = new JTabbedPane();
		frame.getContentPane().add(tabPane);
		
		JPanel lineGraphPanel = new LineGraphDemo();
		tabPane.addTab("Line Graph", lineGraphPanel);
		
		JPanel selectionLineGraphPanel = new LineGraphSelectionDemo();
		tabPane.addTab("Line Graph Selection", selectionLineGraphPanel);
		
		JPanel virtualLineGraphPanel = new LineGraphVirtualDataDemo();
		tabPane.addTab("Line Graph Virtual Data", virtualLineGraphPanel);
		
		JPanel pieGraphPanel = new PieGraphDemo();
		tabPane.addTab("Pie Graph", pieGraphPanel);
		
		JPanel barGraphPanel = new BarGraphDemo();
		tabPane.addTab("Bar Graph", barGraphPanel);
		
		JPanel rangeTablePanel = new RangeLineTableDemo();
		tabPane.addTab("Range Line Table", rangeTablePanel);
	}
}
