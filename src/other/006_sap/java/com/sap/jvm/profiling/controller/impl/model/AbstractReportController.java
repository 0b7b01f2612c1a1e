/*
 * Base for report controllers: it passes its source resource name and progress reporter to the
 * typed-controller superclass, and resolves child resource controllers relative to its own
 * resource name.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * @see AbstractTimeSeriesController
 */
public abstract class AbstractReportController extends
		AbstractTypedController<TypedReportModel> implements
		ReportResourceController {

	protected AbstractReportController(ResourceName sourceResourceName,
			ProgressReporter reporter) throws IOException {
		super(sourceResourceName, reporter);
	}

	public ResourceController getResourceController(ResourceName name)
			throws IOException {
		// This controller's own resource name is passed as the parent, so the requested name is
		// resolved relative to this report.
		return ResourceControllerUtils.getResourceController(getResourceName(), name);
	}
}
