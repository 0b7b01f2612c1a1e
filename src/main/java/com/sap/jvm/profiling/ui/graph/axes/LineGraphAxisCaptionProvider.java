package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Supplies labels and titles for LineGraphAxis. Captions may contain \n and are drawn line by line
 * on vertical axes. Blank captions or exceptions show as UNDEFINED VALUE in accessible texts.
 */
public interface LineGraphAxisCaptionProvider {

	/**
	 * provides the caption for a scale unit at the specified ordinate value
	 * pos.
	 * 
	 * @param pos
	 *            the ordinate value for which the caption is required
	 * @param scaleStepSize
	 *            the size of one raster step
	 * @param start_value
	 *            the currently visible minimum ordinate value
	 * @param end_value
	 *            the currently visible maximum ordinate value
	 * 
	 * @return the scale unit caption to be displayed int this context
	 */
	public String provideScaleUnitCaption(double pos, double scaleStepSize, double start_value,
			double end_value);

	/**
	 * provides a user defined caption for a specific axis
	 * 
	 * @param start_value
	 *            the currently visible minimum ordinate value
	 * @param end_value
	 *            the currently visible maximum ordinate value
	 * 
	 * @return the axis caption text user supplies.
	 */
	public String provideAxisTitle(double start_value, double end_value);

}
