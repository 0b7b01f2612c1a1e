/*
 * Builds a controller for an IO snapshot that already sits in the session's IO snapshot store,
 * found by matching resource names. The requested name is the snapshot's own name plus a trailing
 * create-controller element. Reading rebuilds the controller from the live store, and writing
 * stores nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.io.IOModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

import java.io.IOException;

public final class IOSnapshotControllerResourceHandler implements ResourceHandler {

	@Override
	public Resource create(ResourceName resourceName, ProgressReporter pr) throws IOException {
		// The name must be a ResourceNameImpl, or the cast throws ClassCastException; it carries
		// the controller that owns the model.
		ControllerImpl controller = ((ResourceNameImpl)resourceName).getController();
		IOModel model = controller.getModelController().getIOModel();
		SnapshotStore<IOSnapshot> snapshotStore = model.getSnapshotStore();
		// Dropping the trailing create-controller element leaves the snapshot's own name, which is
		// compared against each stored snapshot in store order.
		ResourceName snapshotResourceName = resourceName.stripLastElement();
		for (int i=0;i<snapshotStore.size();++i) {
			IOSnapshot snapshot = snapshotStore.get(i);
			if (snapshot.asResourceName().equals(snapshotResourceName)) { 
				return new IOSnapshotControllerImpl(snapshot);
			}
		}
		// Reached when no stored snapshot has a matching name, so callers must be ready for a null
		// resource.
		return null;
	}

	@Override
	public boolean canHandle(ResourceName resourceName) {
		return resourceName.endsWithType(new Elements.CreateIOSnapshotController());
	}

	@Override
	public long calculateWriteWork(ResourceName resourceName, Resource resource) {
		// Nothing is written, so no write work is reported.
		return 0;
	}

	@Override
	public Resource read(ResourceName resourceName, ResourceReader reader, ProgressReporter pr) throws IOException {
		// The reader is not used; the controller is looked up again in the current snapshot store.
		return create(resourceName, pr);
	}

	@Override
	public void write(ResourceName resourceName, Resource resource, ResourceWriter writer, ProgressReporter pr)
			throws IOException {
	}
}
