/*
 * Controller for report models that hands out a child report controller for a ResourceName, and
 * that lookup may throw IOException.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public interface ReportResourceController extends ResourceController<TypedReportModel>  {

  public ResourceController<TypedReportModel> getResourceController(ResourceName resourceName) throws IOException;

}
