/*
 * Creates an AllocationSnapshotControllerImpl for a resource name that ends with the
 * CreateAllocationSnapshotController element. It strips that element and searches the session's
 * allocation snapshot store for a snapshot with the remaining name. Nothing is written for such a
 * resource, so reading it just creates it again by lookup.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateAllocationSnapshotController;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.allocationtrace.AllocationModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.allocationtrace.AllocationSnapshot;

import java.io.IOException;

/**
 * Handles the creation of {@link AllocationSnapshotControllerImpl}s.
 */
public class AllocationSnapshotControllerResourceHandler implements
		ResourceHandler {

	/**
	 * Zero, matching write, which stores nothing.
	 */
	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		return 0;
	}

	@Override
	public boolean canHandle(ResourceName name) {
		return name.endsWith(CreateAllocationSnapshotController.class);
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter reporter)
			throws IOException {
		// Requires a ResourceNameImpl to reach the controller; any other ResourceName type fails
		// with a ClassCastException.
		ControllerImpl controller = ((ResourceNameImpl)name).getController();
		AllocationModel model = controller.getModelController().getAllocationModel();
		SnapshotStore<AllocationSnapshot> store = model.getSnapshotStore();
		ResourceName snapshotName = name.stripLastElement();
		// Linear scan over the store; the first snapshot whose name equals the stripped name wins.
		for (int i=0; i<store.size(); i++) {
			AllocationSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new AllocationSnapshotControllerImpl(snapshot);
			}
		}
		// When no snapshot in the store has that name, the method returns null instead of
		// throwing.
		return null;
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader,
			ProgressReporter reporter) throws IOException {
		// The reader is ignored. The controller holds only a snapshot from the store, so it is
		// rebuilt by looking the snapshot up again.
		return create(name,reporter);
	}

	@Override
	public void write(ResourceName name, Resource resource, ResourceWriter writer,
			ProgressReporter reporter) throws IOException {
	}
	
}
