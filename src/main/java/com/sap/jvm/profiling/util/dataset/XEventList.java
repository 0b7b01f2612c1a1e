package com.sap.jvm.profiling.util.dataset;

/**
 * A series of events, each with an x position, a range and optional data.
 */
public interface XEventList extends TimeSeries {

	/**
	 * Returns a new iterator over all events; the caller closes it.
	 */
	XEventListIterator getIterator();
}
