/*
 * Controller for a table of allocated array lengths, built on AbstractCalledController with false
 * as its third constructor argument. Its model is the base name plus an array length statistic
 * provider and a typed table model. Selected lengths narrow allocations through a length filter
 * added to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateArrayLengthStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

final public class ArrayLengthStatisticControllerImpl extends AbstractCalledController<ArrayLengthStatisticController,TypedTableModel> implements ArrayLengthStatisticController {

	public ArrayLengthStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name,reporter,false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selected array lengths go into a FilterAllocatedArraysByLength element appended to
		// the base name.
		return getBaseName().addElement(new FilterAllocatedArraysByLength(getSelectedArrayLengths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Applies the calling switch to the filtered name, so the calling view covers only arrays
		// with the selected lengths.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Returns true for every selection.
		return true;
	}

	@Override
	protected ResourceName getModelName() {
		// The model is built from the unfiltered base name; the selection changes only the
		// selected-name methods.
		return getBaseName().addElement(new CreateArrayLengthStatisticProvider()).addElement(new CreateTypedTableModel());
	}

	
}
