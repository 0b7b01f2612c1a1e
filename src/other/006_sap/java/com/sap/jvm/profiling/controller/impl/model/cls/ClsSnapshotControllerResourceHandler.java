/*
 * Turns resource names that end in a create-class-statistic-dump-snapshot-controller element into
 * a controller for a stored class statistics snapshot. create gets the controller from the name
 * and reads the class statistics model's snapshot store. It then wraps the first snapshot whose
 * resource name equals the requested name without its final element. read ignores the reader and
 * calls create. write stores nothing and reports zero work.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.cls.ClsModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

/**
 * Standard implementation of a {@link ResourceHandler} that supports
 * class statistic dump snapshot controllers.
 *
 */
public final class ClsSnapshotControllerResourceHandler implements
        ResourceHandler {
    @Override
    public long calculateWriteWork(ResourceName name, Resource resource) {
        // Zero matches the empty write below.
        return 0;
    }

    @Override
    public boolean canHandle(ResourceName name) {
        return name
                .endsWithType(new Elements.CreateClassStatisticDumpSnapshotController());
    }

    @Override
    public Resource create(ResourceName name, ProgressReporter progressReporter)
            throws IOException {
        // This needs a ResourceNameImpl so the owning controller can be reached; any other name
        // type throws ClassCastException.
        ControllerImpl ctrl = ((ResourceNameImpl) name).getController();
        ClsModel model = ctrl.getModelController().getClassStatisticsModel();
        SnapshotStore<ClsSnapshot> snapshotStore = model.getSnapshotStore();
        // A name such as snapshot-name/create-element becomes snapshot-name, which is the form
        // each snapshot's asResourceName is compared against.
        ResourceName resourceName = name.stripLastElement();
        for (int i = 0; i < snapshotStore.size(); i++) {
            ClsSnapshot current = snapshotStore.get(i);
            if (current.asResourceName().equals(resourceName)) {
                return new ClsSnapshotControllerImpl(current);
            }
        }
        // An empty store, or one with no matching snapshot, gives null.
        return null;
    }

    @Override
    public Resource read(ResourceName name, ResourceReader reader,
            ProgressReporter progressReporter) throws IOException {
        // The reader is not used; the controller is rebuilt from the in-memory store as on create.
        return create(name, progressReporter);

    }

    @Override
    public void write(ResourceName name, Resource resource,
            ResourceWriter writer, ProgressReporter progressReporter)
            throws IOException {
    }

}
