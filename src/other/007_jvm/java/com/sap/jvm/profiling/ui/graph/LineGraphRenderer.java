package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This Class implements a line graph drawing. It is able to handle 'normal' data sets and virtual data sets.
 * 
 */
public class LineGraphRenderer implements XYGraphRenderer<LineGraphDataSet>, XYGraphContainerListener<LineGraphDataSet> {

	/**
	 * Holds one context per data set. appendedGraph adds it; the remove callbacks drop it. Data
	 * sets without a context are skipped when preparing and drawing.
	 */
	private final Map<LineGraphDataSet, RenderingContext> renContexts = new HashMap<LineGraphDataSet, RenderingContext>();

	private boolean notFinishedRescale;

	/**
	 * Returns the on screen representation points of the drawn graph.
	 * 
	 * @param graph
	 *            The graph
	 * @return the on screen drawn points
	 */
	public List<Point2D> getPaintedGraphPolygon(LineGraphDataSet graph) {
		// Returns null until the first prepare pass has run for this graph. It throws if the graph
		// has no context.
		return renContexts.get(graph).drawnPolygon;
	}

	/**
	 * Same as
	 * {@link XYGraphRenderer#getVisibleValueAtLocation(XYGraphAxesModel, int, int, List, List)}
	 * but for emphasized values of the {@link LineGraphDataSet}. The emphasized values only get
	 * collected when they were actually drawn. That means this call is rather expensive and needs to
	 * be called only when knowing
	 * {@link LineGraphRenderer#prepareGraphsForDrawing(XYGraphAxesModel, List, List, Rectangle, RenderingAsyncProgress.Progress)}
	 * has already been called with this data.
	 */
	Point2D getVisibleEmphasizedValueAtLocation(LineGraphDataSet data, int x, int y) {

		if (renContexts.containsKey(data)) {

			for (Point2D point : renContexts.get(data).emphasizedPoints) {

				int tolerance = 4;

				// Stops once a point lies more than 4 pixels right of x. This relies on
				// emphasizedPoints being filled in increasing screen x, which the LinkedHashSet
				// keeps as insertion order. A hit is any point inside the 9x9 pixel box centred on
				// (x, y).
				if (point.x - tolerance > x) {
					return null;
				}

				if (point.x + tolerance < x) {
					continue;
				} else if (point.x >= x - tolerance && point.x <= x + tolerance && point.y >= y - tolerance
						&& point.y <= y + tolerance) {
					return point;
				}
			}
		}
		return null;
	}

	@Override
	public void visualSetChaged() {

		for (Map.Entry<LineGraphDataSet, RenderingContext> e : renContexts.entrySet()) {

			if (e.getValue().drawnPolygon != null) {
				// Clears the lists in place, so a list returned earlier by getPaintedGraphPolygon
				// empties too.
				e.getValue().drawnPolygon.clear();
			}

			if (e.getValue().emphasizedPoints != null) {
				e.getValue().emphasizedPoints.clear();
			}
		}
	}

	@Override
	public boolean prepareGraphsForDrawing(XYGraphAxesModel model, List<LineGraphDataSet> graphs,
			List<Boolean> secondaryAxis, Rectangle graphArea, RenderingAsyncProgress.Progress progress) {

		if (progress.isCanceled()) {
			return false;
		}

		for (int i = 0; i < graphs.size(); i++) {

			LineGraphDataSet data = graphs.get(i);
			boolean secondary = secondaryAxis.get(i);
			GraphAxisModel yAxis = secondary ? model.getYAxisSecondary() : model.getYAxis();
			GraphAxisModel xAxis = model.getXAxis();

			if (progress.isCanceled()) {
				return false;
			}

			boolean emphasized = data.getType() == XYGraphDataSet.GraphType.EMPHASIZED;
			RenderingContext renCtx = renContexts.get(data);

			if (renCtx != null) {

				if (emphasized) {
					// A fresh set each pass keeps markers from an earlier pass from being drawn
					// again. It must be created before the polygon is calculated, because the
					// calculators read rCtx.emphasizedPoints.
					renCtx.emphasizedPoints = new LinkedHashSet<Point2D>();
				}

				List<Point2D> values = null;

				if (data instanceof LineGraphVirtualDataSet) {
					values = calculateGraphPolygon((LineGraphVirtualDataSet) data, xAxis, yAxis, graphArea, progress,
							emphasized);

				} else {
					values = calculateGraphPolygonAVG(data, xAxis, yAxis, graphArea.width, graphArea.height, emphasized);
				}

				if (progress.isCanceled()) {
					// Restores the screen state saved during this pass, so the next pass sees the
					// old state and redoes the work. drawnPolygon keeps the previous pass's
					// points.
					renCtx.stateRollBack();
					return false;
				}

				renCtx.drawnPolygon = values;
			}
		}

		return true;
	}

