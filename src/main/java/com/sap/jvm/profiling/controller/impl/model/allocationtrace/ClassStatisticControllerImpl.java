/*
 * Supplies the allocated-class statistic table and the resource names for a selection of classes,
 * which the AbstractCalledController base uses. The called name filters allocated objects by the
 * selected classes. The calling name adds top-of-stack roots and then switches to the calling
 * view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.ClassStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateClassStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ClassStatisticControllerImpl extends AbstractCalledController<ClassStatisticController, TypedTableModel> implements ClassStatisticController {

    /**
     * Passes false as the third constructor argument, as the thread statistics do and the method
     * invocation and parameter controllers do not.
     */
    public ClassStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter, false);
    }
    
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The filter element receives the session along with the selected classes.
        return getBaseName().addElement(new FilterAllocatedObjectByClass(getSession(), getSelectedClasses()));
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Builds on the filtered called name, appending UseTopOfStackAsCalledRoots and then
        // SwitchToCalling in that order.
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    @Override
    public boolean canGetArrayLengthStatistic() {
        // Array-length statistics are offered only when onlyArraysSelected() reports true.
        return onlyArraysSelected();
    }

    @Override
    protected ResourceName getModelName() {
        // Derived from the base name and not from the selection, so this name does not change when
        // the selection changes.
        return getBaseName().addElement(new CreateClassStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
