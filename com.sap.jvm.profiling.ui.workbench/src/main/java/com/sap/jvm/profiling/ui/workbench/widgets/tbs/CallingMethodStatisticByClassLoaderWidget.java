/*
 * Builds a table view for the calling method statistic grouped by class loader. The constructor
 * adds the default calling, inlining and statistic variant groups, then drops the by-class-loader
 * entry from those variants, so the removal must follow that add.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByClassLoaderWidget(Composite parent, CallingMethodStatisticByClassLoaderController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		add(actions.GROUP_INLINING);
		
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER);
		
	}
}
