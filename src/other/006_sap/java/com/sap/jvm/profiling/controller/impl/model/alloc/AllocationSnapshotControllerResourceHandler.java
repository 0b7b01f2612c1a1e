/*
 * Turns resource names that end in a create-allocation-snapshot-controller element into a
 * controller for an allocation snapshot that is already stored. Both create and read get the
 * controller from the name, open its allocation model's snapshot store, and compare each
 * snapshot's own resource name with the requested name minus its last element. Nothing is saved:
 * write is empty and reports no work.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;

import java.io.IOException;

/**
 * Resource handler for {@link AllocationSnapshotControllerImpl}
 * objects.
 */
public class AllocationSnapshotControllerResourceHandler implements
		ResourceHandler {

	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		// Zero because write does nothing for these controllers.
		return 0;
	}

	@Override
	public boolean canHandle(ResourceName name) {
		return name
				.endsWithType(new Elements.CreateAllocationSnapshotController());
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter progressReporter)
			throws IOException {
		// The cast only works for names built as ResourceNameImpl; any other ResourceName type
		// throws ClassCastException here.
		ControllerImpl ctrl = ((ResourceNameImpl) name).getController();
		AllocationModel model = ctrl.getModelController().getAllocationModel();
		SnapshotStore<AllocationSnapshot> snapshotStore = model
				.getSnapshotStore();
		ResourceName resourceName = name.stripLastElement();
		for (int i = 0; i < snapshotStore.size(); i++) {
			AllocationSnapshot current = snapshotStore.get(i);
			// The scan runs in store order and returns on the first match.
			if (current.asResourceName().equals(resourceName)) {
				return new AllocationSnapshotControllerImpl(current);
			}
		}
		// If no stored snapshot matches, the result is null rather than an exception.
		return null;
	}

	@Override
	public Resource read(ResourceName name, ResourceReader reader,
			ProgressReporter progressReporter) throws IOException {
		return create(name, progressReporter);
	}

	@Override
	public void write(ResourceName name, Resource resource,
			ResourceWriter writer, ProgressReporter progressReporter)
			throws IOException {
	}

}
