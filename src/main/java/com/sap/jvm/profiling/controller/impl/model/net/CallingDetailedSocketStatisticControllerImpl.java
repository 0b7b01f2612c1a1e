/*
 * Derives resource names for a detailed socket statistic table and for views filtered to the
 * sockets selected in it. getModelName stacks a provider element and a typed table element on the
 * base name, and the model read through getModel comes from that name. The called-side name is the
 * calling-side name plus SwitchToCalled, so both sides carry the same socket filter.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingDetailedSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingDetailedSocketStatisticControllerImpl extends
                AbstractCallingController<CallingDetailedSocketStatisticController, TypedTableModel> implements
                CallingDetailedSocketStatisticController {

    /**
     * @see AbstractCallingController#AbstractCallingController(ResourceName, ProgressReporter)
     */
    public CallingDetailedSocketStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The selection is read from the model on each call: socket ids once with false and once
        // with true, plus the file descriptors. All three go into one FilterBySocketId element.
        FilterBySocketId filterElement = new FilterBySocketId(
                getModel().getSelectedSocketIds(false),
                getModel().getSelectedSocketIds(true),
                getModel().getSelectedFileDescriptors());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName()
                        .addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingDetailedSocketStatisticProvider())
                        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
