/*
 * Default line-graph caption provider: each scale caption is String.valueOf of the value, and the
 * axis title is empty.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public class AxisCaptionProviderBase implements LineGraphAxisCaptionProvider {

	@Override
	public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
		return String.valueOf(value);
	}

	@Override
	public String provideAxisTitle(double min, double max) {
		return "";
	}

}
