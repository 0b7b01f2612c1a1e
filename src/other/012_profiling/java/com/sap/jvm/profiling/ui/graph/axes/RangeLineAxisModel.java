/*
 * Maps a window of long values, min to max, onto a screen width in pixels through factor (pixels
 * per value unit). It supports scrolling, zooming around a value, widening to new data and
 * choosing a raster step. setRange and setScreenWidth recompute factor, and scrolling keeps max
 * equal to min + range. calculateRaster passes its result through a replaceable
 * RangeLineAxisRasterAdapter, which by default returns the value unchanged.
 */
package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;

public class RangeLineAxisModel {
	long min;
	long max;
	long range;
	int screen_width = 1;
	double factor;

	private final RangeLineAxisRasterAdapter DEFAULT_ADAPTER = new RangeLineAxisRasterAdapter() {
		public long adaptRasterSize(long calculatedValue, long min, long max) {
			return calculatedValue;
		}
	};
	RangeLineAxisRasterAdapter adapter = DEFAULT_ADAPTER;

	public RangeLineAxisModel() {
		// Starts with range 10 and screen width 1, so factor is defined before the first
		// setScreenWidth.
		setRange(0, 10);
	}

	public void setRasterAdapter(RangeLineAxisRasterAdapter adapter) {
		// Null restores the pass-through adapter.
		this.adapter = (adapter == null) ? DEFAULT_ADAPTER : adapter;
	}

	public void moveLeft(int pixels) {
		long delta = Math.round(this.toValue(pixels));
		moveLeft(delta);
	}

	/**
	 * A zero delta still moves by 1. Moving left clamps min at 0, does nothing once min is 0 or
	 * below, and keeps the range.
	 */
	public void moveLeft(long delta) {
		long tmpDelta = delta;
		if (tmpDelta == 0.0) {
			tmpDelta = 1L; // non-empty range
		}

		if (min > 0.0) {
			if (tmpDelta > min) {
				min = 0L;
			} else {
				min -= tmpDelta;
			}
			max = min + range;
		}
	}

	public void moveRight(int pixels) {
		long delta = Math.round(this.toValue(pixels));
		moveRight(delta);
	}

	public void moveRight(long delta) {
		long tmpDelta = delta;
		if (tmpDelta == 0.0) {
			tmpDelta = 1L; // non empty range
		}
		min += tmpDelta;
		max = min + range;
	}

	/**
	 * Keeps value at the same pixel while shrinking the range by 10% per side. E.g. min 0, max
	 * 100, width 1000 and value 30 give d 20 and pd 200; the window is centred to -20..80, shrunk
	 * to -10..70 (factor 12.5), then shifted by 16 to 6..86, where 30 again lies 300 pixels in.
	 */
	public void zoomIn(long value) {
		// a range of 1 cannot be reduced any further
		if (range == 1) {
			return;
		}

		// remember distance between min and value in pixels
		long d = (min + (range / 2)) - value;
		int pd = toPixels(d);
		setRange(min - d, max - d);
		// reduce displayed range by 10%
		long delta = range / 10;
		if (delta == 0) {
			delta = 1; // non empty range
		}
		long new_min = min + delta;
		long new_max = max - delta;
		if ((new_max - new_min) < 1) {
			new_max = new_min + 1; // prevent negative or zero range
		}
		this.setRange(new_min, new_max);
		// scroll back left by remembered pixels
		d = Math.round(this.toValue(pd));
		setRange(min + d, max + d);
	}

	/**
	 * E.g. min 5 and max 105: delta 10 exceeds min, so the window becomes 0..115.
	 */
	public void zoomOut() {
		// enlarge displayed range by 10%
		long delta = range / 10;
		if (delta == 0) {
			delta = 1; // non empty section
		}
		long new_min = (delta > min) ? 0 : min - delta;
		setRange(new_min, max + delta);
	}

	public void setRange(long min, long max) {
		this.min = min;
		this.max = max;
		this.range = max - min;
		this.factor = (double) screen_width / (double) range;
	}
	
	/**
	 * Only widens the window, never narrows it.
	 */
	public void updateRange(long minValue, long maxValue) {
		long newMin = (minValue < min)? minValue: min;
		long newMax = (maxValue > max)? maxValue: max;
		setRange(newMin, newMax);
	}

	public void setScreenWidth(int width) {
		this.screen_width = width;
		this.factor = (double) screen_width / (double) range;
	}

	/**
	 * Overlap test with strict bounds: a range only touching min or max does not count.
	 */
	public boolean isInAxisRange(RangeLineDataSet.Range testRange) {
		if ((testRange.getMinValue() < max) && (testRange.getMaxValue() > min)) {
			return true;
		}
		return false;
	}

	public boolean isInAxisRange(long value) {
		if ((value < max) && (value > min)) {
			return true;
		}
		return false;
	}

	public int toPixels(double size) {
		return (int) (size * factor);
	}

	public double toValue(int pixels) {
		return pixels / factor;
	}

	public int getPixelPosition(double pos) {
		return (pos < min) ? 0 : toPixels(pos - min);
	}

	/**
	 * Values before min map to 0 without the offset; values past max are clamped to the pixel of
	 * max.
	 */
	public int getPixelPosition(long pos, int offset) {
		if (pos < min) {
			return 0;
		}
		int max_pos = offset + toPixels(max - min);
		int my_pos = offset + toPixels(pos - min);
		return (my_pos < max_pos) ? my_pos : max_pos;
	}

	private final double dec_row[] = { 1, 2, 2.5, 4, 5, 10 };

	private static final int MIN_STEP = 35;

	/**
	 * step is the value span covered by MIN_STEP pixels, rounded up to 1, 2, 2.5, 4, 5 or 10 times
	 * a power of ten. E.g. range 1000 over 500 pixels gives step 70 and m 10, and the first
	 * candidate not below 70 is 100. Rounding to long makes every result at least 1.
	 */
	public long calculateRaster() {
		long res = 0;
		// distance between 2 scale units should never be less than MIN_STEP
		// pixels wide
		double step = ((double) range / screen_width) * MIN_STEP;
		if (screen_width <= MIN_STEP) {
			return adapter.adaptRasterSize(Math.round(step), min, max);
		}

		// follow the rule
		double m;
		int n = 0;
		if (step > 1) {
			while ((step < Math.pow(10.0, n))
					|| (step > Math.pow(10.0, n + 1)))
				n++;
			m = Math.pow(10.0, n);
		} else {
			while ((step > (1 / Math.pow(10.0, n)))
					|| (step < (1 / Math.pow(10.0, n + 1))))
				n++;
			m = 1 / Math.pow(10.0, n + 1);
		}

		// find smallest fitting value
		for (double row_member : dec_row) {
			res = Math.round(m * row_member);
			if (res >= step) {
				break;
			}
		}
		return adapter.adaptRasterSize(((res <= 0) ? 1 : res), min, max);
	}

	public long getMax() {
		return max;
	}

	public long getMin() {
		return min;
	}

	public long getRange() {
		return range;
	}
}
