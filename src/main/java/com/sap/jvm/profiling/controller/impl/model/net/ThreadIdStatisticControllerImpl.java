/*
 * Controls the thread id table. A thread id statistic provider wrapped in a typed table model
 * supplies the rows, and the rows selected there filter the snapshot for the called and calling
 * views.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.ThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadIdStatisticControllerImpl extends AbstractCalledController<ThreadIdStatisticController, TypedTableModel> implements ThreadIdStatisticController {

	
	public ThreadIdStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
	
		super(name, reporter, false);
		
	}
	
	/**
	 * Builds the filter from both the selected thread ids and the selected thread names, in that
	 * order; the thread name controller passes names only.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		final ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(this.getModel().getSelectedThreadIds(), this.getModel().getSelectedThreadNames());
		
		return this.getBaseName().addElement(filterElement);
				
	}

	/**
	 * Builds the calling name from the called name plus the top-of-stack roots and the switch to
	 * calling.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
				
		final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
				
		return name;
		
	}

	/**
	 * Builds the base name, then the thread id provider, then the typed table model.
	 */
	@Override
	protected ResourceName getModelName() {
			
		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
}
