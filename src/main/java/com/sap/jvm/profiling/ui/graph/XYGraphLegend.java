package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.GraphLegend;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

/**
 * A  graph legend base on the capabilities of {@link GraphLegend}. It is
 * usable as {@link XYGraphContainerListener}. On graph removing and adding it
 * updates its content.
 * 
 * @param <T>
 *            - the type of the data-set item. Its properties are used by
 *            implemented methods.
 */
public class XYGraphLegend<T extends XYGraphDataSet> extends GraphLegend implements XYGraphContainerListener<T> {

	/**
	 * Creates new legend control with the default settings. The legend should
	 * be registered in a  {@link GraphChartContainer} instance.
	 * 
	 * @param renderer
	 *            - the renderer.
	 */
	public XYGraphLegend(Renderer renderer) {
		super(renderer);
	}

	
	/**
	 * Appends information about the new graph. Combined graphs contribute
	 * each of their items.
	 * 
	 * @param graph
	 *            - the new added graph.
	 */
	public void appendedGraph(T graph) {
		// A combined graph adds its items to the legend, not itself.
		if(graph.getType() == XYGraphDataSet.GraphType.COMBINED) {
			for(XYGraphDataSet item : graph.getCombinedItems()) {
				appendItem(item);
			}
		}
		else {
			appendItem(graph);
		}
	}
	
	/**
	 * Removes the graphs from the legend and calculates the new legend width.
	 * 
	 * @param graphs
	 *            - the graph (actually its properties) which has to be removed
	 *            from the legend.
	 */
	public void removedAllGraphs(ArrayList<T> graphs) {
		// The argument is ignored and every legend item is removed.
		removeAllItems();
	}
	
	/**
	 * Removes the given <code>graph</code> from the legend an calculates the
	 * new legend width.
	 * 
	 * @param graph
	 *            - the properties of the item which has to be removed.
	 */
	public void removedGraph(T graph) {
		if(graph.getType() == XYGraphDataSet.GraphType.COMBINED) {
			for(XYGraphDataSet item : graph.getCombinedItems()) {
				removeItem(item);
			}
		}
		else {
			removeItem(graph);
		}
	}
}
