/*
 * Adds to the shared press state the pie graph and slice index a caller marks as selected; until
 * set, the index is 0 and the graph is null.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

import com.sap.jvm.profiling.ui.graph.PieGraph;

public class PieGraphMouseActionController extends AbstractMouseActionController {

	private int selectedPieIdx;

	private PieGraph selectedGraph;

	public PieGraphMouseActionController() {
	}

	public void setSelectedGraph(PieGraph graph) {
		selectedGraph = graph;
	}

	public void setSelectedPieIdx(int idx) {
		selectedPieIdx = idx;
	}

	public int getSelectedPieIdx() {
		return selectedPieIdx;
	}

	public PieGraph getSelectedGraph() {
		return selectedGraph;
	}
}
