/*
 * Declares the callbacks a chart container makes to its listener. The drawing area reports being
 * initialized, resized, repainted and restored, and mouse moves, presses, releases, double clicks
 * and hovers each arrive with the renderer, the x and y coordinates and the display cell they fall
 * in. Moves are split by which button is held, so a listener can tell drags from plain moves.
 * hasModelDataChanged lets the container ask the listener whether its model has new data, and
 * dispose releases the listener.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;

public interface ChartsContainerActionListener {

	public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell displayCell);

	public boolean hasModelDataChanged();

	public void repaintDrawingArea(Renderer renderer);

	public void postRestoredScreen(Renderer renderer);

	public void initializedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell displayCell);

	public void mouseMoved(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseMovedByRightPressed(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseMovedByLeftPressed(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseDownLeft(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseDownRight(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseUpLeft(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseUpRight(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseDoubleClicked(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void mouseHovered(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell displayCell);

	public void dispose();

}
