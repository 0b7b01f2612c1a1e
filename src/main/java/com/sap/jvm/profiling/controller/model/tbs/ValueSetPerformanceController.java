package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.ColumnTypeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

/**
 * Core interface for handling the value sets of a statistic.
 * 
 */
public interface ValueSetPerformanceController<T extends TypedModel, R extends ResourceController<T>> {

	/**
	 * Returns the column type specs of the value sets.
	 * 
	 * @return the column type specs of the value sets
	 */
	public ColumnTypeSpec[] getColumnTypeSpecs();

	/**
	 * Returns the display column index.
	 * 
	 * @return the display column index
	 */
	public int getDisplayColumnIndex();

	/**
	 * Returns the controller for the specified column.
	 * 
	 * @param column the column
	 * @return the controller for the specified column
	 */
	public ValueSetPerformanceController<T, R> getForOtherColumn(int column);
}
