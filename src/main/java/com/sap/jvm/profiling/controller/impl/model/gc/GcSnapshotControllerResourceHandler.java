/*
 * Turns resource names ending in CreateGcSnapshotController into GcSnapshotControllerImpl
 * instances. It looks in the GC model's snapshot store for the snapshot whose resource name equals
 * the requested name minus that last element. Nothing is persisted: write is a no-op, and read
 * simply builds the controller again from the store.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.gc.GcModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;

/**
 * Resource handler for {@link GcSnapshotControllerImpl}.
 */
final public class GcSnapshotControllerResourceHandler implements ResourceHandler {

    public long calculateWriteWork(ResourceName name, Resource resource) {
        // Writing stores nothing, so it costs no work.
        return 0;
    }

    public boolean canHandle(ResourceName name) {
        return name.endsWithType(new Elements.CreateGcSnapshotController());
    }

    public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
        // The name must be a ResourceNameImpl, because only that type gives access to the owning
        // controller and its GC model.
        ControllerImpl controller = ((ResourceNameImpl)name).getController();
        GcModel model = controller.getModelController().getGcModel();
        SnapshotStore<GcSnapshot> store = model.getSnapshotStore();
        ResourceName snapshotName = name.stripLastElement();
        // Linear search in store order. The first snapshot whose name matches wins, and null is
        // returned when none matches.
        for(int i = 0; i < store.size(); i++) {
            GcSnapshot snapshot = store.get(i);
            if (snapshot.asResourceName().equals(snapshotName)) {
                return new GcSnapshotControllerImpl(snapshot);
            }
        }
        return null;
    }

    public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The reader is ignored; the controller is always rebuilt from the live snapshot store.
        return create(name, reporter);
    }

    public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // nothing to do here
    }
}
