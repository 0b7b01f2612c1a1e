/*
 * Builds the resource names for a blocking call tree grouped by called filter. The provider is
 * built from the filters carried by the element that created this controller. Selections are given
 * as filter-entity paths, not as single entities, and they shift the base name to the chosen tree
 * nodes. Self and total selections each have a calling counterpart, made by appending
 * SwitchToCalling to the matching called name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class BlockingCalledFilterTreeControllerImpl extends AbstractCalledController<BlockingCalledFilterTreeController, TypedTreeModel> implements
      BlockingCalledFilterTreeController {

    public BlockingCalledFilterTreeControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * Shifts the base view to the selected tree paths using their self share. The total method
     * below shifts by the same paths using their total share.
     */
    @Override
    protected ResourceName getSelectedCalledNameSelf() {
        return getBaseName().addElement(new ShiftByCalledFilterEntitySelfPath(getModel().getSelectedFilterEntityPaths()));
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getBaseName().addElement(new ShiftByCalledFilterEntityTotalPath(getModel().getSelectedFilterEntityPaths()));
    }

    /**
     * Builds on the self called name, so the caller view is anchored at the same shifted paths.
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
        // This cast needs the last element of this controller's own resource name to be a
        // CreateBlockingCalledFilterTreeController. Any other element type throws
        // ClassCastException.
        CreateBlockingCalledFilterTreeController createController = (CreateBlockingCalledFilterTreeController) getResourceName().getLastElement();
        // The provider gets the creation filters and is wrapped in a typed tree model, not a table
        // model.
        return getBaseName()
              .addElement(new CreateBlockingCalledFilterTreeProvider(createController.getFilters()))
              .addElement(new CreateTypedTreeModel());
    }

}
