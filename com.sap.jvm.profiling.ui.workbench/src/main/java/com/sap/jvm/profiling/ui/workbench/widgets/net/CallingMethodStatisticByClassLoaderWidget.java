/*
 * Builds the table view for calling-method statistics grouped by class loader. It adds the
 * default, inlining, JDK network inlining and method-statistic variant groups, then drops the
 * by-class-loader conversion.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByClassLoaderWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByClassLoaderWidget(Composite parent, CallingMethodStatisticByClassLoaderController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GROUP_INLINING);
		this.add(actions.GROUP_JDK_NETWORK_INLINING);
		this.add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// Must follow the variants group add. The by-class, by-package and plain method widgets
		// repeat this pattern, each removing its own conversion.
		this.remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER);
	}
}