	/**
	 * Draws the prepared values.
	 */
	@Override
	public void drawGraph(LineGraphDataSet data, Renderer renderer, XYGraphAxesModel axes_model) {

		if (!data.isEmpty() && renContexts.containsKey(data)) {

			boolean emphasized = data.getType() == XYGraphDataSet.GraphType.EMPHASIZED;
			boolean filled = data.getType() == XYGraphDataSet.GraphType.FILLED;

			List<Point2D> values = renContexts.get(data).drawnPolygon;

			drawGraph(renderer, values, data.getGraphColor(), filled);
			if (emphasized) {
				drawValues(renContexts.get(data).emphasizedPoints, renderer, data.getValueColor());
			}
		}
	}

	/**
	 * This method calculates the on screen representation of a line graph. Only information
	 * regarding the visible data area gets interpolate. When more than one information lands on the
	 * same on screen coordinate, the AVG of their y values get calculated and displayed as one
	 * coordinate.
	 * 
	 */
	private List<Point2D> calculateGraphPolygonAVG(LineGraphDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis,
			int width, int height, boolean emphasized) {

		RenderingContext rCtx = renContexts.get(data);
		List<Point2D> values = new ArrayList<Point2D>();

		if (data.isEmpty() || rCtx == null) {
			return values;
		}

		long idx = data.getIndexOfXValue(xAxis.getMin());
		if (idx == data.getSize() - 1) {
			return values;
		}
		// Starts one sample before the one found for the axis minimum, so the line runs in from
		// the left edge.
		if (idx > 0) {
			idx--;
		}
		Set<Point2D> emphPoints = rCtx.emphasizedPoints;

		Value2D first = data.getValueAt(idx);
		Point2D point = new Point2D(xAxis.getPosition(width, first.x), yAxis.getPosition(height, first.y));
		values.add(point);

		int count = 1;
		// The first sample seeds the average. The post-increment makes the loop start at the
		// following sample.
		int acc = yAxis.getPosition(height, data.getValueAt(idx++).y);
		long toIdx = data.getIndexOfXValue(xAxis.getMax()) + 1;

		// Ends up to two samples past the index found for the axis maximum, capped at the data
		// size.
		for (Value2D val : data.getValues(idx, Math.min(data.getSize(), toIdx + 1))) {

			int x = xAxis.getPosition(width, val.x);
			int y = yAxis.getPosition(height, val.y);

			// Screen x only ever increases in the result. Samples that fall on the same pixel
			// column are merged into one point with the rounded mean of their pixel y. For
			// example, y 10 then 13 gives acc 23, count 2 and y 12.
			if (x > point.x) {

				point = new Point2D(x, y);
				values.add(point);
				acc = y;
				count = 1;

			} else {

				count++;
				acc += y;
				point.y = Math.round(acc / (float) count);
			}

			if (emphasized && val.emphasized && yAxis.isInRange(val.y)) {
				// Stores the same object that later averaging changes, so the marker follows the
				// final y.
				emphPoints.add(point);
			}
		}

		return values;
	}

