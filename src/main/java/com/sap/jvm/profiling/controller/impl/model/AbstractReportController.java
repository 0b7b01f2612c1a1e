/*
 * Base for controllers that present a typed report model. The constructor only passes the resource
 * name and progress reporter to the typed-controller superclass. getResourceController resolves
 * another resource name relative to this controller's own name through ResourceControllerUtils and
 * casts the result to a report-model controller.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * common base class for report controllers
 */
public abstract class AbstractReportController
    extends AbstractTypedController<TypedReportModel> implements
        ReportResourceController {

    protected AbstractReportController(
        ResourceName resourceName,
        ProgressReporter reporter) throws IOException {
        super(resourceName, reporter);
    }
    
    @Override
    public ResourceController<TypedReportModel> getResourceController(
        ResourceName resourceName) throws IOException {
        return (ResourceController<TypedReportModel>) ResourceControllerUtils.getResourceController(getResourceName(), resourceName);
    }

}
