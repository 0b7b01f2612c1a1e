/*
 * Holds a min–max range with an optional description; toString shows only the bounds, and the
 * description stays null with the two-argument constructor.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public class InvalidSelectionRange {

	public double min, max;
	private String descr;

	public InvalidSelectionRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public InvalidSelectionRange(double min, double max, String describtion) {
		this(min, max);
		descr = describtion;
	}

	public String getDescription() {
		return descr;
	}

	@Override
	public String toString() {
		return "Range [" + min + "," + max + "]";
	}
}
