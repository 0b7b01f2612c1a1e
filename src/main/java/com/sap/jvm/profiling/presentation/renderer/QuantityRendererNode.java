package com.sap.jvm.profiling.presentation.renderer;

/**
 * Supplies a quantity plus the axis labels and tick spacing used to draw it.
 */
public interface QuantityRendererNode {

	long getQuantity();

	String getAnnotationOfAxis(long value);

	/**
	 * Returns the tick size (i.e. the difference between two major ticks)
	 * the axis should have.
	 *
	 * @param startOfAxis The value of the beginning of the axis
	 * @param endOfAxis The value of the end of the axis
	 * @param tickCount The tick count the renderer might want to display
	 * @return the size between two tick marks
	 */
	long getTickSize(long startOfAxis, long endOfAxis, long tickCount);

}
