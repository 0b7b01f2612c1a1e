/*
 * A snapshot controller for HPROF dump snapshots, presented through TypedModel. It adds export to
 * an HPROF file, access to a MatController, and creation of an allocation snapshot from a set of
 * references.
 */
package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.File;
import java.io.IOException;

public interface HprofDumpSnapshotController  extends SnapshotController<HprofDumpSnapshot, TypedModel> {
    public void exportToHprofFile(File input, File output, ProgressReporter progress) throws IOException;
    public MatController<TypedModel> getMatController() throws IOException;
    /**
     * Takes the references as an IdHashSet, together with a parent allocation controller, an id
     * and a progress reporter. Like the other two methods, it may throw IOException.
     */
    public AllocationSnapshot createAllocationSnapshot(IdHashSet references, AllocationSnapshotController parent, String id, ProgressReporter progress) throws IOException;
}
