/*
 * Builds the resource names for a table of blocked calling-method statistics for selected methods.
 * The calling-side name is the primary one: the selected methods, with a method filter and an
 * inlined-method filter, become calling roots on the base name from AbstractCallingController. The
 * called-side name is that calling name with SwitchToCalled appended, so both directions share the
 * same roots and filters. The model name does not use the selection and appends a statistic
 * provider and then a typed table model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticController, TypedTableModel> implements BlockedCallingMethodStatisticController {
	//===========================================================================
	/**
	 * Provide a statistic for all contended monitors entered by the selected methods.
	 */
	//===========================================================================
	public BlockedCallingMethodStatisticControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		// Two-argument super call; the called-side controllers pass an extra true instead.
		super(name, progressReporter);
	}

	//===========================================================================
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// Built on top of the calling name rather than on the base name, so the called view starts
		// from the same method roots and adds only the direction switch.
		return this.getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	//===========================================================================

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final MethodObject[] methods = this.getSelectedMethods();
		// Two filters are built, one for the selected methods and one for methods inlined into
		// them; UseMethodsAsCallingRoots receives both.
		final MethodFilter filterForMethods = getFilterForMethods(methods);
		final MethodFilter filterForInlinedMethods = getFilterForInlinedMethods(this.getSelectedMethods());
		// The roots element uses the methods array read at the start, together with both filters.
		return this.getBaseName().addElement(new UseMethodsAsCallingRoots(methods, filterForMethods, filterForInlinedMethods));
	}

	//===========================================================================

	@Override
	protected ResourceName getModelName() {
		
		// Independent of the method selection: the provider element is appended first, then the
		// typed table model.
		return this.getBaseName().addElement(new CreateBlockedCallingMethodStatisticProvider()).addElement(new CreateTypedTableModel());
	}

	//===========================================================================
}
