/*
 * Drives a table of blocking statistics grouped by class loader on the calling side. The model
 * name is the base resource name plus a provider element and a typed table model element. The
 * selected loaders, together with two filters built from them, form a calling-roots element, and
 * the called-side name appends SwitchToCalled to that calling name, so both directions describe
 * the same loaders.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * <p>Implements the blocking method statistic view by classloader.</p>
 */
public final class BlockingCallingMethodStatisticByClassLoaderControllerImpl extends AbstractCallingController<BlockingCallingMethodStatisticByClassLoaderController, TypedTableModel> implements BlockingCallingMethodStatisticByClassLoaderController {

    public BlockingCallingMethodStatisticByClassLoaderControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Reuses the calling name, so the called view covers exactly the loaders chosen for the
        // calling view.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The selection is read from the model on every call; nothing is cached between calls.
        ClassLoaderObject[] classLoaders = getModel().getSelectedClassLoaders();
        // One filter comes from getFilterForClassLoaders and one from
        // getFilterForInlinedClassLoaders, both over the same loader array.
        MethodFilter classFilter = getFilterForClassLoaders(classLoaders);
        MethodFilter inlinedClassFilter = getFilterForInlinedClassLoaders(classLoaders);
        return getBaseName().
            addElement(new UseLoadersAsCallingRoots(classLoaders, classFilter, inlinedClassFilter));
    }

    @Override
    protected ResourceName getModelName() {
        // The provider element precedes the table model element on top of the base name.
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingMethodStatisticByClassLoaderProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
