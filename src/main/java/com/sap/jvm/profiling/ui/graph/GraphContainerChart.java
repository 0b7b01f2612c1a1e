package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.accessibility.AccessibilityStateListener;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibleControl;
import com.sap.jvm.profiling.ui.graph.dataset.DataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph container chart (TP) will be accessed via the public API.
 * Multiple graphs and their chart views will be hosted for this chart type (CT).
 * Multiple CTs will be hosted in the GC.
 * 
 * CT <- GC, TP
 * A subclass of GC should only call methods of TP and CT (their views), not the methods of chart classes.
 * CT provides methods to define the position and size. 
 * In addition, some extraction methods must be provided.
 *
 */
public abstract class GraphContainerChart<T extends DataSet> implements AccessibleControl{
	/**
	 * Listeners are called in registration order. A listener added twice is called twice.
	 */
	private List<GraphContainerChartLayoutListener> layoutListeners = new ArrayList<>();
	/**
	 * Holds at most one accessibility listener; setting another replaces it. notifyACC does
	 * nothing while none is set.
	 */
	private AccessibilityStateListener ACC;

	/**
	 * Returned directly by getGraphArea, so callers and subclasses share this one instance.
	 */
	protected Rectangle graphArea = new Rectangle();
	
	public Rectangle getGraphArea() {
		return graphArea;
	}
	
	public final void addLayoutListener(GraphContainerChartLayoutListener graphLayoutListener) {
		this.layoutListeners.add(graphLayoutListener);
	}
	
	/**
	 * Removes only the first registration of the listener and returns false if it was not
	 * registered.
	 */
	public final boolean removeLayoutListener(GraphContainerChartLayoutListener graphLayoutListener) {
		return this.layoutListeners.remove(graphLayoutListener);
	}
	
	public final void setAccessibilityStateListener(AccessibilityStateListener listener) {
		this.ACC = listener;
	}
	
	public final void removeAccessibilityStateListener(){
		this.ACC = null;
	}
	
	abstract public void refresh();
	
	/**
	 * A renderer is required by a TP.
	 * @return Returns a renderer.
	 */
	abstract public Renderer getRenderer();
	abstract public ChartsContainerActionListener provideContainerListener();
	
	abstract public void keyNext();
	abstract public void keyPrevious();
	
	/**
	 * Adds a graph to a chart view 
	 */
	abstract public void addGraph(T dataset);
	abstract public void addGraph(T dataset, boolean refreshDisplay);
	abstract public List<T> getAllGraphs();
	abstract public void removeAllGraphs();
	
	/**
	 * Returns a default legend position
	 * @return default legend position
	 */
	abstract public LegendPositionAnchor getDefaultLegedPosition();
	
	
	/**
	 * Returns configuration of legend positions
	 * @return array of LegendPositionAnchors
	 */
	abstract public LegendPositionAnchor[] getLegendAnchors();
	
	/**
	 * The default imposes no minimum bounds.
	 */
	public Rectangle getMinBounds(){
		return null;
	}
	
	/**
	 * Every listener receives the same rectangle instances.
	 */
	protected void notifyLayoutListener(Rectangle mainArea, Rectangle[] allChartAreas) {
		for (GraphContainerChartLayoutListener listener : layoutListeners) {
			listener.layoutChanged(mainArea, allChartAreas);
		}
	}
	
	protected void notifyACC(){
		if (this.ACC != null){
			this.ACC.stateChanged(this);
		}
	}
}
