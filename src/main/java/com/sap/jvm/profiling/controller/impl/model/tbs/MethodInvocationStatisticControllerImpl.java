/*
 * Builds the method invocation statistic of a performance hotspot trace as a TypedTableModel. The
 * model name appends the invocation statistic provider and typed table model elements to the base
 * name. The selected-called name filters the base name by the invocation ids selected in the
 * model, and the selected-calling name adds SwitchToCalling to that same filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class MethodInvocationStatisticControllerImpl extends AbstractCalledController<MethodInvocationStatisticController, TypedTableModel> implements MethodInvocationStatisticController {

    public MethodInvocationStatisticControllerImpl(final ResourceName baseName, final ProgressReporter progressReporter) throws IOException {
        // Passes true to AbstractCalledController, as the table-backed controllers here do; the
        // native versus non-native controller passes false.
        super(baseName, progressReporter, true);
    }
    
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Reads the selection each time it is called, so the name follows whatever invocation ids
        // the model holds at that moment.
        final FilterByInvocationIds element = new FilterByInvocationIds(this.getModel().getSelectedMethodInvocationIds());
        return this.getBaseName().addElement(element);
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Built on top of the called name, so the calling view starts from exactly the same
        // invocation filter.
        return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateMethodInvocationStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
