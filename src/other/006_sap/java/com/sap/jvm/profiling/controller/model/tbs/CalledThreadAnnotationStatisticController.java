package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for the statistic by thread annotation for one annotation slot
 */
public interface CalledThreadAnnotationStatisticController extends  TableResourceController,
		CalledPerformanceController<CalledThreadAnnotationStatisticController> {
	
	/**
	 * The annotation slot this table covers, the same int the annotation getters take.
	 */
	public int getSlot();
	
	public String getKey();
	
	public String getDescription();
}
