/*
 * Builds the list of widget constructors for the network trace views. It asks WidgetProvider for
 * the constructors of each widget class in turn and returns them all as one array. The array keeps
 * the order of the addAll calls, so widgets stay grouped as written: services, hosts, sockets,
 * called methods, threads, called threads, filters, then the calling-side variants and the time
 * series widgets. Adding a widget takes one more addAll line, and a class not listed here is not
 * offered by this provider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the widgets of this package.
 */
public final class NetworkTraceWidgetProvider {
  
  /**
   * Returns an array of constructors of all widgets provided.
   * 
   * @return an array of constructors of all widgets provided
   */
  @SuppressWarnings("rawtypes")
  public static java.lang.reflect.Constructor[] getWidgets() {
    // Raw Constructor elements are used because the widget classes differ and the result goes out
    // as a raw array anyway.
    List<Constructor> result = new ArrayList<Constructor>();
    
    // Service-level statistics come in three forms: plain, called and calling.
    result.addAll(WidgetProvider.getConstructors(ServiceStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledServiceStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingServiceStatisticWidget.class));
    
    // Host-level statistics follow the same plain, called and calling pattern as the services.
    result.addAll(WidgetProvider.getConstructors(HostStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledHostStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingHostStatisticWidget.class));
    
    // Socket widgets cover the plain, detailed, open-socket and latency views, plus the detailed
    // called and calling variants.
    result.addAll(WidgetProvider.getConstructors(SocketStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(DetailedSocketStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(OpenSocketStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(SocketLatencyStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledDetailedSocketStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingDetailedSocketStatisticWidget.class));
    
    // Called-method views as flat statistics and trees, and aggregated by class loader, class,
    // package and package tree, with the calling tree kept alongside them.
    result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledMethodTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingMethodTreeWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByClassLoaderWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByClassWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByPackageWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledMethodStatisticByPackageTreeWidget.class));
    
    // Thread statistics keyed by id, name and annotation; the next group repeats the same three
    // keys for the called side.
    result.addAll(WidgetProvider.getConstructors(ThreadIdStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(ThreadNameStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(ThreadAnnotationStatisticWidget.class));
    
    result.addAll(WidgetProvider.getConstructors(CalledThreadIdStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledThreadNameStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledThreadAnnotationStatisticWidget.class));
    
    // Filter-based called views come as a flat statistic and as a tree.
    result.addAll(WidgetProvider.getConstructors(CalledFilterStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CalledFilterTreeWidget.class));
    
    result.addAll(WidgetProvider.getConstructors(CalledSocketStatisticWidget.class));
    
    result.addAll(WidgetProvider.getConstructors(CalledOpenSocketStatisticWidget.class));
    
    // Calling-side counterparts of the socket, open-socket and method statistics, including the
    // same class, class loader and package aggregations as the called side.
    result.addAll(WidgetProvider.getConstructors(CallingSocketStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingOpenSocketStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByClassWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByClassLoaderWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByPackageWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingMethodStatisticByPackageTreeWidget.class));
    
    result.addAll(WidgetProvider.getConstructors(CallingThreadIdStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingThreadNameStatisticWidget.class));
    result.addAll(WidgetProvider.getConstructors(CallingThreadAnnotationStatisticWidget.class));
    
    // The time series widgets are added last, called variant first.
    result.addAll(WidgetProvider.getConstructors(CalledTimeSeriesWidget.class));
    result.addAll(WidgetProvider.getConstructors(TimeSeriesWidget.class));
    
    // Passing an array sized to the list lets toArray fill it directly; an empty list gives an
    // empty array, not null.
    return result.toArray(new Constructor[result.size()]);
  }
}
