/*
 * Labels axis values in microseconds as elapsed clock text: hours, then two-digit minutes and
 * seconds, plus three-digit millisecond and microsecond fields when the tick size is below one
 * second or one millisecond. getTickLabel handles the sign and picks a unit from the tick size
 * with getScaleForTickSize. withSuffix splits the scaled value into fields, and the getHHMMSS
 * helpers join them with locale-aware number formats. getScale converts microseconds to seconds
 * for export.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.I18n;

import java.text.NumberFormat;

/**
 * An implementation of the {@link AxisModel} for micro second time stamps. It formats them in a human readable manner 
 * using hours, minutes, seconds, millis and micros displayed, as required, like 0:01:24.283.678 for 
 * 01m 24s 283ms 678us or 2:00:00 for 2h.
 * 
 */
public class TimeStampAxisModel extends AbstractAxisModel {

	/**
	 * constant value of 1 microsecond.
	 */
    private static final long MICRO = 1;
    /**
	 * constant value of 1 millisecond in micro seconds.
	 */
    private static final long MILLI = 1000;
    /**
	 * constant value of 1 second in micro seconds.
	 */
    private static final long SECOND = 1_000_000;
    /**
	 * constant value of 1 minute in micro seconds.
	 */
    private static final long MINUTE = 60_000_000;
    /**
	 * constant value of 1 hour in micro seconds.
	 */
    private static final long HOUR = 3_600_000_000l;
    
    /**
     * getMajorTickSize walks this list from the start and takes the first size for which the
     * allowed tick count times the size covers the value range.
     */
    @Override
	protected long[] getPossibleTickSizes() {
		return new long[] {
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
				20*HOUR,
				50*HOUR,
				100*HOUR,
				200*HOUR,
				500*HOUR,
				1000*HOUR,
				2000*HOUR,
				5000*HOUR,
				10000*HOUR,
				20000*HOUR,
				50000*HOUR,
				100000*HOUR,
				200000*HOUR,
				500000*HOUR,
				
				100000*HOUR
		};
	}	
	
	/**
	 * The tick size decides how many fields appear; e.g. a 250 ms tick gives MILLI and labels with
	 * a millisecond field, while a 30 s tick gives SECOND and labels end at seconds.
	 */
	private long getScaleForTickSize(long tickSize) {
		if (tickSize >= HOUR){
			return HOUR;
		} else if (tickSize >= MINUTE){
			return MINUTE;
		} else if (tickSize >= SECOND){
			return SECOND;
		} else if (tickSize >= MILLI){
			return MILLI;
		} else {
			return MICRO;
		}
	}

	/**
	 * Splits the value by repeated modulo and division, smallest field first. E.g. scale MILLI and
	 * 84283 gives 283 ms, 24 s, 1 min and 0 h, rendered like 0:01:24.283.
	 */
	private String withSuffix(long scaledValue, long scale) {
		if (scale == HOUR) {
			return getHHMMSS(scaledValue, 0, 0);
		} else if (scale == MINUTE) {
			long minutes = scaledValue % 60;
			long hours = scaledValue / 60;
			return getHHMMSS(hours, minutes, 0);			
		} else if (scale == SECOND){
			long seconds = scaledValue % 60;
			scaledValue = scaledValue / 60;			
			long minutes = scaledValue % 60;
			scaledValue = scaledValue / 60;
			long hours = scaledValue;			
			return getHHMMSS(hours, minutes, seconds);			
		}		

		if (scale == MILLI){
			long millis = scaledValue % 1000;
			scaledValue = scaledValue / 1000;
			long seconds = scaledValue % 60;
			scaledValue = scaledValue / 60;
			long minutes = scaledValue % 60;
			scaledValue = scaledValue / 60;
			long hours = scaledValue;
			return getHHMMSSmmm(hours, minutes, seconds, millis);			
		} else {
			// Microsecond branch, e.g. 84_283_678 gives 678 µs, 283 ms, 24 s, 1 min and 0 h.
			long micro = scaledValue % 1000;
			scaledValue = scaledValue / 1000;
			long millis = scaledValue % 1000;
			scaledValue = scaledValue / 1000;			
			long seconds = scaledValue % 60;
			scaledValue = scaledValue / 60;
			long minutes = scaledValue % 60;
			scaledValue = scaledValue / 60;
			long hours = scaledValue;			
			return getHHMMSSmmmuuu(hours, minutes, seconds, millis, micro);			
		}					
	}
	
	/**
	 * Hours are not bounded, so they use the locale's default format. Minutes and seconds, kept
	 * below 60 by the callers' modulo, are shown as exactly two digits, so the HOUR case prints 00
	 * for both.
	 */
	private String getHHMMSS(long hh, long mm, long ss) {
		StringBuilder result = new StringBuilder();
		NumberFormat format = NumberFormat.getInstance(I18n.getLocale());
		result.append(format.format(hh));
		// These limits are set only after the hours are appended, so the hours stay unpadded.
		format.setMinimumIntegerDigits(2);
		format.setMaximumIntegerDigits(2);
		result.append(':');				
		result.append(format.format(mm));
		result.append(':');
		result.append(format.format(ss));
				
		return result.toString();
	}
	
	private String getHHMMSSmmm(long hh, long mm, long ss, long mmm) {
		NumberFormat format = NumberFormat.getInstance(I18n.getLocale());
		// Fixed three digits, so 5 ms prints as 005 after the dot.
		format.setMinimumIntegerDigits(3);
		format.setMaximumIntegerDigits(3);
		String result = getHHMMSS(hh, mm, ss);		
		result += "." + format.format(mmm);		
		return result;
	}
	
	private String getHHMMSSmmmuuu(long hh, long mm, long ss, long mmm, long uuu) {
		NumberFormat format = NumberFormat.getInstance(I18n.getLocale());
		format.setMinimumIntegerDigits(3);
		format.setMaximumIntegerDigits(3);
		String result = getHHMMSSmmm(hh, mm, ss, mmm);		
		result += "." + format.format(uuu);		
		return result;
	}	

	@Override
	public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
		return 5; 
	}

	@Override
	public String getTickLabel(long tickValue, long tickSize, long min, long max) {
		// Negative values are labeled by their magnitude with a leading minus. Clamping to
		// -Long.MAX_VALUE first avoids negating Long.MIN_VALUE, which would stay negative and
		// recurse without end.
		if (tickValue < 0) {
			return "-" + getTickLabel(-Math.max(tickValue, -Long.MAX_VALUE), tickSize, min, max);
		}
		long scale = getScaleForTickSize(tickSize);
		// Integer division drops sub-unit remainders, e.g. 1_999_999 µs with scale SECOND gives 1
		// second.
		long scaled = tickValue / scale;
		return withSuffix(scaled, scale);
	}
	
	@Override
    public String getExportUnit() {
    	return I18n.___2("seconds");
    }
	
	/**
	 * Multiplying microseconds by 1e-6 yields seconds, which matches getExportUnit.
	 */
	@Override
	public double getScale() {
		return 1e-6;
	}
}