	/**
	 * This method calculates the on screen representation of a graph. Only information regarding
	 * the visible data area gets interpolate. When more than one information lands on a one screen
	 * coordinate, four points get drawn on this coordinate: first point represents the entry value,
	 * the second point represents the maximum y value on screen, the third point represents the
	 * minimum y value on screen and the fourth point represents the exit value.
	 */
	private List<Point2D> calculateGraphPolygonMinMax(LineGraphDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis,
			int width, int height, boolean emphasized) {

		List<Point2D> values = new ArrayList<Point2D>();

		if (data.isEmpty() || !renContexts.containsKey(data)) {
			return values;
		}

		long idx = data.getIndexOfXValue(xAxis.getMin());
		if (idx == data.getSize() - 1) {
			return values;
		}
		if (idx > 0) {
			idx--;
		}

		Set<Point2D> emphPoints = renContexts.get(data).emphasizedPoints;

		Point2D pointExit, pointMin, pointMax;
		pointExit = pointMin = pointMax = null;
		int counter = 0;

		Value2D first = data.getValueAt(idx);
		Point2D pointEntry = new Point2D(xAxis.getPosition(width, first.x), yAxis.getPosition(height, first.y));
		values.add(pointEntry);
		long toIdx = data.getIndexOfXValue(xAxis.getMax()) + 1;

		for (Value2D val : data.getValues(idx, Math.min(data.getSize(), toIdx + 1))) {

			int x = xAxis.getPosition(width, val.x);
			int y = yAxis.getPosition(height, val.y);

			if (emphasized && val.emphasized && yAxis.isInRange(val.y)) {
				Point2D pointEmph = new Point2D(x, y);
				emphPoints.add(pointEmph);
			}

			// After the entry point, further samples in the same column add at most three points:
			// max, min and exit. For example, samples with y 3, 8, 1 and 6 in the column give
			// entry, 8, 1, 6. The swap and the later updates keep max.y greater than or equal to
			// min.y in pixel terms.
			if (x > pointEntry.x) {

				pointEntry = new Point2D(x, y);
				values.add(pointEntry);
				counter = 0;

			} else {

				if (counter == 0) {
					//first value
					pointExit = new Point2D(x, y);
					values.add(pointExit);

				} else if (counter == 1) {
					//second value
					pointMax = pointExit;
					pointExit = new Point2D(x, y);
					values.add(pointExit);

				} else if (counter == 2) {
					//Third value
					pointMin = pointExit;
					pointExit = new Point2D(x, y);
					values.add(pointExit);

					//switch the values in case the second one is lower than the third one.
					if (pointMax.y < pointMin.y) {
						int tmpY = pointMax.y;
						pointMax.y = pointMin.y;
						pointMin.y = tmpY;
					}

				} else {
					//further values: the old exit value updates min or max
					int oldExitY = pointExit.y;
					// The exit always takes the newest sample. The value it replaces widens min or
					// max when it falls outside them.
					pointExit.y = y;

					if (oldExitY < pointMin.y) {
						pointMin.y = oldExitY;
					} else if (pointMax.y < oldExitY) {
						pointMax.y = oldExitY;
					}
				}

				counter++;
			}
		}

		return values;
	}

	/**
	 * This method calculates the on screen representation of a virtual line graph. Depending on the
	 * state change of the screen, the visible set of the rendering context gets rescaled or moved
	 * and is then translated into screen points.
	 * 
	 */
	private List<Point2D> calculateGraphPolygon(LineGraphVirtualDataSet data, GraphAxisModel xAxis,
			GraphAxisModel yAxis, Rectangle graphArea, RenderingAsyncProgress.Progress progress, boolean emphasized) {

		RenderingContext rCtx = renContexts.get(data);
		// Only state 0 works on the raw data. Other states first update the context's visible set
		// and then translate it. For the move, the direction flag is true only for state 3.
		int state = data.determineStateChange(xAxis, graphArea, rCtx);

		switch (state) {
		case 0:
			return calculateGraphPolygonMinMax(data, xAxis, yAxis, graphArea.width, graphArea.height, emphasized);
		case 1:
		case 2:
			data.rescaleVisibleSet(progress, xAxis, graphArea.width, rCtx);
			// Remembers a canceled rescale, so the default case resumes it on a later pass. The
			// flag is one field for the whole renderer.
			notFinishedRescale = progress.isCanceled() ? true : false;
			break;
		case 3:
		case 4:
			data.moveVisibleSet(xAxis, graphArea.width, state == 3, rCtx);
			break;
		case 5:
			data.moveVisibleSet(xAxis, graphArea.width, false, rCtx);
			break;
		default:
			if (notFinishedRescale) {
				data.rescaleVisibleSet(progress, xAxis, graphArea.width, rCtx);
				notFinishedRescale = progress.isCanceled() ? true : false;
			}
			break;
		}

		if (progress.isCanceled()) {
			rCtx.stateRollBack();
			// The caller checks for cancellation before it stores this result, so the null is
			// never drawn.
			return null;
		} else {
			return calculateGraphPolygonALL(data, rCtx.getVisibleSet(), xAxis, yAxis, graphArea.width,
					graphArea.height, emphasized);
		}
	}

