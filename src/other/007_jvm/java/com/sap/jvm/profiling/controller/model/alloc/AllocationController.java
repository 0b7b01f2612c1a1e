package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Base interface of the allocation resource controllers.
 * 
 */
public interface AllocationController<T extends ResourceController> {
	
	/**
	 * @return |  returns true if any element of this controller is selected
	 */
	public boolean isAnySelected();
	
	/**
	 * @return | returns true if this controller has an array length statistic (under)
	 * 			 
	 */
	boolean canGetArrayLengthStatistic();

}
