/*
 * Builds the resource names behind a table of allocation statistics for the calling methods
 * selected in the model. The selected methods become calling roots, narrowed by a method filter
 * and an inlined-method filter derived from the same array. The called-side name appends a
 * direction switch to that calling name. The model name is the base name with a method-statistic
 * provider and a typed table model appended.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticControllerImpl
	extends AbstractCallingController<CallingMethodStatisticController, TypedTableModel>
	implements CallingMethodStatisticController {

	public CallingMethodStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The called view is the calling selection seen from the other direction, so it starts
		// from the calling name.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		MethodObject[] methods = getModel().getSelectedMethods();
		MethodFilter methodFilter = getFilterForMethods(methods);
		MethodFilter inlineFilter = getFilterForInlinedMethods(methods);
		// Selection is read once into one array so that the roots and both filters describe the
		// same set of methods.
		return getBaseName().addElement(new UseMethodsAsCallingRoots(methods, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingMethodStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
