/*
 * Extends a plotted point with the range data of a pixel column; its two constructors start from
 * plain coordinates or from an existing Value2D.
 */
package com.sap.jvm.profiling.ui.graph.geometry;

/**
 * A value that stands for several values drawn at one x pixel: besides the shown y it keeps the
 * first (entry) and last (exit) y and the smallest and largest y, so the renderer can draw the
 * range as a vertical stroke. A single value has all four equal to its y.
 */
public class Value2DExtended extends Value2D {

	public double entry;
	public double exit;
	public double min;
	public double max;

	public Value2DExtended(double x, double y) {
		super(x, y);
		this.entry = this.exit = this.min = this.max = y;
	}

	public Value2DExtended(Value2D value) {
		this(value.x, value.y);
		// The emphasis flag is carried over, which the coordinate constructor alone would drop.
		this.emphasized = value.emphasized;
	}
}
