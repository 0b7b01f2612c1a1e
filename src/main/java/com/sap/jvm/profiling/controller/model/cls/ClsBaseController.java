package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;

/*
 * Base controller for cls call relation
 */
public interface ClsBaseController<T extends ResourceController> {

	/**
	 * Whether anything in this view is currently selected.
	 */
	boolean isAnySelected();

}
