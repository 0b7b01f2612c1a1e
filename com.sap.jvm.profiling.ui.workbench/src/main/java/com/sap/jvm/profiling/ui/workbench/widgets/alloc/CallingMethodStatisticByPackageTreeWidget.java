/*
 * Shows calling-method statistics as a package tree. A CallingActionProvider is built on the same
 * controller, and the tree offers the default calling actions and the method statistic variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget for {@link CallingMethodStatisticByPackageTreeController}
 */
public final class CallingMethodStatisticByPackageTreeWidget extends
        TreeModelWidgetBase<CallingActionProvider> {
    public CallingMethodStatisticByPackageTreeWidget(
            Composite parent,
            CallingMethodStatisticByPackageTreeController controller) {
        super(
                controller,
                parent,
                2,
                new CallingActionProvider(
                        controller));

        add(actions.GROUP_DEFAULT_CALLING);
        add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
        // This removal follows the adds, so the switch to this same tree is taken out even if the
        // variants group includes it. Unlike the table variants, no inlining group is added.
        remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);
    }
}
