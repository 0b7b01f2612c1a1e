/*
 * Gives a table view of parameter value statistics, selected by a set of parameter values. The
 * called view appends a filter on those values and then a called-roots element that combines the
 * spec name with the same values. The calling view adds a switch-to-calling element to that called
 * name. The model name appends a parameter-values provider and then a typed-table element.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValueStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of {@link ParameterValueStatisticController}.
 */
public final class ParameterValuesStatisticControllerImpl extends
        AbstractCalledController<ParameterValueStatisticController, TypedTableModel> implements
        ParameterValueStatisticController {
    
    public ParameterValuesStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
        // Passes false for the base class's boolean flag, as the sibling statistic controllers do.
        super(name, progressReporter, false);
    }
    
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The spec name is read from the base name through MptUtils rather than from the model.
        String specName = MptUtils.getMptSpecName(getBaseName());
        // The same selected array goes to both elements, so the filter and the called roots
        // describe the same selection.
        Parameter[] parameterValues = getModel().getSelectedParameterValues();
        return getBaseName().addElement(new FilterByParameterValues(parameterValues))
                .addElement(new UseParameterValuesAsCalledRoots(specName, parameterValues)); 
                
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }
    
    @Override
    protected ResourceName getModelName() {
        // The provider element must come before the typed-table element, which is appended on top
        // of the provider's name.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateParameterValuesStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
