/*
 * Builds the resource names for a blocking table that groups calls by called filter. getModelName
 * takes the filters from the element that created this controller and uses them for the provider.
 * The self and total methods turn the model's selected filter entities into called views rooted at
 * the bottom of the filter combiner. Both calling variants start from the matching called name and
 * append SwitchToCalling, so any change to a called name also changes its calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class BlockingCalledFilterStatisticControllerImpl extends AbstractCalledController<BlockingCalledFilterStatisticController, TypedTableModel> implements
      BlockingCalledFilterStatisticController {

    /**
     * The base name and reporter go to the superclass unchanged; every controller in this package
     * passes the same true flag.
     */
    public BlockingCalledFilterStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * The self view is rooted on the selected filter entities by their self share. The total view
     * below uses the same entities but by their total share.
     */
    @Override
    protected ResourceName getSelectedCalledNameSelf() {
        return getBaseName().addElement(new UseCalledFilterCombinerBottomSelfAsRoots(getModel().getSelectedFilterEntities()));
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getBaseName().addElement(new UseCalledFilterCombinerBottomTotalAsRoots(getModel().getSelectedFilterEntities()));
    }

    /**
     * Starts from the self called name, so the caller view keeps the same filter-entity roots.
     */
    @Override
    protected ResourceName getSelectedCallingNameSelf() {
        return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The last element of this controller's own resource name must be a
        // CreateBlockingCalledFilterStatisticController, or this cast throws ClassCastException.
        CreateBlockingCalledFilterStatisticController createController = (CreateBlockingCalledFilterStatisticController) getResourceName().getLastElement();
        // Appends the provider, built with the creation filters, and then the typed table model,
        // in that order.
        return getBaseName()
              .addElement(new CreateBlockingCalledFilterStatisticProvider(createController.getFilters()))
              .addElement(new CreateTypedTableModel());
    }

}
