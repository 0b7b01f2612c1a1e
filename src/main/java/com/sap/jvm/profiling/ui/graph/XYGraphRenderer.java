/*
 * Single drawing callback: XYGraphContainer.repaintGraphs calls drawGraph once per held data set,
 * passing its renderer and the given axes model.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

public interface XYGraphRenderer<T extends XYGraphDataSet> {
    
    public void drawGraph(final T graph, final Renderer renderer, final XYGraphAxesModel axesModel);

}
