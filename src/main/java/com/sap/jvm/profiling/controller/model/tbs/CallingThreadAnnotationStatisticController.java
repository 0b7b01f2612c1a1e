/*
 * Table view in the Calling family that also reports its slot, a key and a description; filter
 * calls return this type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingThreadAnnotationStatisticController extends TableResourceController, CallingPerformanceController<TypedTableModel, CallingThreadAnnotationStatisticController> {
	
	int getSlot();
	
	String getKey();
	
	String getDescription();

}
