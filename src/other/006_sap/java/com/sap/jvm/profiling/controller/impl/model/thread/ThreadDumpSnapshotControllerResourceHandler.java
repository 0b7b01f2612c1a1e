/*
 * Resource handler that builds ThreadDumpSnapshotControllerImpl for names ending in
 * CreateThreadDumpSnapshotController. It takes the thread dump model from the name's controller,
 * scans its snapshot store, and returns a controller for the first snapshot whose resource name
 * equals the name without its last element, or null if none matches. Nothing is persisted: write
 * does nothing, write work is 0, and read rebuilds through create from the live store.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

public final class ThreadDumpSnapshotControllerResourceHandler implements ResourceHandler {
	public long calculateWriteWork(ResourceName name, Resource resource) {
		return 0;
	}

	public boolean canHandle(ResourceName name) {
		return name.endsWithType(new Elements.CreateThreadDumpSnapshotController());
	}

	public Resource create(ResourceName name, ProgressReporter reporter) throws IOException {
		// The cast needs a ResourceNameImpl; any other ResourceName would throw
		// ClassCastException.
		ControllerImpl controller = ((ResourceNameImpl) name).getController();
		ThreadDumpModel model = controller.getModelController().getThreadDumpModel();
		SnapshotStore<ThreadDumpSnapshot> store = model.getSnapshotStore();
		ResourceName snapshotName = name.stripLastElement();
		// Linear scan in store order; duplicates resolve to the first match.
		for (int i = 0; i < store.size(); i++) {
			ThreadDumpSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new ThreadDumpSnapshotControllerImpl(snapshot);
			}
		}
		return null;
	}

	public Resource read(ResourceName name, ResourceReader reader, ProgressReporter reporter) throws IOException {
		return create(name, reporter);
	}

	public void write(ResourceName name, Resource resource,	ResourceWriter writer, ProgressReporter reporter) throws IOException {
	}
}
