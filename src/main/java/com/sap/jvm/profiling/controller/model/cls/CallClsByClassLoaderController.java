package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;

/*
 * Return controller for allocations call relation
 */
public interface CallClsByClassLoaderController<T extends ResourceController> extends
		ClsBaseController<T>, TableResourceController {

	/**
	 * @return Class loader statistic windows' controller
	 */
	ClsBaseController asClassLoaderStatistic() throws IOException;

	/**
	 * @return Class loader statistic controller
	 */
	ClsBaseController getSelectedClassLoaderStatisticController() throws IOException;

	// ////////////////////////////////////////////////////////////////////////////
	// filters

	/**
	 * @return allocation view filtered by allocated class
	 */
	ClsBaseController filterByAllocatedClass(ClassFilter[] classFilter)
			throws IOException;

}
