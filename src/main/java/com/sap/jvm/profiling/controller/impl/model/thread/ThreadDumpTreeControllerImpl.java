/*
 * Tree controller for one dump within a thread dump snapshot, identified by the dump index held in
 * the last element of its resource name. That index selects the dump tree provider whose typed
 * tree model backs the controller. getThreadRunController moves from a thread in this dump to its
 * thread run. It loads the snapshot and its compare result, maps the dump and thread indices to a
 * run index, and resolves a run tree controller named beneath this controller.
 * getThreadDumpController and getSnapshotController assert false, which fails when assertions are
 * enabled.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.ThreadRunName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public final class ThreadDumpTreeControllerImpl extends AbstractThreadDumpTreeController<ThreadDumpTreeController, TypedTreeModel> implements ThreadDumpTreeController {

    ThreadDumpSnapshotController snapshotController;
    
    public ThreadDumpTreeControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    @Override
    protected ResourceName getModelName() {
        // The dump index read from this controller's own name picks which dump's tree provider
        // backs the model.
        int dumpIndex = retrieveDumpIndex();
        
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpTreeProvider(dumpIndex))
                            .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }

    @Override
    public int retrieveDumpIndex() {
        // The cast requires the last name element to be a CreateThreadDumpTreeController; any
        // other element throws ClassCastException.
        Elements.CreateThreadDumpTreeController createController = (Elements.CreateThreadDumpTreeController) getResourceName().getLastElement();
        return createController.getId();
    }
    
    @Override
    public boolean isThreadRunBased() {
        return false;
    }

    @Override
    public ThreadDumpTreeController getThreadRunController(int dumpIndex, ThreadDumpItem item) throws IOException {
        // A reporter of its own is used only to load the compare result and is finished right
        // after.
        ProgressReporter reporter = new ProgressReporter();
        ThreadDumpSnapshot snapshot = (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(getBaseName().getSession())
                                            .getSnapshot(getBaseName());
        ThreadDumpCompareResult compareResult = (ThreadDumpCompareResult) getBaseName().getResourceManager()
                                                                                       .get(snapshot.asResourceName()
                                                                                                    .addElement(new com.sap.jvm.profiling.snapshot.thread.Elements.CreateThreadDumpCompareResult()),
                                                                                            reporter);
        reporter.finish();

        // Translates the thread's position within dump dumpIndex into the run index that the run
        // tree controller's element carries.
        int threadRunIndex = compareResult.getSummary().getThreadDumps().threadIndex2ThreadRunIndex(dumpIndex, item.getThreadIndex());
        // The run controller is named beneath this tree controller's own name, whereas the
        // snapshot controller builds run names beneath the snapshot's name.
        ResourceName threadRunControllerName = getResourceName().addElement(new ThreadRunName(item.getName()))
                                                                .addElement(new Elements.CreateThreadRunTreeController(threadRunIndex));
        return (ThreadDumpTreeController) ResourceControllerUtils.getResourceController(getResourceName(), threadRunControllerName);
    }

    @Override
    public ThreadDumpTreeController getThreadDumpController(int dumpIndex) throws IOException {
        assert(false);
        return null;
    }
    
    @Override
    public ThreadDumpSnapshotController getSnapshotController() {
        assert(false);
        return snapshotController;
    }
}
