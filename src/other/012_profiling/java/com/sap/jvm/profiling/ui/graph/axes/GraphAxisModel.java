package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Maps the range min..max to pixels along one axis and computes the raster step and the raster
 * origin.
 */
public class GraphAxisModel {

	public static final int DEFAULT_HORIZONTAL_AXIS_HEIGHT = 35;
	public static final int DEFAULT_VERTICAL_AXIS_WIDTH = 40;
	private double min = 0.0, max = 10.0;
	private double raster_start = 0.0;
	private double raster_step = 1.0;
	private boolean fixedRaster = false;
	private boolean horizontal;
	private int rasterHint = -1;
	private int preferredSize;
	private RangeLineAxisAdapter axisAdaptor = DEFAULT_AXIS_ADAPTOR;
	/**
	 * Identity adaptor. Because it is static, it is set before any instance field refers to it.
	 */
	private static RangeLineAxisAdapter DEFAULT_AXIS_ADAPTOR = new RangeLineAxisAdapter() {

		@Override
		public double adjustMin(double minSelected, double maxSelected) {
			return minSelected;
		}

		@Override
		public double adjustMax(double minSelected, double maxSelected) {
			return maxSelected;
		}
	};
	private RasterCalculationAdapter rasterAdapter;
	private AxisLabelDimensionProvider labelDimensionProvider;

	public GraphAxisModel(boolean horizontal) {
		super();
		this.horizontal = horizontal;
		rasterAdapter = new RasterCalculationAdapter(horizontal);
		preferredSize = horizontal ? DEFAULT_HORIZONTAL_AXIS_HEIGHT : DEFAULT_VERTICAL_AXIS_WIDTH;
		// Leaves min at Double.MAX_VALUE and max at Double.MIN_VALUE, the smallest positive
		// double. Until the limits are set, getRange therefore falls back to 1.0.
		resetAxisSize();
	}

	/**
	 * set an adaptor
	 */
	public void setRangeAxisAdaptor(RangeLineAxisAdapter adapter) {
		if (adapter != null) {
			this.axisAdaptor = adapter;
		} else {
			this.axisAdaptor = DEFAULT_AXIS_ADAPTOR;
		}
	}

	/**
	 * Adjust the range to human readable values
	 * Shift the axis but keep its size
	 */
	public void adjustAxisToReadableValues() {
		// Shifts min down to the nearest raster line at or below it and keeps the span. Example:
		// start 0, step 5, range 12..32 gives delta 2 and 10..30. For min -3, -3 % 5 is -3, so
		// delta is 2 and min becomes -5.
		double offset = (min - raster_start) % raster_step;
		double delta = offset >= 0 ? offset : offset + raster_step;
		min -= delta;
		max -= delta;
	}

	/**
	 * Autoadjust axis limit and recalculate the raster size
	 * with respect to adaptor
	 * @param min_value
	 * @param max_value
	 * @param pixelLength
	 */
	public void adjustAxis(double min_value, double max_value, int pixelLength) {
		min = axisAdaptor.adjustMin(min_value, max_value);
		max = axisAdaptor.adjustMax(min_value, max_value);
		// A zero-width range is doubled: 5..5 becomes 5..10. 0..0 stays 0..0, and getRange then
		// falls back to 1.0.
		if (min == max) {
			max = max + max;
		}
		recalculateRaster(pixelLength, rasterHint);
	}

	/**
	 * set axis limit and recalculate the raster size
	 * @param min_value
	 * @param max_value
	 * @param pixelLength
	 */
	public void setAxis(double min_value, double max_value, int pixelLength) {
		min = min_value;
		max = max_value;
		recalculateRaster(pixelLength, rasterHint);
	}

	/**
	 * is value in range between min and max
	 * @param value
	 * @return true if in range
	 */
	public boolean isInRange(double value) {
		if (value >= min && value <= max) {
			return true;
		} else
			return false;
	}

