package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TableModelWidgetBase} for a {@link CalledFileStatisticController}.
 */
public final class CalledFileStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledFileStatisticController}
     */
    public CalledFileStatisticWidget(Composite parent, CalledFileStatisticController controller) {
        // Same provider and default called group as the detailed widget.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_CALLED);
        // Only this view adds the step down to the detailed file statistic.
        add(actions.GET_SELECTED_CALLED_DETAILED_FILE_STATISTIC);
        // Removes the called file statistic that the default group added.
        remove(actions.GET_SELECTED_CALLED_FILE_STATISTIC);
    }
}
