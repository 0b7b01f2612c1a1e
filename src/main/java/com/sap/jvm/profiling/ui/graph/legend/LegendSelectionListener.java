package com.sap.jvm.profiling.ui.graph.legend;

/**
 * Receives a callback whenever a legend item's selection state changes.
 */
public interface LegendSelectionListener
{
  /**
   * Is called when a legend item is selected or deselected.
   * 
   * @param item The legend item
   */
  public void selectionChanged(LegendItem item);
}
