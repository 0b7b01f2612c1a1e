package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;

/**
 * Provides tooltips for the bars of a bar graph.
 */
public interface BarGraphToolTipProvider {
	/**
	 * Provide tooltip for a dataset with the given index
	 * @param dataset The dataset
	 * @param idx The index
	 * @return The tooltip text
	 */
	String provideToolTip(BarGraphDataSet dataset, int idx);
}
