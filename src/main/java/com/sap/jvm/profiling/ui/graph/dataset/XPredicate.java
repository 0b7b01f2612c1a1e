/*
 * Tests a single x coordinate, as used by the getLowest and getHighest scans.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

public interface XPredicate {
	boolean applies(final double xValue);
}
