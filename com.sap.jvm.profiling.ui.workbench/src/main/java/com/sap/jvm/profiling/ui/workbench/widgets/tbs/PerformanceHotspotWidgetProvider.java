/*
 * Gathers into one array the reflective constructors that WidgetProvider.getConstructors returns
 * for thirty-one widget classes used with performance hotspot snapshots, so a caller can build any
 * of these widgets without naming its class. The class is abstract and has only a static method,
 * so it is used without an instance. The array keeps the order of the calls below. Each class may
 * add zero, one or several constructors, depending on what getConstructors yields for it.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A convenience class to obtain constructors to create instances of all
 * widgets specific for performance hotspot snapshots.
 * 
 */
public abstract class PerformanceHotspotWidgetProvider {

	/**
	 * Returns an array where each element is a constructor to create the
	 * corresponding widget object.
	 * 
	 * @return constructors of widgets for performance snapshots
	 */
	public static Constructor[] getWidgets() {
		// A growable list is used because the number of constructors each class adds is not known
		// in advance; it is turned into an array only at the end.
		List<Constructor> result = new ArrayList<Constructor>();

		// This first run covers called and calling method views, thread and annotation statistics
		// and component filter views; the order of these calls fixes each class's position in the
		// result.
		result.addAll(WidgetProvider
				.getConstructors(CalledMethodTreeWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledMethodStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingMethodStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingMethodTreeWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(ThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(ThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(ThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledFilterStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CalledFilterTreeWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CallingMethodStatisticByPackageTreeWidget.class));

		// Method parameter, parameter value and invocation statistics are appended after the
		// call-relationship widgets.
		result.addAll(WidgetProvider
				.getConstructors(MethodParameterStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(ParameterValueStatisticWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(MethodInvocationStatisticWidget.class));
		
		// The native and compiled comparison widgets follow, and the two time series widgets come
		// last.
		result.addAll(WidgetProvider
				.getConstructors(NativeVsNonNativeWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(CompiledVsInterpretedWidget.class));
		result.addAll(WidgetProvider
				.getConstructors(DetailedCompiledVsInterpretedWidget.class));
		
		result.addAll(WidgetProvider.getConstructors(TimeSeriesWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledTimeSeriesWidget.class));
		
		// Passing an array sized to the list lets toArray fill it directly; if no constructors
		// were found the result is an empty array, not null.
		return result.toArray(new Constructor[result.size()]);
	}

}
