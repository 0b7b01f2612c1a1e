/*
 * Resolves the resource name of a synchronization snapshot controller to a controller object. It
 * accepts names ending in the controller-creation element, strips that element, and looks up the
 * snapshot of that name in the synchronization model's store. Reading does the same, and writing
 * stores nothing.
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

public final class SynchronizationSnapshotControllerResourceHandler implements ResourceHandler {

	/**
	 * Nothing is written for this resource, so the write work is zero.
	 */
	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		return 0;
	}

	@Override
	public boolean canHandle(ResourceName name) {
		return name.endsWithType(new Elements.CreateSynchronizationSnapshotController());
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The cast requires a ResourceNameImpl; a name of any other class fails with
		// ClassCastException.
		ControllerImpl controller = ((ResourceNameImpl) name).getController();
		SynchronizationModel model = controller.getModelController().getSynchronizationModel();
		SnapshotStore<SynchronizationSnapshot> store = model.getSnapshotStore();
		ResourceName snapshotName = name.stripLastElement();
		// Linear search by name equality; the first match wins, and null is returned when no
		// stored snapshot has that name.
		for (int i = 0; i < store.size(); i++) {
			SynchronizationSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new SynchronizationSnapshotControllerImpl(snapshot);
			}
		}
		return null;
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		// Nothing is persisted, so reading rebuilds the controller from the current store exactly
		// as create does.
		return create(name, reporter);
	}

	@Override
	public void write(ResourceName name, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// nothing to do for this resource
	}

}
