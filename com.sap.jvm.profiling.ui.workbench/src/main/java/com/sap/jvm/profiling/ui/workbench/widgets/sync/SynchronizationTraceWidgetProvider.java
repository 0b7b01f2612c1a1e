/*
 * Collects the reflective constructors of every widget class for synchronization traces into one
 * array. It asks WidgetProvider.getConstructors for each class in turn and appends whatever that
 * returns. There are six groups: blocked-called, blocked-calling, blocked totals, blocking-called,
 * blocking-calling, blocking totals, plus the two waiting-thread widgets. The result's order
 * follows the order of the calls below.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; its only member is the static getWidgets.
 */
public final class SynchronizationTraceWidgetProvider {

	/**
	 * Raw Constructor is used because the list mixes constructors of many unrelated widget
	 * classes; the annotation silences the raw-type warnings that causes.
	 */
	@SuppressWarnings("rawtypes")
	public static Constructor[] getWidgets() {
		// A fresh list on each call, so callers never share the returned array.
		List<Constructor> result = new ArrayList<Constructor>();		
		
		// Widgets on the called side of blocked events: filter, method, class, class loader,
		// package, tree, thread annotation, thread ID, thread name and time series views.
		result.addAll(WidgetProvider.getConstructors(BlockedCalledFilterStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledFilterTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledMethodStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCalledTimeSeriesWidget.class)); 
		
		// Calling-side blocked widgets; this group has no filter or time-series entries, unlike
		// the called side.
		result.addAll(WidgetProvider.getConstructors(BlockedCallingMethodStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingMethodStatisticByClassWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingMethodStatisticByClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingMethodStatisticByPackageWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingMethodStatisticByPackageTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingMethodTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedCallingThreadNameStatisticWidget.class));
		
		// Blocked totals by event, monitor, reentrant lock, thread annotation, thread ID, thread
		// name and over time.
		result.addAll(WidgetProvider.getConstructors(BlockedEventStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedMonitorStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedReentrantLockStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedThreadAnnotationStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedThreadIdStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedThreadNameStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(BlockedTimeSeriesWidget.class));
		
    // Blocking-side groups mirror the three blocked groups above, class for class.
    result.addAll(WidgetProvider.getConstructors(BlockingCalledFilterStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledFilterTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledMethodStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledMethodStatisticByClassWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledMethodStatisticByClassLoaderWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledMethodStatisticByPackageWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledMethodStatisticByPackageTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledMethodTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledThreadAnnotationStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledThreadIdStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledThreadNameStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCalledTimeSeriesWidget.class)); 
    
    result.addAll(WidgetProvider.getConstructors(BlockingCallingMethodStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingMethodStatisticByClassWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingMethodStatisticByClassLoaderWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingMethodStatisticByPackageWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingMethodStatisticByPackageTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingMethodTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingThreadAnnotationStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingThreadIdStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingCallingThreadNameStatisticWidget.class));
    
    result.addAll(WidgetProvider.getConstructors(BlockingEventStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingMonitorStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingReentrantLockStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingThreadAnnotationStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingThreadIdStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingThreadNameStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(BlockingTimeSeriesWidget.class));
		
    // Only thread ID and thread name widgets exist for waiting threads.
    result.addAll(WidgetProvider.getConstructors(WaitingThreadIdStatisticWidget.class));    
    result.addAll(WidgetProvider.getConstructors(WaitingThreadNameStatisticWidget.class));
    
		// The array is sized to the list, so toArray fills it directly instead of allocating
		// another.
		return result.toArray(new Constructor[result.size()]);
	}

}
