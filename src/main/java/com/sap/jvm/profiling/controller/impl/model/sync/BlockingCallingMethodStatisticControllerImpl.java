/*
 * Drives a table of blocking statistics per method on the calling side. The model name is the base
 * resource name plus a provider element and a typed table model element. Selected methods and two
 * filters built from them form a UseMethodsAsCallingRoots element, and the called-side name
 * appends SwitchToCalled to that calling name, so both directions share one method selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * <p>Implements the blocking method statistic controller.</p>
 */
public final class BlockingCallingMethodStatisticControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticController, TypedTableModel> implements BlockingCallingMethodStatisticController {

    public BlockingCallingMethodStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Derived from the calling name, so the called view uses the same method roots.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        MethodObject[] methods = getModel().getSelectedMethods();
        // One filter comes from getFilterForMethods and one from getFilterForInlinedMethods, both
        // over the same method array.
        MethodFilter methodFilter = getFilterForMethods(methods);
        MethodFilter inlinedMethodFilter = getFilterForInlinedMethods(methods);
        return getBaseName().
            addElement(new UseMethodsAsCallingRoots(methods, methodFilter, inlinedMethodFilter));
    }

    @Override
    protected ResourceName getModelName() {
        // The provider element comes first, then the typed table model element.
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingMethodStatisticProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
