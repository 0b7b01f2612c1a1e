package com.sap.jvm.profiling.snapshot.gc;

/**
 * An interface for an element in a row of a statistics-view-dialog.
 *
 */
public interface StatisticValueElement {
	/**
	 * @return The tag for this column
	 */
	String getColumnTag();
}
