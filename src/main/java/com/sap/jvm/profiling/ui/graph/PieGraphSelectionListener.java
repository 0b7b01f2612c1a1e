/*
 * Declares the callback a pie chart uses to report that a piece of a pie data set changed its
 * selection state.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;

/**
 * The listener for pie selections.
 */
public interface PieGraphSelectionListener {
	
	public void selectionChanged(PieGraphDataSet set, PiePiece piece);

}
