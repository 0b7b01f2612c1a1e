/*
 * Tree controller for one thread run of a snapshot, identified by the id of the
 * CreateThreadRunTreeController at the end of its resource name. That thread index selects the
 * thread-run tree provider and its typed tree model under the base name. getThreadDumpController
 * resolves a per-dump tree controller by appending CreateThreadDumpTreeController(dumpIndex) to
 * this name, with this controller as parent. The dump-index, thread-run and snapshot-controller
 * accessors assert false, and isThreadRunBased reports true.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public final class ThreadRunTreeControllerImpl extends AbstractThreadDumpTreeController<ThreadDumpTreeController, TypedTreeModel> implements ThreadDumpTreeController {
	ThreadDumpSnapshotController snapshotController;
	
	public ThreadRunTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getModelName() {
		int threadIndex = retrieveThreadIndex();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadRunTreeProvider(threadIndex))
		      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}
	
	private int retrieveThreadIndex() {
		// The cast requires the name to end with a CreateThreadRunTreeController, as built by
		// getThreadRunTreeControllerName and getThreadRunController.
		Elements.CreateThreadRunTreeController createController = (Elements.CreateThreadRunTreeController) getResourceName().getLastElement();
		return createController.getId();
	}

	public int retrieveDumpIndex() {
		assert (false);
		return 0;
	}
	
	public ThreadDumpTreeController getThreadRunController(int dumpIndex, ThreadDumpItem item) throws IOException {
		assert(false);
		return null;
	}
	
	public ThreadDumpTreeController getThreadDumpController(int dumpIndex) throws IOException {
		ResourceName threadDumpControllerName = getResourceName().addElement(new Elements.CreateThreadDumpTreeController(dumpIndex));
		return (ThreadDumpTreeController)ResourceControllerUtils.getResourceController(getResourceName(), threadDumpControllerName);
	}
	
	public ThreadDumpSnapshotController getSnapshotController() {
		assert (false);
		return null;
	}

	@Override
	public void notifyOfParent(ResourceController parent) {
	}

	public boolean isThreadRunBased() {
		return true;
	}
}
