/*
 * Builds the resource names for a blocking method-statistic table grouped by class. The selected
 * classes from the model become the called roots, together with two method filters derived from
 * them. Only total views are defined here, with no self variants. The calling view is the total
 * called view with SwitchToCalling appended. The provider takes no arguments, so this controller
 * never reads its own resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockingCalledMethodStatisticByClassControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByClassController, TypedTableModel>
      implements BlockingCalledMethodStatisticByClassController {

    public BlockingCalledMethodStatisticByClassControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * Reads the model selection once and uses the same array for both filters, so the roots and
     * both filters always describe the same classes.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        ClassObject[] selectedClasses = getModel().getSelectedClasses();
        MethodFilter methodFilter = getFilterForClasses(selectedClasses);
        // A second filter, built for methods inlined from the selected classes, goes to the root
        // element next to the plain class filter.
        MethodFilter refinedFilter = getFilterForInlinedClasses(selectedClasses);
        return getBaseName().addElement(new UseClassesAsCalledRoots(selectedClasses, methodFilter, refinedFilter));
    }

    /**
     * Reuses the class-rooted total name, so the caller view covers exactly the selected classes.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Needs no creation element, unlike the filter controllers, because the provider here
        // takes no parameters.
        return getBaseName()
              .addElement(new CreateBlockingCalledMethodStatisticByClassProvider())
              .addElement(new CreateTypedTableModel());
    }

}
