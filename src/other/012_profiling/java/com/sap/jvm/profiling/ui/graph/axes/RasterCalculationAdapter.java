/*
 * Rounds a raw raster step up to 1, 2, 2.5, 4, 5 or 10 times a power of ten, keeping fractional
 * steps, and returns 1 for a step of 0 or below. The raster origin is always 0. The initial step
 * size is 50 for horizontal and 20 otherwise, and the no-argument constructor leaves horizontal
 * false.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public class RasterCalculationAdapter {
	
	protected static final int DEFAULT_MIN_STEP_SIZE = 20;
	protected static final int DEFAULT_MIN_STEP_SIZE2 = 50;
	private final double[] dec_row = new double[] { 1, 2, 2.5, 4, 5, 10 };
	private boolean horizontal;
	
	public RasterCalculationAdapter() {
		super();
	}
	
	public RasterCalculationAdapter(boolean horizontal) {
		super();
		this.horizontal = horizontal;
	}

	/**
	 * E.g. 0.037: n stops at 1, where 0.01 <= 0.037 <= 0.1, so m = 0.01, and the first candidate
	 * not below 0.037 is 0.04.
	 */
	public double adaptRasterSize(double calculatedValue, double min, double max) {
		double res = 0.0;
		double step = calculatedValue;

		// follow the rule
		double m;
		int n = 0;
		if (step > 1) {
			while ((step < Math.pow(10.0, n))
					|| (step > Math.pow(10.0, n + 1)))
				n++;
			m = Math.pow(10.0, n);
		} else if (step > 0) {
			while ((step > (1 / Math.pow(10.0, n)))
					|| (step < (1 / Math.pow(10.0, n + 1))))
				n++;
			m = 1 / Math.pow(10.0, n + 1);
		} else {
			return 1;
		}

		// find smallest fitting value
		for (double row_member : dec_row) {
			res = m * row_member;
			if (res >= step) {
				break;
			}
		}
		return res;
	}

	public double getRasterOrigin(double rasterSize, double min) {
		return 0.0;
	}

	public int getInitialScaleStepSize() {
		return this.horizontal ? DEFAULT_MIN_STEP_SIZE2 : DEFAULT_MIN_STEP_SIZE;
	}
}
