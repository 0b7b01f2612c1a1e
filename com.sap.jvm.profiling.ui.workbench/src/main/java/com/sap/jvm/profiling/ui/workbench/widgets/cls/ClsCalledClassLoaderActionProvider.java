/*
 * Provides the two default actions for class loader tables. setWidget must be called before either
 * protected method, because it casts and caches the widget's controller, and each method then
 * returns a ClsBaseController derived from it.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.model.cls.CallClassesOfClassLoaderController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

import java.io.IOException;

public final class ClsCalledClassLoaderActionProvider extends ActionProvider {
			
	public ActionSet GROUP_DEFAULT = 
		new ActionSet(AS_CALLED_CLASS_STATISTIC,  GET_SELECTED_CLASS_LOADER);
	private CallClassesOfClassLoaderController<?> controller;
	
	@Override
	public void setWidget(ResourceControllerViewWidget anWidget) {
		super.setWidget(anWidget);
		
		// The cast fails with ClassCastException for a controller of any other type.
		controller = (CallClassesOfClassLoaderController<?>)anWidget.getController();
	}

	protected ClsBaseController<?> asCalledClassStatistic() throws IOException {
		return controller.asClassStatistic();
	}

	protected ClsBaseController<?> getSelectedClassLoader() throws IOException {
		return controller.getSelectedClassStatisticController();
	}
}
