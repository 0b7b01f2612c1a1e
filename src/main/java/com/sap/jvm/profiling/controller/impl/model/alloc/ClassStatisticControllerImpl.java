/*
 * Builds the resource names behind a table of allocation statistics per allocated class, on the
 * called side. The called name filters the base name by the classes selected in the model and
 * needs the session for that filter. The calling name extends the called name by making the top of
 * stack the called roots and then switching to the calling direction. This is the reverse of the
 * calling controllers, where the called name extends the calling name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ClassStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ClassStatisticControllerImpl
	extends AbstractCalledController<ClassStatisticController, TypedTableModel>
	implements ClassStatisticController {

	public ClassStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// The third argument is fixed at false for this controller; the two calling-side
		// parameters are passed through unchanged.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The session is handed to the filter together with the selected classes, so the filter is
		// built against this controller's session.
		return getBaseName().addElement(new FilterAllocatedObjectByClass(getSession(), getModel().getSelectedClasses()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Order matters: the top-of-stack roots are set on the filtered called tree before the
		// switch, so the calling view starts from the allocating frames.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Array length statistics are offered only when the model reports that every selected
		// class is an array type, for example only int[] and byte[].
		return getModel().onlyArraysSelected();
	}

	@Override
	protected ResourceName getModelName() {
		// Names the model as a class-statistic provider followed by a typed table model.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateClassStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
