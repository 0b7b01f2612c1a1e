/*
 * Shows called allocations per thread name as a table. It uses a CalledActionProvider on the same
 * controller with the default called actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadNameStatisticWidget extends
		TableModelWidgetBase<CalledActionProvider> {
	public CalledThreadNameStatisticWidget(
			Composite parent,
			CalledThreadNameStatisticController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
		// This adds the switch to the counterpart view grouped by thread id, mirroring the
		// thread-id widget.
		add(actions.AS_CALLED_THREAD_ID_STATISTIC);
	}
}
