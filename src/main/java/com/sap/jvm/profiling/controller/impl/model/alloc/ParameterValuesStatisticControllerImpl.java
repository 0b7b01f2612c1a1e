/*
 * Shows the values seen for one method parameter spec in an allocation trace and narrows the trace
 * to the values the user picks. Unlike the parameter statistic controller, the spec name is not
 * taken from the selection but from the base resource name via MptUtils. The selected Parameter
 * values feed both a filter and the called roots, and the calling view adds SwitchToCalling to
 * that name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.alloc.ParameterValueStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link ParameterValueStatisticController}.
 * 
 */
public final class ParameterValuesStatisticControllerImpl extends
        AbstractCalledController<ParameterValueStatisticController, TypedTableModel> implements
        ParameterValueStatisticController {

    /**
     * Creates an {@link ParameterValuesStatisticControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public ParameterValuesStatisticControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // Passes true, like the other method-based controllers in this package.
        super(resourceName, progress, true);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Derived from the base name on each call, so it always matches the spec this controller
        // was opened for.
        String specName = MptUtils.getMptSpecName(getBaseName());
        // The same array object goes into both elements below.
        Parameter[] parameters = getModel().getSelectedParameterValues();
        // Filtering to the chosen values comes before turning them into called roots under the
        // spec name.
        return getBaseName().addElement(new FilterByParameterValues(parameters)).addElement(
                new UseParameterValuesAsCalledRoots(specName, parameters));
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Calling view of exactly the filtered name above, with no top-of-stack roots added.
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Provider then typed-table element, matching the other table controllers.
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateParameterValuesStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
