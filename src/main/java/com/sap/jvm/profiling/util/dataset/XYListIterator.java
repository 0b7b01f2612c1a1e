/*
 * The public fields are overwritten by each next(), so one object serves every point; copy values
 * out before advancing, and call close when done.
 */
package com.sap.jvm.profiling.util.dataset;

/**
 * Walks over a range of points of an {@link XYList}. After next() returned true, x, y and
 * emphasized describe the current point.
 */
public abstract class XYListIterator {

	public long x;
	public long y;
	public boolean emphasized;

	/**
	 * Moves to the next point; false when the range is exhausted.
	 */
	public abstract boolean next();

	/**
	 * Releases what the iterator holds; it must not be used afterwards.
	 */
	public abstract void close();
}
