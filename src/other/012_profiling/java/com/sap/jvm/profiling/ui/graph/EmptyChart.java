/*
 * A chart placeholder that holds no data: adding graphs does nothing, getAllGraphs returns an
 * empty list, and it paints only a cleared graph area with the container's renderer. Its listener
 * copies the container cell's graph area into the inherited graphArea on initialization and
 * resize, and repaintDrawingArea clears that area. refresh runs the listener's repaint and restore
 * callbacks and then has the container update the full screen.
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

	public EmptyChart(GraphChartContainer chartsContainer) {
		this.chartsContainer = chartsContainer;
	}
	
	@Override
	public Renderer getRenderer() {
		return this.chartsContainer.getRenderer();
	}


	
	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		return ANCHORS[0];
	}
	
	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}

	/**
	 * Six anchors around the graph area, with index 0, right top, as the default. Field
	 * initializers run before the constructor body, and each anchor holds the graphArea object
	 * itself.
	 */
	private final LegendPositionAnchor[] ANCHORS = new LegendPositionAnchor[] {
	        new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0), 
	        new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_CENTER, graphArea, 1), 
	        new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_BOTTOM, graphArea, 2), 
	        new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 3), 
	        new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_CENTER, graphArea, 4), 
	        new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 5), 
	        
	};

	@Override
	public void addGraph(DataSet data) {
	}

	@Override
	public void addGraph(DataSet graph, boolean secondary) {
	}

	@Override
	public List<DataSet> getAllGraphs() {
		// A new empty list is returned on each call, so changes to it never reach this chart.
		return new ArrayList<DataSet>(0);
	}

	@Override
	public void removeAllGraphs() {
	}

	@Override
	public void refresh() {
		// Clears the area first; postRestoredScreen does nothing here before the container updates
		// the full screen.
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		actionListener.postRestoredScreen(chartsContainer.getRenderer());
		chartsContainer.updateFullScreen();
	}

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}

	/**
	 * Created with the chart and handed out by provideContainerListener; its mouse, dispose and
	 * restore callbacks do nothing.
	 */
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

		@Override
		public void dispose() {
		}

		@Override
		public void initializedDrawingArea(Renderer source, GraphChartContainer.DisplayCell cell) {
			Rectangle newGraphArea = cell.getGraphArea();
			// Updates the existing rectangle instead of replacing it, so the legend anchors
			// sharing it see the new bounds.
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}

		@Override
		public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell cell) {
			Rectangle newGraphArea = cell.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}

		@Override
		public boolean hasModelDataChanged() {
			// Reports a change on every query.
			return true;
		}

		@Override
		public void repaintDrawingArea(Renderer renderer) {
			// Points the renderer at this chart's area before clearing, so the clear applies to
			// that area.
			renderer.setPaintArea(graphArea);
			renderer.clearDrawingArea();
		}

		@Override
		public void postRestoredScreen(Renderer renderer) {

		}

		@Override
		public void mouseDownLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseDownRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseHovered(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseMoved(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseUpLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseUpRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
		}

	};

	@Override
	public void keyNext() {
	}

	@Override
	public void keyPrevious() {
	}

	@Override
	public String getAccessibleControlName() {
		// Both accessibility texts are empty strings.
		return "";
	}

	@Override
	public String getAccessibleStateText() {
		return "";
	}

}
