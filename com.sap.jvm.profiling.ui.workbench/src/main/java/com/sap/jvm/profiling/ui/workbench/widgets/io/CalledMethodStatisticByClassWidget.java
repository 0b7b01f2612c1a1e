/*
 * Shows called IO method statistics grouped by class in a table. It offers the default called
 * actions, both inlining groups and the other groupings.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TableModelWidgetBase} for a {@link CalledMethodStatisticByClassController}.
 */
public final class CalledMethodStatisticByClassWidget extends TableModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledMethodStatisticByClassController}
     */
    public CalledMethodStatisticByClassWidget(Composite parent, CalledMethodStatisticByClassController controller) {
        // Each widget gets a new provider, and with it its own action-set instances.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_CALLED);
        add(actions.GROUP_INLINING);
        add(actions.GROUP_JDK_IO_INLINING); 
        add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
        // The by-class switch is dropped after the variants group has added it, so the view offers
        // no switch to itself.
        remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS);
    }
}