	/**
	 * Translates the logical information into a on screen representation. As entry, exit, min and max value are
	 * available, possibly four points get drawn on each x coordinate on screen (if these are not
	 * the same).
	 * 
	 * @param data
	 *            The virtual graph
	 * @param values
	 *            The logical graph
	 * @param xAxis
	 *            The x axis
	 * @param yAxis
	 *            The y axis
	 * @param width
	 *            The screen width
	 * @param height
	 *            The screen height
	 * @return The on screen representation of the data
	 */
	private List<Point2D> calculateGraphPolygonALL(LineGraphVirtualDataSet data, List<Value2DExtended> values,
			GraphAxisModel xAxis, GraphAxisModel yAxis, int width, int height, boolean emphasized) {

		ArrayList<Point2D> points = new ArrayList<Point2D>();

		if (!renContexts.containsKey(data)) {
			return points;
		}

		Set<Point2D> emphPoints = renContexts.get(data).emphasizedPoints;

		for (Value2DExtended val : values) {

			// A single-valued entry gives one point. Otherwise the order entry, max, min, exit
			// draws the vertical span in one polyline pass. The emphasis marker sits at the max
			// pixel.
			if (val.entry == val.exit) {

				//One point to draw
				int x = xAxis.getPosition(width, val.x);
				int y = yAxis.getPosition(height, val.y);

				if (emphasized && val.emphasized) {
					Point2D p = new Point2D(x, y);
					emphPoints.add(p);
				}

				points.add(new Point2D(x, y));

			} else {

				// Four points to draw
				int x = xAxis.getPosition(width, val.x);
				int yEntry = yAxis.getPosition(height, val.entry);
				int yExit = yAxis.getPosition(height, val.exit);
				int yMin = yAxis.getPosition(height, val.min);
				int yMax = yAxis.getPosition(height, val.max);
				Point2D p;

				if (emphasized && val.emphasized) {
					p = new Point2D(x, yMax);
					emphPoints.add(p);
				}

				points.add(new Point2D(x, yEntry));
				points.add(new Point2D(x, yMax));
				points.add(new Point2D(x, yMin));
				points.add(new Point2D(x, yExit));
			}
		}

		return points;
	}

	private void drawGraph(Renderer renderer, List<Point2D> values, final Color color, boolean filled) {

		if (values != null) {

			renderer.setAntialiased();
			renderer.setForeground(color);

			if (filled) {

				renderer.setFillColor(color);
				renderer.setAlpha(50);

				Point2D p1, p2;
				int points[] = new int[8];
				// Each adjacent pair of points forms a quadrilateral reaching down to y 0. The
				// fill is drawn at alpha 50, and alpha 255 is restored before the outline is
				// drawn.
				for (int i = 0; i < values.size() - 1; i++) {
					p1 = values.get(i);
					p2 = values.get(i + 1);
					points[0] = p1.x;
					points[1] = p1.y;
					points[2] = p2.x;
					points[3] = p2.y;
					points[4] = p2.x;
					points[5] = 0;
					points[6] = p1.x;
					points[7] = 0;
					renderer.fillPolygon(points);
				}
				renderer.setAlpha(255);
			}
			renderer.drawPolyline(values);
			renderer.resetAntialiased();
		}
	}

	private void drawValues(Set<Point2D> values, Renderer renderer, Color color) {

		if (values != null) {
			renderer.setForeground(color);
			renderer.setAntialiased();
			for (Point2D val : values) {
				int size = 2;
				renderer.drawPolygon(new int[] { val.x - size, val.y, val.x, val.y + size, val.x + size, val.y, val.x,
						val.y - size });
				// The pre-decrement runs before the other elements are evaluated, so this second
				// diamond uses size 1 throughout. The result is two nested diamonds of half-size 2
				// and 1.
				renderer.drawPolygon(new int[] { val.x - --size, val.y, val.x, val.y + size, val.x + size, val.y, val.x,
						val.y - size });
			}
			renderer.resetAntialiased();
		}
	}

	public static class RenderingContext {

