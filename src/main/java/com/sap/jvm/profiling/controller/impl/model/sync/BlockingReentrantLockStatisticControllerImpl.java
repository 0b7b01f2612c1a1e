/*
 * Controls a table of blocking statistics grouped by reentrant lock, and names each view by
 * appending processing elements to the base resource name. The model name adds a lock-statistic
 * provider and then a typed table model. The locks selected in that model become a filter that
 * produces the called view. The calling view builds on the same filtered name, so the called and
 * calling views always reflect one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockingReentrantLockStatisticControllerImpl
extends AbstractCalledController<BlockingReentrantLockStatisticController, TypedTableModel> 
implements BlockingReentrantLockStatisticController {

	public BlockingReentrantLockStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}
	

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selection is read from the model on every call, so the returned name follows
		// whatever locks are selected at that moment.
		FilterByReentrantLock filterElement = new FilterByReentrantLock(this.getModel().getSelectedReentrantLocks());
		return this.getBaseName().addElement(filterElement);
	}


	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The order matters: the lock filter comes first, the roots are then taken from the top of
		// the stack, and only after that is the direction switched to calling.
		return this.getSelectedCalledNameTotal()
			.addElement(new UseTopOfStackAsCalledRoots())
			.addElement(new SwitchToCalling());
	}


	@Override
	protected ResourceName getModelName() {
		// The provider element must come before the table-model element, which builds the table
		// from it.
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingReentrantLockStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
