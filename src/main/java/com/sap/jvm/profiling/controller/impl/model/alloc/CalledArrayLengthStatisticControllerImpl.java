/*
 * Builds an array-length table for the called view and derives filtered resource names from the
 * rows selected in it. The selected lengths are wrapped in a FilterAllocatedArraysByLength element
 * by getFilterElement and appended to the base name. The calling variant adds top-of-stack roots
 * and a switch to calling to that name. The model name layers a called-array-length provider and a
 * typed table model on the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of the
 * {@link CalledArrayLengthStatisticController}.
 */
public final class CalledArrayLengthStatisticControllerImpl extends AbstractCalledController<CalledArrayLengthStatisticController, TypedTableModel>
		implements CalledArrayLengthStatisticController {

	/**
	 * Creates the {@link CalledArrayLengthStatisticControllerImpl}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link CalledArrayLengthStatisticControllerImpl} cannot be created
	 */
	public CalledArrayLengthStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// True is passed to the base controller, matching the other Called* controllers here.
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// A new filter element is created on every call, so each derived name reflects the current
		// selection.
		return getBaseName().addElement(getFilterElement());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	/**
	 * Kept as a separate step so that the filter is built in one place from the model's current
	 * selection.
	 */
	private FilterAllocatedArraysByLength getFilterElement() {
		return new FilterAllocatedArraysByLength(getModel().getSelectedArrayLengths());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Always true, because every row of this table is already an array length.
		return true;
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledArrayLengthStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
