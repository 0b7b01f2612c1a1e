/*
 * Builds resource names for a statistic of threads by id. The selected thread ids, together with
 * the selected thread names, go into a FilterByThreadId element on the base name. The calling name
 * adds UseTopOfStackAsCalledRoots and then SwitchToCalling to that filtered name. The model name
 * uses the thread id provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadIdStatisticControllerImpl extends AbstractCalledController<CalledThreadIdStatisticController, TypedTableModel> implements CalledThreadIdStatisticController {

	public CalledThreadIdStatisticControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Ids and names are read from the model in two separate calls and passed side by side into
		// one filter element.
		ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
