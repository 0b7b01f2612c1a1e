/*
 * Builds the resource names behind a table of blocked, called-side statistics grouped by class
 * loader. The selected loaders are turned into a method filter and an inliner filter, and all
 * three are wrapped in UseLoadersAsCalledRoots on the base name. The calling name appends
 * SwitchToCalling to that. The model name adds the by-loader provider and a typed-table element.
 * Only total variants are overridden.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCalledMethodStatisticByClassLoaderControllerImpl extends AbstractCalledController<BlockedCalledMethodStatisticByClassLoaderController, TypedTableModel> implements
        BlockedCalledMethodStatisticByClassLoaderController {

    public BlockedCalledMethodStatisticByClassLoaderControllerImpl(ResourceName resourceName, ProgressReporter reporter) throws IOException {
        super(resourceName, reporter, true);
    }

    /**
     * The loaders are read once, and that one array drives both derived filters and the root
     * element. Changing the selection between calls therefore changes all three together.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
        MethodFilter filter = getFilterForClassLoaders(loaders);
        MethodFilter inliner = getFilterForInlinedClassLoaders(loaders);
        return getBaseName().addElement(new UseLoadersAsCalledRoots(loaders, filter, inliner));
    }

    /**
     * The total calling name is the total called name with SwitchToCalling appended, so it
     * reflects the same loader selection.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    /**
     * Nothing is read from the current selection or the resource name's last element. Only the
     * base name is extended.
     */
    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByClassLoaderProvider())
                .addElement(new CreateTypedTableModel());
    }

}
