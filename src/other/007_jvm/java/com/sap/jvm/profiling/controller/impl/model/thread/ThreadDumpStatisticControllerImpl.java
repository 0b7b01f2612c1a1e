/*
 * Controller for a thread dump snapshot's statistic, shown as a TypedTableModel. It only defines
 * the model name: its base name, then the thread dump statistic provider element, then the typed
 * table model element. The superclass takes care of the rest.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public final class ThreadDumpStatisticControllerImpl extends AbstractTypedController<TypedTableModel> implements ThreadDumpStatisticController {
	
	public ThreadDumpStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getModelName() {
		// The order matters. The provider element comes first and the table model element comes
		// second, because the model is addressed under the provider.
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.thread.Elements.CreateThreadDumpStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
