/*
 * Derives resource names for a per-class-loader statistic table and for views rooted at the
 * loaders selected in it. The table name is the base name plus a loader provider element and a
 * typed table element. The calling name roots the base view at the selected loaders, and the
 * called name adds SwitchToCalled to it, so both sides share one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassLoaderControllerImpl extends
                AbstractCallingController<CallingMethodStatisticByClassLoaderController, TypedTableModel> implements
                CallingMethodStatisticByClassLoaderController {

    /**
     * @see AbstractCallingController#AbstractCallingController(ResourceName, ProgressReporter)
     */
    public CallingMethodStatisticByClassLoaderControllerImpl(ResourceName baseName, ProgressReporter progressReporter)
            throws IOException {
        super(baseName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The selection is read once, and that same array is used for both filters and for the
        // root element, keeping all three consistent for this call.
        ClassLoaderObject[] selectedLoaders = getModel().getSelectedClassLoaders();
        MethodFilter filter = getFilterForClassLoaders(selectedLoaders);
        MethodFilter inlinerFilter = getFilterForInlinedClassLoaders(selectedLoaders);
        // The element receives the loaders, the method filter and the inliner filter together; the
        // base name itself is left unchanged.
        return getBaseName().addElement(new UseLoadersAsCallingRoots(selectedLoaders, filter, inlinerFilter));
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName()
                        .addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingMethodStatisticByClassLoaderProvider())
                        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
