/*
 * Table widget over the model of a ThreadNameStatisticController; its constructor adds the default
 * action group and the AS_THREAD_ID_STATISTIC action, the reverse of the thread-id widget.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class ThreadNameStatisticWidget extends
TableModelWidgetBase<CalledActionProvider> {

    public ThreadNameStatisticWidget(Composite parent, ThreadNameStatisticController controller) {
        super(controller, parent, 2, new CalledActionProvider());
        add(actions.GROUP_DEFAULT);
        add(actions.AS_THREAD_ID_STATISTIC);
    }
}
