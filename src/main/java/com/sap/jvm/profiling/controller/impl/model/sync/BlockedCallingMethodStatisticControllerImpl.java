/*
 * Builds resource names for a table of blocked-time statistics grouped by calling method, and the
 * names that narrow the snapshot to the methods selected in that table. Each name starts from
 * getBaseName() and appends elements. getModelName adds a provider element and then a typed-table
 * element. The two selection names read the table's current selection on every call, so they
 * follow the selection at the moment they are asked for. The called name is built on top of the
 * calling name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticControllerImpl extends
		AbstractCallingController<BlockedCallingMethodStatisticController, TypedTableModel> implements
		BlockedCallingMethodStatisticController {
	public BlockedCallingMethodStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Built on the calling name and then switched, so the called view is always narrowed to
		// the same selected methods as the calling view.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Read on every call instead of being cached, so the name follows the current table
		// selection.
		MethodObject[] methods = getModel().getSelectedMethods();
		MethodFilter methodFilter = getFilterForMethods(methods);
		MethodFilter inlineFilter = getFilterForInlinedMethods(methods);
		// The selected methods become calling roots, together with a filter for the methods
		// themselves and one for their inlined forms.
		return getBaseName().addElement(new UseMethodsAsCallingRoots(methods, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes before the table element, because the table is built from the
		// provider named just before it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingMethodStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
