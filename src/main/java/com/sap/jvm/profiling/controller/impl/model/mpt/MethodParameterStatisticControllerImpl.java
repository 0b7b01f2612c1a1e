/*
 * Gives a table view of method parameter statistics, selected by a single parameter spec name. The
 * called view appends a filter and a called-roots element built from that name to the base name,
 * and the calling view adds a switch-to-calling element on top. The model name appends a
 * parameter-statistic provider and then a typed-table element. getRequestedMethodParameter maps
 * the selected name back to its spec in the snapshot.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;

/**
 * Implementation of {@link MethodParameterStatisticController}.
 */
public final class MethodParameterStatisticControllerImpl extends
        AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements
        MethodParameterStatisticController {
    
    public MethodParameterStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
        // Passes false for the base class's boolean flag, as the sibling statistic controllers do.
        super(name, progressReporter, false);
    }

    @Override
    public RequestedMethodParameter getRequestedMethodParameter() {
        // The snapshot is looked up by this controller's resource name through the session's
        // snapshot resource manager.
        MethodParameterSnapshot snapshot = 
            (MethodParameterSnapshot) SnapshotResourceManagerFactory.get(getSession()).getSnapshot(getResourceName());
        String[] selectedNames = getModel().getSelectedParameterSpecs();
        assert selectedNames != null;
        // Exactly one spec must be selected, which is checked only when assertions are enabled.
        // The result is null if the snapshot has no spec with that name.
        assert selectedNames.length == 1;
        return MethodParameterStatisticUtils.getRequestedMethodParameter(selectedNames[0], snapshot.getParameterSpecs());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Requires at least one selected spec, since an empty array would throw here; only the
        // first name is used.
        String selectedName = getModel().getSelectedParameterSpecs()[0];
        // The filter and the called-roots element get the same name, so the roots come from the
        // filtered data of that one parameter.
        return getBaseName().addElement(new FilterByMethodParameter(selectedName)).addElement(new UseMethodParameterAsCalledRoots(selectedName));
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }
    

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateMethodParameterStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }	
    
}
