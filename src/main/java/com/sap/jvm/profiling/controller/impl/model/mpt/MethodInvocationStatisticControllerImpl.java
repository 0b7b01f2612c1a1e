/*
 * Gives a table view of method invocation statistics on top of AbstractCalledController, and
 * describes every view as a resource name built from the base name by appending elements. The
 * model name appends an invocation-statistic provider element and then a typed-table element. The
 * called view for a selection appends a filter on the selected invocation ids. The calling view
 * appends a switch-to-calling element to that same called name, so both views share one filter.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.MethodInvocationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Implementation of {@link MethodInvocationStatisticController}.
 */
public final class MethodInvocationStatisticControllerImpl extends
        AbstractCalledController<MethodInvocationStatisticController, TypedTableModel> implements
        MethodInvocationStatisticController {
    
    /**
     * Passes false for the base class's boolean flag, as the other statistic controllers in this
     * package do.
     */
    public MethodInvocationStatisticControllerImpl(final ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter, false);
    }
    
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The selected invocation ids are read from the model on every call, so the returned name
        // follows the current selection.
        FilterByInvocationIds filterElement = new FilterByInvocationIds(getModel().getSelectedMethodInvocationIds());
        return getBaseName().addElement(filterElement);                
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
       return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The provider element must come before the typed-table element, which is appended on top
        // of the provider's name.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateMethodInvocationStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
