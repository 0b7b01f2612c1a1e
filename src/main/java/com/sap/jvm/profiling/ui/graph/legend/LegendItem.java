package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * Interface for all elements whose information can be shown in a legend. 
 */
public interface LegendItem
{
  /**
   * Retrieves the name of the legend entry.
   * 
   * @return The name of the legend entry.
   */
  String getItemText();

  /**
   * Retrieves the color of the legend entry.
   * 
   * @return The color of the legend entry.
   */
  Color getItemColor();
  
  /**
   * Indicates that the legend item is selected
   * @return {@code true} if the legend item is selected, otherwise {@code false}
   */
  boolean isSelected();
  
  /**
   * Indicates that the legend item is a separator.
   * @return {@code true} if the legend item is a separator, otherwise {@code false}
   */
  boolean isSeparatorItem();
}
