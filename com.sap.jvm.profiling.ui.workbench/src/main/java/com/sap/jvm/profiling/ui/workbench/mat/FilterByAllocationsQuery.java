/*
 * Runs as a Memory Analyzer query that narrows the selected heap objects to those whose
 * allocations were recorded by the profiler. It finds the profiler's heap dump controller for the
 * open MAT snapshot. On the UI thread, it asks the user to pick an allocation snapshot, or a
 * resource under one, that recorded object ids. It then maps each selected object to its JVM id,
 * filters the chosen allocation resource by those ids, and keeps only the objects whose ids
 * remain. The allocName field carries the user's choice from the UI runnable back to the query
 * thread.
 */
package com.sap.jvm.profiling.ui.workbench.mat;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.hprof.HprofAddonsIdReader;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;
import com.sap.jvm.profiling.ui.widgets.dialogs.ViewFilter;
import com.sap.jvm.profiling.ui.widgets.dialogs.ViewSelectionDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@CommandName("Filter By Allocations")
@Name("Filter By Allocation")
@Help("Lets the user select an allocation statistic and filters out all objects not contained in that statistic.")
public class FilterByAllocationsQuery implements IQuery {

    @Argument
    public ISnapshot snapshot;

    @Argument
    public IHeapObjectArgument objects;

    private ResourceName allocName;

    @Override
    public IResult execute(IProgressListener listener) throws Exception {
        listener.subTask(I18n._s("Filtering by allocations ..."));
        final HprofDumpSnapshotController controller = HprofUtils.getController(this.snapshot);
        // syncExec blocks until the selection dialog closes, so allocName is already set when the
        // null check below reads it.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                allocName = selectAllocationResource(controller);
            }
        });
        // Null means either that no suitable allocation snapshot exists or that the user cancelled
        // the dialog; the query then ends without a result.
        if (this.allocName == null) {
            return null;
        }

        // The reader is built from the ".addons" file beside the ".hprof" file; if that file is
        // missing, an IOException ends the query.
        final HprofAddonsIdReader idReader = HprofUtils.getIdReader(this.snapshot, listener);
        // Holds the JVM ids of the selected objects, skipping objects whose id reads as 0.
        IdHashSet snapshotIdSet = HprofUtils.getIdsOfObjects(idReader, this.snapshot, this.objects);

        ProgressReporter reporter = new ProgressReporter();
        // Forwards the reporter's progress to MAT, with work units scaled down by 1024 to fit the
        // listener's int counts.
        HprofUtils.registerProgressReporterAtProgressListener(reporter, listener);


        IdHashSet idSet = null;
        try {
            // Derives a resource name that filters the chosen allocation resource down to the ids
            // in snapshotIdSet, then collects the ids that pass the filter.
            idSet = IdHashSet.fromAllocations(this.allocName.addElement(new FilterAllocationById(snapshotIdSet)), reporter);
        } finally {
            // Runs in finally so the MAT listener gets done() even if filtering throws.
            reporter.finish();
            snapshotIdSet = null;
        }

        if (idSet == null) {
            return null;
        }

        // The first pass only counts the matches, so the result array can be sized exactly; the
        // second pass repeats the same lookups to fill it.
        int nrOfIds = 0;
        for (int[] ids : this.objects) {
            for (int id : ids) {
                long objAddr = this.snapshot.mapIdToAddress(id);
                long jvmId = idReader.getIdForAddress(objAddr);
                if (idSet.contains(jvmId)) {
                    nrOfIds++;
                }
            }
        }

        int[] ids = new int[nrOfIds];
        nrOfIds = 0;

        for (int[] ms : this.objects) {
            for (int id : ms) {
                long objAddr = this.snapshot.mapIdToAddress(id);
                long jvmId = idReader.getIdForAddress(objAddr);
                if (idSet.contains(jvmId)) {
                    ids[nrOfIds] = id;
                    nrOfIds++;
                }
            }
        }

        assert ids.length == nrOfIds;

        // Returns a histogram built only from the MAT object ids that survived the filter.
        return this.snapshot.getHistogram(ids, listener);
    }

    /**
     * Accepts only snapshots traced with object ids that started no later than the dump's
     * collection ended. For example, a dump ending at 5000 accepts a snapshot starting at 4000 but
     * rejects one starting at 6000.
     */
    private static ResourceName selectAllocationResource(HprofDumpSnapshotController controller) {
        ModelController modelCtrl = controller.getController().getModelController();

        SnapshotStore<AllocationSnapshot> store = modelCtrl.getAllocationModel().getSnapshotStore();

        long endTime = controller.getSnapshot().getEndCollectionTimeStamp();

        ArrayList<AllocationSnapshot> validSnapshots = new ArrayList<AllocationSnapshot>();
        for (int i = 0; i < store.size(); i++) {
            AllocationSnapshot snapshot = store.get(i);
            if (snapshot.getTraceConfiguration().getType() == AllocationTraceType.WITH_OBJECT_IDS
                    && snapshot.getStartCollectionTimeStamp() <= endTime) {
                validSnapshots.add(snapshot);
            }
        }

        if (validSnapshots.isEmpty()) {
            MessageDialog.openError(null, I18n._s("No valid snapshot"),
                    I18n._s("No suitable allocation snapshot with ids found"));
            return null;
        }

        // A null result, returned when the dialog is cancelled, is passed on as a null name.
        ResourceController<?> result = (ResourceController<?>) ViewSelectionDialog.open(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow(),
                new AllocationResouceFilter(controller, validSnapshots),
                I18n._s("Select an Allocation Snapshot"),
                I18n._s("Select an allocation snapshot to filter by the selected objects ..."),
                I18n._s("Invalid selection"));

        return result == null ? null : result.getResourceName();
    }

    /**
     * Enables an allocation snapshot node only if it is in the valid list. Any other resource node
     * is enabled only if its resource name starts with a valid snapshot's name, so resources
     * derived from those snapshots stay selectable. The heap dump's own controller, matched by
     * identity, is marked as the reference.
     */
    private static class AllocationResouceFilter implements ViewFilter {
        private final HprofDumpSnapshotController reference;
        private final ArrayList<AllocationSnapshot> snapshots;

        public AllocationResouceFilter(HprofDumpSnapshotController reference,
                ArrayList<AllocationSnapshot> snapshots) {
            this.reference = reference;
            this.snapshots = snapshots;
        }

        @Override
        public boolean isDisabled(Object node) {
            if (node instanceof AllocationSnapshotController) {
                return !snapshots.contains(((AllocationSnapshotController) node).getSnapshot());
            } else if (node instanceof ResourceController) {
                ResourceController<?> controller = (ResourceController<?>) node;

                ResourceName name = controller.getResourceName();
                for (AllocationSnapshot snapshot : this.snapshots) {
                    if (name.startsWith(snapshot.asResourceName())) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean isReference(Object node) {
            return node == this.reference;
        }
    }

}
