/*
 * Builds MethodParameterSnapshotControllerImpl instances on demand from the live snapshot store of
 * the method parameter model. Nothing is stored: write does nothing and reports zero work, and
 * read ignores its reader and builds the controller the same way create does.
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
	public long calculateWriteWork(ResourceName resourceName, Resource resource) {
		// Zero, matching the empty write below.
		return 0;
	}
	
	@Override
	public boolean canHandle(final ResourceName resourceName) {
		// Accepts only names whose last element is of the create-snapshot-controller type.
		return resourceName.endsWithType(new Elements.CreateMethodParameterSnapshotController());
	}

	@Override
	public Resource create(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
		// Assumes the name is a ResourceNameImpl, through which the owning controller and its
		// method parameter model are reached.
		final ControllerImpl controller = ((ResourceNameImpl) resourceName).getController();
	    final MethodParameterModel model = controller.getModelController().getMethodParameterModel();
	    final SnapshotStore<MethodParameterSnapshot> store = model.getSnapshotStore();
	    // Stripping the controller element leaves the snapshot's name, which is compared with each
	    // stored snapshot's name in store order. The first match wins, and null is returned when
	    // no stored snapshot has that name.
	    ResourceName snapshotResourceName = resourceName.stripLastElement();
	    for (int i = 0; i < store.size(); ++i) {
	        MethodParameterSnapshot snapshot = store.get(i);
	        if (snapshot.asResourceName().equals(snapshotResourceName)) {
	            return new MethodParameterSnapshotControllerImpl(snapshot);
	        }
	    }
	    return null; // Nothing found.
	}

	@Override
	public Resource read(final ResourceName resourceName, final ResourceReader resourceReader, 
	                                      final ProgressReporter progressReporter) throws IOException {
		// The reader is not used; the controller is built again from the snapshot store.
		return create(resourceName, progressReporter);
	}

	@Override
	public void write(final ResourceName resourceName, final Resource resourceController, 
					  final ResourceWriter resourceWriter, final ProgressReporter progressReporter)    
		throws IOException {
	}

}
