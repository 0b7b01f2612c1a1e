/*
 * Supplies the pie data set and the tool tips that GraphHelper adds to a PieGraphChart for each
 * visible column.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;

public interface PieGraphRenderer
{
	public PieGraphDataSet getDataSet();
	
	public PieGraphToolTipProvider getToolTipProvider();
}
