/*
 * Builds the lookup from provider-creation element types to the performance provider classes that
 * serve them. All registrations happen in the constructor, so the full set exists as soon as the
 * factory is constructed. Each add call pairs exactly one imported create type with one provider
 * class of this package. Providers that read their own element back out of the resource name rely
 * on this pairing: ThreadAnnotationStatisticProvider, for example, casts the last element to
 * CreateThreadAnnotationStatisticProvider.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledFilterStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledFilterTreeProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodTreeProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByClassProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodTreeProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadIdStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadNameStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCompiledVsInterpretedProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateDetailedCompiledVsInterpretedProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateMethodInvocationStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateMethodParameterStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateNativeVsNonNativeProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateParameterValuesStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadIdStatisticProvider;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadNameStatisticProvider;

/**
 * Registers the providers of the performance hotspot presentation model.
 * 
 */
public final class PerformanceModelResourceHandlerFactoryImpl extends
    ProviderResourceHandlerFactory {

  /**
   * Standard constructor. Stores mappings from create names to providers.
   */
  public PerformanceModelResourceHandlerFactoryImpl() {
    // Each call takes the create-element type first and the provider class second; swapping the
    // arguments or pairing the wrong types would send a resource to a provider that expects a
    // different element.
    add(CreateCalledMethodStatisticProvider.class,
        CalledMethodStatisticProvider.class);
    // The called and calling method trees are two separate pairs, each with its own create type,
    // so each direction has to be registered on its own.
    add(CreateCalledMethodTreeProvider.class, CalledMethodTreeProvider.class);
    add(CreateCallingMethodTreeProvider.class, CallingMethodTreeProvider.class);
    // These three thread statistics (by id, name and annotation) have counterparts below for the
    // called and calling views; each of those is a separate pair too.
    add(CreateThreadIdStatisticProvider.class, ThreadIdStatisticProvider.class);
    add(CreateThreadNameStatisticProvider.class,
        ThreadNameStatisticProvider.class);
    // ThreadAnnotationStatisticProvider casts the last resource element to this create type in
    // order to find its annotation slot, so the two must stay paired.
    add(CreateThreadAnnotationStatisticProvider.class,
        ThreadAnnotationStatisticProvider.class);
    // The called-method breakdowns by class, class loader, package tree and package each have
    // their own create type and provider class.
    add(CreateCalledMethodStatisticByClassProvider.class,
        CalledMethodStatisticByClassProvider.class);
    add(CreateCalledMethodStatisticByClassLoaderProvider.class,
        CalledMethodStatisticByClassLoaderProvider.class);
    add(CreateCalledMethodStatisticByPackageTreeProvider.class,
        CalledMethodStatisticByPackageTreeProvider.class);
    add(CreateCalledMethodStatisticByPackageProvider.class,
        CalledMethodStatisticByPackageProvider.class);
    // The filter-based statistic and the filter-based tree are separate registrations, one for
    // each view.
    add(CreateCalledFilterStatisticProvider.class,
        CalledFilterStatisticProvider.class);
    add(CreateCalledFilterTreeProvider.class, CalledFilterTreeProvider.class);
    // These calling-side thread pairs mirror the called-side thread pairs registered near the end
    // of the constructor.
    add(CreateCallingThreadIdStatisticProvider.class,
        CallingThreadIdStatisticProvider.class);
    add(CreateCallingThreadNameStatisticProvider.class,
        CallingThreadNameStatisticProvider.class);
    add(CreateCallingThreadAnnotationStatisticProvider.class,
        CallingThreadAnnotationStatisticProvider.class);
    // The calling-method breakdowns mirror the called-method ones registered above, with one pair
    // per grouping.
    add(CreateCallingMethodStatisticByClassProvider.class,
        CallingMethodStatisticByClassProvider.class);
    add(CreateCallingMethodStatisticByClassLoaderProvider.class,
        CallingMethodStatisticByClassLoaderProvider.class);
    add(CreateCallingMethodStatisticByPackageProvider.class,
        CallingMethodStatisticByPackageProvider.class);
    add(CreateCallingMethodStatisticByPackageTreeProvider.class,
        CallingMethodStatisticByPackageTreeProvider.class);
    add(CreateCallingMethodStatisticProvider.class,
        CallingMethodStatisticProvider.class);
    add(CreateMethodParameterStatisticProvider.class,
        MethodParameterStatisticProvider.class);
    // NativeVsNonNativeProvider builds its own method filters when it names its statistic; the
    // only thing it needs from this mapping is to be created for a resource carrying this create
    // element.
    add(CreateNativeVsNonNativeProvider.class, NativeVsNonNativeProvider.class);
    // ParameterValuesStatisticProvider adds its statistic beside its own element, so it needs to
    // be reached through this create type.
    add(CreateParameterValuesStatisticProvider.class,
        ParameterValuesStatisticProvider.class);
    add(CreateMethodInvocationStatisticProvider.class,
        MethodInvocationStatisticProvider.class);
    add(CreateCalledThreadNameStatisticProvider.class,
        CalledThreadNameStatisticProvider.class);
    add(CreateCalledThreadIdStatisticProvider.class,
        CalledThreadIdStatisticProvider.class);
    add(CreateCalledThreadAnnotationStatisticProvider.class,
        CalledThreadAnnotationStatisticProvider.class);
    // The plain and the detailed compiled-versus-interpreted views are distinct pairs, even though
    // they cover the same topic.
    add(CreateCompiledVsInterpretedProvider.class,
        CompiledVsInterpretedProvider.class);
    add(CreateDetailedCompiledVsInterpretedProvider.class,
        DetailedCompiledVsInterpretedProvider.class);
  }

}
