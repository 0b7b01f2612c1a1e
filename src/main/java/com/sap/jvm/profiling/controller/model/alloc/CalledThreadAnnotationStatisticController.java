/*
 * Table of called thread annotation statistics for one slot. It reports the slot number, key and
 * description, and its chained calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledThreadAnnotationStatisticController extends TableResourceController,
		CalledAllocationController<TypedTableModel, CalledThreadAnnotationStatisticController> {
	int getSlot();
	String getKey();
	String getDescription();
}
