/*
 * Collects the reflective constructors of the allocation widget classes into one array, so that a
 * caller can look up the widget constructors for allocation controllers.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class AllocationTraceWidgetProvider {
	
	/**
	 * Appends, for each listed widget class, whatever constructors WidgetProvider.getConstructors
	 * returns, in the order the classes are listed, and then copies the list into an array of
	 * exactly its size. A widget class left out of this list contributes no constructors. Adding a
	 * widget requires another addAll line here, and the result order follows the line order.
	 */
	public static Constructor[] getWidgets() {
		List<Constructor> result = new ArrayList<Constructor>();
		result.addAll(WidgetProvider.getConstructors(ClassStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledClassStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledJRubyMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingClassStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledFilterStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ArrayLengthStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledArrayLengthStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledFilterTreeWidget.class));
		
		result.addAll(WidgetProvider.getConstructors(CallingThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingArrayLengthStatisticWidget.class));
		
		result.addAll(WidgetProvider.getConstructors(MethodParameterStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ParameterValueStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(MethodInvocationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ArrayLengthHistogramWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledTimeSeriesWidget.class));
		result.addAll(WidgetProvider.getConstructors(TimeSeriesWidget.class));
		// An array sized to the list is filled directly; an array sized zero would work too, but
		// then toArray would allocate a new one.
		return result.toArray(new Constructor[result.size()]);
	}
}
