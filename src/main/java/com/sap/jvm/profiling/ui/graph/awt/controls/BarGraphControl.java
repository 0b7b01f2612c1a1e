/*
 * Wraps a bar chart in a Swing panel. An AWT renderer's component fills the panel, and a chart
 * container drawing through that renderer holds a single BarGraphChart titled with the caption.
 * The shorter constructors default to both axes shown, one column and one graph.
 */
package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class BarGraphControl extends JPanel {

	private AwtRenderer renderer = new AwtRenderer();
	private GraphChartContainer container;
	private BarGraphChart chart;
	
	public BarGraphControl(String caption) {
		this(caption, true, true);
	}

	public BarGraphControl(String caption, boolean xAxisShow) {
		this(caption, xAxisShow, true);
	}
	
	public BarGraphControl(String caption, boolean xAxisShow, boolean yAxisShow) {
		this(caption, xAxisShow, yAxisShow, 1, 1);
	}
	
	/**
	 * columns go to the chart container; a BarGraphChart of the graph library holds one graph,
	 * so graphCount has no counterpart there.
	 */
	public BarGraphControl(String caption, boolean xAxisShow, boolean yAxisShow, int columns, int graphCount) {
		// The container is created first because the chart's constructor needs it.
		container = new GraphChartContainer(renderer, columns);
		chart = new BarGraphChart(container, xAxisShow, yAxisShow);
		container.addChart(chart);
		container.setChartTitle(caption);
		setLayout(new BorderLayout());
		// Only the renderer's component is added; the container and chart draw into it and are not
		// Swing components themselves.
		add (renderer.getComponent(), BorderLayout.CENTER);
	}
	
	public BarGraphChart getChart() {
		return chart;
	}

	public GraphChartContainer getChartContainer() {
		return container;
	}
	
	public void setBackground(Color color) {
		super.setBackground(color);
		// Swing can call this override while JPanel's own constructor installs look-and-feel
		// colors, before chart and container are assigned, so the null check skips forwarding
		// then.
		if (chart != null) {
			// Util converts the AWT color into the graph library's Color type.
			container.setBackground(Util.getColor(color));
		}
	}
	
}
