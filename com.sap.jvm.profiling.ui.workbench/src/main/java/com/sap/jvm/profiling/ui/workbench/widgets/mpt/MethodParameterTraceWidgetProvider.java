/*
 * Collects the constructors of every method parameter trace widget in this package into one array
 * of java.lang.reflect.Constructor objects, in a fixed order.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a list of all statistic viewers for method parameter traces.
 */
public final class MethodParameterTraceWidgetProvider {
	
	/**
	 * Uses raw Constructor types; WidgetProvider decides which constructors getConstructors
	 * returns for each class.
	 */
	public static Constructor[] getWidgets() {
		List<Constructor> result = new ArrayList<Constructor>();
		result.addAll(WidgetProvider.getConstructors(MethodParameterStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ParameterValueStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(MethodInvocationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(TimeSeriesWidget.class));
		// An exactly sized array is filled in place and keeps the order of the calls above.
		return result.toArray(new Constructor[result.size()]);
	}

}
