package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * AWT component for the {@link GraphChartContainer}.
 */
public class GraphContainerControl extends JPanel {
	private AwtRenderer renderer;
	private GraphChartContainer container;

	/**
	 * Constructor. It creates a graph chart container.
	 */
	public GraphContainerControl() {
		this.renderer = new AwtRenderer();
		// The renderer must exist first because the container draws through it, and its component
		// is the only child of this panel.
		this.container = new GraphChartContainer(this.renderer);
		this.setLayout(new BorderLayout());
		this.add(this.renderer.getComponent(), BorderLayout.CENTER);
	}

	/**
	 * Constructor.
	 * 
	 * @param columns
	 *            the number of columns
	 */
	public GraphContainerControl(int columns) {
		this();
		this.container.setColumnsCount(columns);
	}

	/**
	 * @return the {@link GraphChartContainer}
	 */
	public GraphChartContainer getChartContainer() {
		return this.container;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// JPanel's constructor already calls setBackground while installing look-and-feel colors,
		// before container is assigned, so this check prevents a NullPointerException.
		if (this.container != null) {
			this.container.setBackground(Util.getColor(color));
		}
	}
}
