/*
 * Class table for a class loader that opens a class statistic, either for the selection or as a
 * whole.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;

import java.io.IOException;

/*
 * Return controller for allocations call relation
 */
public interface CallClassesOfClassLoaderController<T extends ResourceController> extends
		ClsBaseController<T>, TableResourceController {

	/**
	 * Returns the raw ClsBaseController type and may throw IOException.
	 */
	ClsBaseController getSelectedClassStatisticController() throws IOException;

	ClsBaseController asClassStatistic() throws IOException;

}
