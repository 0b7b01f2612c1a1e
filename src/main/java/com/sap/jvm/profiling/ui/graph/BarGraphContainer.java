/*
 * A bar-graph variant of the XY graph container that owns a single BarGraphRenderer and uses it
 * for drawing. repaintGraphs passes each data set, the inherited renderer and the axes model to
 * that renderer in list order.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

public class BarGraphContainer extends XYGraphContainer<BarGraphDataSet> {

	private BarGraphRenderer graphRenderer = new BarGraphRenderer();
	
	protected BarGraphContainer(Renderer renderer) {
		super(renderer);
	}

	@Override
	protected BarGraphRenderer getGraphRenderer() {
		return graphRenderer;
	}
	
	@Override
	protected void removeAllGraphs(XYGraphAxesModel axesModel) {
		super.removeAllGraphs(axesModel);
	}
	
	protected void repaintGraphs(XYGraphAxesModel model, List<BarGraphDataSet> graphs) {
		for(BarGraphDataSet data : graphs) {
			graphRenderer.drawGraph(data, renderer, model);
		}
	}
	
}
