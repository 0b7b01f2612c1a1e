/*
 * Declares the callback that supplies the tooltip text a pie chart shows for one piece of a pie
 * data set.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;

public interface PieGraphToolTipProvider {

	public String provideToolTip(PieGraphDataSet pie, PiePiece piece);
	
}
