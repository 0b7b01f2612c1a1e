package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * A decorator for the graph paint area.
 */
public interface ChartPaintDecorator {
	/**
	 * Called to decorate the graph area.
	 * @param graphArea The painted graph area.
	 * @param renderer The renderer.
	 */
	void decorate(Rectangle graphArea, Renderer renderer);
}
