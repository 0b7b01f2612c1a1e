/*
 * Builds the parameter values statistic of a performance hotspot trace as a TypedTableModel. The
 * MPT spec name is taken from the base name itself. The parameter values currently selected in the
 * model drive both a filter and the new called roots. The calling name is that called name with
 * SwitchToCalling appended, and the model name adds the parameter values provider and typed table
 * model elements to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValueStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

public final class ParameterValuesStatisticControllerImpl extends AbstractCalledController<ParameterValueStatisticController, TypedTableModel> implements ParameterValueStatisticController {

    public ParameterValuesStatisticControllerImpl(final ResourceName baseName, final ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }
    
    
    /**
     * Constructs a ResourceName which filters by the selected parameter values
     * and then uses these values, for the MPT spec of the base name, as the new
     * called roots.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Derived from the base name through MptUtils, not from the model selection.
        final String mptSpecName = MptUtils.getMptSpecName(this.getBaseName());
        final Parameter[] selectedValues = this.getModel().getSelectedParameterValues();
        // The same selectedValues array feeds both elements, so the filter and the new roots
        // always describe one identical selection.
        final ResourceName newName = this.getBaseName().addElement(new FilterByParameterValues(selectedValues));
        return newName.addElement(new UseParameterValuesAsCalledRoots(mptSpecName, selectedValues));
    }
    
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Extends the called name, so the calling view keeps the same value filter and roots.
        return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }
    
    
    
    @Override
    protected ResourceName getModelName() {
        // Provider element first, then the typed table model element wrapping its result.
        return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateParameterValuesStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
