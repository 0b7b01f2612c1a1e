/*
 * Tree controller for one thread dump of a snapshot. Its resource name ends with
 * CreateThreadDumpTreeController, whose id is the dump index; getModelName turns that index into a
 * tree-provider name with a typed tree model under the base name. getThreadRunController maps a
 * thread in this dump to its thread-run index via the snapshot's compare result, then resolves the
 * thread-run controller below this controller's name. The snapshot-controller and dump-controller
 * accessors assert false.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.ThreadRunName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public final class ThreadDumpTreeControllerImpl extends AbstractThreadDumpTreeController<ThreadDumpTreeController, TypedTreeModel> implements ThreadDumpTreeController {
	ThreadDumpSnapshotController snapshotController;
	
	public ThreadDumpTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getModelName() {
		int dumpIndex = retrieveDumpIndex();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpTreeProvider(dumpIndex))
		      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

	/**
	 * Reads the index of the tree controller in a snapshot from its resource name
	 * @return the thread dump index
	 */
	public int retrieveDumpIndex() {
		// Assumes the last element is the creation element; any other type throws
		// ClassCastException.
		Elements.CreateThreadDumpTreeController createController = (Elements.CreateThreadDumpTreeController) getResourceName().getLastElement();
		return createController.getId();
	}
	
	/**
	 * Loads the snapshot for the base name, then the compare result stored under the snapshot's
	 * name, and converts (dumpIndex, thread index) to a thread-run index. The controller name is
	 * this name plus ThreadRunName(item name) plus CreateThreadRunTreeController(run index).
	 */
	public ThreadDumpTreeController getThreadRunController(int dumpIndex, ThreadDumpItem item) throws IOException {
		ProgressReporter reporter = new ProgressReporter();
		
		ThreadDumpSnapshot snapshot = (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(getBaseName().getSession()).getSnapshot(getBaseName());
		ThreadDumpCompareResult compareResult = (ThreadDumpCompareResult) getBaseName().getResourceManager().get(snapshot.asResourceName().addElement(new com.sap.jvm.profiling.snapshot.thread.Elements.CreateThreadDumpCompareResult()), reporter);
		
		// Finished only after a successful lookup; an IOException from get propagates first.
		reporter.finish();
		
		int threadRunIndex = compareResult.getSummary().getThreadDumps().threadIndex2ThreadRunIndex(dumpIndex, item.getThreadIndex());
		
		ResourceName threadRunControllerName = getResourceName().addElement(new ThreadRunName(item.getName())).addElement(new Elements.CreateThreadRunTreeController(threadRunIndex));
		
		return (ThreadDumpTreeController)ResourceControllerUtils.getResourceController(getResourceName(), threadRunControllerName);
	}
	
	public ThreadDumpSnapshotController getSnapshotController() {
		assert (false);
		return snapshotController;
	}
	
	/**
	 * False marks a per-dump tree, as opposed to ThreadRunTreeControllerImpl.
	 */
	public boolean isThreadRunBased() {
		return false;
	}
	
	public ThreadDumpTreeController getThreadDumpController(int dumpIndex) throws IOException {
		assert(false);
		return null;
	}
}
