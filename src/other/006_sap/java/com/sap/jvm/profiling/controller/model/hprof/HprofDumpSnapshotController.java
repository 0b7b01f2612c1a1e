/*
 * Controller for one HprofDumpSnapshot that can export a source file to an hprof target file, open
 * a MatController, or derive an AllocationSnapshot. The two long-running operations report to a
 * ProgressReporter. Every operation may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.File;
import java.io.IOException;

public interface HprofDumpSnapshotController extends SnapshotController<HprofDumpSnapshot> {

    void exportToHprofFile(File source, File target, ProgressReporter progressReporter) throws IOException;
    MatController getMatController()  throws IOException;
    /**
     * Builds a named AllocationSnapshot from the ids in the IdHashSet, working through the passed
     * allocation snapshot controller.
     */
    AllocationSnapshot createAllocationSnapshot(IdHashSet idHashSet, AllocationSnapshotController allocationSnapshotController, String name, ProgressReporter progressReporter) throws IOException;

}
