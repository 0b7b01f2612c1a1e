/*
 * Builds the resource names behind a table controller for called statistics grouped by thread id.
 * The total called name filters the base name by the selected thread ids together with the
 * selected thread names. The total calling name appends top-of-stack roots and SwitchToCalling to
 * that filtered name. The model name is the base name plus a thread id statistic provider and a
 * typed table model, independent of the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadIdStatisticControllerImpl extends AbstractCalledController<CalledThreadIdStatisticController, TypedTableModel> implements CalledThreadIdStatisticController {
	
	public CalledThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Ids and names are passed together into one filter element appended to the base name.
		FilterByThreadId filterElement = new FilterByThreadId(getSelectedThreadIds(), getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Order matters: roots are taken from the top of stack of the filtered samples before the
		// switch to the calling view, giving N+3 elements for an N-element base name.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}
	
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCalledThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
	}
	
}
