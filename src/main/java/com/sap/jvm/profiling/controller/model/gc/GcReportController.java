/*
 * A report resource controller that also serves the GC contract, with T bound to itself.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.ReportResourceController;

public interface GcReportController extends ReportResourceController, GcController<GcReportController>
{

}
