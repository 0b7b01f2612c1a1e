/*
 * Controller for an array length table, passing true as the third AbstractCalledController
 * argument where ArrayLengthStatisticControllerImpl passes false. Its model uses
 * CreateCalledArrayLengthStatisticProvider under a typed table model. The selected lengths become
 * a length filter on the base name, and the calling name adds the calling switch to that filtered
 * name.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledArrayLengthStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

final public class CalledArrayLengthStatisticControllerImpl extends AbstractCalledController<CalledArrayLengthStatisticController,TypedTableModel> implements CalledArrayLengthStatisticController {

	public CalledArrayLengthStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name,reporter,true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter element is created fresh on each call, so it reflects the selection at the
		// time of the call.
		return getBaseName().addElement(getFilterElement());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// UseTopOfStackAsCalledRoots comes before SwitchToCalling, the same order used elsewhere
		// in this package.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	/**
	 * Wraps the selected array lengths in a FilterAllocatedArraysByLength element.
	 */
	private FilterAllocatedArraysByLength getFilterElement() {
		return new FilterAllocatedArraysByLength(getSelectedArrayLengths());
	}
	
	@Override
	public boolean canGetArrayLengthStatistic() {
		// Returns true for every selection.
		return true;
	}

	@Override
	protected ResourceName getModelName() {
		// Provider element first, then table model, both on the unfiltered base name.
		return getBaseName().addElement(new CreateCalledArrayLengthStatisticProvider()).addElement(new CreateTypedTableModel());
	}
}
