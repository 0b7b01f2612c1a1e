package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Base implementation of an axes caption provider
 * implementing some default behavior while creating simple
 * values from double values.
 * The axis title is empty by default.
 */
public class AxisCaptionProviderBase implements LineGraphAxisCaptionProvider {

	/**
	 * Ignores step, min and max. String.valueOf always writes a decimal part, so 5 shows as "5.0".
	 */
	public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
		return String.valueOf(value);
	}
	
	public String provideAxisTitle(double min, double max) {
		return "";
	}

}
