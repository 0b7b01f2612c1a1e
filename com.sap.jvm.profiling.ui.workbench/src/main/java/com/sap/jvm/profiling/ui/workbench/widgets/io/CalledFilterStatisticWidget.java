package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TableModelWidgetBase} for a {@link CalledFilterStatisticController}.
 */
public final class CalledFilterStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledFilterStatisticController}
     */
    public CalledFilterStatisticWidget(Composite parent, CalledFilterStatisticController controller) {
        // Filter statistics get only the method and snapshot actions, with no thread, annotation
        // or time-series entries.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_FILTER);
    }
}
