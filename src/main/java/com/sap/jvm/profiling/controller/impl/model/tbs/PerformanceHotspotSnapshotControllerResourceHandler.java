/*
 * Resource handler that creates a PerformanceHotspotSnapshotController for any resource name
 * ending in the controller-creation element. It strips that element to get the snapshot's name and
 * searches the performance hotspot model's snapshot store for a snapshot with that name. Reading
 * recreates the controller the same way, and writing stores nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

public class PerformanceHotspotSnapshotControllerResourceHandler implements ResourceHandler {

    @Override
    public long calculateWriteWork(ResourceName name, Resource resource) {
        // Nothing is written for this resource, so no write work is reported.
        return 0L;
    }

    @Override
    public boolean canHandle(ResourceName name) {
        return name.endsWithType(new Elements.CreatePerformanceHotspotSnapshotController());
    }

    @Override
    public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
        // Works only with ResourceNameImpl names, which carry the controller used to find the
        // model.
        ControllerImpl controller = ((ResourceNameImpl) name).getController();
        PerformanceHotspotModel model = controller.getModelController().getPerformanceHotspotModel();
        SnapshotStore<PerformanceHotspotSnapshot> store = model.getSnapshotStore();
        ResourceName snapshotName = name.stripLastElement();
        // Linear search through the store; the first snapshot whose name matches wins.
        for (int i = 0; i < store.size(); i++) {
            PerformanceHotspotSnapshot snapshot = store.get(i);
            if (snapshot.asResourceName().equals(snapshotName))
                return new PerformanceHotspotSnapshotControllerImpl(snapshot);
        }

        // Null means no stored snapshot has the requested name.
        return null;
    }

    @Override
    public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The reader is not used; the controller is rebuilt from the current snapshot store.
        return create(name, reporter);
    }

    @Override
    public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter)
            throws IOException {
    }

}
