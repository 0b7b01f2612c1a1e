/*
 * Resource controller that exposes an HprofDumpSnapshotController through its single getter.
 */
package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.ResourceController;

public interface MatController extends ResourceController {

    HprofDumpSnapshotController getSnapshotController();

}
