/*
 * Drives a table of blocking statistics grouped by class on the calling side. The model name is
 * the base resource name plus a provider element and a typed table model element. A selection of
 * classes becomes a calling-roots element, and the called-side name is that same calling name
 * followed by SwitchToCalled, so both directions share one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * <p>Implements the method statistic view by classes.</p>
 */
public final class BlockingCallingMethodStatisticByClassControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByClassController, TypedTableModel> implements BlockingCallingMethodStatisticByClassController {

    public BlockingCallingMethodStatisticByClassControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Derived from the calling name rather than built separately, so any change to how the
        // class selection is turned into roots carries over here.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        ClassObject[] classes = getModel().getSelectedClasses();
        // Both filters come from the same class array, one from getFilterForClasses and one from
        // getFilterForInlinedClasses; the array and both filters go into the roots element
        // together.
        MethodFilter classFilter = getFilterForClasses(classes);
        MethodFilter inlinedClassFilter = getFilterForInlinedClasses(classes);
        return getBaseName().
            addElement(new UseClassesAsCallingRoots(classes, classFilter, inlinedClassFilter));
    }

    @Override
    protected ResourceName getModelName() {
        // Table model counterpart of the selection names: the provider element comes first and the
        // table model element is appended after it.
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingMethodStatisticByClassProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
