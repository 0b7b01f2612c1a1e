/*
 * Labels axis values that are durations in nanoseconds. AbstractAxisModel picks a major tick size
 * from the candidates listed here. getTickLabel then maps that tick size to the largest time unit
 * not above it, divides the value by that unit and appends the unit's localized suffix. getScale
 * and getExportUnit give the factor and unit for exporting values as seconds.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;

/**
 * An implementation of {@link AxisModel} that assigns meaningful labels to major ticks that are used to denote a
 * duration in nanoseconds. Numbers are labeled in days, hours, minutes or seconds, but recalculated to milliseconds,
 * microseconds or nanoseconds if needed to readably display small numbers without having to resort to decimal
 * fractions.
 * 
 */
public class DurationAxisModel extends AbstractAxisModel {
	private static final long NANO = 1;
	private static final long MICRO = 1000;
	private static final long MILLI = 1_000_000;
	private static final long SECOND = 1_000_000_000;
	private static final long MINUTE = 60_000_000_000L;
	private static final long HOUR = 3_600_000_000_000L;
	private static final long DAY = 86_400_000_000_000L;
	
	@Override
	protected long[] getPossibleTickSizes() {
		return new long[] {
				NANO,
				2*NANO,
				5*NANO,
				10*NANO,
				20*NANO,
				25*NANO,
				50*NANO,
				
				100*NANO,
				200*NANO,
				250*NANO,
				500*NANO,
				
				MICRO,
				2*MICRO,
				5*MICRO,
				10*MICRO,
				20*MICRO,
				25*MICRO,
				50*MICRO,
				
				100*MICRO,
				200*MICRO,
				250*MICRO,
				500*MICRO,
				
				MILLI,
				2*MILLI,
				5*MILLI,
				10*MILLI,
				20*MILLI,
				25*MILLI,
				50*MILLI,
				
				100*MILLI,
				200*MILLI,
				250*MILLI,
				500*MILLI,
				
				SECOND,
				2*SECOND,
				5*SECOND,
				10*SECOND,
				20*SECOND,
				30*SECOND,
				
				MINUTE,
				2*MINUTE,
				5*MINUTE,
				10*MINUTE,
				20*MINUTE,
				30*MINUTE,
				
				HOUR,
				2*HOUR,
				5*HOUR,
				10*HOUR,
				
				DAY,
				2*DAY,
				10*DAY,
				20*DAY,
				50*DAY,
				100*DAY,
				200*DAY,
				500*DAY
		};
	}	
	
	/**
	 * The unit depends on the tick size, not on the value, so every label for one tick size shares
	 * one unit; e.g. tick size 5*MILLI gives MILLI, so 2_000_000_000 ns is labeled 2000 with the
	 * milliseconds suffix.
	 */
	private long getScaleForTickSize(long tickSize) {
		if (tickSize >= DAY){
			return DAY;
		} else if (tickSize >= HOUR){
			return HOUR;
		} else if (tickSize >= MINUTE){
			return MINUTE;
		} else if (tickSize >= SECOND){
			return SECOND;
		} else if (tickSize >= MILLI){
			return MILLI;
		} else if (tickSize >= MICRO){
			return MICRO;
		} else {
			return NANO;
		}
	}
	
	/**
	 * scale is expected to be one of the seven unit constants, as getScaleForTickSize returns.
	 * With assertions disabled, any other value gets the nanoseconds suffix.
	 */
	private String withSuffix(long scaledValue, long scale) {
		String suffix;
		
		if (scale == DAY){
			suffix = I18n.__("Unit|days", "d");
		} else if (scale == HOUR){
			suffix = I18n.__("Unit|hours", "h");
		} else if (scale == MINUTE){
			suffix = I18n.__("Unit|minutes", "m");
		} else if (scale == SECOND){
			suffix = I18n.__("Unit|seconds", "s");
		} else if (scale == MILLI){
			suffix = I18n.__("Unit|milliseconds", "ms");
		} else if (scale == MICRO){
			suffix = I18n.__("Unit|microseconds", "µs");
		} else {
			assert(scale == NANO);
			suffix = I18n.__("Unit|nanoseconds", "ns");
		}
		
		return DataFormatter.getUnitText(scaledValue, suffix);
	}
	
	@Override
	public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
		return 5;
	}

	@Override
	public String getTickLabel(long tickValue, long tickSize, long min, long max) {
		long scale = getScaleForTickSize(tickSize);
		// Integer division drops any remainder, e.g. 1_500_000_000 ns with scale SECOND is labeled
		// 1.
		long scaled = tickValue / scale;
		return withSuffix(scaled, scale);
	}
	
	@Override
    public String getExportUnit() {
    	return I18n.___2("seconds");
    }
	
	/**
	 * Multiplying nanoseconds by 1e-9 yields seconds, which matches getExportUnit.
	 */
	@Override
	public double getScale() {
		return 1e-9;
	}
}
