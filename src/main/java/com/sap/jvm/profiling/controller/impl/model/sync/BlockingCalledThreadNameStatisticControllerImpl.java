/*
 * Builds the resource names for a blocking table grouped by thread name. The model's selected
 * names filter the base name to form the called view. For the calling view, the top of stack of
 * that filtered data first becomes the called root, and then SwitchToCalling is applied. The model
 * is a parameterless provider wrapped in a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockingCalledThreadNameStatisticControllerImpl extends AbstractCalledController<BlockingCalledThreadNameStatisticController, TypedTableModel>
      implements BlockingCalledThreadNameStatisticController {

    public BlockingCalledThreadNameStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * Only the selected thread names go into the filter. The id-based controller also passes
     * thread ids.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ThreadElements.FilterByBlockingThreadName filterElement = new ThreadElements.FilterByBlockingThreadName(getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    /**
     * The order matters: the filtered name is built first, and then the roots are moved to top of
     * stack. Only after that does SwitchToCalling run, so the caller view covers the filtered
     * threads only.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // reverse profiling roots to top of stack
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    /**
     * No creation element is needed, because the provider is built without parameters.
     */
    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new CreateBlockingCalledThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
