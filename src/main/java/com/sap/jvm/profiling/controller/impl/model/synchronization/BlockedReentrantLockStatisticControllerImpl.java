/*
 * Builds resource names for the blocked statistic grouped by reentrant lock, starting from the
 * called side. The called selection filters the base name by the selected reentrant locks. The
 * calling selection reuses that filtered name, sets the top of stack as called roots and then
 * switches to the calling direction. getModelName ignores the selection and chains a
 * reentrant-lock statistic provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedReentrantLockStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedReentrantLockStatisticControllerImpl extends AbstractCalledController<BlockedReentrantLockStatisticController, TypedTableModel> implements BlockedReentrantLockStatisticController {

    public BlockedReentrantLockStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    protected ResourceName getSelectedCalledNameTotal() {
        FilterByReentrantLock filterElement = new FilterByReentrantLock(getSelectedReentrantLocks());
        return getBaseName().addElement(filterElement);
    }

    protected ResourceName getSelectedCallingNameTotal() {
        // The order matters: the roots are fixed on the filtered called name first, and only then
        // does SwitchToCalling turn it into a calling view.
        return getSelectedCalledNameTotal().
               addElement(new UseTopOfStackAsCalledRoots()).
               addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedReentrantLockStatisticProvider()).
        addElement(new CreateTypedTableModel());
    }
}
