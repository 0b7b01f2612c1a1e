package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Adapter to adapt grid calculation for special purposes.
 */
public class RasterCalculationAdapter {
	protected static final int DEFAULT_MIN_STEP_SIZE = 20;
	protected static final int DEFAULT_MIN_STEP_SIZE2 = 50;
    private final double[] dec_row=new double[] {1, 2, 2.5, 4, 5, 10};
    /**
     * False when the no-argument constructor is used, so that adapter reports the vertical step
     * size.
     */
    private boolean horizontal;

    /**
     * Create a new standard adapter (which does not change minimum step size)
     */
    public RasterCalculationAdapter() {
    	
    }
    /**
     * Create a new standard adapter for a horizontal or vertical axis
     */
    public RasterCalculationAdapter(boolean horizontal) {
    	this.horizontal = horizontal;
    }
    /**
     * Lets the adapter change the already calculated raster size.
     * @param calculatedValue the calculated raster size value.
     * @param min the min value of the actual visible range.
     * @param max the max value of the actual visible range.
     * @return the changed raster size.
     */
    public double adaptRasterSize(double calculatedValue, double min, double max) {
        // Same decade search as the long-based axis model, but without rounding, so fractional
        // sizes are possible. For 0.3: m=0.1, and the row gives 0.4.
        double res=0;
        double m; // multiplicator to select the right decimal row of numbers
        double step = calculatedValue;
        int n=0;
        if (step>1) {
            while (step<Math.pow(10,n) || step>Math.pow(10,n+1)) n++;
            m=Math.pow(10,n);
        }
        else if (step>0) {
            // for numbers less than 1 we need 1/0.xxx
            while (step>1/Math.pow(10,n) || step<1/Math.pow(10,n+1)) n++;
            m=1/Math.pow(10,n+1);
        }
        else {
        	// Zero, negative and NaN inputs all fall through to here and give 1.
        	return 1;
        }
        for (double row_member : dec_row) {
            res=m*row_member;
            if (res>=step) break;
        }
        return res;
    }
    public int getInitialScaleStepSize() {
    	// 50 for a horizontal axis, 20 for a vertical one.
    	return horizontal ? DEFAULT_MIN_STEP_SIZE2 : DEFAULT_MIN_STEP_SIZE;
    }
    public double getRasterOrigin(double rasterSize, double min) {
    	// The raster origin is always 0 in this adapter. Subclasses may override it.
    	return 0;
    }
    
}
