/*
 * Controller for a histogram of allocated array lengths, built on AbstractCalledController. Its
 * model name is the base name plus a histogram provider and a typed value set model. A selection
 * narrows the allocations through a range filter on the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthHistogramController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateArrayLengthHistogramProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class ArrayLengthHistogramControllerImpl extends AbstractCalledController<ArrayLengthHistogramControllerImpl,TypedValueSetModel> implements ArrayLengthHistogramController{

	public ArrayLengthHistogramControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter,false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selected int pairs are passed to the range filter appended to the base name.
		return getBaseName().addElement(new FilterAllocatedArraysByRange(getSelectedIntPairs()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Appends UseTopOfStackAsCalledRoots and then SwitchToCalling to the filtered name, in
		// that order, as AllocationStatisticUtils.getCallingMethodTree does.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Returns true regardless of the selection, unlike the class statistic controller, which
		// checks it.
		return true;
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes before the model element, so the value set model is built on
		// the histogram provider for the unfiltered base name.
		return getBaseName().addElement(new CreateArrayLengthHistogramProvider()).addElement(new CreateTypedValueSetModel());
	}
}
