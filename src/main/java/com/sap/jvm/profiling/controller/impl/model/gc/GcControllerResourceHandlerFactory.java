/*
 * Registers, when constructed, which controller class is built for each GC request element, so
 * that a resource name ending in that element resolves to the paired class.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

public final class GcControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

  public GcControllerResourceHandlerFactory() {
    add(new Elements.CreateGcValueStatisticController(), GcValueStatisticControllerImpl.class);
    add(new Elements.CreateGcReportController(), GcReportControllerImpl.class);
    // Both report elements share one implementation class.
    add(new Elements.CreateGcConfigurationReportController(), GcReportControllerImpl.class);
    add(new Elements.CreateGcEventValueStatisticController(), GcEventValueStatisticControllerImpl.class);
    add(new Elements.CreateTimeSeriesController(), GcTimeSeriesControllerImpl.class);
  }
}
