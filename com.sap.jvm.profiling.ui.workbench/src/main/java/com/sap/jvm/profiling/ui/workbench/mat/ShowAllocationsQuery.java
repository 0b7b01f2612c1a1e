/*
 * Runs as a Memory Analyzer query that creates a profiler allocation snapshot limited to the
 * selected heap objects. It finds the heap dump's controller and takes an allocation snapshot
 * controller from among its children. It then asks the user, on the UI thread, for a snapshot name
 * seeded from a stored preference. Finally, it maps the selected objects to JVM ids, builds the
 * new snapshot from those ids, and opens its calling-method tree. The snapshotName field carries
 * the dialog result back to the query thread.
 */
package com.sap.jvm.profiling.ui.workbench.mat;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.util.SnapshotNameSuggestor;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofAddonsIdReader;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.SnapshotNameDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Icon;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@CommandName("Show Allocations")
@Name("Shows Allocations in Profiler")
@Help("Creates a snapshot containing only the allocations of the selected objects in the SAP JVM Profiler.")
@Icon("/icons/acquire.gif")
public class ShowAllocationsQuery implements IQuery {
    private static final String SNAPSHOT_NAME = "com.sap.jvm.profiling.ui.workbench.heapFilteredAllocationSnapshotName";

    @Argument
    public ISnapshot snapshot;

    @Argument
    public IHeapObjectArgument objects;

    private String snapshotName;

    @Override
    public IResult execute(IProgressListener listener) throws Exception {
        listener.subTask(I18n._s("Finding the allocations ..."));
        final HprofDumpSnapshotController controller = HprofUtils.getController(this.snapshot);

        AllocationSnapshotController allocSnapshotController = null;
        // If several children are allocation snapshot controllers, the last one in iteration order
        // is used.
        for (ResourceController<?> child : controller.getChildren()) {
            if (child instanceof AllocationSnapshotController) {
                allocSnapshotController = (AllocationSnapshotController) child;
            }
        }
        // Reports the missing allocation analysis as a text result instead of throwing.
        if (allocSnapshotController == null) {
            return new TextResult(I18n._s("Found no suitable allocation analysis"));
        }

        IPreferenceStore prefsStore = ProfilingRuntime.getPreferenceStore();
        // Registering a default makes getString return the label when no name has been stored yet.
        prefsStore.setDefault(SNAPSHOT_NAME, I18n._s("Filtered Allocation Statistic"));

        final String name = prefsStore.getString(SNAPSHOT_NAME);
        ModelController modelController = controller.getController().getModelController();

        final AllocationModel allocModel = modelController.getAllocationModel();
        final SnapshotNameSuggestor suggestor = new SnapshotNameSuggestor(name,
                I18n._s("Filtered Allocation Statistic"), allocModel);

        // syncExec blocks until the name dialog closes; a null name means the user cancelled.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                snapshotName = SnapshotNameDialog.openSnapshotNameDialog((Shell) null, suggestor.getName(),
                        ProfilingTraceType.ALLOCATION_TRACE);
            }
        });
        if (this.snapshotName == null) {
            return null;
        }

        // If the user kept the stored name, the suggestor's base name is saved instead. Otherwise
        // the typed name is saved so it is offered next time.
        if (this.snapshotName.equals(name)) {
            prefsStore.setValue(SNAPSHOT_NAME, suggestor.getBaseName());
        } else {
            prefsStore.setValue(SNAPSHOT_NAME, this.snapshotName);
        }

        final HprofAddonsIdReader idReader = HprofUtils.getIdReader(this.snapshot, listener);
        final IdHashSet idSet = HprofUtils.getIdsOfObjects(idReader, this.snapshot, this.objects);

        // The anonymous creator can only capture a final local, and allocSnapshotController is
        // reassigned in the loop above, so it is copied here.
        final AllocationSnapshotController finalAllocSnapshot = allocSnapshotController;
        SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
            @Override
            public void create(ProgressReporter reporter) throws IOException {
                AllocationSnapshot snp = controller.createAllocationSnapshot(idSet, finalAllocSnapshot,
                        ShowAllocationsQuery.this.snapshotName, reporter);
                // A null snapshot leaves nothing to show; otherwise the calling-method tree is
                // opened with asyncExec, so the creator does not wait on the UI thread.
                if (snp != null) {
                    final ResourceController<?> tree = (ResourceController<?>) allocModel
                            .getSnapshotController(snp).getCallingMethodTreeController();
                    if (tree != null) {
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                ResourceControllerEditor.showController(tree);
                            }
                        });
                    }
                }
            }
        });

        // The reported count is idSet.size(), the number of selected objects that had a nonzero
        // JVM id.
        return new TextResult(
                I18n._s("Found {0} objects for which we know the allocations.", new Object[] { idSet.size() }));
    }

}
