package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;

/**
 * This class calculates a horizontal axis for all given data sets.
 * To calculate the raster it is possible to set an adaptor. 
 */
public class RangeLineAxisModel {
    long min;
    long max;
    long range;
    
    int screen_width=1;
    double factor;
    
    /**
     * Default adapter returns the calculated raster size unchanged. It is also the fallback for a
     * null adapter, so `adapter` is never null.
     */
    private final RangeLineAxisRasterAdapter DEFAULT_ADAPTER=new RangeLineAxisRasterAdapter() {
        @Override
        public long adaptRasterSize(long calculatedValue, long minV, long maxV) {
            return calculatedValue;
        }
    };
    RangeLineAxisRasterAdapter adapter=DEFAULT_ADAPTER;

    /**
     * Creates an axis for zero to ten.
     */
    public RangeLineAxisModel() {
        setRange(0,10);
    }

    /**
     * Sets a new adaptor.
     * @param adapter the new adaptor.
     */
    public void setRasterAdapter(RangeLineAxisRasterAdapter adapter) {
        this.adapter=adapter==null ? DEFAULT_ADAPTER : adapter;
    }

    /**
     * Moves the axis the given number of pixels to the left side.
     * @param pixels the amount to move left in pixels.
     */
    public void moveLeft(int pixels) {
        // Pixels are converted with the current factor and rounded. A drag of fewer pixels than
        // one unit gives 0, which the long overload turns into 1.
        long delta=Math.round(toValue(pixels));
        moveLeft(delta);
    }
    
    /**
     * Moves the axis dx units to the left side.
     * @param delta the amount to move left in units.
     */
    public void moveLeft(long delta) {
        long tmpDelta=delta;
        // A zero delta is bumped to 1, so every call moves the view by at least one unit.
        if (tmpDelta==0) tmpDelta=1;
        // The view never scrolls below 0. When min is already 0 nothing changes at all.
        if (min>0) {
            // An overshoot clamps min to 0 instead of going negative. The width is kept because
            // max is rebuilt from range.
            if (tmpDelta>min) {
                min=0;
            }
            else {
                min-=tmpDelta;            
            }
            max = min+range;            
        }
    }
    
    /**
     * Moves the axis the given number of pixels to the right side.
     * @param pixels the amount to move right in pixels.
     */
    public void moveRight(int pixels) {
        long delta=Math.round(toValue(pixels));
        moveRight(delta);
    }
    
    /**
     * Moves the axis dx units to the right side.
     * @param delta the amount to move right in units.
     */
    public void moveRight(long delta) {
        long tmpDelta=delta;
        if (tmpDelta==0) tmpDelta=1;
        // Unlike moveLeft there is no clamp. The view can scroll right without limit.
        min += tmpDelta;
        max = min+range;            
    }
    
    /**
     * Zooms the axis to keep the related position fixed in the same position.
     * @param value the value whose position is kept fixed.
     */
    public void zoomIn(long value) {
      // Without this check a range of 1 would be narrowed to 1 again and only shifted.
      if(range!=1) {
        // The view is shifted so value sits in the centre, narrowed by a tenth on each side, then
        // shifted back by the old pixel offset under the new scale. For 0..100, width 100 and
        // value 20: d=30 and pd=30, giving -30..70, then -20..60 at factor 1.25. d becomes
        // round(30/1.25)=24, giving 4..84. Value 20 stays at pixel 20.
        long d=(min+range/2)-value;
        int pd = toPixels(d);
        // now calculate the middle
        setRange(min-d,max-d);

        long delta = range/10;
        // point of view is now on Pn, so moving one to the right or left
        // will represent delta units of the actual viewport
        if (delta == 0)
          delta = 1;

        long new_min=min+delta;
        long new_max=max-delta;
        // The range is kept at one unit or more, so factor stays finite.
        if (new_max-new_min<1) new_max=new_min+1; 

        setRange(new_min,new_max);
        
        // try to calculate the old pixel position of the value
        // after moving
        d=Math.round(toValue(pd));
        setRange(min+d,max+d);
      }
    }
    
    /**
     * Zooms out the axis by a tenth of the range on each side.
     */
    public void zoomOut() {
      long delta = range/10;
      if (delta == 0)
        delta = 1;

      // Min is clamped at 0, but max still grows by only delta. A clamped zoom out therefore
      // widens less than 2*delta.
      long new_min=(delta>min ? 0 : min-delta);
      setRange(new_min,max+delta);
    }
    
    /**
     * Sets the range.
     * @param min the minimum value.
     * @param max the maximum value.
     */
    public void setRange(long min, long max) {
        this.min=min;
        this.max=max;
        range=max-min;
        // Factor is pixels per unit. If max equals min, the double division gives an infinite
        // factor.
        factor = (double)screen_width/(double)range;
    }
    
