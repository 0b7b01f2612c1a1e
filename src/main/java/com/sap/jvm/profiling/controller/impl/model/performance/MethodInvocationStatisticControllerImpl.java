/*
 * Controller for a table of method invocation statistics, built on the called side. The model name
 * appends a method-invocation provider and a typed table model to the base name. The selection
 * name filters the base name by the selected method invocation ids. The calling name appends
 * SwitchToCalling to that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.MethodInvocationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateMethodInvocationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class MethodInvocationStatisticControllerImpl extends AbstractCalledController<MethodInvocationStatisticController, TypedTableModel> implements MethodInvocationStatisticController {
	public MethodInvocationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passes true as the third base-class argument, like
		// MethodParameterStatisticControllerImpl and unlike the compiled-vs-interpreted
		// controllers.
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The ids are read from the current selection on each call, so the filter tracks later
		// selection changes.
		FilterByInvocationIds filterElement = new FilterByInvocationIds(getSelectedMethodInvocationIds());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Derived from the called selection name, so the calling view uses the same invocation-id
		// filter.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Independent of the selection; only the provider element distinguishes it from the other
		// table models.
		return getBaseName().addElement(new CreateMethodInvocationStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
