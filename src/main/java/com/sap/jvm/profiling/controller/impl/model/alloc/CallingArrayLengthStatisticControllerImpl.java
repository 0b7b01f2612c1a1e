/*
 * Controls the calling-side statistic of allocated arrays grouped by length. The lengths selected
 * in the table model become a FilterAllocatedArraysByLength step on the base name. The called-side
 * name is that same filtered name plus SwitchToCalled. The overridden hooks supply these names and
 * the model name to AbstractCallingController.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingArrayLengthStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingArrayLengthStatisticControllerImpl extends
		AbstractCallingController<CallingArrayLengthStatisticController, TypedTableModel>
		implements
		CallingArrayLengthStatisticController
{

	public CallingArrayLengthStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter);
	}

	/**
	 * Derived from the calling name, so both names always carry the same selection.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		return getBaseName().addElement(getFilterElement());
	}

	/**
	 * A new filter element is built from the model's current selection on every call, so the names
	 * follow changes in the selection.
	 */
	private FilterAllocatedArraysByLength getFilterElement()
	{
		return new FilterAllocatedArraysByLength(getModel().getSelectedArrayLengths());
	}

	/**
	 * Returns true unconditionally. The class statistic, by contrast, allows this only when arrays
	 * alone are selected.
	 */
	@Override
	public boolean canGetArrayLengthStatistic()
	{
		return true;
	}

	/**
	 * Example: the model name is base + calling-array-length provider + typed table model.
	 */
	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(
				new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingArrayLengthStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
