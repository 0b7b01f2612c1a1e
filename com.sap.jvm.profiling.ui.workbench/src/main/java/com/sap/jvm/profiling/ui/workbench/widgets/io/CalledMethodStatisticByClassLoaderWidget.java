/*
 * Shows called IO method statistics grouped by class loader in a table. It offers the default
 * called actions, both inlining groups and the other method statistic groupings.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TableModelWidgetBase} for a {@link CalledMethodStatisticByClassLoaderController}.
 */
public final class CalledMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledMethodStatisticByClassLoaderController}
     */
    public CalledMethodStatisticByClassLoaderWidget(Composite parent, CalledMethodStatisticByClassLoaderController controller) {
        // Each widget gets a new provider, because the action sets are instance fields of the
        // provider.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_CALLED);
        add(actions.GROUP_INLINING);
        add(actions.GROUP_JDK_IO_INLINING); 
        add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
        // The switch to this same grouping is removed after the variants group that brings it in,
        // so the widget does not offer to switch to its own view.
        remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER);
    }
}
