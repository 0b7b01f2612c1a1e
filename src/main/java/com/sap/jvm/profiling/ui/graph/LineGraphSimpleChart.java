/*
 * A line chart with one primary y-axis that splits a container-supplied display cell into a y-axis
 * strip, an x-axis strip and a graph area, then paints axes and graphs through the container's
 * renderer. The container drives it through the action listener: initializedDrawingArea lays out
 * and resets the axes with axis listeners muted, resizedDrawingArea redoes the layout, and
 * repaintDrawingArea prepares and paints the graphs. Axis ranges, raster sizes and undo state live
 * in one XYGraphAxesModel, which the two axes, the graph container and the layout all read. Each
 * layout pass ends by passing the graph area and all chart areas to notifyLayoutListener.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineGraphSimpleChart extends GraphContainerChart<LineGraphDataSet> {

	/**
	 * Shared axis state: range changes, undo marks and raster adapters set here are seen by both
	 * LineGraphAxis objects and by the LineGraphContainer built on it.
	 */
	private XYGraphAxesModel axes_model = new XYGraphAxesModel();
	
	/**
	 * The y clip area is the y strip shifted by half a font height and made one font height
	 * taller; the x clip area spans the full main width at the x strip's row.
	 */
	private Rectangle
	    mainArea = new Rectangle(),
		axisYArea = new Rectangle(),
		axisYClippArea = new Rectangle(),
		axisXArea = new Rectangle(),
		axisXClippArea = new Rectangle();

	/**
	 * Holds the chart areas. axisXArea, axisYArea and graphArea are changed in place by update(),
	 * so their later layout shows through here; slot 0 is reassigned whenever mainArea is replaced.
	 */
	private Rectangle[] allChartAreas = new Rectangle[] 
	    {
		    mainArea,
			axisXArea,
			axisYArea,
			graphArea // parent implementation
		};


	/**
	 * Fixed at construction; a hidden axis gets zero space in updateAreaSizes and is neither
	 * painted nor included in the accessible text.
	 */
	private boolean x_axis_show;
	private boolean y_axis_show;
	private LineGraphAxis x_axis;
	private LineGraphAxis y_axis;
	private LineGraphContainer container;
	
	private GraphChartContainer chartsContainer;
	
	/**
	 * Returns an empty anonymous subclass of the data set with the given title.
	 */
	public static LineGraphDataSet createDataSet(String title) {
		return new LineGraphDataSet(title) {
		};
	}

	public static LineGraphVirtualDataSet createVirtualDataSet(String title, String filenamePrefix) throws IOException {
		return new LineGraphVirtualDataSet(title, filenamePrefix) {
		};
	}


	/**
	 * Both axes and the graph container are built from this chart's axes model and the container's
	 * renderer, so all later drawing goes to that renderer.
	 */
	public LineGraphSimpleChart(GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show) {
		this.chartsContainer = chartsContainer;
		this.x_axis_show = x_axis_show;
		this.y_axis_show = y_axis_show;
		
		Renderer renderer = chartsContainer.getRenderer();
		x_axis = new LineGraphAxis(axes_model.getXAxis(), 1, 1, renderer);
		y_axis = new LineGraphAxis(axes_model.getYAxis(), 0, 0, renderer);
		container = new LineGraphContainer(renderer, axes_model);
	}
	
	@Override
	public Renderer getRenderer() {
		return chartsContainer.getRenderer();
	}
	
	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		// The default legend position is the right-top corner of the graph area.
		return ANCHORS[0];
	}
	
	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}
	
	/**
	 * Each anchor keeps the graphArea object itself; updateAreaSizes changes it in place, so the
	 * anchors follow every new layout.
	 */
	private final LegendPositionAnchor[] ANCHORS = { new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0), 
			new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_BOTTOM, graphArea, 1), 
			new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 2), 
			new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 3) };

	/**
	 * Stays null until resizedDrawingArea runs with a visibly initialized renderer.
	 */
	private GraphChartContainer.DisplayCell containerDisplayCell;


	@Override
	public void refresh() {
		// Repaints through the same path the container uses, then pushes the cell to the screen.
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		chartsContainer.updateScreen(containerDisplayCell);
	}

	@Override
	public void addGraph(LineGraphDataSet graph) {
		addGraph(graph, false);
	}

	@Override
	public void addGraph(LineGraphDataSet graph, boolean y2) {
		if (y2) {
			// Thrown before anything is appended, so a rejected graph leaves the container
			// unchanged.
			throw new UnsupportedOperationException("Secondary y-axis is not supported by LineGraphSimpleChart");
		}
		container.appendGraph(graph, y2);
		notifyACC();
	}
	
	@Override
	public List<LineGraphDataSet> getAllGraphs() {
		return container.getAllGraphs();
	}
	
	@Override
	public void removeAllGraphs() {
		container.removeAllGraphs(axes_model);
		notifyACC();
	}

	/**
	 * Selection tool tip provider will influence the value selection logic and the associated tool tips
	 *
	 * @param provider the provider to add to the list of providers
	 */
	public void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider provider) {
		container.addLineGraphSelectionToolTipProvider(provider);
	}

	public void initAxes() {
		// Each call passes a fresh progress object.
		container.initAxes(axes_model, new RenderingAsyncProgress.Progress());
	}
		
	/**
	 * Sets the (new) Color for the Raster of the x and y Axis.
	 * @param c
	 */
	public void setRasterColor(Color c){
		x_axis.setRasterColor(c);
		y_axis.setRasterColor(c);
	}

	/**
	 * Sets the Adapter to calculate a diffrent Raster size
	 * @param adapterX
	 */
	public void setXRasterAdapter(RasterCalculationAdapter adapterX){
		axes_model.setXRasterAdapter(adapterX);
	}

	/**
	 * Sets the Adapter to calculate a diffrent Raster size
	 * @param adapterY
	 */
	public void setYRasterAdapter(RasterCalculationAdapter adapterY){
		axes_model.setYRasterAdapter(adapterY);
	}

	/**
	 * Changes the XY-axis to the Range-Line Type.
	 * @param xAdaptor
	 * @param yAdaptor
	 */
	public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdaptor,
			RangeLineAxisAdapter yAdaptor) {
		axes_model.setRangeAxisAdaptor(xAdaptor, yAdaptor);
	}	

	public void addAxisListener(XYGraphAxisModelListener l) {
		axes_model.addAxisListener(l);
	}
	
	public void removeAxisListener(XYGraphAxisModelListener l) {
		axes_model.removeAxisListener(l);
	}
	
	public void adjustXAxis(double a, double b, boolean saveUndoStep) {
		if (saveUndoStep) {
			// The undo mark is taken before the change, so unDo returns to the range that was
			// shown before this adjustment.
			axes_model.markUndo();
		}
		// The graph area's current pixel width is the extent the new range is mapped onto.
		axes_model.adjustXAxis(graphArea.width, a, b);
	}
	
	public void adjustYAxis(double a, double b, boolean saveUndoStep) {
		if (saveUndoStep) {
			axes_model.markUndo();
		}
		axes_model.adjustYAxis(graphArea.height, a, b);
	}
	
	
	public double getMaxXAxisValue(){
		return axes_model.getMaxX();
	}

	public double getMaxYAxisValue(){
		return axes_model.getMaxY();
	}

	public double getMinXAxisValue(){
		return axes_model.getMinX();
	}

	public double getMinYAxisValue(){
		return axes_model.getMinY();
	}

	public double getXAxisRasterSize() {
		return axes_model.getXAxisRasterSize();
	}

	public double getYAxisRasterSize() {
		return axes_model.getYAxisRasterSize();
	}

	public boolean canUndo() {
		return axes_model.canUndo();
	}
	
	public boolean unDo() {
		// Undo re-maps the restored ranges onto the current graph area size, which may differ from
		// the size at the time of the mark.
		return axes_model.unDo(graphArea.width, graphArea.height);
	}
	
	/**
	 * Provides an implementation for the Caption for the x-Axis
	 * 
	 * @param provider
	 */
	public void setXAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		if (x_axis != null) {
			x_axis.setAxisCaptionProvider(provider);
		}
	}

	/**
	 * Provides an implementation for the Caption for the y-Axis
	 * 
	 * @param provider
	 */
	public void setYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		if (y_axis != null) {
			y_axis.setAxisCaptionProvider(provider);
		}
	}	
	
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

		public void dispose() {
		}

		public void initializedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell dc) {
			// Listeners stay muted while the layout and default axes are set, so axis listeners
			// get no events for the initial setup; they are enabled again afterwards.
			axes_model.setListenersEnabled(false);
			resizedDrawingArea(renderer, dc);
			axes_model.setAxesToDefault(graphArea.width, graphArea.height);
			axes_model.setListenersEnabled(true);
		}

		public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell dc) {
			// Without a visibly initialized renderer the old areas and display cell are kept
			// unchanged.
			if (!renderer.isVisibleInitialized()) {
				return;
			}
			mainArea = dc.getGraphArea();
			// Slot 0 of allChartAreas must be reset here, since mainArea is replaced by a new
			// object rather than updated in place.
			allChartAreas[0] = mainArea;
			containerDisplayCell = dc;
			updateAreaSizes(renderer);
		}

		public boolean hasModelDataChanged() {
			// Always reports changed data, so a caller using this never skips a repaint.
			return true;
		}

		public void repaintDrawingArea(Renderer renderer) {
			if (!renderer.isVisibleInitialized()) {
				return;
			}
			// Both sides must exceed 10 pixels; a smaller cell is not laid out again but gets its
			// last saved screen restored.
			if (mainArea.height > 10 && mainArea.width > 10) {
				container.prepareGraphsForDrawing(axes_model, graphArea, new RenderingAsyncProgress.Progress());
				paint(renderer, true);
			} else {
				renderer.restoreScreen(LineGraphSimpleChart.this);
				chartsContainer.updateScreen(containerDisplayCell);
			}
		}

		public void postRestoredScreen(Renderer renderer) {
		}

		public void mouseDownLeft(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseMovedByLeftPressed(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseUpLeft(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseMoved(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseHovered(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseDownRight(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseMovedByRightPressed(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseUpRight(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}

		public void mouseDoubleClicked(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell dc) {
		}
	};

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}
	
	public String getAccessibleControlName() {
		return I18n.___2("Line Chart");
	}
	
	public String getAccessibleStateText() {
		// Each shown axis adds its text and a trailing ", "; with no axis shown the result is
		// empty.
		StringBuilder result = new StringBuilder();
		if (x_axis_show) {
			result.append(x_axis.getAccessibleText());
			result.append(", ");
		}
		if (y_axis_show) {
			result.append(y_axis.getAccessibleText());
			result.append(", ");
		}
		return result.toString();
	}
	
	@Override
	public void keyNext() {
	}
	
	@Override
	public void keyPrevious() {
	}
	
	/**
	 * @return all emphasized points with associated tool tips
	 */
	public Map<Point2D, String> getEmphasizedPointsTooltips() {
		// Converts graph-local points to screen points, with y flipped against the screen height;
		// e.g. graphArea.x 50, screen height 600 and y_end 100 give ox 50 and oy 500, so p(30, 20)
		// becomes (80, 480).
		final int ox = graphArea.x;
		final int oy = getRenderer().getScreenHeight() - graphArea.y_end;
		final Map<Point2D, String> result = new HashMap<Point2D, String>();
		for (LineGraphDataSet graph : getAllGraphs()) {
			Set<Point2D> points = container.getGraphRenderer().getEmphasizedPoints(graph, axes_model, graphArea.width);
			for (Point2D p : points) {
				List<Value2D> values = LineGraphValueSelector.getRealEmphasisedValues(graph, p, axes_model, graphArea.width);
				Point2D pTransformed = new Point2D(p.x + ox, oy - p.y);
				String tooltip = container.provideSelectionToolTip(graph, values);
				// A point equal to an earlier one, from this or another graph, replaces the
				// earlier tooltip.
				result.put(pTransformed, tooltip);
			}
		}
		return result;
	}
	
	
	/**
	 * Lays out the cell: x-axis height first, then the y-axis width, then the graph area in what
	 * is left, and only then recomputes the raster.
	 */
	private void updateAreaSizes(Renderer renderer) {
		final int fontHeight = renderer.getFontHeight();
		final int availableHeight = mainArea.height;

		int xAxisHeight = 0;
		if (x_axis_show) {
			int minSize = x_axis.getMinDimension(renderer);
			int prefSize = axes_model.getXAxis().getPreferredDisplaySize() + (x_axis.hasAxisTitle() ? fontHeight : 0);
			// A preferred size below the minimum is used as is; above it, the height grows with
			// the cell: mainArea.height 200 gives factor 0.6, so min 20 and pref 40 give 20 + 12 =
			// 32, and heights of 334 or more give the full preferred size.
			if (prefSize <= minSize) {
				xAxisHeight = prefSize;
			} else {
				double factor = Math.min(1.0, mainArea.height * 0.003);
				xAxisHeight = minSize + (int) Math.round((prefSize - minSize) * factor);
			}
			// The x-axis never takes more than half the cell height; e.g. a 50-pixel cell caps it
			// at 25.
			if (xAxisHeight > availableHeight / 2) {
				xAxisHeight = availableHeight / 2;
			}
		}
		// The +1 makes the graph area and x-axis strip share one pixel row.
		final int graphAreaHeight = (x_axis_show ? availableHeight - xAxisHeight + 1 : availableHeight);

		int y_axis_width = 0;
		if (y_axis_show) {
			int prefSize = axes_model.getYAxis().getPreferredDisplaySize() + (y_axis.hasAxisTitle() ? fontHeight : 0);
			// The y-axis never gets less than its minimum width, even when the preferred size is
			// smaller.
			y_axis_width = Math.max(y_axis.getMinDimension(renderer), prefSize);
			axisYArea.update(mainArea.x, mainArea.y, y_axis_width, graphAreaHeight);
			axisYClippArea.update(axisYArea.x, axisYArea.y + fontHeight/2, axisYArea.width, axisYArea.height + fontHeight);
		}

		if (x_axis_show) {
			// Starting one pixel left of the y strip's right edge makes the x strip share a pixel
			// column with the y-axis strip, as the graph area does.
			axisXArea.update(mainArea.x + (y_axis_show ? axisYArea.width - 1 : 0), mainArea.y_end + xAxisHeight,
					mainArea.width - (y_axis_show ? axisYArea.width : 0), xAxisHeight);
			axisXClippArea.update(mainArea.x, axisXArea.y, mainArea.width, axisXArea.height);
		}

		graphArea.update(
			y_axis_show ? mainArea.x + y_axis_width - 1 : mainArea.x, 
			mainArea.y, 
			mainArea.width - (y_axis_show ? y_axis_width : 0),
			graphAreaHeight
		);

		// Rasters depend on the final graph area size, so this must come after graphArea.update.
		axes_model.recalculateAxesRaster(graphArea.width, graphArea.height);

		notifyLayoutListener(graphArea, allChartAreas);
	}


	/**
	 * allowRecursion limits the re-layout to one pass: if the painted y-axis asks for more width
	 * than laid out, the layout is redone and the second paint cannot recurse again.
	 */
	private void paint(Renderer renderer, boolean allowRecursion) {
		renderer.setPaintArea(mainArea);
		renderer.clearDrawingArea();
		if (y_axis_show) {
			y_axis.repaintAxis(y_axis_show, y_axis_show, graphArea, axisYArea, axisYClippArea, renderer);
			// y-axis needs more space than laid out: redo the layout and paint again
			if (allowRecursion && y_axis.getMinDimension(renderer) > axisYArea.width) {
			    updateAreaSizes(renderer);
			    paint(renderer, false);
				return;
			}
		}
		if (x_axis_show) {
			x_axis.repaintAxis(x_axis_show, x_axis_show, graphArea, axisXArea, axisXClippArea, renderer);
		}
		
		// Graphs are drawn within the graph area, after both axes.
		renderer.setPaintArea(graphArea, mainArea);
		container.repaintGraphs(axes_model);
			
		// The saved screen is what repaintDrawingArea restores when the cell is too small to
		// paint.
		renderer.saveScreen(mainArea, this);
		chartsContainer.updateScreen(containerDisplayCell);
	}

}
