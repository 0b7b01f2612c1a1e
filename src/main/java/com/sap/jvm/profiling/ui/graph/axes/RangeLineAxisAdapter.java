/*
 * Contract for adjusting an axis minimum and maximum, given a relative minimum position.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public interface RangeLineAxisAdapter {
	public double adjustMin(double min, double currentRelativeMinPosition);

	public double adjustMax(double max, double currentRelativeMinPosition);
}
