package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 *	Class managing the value selection the value on linear graphs.
 */
public class LineGraphValueSelector {

	private boolean enabled;
	private Renderer renderer;
	private LineGraphContainer container;
	/** Selected Point **/
	private Point2D lastHoveredValue;
	private LineGraphDataSet lastHoveredGraph;

	public LineGraphValueSelector(Renderer renderer, LineGraphContainer container) {
		this.renderer = renderer;
		this.container = container;
	}

	/**
	 * Enables the value selector for line graphs.
	 * @param enable
	 */
	public void enable(boolean enable) {
		// Enabling clears the remembered hover, while disabling keeps it.
		this.enabled = enable;
		if (enable) {
			lastHoveredValue = null;
			lastHoveredGraph = null;
		}
	}
	
	/**
	 * Gets the enabled state of the value selector.
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Checks whether a (emphasized) value is hovered in the visible graphs.
	 * If true the hovered value and its graph are remembered.
	 * @param x absolute mouse x position in pixel.
	 * @param y absolute mouse y position in pixel.
	 * @return <code>true</code> if a value was hovered.
	 */
	public boolean isValueHovered(int x, int y) {
		if (enabled) {
			// Clearing first leaves both fields null after a miss. The first graph in container
			// order with a hit wins.
			this.lastHoveredValue = null;
			this.lastHoveredGraph = null;
			for (LineGraphDataSet graph : container.getAllGraphs()) {
				Point2D hovered = container.getGraphRenderer().getVisibleEmphasizedValueAtLocation(graph, x, y);
				if (hovered != null) {
					this.lastHoveredValue = hovered;
					this.lastHoveredGraph = graph;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Notifies the container about the last hovered graph and its selected
	 * emphasized data points.
	 * @param model XY axes model.
	 * @param width Actual widget width.
	 */
	public void drawLastHoveredValue(XYGraphAxesModel model, int width) {
		// This relies on a preceding isValueHovered that returned true, since the point is read
		// from the remembered value.
		List<Value2D> values = getRealEmphasisedValues(this.lastHoveredValue, model, width);
		container.notifyGraphSelected(this.lastHoveredGraph);
		container.notifyValueSelected(lastHoveredGraph, values);
	}
	
	/**
	 * Gets all (emphasized) values found at the given position point inside the given graph.
	 * This method depends on the GraphAxisModel. 
	 * @param point position point inclusive data points to find out.
	 * @param model XY axes model.
	 * @param width Actual widget width.
	 * @return emphasized values
	 */
	private List<Value2D> getRealEmphasisedValues(Point2D point, XYGraphAxesModel model, int width) {
		return getRealEmphasisedValues(this.lastHoveredGraph, point, model, width);
	}

	/**
	 * Gets all (emphasized) values found at the given position point inside the given graph.
	 * This method depends on the GraphAxisModel. 
	 * @param graph data set on which data points will be in question.
	 * @param point position point inclusive data points to find out.
	 * @param model XY axes model.
	 * @param width Actual widget width.
	 * @return emphasized values
	 */
	public static List<Value2D> getRealEmphasisedValues(LineGraphDataSet graph, Point2D point, XYGraphAxesModel model, int width) {
		List<Value2D> result = new ArrayList<Value2D>();
		// The pixel column is turned back into an x value, and the search then scans both ways
		// from the best index. It collects emphasized values that land in the same pixel column
		// and stops at the first value that does not.
		double xValue = model.getXAxis().getValue(width, point.x);
		// best match for given x value
		long foundIdx = graph.getIndexOfXValue(xValue);
		// before this one
		long idx = foundIdx;
		// The backward scan includes foundIdx itself and the forward scan starts after it, so no
		// index is read twice.
		while (idx > -1) {
			Value2D v = graph.getValueAt(idx--);
			if (point.x != model.getXAxis().getPosition(width, v.x)) {
				break;
			} else if (v.emphasized && result.contains(v) == false) {
				result.add(v);
			}
		}
		// after this one
		idx = foundIdx;
		while ((idx + 1) < graph.getSize()) {
			Value2D v = graph.getValueAt(++idx);
			if (point.x != model.getXAxis().getPosition(width, v.x)) {
				break;
			} else if (v.emphasized && result.contains(v) == false) {
				result.add(v);
			}							
		}
		// Values are returned in Value2D natural order, whatever order the scans found them in.
		Collections.sort(result);
		return result;
	}
		
	/**
	 * Shows the tool tip for the emphasized values.
	 * @param model XY axes model.
	 * @param width Actual widget width.
	 * @param x Absolute mouse x position.
	 * @param y Absolute mouse y position.
	 */
	public void showToolTip(XYGraphAxesModel model, int width, int x, int y) {
		// The same precondition as drawLastHoveredValue applies: a hovered value must be
		// remembered.
		List<Value2D> values = getRealEmphasisedValues(lastHoveredValue, model, width);
		renderer.provideToolTip(x, y, container.provideSelectionToolTip(lastHoveredGraph, values));
	}
	
}
