package com.sap.jvm.profiling.ui.workbench.mat;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListener;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofAddonsIdReader;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray48;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

public class HprofUtils {

    /**
     * Finds the HprofDumpSnapshotController for a given snapshot.
     * 
     * As the snapshot is not enough to find it directly we try find out which configuration created it,
     * and then find the hprof dump.
     * 
     * @param matSnapshot     The MAT snapshot to find a HprofDumpSnapshotController for 
     * @return The controller
     * @throws IOException    If the snapshot cannot be found
     */
    public static HprofDumpSnapshotController getController(ISnapshot matSnapshot) throws IOException {
        // The heap dump is matched to a session by checking whether its path lies under that
        // configuration's temp directory; if several match, the last one wins.
        String heapPath = matSnapshot.getSnapshotInfo().getPath();

        Controller controller = null;
        for (ProfilingSession session : ProfilingSessionManager.get().getAllSessions()) {
            Configuration configuration = ProfilingSessionManager.get().getProfilingConfiguration(session);
            File dir = ProfilingRuntime.getRuntime().getConfigurationTempDir(configuration);
            if (heapPath.startsWith(dir.toString())) {
                controller = configuration.getController();
            }
        }

        if (controller == null) {
            throw new IOException(I18n._s("No profiling run is associated to the heap dump"));
        }

        SnapshotStore<HprofDumpSnapshot> store = controller.getModelController().getHprofDumpModel()
                .getSnapshotStore();

        // The dump's parent directory is named "heap-dump-<n>". For example, "heap-dump-1500"
        // gives 1500, which must equal the read-event count of a dump's start bookmark. A
        // non-numeric suffix makes parseLong throw NumberFormatException.
        String heapDumpDir = new File(heapPath).getParentFile().getName();
        if (!heapDumpDir.startsWith("heap-dump-")) {
            throw new IOException(I18n._s("No valid profiling run is associated to the heap dump"));
        }
        long heapId = Long.parseLong(heapDumpDir.substring("heap-dump-".length()));

        HprofDumpSnapshot hprofSnapshot = null;
        for (int i = 0; i < store.size(); i++) {
            if (store.get(i).getStartBookmark().getNrOfReadEvents() == heapId) {
                // At most one dump is expected per bookmark.
                assert hprofSnapshot == null;
                hprofSnapshot = store.get(i);
            }
        }

        HprofDumpSnapshotController hprofControlller = null;
        for (SnapshotController<?, ?> resourceController : controller.getSnapshotResourceController()) {
            if (resourceController.getSnapshot() == hprofSnapshot) {
                assert hprofControlller == null;
                hprofControlller = (HprofDumpSnapshotController) resourceController;
            }
        }

        // Also reached when the directory number matched no dump controller of this run.
        if (hprofControlller == null) {
            throw new IOException(I18n._s("No valid profiling run is found for the heap dump"));
        }
        return hprofControlller;
    }
    
    /**
     * Finds the matching AllocationSnapshots for a given snapshot controller
     * 
     * @param controller    The controller to find the matching AllocationSnapshots
     * @return The matched AllocationSnapshots, or an empty list if none were found.
     */
    public static List<AllocationSnapshot> getAssociatedAllocationSnapshots(HprofDumpSnapshotController controller) {
        ModelController modelCtrl = controller.getController().getModelController();

        SnapshotStore<AllocationSnapshot> store = modelCtrl.getAllocationModel().getSnapshotStore();

        long endTime = controller.getSnapshot().getEndCollectionTimeStamp();

        //find all valid allocation snapshots
        ArrayList<AllocationSnapshot> result = new ArrayList<AllocationSnapshot>();
        // Same criteria as the allocation selection dialog: traced with object ids, and started no
        // later than the dump's end.
        for (int i = 0; i < store.size(); i++) {
            AllocationSnapshot snapshot = store.get(i);
            if (snapshot.getTraceConfiguration().getType() == AllocationTraceType.WITH_OBJECT_IDS
                    && snapshot.getStartCollectionTimeStamp() <= endTime) {
                result.add(snapshot);
            }
        }
        return result;
    }
    
