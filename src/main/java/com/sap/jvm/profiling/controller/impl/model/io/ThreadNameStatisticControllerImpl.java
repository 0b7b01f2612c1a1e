/*
 * Controller for a statistic table over an I/O trace, grouped by thread name. Its model name
 * appends a thread-name statistic provider and a typed table model to the base name. A selection
 * becomes a filter by the selected thread names. The calling view extends that filtered name with
 * top-of-stack roots and a switch to calling.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadNameStatisticControllerImpl extends AbstractCalledController<ThreadNameStatisticController, TypedTableModel>
	implements ThreadNameStatisticController
{
	public ThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		// Built on the called name, so the calling view keeps the same thread-name filter.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
