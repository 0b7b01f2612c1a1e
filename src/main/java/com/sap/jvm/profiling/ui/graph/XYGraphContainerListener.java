package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;

import java.util.ArrayList;

/**
 * Listener for {@link XYGraphContainer}.  
 *
 * @param <T> The common type of handled data set.
 */
public interface XYGraphContainerListener<T extends XYGraphDataSet> {

    /**
     * Notify all by {@link XYGraphContainer#addGraphContainerListener(XYGraphContainerListener)} registered listeners that an new graph was added.
     * @param _graph The added graph.
     */
    public void appendedGraph(final T _graph);
    
    /**
     * Notify all by {@link XYGraphContainer#addGraphContainerListener(XYGraphContainerListener)} registered listeners that all graphs were removed.
     * @param _graphs All remove graph which was currently defined.
     */
    public void removedAllGraphs(final ArrayList<T> _graphs);
    
    /**
     * Notify all by {@link XYGraphContainer#addGraphContainerListener(XYGraphContainerListener)} registered listeners that the given graph will be removed.
     * @param _graph The removed graph for which an event should be send.
     */
    public void removedGraph(final T _graph);
}
