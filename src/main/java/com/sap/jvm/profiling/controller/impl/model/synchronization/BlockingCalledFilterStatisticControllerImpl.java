/*
 * Builds resource names for the blocking statistic over called filters. The constructor passes
 * true where the other called controllers pass false. The class supplies both Self and Total
 * selection names: each puts the selected filter entities as roots through the combiner-bottom
 * Self or Total element. The matching calling name is that called name plus SwitchToCalling. The
 * filters for the model's provider are taken from the
 * CreateBlockingCalledFilterStatisticController element that ends the resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class BlockingCalledFilterStatisticControllerImpl extends AbstractCalledController<BlockingCalledFilterStatisticController, TypedTableModel> implements BlockingCalledFilterStatisticController {

    public BlockingCalledFilterStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, true);
    }

    protected ResourceName getSelectedCalledNameSelf() {
        // Self and Total differ only in the roots element; both use the same selected filter
        // entities.
        return getBaseName().addElement(new UseCalledFilterCombinerBottomSelfAsRoots(getSelectedFilterEntities()));
    }

    protected ResourceName getSelectedCalledNameTotal() {
        return getBaseName().addElement(new UseCalledFilterCombinerBottomTotalAsRoots(getSelectedFilterEntities()));
    }

    protected ResourceName getSelectedCallingNameSelf() {
        // Derived from the Self called name, so Self and Total calling views never mix their
        // roots.
        return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
    }

    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    protected ResourceName getModelName() {
        // The cast throws ClassCastException if the resource name does not end with a
        // CreateBlockingCalledFilterStatisticController; its filters configure the provider.
        CreateBlockingCalledFilterStatisticController element = (CreateBlockingCalledFilterStatisticController) getResourceName().getLastElement();
        return
        getBaseName().
        addElement(new CreateBlockingCalledFilterStatisticProvider(element.getFilters())).
        addElement(new CreateTypedTableModel());
    }
}
