/*
 * Controller for a statistic table over method parameters, driven by the single parameter spec
 * name selected in the typed model. That name either becomes a RequestedMethodParameter, found
 * among the snapshot's parameter specs, or becomes derived resource names. Those names filter by
 * the parameter and use it as the called roots, and the calling variant adds a switch to calling
 * on top. The model name chains a method parameter statistic provider element and a
 * typed-table-model element onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;

public final class MethodParameterStatisticControllerImpl extends AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements MethodParameterStatisticController {

	public MethodParameterStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, false);
	}

	@Override
	public RequestedMethodParameter getRequestedMethodParameter() {
		// The cast assumes the snapshot registered under this controller's resource name is a
		// MethodParameterSnapshot.
		MethodParameterSnapshot snapshot = (MethodParameterSnapshot) SnapshotResourceManagerFactory.get(getSession()).getSnapshot(getResourceName());
		String[] selectedParameterSpecNames = getModel().getSelectedParameterSpecs();
		// With assertions enabled exactly one selected spec is required; with them off, a null
		// array or an empty one fails at the index below, and any entries after the first are
		// ignored.
		assert (selectedParameterSpecNames != null);
		assert (selectedParameterSpecNames.length == 1);
		// Yields null when no spec in the snapshot has the selected name.
		return MethodParameterStatisticUtils.getRequestedMethodParameter(selectedParameterSpecNames[0], snapshot.getParameterSpecs());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only the first selected spec is used here, without the checks made in
		// getRequestedMethodParameter.
		String selectedParameterName = getModel().getSelectedParameterSpecs()[0];
		return getBaseName().addElement(new FilterByMethodParameter(selectedParameterName)).addElement(new UseMethodParameterAsCalledRoots(selectedParameterName));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Same selection as the called name, with one extra element switching the view to calling.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateMethodParameterStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
