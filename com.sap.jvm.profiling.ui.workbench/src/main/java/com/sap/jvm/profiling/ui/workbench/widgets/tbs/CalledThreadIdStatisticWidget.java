/*
 * Table widget for called thread-id statistics that adds the called default group plus one extra
 * action, AS_CALLED_THREAD_NAME_STATISTIC, on a new CalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadIdStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledThreadIdStatisticWidget(Composite parent, CalledThreadIdStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
	    add(actions.GROUP_DEFAULT_CALLED);
	    add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
	}
}
