/*
 * Controls the thread name table. A thread name statistic provider wrapped in a typed table model
 * supplies the rows, and the thread names selected there filter the snapshot for the called and
 * calling views.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadNameStatisticControllerImpl extends AbstractCalledController<ThreadNameStatisticController, TypedTableModel> implements ThreadNameStatisticController {

	public ThreadNameStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
	
		super(name, reporter, false);
		
	}
	
	/**
	 * Builds the filter from the selected thread names only; unlike the thread id controller, it
	 * passes no thread ids.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		final ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(this.getModel().getSelectedThreadNames());
		
		return this.getBaseName().addElement(filterElement);
				
	}

	/**
	 * Keeps the name filter ahead of the top-of-stack roots and the switch to calling.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		
		return name;
		
	}

	/**
	 * Builds the base name, then the thread name provider, then the typed table model.
	 */
	@Override
	protected ResourceName getModelName() {
			
		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
}
