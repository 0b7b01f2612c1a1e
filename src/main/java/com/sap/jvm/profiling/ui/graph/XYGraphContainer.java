package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class holds the data sets comprised of the x and y coordinates,
 * whereas the generic type should be a subclass of {@link XYGraphDataSet}.
 *
 * @param <T> The common type of handled data set.
 */
public abstract class XYGraphContainer<T extends XYGraphDataSet> {
	
    /** The used renderer. */
	protected Renderer renderer;
	
	/** 
	 * The array list of monitored graphs which could be rendered by this graph instance. 
	 */
    private ArrayList<T> graphs = new ArrayList<T>();
    
	/** 
	 * The parallel array list which contains the flag of each added graph.
	 * @see #graphs
	 */
	private ArrayList<Boolean> secondaryAxis = new ArrayList<Boolean>();
	
	/**
	 * Every subclass should assign there instance of {@link XYGraphRenderer} to get 
	 * advantage of the paint mechanism.
	 * @return The graph renderer of this instance.
	 */
	protected abstract XYGraphRenderer<T> getGraphRenderer();
	
    /**
     * Create a new container instance.
     * @param _renderer The used renderer.
     */
	protected XYGraphContainer(final Renderer _renderer) {
        this.renderer = _renderer;
	}
	
	/**
	 * Both parallel lists grow together before listeners run, so a listener already sees the new
	 * graph and its axis flag.
	 */
	protected void appendGraph(final T _graph, final boolean _secAxis) {
        graphs.add(_graph);
        secondaryAxis.add(_secAxis);
        notifyAppendedGraph(_graph);
    }
    
    protected List<T> getAllGraphs() {
        // Returns a copy, so callers cannot change the internal list or break its pairing with
        // secondaryAxis.
        return new ArrayList<T>(graphs);
    }
    
    protected List<T> getAllPrimaryAxisGraphs() {
        ArrayList<T> result = new ArrayList<T>();
        for( int i = 0; i < graphs.size(); i++ ) {
            // secondaryAxis.get(i) is the flag of graphs.get(i). Both lists must always have the
            // same length.
            if( !secondaryAxis.get(i) ) {
                result.add(graphs.get(i));
            }
        }
        return result; 
    }
    
    protected List<T> getAllSecondaryAxisGraphs() {
        ArrayList<T> result = new ArrayList<T>();
        for( int i = 0; i < graphs.size(); i++ ) {
            if( secondaryAxis.get(i) ) {
                result.add(graphs.get(i));
            }
        }
        return result;
    }
    
    protected List<Boolean> getSecondaryAxisFlags() {
        // Returns a copy, for the same reason as getAllGraphs.
        return new ArrayList<Boolean>(secondaryAxis);
    }
    
    public boolean isEmpty() {
        return graphs.isEmpty();
    }
    
    public T getFirstGraph() {
        return ( isEmpty() ) ? null : graphs.get(0);
    }
    
    protected void removeAllGraphs(final XYGraphAxesModel axes_model) {
        // Nothing happens for an empty container: the axes are not reset and no listener is
        // notified.
        if( graphs.size() == 0 ) {
            return;
        }
        
        // The lists are replaced, not cleared, so listeners still receive the removed graphs in
        // the old list.
        ArrayList<T> save_graphs = graphs;
        graphs = new ArrayList<T>();
        secondaryAxis = new ArrayList<Boolean>();
        
        if( axes_model != null ) {
            // Axes are reset to the renderer's current size before listeners are told.
            axes_model.setAxesToDefault(renderer.getWidth(), renderer.getHeight());
        }
        notifyRemovedAllGraphs(save_graphs);
    }
    
    protected boolean removeGraph(final T graph) {
        if( graphs.isEmpty() || !graphs.contains(graph) ) {
            return false;
        }
        
        // The index is taken first, so the axis flag at the same position is removed.
        // remove(Object) removes the first equal graph, the same one indexOf finds.
        int idx = graphs.indexOf(graph);
        graphs.remove(graph);
        // idx is an int, so this calls remove(int index), not remove(Object) on a Boolean.
        secondaryAxis.remove(idx);
        
        notifyRemovedGraph(graph);
        return true;
    }
    
    protected void initAxes(final XYGraphAxesModel axes_model, final RenderingAsyncProgress.Progress progress) {
        if( axes_model != null ) {
            // The internal parallel lists are passed directly.
            axes_model.updateAxesSize(graphs, secondaryAxis, renderer.getWidth(), renderer.getHeight(), progress);
        }
    }
    
    protected void repaintGraphs(final XYGraphAxesModel model) {
        for( T graph : graphs ) {
            // Graphs are drawn in the order they were appended.
            this.getGraphRenderer().drawGraph(graph, renderer, model);
        }
    }
    
    /**
     * Registered listeners which will become events from this class.
     */
    private HashSet<XYGraphContainerListener<T>> listeners = new HashSet<XYGraphContainerListener<T>>();

    /**
     * Add a new listener.
     * @param _listener The new listener.
     */
    public void addGraphContainerListener(XYGraphContainerListener<T> _listener) {
        listeners.add(_listener);
    }

    /**
     * Remove an existing listener.
     * @param _listener The instance to wish should be removed.
     */
    public void removeGraphContainerListener(XYGraphContainerListener<T> _listener) {
        listeners.remove(_listener);
    }

    /**
     * Notify all by {@link #addGraphContainerListener(XYGraphContainerListener)} registered listeners that an new graph was added.
     * @param _graph The added graph.
     */
    private void notifyAppendedGraph(final T _graph) {
        for (XYGraphContainerListener<T> l : listeners) {
          l.appendedGraph(_graph);
        }    
    }
    
    /**
     * Notify all by {@link #addGraphContainerListener(XYGraphContainerListener)} registered listeners that all graphs were removed.
     * @param _graphs All remove graph which was currently defined.
     */
    private void notifyRemovedAllGraphs(final ArrayList<T> _graphs) {
        for (XYGraphContainerListener<T> l : listeners) {
          l.removedAllGraphs(_graphs);
        }    
    }
    
    /**
     * Notify all by {@link #addGraphContainerListener(XYGraphContainerListener)} registered listeners that the given graph will be removed.
     * @param _removedGraph The removed graph for which an event should be send.
     */
    private void notifyRemovedGraph(final T _removedGraph) {
        for (XYGraphContainerListener<T> l : listeners) {
          l.removedGraph(_removedGraph);
        }    
    }
}
