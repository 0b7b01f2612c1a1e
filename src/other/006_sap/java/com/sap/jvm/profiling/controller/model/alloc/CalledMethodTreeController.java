/*
 * Called-side method tree that implements RootSensitiveController and supports all called-side
 * drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodTreeController extends TreeResourceController, RootSensitiveController, CalledAllocationController<CalledMethodTreeController> {

}
