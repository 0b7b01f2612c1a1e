/*
 * Shows called allocations per thread id as a table. It uses a CalledActionProvider on the same
 * controller with the default called actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadIdStatisticWidget extends
		TableModelWidgetBase<CalledActionProvider> {
	public CalledThreadIdStatisticWidget(
			Composite parent,
			CalledThreadIdStatisticController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
		// This adds the switch to the counterpart view grouped by thread name.
		add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
	}
}
