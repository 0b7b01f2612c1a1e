/*
 * Registers the IO profiling views with a provider-based resource handler factory. The constructor
 * makes one add call per view, pairing a creation element from Elements with the provider class
 * that serves it. The calls fall into four groups: plain file, method and thread statistics; the
 * same views prefixed Called, plus a called time series and method tree; the Calling counterparts,
 * plus a calling method tree; and a final overall time series. The class is final and registers
 * nothing outside its constructor, so this constructor fixes the full set of views.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Holds no state of its own; every registration goes through the inherited add method.
 */
public final class IOModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {

  public IOModelResourceHandlerFactoryImpl() {

    // Each element and its provider class are paired in a single statement, so adding a view means
    // adding an Elements creator and its provider class together here.
    add(new Elements.CreateFileStatisticProvider(), FileStatisticProvider.class);
    add(new Elements.CreateDetailedFileStatisticProvider(),    DetailedFileStatisticProvider.class);
    // The cast fixes the null argument's static type as ResourceName, which picks that constructor
    // if the element offers overloads taking other reference types.
    add(new Elements.CreateOpenFileStatisticProvider((ResourceName) null),    OpenFileStatisticProvider.class);
    add(new Elements.CreateCalledMethodStatisticProvider(),    CalledMethodStatisticProvider.class);
    add(new Elements.CreateCalledMethodStatisticByClassProvider(),    CalledMethodStatisticByClassProvider.class);
    add(new Elements.CreateCalledMethodStatisticByClassLoaderProvider(),    CalledMethodStatisticByClassLoaderProvider.class);
    add(new Elements.CreateCalledMethodStatisticByPackageProvider(),    CalledMethodStatisticByPackageProvider.class);
    add(new Elements.CreateCalledMethodStatisticByPackageTreeProvider(),    CalledMethodStatisticByPackageTreeProvider.class);
    add(new Elements.CreateThreadIdStatisticProvider(),    ThreadIdStatisticProvider.class);
    add(new Elements.CreateThreadNameStatisticProvider(),  ThreadNameStatisticProvider.class);
    // Thread annotation elements take an int argument, given here as 0.
    add(new Elements.CreateThreadAnnotationStatisticProvider(0),    ThreadAnnotationStatisticProvider.class);
    // Filter-based elements are built with an empty MethodFilter array rather than null.
    add(new Elements.CreateCalledFilterStatisticProvider(new MethodFilter[0]),    CalledFilterStatisticProvider.class);
    add(new Elements.CreateCalledFilterTreeProvider(new MethodFilter[0]),    CalledFilterTreeProvider.class);
    
    // The Called group repeats the plain file and thread views and adds its own time series and
    // method tree.
    add(new Elements.CreateCalledFileStatisticProvider(),    CalledFileStatisticProvider.class);
    add(new Elements.CreateCalledOpenFileStatisticProvider((ResourceName) null),    CalledOpenFileStatisticProvider.class);
    add(new Elements.CreateCalledDetailedFileStatisticProvider(),    CalledDetailedFileStatisticProvider.class);
    add(new Elements.CreateCalledThreadIdStatisticProvider(),    CalledThreadIdStatisticProvider.class);
    add(new Elements.CreateCalledThreadNameStatisticProvider(),  CalledThreadNameStatisticProvider.class);
    add(new Elements.CreateCalledThreadAnnotationStatisticProvider(0),  CalledThreadAnnotationStatisticProvider.class);
    add(new Elements.CreateCalledTimeSeriesProvider(),     CalledTimeSeriesProvider.class);
    add(new Elements.CreateCalledMethodTreeProvider(),     CalledMethodTreeProvider.class);
    
    // The Calling group covers files, method statistics by class, class loader, package and
    // package tree, threads, and a method tree, but has no time series of its own.
    add(new Elements.CreateCallingFileStatisticProvider(),    CallingFileStatisticProvider.class);
    add(new Elements.CreateCallingOpenFileStatisticProvider((ResourceName) null),    CallingOpenFileStatisticProvider.class);
    add(new Elements.CreateCallingDetailedFileStatisticProvider(),    CallingDetailedFileStatisticProvider.class);
    add(new Elements.CreateCallingMethodTreeProvider(),     CallingMethodTreeProvider.class);
    add(new Elements.CreateCallingMethodStatisticProvider(),     CallingMethodStatisticProvider.class);
    add(new Elements.CreateCallingMethodStatisticByClassProvider(),     CallingMethodStatisticByClassProvider.class);
    add(new Elements.CreateCallingMethodStatisticByClassLoaderProvider(),     CallingMethodStatisticByClassLoaderProvider.class);
    add(new Elements.CreateCallingMethodStatisticByPackageProvider(),     CallingMethodStatisticByPackageProvider.class);
    add(new Elements.CreateCallingMethodStatisticByPackageTreeProvider(),     CallingMethodStatisticByPackageTreeProvider.class);
    add(new Elements.CreateCallingThreadIdStatisticProvider(),  CallingThreadIdStatisticProvider.class);
    add(new Elements.CreateCallingThreadNameStatisticProvider(),  CallingThreadNameStatisticProvider.class);
    add(new Elements.CreateCallingThreadAnnotationStatisticProvider(0),  CallingThreadAnnotationStatisticProvider.class);
    
    add(new Elements.CreateTimeSeriesProvider(), TimeSeriesProvider.class);
  }
}
