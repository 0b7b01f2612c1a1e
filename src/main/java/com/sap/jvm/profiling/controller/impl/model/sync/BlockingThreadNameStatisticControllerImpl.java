/*
 * Controls a table of blocking statistics grouped by thread name, naming each view by appending
 * elements to the base resource name. The model name adds a thread-name statistic provider and
 * then a typed table model. The names selected in that model form a filter for the called view.
 * The calling view appends top-of-stack roots and a switch to calling to that same filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockingThreadNameStatisticControllerImpl
extends AbstractCalledController<BlockingThreadNameStatisticController, TypedTableModel>
implements BlockingThreadNameStatisticController {

	public BlockingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Only the selected thread names drive this filter, and it is rebuilt from the model on
		// every call.
		ThreadElements.FilterByBlockingThreadName filterElement = new ThreadElements.FilterByBlockingThreadName(this.getModel().getSelectedThreadNames());
		return this.getBaseName().addElement(filterElement);
	}


	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The order matters: the name filter comes first, then the top-of-stack roots, then the
		// switch to calling.
		return this.getSelectedCalledNameTotal()
			.addElement(new UseTopOfStackAsCalledRoots())
			.addElement(new SwitchToCalling());
	}


	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingThreadNameStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
