/*
 * Shows called-method statistics as a package tree. A CalledActionProvider is built on the same
 * controller and passed to the tree base class. The default called actions and the statistic
 * variants are then added, and the switch to this view is removed.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByPackageTreeWidget extends
        TreeModelWidgetBase<CalledActionProvider> {
    public CalledMethodStatisticByPackageTreeWidget(
            Composite parent,
            CalledMethodStatisticByPackageTreeController controller) {
        super(
                controller,
                parent,
                2,
                new CalledActionProvider(
                        controller));

        add(actions.GROUP_DEFAULT_CALLED);
        add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
        // The removal comes after the adds so that it can drop what the variants group brought in.
        // The inlining group, which the table variants add, is never added to this tree.
        remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);
    }
}
