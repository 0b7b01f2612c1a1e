/*
 * Line-graph form of the XY graph container: it owns one LineGraphRenderer, subscribed to the
 * container's listener notifications at construction, and the axes model used for zoom undo and
 * pixel-to-value conversion. Drawing preparation goes to that renderer with all graphs and their
 * secondary-axis flags, and stops early when the container is empty. Selection and value-bar
 * events are passed to listener sets. Selection tooltip text comes from an optional provider, with
 * plain-text fallbacks.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.tracing.Trace;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LineGraphContainer extends XYGraphContainer<LineGraphDataSet> { 
	
	private LineGraphRenderer graphRenderer;
 
	private XYGraphAxesModel axes_model;
	
	protected LineGraphContainer(Renderer renderer, XYGraphAxesModel axes_model) {
		super(renderer);
		this.axes_model = axes_model;
		this.graphRenderer = new LineGraphRenderer();
		addGraphContainerListener(graphRenderer);
	}

	@Override
	protected LineGraphRenderer getGraphRenderer() {
		return graphRenderer;
	}			
							
	/**
	 * Steps the axes model back one zoom level for the current renderer size and passes the
	 * model's boolean answer through.
	 */
	protected boolean unDoZoomSelection() {
		return axes_model.unDo(renderer.getWidth(), renderer.getHeight());
	}
	
	/**
	 * Returns false without calling the renderer when there are no graphs; otherwise returns the
	 * renderer's result.
	 */
	protected boolean prepareGraphsForDrawing(XYGraphAxesModel model, Rectangle graphArea, RenderingAsyncProgress.Progress progress) {
		if (isEmpty()) {
			return false;
		}
		return graphRenderer.prepareGraphsForDrawing(model, getAllGraphs(), getSecondaryAxisFlags(), graphArea, progress);
	}
	
	/**
	 * Returns null for an empty container, so callers must handle null as well as a map.
	 */
	protected Map<LineGraphDataSet, List<Point2D>> prepareGraphsForQuickView(XYGraphAxesModel model, RenderingAsyncProgress.Progress progress, int width, int height) {
		if (isEmpty()) {
			return null;
		}
		return graphRenderer.prepareGraphsForQuickView(model, getAllGraphs(), getSecondaryAxisFlags(), progress, width, height);
	}
		
	/**
	 * As a HashSet, adding the same listener twice registers it once, and the notification order
	 * is unspecified.
	 */
	private HashSet<LineGraphSelectionListener> selection_listeners = new HashSet<LineGraphSelectionListener>();
		
	protected void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		selection_listeners.add(listener);
	}

	protected void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
		selection_listeners.remove(listener);
	}
	
	/**
	 * The try wraps the whole loop, so a listener that throws is logged and the listeners after it
	 * in iteration order are not notified of this event. The same holds for every notify method
	 * below.
	 */
	protected void notifyGraphSelected(LineGraphDataSet graph) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.graphSelected(graph);
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}
	
	protected void notifyValueSelected(LineGraphDataSet graph, List<Value2D> value) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.valueSelected(graph, value);
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}
	
	protected void notifyHorizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.horizontalRangeSelected(min, max, ranges);
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}
	
	protected void notifyHorizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.horizontalRangeSelectionChanged(min, max, ranges);
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}
	
	protected void notifySelectionReset() {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.selectionReset();
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}	
	
	protected void notifySelectionClickedOn() {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.selectionClickedOn();
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}	
	
	protected void notifyRectangleRangeSelected(double minX, double maxX, double minY, double maxY) {		
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.rectangleRangeSelected(minX, maxX, minY, maxY);
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}		
	}
	
	protected void notifyRectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.rectangleRangeSelectionChanged(minX, maxX, minY, maxY);
			}
		} catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}		
	}
	
	
  	private HashSet<LineGraphValueBarListener> valuebar_listeners = new HashSet<LineGraphValueBarListener>();
  	private LineGraphSelectionToolTipProvider provider;
  	
  	public void addValueBarListener(LineGraphValueBarListener listener) {
  		valuebar_listeners.add(listener);
  	}
  	
  	public void removeBarListener(LineGraphValueBarListener listener) {
  		valuebar_listeners.remove(listener);
  	}
  	
  	/**
  	 * Converts the pixel position to an x value through the axes model for the given width before
  	 * notifying. Unlike the selection notifications, exceptions from these listeners are not
  	 * caught and reach the caller.
  	 */
  	protected void notifyValueBarListeners(int width, int pos, boolean positionSet) {
  		if (!valuebar_listeners.isEmpty()) {
  			for (LineGraphValueBarListener l : valuebar_listeners) {
  				l.positionChanged(axes_model.getXValue(width, pos), positionSet); 
  			}
  		}
  	}
  	
  	protected void notifyValueBarClosed() {
  		if (!valuebar_listeners.isEmpty()) {
  			for (LineGraphValueBarListener l : valuebar_listeners) {
  				l.valueBarClosed(); 
  			}
  		}  		
  	}
  	
	protected void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider newProvider) {
  		this.provider = newProvider;
  	}
  	
  	/**
  	 * The provider is asked only when values are non-empty. An empty list or a null answer falls
  	 * back to one [x/y] line per value, each ending in a newline, so empty values yield an empty
  	 * string.
  	 */
  	protected String provideSelectionToolTip(LineGraphDataSet graph, List<Value2D> values) {
  	 	if (provider != null) {
  	 		if (!values.isEmpty()) {
  	 			String caption;
  		 		if ((caption = provider.provideSelectedValueToolTip(graph, values)) != null) {
  		 			return caption;
  		 		}
  	 		}
  	 	}

  	 	StringBuffer text = new StringBuffer();
  	 	for (Value2D val : values) {
  	 		text.append("[" + val.x + "/" + val.y + "]\n");
  	 	}
  	 	return text.toString();
  	}
  	
	/**
	 * Without a provider the text is min and max joined by a slash, e.g. 0.5 and 2.0 give 0.5/2.0.
	 */
	protected String provideHorizontalSelectionText(double min, double max) {
  		if (provider != null) {
  			return provider.provideHorizontalSelectionText(min, max);
  		} 
  		return String.valueOf(min) + '/' + max;
  	}	
}
