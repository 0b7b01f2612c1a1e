package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.accessibility.AccessibilityStateListener;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibleControl;
import com.sap.jvm.profiling.ui.graph.dataset.DataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

/**
 * This is the base class for graphs that be embedded in the 
 * {@link XYGraphContainerPanel}.
 * 
 *
 * @param <T> a matching {@link XYGraphDataSet} type
 */
abstract public class GraphContainerChart<T extends DataSet> implements AccessibleControl {

	/**
	 * Each of these holds at most one listener; setting a new one replaces the old.
	 */
	private ChartPaintDecorator decorator;
	private GraphContainerChartLayoutListener layoutListener;
	
	private AccessibilityStateListener ACC;
	
	/**
	 * Provides the listener that the managing container uses to control the graph layout.
	 * This method is for internal use only.
	 */
	abstract public ChartsContainerActionListener provideContainerListener();
	
	/**
	 * @return always returns a graph specific renderer object.
	 */
	abstract public Renderer getRenderer();
	
	/**
	 * The single-argument form leaves the secondary axis choice to the implementation.
	 */
	abstract public void addGraph(T graph);	
	abstract public void addGraph(T graph, boolean secondaryAxis);	
	abstract public List<T> getAllGraphs();

	abstract public void removeAllGraphs();
	
	abstract public void refresh();
	
	abstract public LegendPositionAnchor getDefaultLegedPosition();
	abstract public LegendPositionAnchor[] getLegendAnchors();
	
	/**
	 * Adds a listener to get notified whenever the layout of the graph has 
	 * been changed.
	 *   
	 * @param listener
	 */
	final public void setLayoutListener(GraphContainerChartLayoutListener listener){
		// Replaces any earlier listener, and null turns layout notifications off.
		this.layoutListener = listener;
	}
	
	/**
	 * Adds a decorator to the main graph chart. The decorator itself 
	 * gets informed about the current paint area. Due to the fact that 
	 * the decorator does not have to be updated explicitly, most usable 
	 * for static graphs. 
	 * @param decorator
	 */
	final public void setPaintDecorator(ChartPaintDecorator decorator) {
		// Replaces any earlier decorator, and null turns decoration off.
		this.decorator = decorator;
	}
	
	/**
	 * Adds an accessibilty listener to the chart object because accessibilty
	 * is more a feature of the chart than of the XYContainer managing the chart.
	 * @param listener the listener
	 */
	final public void setAccessibilityStateListener(AccessibilityStateListener listener) {
		ACC = listener;
	}

	/**
	 * Remove any accessibility state listener
	 */
	final public void removeAccessibilityStateListener() {
		ACC = null;
	}

	/**
	 * Performs a "next" key pressed action
	 *
	 */
	abstract public void keyNext();

	/**
	 * Performs a "previous" key pressed action
	 *
	 */
	abstract public void keyPrevious();
	
	/**
	 * Does nothing while no decorator is set.
	 */
	protected void notifyPaintDecorator(Rectangle area, Renderer renderer){
		if (decorator != null) decorator.decorate(area, renderer);
	}
	
	protected void notifyLayoutListener(Rectangle mainArea, Rectangle[] allChartAreas) {
		if (layoutListener != null) layoutListener.layoutChanged(mainArea, allChartAreas);
	}
	
	/**
	 * Used to notify the container about accessibility changes on an object's 
	 * internal state
	 */
	protected void notifyACC() {
		// The listener may be removed at any time through removeAccessibilityStateListener, so
		// null means no notification.
		if (ACC != null) {
			ACC.stateChanged(this);
		}
	}

}
