package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.File;
import java.io.IOException;

/**
 * Works on an HPROF dump snapshot. exportToHprofFile takes the input dump as well as the output
 * file, so the input dump must still be readable when exporting. createAllocationSnapshot fills
 * the rootSnapshot the caller supplies and returns nothing, so the caller keeps and owns that
 * instance. Both long-running calls report progress through the given ProgressReporter.
 */
public interface HprofDumpSnapshotController extends SnapshotController<HprofDumpSnapshot> {

    /**
     * Creates a HPROF dump file from the {@link HprofDumpSnapshot}.
     * 
     * @param dumpInput
     *            the original HPROF dump
     * @param dumpOutput
     *            the output HPROF dump
     * @param progressReporter
     *            progress reporter to provide feedback to the user
     * @throws IOException
     *             on errors accessing the snapshot
     */
    void exportToHprofFile(File dumpInput, File dumpOutput, ProgressReporter progressReporter) throws IOException;

    /**
     * Returns a {@code MatController} for this {@code HprofDumpSnapshotController}.
     * 
     * @return a {@code MatController} for this {@code HprofDumpSnapshotController}
     * @throws IOException
     *             if an error occurs while retrieving the data
     */
    MatController getMatController() throws IOException;

    /**
     * Creates an {@link AllocationSnapshot} from this {@link HprofDumpSnapshot}.
     * 
     * @param objectIdsToInspect
     *            the ids of objects to inspect
     * @param rootSnapshot
     *            the client side snapshot instance to be filled
     * @param filterDescription
     *            the filter description of the snapshot
     * @param progressReporter
     *            progress reporter to provide feedback to the user
     * @throws IOException
     *             on errors accessing the snapshot
     */
    void createAllocationSnapshot(IdHashSet objectIdsToInspect, AllocationSnapshot rootSnapshot, String filterDescription, ProgressReporter progressReporter) throws IOException;
}
