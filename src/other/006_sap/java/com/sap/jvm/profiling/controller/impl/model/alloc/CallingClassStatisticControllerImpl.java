/*
 * Controller for a calling-side table of allocated classes, whose model is a typed table built
 * from a calling class statistic provider on the base name. Classes selected in the model narrow
 * the base name with a class filter. The called-side name is that same filtered name with
 * SwitchToCalled appended.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingClassStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingClassStatisticControllerImpl extends
		AbstractCallingController<CallingClassStatisticController, TypedTableModel>
		implements CallingClassStatisticController {
	public CallingClassStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The session is passed into the filter along with the current selection, so the name
		// reflects the selection at the time of the call.
		return getBaseName().addElement(
			new FilterAllocatedObjectByClass(getSession(), getModel().getSelectedClasses()));
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// The answer is delegated to the model, so it changes with the current class selection.
		return getModel().onlyArraysSelected();
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(
				new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingClassStatisticProvider()).addElement(
				new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
