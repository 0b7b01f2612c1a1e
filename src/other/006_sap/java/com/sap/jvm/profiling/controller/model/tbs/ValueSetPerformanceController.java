/*
 * Exposes column type specs and a display column index, and getForOtherColumn(int) returns another
 * controller with the same T.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.ColumnTypeSpec;

public interface ValueSetPerformanceController<T extends ResourceController> {
	ColumnTypeSpec[] getColumnTypeSpecs();
	
	int getDisplayColumnIndex();
	
	ValueSetPerformanceController<T> getForOtherColumn(int index);
}
