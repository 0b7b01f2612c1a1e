/*
 * Builds resource names for a statistic of threads by name. Selected thread names go into a
 * FilterByThreadName element on the base name, and the calling name then adds
 * UseTopOfStackAsCalledRoots followed by SwitchToCalling. The model name combines the thread name
 * provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadNameStatisticControllerImpl extends AbstractCalledController<CalledThreadNameStatisticController, TypedTableModel> implements CalledThreadNameStatisticController {
	
	public CalledThreadNameStatisticControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only names are passed here, while the thread id controller passes ids as well as names.
		ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Uses the same order as the thread id and annotation controllers: roots first, then
		// SwitchToCalling.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
