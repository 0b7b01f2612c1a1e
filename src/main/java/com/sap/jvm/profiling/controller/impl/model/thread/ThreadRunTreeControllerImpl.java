/*
 * Tree controller for one thread run, a thread followed across dumps, identified by the run index
 * in the last element of its resource name. That index picks the run tree provider whose typed
 * tree model the controller shows. From a run it can open the tree controller of a single dump,
 * named beneath this controller. retrieveDumpIndex, getThreadRunController and
 * getSnapshotController assert false and return 0 or null.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public final class ThreadRunTreeControllerImpl extends AbstractThreadDumpTreeController<ThreadDumpTreeController, TypedTreeModel> implements ThreadDumpTreeController {
    
    /**
     * Thread run controller is not backed by a snapshot.
     */
    ThreadDumpSnapshotController snapshotController;
    
    public ThreadRunTreeControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    @Override
    protected ResourceName getModelName() {
        // The run index from this controller's name selects the CreateThreadRunTreeProvider for
        // the model.
        int threadIndex = retrieveThreadIndex();
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadRunTreeProvider(threadIndex))
                            .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }

    private int retrieveThreadIndex() {
        // The cast requires the last name element to be a CreateThreadRunTreeController; any other
        // element throws ClassCastException.
        Elements.CreateThreadRunTreeController createController = (Elements.CreateThreadRunTreeController) getResourceName().getLastElement();
        return createController.getId();
    }

    @Override
    public boolean isThreadRunBased() {
        return true;
    }

    @Override
    public int retrieveDumpIndex() {
        assert(false);
        return 0;
    }

    @Override
    public ThreadDumpTreeController getThreadRunController(int threadRunIndex, ThreadDumpItem item) throws IOException {
        assert(false);
        return null;
    }

    @Override
    public ThreadDumpTreeController getThreadDumpController(int dumpIndex) throws IOException {
        // The dump tree controller is named beneath this run controller, and this controller's
        // name is passed as its parent.
        ResourceName threadDumpControllerName = getResourceName().addElement(new Elements.CreateThreadDumpTreeController(dumpIndex));
        return (ThreadDumpTreeController) ResourceControllerUtils.getResourceController(getResourceName(), threadDumpControllerName);
    }
    
    @Override
    public ThreadDumpSnapshotController getSnapshotController() {
        assert(false);
        return null;
    }
    
    /**
     * Parent notifications are ignored.
     */
    @Override
    public void notifyOfParent(ResourceController<?> parent) {
    }
}
