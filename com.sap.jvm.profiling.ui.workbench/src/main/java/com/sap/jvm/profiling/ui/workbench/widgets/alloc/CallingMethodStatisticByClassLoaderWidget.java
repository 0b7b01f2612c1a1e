/*
 * Shows calling-method statistics grouped by class loader as a table. A CallingActionProvider is
 * built on the same controller, with the default, inlining and variant actions enabled.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget for {@link CallingMethodStatisticByClassLoaderController}
 */
public final class CallingMethodStatisticByClassLoaderWidget extends
		TableModelWidgetBase<CallingActionProvider> {
	public CallingMethodStatisticByClassLoaderWidget(
			Composite parent,
			CallingMethodStatisticByClassLoaderController controller) {
		super(
				controller,
				parent,
				2,
				new CallingActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// This comes after the adds so that the switch to this same by-class-loader view is
		// dropped from what the variants group brought in.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER);
	}
}