	/**
	 * test if given value is smaller min=-1, greater max=1, else 0
	 * @param value
	 * @return -1, if smaller than min, 1 if greater than max, 0 if between
	 *         values
	 */
	public int whichSide(double value) {
		return (value < min) ? -1 : ((value > max) ? 1 : 0);
	}

	/**
	 * get pixel x/y position for value for x axis / y axis
	 * @param length width or height of graph for x or y axis
	 * @param value
	 * @return x/y axis position
	 */
	public int getPosition(int length, double value) {
		// Pixels run from 0 to length-1, so max lands on the last pixel. Example: length 101,
		// range 0..50 and value 25 give 50.
		return (int) Math.round((length - 1) / getRange() * (value - min));
	}

	/**
	 * Get value for given pixel - cursor location
	 * @param length
	 *            width or height of x or y axis
	 * @param position
	 *            x or y pixel position
	 * @return value
	 */
	public double getValue(int length, int position) {
		return min + (getRange() / (length - 1)) * position;
	}

	/**
	 * get value length of x or y axis in pixels
	 * 
	 * @param length
	 *            width or height of x or y axis
	 * @param pixels
	 * @return value length covered by the given pixels
	 */
	public double getLength(int length, int pixels) {
		// Unlike getPosition and getValue, this divides by length, not length-1.
		return (getRange() / length) * pixels;
	}

