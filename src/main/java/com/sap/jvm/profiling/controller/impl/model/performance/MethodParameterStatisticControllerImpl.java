/*
 * Controller for a table of method parameter statistics, built on the called side. Exactly one
 * parameter spec is expected to be selected. Its name drives both the FilterByMethodParameter and
 * the UseMethodParameterAsCalledRoots elements of the called name. The calling name appends
 * SwitchToCalling to that. getRequestedMethodParameter resolves the same selected spec against the
 * parameter specs of the PerformanceHotspotSnapshot that the session's snapshot manager returns
 * for this controller's name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterStatisticUtils;
import com.sap.jvm.profiling.controller.model.performance.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateMethodParameterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;

import java.io.IOException;

public final class MethodParameterStatisticControllerImpl extends AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements MethodParameterStatisticController {
	public MethodParameterStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passes true to the base class, like MethodInvocationStatisticControllerImpl.
		super(name, reporter, true);
	}

	public RequestedMethodParameter getRequestedMethodParameter() {
		// The cast throws ClassCastException if the snapshot for this resource name is not a
		// PerformanceHotspotSnapshot.
		PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) (SnapshotResourceManagerFactory.get(getSession())).getSnapshot(getResourceName());
		String[] selectedNames = getSelectedParameterSpecs();
		// These asserts only run with assertions enabled; otherwise a null selection throws
		// NullPointerException and an empty one throws ArrayIndexOutOfBoundsException at index 0.
		assert selectedNames != null;
		assert selectedNames.length == 1;
		// Only the first selected spec is used; if more than one is selected with assertions off,
		// the others are ignored.
		return MethodParameterStatisticUtils.getRequestedMethodParameter(selectedNames[0], snapshot.getParameterSpecs());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Relies on the same one-selection precondition as getRequestedMethodParameter, with no
		// check here: an empty selection throws ArrayIndexOutOfBoundsException.
		String specName = getSelectedParameterSpecs()[0];
		// The same spec name goes into both elements, so the filter and the called roots always
		// refer to one parameter.
		return getBaseName().addElement(new FilterByMethodParameter(specName)).addElement(new UseMethodParameterAsCalledRoots(specName));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Built on the called name, so the calling view keeps the parameter filter and roots.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The model name does not depend on the selected parameter spec.
		return getBaseName().addElement(new CreateMethodParameterStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
