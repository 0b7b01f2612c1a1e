/*
 * Drives a table of method parameter specs from a performance hotspot snapshot and turns the one
 * selected spec into resource names for drill-down views. The called name filters the base name by
 * that spec and then makes the parameter the called roots. The calling name appends a switch to
 * that called name, so both views share the same filter. The table itself comes from a provider
 * element plus a typed table model appended to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterStatisticUtils;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

public final class MethodParameterStatisticControllerImpl extends AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements MethodParameterStatisticController {

	public MethodParameterStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController#getRequestedMethodParameter()
	 */
	public RequestedMethodParameter getRequestedMethodParameter() {
		// Requires the snapshot behind this resource name to be a PerformanceHotspotSnapshot,
		// since any other type fails the cast. The asserts demand exactly one selected spec, whose
		// name is then resolved against the snapshot's parameter specs.
		PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(getSession()).getSnapshot(getResourceName());
		String[] selectedNames = getModel().getSelectedParameterSpecs();
		assert selectedNames != null;
		assert selectedNames.length == 1;
		return MethodParameterStatisticUtils.getRequestedMethodParameter(selectedNames[0], snapshot.getParameterSpecs());
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.tbs.AbstractCalledController#getSelectedCalledNameTotal()
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only the first selected spec is used. An empty selection throws
		// ArrayIndexOutOfBoundsException here, because no assert guards this path.
		String specName = getModel().getSelectedParameterSpecs()[0];
		return getBaseName().
				addElement(new FilterByMethodParameter(specName)).
				addElement(new UseMethodParameterAsCalledRoots(specName));

	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.tbs.AbstractCalledController#getSelectedCallingNameTotal()
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.tbs.AbstractCalledController#getModelName()
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().
				addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateMethodParameterStatisticProvider()).
				addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
