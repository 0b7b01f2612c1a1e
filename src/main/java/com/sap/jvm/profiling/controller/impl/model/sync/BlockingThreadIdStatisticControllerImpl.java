/*
 * Controls a table of blocking statistics grouped by thread id, naming each view by appending
 * elements to the base resource name. The model name adds a thread-id statistic provider and then
 * a typed table model. The thread ids and names selected in that model form a filter that yields
 * the called view. The calling view stacks top-of-stack roots and a switch to calling onto that
 * filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockingThreadIdStatisticControllerImpl
extends AbstractCalledController<BlockingThreadIdStatisticController, TypedTableModel> 
implements BlockingThreadIdStatisticController {

	public BlockingThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Both the selected ids and the selected names go into a single filter, and both are read
		// from the model at call time.
		ThreadElements.FilterByBlockingThreadId filterElement = new ThreadElements.FilterByBlockingThreadId(this.getModel().getSelectedThreadIds(), this.getModel().getSelectedThreadNames());
		return this.getBaseName().addElement(filterElement);
	}


	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The filter stays first, and roots are taken from the top of the stack before the view is
		// switched to calling.
		return this.getSelectedCalledNameTotal()
			.addElement(new UseTopOfStackAsCalledRoots())
			.addElement(new SwitchToCalling());
	}


	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingThreadIdStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
