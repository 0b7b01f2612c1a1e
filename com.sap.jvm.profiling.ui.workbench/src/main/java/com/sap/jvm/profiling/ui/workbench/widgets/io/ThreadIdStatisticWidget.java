/*
 * Table widget over the model of a ThreadIdStatisticController; its constructor adds the default
 * action group and the AS_THREAD_NAME_STATISTIC action from a new CalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.ThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Statistics on those threads with an operating system thread identifier.
 */
public final class ThreadIdStatisticWidget extends
TableModelWidgetBase<CalledActionProvider> {

    public ThreadIdStatisticWidget(Composite parent, ThreadIdStatisticController controller) {
        super(controller, parent, 2, new CalledActionProvider());
        // The actions object is used only after the super call, which receives the provider.
        add(actions.GROUP_DEFAULT);
        add(actions.AS_THREAD_NAME_STATISTIC);
    }
}
