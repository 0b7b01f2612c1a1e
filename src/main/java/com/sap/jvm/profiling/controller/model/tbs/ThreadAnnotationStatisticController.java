package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Core interface for thread annotation-based statistic controllers.
 * 
 */
public interface ThreadAnnotationStatisticController extends TableResourceController,
    CalledPerformanceController<TypedTableModel, ThreadAnnotationStatisticController> {

	/**
	 * Returns the associated slot.
	 * 
	 * @return the associated slot
	 */
	public int getSlot();

	/**
	 * Returns the associated key.
	 * 
	 * @return the associated key
	 */
	public String getKey();

	/**
	 * Returns the description.
	 * 
	 * @return the description
	 */
	public String getDescription();
}
