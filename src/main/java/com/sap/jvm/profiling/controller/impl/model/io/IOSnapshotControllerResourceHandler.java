/*
 * Builds the IOSnapshotControllerImpl for a resource name that ends in a
 * CreateIOSnapshotController element. It finds the snapshot in the I/O model's store whose
 * resource name equals the given name without that element. Writing does nothing and reading just
 * recreates the controller.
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
	public long calculateWriteWork(ResourceName path, Resource resource) {
		return 0;
	}

	@Override
	public boolean canHandle(ResourceName name) {
		return name.endsWithType(new Elements.CreateIOSnapshotController());
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The cast requires the name to be a ResourceNameImpl, which supplies the owning
		// controller and through it the I/O model.
		final ControllerImpl controller = ((ResourceNameImpl)name).getController();
		final IOModel model = controller.getModelController().getIOModel();
		final SnapshotStore<IOSnapshot> store = model.getSnapshotStore();
		ResourceName resource = name.stripLastElement();

		// Linear scan; the first snapshot whose name matches wins, and null is returned when none
		// does.
		for(int x = 0; x < store.size(); x++) {
			final IOSnapshot snapshot = store.get(x);
			final ResourceName snapshotResourceName = snapshot.asResourceName();

            if(snapshotResourceName.equals(resource)) {
				return new IOSnapshotControllerImpl(snapshot);
			}
		}

		return null;
	}

	@Override 
	public void write(ResourceName path, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException {
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		return create(name, reporter);
	}
	
}
