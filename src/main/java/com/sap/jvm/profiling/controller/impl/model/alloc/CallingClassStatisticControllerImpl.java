/*
 * Controls the calling-side statistic of allocations grouped by class. The selected classes,
 * together with the session, become a FilterAllocatedObjectByClass step on the base name. The
 * called-side name adds SwitchToCalled to that step, and getModelName builds the table from a
 * provider step followed by a typed-table-model step.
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
		implements
		CallingClassStatisticController
{

	public CallingClassStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException
	{
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	/**
	 * The filter is rebuilt from the current selection on every call. The session is passed along
	 * with the selected classes.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		return getBaseName().addElement(
				new FilterAllocatedObjectByClass(getSession(), getModel().getSelectedClasses()));
	}

	/**
	 * Allowed only when the model reports that the selection consists of arrays alone.
	 */
	public boolean canGetArrayLengthStatistic()
	{
		return getModel().onlyArraysSelected();
	}

	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(
				new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingClassStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
