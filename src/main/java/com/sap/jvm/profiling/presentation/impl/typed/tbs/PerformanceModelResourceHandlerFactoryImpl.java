/*
 * Fills this factory with 31 pairings, each linking a creation element from Elements to a provider
 * class, by calling the add method inherited from ProviderResourceHandlerFactory. All registration
 * happens once, in the constructor, and the class keeps no fields of its own, so whatever lookup
 * the base class offers sees exactly this fixed table. Grouping follows the element families:
 * called, calling and thread statistics, then parameter, native, compiled and time-series
 * providers.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Default implementation of a {@link ResourceHandlerFactory}.
 * 
 * 
 */
public final class PerformanceModelResourceHandlerFactoryImpl extends
		ProviderResourceHandlerFactory {
	/**
	 * Constructs a new instance of {@link PerformanceModelResourceHandlerFactoryImpl}.
	 */
	public PerformanceModelResourceHandlerFactoryImpl() {
		// Each add call passes a freshly built creation element first and the matching provider
		// class second; the two must stay consistent, so renaming or replacing a provider means
		// changing both arguments of the same call.
		add(new Elements.CreateCalledMethodStatisticProvider(),
				CalledMethodStatisticProvider.class);
		add(new Elements.CreateCalledMethodTreeProvider(),
				CalledMethodTreeProvider.class);
		add(new Elements.CreateCallingMethodTreeProvider(),
				CallingMethodTreeProvider.class);
		add(new Elements.CreateThreadIdStatisticProvider(),
				ThreadIdStatisticProvider.class);
		add(new Elements.CreateThreadNameStatisticProvider(),
				ThreadNameStatisticProvider.class);
		// This thread annotation element is built with the int argument 0, and the calling and
		// called annotation variants further down receive the same 0, so changing one of them
		// without the others makes the three registrations differ.
		add(new Elements.CreateThreadAnnotationStatisticProvider(0),
				ThreadAnnotationStatisticProvider.class);
		add(new Elements.CreateCalledMethodStatisticByClassProvider(),
				CalledMethodStatisticByClassProvider.class);
		add(new Elements.CreateCalledMethodStatisticByClassLoaderProvider(),
				CalledMethodStatisticByClassLoaderProvider.class);
		add(new Elements.CreateCalledMethodStatisticByPackageTreeProvider(),
				CalledMethodStatisticByPackageTreeProvider.class);
		add(new Elements.CreateCalledMethodStatisticByPackageProvider(),
				CalledMethodStatisticByPackageProvider.class);
		// The filter-based elements are constructed with an empty MethodFilter array rather than
		// null, so the registered element always holds an array, even though it has no entries.
		add(new Elements.CreateCalledFilterStatisticProvider(new MethodFilter[] {}),
				CalledFilterStatisticProvider.class);
		// The tree variant receives its own new empty array instead of sharing the one above, so
		// the two registrations hold separate array objects.
		add(new Elements.CreateCalledFilterTreeProvider(new MethodFilter[] {}),
				CalledFilterTreeProvider.class);
		add(new Elements.CreateCallingThreadIdStatisticProvider(),
				CallingThreadIdStatisticProvider.class);
		add(new Elements.CreateCallingThreadNameStatisticProvider(),
				CallingThreadNameStatisticProvider.class);
		add(new Elements.CreateCallingThreadAnnotationStatisticProvider(0),
				CallingThreadAnnotationStatisticProvider.class);
		add(new Elements.CreateCallingMethodStatisticByClassProvider(),
				CallingMethodStatisticByClassProvider.class);
		add(new Elements.CreateCallingMethodStatisticByClassLoaderProvider(),
				CallingMethodStatisticByClassLoaderProvider.class);
		add(new Elements.CreateCallingMethodStatisticByPackageProvider(),
				CallingMethodStatisticByPackageProvider.class);
		add(new Elements.CreateCallingMethodStatisticByPackageTreeProvider(),
				CallingMethodStatisticByPackageTreeProvider.class);
		add(new Elements.CreateCallingMethodStatisticProvider(),
				CallingMethodStatisticProvider.class);
		add(new Elements.CreateMethodParameterStatisticProvider(),
				MethodParameterStatisticProvider.class);
		add(new Elements.CreateNativeVsNonNativeProvider(),
				NativeVsNonNativeProvider.class);
		add(new Elements.CreateParameterValuesStatisticProvider(),
				ParameterValuesStatisticProvider.class);
		add(new Elements.CreateMethodInvocationStatisticProvider(),
				MethodInvocationStatisticProvider.class);
		add(new Elements.CreateCalledThreadNameStatisticProvider(),
				CalledThreadNameStatisticProvider.class);
		add(new Elements.CreateCalledThreadIdStatisticProvider(),
				CalledThreadIdStatisticProvider.class);
		add(new Elements.CreateCalledThreadAnnotationStatisticProvider(0),
				CalledThreadAnnotationStatisticProvider.class);
		add(new Elements.CreateCompiledVsInterpretedProvider(),
				CompiledVsInterpretedProvider.class);
		add(new Elements.CreateDetailedCompiledVsInterpretedProvider(),
				DetailedCompiledVsInterpretedProvider.class);
		add(new Elements.CreateTimeSeriesProvider(), TimeSeriesProvider.class);
		// The time-series pair is registered last; since every call runs in order within the
		// constructor, all 31 pairings are present before the constructor returns.
		add(new Elements.CreateCalledTimeSeriesProvider(),
				CalledTimeSeriesProvider.class);
	}
}
