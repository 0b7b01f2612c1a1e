/*
 * Drives a table of blocking statistics grouped by thread name on the calling side. The model is
 * built from the base name plus a provider element and a typed table model element. Selected
 * thread names become one filter element, and the called-side name is that calling name followed
 * by SwitchToCalled.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

/**
 * <p>Implementation of the blocking calling by thread name statistic controller.</p>
 */
public final class BlockingCallingThreadNameStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadNameStatisticController, TypedTableModel> implements BlockingCallingThreadNameStatisticController {

    public BlockingCallingThreadNameStatisticControllerImpl(ResourceName id, ProgressReporter reporter) throws IOException {
        super(id, reporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // The called name reuses the calling name, so both directions are filtered by the same
        // selected thread names.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Only names are passed; the thread id controller passes the selected ids as well.
        ThreadElements.FilterByBlockingThreadName filterElement =
            new ThreadElements.FilterByBlockingThreadName(getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingThreadNameStatisticProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
