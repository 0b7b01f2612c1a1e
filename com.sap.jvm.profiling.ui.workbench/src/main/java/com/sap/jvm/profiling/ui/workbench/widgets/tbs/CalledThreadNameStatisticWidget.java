/*
 * Builds a table view over a called thread name statistic controller, with its own
 * CalledActionProvider whose actions are read through the inherited actions field.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadNameStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadNameStatisticWidget(Composite parent, CalledThreadNameStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLED);
		
		// Offers a switch to the thread id view; CalledThreadIdStatistic's counterpart is not part
		// of the default called group.
		add(actions.AS_CALLED_THREAD_ID_STATISTIC);
	}
}
