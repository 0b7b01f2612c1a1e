package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TreeModelWidgetBase} for a {@link CalledFilterTreeController}.
 */
public final class CalledFilterTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledFilterTreeController}
     */
    public CalledFilterTreeWidget(Composite parent, CalledFilterTreeController controller) {
        // Like the filter statistic table, this tree offers only GROUP_DEFAULT_FILTER.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_FILTER);
    }
}
