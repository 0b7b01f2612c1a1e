/*
 * Recognises resource names ending in a CreateThreadDumpSnapshotController element and creates the
 * matching snapshot controller. create reaches the thread dump model through the controller owning
 * the name. It then scans that model's snapshot store for the snapshot whose resource name equals
 * the given name without its last element. Nothing is persisted: write work is zero, write does
 * nothing, and read simply creates the controller again.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

public final class ThreadDumpSnapshotControllerResourceHandler implements ResourceHandler {
    @Override
    public long calculateWriteWork(ResourceName name, Resource resource) {
        // Zero because write stores nothing.
        return 0;
    }

    @Override
    public boolean canHandle(ResourceName name) {
        return name.endsWithType(new Elements.CreateThreadDumpSnapshotController());
    }

    @Override
    public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
        // The cast expects a ResourceNameImpl; any other ResourceName implementation throws
        // ClassCastException.
        ControllerImpl controller = ((ResourceNameImpl) name).getController();
        ThreadDumpModel model = controller.getModelController().getThreadDumpModel();
        SnapshotStore<ThreadDumpSnapshot> store = model.getSnapshotStore();
        
        ResourceName snapshotName = name.stripLastElement();
        
        // The search is linear and the first matching snapshot wins; if none matches, null is
        // returned.
        for (int i = 0; i < store.size(); i++) {
            ThreadDumpSnapshot snapshot = store.get(i);
            if (snapshot.asResourceName().equals(snapshotName)) {
                return new ThreadDumpSnapshotControllerImpl(snapshot);
            }
        }
        
        return null;
    }

    @Override
    public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
        return create(name, reporter);
    }

    @Override
    public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
    }
}
