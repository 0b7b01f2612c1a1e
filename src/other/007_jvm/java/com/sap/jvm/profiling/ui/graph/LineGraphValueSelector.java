package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of a helper class which provides the real
 * line graph value selection mechnism.
 * Although the helper does not store the selected values
 * and the graphs themselves, the selector instance gets
 * enabled and disabled from outside. 
 */
public class LineGraphValueSelector
{
  // enabled flag
  private boolean enabled;

  // drawing device
  private Renderer renderer;
  
  // data set
  private LineGraphContainer container;
  
  // selection hold 
  private Point2D lastHoveredValue;
  private LineGraphDataSet lastHoveredGraph;

  /**
   * Creates a new instance of line graph value selector.
   * @param renderer The line graph renderer
   * @param container The line graph data set
   */
  public LineGraphValueSelector(Renderer renderer, LineGraphContainer container)
  {
    this.renderer = renderer;
    this.container = container;
  }
  
  /**
   * Enables or disables the selector; enabling resets the last hovered selection.
   * @param enable The enable flag
   */
  public void enable(boolean enable)
  {
    // Disabling keeps the last hovered selection; only enabling clears it.
    this.enabled = enable;
    if (enable)
    {
      this.lastHoveredValue = null;
      this.lastHoveredGraph = null;
    }
  }
  
  /**
   * Returns the enabled state.
   * @return The state
   */
  public boolean isEnabled()
  {
    return enabled;
  }
  
  /**
   * Checks which value is selected and stores the informations
   * for later drawing.
   * @param x The mouse coord x
   * @param y The mouse coord y
   * @return True or false
   */
  public boolean isValueHovered(int x, int y)
  {
    if (this.enabled)
    {
      // init data
      this.lastHoveredValue = null;
      this.lastHoveredGraph = null;
      
      // get hovered points and graph
      for (LineGraphDataSet graph : container.getAllGraphs())
      {
        Point2D val_p = container.getGraphRenderer().getVisibleEmphasizedValueAtLocation(graph, x, y);
        if (val_p != null)
        {
          this.lastHoveredValue = val_p;
          this.lastHoveredGraph = graph;
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Notifies the container listeners about the last hovered
   * graph and its values.
   * @param model The graph model
   * @param width The paint width
   */
  public void drawLastHoveredValue(XYGraphAxesModel model, int width)
  {
    // get the real values since they might contain not just the 
    // emphasized value under the cursor, but the emphasized values
    // have the same position on the x-axis
    List<Value2D> values = getRealEmphasisedValues(this.lastHoveredValue, model, width);
    
    // notify graph value listeners
    container.notifyGraphSelected(this.lastHoveredGraph);
    container.notifyValueSelected(this.lastHoveredGraph, values);
  }
  
  /**
   * Returns a list of all values on the points position.
   * @param model The graph model
   * @param width The paint width
   * @param point The graph point
   * @return The list of values
   */
  private List<Value2D> getRealEmphasisedValues(Point2D point, XYGraphAxesModel model, int width)
  {
    // get the real values since they might contain not just the 
    // emphasized value under the cursor, but the emphasized values
    // have the same position on the x-axis
    List<Value2D> result = new ArrayList<Value2D>();
    
    // The pixel is turned back into an x value. Values are then gathered outward from its index
    // while they map to the same pixel column, which assumes the values are ordered by x.
    double xValue = model.getXAxis().getValue(width, point.x);
    long foundIdx = lastHoveredGraph.getIndexOfXValue(xValue);
    // The backward walk includes foundIdx itself. The post-decrement stops the loop after index 0.
    for( long idx = foundIdx; idx > -1;)
    {
      Value2D v = lastHoveredGraph.getValueAt(idx--);
      if (point.x != model.getXAxis().getPosition(width, v.x))
        break;
      if (v.emphasized && !result.contains(v))
        result.add(v);
    }
    // The bound is size - 1 because the pre-increment reads idx + 1. The forward walk starts after
    // foundIdx, so that value is not read twice.
    for( long idx = foundIdx; idx < lastHoveredGraph.getSize() - 1;)
    {
      Value2D v = lastHoveredGraph.getValueAt(++idx);
      if (point.x != model.getXAxis().getPosition(width, v.x))
        break;
      if (v.emphasized && !result.contains(v))
        result.add(v);
    }
    Collections.sort(result);
    return result;
  }

  /**
   * Shows a tool tip for all selected values on the hovered
   * grapich position of the mouse pointer.
   * @param model The graph model
   * @param width The paint width
   * @param x The position x
   * @param y The position y
   */
  public void showToolTip(XYGraphAxesModel model, int width, int x, int y)
  {
    // get tooltip from content provider
    List<Value2D> values = getRealEmphasisedValues(this.lastHoveredValue, model, width);
    // The values are recomputed on every call from the stored hover point, with the same null
    // precondition as drawLastHoveredValue.
    renderer.provideToolTip(x, y, container.provideSelectionToolTip(lastHoveredGraph, values));
  }
}
