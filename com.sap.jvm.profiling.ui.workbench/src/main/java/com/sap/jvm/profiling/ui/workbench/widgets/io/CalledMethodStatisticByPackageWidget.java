/*
 * Table view over a CalledMethodStatisticByPackageController, built with a new
 * CalledActionProvider and the called default, inlining, JDK IO inlining and statistic-variant
 * action groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByPackageWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledMethodStatisticByPackageWidget(Composite parent, CalledMethodStatisticByPackageController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_JDK_IO_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// The variant matching this widget's own kind is removed only after the variants group
		// that carries it has been added.
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE);
	}

}
