package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Model of a graph axis to map values to pixels and draw a raster and labels
 */
public class GraphAxisModel {

	/**
	 * Default width for vertical axes  
	 */
	public static final int DEFAULT_VERTICAL_AXIS_WIDTH = 40;
	
	/**
	 * Default height for horizontal axes
	 */
	public static final int DEFAULT_HORIZONTAL_AXIS_HEIGHT = 35;
	
	private double min = 0d;

	private double max = 10d;

	private double raster_start = 0d;
	private double raster_step = 1d;
	
	private boolean fixedRaster = false;
	private boolean horizontal;
	
	private int rasterHint = -1;
	
	private int preferredSize;
	
	/**
	 * Never null: setRangeAxisAdaptor replaces null with DEFAULT_AXIS_ADAPTOR. That static field
	 * is initialized when the class loads, before any instance exists.
	 */
	private RangeLineAxisAdapter axisAdaptor = DEFAULT_AXIS_ADAPTOR;
	
	/**
	 * As called from adjustAxis, this adapter passes the given min and max through unchanged.
	 */
	private static RangeLineAxisAdapter DEFAULT_AXIS_ADAPTOR = new RangeLineAxisAdapter() {
		@Override
		public double adjustMax(double range, double max) {
			return max;
		}
		
		@Override
		public double adjustMin(double min, double range) {
			return min;
		}
	};
	
	private RasterCalculationAdapter rasterAdapter;
	
	private AxisLabelDimensionProvider labelDimensionProvider;
	
	
	
	/**
	 * Creates a new {@link GraphAxisModel}
	 * @param horizontal whether the axis is horizontal (true) or vertical (false)
	 */
	public GraphAxisModel(boolean horizontal) {
		this.horizontal = horizontal;
		this.rasterAdapter = new RasterCalculationAdapter(horizontal);
		this.preferredSize = horizontal ? DEFAULT_HORIZONTAL_AXIS_HEIGHT : DEFAULT_VERTICAL_AXIS_WIDTH;
		// Overrides the field initializers. Double.MIN_VALUE is the smallest positive double, so
		// max - min is negative and getRange() returns 1 until setAxis or adjustAxis runs.
		resetAxisSize();
	}
	
	/**
	 * Sets an axis adapter.
	 * @param adapter the adapter {@link RangeLineAxisAdapter} to be set (may be null)
	 */
	public void setRangeAxisAdaptor(RangeLineAxisAdapter adapter) {
		if(adapter != null)
			this.axisAdaptor = adapter;
		else
			this.axisAdaptor = DEFAULT_AXIS_ADAPTOR;
	}
	
	

	/**
	 * Changes the axis settings so the raster is a round number
	 */
	public void adjustAxisToReadableValues() {
		// Shifts both bounds by the same amount, so the range is kept and min lands on a raster
		// line. Java % keeps the sign of the dividend, hence the correction: min -23, start 0,
		// step 10 gives -3, then 7, and min becomes -30.
		double m = ((min - raster_start) % raster_step);
		m = m >= 0 ? m : m + raster_step;
		min = min - m;
		max = max - m;
	}
	
	/**
	 * Adopts the axis settings to graph data to be displayed within the axis.
	 * The values "min" and "max" bound the currently visible data area.
	 * These values are updatet. The axis-scale is recalculated using the
	 * actual display size.
	 * 
	 * @param min the min value of the currently displayed data to be fit into range
	 * @param max the max value of the currently displayed data to be fit into range
	 * @param axisDisplaySize the display size of the axis
	 */
	public void adjustAxis(double min, double max, int axisDisplaySize) {
		this.min = axisAdaptor.adjustMin(min, max);
		this.max = axisAdaptor.adjustMax(min, max);
		// An empty range is widened by doubling max, so 5..5 becomes 5..10. At 0..0 it stays empty
		// and getRange() reports 1.
		if(this.min == this.max)
			this.max += this.max;
		// Reuses the hint stored by the last recalculateRaster call; it is -1 before that.
		recalculateRaster(axisDisplaySize, rasterHint);
	}
	
	/**
	 * Modifies the axis scale, the scale is recalculated using the actual display size.
	 * 
	 * @param min the min value where the axis should start
	 * @param max the max value where the axis should end
	 * @param displaySize the actual display size to show the axis
	 */
	public void setAxis(double min, double max, int displaySize) {
		this.min = min;
		this.max = max;
		recalculateRaster(displaySize, rasterHint);
	}
	
