/*
 * Draws a stand-alone axis strip that holds no data graphs, so every graph-management and input
 * callback is empty. The container drives it through actionListener: resizedDrawingArea sizes
 * mainArea to the whole axis strip and graphArea to that strip minus the start and end padding,
 * recalculates the raster for that length and notifies layout listeners. repaintDrawingArea clears
 * mainArea and draws the axis into it. adjustAxis reads graphArea's current length, so it fits the
 * range to whatever the last resize set.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.AxisLabelDimensionProvider;
import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.DataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart that adds an axis to the general GraphContainerChart.
 */
public class AxisChart extends GraphContainerChart<DataSet> {
	/**
	 * LABEL_LEFT equals LABEL_ONTOP and LABEL_RIGHT equals LABEL_BELOW, so the orientation decides
	 * which side a label position means.
	 */
	public static final int VERTICAL_ORIENTATION = 0;
	public static final int HOROZONTAL_ORIENTATION = 1;
	public static final int LABEL_LEFT = 0;
    public static final int LABEL_ONTOP = LABEL_LEFT;
	public static final int LABEL_RIGHT = 1;
    public static final int LABEL_BELOW = LABEL_RIGHT;

	private GraphChartContainer chartsContainer;
	private LineGraphAxis axis;
	private GraphAxisModel axisModel;
	private Rectangle mainArea = new Rectangle();
	/**
	 * Holds the same Rectangle objects that resizedDrawingArea passes to update, so layout
	 * listeners receive the current bounds.
	 */
	Rectangle[] allChartAreas = {mainArea, graphArea};

	/**
	 * Paddings shorten graphArea along the axis at each end; new values apply only at the next
	 * resizedDrawingArea.
	 */
	private int paddingStart = 0;
	private int paddinEnd = 0;
	
	public AxisChart(GraphChartContainer chartsContainer) {
		// Defaults to a horizontal axis with labels below it.
		this(chartsContainer, HOROZONTAL_ORIENTATION, LABEL_BELOW);
	}

