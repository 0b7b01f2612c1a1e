/*
 * Resolves resource names ending in CreateHprofDumpSnapshotController to a
 * HprofDumpSnapshotControllerImpl for a heap-dump snapshot that already exists. Controllers are
 * never persisted: write does nothing, write work is zero, and read rebuilds the controller from
 * the live snapshot store.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ResourceNameImpl;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;

import java.io.IOException;

public final class HprofDumpSnapshotControllerResourceHandler implements
		ResourceHandler {

	public long calculateWriteWork(ResourceName name, Resource resource) {
		return 0;
	}

	public boolean canHandle(ResourceName name) {
		return name.endsWithType(new Elements.CreateHprofDumpSnapshotController());
	}

	public Resource create(ResourceName name, ProgressReporter reporter)
			throws IOException {
		ControllerImpl controller = ((ResourceNameImpl) name).getController();
		HprofDumpModel model = controller.getModelController()
				.getHprofDumpModel();
		SnapshotStore<HprofDumpSnapshot> store = model.getSnapshotStore();
		// Stripping the controller element leaves the snapshot's own resource name. The store is
		// searched linearly for a snapshot with an equal name, and null is returned when none
		// matches.
		ResourceName snapshotName = name.stripLastElement();
		for (int i = 0; i < store.size(); ++i) {
			HprofDumpSnapshot snapshot = store.get(i);
			if (snapshot.asResourceName().equals(snapshotName)) {
				return new HprofDumpSnapshotControllerImpl(snapshot);
			}
		}
		return null;
	}

	public Resource read(ResourceName name, ResourceReader reader,
			ProgressReporter reporter) throws IOException {
		// The reader is ignored; the controller is always rebuilt from the store.
		return create(name, reporter);
	}

	public void write(ResourceName name, Resource resource,
			ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
	}
}
