/*
 * Drives a table of blocking statistics grouped by thread id on the calling side. The model is
 * built from the base name plus a provider element and a typed table model element. Selected
 * thread ids and names together make one filter element, and the called-side name is that calling
 * name followed by SwitchToCalled.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

/**
 * <p>Implementation of the blocking calling by thread id statistic controller.</p>
 */
public final class BlockingCallingThreadIdStatisticControllerImpl extends AbstractCallingController<BlockingCallingThreadIdStatisticController, TypedTableModel> implements BlockingCallingThreadIdStatisticController {

    public BlockingCallingThreadIdStatisticControllerImpl(ResourceName id, ProgressReporter reporter) throws IOException {
        super(id, reporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Reuses the calling name, so both directions are filtered by the same threads.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Passes both the selected ids and the selected names, unlike the thread name controller,
        // which passes names only.
        ThreadElements.FilterByBlockingThreadId filterElement =
            new ThreadElements.FilterByBlockingThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingThreadIdStatisticProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
