/*
 * Shows two pie charts side by side in a one-row, two-column grid. The right chart gets two data
 * sets, and the left chart gets a single set drawn in 3D with fixed tooltips.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.controls.PieGraphControl;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class PieGraphDemo extends JPanel {

	/**
	 * These segment colours are shared, so each generation label has the same colour in every set.
	 */
	private static final Color CL_L_BLUE   = new Color(0,128,255);
	private static final Color CL_L_RED    = new Color(255,166,166);
	private static final Color CL_L_GREEN  = new Color(30,244,120);
	private static final Color CL_L_YELLOW = new Color(255,255,200);

	public PieGraphDemo() {
		setLayout(new GridLayout(1,2));

		PieGraphControl graph1 = new PieGraphControl();
		add(graph1);
		PieGraphControl graph2 = new PieGraphControl();
		add(graph2);
		
		createData(graph1.getChart(), graph2.getChart());
	}
	
	public static void createData(PieGraphChart pie1, PieGraphChart pie2) {
		// The values of each set add up to 100: 35+20+45, 10+35+20+35 and 10+25+65.
		PieGraphDataSet set = new PieGraphDataSet("Exapmple-1");
		set.addValue(35d, "Young Gen.", CL_L_RED);
		set.addValue(20d, "Perm Gen.", CL_L_GREEN);
		set.addValue(45d, "Old Gen.", CL_L_BLUE);
		pie2.addGraph(set);
		
		// set now points to a new object, so the options set after this apply only to this set.
		set = new PieGraphDataSet("Example-2");
		set.addValue(10d, "Empty space", CL_L_YELLOW);
		set.addValue(35d, "Young Gen.", CL_L_RED);
		set.addValue(20d, "Perm Gen.", CL_L_GREEN);
		set.addValue(35d, "Old Gen.", CL_L_BLUE);
		set.setFixedToolTips(true);
		pie2.addGraph(set);

		set = new PieGraphDataSet("Single Pie");
		set.addValue(10d, "Young Gen.", CL_L_RED);
		set.addValue(25d, "Perm Gen.", CL_L_GREEN);
		set.addValue(65d, "Old Gen.", CL_L_BLUE);
		set.set3DRepresentation(true);
		set.setFixedToolTips(true);
		pie1.addGraph(set);
	}
	
}
