/*
 * Supplies a pie chart's data set, with the selection optionally marked, and its tooltip provider.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;

public interface PieGraphRenderer {
  
  PieGraphDataSet getDataSet(boolean markSelected);
  
  PieGraphToolTipProvider getToolTipProvider();

}
