/*
 * One object describes every event in turn: each successful next() overwrites x, range and data,
 * so values needed later must be copied out before advancing.
 */
package com.sap.jvm.profiling.util.dataset;

/**
 * Iterates over the events of an XEventList. After next() returned true, the fields hold the
 * current event.
 */
public abstract class XEventListIterator {

	/** x position of the current event */
	public long x;

	/** range of the current event (0 for a single point in time) */
	public long range;

	/** data of the current event, or null */
	public Object data;

	/**
	 * Moves to the next event; returns false when there is none.
	 */
	public abstract boolean next();

	public abstract void close();
}