	public AxisChart(GraphChartContainer chartsContainer, int orientation, int labelPosition) {
		// Must be assigned before the axis is built, because getRenderer on the next lines reads
		// chartsContainer.
		this.chartsContainer = chartsContainer;
		this.axisModel = new GraphAxisModel(true);
		this.axis = new LineGraphAxis(axisModel, orientation, labelPosition, getRenderer());
		this.axis.enableLableBlending(false);
		// A horizontal axis offers legend corners right-top (the default, index 0) and left-top; a
		// vertical one offers left-top and left-bottom. ANCHORS is final, so each branch must
		// assign it exactly once.
		if(orientation == HOROZONTAL_ORIENTATION) {
			ANCHORS = new LegendPositionAnchor[]{new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0),
					new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 1)};
		} else {
			ANCHORS = new LegendPositionAnchor[]{new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 0),
					new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 1)};
		}
	}
	
	public int getPaddingStart() {
		return paddingStart;
	}
	
	public void setPaddingStart(int paddingStart) {
		this.paddingStart = paddingStart;
	}
	
	public int getPaddinEnd() {
		return paddinEnd;
	}
	
	public void setPaddingEnd(int paddinEnd) {
		this.paddinEnd = paddinEnd;
	}
	
	public void adjustAxisToReadableValues() {
		axisModel.adjustAxisToReadableValues();
	}
	
	/**
	 * The range is fitted to the current graph area length along the axis, so the result depends
	 * on the last resize.
	 */
	public void adjustAxis(double minValue, double maxValue) {
		// The pixel length is graphArea's width for a horizontal axis and its height otherwise;
		// for example, a 450 px wide horizontal area passes 450.
		axisModel.adjustAxis(minValue, maxValue, axis.getOrientation() == HOROZONTAL_ORIENTATION ? graphArea.width : graphArea.height);
	}
	
	public double getMin() {
		return axisModel.getMin();
	}
	
	public double getMax() {
		return axisModel.getMax();
	}
	
	public void setRasterAdapter(RasterCalculationAdapter rasterAdapter) {
		this.axisModel.setRasterAdapter(rasterAdapter);
	}
	
    public void setAxisCaptionProvider(LineGraphAxisCaptionProvider caption_provider) {
    	this.axis.setAxisCaptionProvider(caption_provider);
	}

    public void setLabelDimensionProvider(AxisLabelDimensionProvider labelDimensionProvider) {
    	this.axisModel.setLabelDimensionProvider(labelDimensionProvider);
    }
	
	public double getAxisRasterSize() {
		return axisModel.getAxisRasterSize();
	}
	
	public int getAxisRasterPixelSize(int pixelLength) {
		return axisModel.getAxisRasterPixelSize(pixelLength);
	}
	
	public double getAxisRasterStart() {
		return axisModel.getAxisRasterStart();
	}
	
	public boolean isHorizontal() {
		return axisModel.isHorizontal();
	}
	
	@Override
	public Renderer getRenderer() {
		return chartsContainer.getRenderer();
	}
	
	private final LegendPositionAnchor[] ANCHORS;
	
	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		// The first anchor of the orientation-specific array is the default.
		return ANCHORS[0];
	}
	
	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}

	/**
	 * Graph-management methods are no-ops, and getAllGraphs returns a new empty list on every
	 * call.
	 */
	@Override
	public void addGraph(DataSet data) { }

	@Override
	public void addGraph(DataSet graph, boolean secondary) { }

	@Override
	public List<DataSet> getAllGraphs() {
		return new ArrayList<DataSet>(0);
	}

	@Override
	public void removeAllGraphs() { }

	@Override
	public void refresh() {
		// Repaints through this chart's own listener; postRestoredScreen does nothing here, then
		// the container refreshes the full screen.
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		actionListener.postRestoredScreen(chartsContainer.getRenderer());
		chartsContainer.updateFullScreen();
	}

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}

	@Override
	public Rectangle getMinBounds() {
		// Width is fixed at 100, and the height is the axis's minimum dimension whatever the
		// orientation.
		return new Rectangle(0, 0, 100, axis.getMinDimension(getRenderer()));
	}


	@Override
	public void keyNext() { }

	@Override
	public void keyPrevious() { }

	/**
	 * Both accessibility texts are empty strings.
	 */
	public String getAccessibleControlName() {
		return "";
	}

	public String getAccessibleStateText() {
		return "";
	}

	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

		@Override
		public void dispose() { }

		@Override
		public void initializedDrawingArea(Renderer source, GraphChartContainer.DisplayCell cell) {
			// Initialization copies only the cell's graph area; mainArea keeps its old bounds
			// until the first resize.
			Rectangle newGraphArea = cell.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}

		@Override
		public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell cell) {
			// Resize works from the cell's entire area, not its graph area.
			Rectangle newGraphArea = cell.getEntireArea();
			if (axis.getOrientation() == HOROZONTAL_ORIENTATION) {
				// Horizontal case: the strip is as tall as the axis needs. With entire x=10, width
				// 500, paddingStart 20 and paddinEnd 30, graphArea gets x=30 and width 450. The
				// width is clamped at 0 when the paddings exceed the width.
				int height = axis.getMinDimension(getRenderer());
				mainArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, height);
				graphArea.update(newGraphArea.x + paddingStart, newGraphArea.y, Math.max(newGraphArea.width - paddingStart - paddinEnd, 0), height);
				axisModel.recalculateRaster(graphArea.width, -1);
			} else {
				// Vertical case: the strip is as wide as the axis needs but no wider than the
				// cell. graphArea's y moves by paddingStart, and its height loses both paddings,
				// clamped at 0; for example, a height of 300 with paddings of 10 each gives 280.
				int width = Math.min(axis.getMinDimension(getRenderer()), newGraphArea.width);
				mainArea.update(newGraphArea.x, newGraphArea.y, width, newGraphArea.height);
				graphArea.update(newGraphArea.x, newGraphArea.y - paddingStart, width, Math.max(newGraphArea.height - paddingStart - paddinEnd, 0));
				axisModel.recalculateRaster(graphArea.height, -1);
			}
			// Layout listeners get the whole strip and both areas after the raster matches the new
			// length.
			notifyLayoutListener(mainArea, allChartAreas);
		}

		@Override
		public boolean hasModelDataChanged() {
			// Always reports changed data, so the container never skips a repaint on that account.
			return true;
		}

		@Override
		public void repaintDrawingArea(Renderer renderer) {
			// Confines painting to the axis strip and clears it before the axis is drawn, with
			// graphArea as the span the axis covers.
			renderer.setPaintArea(mainArea);
			renderer.clearDrawingArea();
			axis.repaintAxis(true, false, null, graphArea, mainArea, renderer);
		}

		@Override
		public void postRestoredScreen(Renderer renderer) { }

		@Override
		public void mouseDownLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseDownRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseHovered(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseMoved(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseUpLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseUpRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }

		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) { }
	};
}
