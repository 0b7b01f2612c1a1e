/*
 * Gathers into one array the reflective constructors of every widget class in this package that
 * the list names. Each class is looked up through WidgetProvider.getConstructors, and its results
 * are appended in the order the classes are listed.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class IOTraceWidgetProvider {
	/**
	 * The returned array holds raw Constructor objects. A widget class is included only if it has
	 * a line here, so a new widget needs one added. Order follows the calls, with file widgets
	 * first and the time-series widgets last.
	 */
	public static Constructor[] getWidgets() {
		// The list collects the constructors from each class before they are copied into a
		// correctly sized array at the end.
		List<Constructor> result = new ArrayList<Constructor>();
		result.addAll(WidgetProvider.getConstructors(FileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(DetailedFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(OpenFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledDetailedFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingDetailedFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledFilterStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledFilterTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledOpenFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingOpenFileStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CallingThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(CalledTimeSeriesWidget.class));
		result.addAll(WidgetProvider.getConstructors(TimeSeriesWidget.class));
		// Passing an array of exactly result.size() lets toArray fill it in place rather than
		// allocate another one. An empty list yields a zero-length array.
		return result.toArray(new Constructor[result.size()]);
	}
}
