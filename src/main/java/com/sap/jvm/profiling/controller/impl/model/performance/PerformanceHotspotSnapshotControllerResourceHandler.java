/*
 * Resolves resource names that end with a CreatePerformanceHotspotSnapshotController element to a
 * controller for the matching performance hotspot snapshot. The snapshot is found by comparing the
 * name without its last element against the names of the snapshots in the model's store.
 * Controllers are never written: write does nothing, write work is zero, and read simply creates a
 * controller again.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreatePerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.performance.PerformanceHotspotModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * Resource handler for performance hotspot snapshot controllers. Looks up the matching
 * snapshot in the snapshot store of the model and creates a controller for it.
 */
public class PerformanceHotspotSnapshotControllerResourceHandler implements ResourceHandler {

	/**
	 * Nothing is persisted for a controller, so there is no write work to report.
	 */
	public long calculateWriteWork(ResourceName name, Resource resource) {
		return 0;
	}

	public boolean canHandle(ResourceName name) {
		// Only names ending with the controller creation element are accepted.
		return name.endsWith(CreatePerformanceHotspotSnapshotController.class);
	}

	public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
		//get the controller based on the input
		ControllerImpl controller = ((ResourceNameImpl) name).getController();
		PerformanceHotspotModel model = controller.getModelController().getPerformanceHotspotModel();
		SnapshotStore<PerformanceHotspotSnapshot> store = model.getSnapshotStore();
        // Removing the controller element leaves the resource name of the snapshot itself.
        ResourceName snapshotName = name.stripLastElement();
		// Linear search in store order; the first snapshot whose name is equal wins.
		for (int i=0; i<store.size(); i++) {
			PerformanceHotspotSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new PerformanceHotspotSnapshotControllerImpl(snapshot);
			}
		}
		// Null when no stored snapshot matches the name.
		return null;
	}

	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		// Nothing is read from the reader; the controller is rebuilt from the snapshot store.
		return this.create(name, reporter);
	}

	public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
		//do nothing
	}
}