	/**
	 * Checks whether a value is within the axis range
	 * @param val
	 * @return true if the value is within the axis range
	 */
	public boolean isInRange(double val) {
		return (val >= min) && (val <= max);
	}
	
	/**
	 * Indicates whether a value is before the min value (-1) or after the max value (1) of the range.
	 * If the value is within the range 0 is returned.
	 * @param value
	 * @return
	 */
	public int whichSide(double value) {
		return (value < min) ? -1 : (value > max) ? 1 : 0;
	}
	  
	  /**
	 * Maps a value to a position within the axis for a given display size.
	 * 
	 * @param axisDisplaySize the current display size of the axis
	 * @param value the value to be mapped
	 * @return the position matching the input value within the current display size
	 */
	public int getPosition(int axisDisplaySize, double value) {
	    // min maps to 0 and max to axisDisplaySize - 1, with no clamping. Size 101, range 0..50,
	    // value 25 gives 50.
	    return ( (int) Math.round( (axisDisplaySize - 1) / getRange() * (value - min)));
	  }
	  
	  /**
		 * Maps a position within the axis for a given display size to the matching value.
		 * 
		 * @param axisDisplaySize the current display size of the axis
		 * @param position the position to be mapped
		 * @return the value matching the position based on the current axis scale and the axis display size
		 */
	public double getValue(int axisDisplaySize, int position) {
	    return min + getRange() / (axisDisplaySize-1)*position;
	  }
	  
	  public double getLength(int axisDisplaySize, int pixels) {
	    // Divides by the full size, not size - 1: 50 px of 200 on a range of 100 gives 25.
	    return getRange() / axisDisplaySize*pixels;
	  }
	  
	  /**
	 * Returns the range from the axis min- and max-value
	 * @return The range of the axis
	 */
	public double getRange() {
		double r = max - min;
		// Empty, inverted or infinite spans count as 1, so callers dividing by the range get a
		// finite scale.
		return (r <= 0d || Double.isInfinite(r)) ? 1d : r;
	}
	  
	  public double getMin() {
	    return min;
	  }
	  
	  public double getMax() {
	    return max;
	  }
	  
	 
	  /**
		 * Resets the axis scale/range to the default (min is Double.MAX_VALUE, max is
		 * Double.MIN_VALUE).
		 */
	  private void resetAxisSize() {
	    min = Double.MAX_VALUE;
	    max = Double.MIN_VALUE;
	  }
	  
		/**
		 * Sets the raster calculation adapter.
		 * <p>
		 * If the value to be used for the {@link RasterCalculationAdapter} is null
		 * the custom {@link RasterCalculationAdapter} is removed and the default
		 * {@link RasterCalculationAdapter} is activated.
		 * 
		 * @param rasterAdapter the raster calculation adapter
		 */
	public void setRasterAdapter(RasterCalculationAdapter rasterAdapter) {
		if(rasterAdapter != null) {
	    	this.rasterAdapter = rasterAdapter;
	    }
	    else {
	    	this.rasterAdapter = new RasterCalculationAdapter(horizontal); 	
	    }
	}
	  
	  public RasterCalculationAdapter getRasterAdapter() {
	    return rasterAdapter;
	  }
	  
		/**
		 * Sets the value of the label dimension provider
		 * 
		 * @param labelDimensionProvider labels dimension provider value to be set
		 */
	  public void setLabelDimensionProvider(AxisLabelDimensionProvider labelDimensionProvider) {
		  this.labelDimensionProvider = labelDimensionProvider;
	  }
	  
	  /**
	   * From now on recalculateRaster returns early, and nothing here clears the flag. Start 0
	   * puts ticks on multiples of rasterValue.
	   */
	  public void setFixedRaster(double rasterValue) {
	    fixedRaster = true;
	    raster_step = rasterValue;
	    raster_start = 0d;
	  }
	  
	  public double getAxisRasterSize() {
	    return raster_step;
	  }
	  
	  public int getAxisRasterPixelSize(int axisDisplaySize) {
	    // Truncated pixel distance between major ticks: width 200, range 100, step 20 gives 40.
	    return (int) (axisDisplaySize / getRange() * raster_step);
	  }
	  
	public double getAxisRasterStart() {
	    return raster_start;
	  }
	  
