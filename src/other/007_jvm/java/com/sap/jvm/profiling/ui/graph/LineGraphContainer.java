/*
 * Line graph container that pairs one LineGraphRenderer with an axes model. The constructor
 * registers the renderer as a container listener, and both prepare methods pass all graphs with
 * their secondary axis flags to it, returning false or null when there are no graphs. Selection
 * events fan out to a set of selection listeners with any Throwable traced, and value bar moves
 * reach value bar listeners as x values. Selection texts come from an optional provider, with
 * built-in fallbacks.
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
		
		// Registers the renderer so it receives this container's listener events.
		addGraphContainerListener(graphRenderer);
	}
	
	@Override
	protected LineGraphRenderer getGraphRenderer() {
		return graphRenderer;
	}

	protected boolean unDoZoomSelection() {
		// Undoes the last zoom in the axes model using the current renderer size and returns the
		// model's result.
		return axes_model.unDo(renderer.getWidth(), renderer.getHeight());
	}
	
	protected boolean prepareGraphsForDrawing(XYGraphAxesModel model, Rectangle graphArea, RenderingAsyncProgress.Progress progress) {
		// With no graphs nothing is prepared and false tells the caller to skip drawing.
		if (isEmpty()) return false;
			
		return graphRenderer.prepareGraphsForDrawing(model, getAllGraphs(), getSecondaryAxisFlags(), graphArea, progress);		
	}
	
	protected Map<LineGraphDataSet, List<Point2D>> prepareGraphsForQuickView(XYGraphAxesModel model, RenderingAsyncProgress.Progress progress, int width, int height) {
		if (isEmpty()) return null;
		
		return graphRenderer.prepareGraphsForQuickView(model, getAllGraphs(), getSecondaryAxisFlags(), progress, width, height);		
	}
	
	/**
	 * A set, so a listener added twice is notified once, in no fixed order.
	 */
	private HashSet<LineGraphSelectionListener> selection_listeners = new HashSet<LineGraphSelectionListener>();

	protected void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		selection_listeners.add(listener);
	}

	protected void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
		selection_listeners.remove(listener);
	}

	protected void notifyGraphSelected(LineGraphDataSet graph) {
		// The loop sits inside the try, so a listener that throws stops later listeners from
		// getting this event; the error is traced, not rethrown.
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.graphSelected(graph);
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}

	protected void notifyValueSelected(LineGraphDataSet graph, List<Value2D> value) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.valueSelected(graph, value);
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}

	protected void notifyHorizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.horizontalRangeSelected(min, max, ranges);
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}

	protected void notifyHorizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.horizontalRangeSelectionChanged(min, max, ranges);
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}

	protected void notifySelectionReset() {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.selectionReset();
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}
	
	protected void notifySelectionClickedOn() {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.selectionClickedOn();
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}
	}

	protected void notifyRectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.rectangleRangeSelected(minX, maxX, minY, maxY);
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}		
	}
	
	protected void notifyRectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
		try {
			for (LineGraphSelectionListener l : selection_listeners) {
				l.rectangleRangeSelectionChanged(minX, maxX, minY, maxY);
			}
		}
		catch (Throwable th) {
			Trace.error(th.getMessage(), th);
		}		
	}

	
	/**
	 * Kept apart from selection listeners and notified without catching exceptions.
	 */
	private HashSet<LineGraphValueBarListener> valuebar_listeners = new HashSet<LineGraphValueBarListener>();
	/**
	 * Only one provider is kept; adding another replaces it.
	 */
	private LineGraphSelectionToolTipProvider provider;

	public void addValueBarListener(LineGraphValueBarListener listener) {
		valuebar_listeners.add(listener);
	}

	public void removeBarListener(LineGraphValueBarListener listener) {
		valuebar_listeners.remove(listener);
	}
	
	/**
	 * Notify all listeners about the turned value bar.
	 */
	protected void notifyValueBarListeners(int width, int pos) {
		if (!valuebar_listeners.isEmpty()) {
			for (LineGraphValueBarListener l : valuebar_listeners) {
				// Converts the pixel position to an x value with the given width, so every
				// listener gets the same axis value.
				l.positionChanged(axes_model.getXValue(width, pos));
			}
		}
	}
	
	protected void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider newProvider) {
		this.provider = newProvider;
	}
	
	protected String provideSelectionToolTip(LineGraphDataSet graph, List<Value2D> values) {
		String caption;
		if (provider != null) {
			// A null caption from the provider falls back to the plain value list.
			if ((caption = provider.provideSelectedValueToolTip(graph, values)) != null) {
				return caption;
			}
		}
		StringBuffer text = new StringBuffer();
		for (Value2D val : values) {
			// Fallback lists each value as "[x/y]" on its own line.
			text.append("[" + val.x + "/" + val.y + "]\n"); //$NON-NLS-1$
		}
		return text.toString();
	}
	
	protected String provideHorizontalSelectionText(double min, double max) {
		if (provider != null) {
			// The provider's text is returned as is, with no fallback even if it is null; without
			// a provider, 1.5 and 3.0 give "1.5/3.0".
			return provider.provideHorizontalSelectionText(min, max);
		}
		return String.valueOf(min) + '/' + max ;
	}

}