	/**
	 * get maximum length of range
	 * @return range
	 */
	public double getRange() {
		double range = (max - min);
		// Empty, inverted or infinite ranges count as 1.0, so callers can always divide by the
		// range.
		return (range <= 0 || Double.isInfinite(range)) ? 1.0 : range;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/**
	 * Reset axis limits to their initial extreme values
	 */
	private void resetAxisSize() {
		min = Double.MAX_VALUE;
		max = Double.MIN_VALUE;
	}

	/**
	 *Set the RasterAdapter, which handles the position of raster lines
	 * @param rasterAdapter
	 */
	public void setRasterAdapter(RasterCalculationAdapter rasterAdapter) {
		if (rasterAdapter != null) {
			this.rasterAdapter = rasterAdapter;
		} else {
			this.rasterAdapter = new RasterCalculationAdapter(horizontal);
		}
	}

	public RasterCalculationAdapter getRasterAdapter() {
		return this.rasterAdapter;
	}


	/**
	 * allows AxisCaptionProvider to provide real Label dimensions for metaformated
	 * texts
	 * 
	 * @param labelDimensionProvider
	 */
	public void setLabelDimensionProvider(AxisLabelDimensionProvider labelDimensionProvider) {
		this.labelDimensionProvider = labelDimensionProvider;
	}

	/**
	 * instead of changing the source code in the adaptors and to keep the
	 * metalogic, force a fixed rasterstep size.
	 *
	 * @param rasterstep
	 */
	public void setFixedRaster(double rasterstep) {
		// Nothing here resets fixedRaster, so recalculateRaster has no effect from now on.
		this.fixedRaster = true;
		this.raster_step = rasterstep;
		this.raster_start = 0.0;
	}

	/**
	 * Get raster size
	 * @return the raster_step
	 */
	public double getAxisRasterSize() {
		return raster_step;
	}

	public int getAxisRasterPixelSize(int pixelLength) {
		return (int) ((pixelLength / getRange()) * raster_step);
	}

	/**
	 * Get starting of axis raster (0 + n*raster_size, n element N)
	 * @return the raster_start
	 */
	public double getAxisRasterStart() {
		return raster_start;
	}

	/**
	 * Get calculate axis raster size and min position
	 * length should not be zero!
	 * @param length width or height of the axis in pixels
	 * @param hint how big the raster can become, in pixels; a value <= 0 means no hint
	 */
	public void recalculateRaster(int length, int hint) {
		// nothing to do
		if (this.fixedRaster || length < 1)
			return;

		// Stored so that later adjustAxis and setAxis calls reuse the same hint.
		rasterHint = hint;

		//with provider scaling rule for labels
		if (labelDimensionProvider != null) {
			recalculateRasterImpl(length, hint);
			return;
		}

		// old style auto scaling
		double minRasterDistance = rasterAdapter.getInitialScaleStepSize();
		double maxRasterDistance = hint > 0 ? hint : minRasterDistance * 1.2;

		// At least 2 ticks. If that would exceed 7, the larger distance is used instead, keeping
		// at least 7. Example: length 400 and minimum 20 give 20 ticks, so 400 / 24 is about 16.7
		// ticks.
		double numberTicks = Math.max(length / minRasterDistance, 2);
		if (numberTicks > 7) {
			numberTicks = Math.max(length / maxRasterDistance, 7);
		}
		double preferredRasterSize = getRange() / numberTicks;
		raster_step = rasterAdapter.adaptRasterSize(preferredRasterSize, min, max);

		// Steps below 1 are raised to 1, so the raster never splits a unit.
		if (raster_step < 1.0) {
			raster_step = 1.0;
		}

		raster_start = rasterAdapter.getRasterOrigin(raster_step, min);
	}

	/**
	 * Starts from a fine raster and enlarges the step until labels plus spacing fit into length,
	 * or until the step reaches about half the range.
	 */
	private void recalculateRasterImpl(int length, int maxRasterDistance) {
		// Dividing by 1.98 keeps at least about two steps across the range.
		double maxRasterStep = getRange() / 1.98;
		int rasterDistancePx = 10;
		if (maxRasterDistance > 40) { // often for vertical axes
			// Integer division: a hint of 50 gives a raster distance of 12 px.
			double maxRasterX = length / (maxRasterDistance / 4);
			if (maxRasterX >= 7) {
				// calculate a good raster distance
				// assume the label height is approx 1/4 of the
				// maxRasterDistance  i.e. we always apply the maximum
				rasterDistancePx = maxRasterDistance / 4;
			}
		}
		double numberTicks = length / (double) rasterDistancePx;

		double currentRasterSize = Math.min(getRange() / numberTicks, maxRasterStep / 2);
		currentRasterSize = rasterAdapter.adaptRasterSize(currentRasterSize, min, max);
		/*
		 * calculate raster size for 1 pixel between two caption and fill up
		 * maximum possible space
		 */

		numberTicks = getRange() / currentRasterSize;
		// Reserves 2 px per tick, at least 1 px in total.
		double spacing = Math.max(1, 2 * numberTicks);
		int labelSize = labelDimensionProvider.getLabelSize(max, currentRasterSize, min, max);

		double totalLabelsSize = (labelSize + spacing) * numberTicks;

		// initialize final maximum raster
		raster_step = currentRasterSize;

		while (totalLabelsSize > length && currentRasterSize < maxRasterStep) {

			//  calculate next raster bigger with respect of providers
			double nextLargerRaster = Math.max(currentRasterSize * 1.01 + 1, 0.5 * getRange() / (length / labelSize + 1));
			currentRasterSize = rasterAdapter.adaptRasterSize(nextLargerRaster, min, max);
			//if current raster size could not make it bigger break out
			if (!(currentRasterSize > raster_step)) {
				break;
			}

			labelSize = labelDimensionProvider.getLabelSize(max, currentRasterSize, min, max);
			numberTicks = getRange() / currentRasterSize;
			spacing = Math.max(1, 2 * numberTicks);

			totalLabelsSize = (labelSize + spacing) * numberTicks;
			// only accept the raster if more than one tick remains
			if (numberTicks > 1.1) {
				raster_step = currentRasterSize;
			}
		}

		if (raster_step < 1.0) {
			raster_step = 1.0;
		}
		raster_start = rasterAdapter.getRasterOrigin(raster_step, min);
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
