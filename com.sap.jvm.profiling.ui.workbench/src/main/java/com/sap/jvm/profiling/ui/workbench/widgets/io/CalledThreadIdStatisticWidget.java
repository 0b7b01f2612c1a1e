/*
 * Table view over a CalledThreadIdStatisticController with the called default actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadIdStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadIdStatisticWidget(Composite parent, CalledThreadIdStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		// Adds the switch to the thread-name statistic; the thread-name widget adds the mirror
		// switch back to thread ids.
		add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
	}

}
