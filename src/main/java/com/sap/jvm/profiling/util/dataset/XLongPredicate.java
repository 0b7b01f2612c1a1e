/*
 * Decides how far XYList.getLowest and getHighest extend their scans.
 */
package com.sap.jvm.profiling.util.dataset;

/**
 * A condition on an x value of an {@link XYList}.
 */
public interface XLongPredicate {

	boolean applies(long x);
}
