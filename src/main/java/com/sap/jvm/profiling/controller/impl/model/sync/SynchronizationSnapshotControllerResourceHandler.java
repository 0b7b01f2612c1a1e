/*
 * Creates SynchronizationSnapshotController resources for names that end with the controller
 * creation element, by finding the matching snapshot in the synchronization model's snapshot
 * store. Nothing is written, and reading just creates the controller again.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;

import java.io.IOException;

/**
 * Resource handler for {@link com.sap.jvm.profiling.controller.model.sync.SynchronizationSnapshotController}s
 */
public final class SynchronizationSnapshotControllerResourceHandler
                                                                   implements ResourceHandler {


    @Override
    public long calculateWriteWork(ResourceName name, Resource resource) {
        // Nothing is written for these controllers, so no work is reported.
        return 0;
    }

    @Override
    public boolean canHandle(ResourceName name) {
        // Matches names whose last element has the type of the controller creation element.
        return name.endsWithType(new Elements.CreateSynchronizationSnapshotController());
    }

    @Override
    public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
        // The name has to be a ResourceNameImpl, since the owning controller is taken from it.
        ControllerImpl controller = ((ResourceNameImpl) name).getController();
        SynchronizationModel model =
                                     controller.getModelController()
                                               .getSynchronizationModel();

        SnapshotStore<SynchronizationSnapshot> store = model.getSnapshotStore();
        // Removing the creation element leaves the snapshot's own name, which is compared with
        // each stored snapshot in order.
        ResourceName snapshotName = name.stripLastElement();
        for (int i = 0; i < store.size(); i++) {
            SynchronizationSnapshot snapshot = store.get(i);
            if (snapshot.asResourceName().equals(snapshotName)) {
                return new SynchronizationSnapshotControllerImpl(snapshot);
            }
        }

        // Returned when no stored snapshot has that name.
        return null;
    }

    @Override
    public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
        // Nothing is stored, so reading rebuilds the controller from the current snapshot store.
        return create(name, reporter);
    }

    @Override
    public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Nothing to write
    }
}
