/*
 * Hands out the statistic and tree controllers that belong to one thread dump snapshot. Its own
 * name is the snapshot name plus the snapshot controller element. Each child name is made by
 * replacing that last element with the child's element, so every child sits beside it under the
 * snapshot. The lookup and creation run through ResourceControllerUtils, using this controller's
 * name as the parent.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpStatisticController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

/**
 * Implementation of {@link ThreadDumpSnapshotController}. Delivers the controllers which belong to a specific thread dump snapshot.   
 */
public class ThreadDumpSnapshotControllerImpl extends AbstractSnapshotController<ThreadDumpSnapshot> implements ThreadDumpSnapshotController {

	private final ThreadDumpSnapshot snapshot;
	
	/**
	 * Package-private, so instances come from within this package.
	 */
	ThreadDumpSnapshotControllerImpl(final ThreadDumpSnapshot snapshot) {
		// The name must match what ThreadDumpModelImpl.getSnapshotController asks the resource
		// manager for.
		super(snapshot.asResourceName().addElement(new Elements.CreateThreadDumpSnapshotController()));
		this.snapshot = snapshot;
	}
	
	@Override
	public ThreadDumpSnapshot getSnapshot() {
		return snapshot;
	}
		
	@Override
	public ThreadDumpStatisticController getThreadDumpStatisticController() throws IOException {
		// The cast relies on the handler factory mapping this element to
		// ThreadDumpStatisticControllerImpl.
		return (ThreadDumpStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateThreadDumpStatisticController());
	}

	@Override
	public ThreadDumpTreeController getThreadDumpTreeController() throws IOException {
		// The cast relies on the factory mapping the tree element to ThreadDumpTreeControllerImpl.
		return (ThreadDumpTreeControllerImpl) getResourceControllerImpl(new Elements.CreateThreadDumpTreeController());
	}

	private ResourceController<? > getResourceControllerImpl(final ResourceNameElement toAdd) throws IOException {
		ResourceName parent = getResourceName();
		// Removing the last element leaves the snapshot's name. For snapshot S, this turns S +
		// snapshot-controller into S + the requested element.
		ResourceName tmpName = parent.stripLastElement();
		tmpName = tmpName.addElement(toAdd);
		// The unmodified name of this controller is passed as the parent of the new one.
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}


}
