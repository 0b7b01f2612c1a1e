/*
 * Holds the line graphs of a chart and hands drawing work to its own LineGraphRenderer, passing
 * along every graph with its secondary-axis flags. It also sends selection and value-bar events to
 * two separate sets of listeners, and builds tooltip and range texts. An optional provider
 * supplies those texts, with plain number formatting used when it does not. Undoing a zoom is
 * passed to the shared axes model, together with the current renderer size.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.adt.logging.AdtLogging;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Container class for Line Graphs.
 *
 */
public class LineGraphContainer extends XYGraphContainer<LineGraphDataSet> {

	private LineGraphRenderer graphRenderer;
	private XYGraphAxesModel axes_model;

	/**
	 *
	 * @param _renderer
	 *            The renderer to use for the graph.
	 * @param axes_model
	 *            The axes model to use for the graph.
	 */
	protected LineGraphContainer(Renderer _renderer, XYGraphAxesModel axes_model) {
		super(_renderer);
		this.axes_model = axes_model;
		// The container creates its own line renderer rather than taking it from the caller;
		// registering it as a container listener lets it receive this container's listener
		// callbacks from the start.
		graphRenderer = new LineGraphRenderer();
		addGraphContainerListener(graphRenderer);
	}

	@Override
	protected LineGraphRenderer getGraphRenderer() {
		return graphRenderer;
	}

	protected boolean unDoZoomSelection() {
		// Passes the renderer's current pixel width and height to the axes model's undo and
		// returns that result unchanged.
		return axes_model.unDo(renderer.getWidth(), renderer.getHeight());
	}

	/**
	 * Prepares the graphs for drawing.
	 *
	 * @param model
	 *            The axes model of the graph.
	 * @param area
	 *            The area to draw to.
	 * @param progress
	 *            The rendering progress.
	 */
	protected boolean prepareGraphsForDrawing(XYGraphAxesModel model,Rectangle area,RenderingAsyncProgress.Progress progress) {
		// An empty container answers false without calling the renderer; otherwise the boolean
		// comes from the renderer's preparation.
		if(isEmpty()){
			return false;
		}
		return graphRenderer.prepareGraphsForDrawing(model,getAllGraphs(),getSecondaryAxisFlags(), area,progress);
	}


	/**
	 * This method is individually designed for use within the quick-view facility.
	 * @param model the axes model to use
	 * @param progress the rendering progress
	 * @param width the width of the quick-view area
	 * @param height the height of the quick-view area
	 * @return a map of graph points for each graph
	 */
	protected Map<LineGraphDataSet, List<Point2D>> prepareGraphsForQuickView(
			XYGraphAxesModel model, RenderingAsyncProgress.Progress progress, int width, int height) {
		// With no graphs this returns null, not an empty map, so callers of the quick-view path
		// must check for null.
		if(isEmpty()) {
			return null;
		}
		return graphRenderer.prepareGraphsForQuickView(model, getAllGraphs(), getSecondaryAxisFlags(),progress, width, height);
	}


	/**
	 * A HashSet keeps each listener once even if added twice, and calls listeners in no fixed
	 * order.
	 */
	private HashSet<LineGraphSelectionListener> selection_listeners = new HashSet<LineGraphSelectionListener>();

