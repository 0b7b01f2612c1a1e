/*
 * Snapshot-level controller that derives resource names for the child controllers of one thread
 * dump snapshot. Its own name is the snapshot's name plus CreateThreadDumpSnapshotController. Each
 * child name strips that last element and appends the child's creation element, so children hang
 * directly off the snapshot name. Tree and report controllers are resolved through
 * ResourceControllerUtils with this controller as parent. The name-only methods leave resolution
 * to the caller, such as the report's link resolvers.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpReportController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadRunName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

public class ThreadDumpSnapshotControllerImpl extends AbstractSnapshotController<ThreadDumpSnapshot> implements ThreadDumpSnapshotController {
	private final ThreadDumpSnapshot snapshot;
	
	/**
	 * Package-private: instances come from ThreadDumpSnapshotControllerResourceHandler, which
	 * finds the matching snapshot in the model's store.
	 */
	ThreadDumpSnapshotControllerImpl(ThreadDumpSnapshot snapshot) {
		super(snapshot.asResourceName().addElement(new Elements.CreateThreadDumpSnapshotController()));
		this.snapshot = snapshot;
	}
	
	public ThreadDumpSnapshot getSnapshot() {
		return snapshot;
	}
	
	public ThreadDumpTreeController getThreadDumpTreeController(int dumpIndex) throws IOException {
		return (ThreadDumpTreeController) getResourceControllerImpl(new Elements.CreateThreadDumpTreeController(dumpIndex));
	}
	
	/**
	 * One name per dump in the snapshot, e.g. 3 dumps give names with indices 0, 1 and 2; a
	 * snapshot without dumps gives an empty array. Each name starts from a freshly stripped
	 * parent.
	 */
	public ResourceName[] getThreadDumpTreeControllerNames() {
		ResourceName[] result = new ResourceName[snapshot.getNumThreadDumps()];
		ResourceName parent = getResourceName();
		for (int dumpIndex = 0; dumpIndex < result.length; dumpIndex++) {
			ResourceName tmpName = parent.stripLastElement();
			tmpName = tmpName.addElement(new Elements.CreateThreadDumpTreeController(dumpIndex));
			result[dumpIndex] = tmpName;
		}
		return result;
	}

	public ThreadDumpReportController getThreadDumpReportController() throws IOException {
		return (ThreadDumpReportController) getResourceControllerImpl(new Elements.CreateThreadDumpReportController());
	}
	
	/**
	 * The thread name is appended before the run controller element, because
	 * ThreadRunTreeControllerImpl reads its thread index from the last element.
	 */
	public ResourceName getThreadRunTreeControllerName(int threadIndex, UTF8String threadName) {
		ResourceName parent = getResourceName();
		ResourceName tmpName = parent.stripLastElement();
		Elements.CreateThreadRunTreeController threadRunTreeController = new Elements.CreateThreadRunTreeController(threadIndex);
		tmpName = tmpName.addElement(new ThreadRunName(threadName)).addElement(threadRunTreeController);
		return tmpName;
	}

	/**
	 * Builds a sibling name under the snapshot and resolves it with this controller's name as
	 * parent.
	 */
	private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
		ResourceName parent = getResourceName();
		ResourceName tmpName = parent.stripLastElement();
		tmpName = tmpName.addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}
}
