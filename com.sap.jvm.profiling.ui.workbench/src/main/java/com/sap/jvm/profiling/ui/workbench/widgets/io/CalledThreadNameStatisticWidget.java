/*
 * Table view over a CalledThreadNameStatisticController with the called default actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadNameStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadNameStatisticWidget(Composite parent, CalledThreadNameStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		// Adds the switch to the thread-id statistic, mirroring the thread-id widget's switch to
		// thread names.
		add(actions.AS_CALLED_THREAD_ID_STATISTIC);
	}

}
