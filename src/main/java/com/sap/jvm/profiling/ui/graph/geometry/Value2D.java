/*
 * Holds a plotted point with an emphasis flag. Ordering, equality and hashing use only x, so
 * points that differ only in y or in the flag count as equal.
 */
package com.sap.jvm.profiling.ui.graph.geometry;

public class Value2D implements Comparable<Value2D> {

	public double x;
	public double y;
	public boolean emphasized;

	public Value2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public Value2D(double x, double y, boolean emphasized) {
		this(x, y);
		this.emphasized = emphasized;
	}

	@Override
	public String toString() {
		return "([" + x + '|' + y + "] emphasized=" + emphasized + ')';
	}

	public int compareTo(Value2D o) {
		return (this.x == o.x ? 0 : (this.x < o.x ? -1 : 1));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Value2D && x == ((Value2D) obj).x;
	}

	@Override
	public int hashCode() {
		// Values above Integer.MAX_VALUE are lowered by Integer.MAX_VALUE before the int cast.
		return (int) (x > Integer.MAX_VALUE ? x - Integer.MAX_VALUE : x);
	}
}
