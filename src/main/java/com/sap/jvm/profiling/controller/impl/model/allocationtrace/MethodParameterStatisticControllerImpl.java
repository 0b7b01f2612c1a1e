/*
 * Supplies the method parameter statistic table, and the names for one selected parameter spec, to
 * AbstractCalledController. getRequestedMethodParameter reads the parameter specs from the
 * allocation snapshot behind this resource and resolves the selected spec against them. The called
 * name filters by that parameter and roots the call trees at it. The calling name then switches
 * the result to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterStatisticUtils;
import com.sap.jvm.profiling.controller.model.allocationtrace.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateMethodParameterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.allocationtrace.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;

import java.io.IOException;

public final class MethodParameterStatisticControllerImpl extends AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements MethodParameterStatisticController {

    public MethodParameterStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        // Passes true as the third constructor argument, like the other parameter-based
        // controllers.
        super(resourceName, progressReporter, true);
    }
    
    public RequestedMethodParameter getRequestedMethodParameter() {
        // The snapshot is looked up by this controller's own resource name and cast to
        // AllocationSnapshot; a different snapshot type causes a ClassCastException.
        final AllocationSnapshot snapshot = (AllocationSnapshot)SnapshotResourceManagerFactory.get(getSession()).getSnapshot(getResourceName());
        final String[] selectedParameterNames = getSelectedParameterSpecs();
        // These asserts run only with assertions enabled; otherwise a null or empty selection
        // fails on the index below, and any spec after the first is ignored.
        assert (selectedParameterNames != null);
        assert (selectedParameterNames.length == 1);
        return MethodParameterStatisticUtils.getRequestedMethodParameter(selectedParameterNames[0], snapshot.getParameterSpecs());
    }
    
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only the first selected spec is used; an empty selection causes an
        // ArrayIndexOutOfBoundsException here.
        final String selectedParameterName = getSelectedParameterSpecs()[0];
        // The parameter filter is appended before the element that makes the same parameter the
        // called root, so both work on one spec name.
        return getBaseName().addElement(new FilterByMethodParameter(selectedParameterName)).addElement(new UseMethodParameterAsCalledRoots(selectedParameterName));
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Switches straight to the calling view without top-of-stack re-rooting, since the roots
        // were already set from the parameter.
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The table name does not depend on the selected spec.
        return getBaseName().addElement(new CreateMethodParameterStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
