/*
 * Table widget for called-method statistics by class loader. It adds the called default, inlining
 * and called statistic-variant groups, then removes AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER,
 * the variant named after its own grouping.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledMethodStatisticByClassLoaderWidget(Composite parent, final CalledMethodStatisticByClassLoaderController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	    add(actions.GROUP_INLINING);
	    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
	        // The removal comes after all three additions, so this action is absent from the final
	        // set.
	        remove( actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER );
	}
}
