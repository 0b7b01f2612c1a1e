/*
 * Supplies the resource names behind an allocation-trace table of calling methods grouped by class
 * loader. Each name grows from getBaseName() by appended elements. The calling selection roots the
 * data at the selected loaders with a method filter and an inline filter. The called selection
 * adds SwitchToCalled to that, and the model name adds a statistic provider and then a typed table
 * model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller for <code>CallingMethodStatisticByClassLoader</code> based on
 * allocation traces.
 */
public final class CallingMethodStatisticByClassLoaderControllerImpl
        extends
        AbstractCallingController<CallingMethodStatisticByClassLoaderController, TypedTableModel>
        implements CallingMethodStatisticByClassLoaderController {

    public CallingMethodStatisticByClassLoaderControllerImpl(
            ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Reusing the calling name keeps the loaders and filters the same in both directions; the
        // only extra step is SwitchToCalled at the end.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The loader array read here is the one passed both to the method filter and to
        // UseLoadersAsCallingRoots, so roots and filter describe the same loaders.
        ClassLoaderObject[] selectedClassLoaders = getSelectedClassLoaders();
        MethodFilter filter = getFilterForClassLoaders(selectedClassLoaders);
        MethodFilter inlineFilter =
            getFilterForInlinedClassLoaders(getSelectedClassLoaders());
        return getBaseName().addElement(
            new UseLoadersAsCallingRoots(selectedClassLoaders, filter,
                inlineFilter));
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName().addElement(
            new CreateCallingMethodStatisticByClassLoaderProvider()).addElement(
            new CreateTypedTableModel());
    }
}
