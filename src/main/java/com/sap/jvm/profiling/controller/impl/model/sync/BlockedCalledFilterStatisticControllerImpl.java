/*
 * Builds the resource names behind a table view whose rows come from a set of method filters on
 * blocked, called-side data. The model name is the base name plus a provider element carrying the
 * filters found on this controller's own resource name, followed by a typed-table element. The
 * selection names wrap the model's selected filter entities in a self or total root element. The
 * calling variants append SwitchToCalling to those names.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateBlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class BlockedCalledFilterStatisticControllerImpl extends AbstractCalledController<BlockedCalledFilterStatisticController, TypedTableModel> implements
        BlockedCalledFilterStatisticController {

    public BlockedCalledFilterStatisticControllerImpl(ResourceName resourceName, ProgressReporter reporter) throws IOException {
        super(resourceName, reporter, true);
    }

    /**
     * The selected filter entities are read from the model on every call, so the name matches the
     * selection at call time. The self and total variants differ only in the root element.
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
     * A calling name is the called name plus SwitchToCalling, for example base, then
     * UseCalledFilterCombinerBottomSelfAsRoots(selection), then SwitchToCalling.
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
     * The last element of getResourceName must be a CreateBlockedCalledFilterStatisticController,
     * otherwise the cast throws ClassCastException. Its filters feed the provider, and the
     * typed-table element comes after it.
     */
    @Override
    protected ResourceName getModelName() {
        final CreateBlockedCalledFilterStatisticController element = (CreateBlockedCalledFilterStatisticController)getResourceName().getLastElement();
        return getBaseName().addElement(new CreateBlockedCalledFilterStatisticProvider(element.getFilters())).addElement(new CreateTypedTableModel());
    }
    
}
