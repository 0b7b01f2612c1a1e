/*
 * Controller for a statistic table over an I/O trace, grouped by thread id. Its model name appends
 * a thread-id statistic provider and a typed table model to the base name. Selected rows become a
 * filter on the base name for the called view. The calling view is that filtered name, re-rooted
 * at the top of stack and switched to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadIdStatisticControllerImpl extends AbstractCalledController<ThreadIdStatisticController, TypedTableModel>
	implements ThreadIdStatisticController
{
	public ThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		// Both the selected ids and the selected names go into one filter element, so each
		// selected row is described by both values.
		ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		// Built on the called name, so the calling view keeps the same thread-id filter.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
