/*
 * A snapshot controller over a ClsSnapshot that hands out four class statistic controllers: one
 * value statistic, and one each for the perm, old and young generations; creating any of them may
 * throw IOException.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

public interface ClsSnapshotController extends SnapshotController<ClsSnapshot> {

    ClsValueStatisticController getClassStatisticValueStatisticController() throws IOException;

    ClsByPermGenerationController getClassStatisticValue4PermGenController() throws IOException;

    ClsByOldGenerationController getClassStatisticValue4OldGenController() throws IOException;

    ClsByYoungGenerationController getClassStatisticValue4YoungGenController() throws IOException;
}
