/*
 * Controls the method-parameter statistic of an allocation snapshot, a table built by a
 * parameter-statistic provider below the base name. The first parameter spec selected in the model
 * drives the other names: the called view filters by that spec and uses it as called roots, and
 * the calling view is that same name switched to calling. getRequestedMethodParameter maps the
 * selected spec back onto the snapshot's own parameter specs.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterStatisticUtils;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateMethodParameterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;

import java.io.IOException;

final public class MethodParameterStatisticControllerImpl extends
		AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements MethodParameterStatisticController {

	/**
	 * Passes true as the third superclass argument, where the thread-annotation controller passes
	 * false.
	 */
	public MethodParameterStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}

	public RequestedMethodParameter getRequestedMethodParameter() {
		// The snapshot is looked up on every call from the session's snapshot manager by this
		// controller's resource name, and it must be an AllocationSnapshot or the cast throws.
		AllocationSnapshot snapshot = (AllocationSnapshot) SnapshotResourceManagerFactory.get(getSession()).getSnapshot(
				getResourceName());
		String[] selectedParameterSpecs = getModel().getSelectedParameterSpecs();
		// Exactly one spec must be selected; these checks run only with assertions enabled, and
		// without them an empty array throws ArrayIndexOutOfBoundsException below while extra
		// entries are ignored.
		assert selectedParameterSpecs != null;
		assert selectedParameterSpecs.length == 1;
		return MethodParameterStatisticUtils.getRequestedMethodParameter(
				selectedParameterSpecs[0], snapshot.getParameterSpecs());
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only the first selected spec is read here, and the assertions above are not repeated;
		// the filter and the called-roots element both receive that same spec.
		String selectedParameterSpec = getModel().getSelectedParameterSpecs()[0];
		return getBaseName().addElement(new FilterByMethodParameter(selectedParameterSpec))
								.addElement(new UseMethodParameterAsCalledRoots(selectedParameterSpec));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Built on the called name, so the calling view covers exactly the same parameter
		// selection.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The model name depends only on the base name and not on the selection: provider element
		// first, then the typed table model.
		return getBaseName().addElement(
				new CreateMethodParameterStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
