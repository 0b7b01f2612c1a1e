package com.sap.jvm.profiling.ui.graph.mouse;

import com.sap.jvm.profiling.ui.graph.BarGraphRenderer;

public class BarGraphMouseActionController extends AbstractMouseActionController {
  // Hovered bar
  private BarGraphRenderer.DisplayedBar hoveredBar;

  // *********************** METHODS FOR BAR Graph ****************************************
  /**
   * Sets the hovered bar
   * 
   * @param bar
   * @return true, if bar is not null
   */
  public boolean setHoveredBar(BarGraphRenderer.DisplayedBar bar) {
    // Passing null clears the hover; the return value tells whether a bar is hovered after the
    // call.
    hoveredBar = bar;
    return hoveredBar != null;
  }

  /**
   * Gets the hovered bar
   * 
   * @return the hovered bar
   */
  public BarGraphRenderer.DisplayedBar getHoveredBar() {
    return hoveredBar;
  }
}
