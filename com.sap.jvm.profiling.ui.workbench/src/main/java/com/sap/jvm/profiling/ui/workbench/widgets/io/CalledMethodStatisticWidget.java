/*
 * Table view over a CalledMethodStatisticController with the called default, inlining, JDK IO
 * inlining and variant action groups, plus method filtering.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledMethodStatisticWidget(Composite parent, CalledMethodStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_JDK_IO_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		add(actions.FILTER_BY_METHOD);
		// The variant matching this widget's own kind is removed after the variants group has been
		// added.
		remove(actions.AS_CALLED_METHOD_STATISTIC);
	}

}