		private List<Value2DExtended> visibleSet;
		private Set<Point2D> emphasizedPoints;
		private List<Point2D> drawnPolygon;
		private int state;
		private int width;
		private double min;
		private double range;
		private long dataSize;
		private boolean rollBack;
		private double[] stateRollback;

		public RenderingContext() {
			visibleSet = new ArrayList<Value2DExtended>();
			// Slots hold state, width, min, range and dataSize, in that order. The long and int
			// values pass through double and are cast back. dataSize is exact up to 2^53.
			stateRollback = new double[5];
			state = 0;
			width = 0;
			emphasizedPoints = new LinkedHashSet<Point2D>();
		}

		public int saveScreenState(long size, GraphAxisModel xAxisModel, Rectangle graphArea, int newState) {

			stateRollback[0] = state;
			stateRollback[1] = width;
			stateRollback[2] = min;
			stateRollback[3] = range;
			stateRollback[4] = dataSize;
			// Only one step can be undone. A second stateRollBack without a new save does nothing.
			rollBack = true;

			width = graphArea.width;
			min = xAxisModel.getMin();
			range = xAxisModel.getRange();
			dataSize = size;
			state = newState;

			return state;
		}

		public void stateRollBack() {

			if (rollBack) {
				state = (int) stateRollback[0];
				width = (int) stateRollback[1];
				min = stateRollback[2];
				range = stateRollback[3];
				dataSize = (long) stateRollback[4];
				rollBack = false;
			}
		}

		public List<Value2DExtended> getVisibleSet() {
			return visibleSet;
		}

		public void resetVisibleSet() {
			this.visibleSet = new ArrayList<Value2DExtended>();
		}

		public int getScreenState() {
			return state;
		}

		public int getScreenWidth() {
			return width;
		}

		public double getMinXValue() {
			return min;
		}

		public double getXAxisRange() {
			return range;
		}

		public long getDataSize() {
			return dataSize;
		}
	}

	@Override
	public void appendedGraph(LineGraphDataSet set) {
		// Appending a set that is already known keeps its existing context.
		if (!renContexts.containsKey(set)) {
			renContexts.put(set, new RenderingContext());
		}
	}

	@Override
	public void removedAllGraphs(ArrayList<LineGraphDataSet> allGraphs) {

		for (LineGraphDataSet set : allGraphs) {
			renContexts.remove(set);
		}
	}

	@Override
	public void removedGraph(LineGraphDataSet set) {
		renContexts.remove(set);
	}

	/**
	 * Same as
	 * {@link XYGraphRenderer#prepareGraphsForDrawing(XYGraphAxesModel, List, List, Rectangle, RenderingAsyncProgress.Progress)}
	 * but as quick view preview. {@link RenderingContext} does not get modified and values
	 * displayed on screen get fully interpolated.
	 */
	@Override
	public Map<LineGraphDataSet, List<Point2D>> prepareGraphsForQuickView(XYGraphAxesModel axes_model,
			List<LineGraphDataSet> allGraphs, List<Boolean> secondaryAxis, RenderingAsyncProgress.Progress progress,
			int width, int height) {

		Map<LineGraphDataSet, List<Point2D>> graphs = new HashMap<LineGraphDataSet, List<Point2D>>();

		for (int i = 0; i < allGraphs.size(); i++) {

			LineGraphDataSet set = allGraphs.get(i);
			boolean secondary = secondaryAxis.get(i);
			GraphAxisModel xAxis = axes_model.getXAxis();
			GraphAxisModel yAxis = secondary ? axes_model.getYAxisSecondary() : axes_model.getYAxis();

			// Unlike prepareGraphsForDrawing, progress may be null here.
			if (progress != null && progress.isCanceled()) {
				//Cancel quick View
				return null;
			}

			List<Point2D> graph;
			if (set instanceof LineGraphVirtualDataSet) {
				LineGraphVirtualDataSet data = (LineGraphVirtualDataSet) set;
				List<Value2DExtended> visibleSet = data.getEntireVisibleSet(progress, 100000, xAxis, width);
				// With emphasized false, the context's emphasis set is left untouched. A set
				// without a context still yields an empty list.
				graph = calculateGraphPolygonALL(data, visibleSet, xAxis, yAxis, width, height, false);
			} else {
				graph = calculateGraphPolygonAVG(set, xAxis, yAxis, width, height, false);
			}

			graphs.put(set, graph);
		}

		return graphs;
	}
}
