/*
 * Builds the resource names behind a table of blocked, called-side statistics grouped by class. A
 * selection name wraps the selected classes, a method filter and an inliner filter derived from
 * them, in UseClassesAsCalledRoots. The calling name appends SwitchToCalling to that. The model
 * name is the base name plus the by-class provider and a typed-table element. Only the total
 * variants are overridden here.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCalledMethodStatisticByClassControllerImpl extends
        AbstractCalledController<BlockedCalledMethodStatisticByClassController, TypedTableModel> implements
        BlockedCalledMethodStatisticByClassController {

    public BlockedCalledMethodStatisticByClassControllerImpl(ResourceName resourceName, ProgressReporter reporter)
            throws IOException {
        // The flag is fixed to true, as in the filter-based called controllers.
        super(resourceName, reporter, true);
    }

    /**
     * The filter and the inliner are both computed from the same selected-class array on each
     * call, so the element always carries classes and filters that agree. The array is passed on
     * without a check for being empty.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ClassObject[] classes = getModel().getSelectedClasses();
        MethodFilter filter = getFilterForClasses(classes);
        MethodFilter inliner = getFilterForInlinedClasses(classes);
        return getBaseName().addElement(new UseClassesAsCalledRoots(classes, filter, inliner));
    }

    /**
     * Only a total calling name is defined here, built by appending SwitchToCalling to the total
     * called name.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    /**
     * The model name takes no parameters from this controller's resource name beyond what
     * getBaseName supplies.
     */
    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByClassProvider()).addElement(
                new CreateTypedTableModel());
    }

}
