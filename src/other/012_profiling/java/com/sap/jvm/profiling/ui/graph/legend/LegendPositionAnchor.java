package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

/**
 * Represents an anchor of the legend that can be used to position the legend on the screen.
 */
public abstract class LegendPositionAnchor
{
  /**
   * Retrieves the x position of the anchor.
   * 
   * @return The x position of the anchor.
   */
  public abstract int getX();

  /**
   * Retrieves the y position of the anchor.
   * 
   * @return The y position of the anchor.
   */
  public abstract int getY();

  /**
   * Returns the corner to pin the legend to relative to the anchor's position.
   * 
   * @return The corner to pin the legend to relative to the anchor's position.
   */
  public abstract PinCorner          getPinCorner();

  /**
   * Retrieves the id of the anchor.
   * 
   * @return The id of the anchor.
   */
  public abstract int                getId();

  /**
   * Defines the corner of the anchor an associated legend will be arranged to.
   */
  public enum PinCorner
  {
    /** Indicates that the anchor lies at the top left corner of the legend. */
    LEFT_TOP,
    /** Indicates that the anchor lies at the center-left corner of the legend. */
    LEFT_CENTER,
    /** Indicates that the anchor lies at the bottom left corner of the legend. */
    LEFT_BOTTOM,
    /** Indicates that the anchor lies at the top right corner of the legend. */
    RIGHT_TOP,
    /** Indicates that the anchor lies at the center-right corner of the legend. */
    RIGHT_CENTER,
    /** Indicates that the anchor lies at the bottom right corner of the legend. */
    RIGHT_BOTTOM
  }

  /**
   * Represents an anchor that is bound to a legend and its graph area.
   */
  public static class GraphAreaAnchor extends LegendPositionAnchor
  {
    private PinCorner corner;
    private Rectangle graphArea;
    private int id;

    /**
     * Creates a new anchor that is bound to a legend and its graph area.
     * 
     * @param corner The corner of the anchor an associated legend will be arranged to.
     * @param graphArea The area of the graph displayed under the associated legend.
     * @param id The id of the anchor.
     */
    public GraphAreaAnchor(PinCorner corner, Rectangle graphArea, int id)
    {
      // Only the reference is kept. The position is read from graphArea on each getX or getY call.
      this.corner = corner;
      this.graphArea = graphArea;
      this.id = id;
    }

    /**
     * Retrieves the x position of the anchor.
     * 
     * @return The x position of the anchor.
     */
    @Override
    public int getX()
    {
      // Left corners sit 5 px inside the area's left edge, and right corners 5 px inside x_end.
      // For example, x = 10 and x_end = 210 give 15 and 205.
      switch (corner)
      {
        case LEFT_TOP :
        case LEFT_CENTER :
        case LEFT_BOTTOM :
          return graphArea.x + 5;
        case RIGHT_TOP :
        case RIGHT_CENTER :
        case RIGHT_BOTTOM :
          return graphArea.x_end - 5;
      }
      // Only reached for a constant not handled above. Every current PinCorner is covered.
      return 0;
    }

    /**
     * Retrieves the y position of the anchor.
     * 
     * @return The y position of the anchor.
     */
    @Override
    public int getY()
    {
      // Top anchors sit 5 px above the area and bottom anchors 5 px below y_end. Center anchors
      // use the area's vertical center. For example, y = 40 and y_end = 140 give 35 and 145.
      switch (corner)
      {
        case LEFT_TOP :
        case RIGHT_TOP :
          return graphArea.y - 5;
        case LEFT_CENTER :
        case RIGHT_CENTER :
          return graphArea.center.y;
        case LEFT_BOTTOM :
        case RIGHT_BOTTOM :
          return graphArea.y_end + 5;
      }
      return 0;
    }

    /**
     * Returns the corner to pin the legend to relative to the anchor's position.
     * 
     * @return The corner to pin the legend to relative to the anchor's position.
     */
    @Override
    public PinCorner getPinCorner()
    {
      return corner;
    }

    /**
     * Retrieves the id of the anchor.
     * 
     * @return The id of the anchor.
     */
    @Override
    public int getId()
    {
      return id;
    }
  }
}
