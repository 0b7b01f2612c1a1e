/*
 * Paints small square markers at legend anchor positions and records which anchor the legend
 * reports as hovered and closest. Both public paint methods walk a list of anchors. They draw each
 * anchor in a normal pool color, then draw the nearest hovered anchor again in a highlight color
 * and store it in hoveredAnchor. getHoveredAnchor returns that anchor until the next paint call.
 * The legendMove flag is only stored here; callers set, clear and read it.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

public class LegendAnchorController {

	/**
	 * Flag for callers; nothing in this class reads it while painting.
	 */
	private boolean                legendMove;
	
	/**
	 * Result of the most recent paint call: the closest hovered anchor, or null if none was
	 * hovered.
	 */
	private LegendPositionAnchor   hoveredAnchor;

	public LegendAnchorController() {
		
	}
	
	public void setLegendMove() {
		this.legendMove = true;
	}
	
	public void resetLegendMove() {		
		this.legendMove = false;
	}
	
	public boolean isLegendMove() {
		return legendMove;
	}
	
	public LegendPositionAnchor getHoveredAnchor() {
		return hoveredAnchor;
	}
	
	/**
	 * Paints all known legend anchors for given display cells
	 * 
	 * @param renderer
	 * @param displayCells
	 */
	public void paintAnchors(Renderer renderer, List<GraphChartContainer.DisplayCell> displayCells, GraphLegend legend) {
		// Two fixed pool colors: one for normal anchors and one for the hovered anchor.
		Color color  = ColorPool.getPool().getColor(3, 8);
		Color colorH = ColorPool.getPool().getColor(1, 11);
		LegendPositionAnchor hovAnchor = null;
		double lastHoveredDistance = Double.MAX_VALUE;
		renderer.setForeground(color);
		renderer.setFillColor(color);
		// add anchors of all display cells
		for (GraphChartContainer.DisplayCell cell : displayCells) {
			// Cells without anchors are skipped, so a cell list with no anchors leaves
			// hoveredAnchor null.
			if (cell.getLegendAnchors() == null)
				continue;
			// paint anchors of current cell
			for (LegendPositionAnchor anchor : cell.getLegendAnchors()) {
				// The strict less-than keeps the first anchor found among equal distances. With
				// hovered distances 4, 2 and 2, the second anchor wins.
				if (legend.isHovered(anchor) && legend.getDistance(anchor) < lastHoveredDistance) {
					lastHoveredDistance = legend.getDistance(anchor);
					hovAnchor = anchor;
				}
				// Every anchor, the hovered one included, is painted in the normal color first;
				// the hovered one is then painted over in the highlight color.
				paintAnchor(renderer, anchor);
			}
		}
		// hovered anchor has different color
		if (hovAnchor != null) {
			renderer.setForeground(colorH);
			renderer.setFillColor(colorH);
			paintAnchor(renderer, hovAnchor);
			// The stored anchor is replaced on every call, so it always reflects the last set of
			// cells painted.
			hoveredAnchor = hovAnchor;
		} else {
			hoveredAnchor = null;
		}
	}

	/**
	 * Paints the legend anchors of the given display cell,
	 * the closest hovered one in a different color.
	 * 
	 * @param renderer
	 * @param displayCell
	 * @param legend
	 */
	public void paintAnchor(Renderer renderer, GraphChartContainer.DisplayCell displayCell, GraphLegend legend) {
		Color color  = ColorPool.getPool().getColor(3, 8);
		Color colorH = ColorPool.getPool().getColor(1, 11);
		LegendPositionAnchor hovAnchor = null;
		double lastHoveredDistance = Double.MAX_VALUE;
		renderer.setForeground(color);
		renderer.setFillColor(color);
		// paint anchors of current cell
		if (displayCell.getLegendAnchors() == null) {
			return;
		}
		for (LegendPositionAnchor anchor : displayCell.getLegendAnchors()) {
			if (legend.isHovered(anchor) && legend.getDistance(anchor) < lastHoveredDistance) {
				lastHoveredDistance = legend.getDistance(anchor);
				hovAnchor = anchor;
			}
			paintAnchor(renderer, anchor);
		}
		// hovered anchor has different color
		if (hovAnchor != null) {
			renderer.setForeground(colorH);
			renderer.setFillColor(colorH);
			paintAnchor(renderer, hovAnchor);
			hoveredAnchor = hovAnchor;
		} else {
			hoveredAnchor = null;
		}
	}
	
	/**
	 * Paints corner with probe hole according to position of given anchor
	 * 
	 * @param renderer
	 * @param anchor
	 */
	private void paintAnchor(Renderer renderer, LegendPositionAnchor anchor) {
		// Boxes on the RIGHT_ corners end at x and boxes on the LEFT_ corners start at x. TOP,
		// CENTER and BOTTOM shift the 8x8 outline down by 0, 4 and 8 pixels. The 5x5 filled square
		// sits inside the outline and rises 2 pixels above its top.
		switch (anchor.getPinCorner()) {
		case RIGHT_TOP:
			// For an anchor at (100, 50), the outline spans x 92 to 100 and y 50 to 58. The fill
			// spans x 94 to 99 and y 48 to 53.
			renderer.drawRectangle(anchor.getX()-8, anchor.getY(), 8, 8);
			renderer.fillRectangle(anchor.getX()-6, anchor.getY()-2, 5,5);
			break;
		case RIGHT_CENTER:
			renderer.drawRectangle(anchor.getX()-8, anchor.getY()+4, 8, 8);
			renderer.fillRectangle(anchor.getX()-6, anchor.getY()+2, 5,5);
			break;
		case RIGHT_BOTTOM:
			renderer.drawRectangle(anchor.getX()-8, anchor.getY()+8, 8, 8);
			renderer.fillRectangle(anchor.getX()-6, anchor.getY()+6, 5,5);
			break;
		case LEFT_TOP:
			renderer.drawRectangle(anchor.getX(), anchor.getY(), 8, 8);
			renderer.fillRectangle(anchor.getX()+2, anchor.getY()-2, 5,5);
			break;
		case LEFT_CENTER:
			renderer.drawRectangle(anchor.getX(), anchor.getY()+4, 8, 8);
			renderer.fillRectangle(anchor.getX()+2, anchor.getY()+2, 5,5);
			break;
		case LEFT_BOTTOM:
			renderer.drawRectangle(anchor.getX(), anchor.getY()+8, 8, 8);
			renderer.fillRectangle(anchor.getX()+2, anchor.getY()+6, 5,5);
			break;
		}
	}
}
