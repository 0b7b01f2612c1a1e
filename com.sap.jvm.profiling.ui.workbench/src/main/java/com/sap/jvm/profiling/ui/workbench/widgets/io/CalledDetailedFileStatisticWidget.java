package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link TableModelWidgetBase} for a {@link CalledDetailedFileStatisticController}.
 */
public final class CalledDetailedFileStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
    
    /**
     * Constructor
     * 
     * @param parent the parent {@link Composite}
     * @param controller the backing {@link CalledDetailedFileStatisticController}
     */
    public CalledDetailedFileStatisticWidget(Composite parent, CalledDetailedFileStatisticController controller) {
        // The called action provider gives this table the called file statistics.
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_CALLED);
        // Drops the action that would open another called file statistic, which the default called
        // group brought in.
        remove(actions.GET_SELECTED_CALLED_FILE_STATISTIC);
    }
}
