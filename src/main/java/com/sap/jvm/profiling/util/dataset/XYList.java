/*
 * Points are read by index: getIndexOfX turns an x into an index, getLowest and getHighest widen
 * it by a predicate, and getX, getY and getIterator read the points.
 */
package com.sap.jvm.profiling.util.dataset;

/**
 * A read-only series of points with long x and y, sorted by x.
 */
public interface XYList extends TimeSeries {

	long getMinX();

	long getMaxX();

	/**
	 * Y bounds exist only for point series; event series have none.
	 */
	long getMinY();

	long getMaxY();

	long getLastY();

	int getSize();

	/**
	 * Returns the index of the first point with the given x, or else of the last point below it.
	 */
	int getIndexOfX(long x);

	long getX(int index);

	long getY(int index);

	boolean isEmphasized(int index);

	/**
	 * Returns the lowest index from index downwards whose x still satisfies the predicate.
	 */
	int getLowest(int index, XLongPredicate predicate);

	/**
	 * Returns the highest index from index upwards whose x still satisfies the predicate.
	 */
	int getHighest(int index, XLongPredicate predicate);

	/**
	 * Iterates over the points from index to lastIndex, both included.
	 */
	XYListIterator getIterator(int index, int lastIndex);

	/**
	 * Returns additional data stored for the point, or null.
	 */
	Object getData(long x, long y);
}