    /**
     * updates the range. The new range will be between min/max and which ever bound the old range. 
     * @param minValue the new minimum candidate.
     * @param maxValue the new maximum candidate.
     */
    public void updateRange(long minValue, long maxValue) {
        // The range only ever grows: each bound is replaced only by a value further out.
        setRange(minValue<min ? minValue : min, maxValue>max ? maxValue : max);
    }
    
    /**
     * Sets the actual screen width;
     * @param width the width in pixels.
     */
    public void setScreenWidth(int width) {
        screen_width=width;
        // Factor depends on both width and range, so it must be recomputed here as well as in
        // setRange.
        factor = (double)screen_width/(double)range;
    }
    
    /**
     * Checks whether the given range is inside the actual visible range.
     * @param testRange the range to check.
     * @return true if inside.
     */
    public boolean isInAxisRange(RangeLineDataSet.Range testRange) {
        // Strict comparisons: a range that only touches min or max counts as outside.
        return testRange.getMinValue()<max && testRange.getMaxValue()>min;
    }
    
    /**
     * Checks whether the value is inside the actual visible range.
     * @param value the value to check.
     * @return true if inside.
     */
    public boolean isInAxisRange(long value) {
        // Min and max themselves count as outside.
        return value<max && value>min;
    }
    
    /** 
     * Converts units into pixels within the actual range in respect to the actual screen width.
     * @param size the size in units.
     * @return the size in pixels. 
     */
    public int toPixels(double size) {
        // The cast truncates toward zero, so fractional pixels are dropped.
        return (int)(factor*size);
    }

    /** 
     * Converts pixels into units within the actual range in respect to the actual screen width.
     * @param pixels the size in pixels.
     * @return the size in units. 
     */
    public double toValue(int pixels) {
      return ((double)pixels)/factor;
    }
    
    /** 
     * Converts units to the pixels position within the actual range and width.
     * @param pos the position in units.
     * @return the position in pixels. 
     */
    public int getPixelPosition(double pos) {
        // Positions left of the view clamp to pixel 0. There is no clamp on the right.
        if (pos<min) return 0;
        return toPixels(pos-min);
    }
    
    /** 
     * Converts units to the pixels position within the actual range and width. 
     * @param pos the position in units.
     * @param offset the pixel offset that will be added at the calculated position.
     * @return the position in pixels.
     */
    public int getPixelPosition(long pos, int offset) {
        if (pos<min) return 0;
        // The result is capped at the right end of the axis, offset plus the full range width.
        int max_pos = offset + toPixels(max-min);
        int my_pos  = offset + toPixels(pos-min);
        return my_pos<max_pos ? my_pos : max_pos; 
    }
    
    /**
     * Candidate multipliers within one decade. The first whose scaled value reaches step wins.
     */
    private final double[] dec_row=new double[] {1, 2, 2.5, 4, 5, 10};
    private final static int MIN_STEP=35; // minimal pixel step
    
    /** 
     * Calculates a range grid depending on the actual visible area.
     * The grid may be influenced by an adaptor.
     * @return a raster for the actual visible area. 
     */
    public long calculateRaster() {
        // we join all pixels into one and than get a raster step size for this group 
        long res=0;
        // Step is the number of units spanned by MIN_STEP pixels. For range 1000 and width 700,
        // step is 50.
        double step=(double)range/(double)screen_width*(double)MIN_STEP;
        double m; // multiplicator to select the right decimal row of numbers
        // At widths up to MIN_STEP the decade rounding is skipped and the raw rounded step is
        // passed on.
        if (screen_width<=MIN_STEP) return adapter.adaptRasterSize(Math.round(step), min, max);
        int n=0;
        // Finds the decade with 10^n <= step <= 10^(n+1). For step 37: n=1 and m=10, and the loop
        // picks 40.
        if (step>1) {
            while (step<Math.pow(10,n) || step>Math.pow(10,n+1)) n++;
            m=Math.pow(10,n);
        }
        else {
            // for numbers less than 1 we need 1/0.xxx
            while (step>1/Math.pow(10,n) || step<1/Math.pow(10,n+1)) n++;
            // For step <= 1, m is a fraction, and Math.round of m*row yields 0 or 1. For step 0.3:
            // m=0.1, and the loop runs until 0.5 rounds to 1.
            m=1/Math.pow(10,n+1);
        }
        for (double row_member : dec_row) {
            res=Math.round(m*row_member);
            if (res>=step) break;
        }
        // Guards against a zero raster, which would be useless as a tick spacing.
        res = res<=0 ? 1 : res; // avoid 0
        return adapter.adaptRasterSize(res, min, max);
    }
    
    
    /**
     * @return the maximum view value;
     */
    public long getMax() {
        return max;
    }
    
    /**
     * @return the minimum view value;
     */
    public long getMin() {
        return min;
    }

    /**
     * @return the actual range.
     */
    public long getRange() {
        return range;
    }
}
