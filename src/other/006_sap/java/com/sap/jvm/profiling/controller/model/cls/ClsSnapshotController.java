/*
 * Controller for one ClsSnapshot that opens statistic views over it: one over all values, and one
 * each for the perm, old and young generation. Opening any of these views may fail with
 * IOException, so callers must handle it for each getter separately.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

public interface ClsSnapshotController extends SnapshotController<ClsSnapshot> {

    ClsValueStatisticController getClassStatisticController() throws IOException;
    ClsByPermGenerationController getPermGenClassStatisticController() throws IOException;
    ClsByOldGenerationController getOldGenClassStatisticController() throws IOException;
    ClsByYoungGenerationController getYoungGenClassStatisticController() throws IOException;

}