	protected void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		 selection_listeners.add(listener);
	}

	protected void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
		selection_listeners.remove(listener);
	}

	/**
	 *
	 * @param dataset
	 *            the dataset that has been selected
	 */
	protected void notifyGraphSelected(LineGraphDataSet dataset) {
		// The try encloses the whole loop, so an exception from one listener is logged and the
		// listeners after it are not called for this event; the other notify methods below behave
		// the same way.
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.graphSelected(dataset);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}


	protected void notifyValueSelected(LineGraphDataSet dataset, List<Value2D> value) {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.valueSelected(dataset, value);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}

	protected void notifyHorizontalRangeSelected(double horizontalStart, double horizontalEnd,List<InvalidSelectionRange> invalidRanges) {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.horizontalRangeSelected(horizontalStart, horizontalEnd, invalidRanges);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}

	protected void notifyHorizontalRangeSelectionChanged(double horizontalStart, double horizontalEnd,List<InvalidSelectionRange> invalidRanges) {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.horizontalRangeSelectionChanged(horizontalStart, horizontalEnd, invalidRanges);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}

	protected void notifySelectionReset() {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.selectionReset();
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}

	protected void notifySelectionClickedOn() {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.selectionClickedOn();
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}


	protected void notifyRectangleRangeSelected(double horizontalStart, double horizontalEnd,double verticalStart, double verticalEnd) {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.rectangleRangeSelected(horizontalStart, horizontalEnd, verticalStart, verticalEnd);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}

	protected void notifyRectangleRangeSelectionChanged(double horizontalStart, double horizontalEnd,double verticalStart, double verticalEnd) {
		try {
			for(LineGraphSelectionListener l : selection_listeners) {
				l.rectangleRangeSelectionChanged(horizontalStart, horizontalEnd, verticalStart, verticalEnd);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(this.getClass()).error(e);
		}
	}

	/**
	 * Kept apart from the selection listeners; these only hear about the value bar's position and
	 * closing.
	 */
	private HashSet<LineGraphValueBarListener> valuebar_listeners = new HashSet<LineGraphValueBarListener>();

	public void addValueBarListener(LineGraphValueBarListener listener) {
		 valuebar_listeners.add(listener);
	}

	public void removeBarListener(LineGraphValueBarListener listener) {
		valuebar_listeners.remove(listener);
	}

	protected void notifyValueBarListeners(int width, int pos, boolean positionSet) {
		if(!valuebar_listeners.isEmpty()) {
			for(LineGraphValueBarListener l : valuebar_listeners) {
				// The pixel position is turned into an x-axis value through the shared axes model,
				// scaled by the given width. Unlike the selection notifications there is no try
				// here, so a listener's exception reaches the caller.
				l.positionChanged(axes_model.getXValue(width, pos),positionSet);
			}
		}
	}

	protected void notifyValueBarClosed() {
		if(!valuebar_listeners.isEmpty()) {
			for(LineGraphValueBarListener l : valuebar_listeners) {
				l.valueBarClosed();
			}
		}
	}

	/**
	 * Only one provider is held; adding another replaces the previous one.
	 */
	private LineGraphSelectionToolTipProvider provider;

	/**
	 * Adds a new LineGraphSelectionToolTipProvider to this container.
	 *
	 * @param newProvider the new provider to use.
	 */
	protected void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider newProvider) {
		provider = newProvider;
	}

	protected String provideSelectionToolTip(LineGraphDataSet graph, List<Value2D> values) {
		// The provider is skipped for an empty list, and a null caption from it also falls through
		// to the default text. Values must not be null, because both paths read the list.
		if(provider != null && !values.isEmpty()) {
			String caption = provider.provideSelectedValueToolTip(graph, values);
			if(caption!= null) {
				return caption;
			}
		}
		StringBuffer text = new StringBuffer();
		for(Value2D val : values) {
			// Each value becomes its own line, e.g. values (1.0, 2.5) and (2.0, 3.0) give
			// "[1.0/2.5]\n[2.0/3.0]\n"; an empty list gives an empty string.
			text.append("[" + val.x + "/" + val.y +"]\n");
		}
		return text.toString();
	}

	protected String provideHorizontalSelectionText(double start, double end) {
		if(provider != null) {
			// The provider's answer is returned as is, even null, with no fallback.
			return provider.provideHorizontalSelectionText(start, end);
		}
		// Without a provider, start 10.0 and end 20.5 give "10.0/20.5".
		return new StringBuilder().append(start).append('/').append(end).toString();
	}

}
