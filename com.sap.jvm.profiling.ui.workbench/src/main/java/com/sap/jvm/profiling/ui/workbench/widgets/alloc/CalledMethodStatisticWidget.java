/*
 * Shows the ungrouped called-method statistic table. A CalledActionProvider is built on the same
 * controller, and it offers the default, inlining and variant actions plus filtering by method.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticWidget extends
        TableModelWidgetBase<CalledActionProvider> {
    public CalledMethodStatisticWidget(
            Composite parent,
            CalledMethodStatisticController controller) {
        super(
                controller,
                parent,
                2,
                new CalledActionProvider(
                        controller));

        add(actions.GROUP_DEFAULT_CALLED);
        add(actions.GROUP_INLINING);
        add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);

        // Of the called views shown here, only this one adds method filtering on top of the shared
        // groups.
        add(actions.FILTER_BY_METHOD);

        // The switch to this same view is removed after every add, so none of the adds above can
        // bring it back.
        remove(actions.AS_CALLED_METHOD_STATISTIC);
    }
}
