/*
 * Builds the resource names behind a table controller for called statistics grouped by thread
 * name. The total called name filters the base name by the selected thread names alone. The total
 * calling name appends UseTopOfStackAsCalledRoots and then SwitchToCalling to that filtered name.
 * The model name appends a thread name statistic provider and a typed table model to the base
 * name, without using the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadNameStatisticControllerImpl extends AbstractCalledController<CalledThreadNameStatisticController, TypedTableModel> implements CalledThreadNameStatisticController {
	
	public CalledThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Unlike the thread id controller, only names are passed, so threads are matched by name
		// alone.
		FilterByThreadName filterElement = new FilterByThreadName(getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Roots are set from the top of stack of the filtered samples before the switch, so a base
		// name of N elements yields N+3.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCalledThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
	}

}
