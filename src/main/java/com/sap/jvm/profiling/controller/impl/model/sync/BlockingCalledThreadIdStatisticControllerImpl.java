/*
 * Builds the resource names for a blocking table grouped by thread id. The model's selected ids
 * and names filter the base name, which becomes the called view. For the calling view, the top of
 * stack is first used as the called root, and then SwitchToCalling is applied. The model is a
 * parameterless provider under a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockingCalledThreadIdStatisticControllerImpl extends AbstractCalledController<BlockingCalledThreadIdStatisticController, TypedTableModel>
      implements BlockingCalledThreadIdStatisticController {

    public BlockingCalledThreadIdStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * The filter gets both the selected thread ids and the selected thread names from the model,
     * not ids alone.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ThreadElements.FilterByBlockingThreadId filterElement = new ThreadElements.FilterByBlockingThreadId(getModel().getSelectedThreadIds(),getModel().getSelectedThreadNames());
        return getBaseName().addElement(filterElement);
    }

    /**
     * The filtered name comes first. The roots are then moved to top of stack before the switch,
     * so the caller view starts from the stack tops of the selected threads.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // reverse profiling roots to top of stack
        return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    }

    /**
     * The provider takes no parameters, so the resource name's creation element is never read.
     */
    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new CreateBlockingCalledThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
    }

}
