package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

/**
 * Controls the anchors of the legend. 
 */
public class LegendAnchorController
{
  private boolean legendMove;
  /**
   * Holds the nearest hovered anchor from the last paint call, or null when none was hovered.
   */
  private LegendPositionAnchor hoveredAnchor;
  
  /**
   * Starts the legend move.
   */
  public void setLegendMove()
  {
    legendMove = true;
  }

  /**
   * Cancels the legend move.
   */
  public void resetLegendMove()
  {
    legendMove = false;
  }

  /**
   * Checks if the legend move is active.
   * 
   * @return {@code True} if the legend moving is active, otherwise {@code false}.
   */
  public boolean isLegendMove()
  {
    return legendMove;
  }

  /**
   * Returns the currently hovered anchor.
   * 
   * @return The currently hovered anchor.
   */
  public LegendPositionAnchor getHoveredAnchor()
  {
    return hoveredAnchor;
  }

  /**
   * Paints the legend anchors. The nearest hovered anchor is painted in a
   * highlight color.
   * @param renderer Legend renderer
   * @param displayCells Display cells
   * @param legend The legend
   */
  public void paintAnchors(Renderer renderer, List<GraphChartContainer.DisplayCell> displayCells, GraphLegend legend)
  {
    Color color = ColorPool.getPool().getColor(3, 8);
    Color colorH = ColorPool.getPool().getColor(1, 11);
    
    LegendPositionAnchor hovAnchor = null;
    // Starting at the largest double lets the first hovered anchor win. Only a strictly smaller
    // distance replaces it, so on a tie the earlier anchor stays.
    double lastHoveredDistance = Double.MAX_VALUE;
    
    renderer.setForeground(color);
    renderer.setFillColor(color);
    for (GraphChartContainer.DisplayCell cell : displayCells)
    { 
      if (cell.getLegendAnchors() == null)
      {
        continue;
      }
      
      for (LegendPositionAnchor anchor : cell.getLegendAnchors())
      {
        if (legend.isHovered(anchor) && (legend.getDistance(anchor) < lastHoveredDistance))
        {
          lastHoveredDistance = legend.getDistance(anchor);
          hovAnchor = anchor;
        }
        // Every anchor is drawn in the normal color first. The chosen hovered anchor is drawn
        // again after the loop, so it ends up on top in the highlight color.
        paintAnchor(renderer, anchor);
      }
    }
    
    // hoveredAnchor is overwritten on every paint, so it is cleared when no anchor is hovered.
    if (hovAnchor != null)
    {
      renderer.setForeground(colorH);
      renderer.setFillColor(colorH);
      paintAnchor(renderer, hovAnchor);
      hoveredAnchor = hovAnchor;
    }
    else
    {
      hoveredAnchor = null;
    }
  }

  /**
   * Paints the legend anchors of a single display cell. The nearest hovered
   * anchor is painted in a highlight color.
   * @param renderer Legend renderer
   * @param displayCell The display cell whose anchors are painted
   * @param legend The legend
   */
  public void paintAnchor(Renderer renderer, GraphChartContainer.DisplayCell displayCell, GraphLegend legend)
  {
    Color color = ColorPool.getPool().getColor(3, 8);
    Color colorH = ColorPool.getPool().getColor(1, 11);
    
    LegendPositionAnchor hovAnchor = null;
    double lastHoveredDistance = Double.MAX_VALUE;

    renderer.setForeground(color);
    renderer.setFillColor(color);
    
    // The normal colors are already set on the renderer here. This early return leaves
    // hoveredAnchor as it was.
    if (displayCell.getLegendAnchors() == null)
    {
      return;
    }
    
    for (LegendPositionAnchor anchor : displayCell.getLegendAnchors())
    {
      if (legend.isHovered(anchor) && (legend.getDistance(anchor) < lastHoveredDistance))
      {
        lastHoveredDistance = legend.getDistance(anchor);
        hovAnchor = anchor;
      }
      paintAnchor(renderer, anchor);
    }
    
    if (hovAnchor != null)
    {
      renderer.setForeground(colorH);
      renderer.setFillColor(colorH);
      paintAnchor(renderer, hovAnchor);
      hoveredAnchor = hovAnchor;
    }
    else
    {
      hoveredAnchor = null;
    }
  }

  /**
   * Draws the legend anchors.
   * @param renderer Legend renderer
   * @param anchor Anchor to be drawn.
   */
  private void paintAnchor(Renderer renderer, LegendPositionAnchor anchor)
  {
    // Draws an 8x8 outline and a 5x5 filled square. Left corners start the outline at x, and right
    // corners end it at x. Both shapes move down 4 px from TOP to CENTER and again to BOTTOM. For
    // LEFT_TOP at (100, 50), the outline is at (100, 50) and the fill at (102, 48). A corner not
    // listed draws nothing.
    switch (anchor.getPinCorner())
    {
      case LEFT_TOP :
        renderer.drawRectangle(anchor.getX(), anchor.getY(), 8, 8);
        renderer.fillRectangle(anchor.getX() + 2, anchor.getY() - 2, 5, 5);
        break;
      case LEFT_CENTER :
        renderer.drawRectangle(anchor.getX(), anchor.getY() + 4, 8, 8);
        renderer.fillRectangle(anchor.getX() + 2, anchor.getY() + 2, 5, 5);
        break;
      case LEFT_BOTTOM :
        renderer.drawRectangle(anchor.getX(), anchor.getY() + 8, 8, 8);
        renderer.fillRectangle(anchor.getX() + 2, anchor.getY() + 6, 5, 5);
        break;
      case RIGHT_TOP :
        renderer.drawRectangle(anchor.getX() - 8, anchor.getY(), 8, 8);
        renderer.fillRectangle(anchor.getX() - 6, anchor.getY() - 2, 5, 5);
        break;
      case RIGHT_CENTER :
        renderer.drawRectangle(anchor.getX() - 8, anchor.getY() + 4, 8, 8);
        renderer.fillRectangle(anchor.getX() - 6, anchor.getY() + 2, 5, 5);
        break;
      case RIGHT_BOTTOM :
        renderer.drawRectangle(anchor.getX() - 8, anchor.getY() + 8, 8, 8);
        renderer.fillRectangle(anchor.getX() - 6, anchor.getY() + 6, 5, 5);
        break;
    }
  }
}
