/*
 * Table view over a CallingMethodStatisticByClassController with the calling default, inlining,
 * JDK IO inlining and calling-variant action groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByClassWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByClassWidget(Composite parent, CallingMethodStatisticByClassController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_JDK_IO_INLINING);
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// The by-class variant, matching this widget's own kind, is removed after the variants
		// group has been added.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS);
	}

}
