package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.util.pair.LongPair;

/**
 * Class extending {@link AxisModel} with functionality implementing the rather complex rules and choices associated
 * with finding suitable ticks in value ranges and conversions suitable to the type and scale of the axis.
 */
public abstract class AbstractAxisModel implements AxisModel {

	/**
	 * Upper bound on the number of major ticks that getMajorTickSize aims for.
	 */
	protected static final int MAX_MAJOR_TICKS = 10;

	/**
	 * 
	 * @return an ordered list of all tick sizes considered suitable for use
	 */
	protected abstract long[] getPossibleTickSizes();

	@Override
	public long getMajorTickSize(long suggestedMajorTickSize, long min, long max) {
		long[] possibleTickSizes = getPossibleTickSizes();
		int indexOfMajorTick = 0;
		long valueRange = max - min;
		// A suggested size of 0 is treated as 1. When the range is smaller than the suggestion,
		// the count is 0, the loop runs to the end, and the last listed size is returned.
		int maxMajorTickCount = Math.min(MAX_MAJOR_TICKS, (int) (valueRange / (suggestedMajorTickSize == 0 ? 1 : suggestedMajorTickSize)));
		// Takes the first size where count × size covers the range. For a range of 1000 and a
		// suggestion of 100, the count is 10, so a decimal axis picks 100.
		while (indexOfMajorTick < possibleTickSizes.length && maxMajorTickCount * possibleTickSizes[indexOfMajorTick] < valueRange) {
			indexOfMajorTick++;
		}
		return possibleTickSizes[Math.max(0, Math.min(indexOfMajorTick, possibleTickSizes.length - 1))];
	}
	
	@Override
	public LongPair getRange(long min, long max) {
		long newMin = min;
		long newMax = max;
		
		// Spans below 3 are widened to 3 so the tick size search has a nonzero range to work on.
		if (newMax - newMin < 3) {
		    newMax = newMin + 3;
		}
		long majorTickSize = getMajorTickSize(Math.max(1, (newMax - newMin) / MAX_MAJOR_TICKS), newMin, newMax);
		
		// make sure to extend the range to the next major and minor tick in order to cater for some 
		// padding on the right side		
		newMax = ((newMax + majorTickSize - 1) / majorTickSize) * majorTickSize;
		// Pads one tenth of a major tick past the rounded maximum, and at least 1. With a max of
		// 97 and a tick of 10, this gives 100 and then 101.
		newMax += Math.max(1, majorTickSize/10);
		
		// Pads the minimum by 10% of the span, and the result is never below 0. With min 50 and
		// max 101, this gives 45.
		newMin = Math.max(0, newMin - (long)(0.1 * (newMax - newMin)));
		return new LongPair(newMin, newMax);  
	}

	@Override
	public String getCaptionSuffix(long min, long max) {
		return null;
	}
	
	@Override
	public double getScale() {
		return 1;
	}
	
	@Override
	public String getToolTip(long tickValue) {
		// Uses a thousandth of the value as the tick size, so the label precision follows the
		// value's own magnitude.
		return getTickLabel(tickValue, tickValue / 1000l, 0l, 0l);
	}
}
