/*
 * Wraps a pie chart in a Swing panel. The constructor builds a chart container that draws through
 * an AWT renderer, adds one PieGraphChart to it, sets the title and lets the renderer's component
 * fill the panel. Panel background changes are converted and forwarded to the container.
 */
package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class PieGraphControl extends JPanel {

	/**
	 * Field initializers run before the constructor body, so the renderer exists when the
	 * container is built.
	 */
	private AwtRenderer renderer = new AwtRenderer();
	private GraphChartContainer container;
	private PieGraphChart chart;

	public PieGraphControl() {
		// Default: no caption and a single column.
		this(null, 1);
	}

	public PieGraphControl(String caption, int columns) {
		// Columns go to the container. The caption may be null, as the default constructor passes.
		container = new GraphChartContainer(renderer, columns);
		chart = new PieGraphChart(container);
		container.addChart(chart);
		container.setChartTitle(caption);
		setLayout(new BorderLayout());
		add(renderer.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * Returns the single chart built in the constructor, which this class never replaces.
	 */
	public PieGraphChart getChart() {
		return chart;
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		// Swing can call this from the JPanel constructor, before chart is assigned.
		if (chart != null) {
			container.setBackground(Util.getColor(color));
		}
	}

}
