package com.sap.jvm.profiling.presentation.typed;

/**
 * Marker interface that indicates whether
 * the given renderer shows quantities such as elapsed-time,
 * allocated-bytes, etc.
 * <p>
 * The model renderer supports programmatic access to 
 * the axis model by 
 * implementing this marker interface. 
 * The axis model can then be used to obtain
 * quantity, formatter, scale and
 * axis information of the column.
 */
public interface QuantityRenderer {
	/**
	 * Gives access to the quantity, formatter, scale and axis of the renderer's column.
	 */
	public AxisModel getAxisModel();
}
