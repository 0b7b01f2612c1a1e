/*
 * Table widget for called method statistics grouped by class loader; it installs the called
 * default set, the inlining group and the called-statistic variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledMethodStatisticByClassLoaderWidget(
		Composite parent,
		CalledMethodStatisticByClassLoaderController controller
	)
	{
		super(controller, parent, SWT.MULTI, new CalledActionProvider(controller));
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// Removes the by-class-loader conversion after the variants group is added.
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER);
	}

}
