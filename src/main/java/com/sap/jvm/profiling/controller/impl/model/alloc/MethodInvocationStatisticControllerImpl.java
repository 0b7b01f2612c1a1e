/*
 * Drives a method-invocation table over an allocation trace: getModelName appends a provider
 * element and a typed-table element to the base name, and the two selection methods turn the
 * invocation ids selected in that model into narrowed names. The calling name is always the called
 * name plus SwitchToCalling, so both views share one filter.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.MethodInvocationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Implementation for {@link MethodInvocationStatisticController}.
 * 
 */
public final class MethodInvocationStatisticControllerImpl extends
        AbstractCalledController<MethodInvocationStatisticController, TypedTableModel> implements
        MethodInvocationStatisticController {

    /**
     * Creates an {@link MethodInvocationStatisticControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public MethodInvocationStatisticControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // The method-based controllers here pass true as the third argument, while the
        // thread-based ones pass false.
        super(resourceName, progress, true);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The selected invocation ids are read from the current model at call time, so the result
        // follows whatever rows are selected then.
        FilterByInvocationIds filterElement =
                new FilterByInvocationIds(getModel().getSelectedMethodInvocationIds());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // No UseTopOfStackAsCalledRoots is added before the switch, unlike the thread-based
        // controllers.
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Provider element first, then the element that wraps it as a TypedTableModel; the table
        // model is built from the provider's output.
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateMethodInvocationStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
