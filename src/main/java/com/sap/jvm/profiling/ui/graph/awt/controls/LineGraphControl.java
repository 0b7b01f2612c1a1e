/*
 * Wraps a line chart in a Swing panel, with an AWT renderer component filling the panel and a
 * container built from the renderer alone. The constructor always passes true as the chart's third
 * flag, and the no-argument form passes a null caption and true for the x axis.
 */
package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class LineGraphControl extends JPanel {

	private AwtRenderer renderer = new AwtRenderer();
	private GraphChartContainer container;
	private LineGraphChart chart;

	public LineGraphControl() {
		this(null, true);
	}

	public LineGraphControl(String caption, boolean x_axis) {
		container = new GraphChartContainer(renderer);
		chart = new LineGraphChart(container, x_axis, true);
		container.addChart(chart);
		container.setChartTitle(caption);
		setLayout(new BorderLayout());
		add (renderer.getComponent(), BorderLayout.CENTER);
	}
	
	public LineGraphChart getChart() {
		return chart;
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (chart != null) {
			// The chart field is checked because this also runs during JPanel construction and
			// after dispose, when chart is null.
			container.setBackground(Util.getColor(color));
		}
	}

	public void dispose() {
		// Removes the renderer component and drops every reference; afterwards getChart returns
		// null and setBackground reaches only the panel.
		removeAll();
		chart = null;
		container = null;
		renderer = null;
	}
}
