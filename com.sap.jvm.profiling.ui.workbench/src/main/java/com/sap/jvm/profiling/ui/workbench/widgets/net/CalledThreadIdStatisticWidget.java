/*
 * Builds the table view for called thread-ID statistics. It adds the called default actions and
 * the conversion to the thread-name statistic.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadIdStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadIdStatisticWidget(Composite parent, CalledThreadIdStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
		// Mirrors CalledThreadNameStatisticWidget, which adds the thread-ID conversion, so the two
		// views point at each other.
		this.add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
	}
}
