/*
 * Table view of allocations by array length that supports all called-side drill-downs through
 * CalledAllocationController.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ArrayLengthStatisticController extends TableResourceController, CalledAllocationController<ArrayLengthStatisticController> {

}
