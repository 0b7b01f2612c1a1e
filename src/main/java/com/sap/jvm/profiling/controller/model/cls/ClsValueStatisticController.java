package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;

/*
 * Return controller for cls call relation
 */
public interface ClsValueStatisticController<T extends ResourceController> extends
		CallClsByClassLoaderController<T> {

}
