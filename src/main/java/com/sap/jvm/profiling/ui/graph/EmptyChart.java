/*
 * Fills a chart cell with nothing: it tracks the cell's graph area and, on repaint, only clears
 * it. Graphs added to it are ignored, input callbacks do nothing, and its accessibility texts are
 * empty. refresh runs its own listener's repaint and then has the container update the full
 * screen. Six legend anchors circle the graph area, and right-top is the default.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.DataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class EmptyChart extends GraphContainerChart<DataSet> {

	private GraphChartContainer chartsContainer;

	/**
	 * The container supplies the renderer that getRenderer and refresh use.
	 */
	public EmptyChart(GraphChartContainer chartsContainer) {
		this.chartsContainer = chartsContainer;
	}

	@Override
	public Renderer getRenderer() {
		return chartsContainer.getRenderer();
	}

	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		// Index 0, the right-top corner, is the default legend position.
		return ANCHORS[0];
	}

	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}

	/**
	 * Built as a field initializer, after the superclass has created graphArea, so every anchor
	 * refers to that same rectangle. The six corners go clockwise from right-top.
	 */
	private final LegendPositionAnchor[] ANCHORS = {new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0),
													new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_CENTER, graphArea, 1),
													new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_BOTTOM, graphArea, 2),
													new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 3),
													new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_CENTER, graphArea, 4),
													new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 5)};

	@Override
	public void addGraph(DataSet data) { }

	@Override
	public void addGraph(DataSet graph, boolean secondary) { }

	@Override
	public List<DataSet> getAllGraphs() {
		// Returns a new empty list on every call, because graphs are never stored.
		return new ArrayList<DataSet>(0);
	}

	@Override
	public void removeAllGraphs() { }

	@Override
	public void refresh() {
		// postRestoredScreen is empty, so the repaint only clears the area before the full-screen
		// update.
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		actionListener.postRestoredScreen(chartsContainer.getRenderer());
		chartsContainer.updateFullScreen();
	}

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}


	@Override
	public void keyNext() { }

	@Override
	public void keyPrevious() { }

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
			// Initialization and resize both copy the cell's graph area into the inherited
			// graphArea.
			Rectangle newGraphArea = cell.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}

		@Override
		public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell cell) {
			Rectangle newGraphArea = cell.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}

		@Override
		public boolean hasModelDataChanged() {
			// Always reports changed data, so every repaint request goes through.
			return true;
		}

		@Override
		public void repaintDrawingArea(Renderer renderer) {
			// Painting is limited to the graph area, which is cleared and then left blank.
			renderer.setPaintArea(graphArea);
			renderer.clearDrawingArea();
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
