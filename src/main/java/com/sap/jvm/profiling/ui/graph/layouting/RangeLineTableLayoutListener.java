package com.sap.jvm.profiling.ui.graph.layouting;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

import java.util.Map;

/**
 * Receives the computed rectangle for each layout key after layout.
 */
public interface RangeLineTableLayoutListener {

	/**
	 * event method to distribute the actual calculated layout information
	 * @param layoutData
	 */
	public void layoutChanged(Map<Object,Rectangle> layoutData);
}
