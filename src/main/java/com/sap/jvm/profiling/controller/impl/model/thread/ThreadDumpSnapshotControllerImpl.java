/*
 * Controls one thread dump snapshot and derives the resource names of its child controllers. Each
 * child name is built by dropping the last element of this controller's own name, which is the
 * CreateThreadDumpSnapshotController element added in the constructor. That leaves the snapshot's
 * name, and the child's element is appended to it. getThreadDumpTreeControllerNames and
 * getThreadRunTreeControllerName only build names. The tree and report getters also resolve the
 * controllers, through ResourceControllerUtils, with this controller's name as parent.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpReportController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadRunName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

public class ThreadDumpSnapshotControllerImpl extends AbstractSnapshotController<ThreadDumpSnapshot> implements ThreadDumpSnapshotController {
    private final ThreadDumpSnapshot snapshot;

    /**
     * Package-private, so the resource handler creates it; the appended
     * CreateThreadDumpSnapshotController element is what that handler's canHandle matches.
     */
    ThreadDumpSnapshotControllerImpl(ThreadDumpSnapshot snapshot) {
        super(snapshot.asResourceName().addElement(new Elements.CreateThreadDumpSnapshotController()));
        this.snapshot = snapshot;
    }
    
    public ThreadDumpSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public ThreadDumpTreeController getThreadDumpTreeController(int dumpIndex) throws IOException {
        return (ThreadDumpTreeController) getResourceControllerImpl(new Elements.CreateThreadDumpTreeController(dumpIndex));
    }

    @Override
    public ResourceName[] getThreadDumpTreeControllerNames() {
        // Holds one name per dump in the snapshot; a snapshot with no dumps gives an empty array.
        // For example, three dumps give names whose tree controller elements carry indices 0, 1
        // and 2.
        ResourceName[] result = new ResourceName[snapshot.getNumThreadDumps()];
        
        ResourceName parent = getResourceName();
        for (int dumpIndex = 0; dumpIndex < result.length; dumpIndex++) {
            // Stripping this controller's element leaves the snapshot's name, so each tree
            // controller name sits directly under the snapshot.
            ResourceName tmpName = parent.stripLastElement();
            tmpName = tmpName.addElement(new Elements.CreateThreadDumpTreeController(dumpIndex));
            result[dumpIndex] = tmpName;
        }
        
        return result;
    }
    
    @Override
    public ThreadDumpReportController getThreadDumpReportController() throws IOException {
        return (ThreadDumpReportController) getResourceControllerImpl(new Elements.CreateThreadDumpReportController());
    }

    @Override
    public ResourceName getThreadRunTreeControllerName(int threadRunIndex, UTF8String threadName) {
        ResourceName parent = getResourceName();
        ResourceName tmpName = parent.stripLastElement();
        // A thread run name carries two elements under the snapshot: the thread's name, then the
        // run tree controller with its run index.
        tmpName = tmpName.addElement(new ThreadRunName(threadName))
                       .addElement(new Elements.CreateThreadRunTreeController(threadRunIndex));
        return tmpName;
    }
    
    private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
        ResourceName parent = getResourceName();
        ResourceName tmpName = parent.stripLastElement();
        tmpName = tmpName.addElement(toAdd);
        // The child name hangs off the snapshot name, but this controller's own, unstripped name
        // is passed as the parent.
        return ResourceControllerUtils.getResourceController(parent, tmpName);
    }
}
