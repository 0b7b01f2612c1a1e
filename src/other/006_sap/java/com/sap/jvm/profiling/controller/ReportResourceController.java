/*
 * Resource controller over a typed report model that can look up another resource controller by
 * module name, which may throw an IOException.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public interface ReportResourceController extends ResourceController<TypedReportModel> {

  public ResourceController getResourceController(ResourceName moduleName) throws IOException;
  
}
