/*
 * Builds the table view for called thread-name statistics. It adds the called default actions and
 * the conversion to the thread-ID statistic.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadNameStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadNameStatisticWidget(Composite parent, CalledThreadNameStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
		// Counterpart of CalledThreadIdStatisticWidget, which adds AS_CALLED_THREAD_NAME_STATISTIC
		// instead.
		this.add(actions.AS_CALLED_THREAD_ID_STATISTIC);
	}
}
