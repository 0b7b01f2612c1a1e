/*
 * Builds the resource names for a blocking method-statistic table grouped by class loader. The
 * selected loaders become the called roots. They carry one method filter for the loaders and one
 * for methods inlined from them. Only total views are overridden here. The calling view is that
 * total called name with SwitchToCalling appended, and the model is an argument-free provider
 * wrapped in a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockingCalledMethodStatisticByClassLoaderControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByClassLoaderController, TypedTableModel>
      implements BlockingCalledMethodStatisticByClassLoaderController {

    public BlockingCalledMethodStatisticByClassLoaderControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * The loader array is fetched once, so the roots and both filters come from the same selection
     * even if the model selection changes later.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ClassLoaderObject[] selectedLoaders = getModel().getSelectedClassLoaders();
        MethodFilter methodFilter = getFilterForClassLoaders(selectedLoaders);
        // The inlined filter is a separate filter built from the selected loaders; it is passed to
        // the root element as the refined filter.
        MethodFilter refinedFilter = getFilterForInlinedClassLoaders(selectedLoaders);
        return getBaseName().addElement(new UseLoadersAsCalledRoots(selectedLoaders, methodFilter, refinedFilter));
    }

    /**
     * Any change to how loader roots are chosen above also changes this caller view, because it
     * starts from that name.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The provider gets no parameters, so no creation element has to be cast from this
        // controller's resource name.
        return getBaseName()
              .addElement(new CreateBlockingCalledMethodStatisticByClassLoaderProvider())
              .addElement(new CreateTypedTableModel());
    }

}
