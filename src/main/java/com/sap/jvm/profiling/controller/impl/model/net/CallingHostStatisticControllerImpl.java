/*
 * Derives resource names for a host statistic table and for views filtered to the hosts selected
 * in it. getModelName stacks a host provider element and a typed table element on the base name.
 * getSelectedCallingNameTotal filters the base name by the selected hosts, and
 * getSelectedCalledNameTotal adds SwitchToCalled on top of that.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingHostStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkHost;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingHostStatisticControllerImpl extends
                AbstractCallingController<CallingHostStatisticController, TypedTableModel> implements
                CallingHostStatisticController {

    /**
     * @see AbstractCallingController#AbstractCallingController(ResourceName,
     *      ProgressReporter)
     */
    public CallingHostStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Building on the calling name keeps the called view on the same host filter.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The selection is read at call time, so a changed selection gives a different filter on
        // the next call.
        FilterByNetworkHost filterElement = new FilterByNetworkHost(getModel().getSelectedNetworkHosts());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName()
                        .addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingHostStatisticProvider())
                        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
