package com.sap.jvm.profiling.ui.graph.axes;

/**
 * allows AxisCaptionProvider to provide real Label dimensions for metaformated
 * texts
 * 
 */
public interface AxisLabelDimensionProvider {

	/**
	 * Returns size of label in pixels for given value, scale_step. The final
	 * autoscaled axis has the values: first, last, roundDown(min),
	 * roundUp(max), roundated(scalestep); with respect of provideScaleUnitCaption
	 * 
	 * @param value
	 * @param scaleStep
	 * @param min
	 *            first value of drawn labels
	 * @param max
	 *            greates value of drawn labels
	 * @return size of the label in pixels
	 */
	public int getLabelSize(double value, double scaleStep, double min, double max);
}
