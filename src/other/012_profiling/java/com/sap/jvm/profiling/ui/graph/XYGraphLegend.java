/*
 * Keeps a legend in step with an XYGraphContainer once registered through
 * addGraphContainerListener. A COMBINED data set contributes each of its combined items as a
 * separate legend entry, while any other data set adds itself as one entry. Clearing the container
 * clears the whole legend.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.legend.GraphLegend;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

public class XYGraphLegend<T extends XYGraphDataSet> extends GraphLegend implements XYGraphContainerListener<T> {

    public XYGraphLegend(Renderer renderer) {
        super(renderer);
    }

    @Override
    public void appendedGraph(final T _graph) {
        if( _graph.getType() == XYGraphDataSet.GraphType.COMBINED ) {
            for( XYGraphDataSet item : _graph.getCombinedItems() ) {
                appendItem(item);
            }
        }
        else {
            appendItem(_graph);
        }
    }

    @Override
    public void removedAllGraphs(final ArrayList<T> _graphs) {
        // The passed list is not consulted; every legend item is dropped at once, not removed
        // graph by graph.
        removeAllItems();
    }

    @Override
    public void removedGraph(T _graph) {
        // A combined graph removes each of its parts, as they were added.
        if( _graph.getType() == XYGraphDataSet.GraphType.COMBINED ) {
            for( XYGraphDataSet item : _graph.getCombinedItems() ) {
                removeItem(item);
            }
        }
        else {
            removeItem(_graph);
        }
    }
}
