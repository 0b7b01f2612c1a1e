/*
 * Shared size and x-range queries, so both series kinds can be handled alike.
 */
package com.sap.jvm.profiling.util.dataset;

/**
 * A series of entries sorted by x, either points (XYList) or events (XEventList).
 */
public interface TimeSeries {

	long getMinX();

	long getMaxX();

	int getSize();
}
