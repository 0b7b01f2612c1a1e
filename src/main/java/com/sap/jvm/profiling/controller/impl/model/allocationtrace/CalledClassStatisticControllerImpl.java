/*
 * Controller for a class statistic table, passing true as the third AbstractCalledController
 * argument. Its model uses CreateCalledClassStatisticProvider under a typed table model. Selected
 * classes become a class filter on the base name, and array length statistics are offered only
 * when the selection holds arrays alone.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledClassStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledClassStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

final public class CalledClassStatisticControllerImpl extends AbstractCalledController<CalledClassStatisticController,TypedTableModel> implements CalledClassStatisticController {

	public CalledClassStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name,reporter,true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The class filter takes the session along with the selected classes.
		return getBaseName().addElement(new FilterAllocatedObjectByClass(getSession(), getSelectedClasses()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Adds the calling switch after the class filter, so the calling view covers only objects
		// of the selected classes.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Depends on the selection: true only when onlyArraysSelected reports that every selected
		// class is an array.
		return onlyArraysSelected();
	}

	@Override
	protected ResourceName getModelName() {
		// Built on the unfiltered base name; the class selection affects only the selected-name
		// methods.
		return getBaseName().addElement(new CreateCalledClassStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
