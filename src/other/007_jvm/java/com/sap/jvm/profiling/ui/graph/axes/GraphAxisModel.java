/*
 * Holds one axis's value range, min to max, and its raster, a start and a step, and maps values to
 * pixel positions and back. adjustAxis and setAxis set the range and then call recalculateRaster,
 * which asks a RasterCalculationAdapter for the step and origin, unless setFixedRaster has frozen
 * them. The range adaptor can reshape min and max before they are stored.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public class GraphAxisModel {

	public static final int DEFAULT_HORIZONTAL_AXIS_HEIGHT = 40;
	public static final int DEFAULT_VERTICAL_AXIS_WIDTH = 70;

	private double min = 0;
	private double max = 10;

	private double raster_start = 0;
	private double raster_step = 1;
	private boolean fixedRaster = false;
	private boolean horizontal;
	private int rasterHint = -1;

	private int preferredSize;

	/**
	 * Defaults to an adaptor that returns min and max unchanged.
	 */
	private RangeLineAxisAdapter axisAdaptor = DEFAULT_AXIS_ADAPTOR;

	private static RangeLineAxisAdapter DEFAULT_AXIS_ADAPTOR = new RangeLineAxisAdapter() {
		public double adjustMax(double currentMin, double currentMax) {
			return currentMax;
		}

		public double adjustMin(double currentMin, double currentMax) {
			return currentMin;
		}
	};

	private RasterCalculationAdapter rasterAdapter;

	public GraphAxisModel(boolean horizontal) {
		this.horizontal = horizontal;
		this.rasterAdapter = new RasterCalculationAdapter(horizontal);
		this.preferredSize = horizontal ? DEFAULT_HORIZONTAL_AXIS_HEIGHT
				: DEFAULT_VERTICAL_AXIS_WIDTH;
		// Sets min to Double.MAX_VALUE and max to Double.MIN_VALUE, the smallest positive double,
		// so getRange falls back to 1 until a range is set.
		resetAxisSize();
	}

	public void setRangeAxisAdaptor(RangeLineAxisAdapter adapter) {
		// Null restores the unchanging default adaptor.
		if (adapter != null)
			axisAdaptor = adapter;
		else
			axisAdaptor = DEFAULT_AXIS_ADAPTOR;
	}


	/**
	 * Modifies the positions of min and max values to adjust to the raster,
	 * without changing the range of the data.
	 */
	public void adjustAxisToReadableValues() {
		double offset = (min - raster_start) % raster_step;
		// Shifts min down onto a raster point without changing the range, for example min 3.7 with
		// step 1 gives 3.0, and min -3.7 gives delta 0.3 and a new min of -4.0.
		double delta = offset >= 0 ? offset : offset + raster_step;
		min = min - delta;
		max = max - delta;
	}

	/**
	 * Sets the axis range as adjusted by the axis adaptor and recalculates
	 * the raster.
	 */
	public void adjustAxis(double minValue, double maxValue, int pixelLength) {

		min = axisAdaptor.adjustMin(minValue, maxValue);
		max = axisAdaptor.adjustMax(minValue, maxValue);

		// An empty range is widened by doubling max, so 5..5 becomes 5..10; for 0..0 it stays
		// empty and getRange returns 1.
		if (min == max)
			max += max;

		recalculateRaster(pixelLength, rasterHint);
	}

	/**
	 * Sets the axis to the given minimum and maximum values and recalculates
	 * the raster.
	 */
	public void setAxis(double minValue, double maxValue, int pixelLength) {

		min = minValue;
		max = maxValue;
		recalculateRaster(pixelLength, rasterHint);
	}

	/**
	 * Tests if the value is in the axis range.
	 */
	public boolean isInRange(double value) {
		return value >= min && value <= max;
	}

	public int whichSide(double value) {
		return value < min ? -1 : value > max ? 1 : 0;
	}

	/**
	 * Converts a double value to screen coordinate.
	 */
	public int getPosition(int length, double value) {
		// Maps min to pixel 0 and max to pixel length-1, for example length 101 over 0..10 puts 5
		// at pixel 50.
		return (int) Math.round((length - 1) / getRange() * (value - min));
	}

	/**
	 * Converts a screen coordinate to a double value.
	 */
	public double getValue(int length, int position) {
		return min + getRange() / (length - 1) * position;
	}

	public double getLength(int length, int pixels) {
		// Unlike getPosition, this scales by length rather than length-1.
		return getRange() / length * pixels;
	}

	public double getRange() {
		double range = max - min;

		// A non-positive or infinite range is replaced by 1 so the pixel mappings never divide by
		// zero.
		return !(range <= 0) && ! Double.isInfinite(range) ? range : 1;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	private void resetAxisSize() {
		min = Double.MAX_VALUE;
		max = Double.MIN_VALUE;
	}

	public void setRasterAdapter(RasterCalculationAdapter rasterAdapter) {
		if (rasterAdapter != null)
			this.rasterAdapter = rasterAdapter;
		else
			this.rasterAdapter = new RasterCalculationAdapter(horizontal);
	}

	public RasterCalculationAdapter getRasterAdaptor() {
		return rasterAdapter;
	}

	public void setFixedRaster(double value) {
		// No method here clears this flag, so recalculateRaster leaves the step and start
		// unchanged afterwards.
		fixedRaster = true;
		raster_step = value;
		raster_start = 0;
	}

	public double getAxisRasterSize() {
		return raster_step;
	}

	public int getAxisRasterPixelSize(int pixelLength) {
		// Gives the pixels per raster step, truncated, for example 500 px over range 10 with step
		// 2 gives 100.
		return (int)(pixelLength / getRange() * raster_step);
	}

	public double getAxisRasterStart() {
		return raster_start;
	}

	public void recalculateRaster(int length, int hint) {
		if (!fixedRaster) {

			// The hint is stored only when the raster is not fixed; adjustAxis and setAxis reuse
			// it, and it starts at -1.
			this.rasterHint = hint;

			double minRasterDistance = rasterAdapter
					.getInitialScaleStepSize();

			// With no positive hint, the wider tick spacing is 1.2 times the adapter's initial
			// step size.
			double maxRasterDistance = hint > 0 ? hint : minRasterDistance * 1.2d;

			// At least 2 ticks are used; above 7 the wider spacing is tried, with a floor of 7,
			// for example length 600 with spacing 50 gives 12 and then 600 / 60 = 10.
			double numberTicks = Math.max(length / minRasterDistance, 2);

			if (numberTicks > 7) {
				numberTicks = Math.max(length / maxRasterDistance, 7);
			}

			double preferredRasterSize = getRange() / numberTicks;

			raster_step = rasterAdapter.adaptRasterSize(preferredRasterSize,
					min, max);
			if (raster_step == 0) {
				// A zero step would stop any loop that advances by the raster step, so it is
				// forced to 1.
				raster_step = 1;
			}
			raster_start = rasterAdapter.getRasterOrigin(raster_step, min);
		}
	}

	public int getPreferredDisplaySize() {
		return preferredSize;
	}

	public void setPreferredDisplaySize(int size) {
		this.preferredSize = size;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	@Override
	public String toString() {
		return "[" + min + ".." + max + "]";
	}
	
}