	/**
		 * Calculates the best raster- (scale-units) size for a given axes-size
		 * @param axisDisplaySize the actual axis-size (used for the graph)
		 * @param rasterHint the axis raster-hint
		 */
	  public void recalculateRaster(int axisDisplaySize, int rasterHint) {
	    // A fixed raster or a non-positive size leaves the raster untouched, and the hint is not
	    // stored.
	    if (fixedRaster 
	        || axisDisplaySize < 1)
	      return;
	    
	    this.rasterHint = rasterHint;
	    
	    if(labelDimensionProvider != null) {
	    	recalculateRasterImpl(axisDisplaySize, rasterHint);
	    }
	    else {
			// Without a label provider, the tick count comes from the adapter's initial step size.
			// Above 7 ticks the wider distance is used: width 700 and step 50 give 14, so with no
			// hint it becomes 700 / 60, about 11.7.
			double minRasterDistance = rasterAdapter.getInitialScaleStepSize();
			double maxRasterDistance = rasterHint > 0 ? rasterHint : minRasterDistance * 1.2d;
			
			// non optimal raster count
			double tickCount = Math.max(axisDisplaySize / minRasterDistance, 2d);
			if(tickCount > 7) {
				tickCount = Math.max(axisDisplaySize / maxRasterDistance, 7d);
			}
	
			double preferredRasterSize = getRange() / tickCount;
			raster_step = rasterAdapter.adaptRasterSize(preferredRasterSize, min, max);
			if(raster_step < 1) raster_step = 1;
			raster_start = rasterAdapter.getRasterOrigin(raster_step, min);
	    }


	  }
	  
		private void recalculateRasterImpl(int axisDisplaySize, int rasterHint) {
			// Cap just above half the range, so at least about two major ticks remain.
			double maxRasterStep = getRange() / 1.98;
			int rasterDistancePx = 10;
			// A hint above 40 px allows a tick every hint / 4 px, but only if at least 7 such
			// ticks fit; otherwise ticks are 10 px apart. Hint 80 and size 200 give 10 ticks, so
			// 20 px.
			if (rasterHint > 40) {
				int tickCount = axisDisplaySize / (rasterHint / 4);
				if (tickCount >= 7) {
					rasterDistancePx = rasterHint / 4;
				}
			}
			double tickCount = 1d * axisDisplaySize / rasterDistancePx;
			double currentRasterSize = Math.min(getRange() / tickCount, maxRasterStep / 2);
			currentRasterSize = rasterAdapter.adaptRasterSize(currentRasterSize, min, max);
			tickCount = getRange() / currentRasterSize;
			// The gap grows 2 px per tick and is at least 1 px.
			double labelGapPx = Math.max(1, tickCount * 2); 
			// Only the label of max is measured, and it is taken as the width of every label.
			int labelPx = labelDimensionProvider.getLabelSize(max, currentRasterSize, min, max);
			double totalLabelsSize = (labelPx + labelGapPx) * tickCount;
			raster_step = currentRasterSize;
			// get raster until labels fit
			while (totalLabelsSize > axisDisplaySize && currentRasterSize < maxRasterStep) {
				// Each attempt is at least 1% plus 1 larger, or the step that leaves one label per
				// labelPx of axis, whichever is more.
				double nextLargerRaster = Math.max(currentRasterSize * 1.01 + 1, 0.5 * getRange() / (axisDisplaySize / labelPx + 1d));
				currentRasterSize = rasterAdapter.adaptRasterSize(nextLargerRaster, min, max);
				// If the adapter cannot produce a larger step, the loop ends instead of repeating.
				if (currentRasterSize > raster_step) { 
					labelPx = labelDimensionProvider.getLabelSize(max, currentRasterSize, min, max);
					tickCount = getRange() / currentRasterSize;
					labelGapPx = Math.max(1, tickCount * 2); 
					totalLabelsSize = (labelPx + labelGapPx) * tickCount;
					// A step leaving 1.1 ticks or fewer is measured but never kept.
					if (tickCount > 1.1) {
						raster_step = currentRasterSize;
					}
				}
				else {
					break;
				}
			}
			if (raster_step < 1)
				raster_step = 1;
			raster_start = rasterAdapter.getRasterOrigin(raster_step, min);
		}
	  
		/**
		 * Returns the preferred display size
		 * @return the axis preferred display size
		 */
	public int getPreferredDisplaySize() {
	    return this.preferredSize;
	  }
	  
	public void setPreferredDisplaySize(int preferredSize) {
	    this.preferredSize = preferredSize;
	  }
	
	public boolean isHorizontal() {
	    return horizontal;
	}
	  
	@Override
	public String toString() {
		return "[" + min + ".." + max + "]";
	}
	
	
	
	  
}
