/*
 * Resolves resource names ending in a create-method-parameter-snapshot-controller element into a
 * controller for one stored method parameter snapshot. The controller attached to the name leads
 * to the method parameter model and its snapshot store. `create` scans that store for the snapshot
 * whose own name equals the requested name minus its last element. Reading goes through the same
 * lookup, while writing does nothing and reports zero work.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;

public class MethodParameterSnapshotControllerResourceHandler implements ResourceHandler {

	@Override
	public long calculateWriteWork(ResourceName name, Resource resource) {
		// Zero matches the empty write method below.
		return 0;
	}

	@Override
	public boolean canHandle(ResourceName name) {
		return	name.endsWithType(new Elements.CreateMethodParameterSnapshotController());
	}

	@Override
	public Resource create(ResourceName name, ProgressReporter progressReporter)
			throws IOException {
		// The cast assumes every name reaching this handler is a ResourceNameImpl; any other
		// implementation throws ClassCastException here.
		ControllerImpl controller = ((ResourceNameImpl) name).getController();
		MethodParameterModel model = controller.getModelController().getMethodParameterModel();
		SnapshotStore<MethodParameterSnapshot> store = model.getSnapshotStore();
		// Stripping the controller element leaves the snapshot's own name, which is what the loop
		// compares each stored snapshot against.
		ResourceName snapshotName = name.stripLastElement();
		for (int i = 0; i < store.size(); i++) {
			MethodParameterSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new MethodParameterSnapshotControllerImpl(snapshot);
			}
		}
		// Null when no stored snapshot carries that name, including when the store is empty.
		return null;
	}

	@Override
	public Resource read(ResourceName name, ResourceReader resourceReader,
			ProgressReporter progressReporter) throws IOException {
		// The controller is rebuilt from the live snapshot store, and resourceReader is never
		// consulted.
		return create(name, progressReporter);
	}

	@Override
	public void write(ResourceName name, Resource resource,
			ResourceWriter reference, ProgressReporter progressReporter) throws IOException {
	}

}
