package com.sap.jvm.profiling.ui.graph;

/**
 * The idea is to trap value-ranges on the axis. For example if you try to move the geometry beyond the left axis, the
 * start of the x-axis will be adapted - like an implicit "keep x-axis at zero position".
 *
 */
public interface LineGraphMoveAdapter {

	/**
	 *
	 * @param actualTransMinVisible the currently visible start-transaction on the x-axis
	 * @param actualTransMaxVisible the currently visible end-transaction on the x-axis
	 * @param nextTransStep the amount of transaction to move
	 */
	public double moveHorizontal(double actualTransMinVisible,
			double actualTransMaxVisible, double nextTransStep);

	/**
	 *
	 * @param actualMinVisible the actually visible minimum
	 * @param actualMaxVisible the actually visible maximum
	 * @param nextStep the next amount to move on the y-axis by.
	 */
	public double moveVertical(double actualMinVisible, double actualMaxVisible,double nextStep);
}
