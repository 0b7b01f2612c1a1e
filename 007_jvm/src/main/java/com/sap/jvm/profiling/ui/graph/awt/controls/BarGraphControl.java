package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class BarGraphControl extends JPanel {

	private AwtRenderer renderer = new AwtRenderer();
	private BarGraphChart chart;
	
	public BarGraphControl(String caption) {
		this(caption, true, true);
	}

	public BarGraphControl(String caption, boolean xAxisShow) {
		this(caption, xAxisShow, true);
	}
	
	public BarGraphControl(String caption, boolean xAxisShow, boolean yAxisShow) {
		// Defaults to one column and one graph.
		this(caption, xAxisShow, yAxisShow, 1, 1);
	}
	
	/**
	 * columns and graphCount are passed unchanged to BarGraphChart.
	 */
	public BarGraphControl(String caption, boolean xAxisShow, boolean yAxisShow, int columns, int graphCount) {
		chart = new BarGraphChart(renderer, caption, xAxisShow, yAxisShow, columns, graphCount);
		setLayout(new BorderLayout());
		add (renderer.getComponent(), BorderLayout.CENTER);
	}
	
	public BarGraphChart getChart() {
		return chart;
	}
	
	public void setBackground(Color color) {
		super.setBackground(color);
		// Swing can call setBackground while the JPanel superclass is being constructed, before
		// chart is assigned.
		if (chart != null) {
			chart.setBackground(Util.getColor(color));
		}
	}
	
}
