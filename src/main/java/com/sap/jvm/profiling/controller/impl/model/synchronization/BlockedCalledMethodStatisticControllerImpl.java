/*
 * Builds the resource names for a table of blocked called-method statistics, using
 * AbstractCalledController's base name as the start of every chain. The model name appends a
 * statistic provider and a typed table model. The selection name turns the selected methods, with
 * a method filter and an inlined-method filter, into called roots. The calling-side name appends
 * SwitchToCalling to that called-side name, so it is only valid after the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class BlockedCalledMethodStatisticControllerImpl extends AbstractCalledController<BlockedCalledMethodStatisticController, TypedTableModel> implements BlockedCalledMethodStatisticController {

	public BlockedCalledMethodStatisticControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		// The third argument true matches the other called-side controllers in this package.
		super(name, progressReporter, true);
	}
	
	/**
	 * 
	 * @return The ResourceName of the selected methods going down until right before the MethodFilter with all required references resolved
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {

		final MethodObject[] methods = this.getSelectedMethods();
		// Two filters are built, one for the selected methods themselves and one for methods
		// inlined into them; both go into UseMethodsAsCalledRoots.
		final MethodFilter filterForMethods = this.getFilterForMethods(methods);
		final MethodFilter filterForInlinedMethods = this.getFilterForInlinedMethods(this.getSelectedMethods());
		// The roots element carries the methods array read at the start together with both
		// filters.
		return this.getBaseName().addElement(new UseMethodsAsCalledRoots(methods, filterForMethods, filterForInlinedMethods));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		// Reuses the full called-side name, so the calling view shows callers of exactly the roots
		// chosen above.
		return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}
	
	@Override
	protected ResourceName getModelName() {
		
		// Independent of the selection: the table model is built from the base name plus the
		// provider, in that order.
		return this.getBaseName().addElement(new CreateBlockedCalledMethodStatisticProvider()).addElement(new CreateTypedTableModel());
	}
	

}
