/*
 * Gives the label, swatch colour and selection highlight for one legend entry.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.renderer.Color;

public interface LegendItem {
  
  String getItemText();
  
  Color getItemColor();

  boolean isSelected();

}
