/*
 * Builds a histogram of allocated array lengths from the allocation data under a base resource
 * name, and turns a selection in that histogram into derived resource names. getModelName appends
 * a histogram provider element and then a value-set model element to the base name.
 * getSelectedCalledNameTotal turns the model's selected int pairs into a range filter, and
 * getSelectedCallingNameTotal extends that filtered name into the calling direction. The
 * array-length statistic is always reported as available.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthHistogramController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of the {@link ArrayLengthHistogramController}.
 */
public class ArrayLengthHistogramControllerImpl extends AbstractCalledController<ArrayLengthHistogramControllerImpl, TypedValueSetModel> implements
		ArrayLengthHistogramController {

	/**
	 * Creates the {@link ArrayLengthHistogramControllerImpl}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link ArrayLengthHistogramControllerImpl} cannot be created
	 */
	public ArrayLengthHistogramControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// The false flag goes unchanged to AbstractCalledController, whereas the Called*
		// controllers here pass true.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selection is read from the model on each call, so the filter always matches the
		// pairs selected at that moment.
		return getBaseName().addElement(new FilterAllocatedArraysByRange(getModel().getSelectedIntPairs()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Same suffix as AllocationStatisticUtils.getCallingMethodTree: top-of-stack roots first,
		// then the switch to calling.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		return true;
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateArrayLengthHistogramProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedValueSetModel());
	}

}
