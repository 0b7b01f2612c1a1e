/*
 * Supplies the method invocation statistic table and the names for a selection of invocations,
 * which AbstractCalledController uses. The called name keeps only the selected invocation ids. The
 * calling name switches that filtered name to the calling view directly, with no top-of-stack
 * re-rooting step.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.MethodInvocationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateMethodInvocationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class MethodInvocationStatisticControllerImpl extends AbstractCalledController<MethodInvocationStatisticController, TypedTableModel> implements MethodInvocationStatisticController {

    public MethodInvocationStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        // Passes true as the third constructor argument, like the parameter-based controllers.
        super(resourceName, progressReporter, true);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The filter is built from the invocation ids selected at the moment of the call, so the
        // name reflects the current selection each time.
        final FilterByInvocationIds filterElement = new FilterByInvocationIds(getSelectedMethodInvocationIds());
        return getBaseName().addElement(filterElement);
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Unlike the class and thread controllers, no UseTopOfStackAsCalledRoots is appended
        // before SwitchToCalling.
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The table name comes from the base name, independent of the selected invocations.
        return getBaseName().addElement(new CreateMethodInvocationStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
