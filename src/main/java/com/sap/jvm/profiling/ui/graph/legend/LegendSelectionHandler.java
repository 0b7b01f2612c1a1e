package com.sap.jvm.profiling.ui.graph.legend;

/**
 * Handles selection and toggling of legend items.
 */
public interface LegendSelectionHandler
{
  /**
   * This method should toggle the selection state of the according {@link LegendItem}
   * @param item The legend item
   */
  public void toggleSelection(LegendItem item);
  
  /**
   * Returns the current selection state of the according {@link LegendItem}
   * @param item The legend item
   * 
   * @return {@code true} if the item is selected, otherwise {@code false}
   */
  public boolean getSelection(LegendItem item);
  
  /**
   * This method should reset the selection state of the according {@link LegendItem}
   * @param item The legend item
   */
  public void resetSelection(LegendItem item);

}
