/*
 * Builds a table statistic of allocated array lengths and turns a selection of rows into filtered
 * resource names. getModelName stacks an array-length statistic provider and a typed table model
 * onto the base name. The selected lengths become a FilterAllocatedArraysByLength element. The
 * calling name is that filtered name plus top-of-stack roots and a switch to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of the {@link ArrayLengthStatisticController}.
 */
public final class ArrayLengthStatisticControllerImpl extends AbstractCalledController<ArrayLengthStatisticController, TypedTableModel> implements
		ArrayLengthStatisticController {

	/**
	 * Creates the {@link ArrayLengthStatisticController}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link ArrayLengthStatisticController} cannot
	 *             be created
	 */
	public ArrayLengthStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passes false to the base controller, like ArrayLengthHistogramControllerImpl and unlike
		// the Called* controllers.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The lengths are fetched from the model at call time; with nothing selected, the filter
		// is built from whatever the model returns for an empty selection.
		return getBaseName().addElement(new FilterAllocatedArraysByLength(getModel().getSelectedArrayLengths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Order matters: the calling view is built from the roots that UseTopOfStackAsCalledRoots
		// sets up, so SwitchToCalling comes last.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		return true;
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element must come before the table-model element, because the model is
		// built on top of the provider.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateArrayLengthStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
