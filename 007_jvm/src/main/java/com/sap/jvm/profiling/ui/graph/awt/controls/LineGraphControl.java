package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class LineGraphControl extends JPanel {

	private AwtRenderer renderer = new AwtRenderer();
	private LineGraphChart chart;

	public LineGraphControl() {
		// Default: no caption, with the x axis shown.
		this(null, true);
	}

	public LineGraphControl(String caption, boolean x_axis) {
		chart = new LineGraphChart(renderer, caption, x_axis, true);
		setLayout(new BorderLayout());
		add (renderer.getComponent(), BorderLayout.CENTER);
	}
	
	public LineGraphChart getChart() {
		return chart;
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		// chart is null during superclass construction and after dispose.
		if (chart != null) {
			chart.setBackground(Util.getColor(color));
		}
	}

	/**
	 * After this, getChart returns null and setBackground only changes the panel.
	 */
	public void dispose() {
		removeAll();
		chart = null;
		renderer = null;
	}
}
