/*
 * Builds the resource names for a blocking method-statistic table in which the selected methods
 * themselves are the called roots. The model's selected methods yield a method filter and an
 * inlined-method filter. Both go with the methods into UseMethodsAsCalledRoots. Only total views
 * are defined, and the calling view is that name with SwitchToCalling appended. The model is a
 * parameterless provider in a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockingCalledMethodStatisticControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticController, TypedTableModel>
      implements BlockingCalledMethodStatisticController {

    public BlockingCalledMethodStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * The selection is read once and shared by both filters and the root element, so they cannot
     * disagree about which methods are chosen.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        MethodObject[] selectedMethods = getModel().getSelectedMethods();
        MethodFilter methodFilter = getFilterForMethods(selectedMethods);
        // The second filter covers methods inlined from the selection; it is passed as the refined
        // filter next to the direct one.
        MethodFilter refinedFilter = getFilterForInlinedMethods(selectedMethods);
        return getBaseName().addElement(new UseMethodsAsCalledRoots(selectedMethods, methodFilter, refinedFilter));
    }

    /**
     * Reuses the method-rooted total name, so callers are shown for the same selected methods.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // No creation element is read, because this provider takes no parameters.
        return getBaseName()
              .addElement(new CreateBlockingCalledMethodStatisticProvider())
              .addElement(new CreateTypedTableModel());
    }

}
