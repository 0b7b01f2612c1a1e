/*
 * Supplies the parameter value statistic table and, for the chosen parameter values, the names
 * that AbstractCalledController uses. The called name filters by the selected values and roots the
 * call trees at them. The spec name for the roots is read from the base name through MptUtils. The
 * calling name switches that result to the calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.allocationtrace.ParameterValuesStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateParameterValuesStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

public final class ParameterValuesStatisticControllerImpl extends AbstractCalledController<ParameterValuesStatisticController, TypedTableModel> implements ParameterValuesStatisticController {

    public ParameterValuesStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        // Passes true as the third constructor argument, like the other parameter-based
        // controllers.
        super(resourceName, progressReporter, true);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The spec name comes from the base resource name rather than from the selection; only the
        // roots element below uses it.
        final String mptSpecName = MptUtils.getMptSpecName(getBaseName());
        final Parameter[] selectedParamValues = getSelectedParameterValues();       
        // The filter gets only the values, while the roots element gets the spec name plus the
        // same value array, so both elements see the same selection.
        return getBaseName().addElement(new FilterByParameterValues(selectedParamValues)).addElement(new UseParameterValuesAsCalledRoots(mptSpecName, selectedParamValues));
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // No top-of-stack step, because the roots were already taken from the parameter values.
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The table name comes from the base name, independent of the selected values.
        return getBaseName().addElement(new CreateParameterValuesStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