    /**
     * Connects a progress listener from MAT with a progress reporter from the plugin
     * 
     * @param reporter    The progress reporter to connect
     * @param listener    The progress listener to connect
     */
    public static void registerProgressReporterAtProgressListener(ProgressReporter reporter,
            final IProgressListener listener) {

        reporter.addListener(new ProgressReporterListener() {
            // -1 means beginTask has not been called yet; the first report starts the task.
            int lastWork = -1;

            @Override
            public boolean shouldCancel() {
                return listener.isCanceled();
            }

            @Override
            public boolean report(ProgressReporter progReporter) {
                if (lastWork < 0) {
                    listener.beginTask(progReporter.getActualMessage(),
                            (int) (progReporter.getMaximumWork() >> 10));
                    lastWork = 0;
                }

                int newWork = (int) (progReporter.getActualWork() >> 10);
                // MAT expects increments, so only the delta since the last report is passed.
                listener.worked(newWork - lastWork);
                lastWork = newWork;
                // Returning false asks the reporter to stop.
                return !listener.isCanceled();
            }

            @Override
            public void notifyFinished(ProgressReporter progReporter) {
                listener.done();
            }
        });
    }

    /**
     * Retrieve the HprofAddonsIdReader for a snapshot
     * 
     * @param matSnapshot  The snapshot to get the reader for
     * @param listener     The progress listener to show progress for
     * @return The reader if found, but not <code>null</code>
     * @throws IOException If no reader is found
     */
    public static HprofAddonsIdReader getIdReader(ISnapshot matSnapshot, IProgressListener listener)
            throws IOException {
        String base = matSnapshot.getSnapshotInfo().getPath();
        // The addons file sits beside the dump with ".hprof" swapped for ".addons", e.g.
        // "dump.hprof" gives "dump.addons". The suffix is cut by length, not checked.
        File addonsPath = new File(base.substring(0, base.length() - ".hprof".length()) + ".addons");
        if (!addonsPath.exists()) {
            throw new IOException(I18n._s("No addons file containing ids was found"));
        }

        ProgressReporter reporter = new ProgressReporter();
        HprofUtils.registerProgressReporterAtProgressListener(reporter, listener);
        final HprofAddonsIdReader idReader;
        // The reporter is finished even if reading fails, so the listener always gets done().
        try {
            idReader = new HprofAddonsIdReader(addonsPath, reporter);
        } finally {
            reporter.finish();
        }
        return idReader;
    }

    /**
     * Retrieves the IDs for the given objects
     *  
     * @param idReader     The reader to be used to parse IDs from the JVM
     * @param matSnapshot  The snapshot to get the ids for
     * @param objects      The objects for which to retrieve the IDs
     * @return The set of IDs
     * @throws SnapshotException If an object cannot be mapped to its address
     */
    public static IdHashSet getIdsOfObjects(HprofAddonsIdReader idReader, ISnapshot matSnapshot,
            IHeapObjectArgument objects) throws SnapshotException {

        // The first pass counts the objects with a known JVM id and finds their range; an id of 0
        // means none is known, and such objects are skipped in both passes.
        int nrOfIds = 0;
        long minId = Long.MAX_VALUE;
        long maxId = Long.MIN_VALUE;
        for(int[] ids : objects) {
            for(int id : ids) {
                long objAddr = matSnapshot.mapIdToAddress(id);
                long jvmId = idReader.getIdForAddress(objAddr);
                if (jvmId != 0) {
                    nrOfIds++;
                    minId = Math.min ( jvmId, minId);
                    maxId = Math.max ( jvmId, maxId);
                }
            }
        }
        
        // Ids are stored as offsets from minId. For example, ids 1000 to 5000 give offsets 0 to
        // 4000, which fit 32 bits; wider ranges use 48-bit storage. With no ids, maxId - minId
        // wraps to 1, so the 32-bit branch is taken with an empty array.
        if ((maxId - minId) < (1l << 32)) {
            SplitArray32 ids = new SplitArray32(nrOfIds);
            
            nrOfIds = 0;
            for(int[] ms : objects) {
                for(int id : ms) {
                    long objAddr = matSnapshot.mapIdToAddress(id);
                    long jvmId = idReader.getIdForAddress(objAddr);
                    if (jvmId != 0) {
                        // The cast keeps the low 32 bits of the offset.
                        ids.set(nrOfIds, (int)(jvmId -  minId));
                        nrOfIds++;
                    }
                }
            }
            // Both passes must skip the same objects, or the array size and fill count differ.
            assert nrOfIds == ids.size();
            return new IdHashSet(ids, minId, maxId);
        }else{
            SplitArray48 ids = new SplitArray48(nrOfIds);
            
            nrOfIds = 0;
            for(int[] ms : objects) {
                for(int id : ms) {
                    long objAddr = matSnapshot.mapIdToAddress(id);
                    long jvmId = idReader.getIdForAddress(objAddr);
                    if (jvmId != 0) {
                        ids.set(nrOfIds, jvmId -  minId);
                        nrOfIds++;
                    }
                }
            }
            assert nrOfIds == ids.size();
            return new IdHashSet(ids, minId, maxId);
        }
    }
}
