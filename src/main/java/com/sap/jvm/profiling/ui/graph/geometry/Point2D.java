/*
 * Mutable pixel position with value equality; changing x or y while it sits in a hash set or map
 * loses it there.
 */
package com.sap.jvm.profiling.ui.graph.geometry;

/**
 * A point in pixel coordinates of a chart.
 */
public class Point2D {

	public int x;
	public int y;

	public Point2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Point2D && x == ((Point2D) obj).x && y == ((Point2D) obj).y;
	}

	@Override
	public int hashCode() {
		// E.g. (1,2) hashes to 33.
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return "(" + x + '|' + y + ')';
	}
}
