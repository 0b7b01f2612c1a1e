package com.sap.jvm.profiling.ui.graph.awt.controls;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * A container that holds charts
 */
public class GraphContainerControl extends JPanel {

	private static final long serialVersionUID = 8451449586745340736L;

	// renderer used to implement painting
	private AwtRenderer renderer;
	
	/*
	 * chart container
	 */
	private GraphChartContainer container;

	
	/**
	 * Create graph with one column of charts.
	 */
	public GraphContainerControl() {
		renderer = new AwtRenderer();
		// The container draws through this renderer, so the renderer has to exist first.
		container = new GraphChartContainer(renderer);
		setLayout(new BorderLayout());
		add(renderer.getComponent(), BorderLayout.CENTER);
	}
	
	
	/**
	 * Create graph with i columns of charts.
	 * @param iColumns number of columns
	 */
	public GraphContainerControl(int iColumns) {
		this();
		// this() runs first, so container is never null here.
		container.setColumnsCount(iColumns);
	}
	
	
	/**
	 * Returns chart container.
	 * @return chart container
	 */
	public GraphChartContainer getChartContainer() {
		return container;
	}
	
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// JPanel's constructor already sets a background through the look and feel before this
		// class's fields are assigned, so container can still be null here.
		if(container != null) {
			container.setBackground(Util.getColor(color));
		}
	}
	
}
