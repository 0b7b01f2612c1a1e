/*
 * Creates controllers for synchronization snapshots on demand, for resource names ending in
 * CreateSynchronizationSnapshotController. Each controller wraps a snapshot already held in the
 * model's store, so nothing is ever persisted. write is empty, the write cost is zero, and read
 * simply repeats create.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateSynchronizationSnapshotController;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.synchronization.SynchronizationModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.synchronization.SynchronizationSnapshot;

import java.io.IOException;

/**
 * {@link ResourceHandler} implementation to create instances of
 * {@link SynchronizationSnapshotControllerImpl}.
 */
public final class SynchronizationSnapshotControllerResourceHandler implements
		ResourceHandler {

	public long calculateWriteWork(ResourceName name, Resource resource) {
		return 0;
	}

	public boolean canHandle(ResourceName name) {
		return name
				.endsWith(CreateSynchronizationSnapshotController.class);
	}

	/**
	 * Finds the snapshot by linear search. It strips the creation element to get the snapshot's
	 * name, compares that with each stored snapshot's name via equals, and wraps the first match.
	 * Returns null when no stored snapshot has that name. The cast requires a ResourceNameImpl,
	 * since that type carries the controller through which the model is reached.
	 */
	public Resource create(ResourceName name, ProgressReporter monitor)
			throws IOException {
		ControllerImpl controller = ((ResourceNameImpl) name).getController();
		SynchronizationModel model = controller.getModelController()
				.getSynchronizationModel();
		SnapshotStore<SynchronizationSnapshot> store = model.getSnapshotStore();
		ResourceName snapshotName = name.stripLastElement();
		for (int i = 0; i < store.size(); i++) {
			SynchronizationSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new SynchronizationSnapshotControllerImpl(snapshot);
			}
		}
		return null;
	}

	/**
	 * The reader is not consulted; the controller is rebuilt from the snapshot store exactly as in
	 * create.
	 */
	public Resource read(ResourceName name, ResourceReader reader,
			ProgressReporter monitor) throws IOException {
		return create(name, monitor);
	}

	public void write(ResourceName name, Resource resource,
			ResourceWriter writer, ProgressReporter monitor)
			throws IOException {
	}
}
