/*
 * Shows called IO method statistics as a package tree. It offers the default called actions, the
 * other groupings and JDK IO inlining, but not the general inlining group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TreeModelWidgetBase} for a {@link CalledMethodStatisticByPackageTreeController}.
 */
public final class CalledMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledMethodStatisticByPackageTreeController}
     */
    public CalledMethodStatisticByPackageTreeWidget(Composite parent, CalledMethodStatisticByPackageTreeController controller) {
        // The tree base class receives its own new CalledActionProvider.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_CALLED);
        add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
        // The switch to the package tree is removed so the tree does not offer to switch to its
        // own view.
        remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);
        // Only JDK IO inlining is added here, after the removal.
        add(actions.GROUP_JDK_IO_INLINING);
    }
}
