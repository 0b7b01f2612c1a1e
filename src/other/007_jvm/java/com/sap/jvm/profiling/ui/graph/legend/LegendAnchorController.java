/*
 * Paints the small corner markers where a legend can be pinned and picks the one the legend is
 * hovering. Each marker is painted in a base colour while the legend is asked whether it lies
 * within hover range, and the nearest such marker is kept. That marker is then repainted in a
 * highlight colour and stored as hoveredAnchor for callers to read. The legendMove flag is only
 * set, reset and read here.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

public class LegendAnchorController {
  
  private boolean legendMove;
  /**
   * Result of the last paint: the nearest hovered anchor, or null.
   */
  private LegendPositionAnchor hoveredAnchor;
  
  public void setLegendMove() {
    this.legendMove = true;
  }

  public void resetLegendMove() {
    this.legendMove = false;
  }

  public boolean isLegendMove() {
    return this.legendMove;
  }
  
  public LegendPositionAnchor getHoveredAnchor() {
    return hoveredAnchor;
  }
  
  public void paintAnchors(Renderer renderer, List<GraphChartContainer.DisplayCell> displayCells, GraphLegend legend) {
    Color color = ColorPool.getPool().getColor(3, 8);
    Color colorH = ColorPool.getPool().getColor(1, 11);
    
    LegendPositionAnchor hovAnchor = null;
    // Starts at the largest double so the first hovered anchor always wins; later ones must be
    // strictly closer, so ties keep the earlier one.
    double lastHoveredDistance = Double.MAX_VALUE;
    
    renderer.setForeground(color);
    renderer.setFillColor(color);
    for (GraphChartContainer.DisplayCell cell : displayCells) {
      if (cell.getLegendAnchors() == null) {
        continue;
      }
      for (LegendPositionAnchor anchor : cell.getLegendAnchors()) {
        if (legend.isHovered(anchor) && legend.getDistance(anchor) < lastHoveredDistance) {
          lastHoveredDistance = legend.getDistance(anchor);//we need just one anchor
          hovAnchor = anchor;
        }
        // Every anchor is painted in the base colour, and the chosen one is painted again on top
        // afterwards.
        paintAnchor(renderer, anchor);
      }
    }
    if (hovAnchor != null) {
      renderer.setForeground(colorH);
      renderer.setFillColor(colorH);
      paintAnchor(renderer, hovAnchor);
      
      hoveredAnchor = hovAnchor;
    } else {
      hoveredAnchor = null;
    }
  }
  
  public void paintAnchor(Renderer renderer, GraphChartContainer.DisplayCell displayCell, GraphLegend legend) {
    Color color = ColorPool.getPool().getColor(3, 8);
    Color colorH = ColorPool.getPool().getColor(1, 11);
    
    LegendPositionAnchor hovAnchor = null;
    double lastHoveredDistance = Double.MAX_VALUE;
    
    renderer.setForeground(color);
    renderer.setFillColor(color);
    if (displayCell.getLegendAnchors() == null) {
      // A cell without anchors returns before the reset below, so hoveredAnchor keeps its previous
      // value.
      return;
    }
    for (LegendPositionAnchor anchor : displayCell.getLegendAnchors()) {
      if (legend.isHovered(anchor) && legend.getDistance(anchor) < lastHoveredDistance) {
        lastHoveredDistance = legend.getDistance(anchor);//we need just one anchor
        hovAnchor = anchor;
      }
      paintAnchor(renderer, anchor);
    }
    if (hovAnchor != null) {
      renderer.setForeground(colorH);
      renderer.setFillColor(colorH);
      paintAnchor(renderer, hovAnchor);
      
      hoveredAnchor = hovAnchor;
    } else {
      hoveredAnchor = null;
    }
  }
  
  private void paintAnchor(Renderer renderer, LegendPositionAnchor anchor) {
    // Each marker is an 8-by-8 outline plus a 5-by-5 filled square, placed left of the anchor for
    // right corners and shifted 8 in y for bottom corners.
    switch (anchor.getPinCorner()) {
      case RIGHT_TOP:
        renderer.drawRectangle(anchor.getX() - 8, anchor.getY(), 8, 8);
        renderer.fillRectangle(anchor.getX() - 6, anchor.getY() - 2, 5, 5);
        break;
      case RIGHT_BUTTOM:
        renderer.drawRectangle(anchor.getX() - 8, anchor.getY() + 8, 8, 8);
        renderer.fillRectangle(anchor.getX() - 6, anchor.getY() + 6, 5, 5);
        break;
      case LEFT_TOP:
        renderer.drawRectangle(anchor.getX(), anchor.getY(), 8, 8);
        renderer.fillRectangle(anchor.getX() + 2, anchor.getY() - 2, 5, 5);
        break;
      case LEFT_BUTTOM:
        renderer.drawRectangle(anchor.getX(), anchor.getY() + 8, 8, 8);
        renderer.fillRectangle(anchor.getX() + 2, anchor.getY() + 6, 5, 5);
        break;
    }
  }
  
}
