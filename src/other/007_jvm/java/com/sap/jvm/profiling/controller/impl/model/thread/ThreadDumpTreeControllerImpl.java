/*
 * Controller for a thread dump snapshot's tree view, shown as a TypedTreeModel. Its model name is
 * its base name, then the thread dump tree provider element, then the typed tree model element. It
 * is created by the handler factory for the tree element.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public final class ThreadDumpTreeControllerImpl extends AbstractCalledController<ThreadDumpTreeController, TypedTreeModel> implements ThreadDumpTreeController {

	public ThreadDumpTreeControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
		super(name, reporter);		
	}
	
	@Override
	protected ResourceName getModelName() {
		// The provider element is followed by the tree model element, in the same shape as the
		// statistic controller's table model name.
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpTreeProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

	@Override
	public ThreadDumpSnapshotController getSnapshotController() {
		// Always returns null. The controller holds no reference to its snapshot controller.
		return null;
	}

}
