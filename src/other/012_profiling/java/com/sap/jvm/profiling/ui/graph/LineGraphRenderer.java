/*
 * Turns line-graph data sets into lists of pixel points and paints them through a Renderer. It
 * keeps one RenderingContext per data set, which caches the last polygon, the emphasized marker
 * points and the screen state used to update the polygon step by step. Contexts are created and
 * dropped through the container listener callbacks, and most methods skip data sets that have no
 * context. prepareGraphsForDrawing computes and stores each polygon, and drawGraph later paints
 * only what was stored. Virtual data sets go through a visible set of aggregated values that is
 * rescaled or moved as the x axis changes, while other data sets are reduced to one averaged point
 * per pixel column; cancelling the Progress aborts preparation and rolls the saved screen state
 * back.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet.GraphStyle;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet.GraphType;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.Progress;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.LineType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class LineGraphRenderer implements XYGraphRenderer<LineGraphDataSet>, 
							  XYGraphContainerListener<LineGraphDataSet>{

	/**
	 * Keyed by data set: appendedGraph fills it and the remove callbacks empty it, so a graph must
	 * be appended before it can be prepared or drawn.
	 */
	private final Map<LineGraphDataSet, RenderingContext> renContexts;
	/**
	 * Shared by the whole renderer, not kept per data set: it is set when a rescale in
	 * calculateGraphPolygon is cancelled, so a later call whose state falls to the default branch
	 * resumes that rescale.
	 */
	private boolean notFinishedRescale;

	/**
	 * Cache for one data set: the visible set of aggregated values, the last polygon and
	 * emphasized points, and the screen state (state code, width, x-axis min and range, data
	 * size), which determineStateChange receives along with the axis and the area.
	 */
	public static class RenderingContext {


		private List<Value2DExtended> visibleSet = new ArrayList<Value2DExtended>();

		private Set<Point2D> emphasizedPoints = new LinkedHashSet<Point2D>();
		private List<Point2D> drawnPolygon;
		private int state = 0;
		private int width = 0;

		private double min, range;
		private long dataSize;

		private boolean rollBack;
		private double[] stateRollback = new double[5];

		/**
		 * Copies the five current state values into stateRollback, then overwrites them with the
		 * area width, axis min and range, and data size, and returns newState. Only one step can
		 * be undone, because a second call overwrites the backup.
		 */
		public int saveScreenState(long size, GraphAxisModel xAxisModel, Rectangle graphArea, int newState) {
			stateRollback[0] = state; stateRollback[1] = width; stateRollback[2] = min; stateRollback[3] = range; 
			stateRollback[4] = dataSize;
			rollBack = true;

			width = graphArea.width; min = xAxisModel.getMin(); range = xAxisModel.getRange(); dataSize = size;
			return this.state = newState;
		}
		/**
		 * Restores the backup at most once per saveScreenState, because the flag is cleared first;
		 * a second rollback, or one with no earlier save, changes nothing.
		 */
		public void stateRollBack() {
			if (rollBack) {
				rollBack = false;
				this.state = (int) stateRollback[0]; this.width = (int) stateRollback[1]; min = stateRollback[2]; range = stateRollback[3];
				dataSize = (long)stateRollback[4];
			}
		}
		public List<Value2DExtended> getVisibleSet() {
			return visibleSet;
		}

		public void resetVisibleSet() {
			visibleSet = new  ArrayList<Value2DExtended>();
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

	/**
	 * Returns the stored list itself, so when visualSetChaged clears it, callers holding the list
	 * see it empty too.
	 */
	public List<Point2D> getPaintedGraphPolygon(LineGraphDataSet graph) {
		return renContexts.get(graph).drawnPolygon;
	}

	/**
	 * Hit test with a 4-pixel square tolerance around each emphasized point, walked in insertion
	 * order, which follows increasing pixel x. The loop stops once a point lies more than 4 pixels
	 * right of x. Example with x=100: a point at x=95 is skipped (99<100), one at 97 has its y
	 * tested, and one at 106 ends the search with null.
	 */
	Point2D getVisibleEmphasizedValueAtLocation(LineGraphDataSet data, int x, int y) {
		if (renContexts.containsKey(data))
			for (Point2D point : renContexts.get(data).emphasizedPoints) {
				if (point.x - 4 > x)
					return null;
				if (point.x + 4 < x)
					continue;
				if (x >= point.x - 4 && x <= point.x + 4 && y >= point.y - 4 && y <= point.y + 4)
					return point;
			}
		return null;
	}


	Set<Point2D> getEmphasizedPoints(LineGraphDataSet data, XYGraphAxesModel model, int width) {
		return renContexts.get(data).emphasizedPoints;
	}

	/**
	 * Contract for caching of the emphasized value of a graph. This method must be called if a change to a (visible) value
	 * of a graph occurred that might change cached values. 
	 * Also must be called if other kind by graph changes occurred that might change the underlying values that the ranges
	 * and position are based on
	 */
	public void visualSetChaged() {
		// Clears in place rather than replacing, so lists already returned by
		// getPaintedGraphPolygon and getEmphasizedPoints are emptied as well.
		for (Entry<LineGraphDataSet, RenderingContext> e : renContexts.entrySet()) {
			if (e.getValue().drawnPolygon != null)
				e.getValue().drawnPolygon.clear();
			if (e.getValue().emphasizedPoints != null)
				e.getValue().emphasizedPoints.clear();
		}
	}

	public LineGraphRenderer() {
		super();
		renContexts = new HashMap<LineGraphDataSet, RenderingContext>();
	}

	/**
	 * secondaryAxis must line up with graphs by index and picks the y axis for each graph. On
	 * cancellation it returns false: earlier graphs keep their new polygons, and the cancelled
	 * graph keeps its old polygon.
	 */
	public boolean prepareGraphsForDrawing(XYGraphAxesModel model, List<LineGraphDataSet> graphs, List<Boolean> secondaryAxis, Rectangle graphArea,
			Progress progress) {
		if (progress.isCanceled())
			return false;
		for (int i = 0; i < graphs.size(); i++) {
			LineGraphDataSet data = graphs.get(i);

			boolean secondary = secondaryAxis.get(i);
			GraphAxisModel yAxis = secondary ? model.getYAxisSecondary() : model.getYAxis();
			GraphAxisModel xAxis = model.getXAxis();
			if (progress.isCanceled())
				return false;


			List<Point2D> values = null;
			boolean emphasized = (data.getType() == GraphType.EMPHASIZED);
			RenderingContext renCtx = renContexts.get(data);
			if (renCtx == null)	//data set not known in renderer
				continue;
			// A fresh set on each pass, so markers from the previous axis range do not remain.
			if (emphasized) 
				renCtx.emphasizedPoints = new LinkedHashSet<Point2D>();

			if (data instanceof LineGraphVirtualDataSet)
				values = calculateGraphPolygon((LineGraphVirtualDataSet) data, xAxis, yAxis, graphArea, progress, emphasized);
			else 
				values = calculateGraphPolygonAVG(data, xAxis, yAxis, graphArea.width, graphArea.height, emphasized);
			if (progress.isCanceled()) {
				renCtx.stateRollBack();
				return false;
			}
			renCtx.drawnPolygon = values;
		}
		return true;
	}



	@Override
	public void drawGraph(LineGraphDataSet data, Renderer renderer, XYGraphAxesModel axes_model) {
		// Paints only what prepareGraphsForDrawing stored; empty or unregistered data sets are
		// skipped.
		if (data.isEmpty() || !renContexts.containsKey(data))
			return;

		boolean emphasized = data.getType() == GraphType.EMPHASIZED;

		GraphStyle style = data.getDrawingStyle();

		List<Point2D> values = renContexts.get(data).drawnPolygon;
		// Diamonds have a half-diagonal of 3. Emphasized markers grow to 4 on styles that already
		// draw data points, so they stand out over them.
		int dataPointSize = 3;
		drawGraph(renderer, values, data.getGraphColor(), style, dataPointSize);

		if (emphasized) {

			if (style == GraphStyle.CONNECTED_POINTS || style == GraphStyle.CONNECTED_POINTS_DOTTED 
					|| style == GraphStyle.DATA_POINTS)
				dataPointSize++;
			drawValues(renContexts.get(data).emphasizedPoints, renderer, data.getValueColor(), dataPointSize);
		}
	}



	private List<Point2D> calculateGraphPolygonAVG(LineGraphDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis, int width, int height, boolean emphasized) {
		RenderingContext rCtx = renContexts.get(data);
		List<Point2D> values = new ArrayList<Point2D>();
		if (data.isEmpty() || rCtx == null)
			return values;

		// The index is moved one back so the line starts at the value left of the visible range.
		// If the index is the last one, nothing is drawn.
		long idx = data.getIndexOfXValue(xAxis.getMin());
		if (idx == data.getSize() - 1)// data set neither extends to nor begins before min value of x axis
			return values;
		if (idx > 0)
			idx -= 1;

		Set<Point2D> emphPoints = rCtx.emphasizedPoints;

		Value2D first = data.getValueAt(idx);
		Point2D point = new Point2D(xAxis.getPosition(width, first.x), yAxis.getPosition(height, first.y));
		values.add(point);

		int x, y;  //current Point

		// acc and count start from the first value, which is already the first point, and idx
		// moves past it.
		int count = 1, acc = yAxis.getPosition(height, data.getValueAt(idx++).y);
		// The loop reads up to index min(size, toIdx + 1), past the value found for the axis
		// maximum, so the line reaches the right edge.
		long toIdx = data.getIndexOfXValue(xAxis.getMax()) + 1;

		for (Value2D val : data.getValues(idx, Math.min(data.getSize(), toIdx + 1))) {//values within x axis range or at the edge of it
			x = xAxis.getPosition(width, val.x);
			y = yAxis.getPosition(height, val.y);

			if (x > point.x) {//new pixel reached -> calculate average for this pixel and start summing up the averages
				point = new Point2D(x, y);values.add(point);
				acc = y; count = 1;
			} else {//only sum up point
				count++;
				acc += y;
				// Running mean of pixel y within one column: y values 10, 20 and 30 in the same
				// column give 10, then 15, then 20.
				point.y = Math.round((float)acc / count);
			}

			// Adds the column's Point2D object itself, so the marker follows any later averaging
			// of y.
			if (emphasized && val.emphasized && yAxis.isInRange(val.y))
				emphPoints.add(point);
		}
		return values;
	}

	/**
	 * Reduces each pixel column to at most four points: the first value (entry), points holding
	 * the largest and smallest later y, and the last y (exit). Example for one column with y 5, 9,
	 * 3, 7, 1: entry 5; 9 becomes max; 3 becomes min; exit 7 is then overwritten by 1 after 7 is
	 * checked against the range 3 to 9. Result: 5, 9, 3, 1.
	 */
	private List<Point2D> calculateGraphPolygonMinMax(LineGraphDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis, int width, int height, boolean emphasized) {

		List<Point2D> values = new ArrayList<Point2D>();
		if (data.isEmpty() || !renContexts.containsKey(data))
			return values;

		long idx = data.getIndexOfXValue(xAxis.getMin());
		if (idx == data.getSize() - 1)// data set neither extends to nor begins before min value of x axis
			return values;
		if (idx > 0)
			idx -= 1;

		Set<Point2D> emphPoints = renContexts.get(data).emphasizedPoints;

		Value2D first = data.getValueAt(idx);
		Point2D pointEntry = new Point2D(xAxis.getPosition(width, first.x), yAxis.getPosition(height, first.y));
		Point2D pointExit = null, pointMin = null, pointMax = null;
		values.add(pointEntry);

		int x, y;  //current Point
		int counter = 0;
		long toIdx = data.getIndexOfXValue(xAxis.getMax()) + 1;

		for (Value2D val : data.getValues(idx, Math.min(data.getSize(), (toIdx + 1)))) {
			x = xAxis.getPosition(width, val.x);
			y = yAxis.getPosition(height, val.y);

			// Each emphasized value in the visible y range gets its own marker at its raw pixel
			// position.
			if (emphasized && val.emphasized && yAxis.isInRange(val.y)) {
				Point2D pointEmph = new Point2D(x, y);
				emphPoints.add(pointEmph);
			}

			if (x > pointEntry.x) {//new pixel reached -> start a new entry point
				pointEntry = new Point2D(x, y);values.add(pointEntry); counter = 0;
				continue;
			} 
			if (counter == 0) {//pixel now entered
				pointExit = new Point2D(x, y); values.add(pointExit);
			} else if (counter == 1) {
				pointMax = pointExit; pointExit = new Point2D(x, y); values.add(pointExit);//make sure we add a new one since we may need it as min
			} else if (counter == 2) {
				pointMin = pointExit; pointExit = new Point2D(x, y); values.add(pointExit);
				// Makes sure the point named max holds the larger pixel y before later values are
				// folded in.
				if (pointMax.y < pointMin.y) {
					int tmpY = pointMax.y;
					pointMax.y = pointMin.y;
					pointMin.y = tmpY;
				}
			} else {
				// From the fourth value on, no points are added: the exit point takes the new y,
				// and the y it gave up widens min or max if needed.
				int oldExitY = pointExit.y;
				pointExit.y = y;
				if (oldExitY < pointMin.y) 
					pointMin.y = oldExitY;
				else if (pointMax.y < oldExitY)
					pointMax.y = oldExitY;
			}
			counter++;
		}
		return values;
	}


	//calculate the polygon for the graph given all points included in the visible x range of the graph
	private List<Point2D> calculateGraphPolygon(LineGraphVirtualDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis, Rectangle graphArea, Progress progress, boolean emphasized) {
		RenderingContext rCtx = renContexts.get(data);
		// The data set chooses the state code. State 0 recomputes from the raw values and bypasses
		// the visible set; every other code updates the visible set first.
		int state = data.determineStateChange(xAxis, graphArea, rCtx);
		switch (state) {

		case 0:
			return calculateGraphPolygonMinMax(data, xAxis, yAxis, graphArea.width, graphArea.height, emphasized);
		case 1 : case 2:
			data.rescaleVisibleSet(progress, xAxis, graphArea.width, rCtx);
			notFinishedRescale = progress.isCanceled();
			break;
		// States 3 and 4 differ only in the boolean passed; state 5 passes false, as state 4 does.
		case 3 : case 4:
			data.moveVisibleSet(xAxis, graphArea.width, state == 3, rCtx);
			break;
		case 5:
			data.moveVisibleSet(xAxis, graphArea.width, false, rCtx);
			break;
		default: //finish a previously canceled rescale
			if (notFinishedRescale) {
				data.rescaleVisibleSet(progress, xAxis, graphArea.width, rCtx);	
				notFinishedRescale = progress.isCanceled();
			} 
			break;
		}
		// On cancellation, restores this context's saved screen state and returns null. The
		// caller's own rollback then does nothing, because the flag is already cleared.
		if (progress.isCanceled()) {
			rCtx.stateRollBack();
			return null;
		}
		return calculateGraphPolygonALL(data, rCtx.getVisibleSet(), xAxis, yAxis, graphArea.width, graphArea.height, progress, emphasized);
	}




	/**
	 * A value whose entry equals its exit becomes one point; any other value becomes four points
	 * at one x, in the order entry, max, min, exit, with its marker at the max. Returns null when
	 * cancelled and an empty list for a data set without a context.
	 */
	private List<Point2D> calculateGraphPolygonALL(LineGraphVirtualDataSet data, List<Value2DExtended> values, GraphAxisModel xAxis, 
			GraphAxisModel yAxis, int width, int height, Progress progress, boolean emphasized) {
		ArrayList<Point2D> points = new ArrayList<Point2D>();
		if (!renContexts.containsKey(data))
			return points;

		Set<Point2D> emphPoints = renContexts.get(data).emphasizedPoints;

		int x, yEntry, yExit;
		int yMin, yMax;
		for (Value2DExtended val : values) {
			if (progress != null && progress.isCanceled())
				return null;
			if (val.entry == val.exit) {//just one point
				x = xAxis.getPosition(width, val.x);
				int y = yAxis.getPosition(height, val.y);

				if (emphasized && val.emphasized) {
					Point2D p = new Point2D(x, y);
					emphPoints.add(p);
				}

				points.add(new Point2D(x, y));
			} else {//multiple points
				x = xAxis.getPosition(width, val.x);
				yEntry = yAxis.getPosition(height, val.entry);
				yExit = yAxis.getPosition(height, val.exit);
				yMin = yAxis.getPosition(height, val.min);
				yMax = yAxis.getPosition(height, val.max);

				if (emphasized && val.emphasized) {
					Point2D p = new Point2D(x, yMax);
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

	/**
	 * Point styles pass the points through a HashSet, so duplicates are painted once. The caller's
	 * antialias setting is restored at the end; the foreground is left as color.
	 */
	static void drawGraph(Renderer renderer, List<Point2D> values, Color color, GraphStyle graphStyle, int valuePointSize) {
		if (values == null)
			return;

		boolean oldAntialias = renderer.isAntialiased();
		renderer.setAntialiased(true);
		//draw graph
		renderer.setForeground(color);

		//draw polygon filled with transparent color
		if (graphStyle == GraphStyle.LINES_FILLED) {
			renderer.setFillColor(color);
			renderer.setAlpha(50);
			// Each segment between consecutive points is filled as a quadrilateral down to pixel y
			// 0 at alpha 50, and alpha is then set back to 255. Fewer than two points fill
			// nothing.
			int[] points = new int[8];
			Point2D p1, p2;
			for (int i = 0; i < values.size() - 1; i++) {
				p1 = values.get(i); p2 = values.get(i + 1);
				points[0] = p1.x; points[1] = p1.y;
				points[2] = p2.x; points[3] = p2.y;
				points[4] = p2.x; points[5] = 0;
				points[6] = p1.x; points[7] = 0;
				renderer.fillPolygon(points);
			}
			renderer.setAlpha(255);
		}

		//draw data points
		if (graphStyle == GraphStyle.CONNECTED_POINTS || graphStyle == GraphStyle.CONNECTED_POINTS_DOTTED 
				|| graphStyle == GraphStyle.DATA_POINTS)
			drawValues(new HashSet<Point2D>(values), renderer, color, valuePointSize);
		//draw graph lines or not
		if (graphStyle == GraphStyle.DATA_POINTS)
			;//don't draw a line 
		else if (graphStyle == GraphStyle.LINES_DOTTED || graphStyle == GraphStyle.CONNECTED_POINTS_DOTTED) {
			// Dotted styles switch to LINE_DOT only for this polyline, and afterwards set
			// LINE_SOLID rather than the style in use before.
			renderer.setLineStyle(LineType.LINE_DOT);
			renderer.drawPolyline(values);
			renderer.setLineStyle(LineType.LINE_SOLID);
		} else
			renderer.drawPolyline(values);

		renderer.setAntialiased(oldAntialias);
	}

	/**
	 * Fills a diamond with a half-diagonal of size around each point, and saves and restores the
	 * fill color and antialias setting.
	 */
	private static void drawValues(Set<Point2D> values, Renderer renderer, Color color, int size) {
		if (values == null || values.size() <= 0)
			return;
		Color fillColor = renderer.getFillColor();
		boolean antialias = renderer.isAntialiased();
		//draw value points
		renderer.setFillColor(color);
		renderer.setAntialiased(true);
		for (Point2D val : values) {
			//draw diamond point
			renderer.fillPolygon(new int[]{
					val.x - size, val.y, 
					val.x, val.y + size, 
					val.x + size, val.y,
					val.x, val.y - size});
		}
		renderer.setAntialiased(antialias);
		renderer.setFillColor(fillColor);
	}

	@Override
	public void appendedGraph(LineGraphDataSet graph) {
		// Adds a context only when one is absent, so appending a known graph again keeps its
		// cached state.
		if (!renContexts.containsKey(graph))
			renContexts.put(graph, new RenderingContext());

	}

	@Override
	public void removedAllGraphs(ArrayList<LineGraphDataSet> graphs) {
		for (LineGraphDataSet graph : graphs)
			renContexts.remove(graph);

	}

	@Override
	public void removedGraph(LineGraphDataSet graph) {
		renContexts.remove(graph);
	}



	/**
	 * Returns polygons in a new map rather than in drawnPolygon. Virtual sets are aggregated over
	 * their whole range through getEntireVisibleSet; other sets are averaged per column. Returns
	 * null if cancelled before or after any graph.
	 */
	public Map<LineGraphDataSet, List<Point2D>> prepareGraphsForQuickView(XYGraphAxesModel axes_model, List<LineGraphDataSet> allGraphs, 
			List<Boolean> secondaryAxis, Progress progress, int width, int height) {
		Map<LineGraphDataSet, List<Point2D>> graphs = new HashMap<LineGraphDataSet, List<Point2D>>();
		for (int i = 0; i < allGraphs.size(); i++) {
			LineGraphDataSet set = allGraphs.get(i);
			boolean secondary = secondaryAxis.get(i);

			GraphAxisModel xAxis = axes_model.getXAxis();
			GraphAxisModel yAxis = secondary ? axes_model.getYAxisSecondary() : axes_model.getYAxis();
			List<Point2D> graph;

			if (progress != null && progress.isCanceled()) {
				return null;
			}

			if (set instanceof LineGraphVirtualDataSet) {
				LineGraphVirtualDataSet data = (LineGraphVirtualDataSet) set;
				List<Value2DExtended> visibleSet = data.getEntireVisibleSet(progress, 100000, xAxis, width);
				graph = calculateGraphPolygonALL(data, visibleSet, xAxis, yAxis, width, height, progress, false);
			} else
				graph = calculateGraphPolygonAVG(set, xAxis, yAxis, width, height, false);

			if (progress != null && progress.isCanceled()) {
				return null;
			}
			graphs.put(set, graph);
		}
		return graphs;
	}






}
