/*
 * Common queries shared by the called and calling allocation controllers; the type parameter T is
 * bound to ResourceController but is not used by these three members.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;

public interface AllocationController<T extends ResourceController> {

	boolean isAnySelected();

	boolean canGetArrayLengthStatistic();

	boolean hasHeartBeat();

}
