/*
 * Builds the resource names behind a tree view of blocked, called-side data organised by method
 * filters. The model name is the base name plus a tree provider element carrying the filters from
 * this controller's own resource name, then a typed-tree element. The selection names shift the
 * base name by the selected filter entity paths, with separate self and total elements. The
 * calling variants append SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class BlockedCalledFilterTreeControllerImpl extends AbstractCalledController<BlockedCalledFilterTreeController, TypedTreeModel> implements
        BlockedCalledFilterTreeController {

    public BlockedCalledFilterTreeControllerImpl(ResourceName resourceName, ProgressReporter reporter) throws IOException {
        super(resourceName, reporter, true);
    }

    @Override
    protected ResourceName getSelectedCalledNameSelf() {
        // Paths rather than single entities are used, because a tree selection identifies nodes by
        // their position. The paths are read from the model on every call.
        return getBaseName().addElement(new ShiftByCalledFilterEntitySelfPath(getModel().getSelectedFilterEntityPaths()));
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getBaseName().addElement(new ShiftByCalledFilterEntityTotalPath(getModel().getSelectedFilterEntityPaths()));
    }

    /**
     * The calling names reuse the called names, so both see the same selected paths, with
     * SwitchToCalling appended.
     */
    @Override
    protected ResourceName getSelectedCallingNameSelf() {
        return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    /**
     * The last resource name element must be a CreateBlockedCalledFilterTreeController, otherwise
     * ClassCastException is thrown. Only its filters are used to build the tree provider.
     */
    @Override
    protected ResourceName getModelName() {
        CreateBlockedCalledFilterTreeController element = (CreateBlockedCalledFilterTreeController)getResourceName().getLastElement();
        return getBaseName().addElement(new CreateBlockedCalledFilterTreeProvider(element.getFilters())).addElement(new CreateTypedTreeModel());
    }
    
}
