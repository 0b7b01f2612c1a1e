/*
 * Registers the allocation-model providers with the inherited handler factory, pairing each
 * creation element from Elements with the provider class it belongs to. All registration happens
 * in the constructor, through 38 calls to the inherited add method. The class is final and has no
 * other members, so the set of pairs is fixed once construction ends. Each call creates its own
 * element instance, so no two entries share an element object.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * This is the resource handler factory implementation to create
 * entities of the allocation model.
 * 
 */

public final class AllocationModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory
{
  /**
   * To add an entry, append one more add call here with a matching element and provider class; add
   * receives the pairs in the order these calls are written.
   */
  public AllocationModelResourceHandlerFactoryImpl()
  {
    // Each call hands the inherited add a new creation element together with the Class object of
    // the provider it is paired with.
    add(new Elements.CreateCalledMethodTreeProvider(), CalledMethodTreeProvider.class);
    add(new Elements.CreateCalledJRubyMethodTreeProvider(), CalledJRubyMethodTreeProvider.class);
    add(new Elements.CreateClassStatisticProvider(), ClassStatisticProvider.class);
    add(new Elements.CreateCalledClassStatisticProvider(), CalledClassStatisticProvider.class);
    add(new Elements.CreateCalledMethodStatisticProvider(), CalledMethodStatisticProvider.class);
    add(new Elements.CreateCallingMethodStatisticProvider(), CallingMethodStatisticProvider.class);
    add(new Elements.CreateCallingMethodStatisticByClassProvider(), CallingMethodStatisticByClassProvider.class);
    add(new Elements.CreateCallingMethodStatisticByClassLoaderProvider(), CallingMethodStatisticByClassLoaderProvider.class);
    add(new Elements.CreateCallingMethodStatisticByPackageProvider(), CallingMethodStatisticByPackageProvider.class);
    add(new Elements.CreateCallingMethodStatisticByPackageTreeProvider(), CallingMethodStatisticByPackageTreeProvider.class);
    add(new Elements.CreateCallingMethodTreeProvider(), CallingMethodTreeProvider.class);
    add(new Elements.CreateCallingClassStatisticProvider(), CallingClassStatisticProvider.class);
    add(new Elements.CreateThreadIdStatisticProvider(), ThreadIdStatisticProvider.class);
    add(new Elements.CreateThreadNameStatisticProvider(), ThreadNameStatisticProvider.class);
    // The literal 0 is passed into this element's constructor; the called and calling annotation
    // variants further down receive the same value.
    add(new Elements.CreateThreadAnnotationStatisticProvider(0), ThreadAnnotationStatisticProvider.class);
    add(new Elements.CreateCalledMethodStatisticByClassProvider(), CalledMethodStatisticByClassProvider.class);
    add(new Elements.CreateCalledMethodStatisticByClassLoaderProvider(), CalledMethodStatisticByClassLoaderProvider.class);
    add(new Elements.CreateCalledMethodStatisticByPackageProvider(), CalledMethodStatisticByPackageProvider.class);
    add(new Elements.CreateCalledThreadIdStatisticProvider(), CalledThreadIdStatisticProvider.class);
    add(new Elements.CreateCallingThreadIdStatisticProvider(), CallingThreadIdStatisticProvider.class);
    add(new Elements.CreateCalledThreadNameStatisticProvider(), CalledThreadNameStatisticProvider.class);
    add(new Elements.CreateCallingThreadNameStatisticProvider(), CallingThreadNameStatisticProvider.class);
    add(new Elements.CreateCalledMethodStatisticByPackageTreeProvider(), CalledMethodStatisticByPackageTreeProvider.class);
    // An empty MethodFilter array is passed instead of null, so the element gets a real array of
    // length zero; the filter tree variant below is registered the same way.
    add(new Elements.CreateCalledFilterStatisticProvider(new MethodFilter[0]), CalledFilterStatisticProvider.class);
    add(new Elements.CreateArrayLengthStatisticProvider(), ArrayLengthStatisticProvider.class);
    add(new Elements.CreateArrayLengthHistogramProvider(), ArrayLengthHistogramProvider.class);
    add(new Elements.CreateCalledArrayLengthHistogramProvider(), CalledArrayLengthHistogramProvider.class);
    add(new Elements.CreateCallingArrayLengthHistogramProvider(), CallingArrayLengthHistogramProvider.class);
    add(new Elements.CreateCalledArrayLengthStatisticProvider(), CalledArrayLengthStatisticProvider.class);
    add(new Elements.CreateCallingArrayLengthStatisticProvider(), CallingArrayLengthStatisticProvider.class);
    add(new Elements.CreateCalledThreadAnnotationStatisticProvider(0), CalledThreadAnnotationStatisticProvider.class);
    add(new Elements.CreateCallingThreadAnnotationStatisticProvider(0), CallingThreadAnnotationStatisticProvider.class);
    add(new Elements.CreateCalledFilterTreeProvider(new MethodFilter[0]), CalledFilterTreeProvider.class);
    add(new Elements.CreateMethodParameterStatisticProvider(), MethodParameterStatisticProvider.class);
    add(new Elements.CreateParameterValuesStatisticProvider(), ParameterValuesStatisticProvider.class);
    add(new Elements.CreateMethodInvocationStatisticProvider(), MethodInvocationStatisticProvider.class);
    // The last two registrations cover time series, first for the called view and then for the
    // plain view.
    add(new Elements.CreateCalledTimeSeriesProvider(), CalledTimeSeriesProvider.class);
    add(new Elements.CreateTimeSeriesProvider(), TimeSeriesProvider.class);
  }
}
