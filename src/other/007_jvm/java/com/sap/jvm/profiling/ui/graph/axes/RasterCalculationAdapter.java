package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Turns a computed raster step into a readable one, and tells an axis its preferred pixel distance
 * between markers.
 */
public class RasterCalculationAdapter {

	protected static final int DEFAULT_MIN_STEP_SIZE = 20;
	
	protected static final int DEFAULT_MIN_STEP_SIZE2 = 50;
									 				   // 1   2    2.5  4    5    10     dec-row is default for the count of rasters
									 				   // |---|----|----|----|----|	 shown on the screen.
	private final double[] dec_row = new double[] { 1.0, 2.0, 2.5, 4.0, 5.0, 10.0 };  
	
	private boolean horizontal;
	
	/**
	 * @return the nearest normed value not below the given one: a power of ten times 1, 2, 2.5, 4, 5 or 10
	 */
	public double adaptRasterSize(double calculatedValue, double min, double max) {
		double res = 0.0;
		
		double step = calculatedValue;

		// displays values that are > 1
		int n = 0;
		double multipleOfTen;
		if (step > 1.0) {
			// n ends with 10^n <= step <= 10^(n+1). For example, 51.23 gives n = 1 and multiples
			// of 10, so the result is 100, because 50 is still below 51.23.
			while (step < Math.pow(10.0, n) || step > Math.pow(10.0, n+1)) {
				n++;
			}
			multipleOfTen = Math.pow(10.0, n);
			// displays values that are >0 && <1
		} else if (step > 0.0) {
			// For example, 0.03 stops at n = 1, so the row is scaled by 0.01 and yields 0.04.
			while (step > 1.0 / Math.pow(10.0, n) || step < 1.0 / Math.pow(10.0, n + 1)) {
				n++;
			}
			multipleOfTen = 1.0 / Math.pow(10.0, n + 1);
			// zero or negative values fall back to 1
		} else {
			return 1.0;
		}

		// The first row member reaching step wins. The last member, 10, covers the upper end of
		// the decade.
		for (double row_member : dec_row) {
			res = multipleOfTen * row_member;
			if (res >= step) {
				break;
			}
		}       
		return res;		
	}
	
	public RasterCalculationAdapter() {}
	
	public RasterCalculationAdapter(boolean horizontal) {
		this.horizontal = horizontal;
	}

	/**
	 * preferred distances (in pixels) between the raster(markers) of this axis,
	 * may be provided by the context, depending on the axis and the drawing's size.
	 * @return the initially preferred size of the raster(value): 20 horizontal, 50 vertical
	 */
	public int getInitialScaleStepSize() {
		return horizontal ? RasterCalculationAdapter.DEFAULT_MIN_STEP_SIZE : RasterCalculationAdapter.DEFAULT_MIN_STEP_SIZE2;
	}

	public double getRasterOrigin(double rasterSize, double min) {
		return 0.0;
	}
}
