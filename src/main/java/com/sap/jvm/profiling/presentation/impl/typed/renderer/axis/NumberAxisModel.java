package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.DataFormatter;

/**
 * An implementation of the {@link AxisModel} for large numbers. It formats them using an extra suffix, like 
 * "(in millions)" or "(in billions)".
 * 
 * 
 */
public final class NumberAxisModel extends DecimalAxisModel {

	/**
	 * Holds the suffixes in the order thousands, millions, billions. getTitleSuffixForScale
	 * indexes into it by position.
	 */
	private final String[] suffixes;
	
	/**
	 * Creates a new {@link NumberAxisModel} with given suffixes for large numbers. Eg.:
	 * 5.000.000 -> 5 (in millions)
	 * 5.000.000.000 -> 5 (in billions)
	 * 
	 */
	public NumberAxisModel(String thousands, String millions, String billions) {
		this.suffixes = new String[] {thousands, millions, billions};
	}

	/**
	 * Creates a new {@link NumberAxisModel} with default suffixes for large numbers. Eg.:
	 * 5.000.000 -> 5 (in millions)
	 * 5.000.000.000 -> 5 (in billions)
	 * 
	 */
	public NumberAxisModel() {
		this(" (in thousands)", " (in millions)", " (in billions)");
	}
	
	/**
	 * Only max decides the scale. A max of 3,999 stays unscaled, while 4,000 switches to
	 * thousands.
	 */
	private long getScale(long min, long max) {
		if (max < 4_000) {
		    return 1;
		} else if (max < 4_000_000) {
		    return 1_000;
		} else if (max < 4_000_000_000L) {
		    return 1_000_000;
		} else {
			return 1_000_000_000;
		}
	}
	
	/**
	 * Any scale other than 1, 1,000 or 1,000,000 gets the billions suffix.
	 */
	private String getTitleSuffixForScale(long scale) {
		String titleSuffix = "";
		if (scale == 1) {
			titleSuffix = "";
		} else if (scale == 1_000) {
			titleSuffix = suffixes[0];
		} else if (scale == 1_000_000) {
			titleSuffix = suffixes[1];
		} else {
			titleSuffix = suffixes[2];
		}
		return titleSuffix;
	}

	@Override
	public String getTickLabel(long tickValue, long tickSize, long min, long max) {
		long scale = getScale(min, max);  
		// Divides in floating point so fractions survive. 2,500 at scale 1,000 gives 2.5.
		return DataFormatter.getNumberText(1.0 * tickValue / scale, 3);  
	}	
	
	@Override  
	public String getCaptionSuffix(long min, long max) {
		long scale = getScale(min, max);
		String suffix = getTitleSuffixForScale(scale);
		// At scale 1 this returns a single space.
		return " " + suffix;
	}

	@Override
	public String getExportUnit() {
		return ""; 
	}
}
