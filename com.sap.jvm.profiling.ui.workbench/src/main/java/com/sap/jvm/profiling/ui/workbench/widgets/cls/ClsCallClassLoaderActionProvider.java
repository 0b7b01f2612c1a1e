/*
 * Supplies the default actions for class statistic tables whose controller is a
 * CallClsByClassLoaderController. setWidget must run before any protected method, because it casts
 * and caches the widget's controller, and each of the three methods then asks that controller for
 * a derived ResourceController.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.cls.CallClsByClassLoaderController;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

import java.io.IOException;

public final class ClsCallClassLoaderActionProvider extends ActionProvider {
	
	public ActionSet GROUP_DEFAULT = new ActionSet(FILTER_BY_ALLOCATED_CLASS, BY_CLASS_LOADER, GET_CLASS_LOADER_4_SELECTED_CLASSES);
	private CallClsByClassLoaderController<?> controller;
	
	@Override
	public void setWidget(ResourceControllerViewWidget anWidget) {
		super.setWidget(anWidget);
		
		// The cast throws ClassCastException if the widget's controller is not a
		// CallClsByClassLoaderController.
		controller = (CallClsByClassLoaderController<?>)anWidget.getController();
	}
	
	protected ResourceController<?> byClassLoader() throws IOException {
		return (ResourceController<?>) controller.asClassLoaderStatistic();
	}
	
	protected ResourceController<?> getClassLoader4SelectedClasses() throws IOException {
		return (ResourceController<?>) controller.getSelectedClassLoaderStatisticController();
	}
	
	protected ResourceController<?> filterByAllocatedClass() throws IOException {
		ClassFilter[] filter = 
			FilteringUtils.getFiltersForAllocationFiltering(widget);
		// When FilteringUtils yields no filter array, no filtered controller is built and null is
		// returned.
		if(null!=filter)
			return (ResourceController<?>) controller.filterByAllocatedClass(filter);
		return null;
	}
}
