/*
 * Builds the resource names for a blocking method-statistic table grouped by package. The packages
 * selected in the model become the called roots. They come with a filter for the packages and a
 * second one for methods inlined from them. Only total views exist here. The calling view appends
 * SwitchToCalling to the total called name. The model is a parameterless provider under a typed
 * table model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockingCalledMethodStatisticByPackageControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByPackageController, TypedTableModel>
      implements BlockingCalledMethodStatisticByPackageController {

    public BlockingCalledMethodStatisticByPackageControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }
    
    /**
     * One read of the selection feeds both filters and the root element, so all three refer to the
     * same packages.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        PackageName[] selectedPackages = getModel().getSelectedPackages();
        MethodFilter methodFilter = getFilterForPackages(selectedPackages);
        // The refined filter targets inlined methods of the selected packages; it is kept apart
        // from the plain package filter and passed next to it.
        MethodFilter refinedFilter = getFilterForInlinedPackages(selectedPackages);
        return getBaseName().addElement(new UsePackagesAsCalledRoots(selectedPackages, methodFilter, refinedFilter));
    }

    /**
     * Derived from the package-rooted total name, so both views share their roots.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The provider takes no arguments, so this controller has no need to read its creation
        // element.
        return getBaseName()
              .addElement(new CreateBlockingCalledMethodStatisticByPackageProvider())
              .addElement(new CreateTypedTableModel());
    }

}
