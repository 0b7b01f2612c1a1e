/*
 * Fills a final provider resource handler factory at construction: each call to the inherited add
 * pairs a new instance of a presentation-layer creation element with the provider class that
 * belongs to it. The pairs cover called and calling method statistics and trees, groupings by
 * thread id, thread name and thread annotation, by class, class loader and package, filter-based
 * statistics and trees, method parameters and parameter values, invocations, native versus
 * non-native methods, and compiled versus interpreted code. No registration happens after the
 * constructor returns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

public final class PerformanceModelResourceHandlerFactoryImpl extends
		ProviderResourceHandlerFactory {

	/**
	 * Creates the <code>PerformanceModelResourceHandlerFactoryImpl</code>.
	 */
	public PerformanceModelResourceHandlerFactoryImpl() {

		// Elements here is the presentation-layer class from presentation.typed.tbs, not the
		// snapshot Elements class that NativeVsNonNativeProvider uses to name its statistic.
		this.add(new Elements.CreateCalledMethodStatisticProvider(),
				CalledMethodStatisticProvider.class);

		this.add(new Elements.CreateCalledMethodTreeProvider(),
				CalledMethodTreeProvider.class);

		this.add(new Elements.CreateCallingMethodTreeProvider(),
				CallingMethodTreeProvider.class);

		this.add(new Elements.CreateThreadIdStatisticProvider(),
				ThreadIdStatisticProvider.class);

		this.add(new Elements.CreateThreadNameStatisticProvider(),
				ThreadNameStatisticProvider.class);

		// The annotation elements take an int argument, given as 0 here and for the calling and
		// called annotation elements further down.
		this.add(new Elements.CreateThreadAnnotationStatisticProvider(0),
				ThreadAnnotationStatisticProvider.class);

		this.add(new Elements.CreateCalledMethodStatisticByClassProvider(),
				CalledMethodStatisticByClassProvider.class);

		this.add(new Elements.CreateCalledMethodStatisticByClassLoaderProvider(),
				CalledMethodStatisticByClassLoaderProvider.class);

		this.add(new Elements.CreateCalledMethodStatisticByPackageTreeProvider(),
				CalledMethodStatisticByPackageTreeProvider.class);

		this.add(new Elements.CreateCalledMethodStatisticByPackageProvider(),
				CalledMethodStatisticByPackageProvider.class);

		// The filter-based elements require a MethodFilter array and receive an empty one here;
		// the same holds for the filter tree element that follows.
		this.add(new Elements.CreateCalledFilterStatisticProvider(new MethodFilter[0]),
				CalledFilterStatisticProvider.class);
		
		this.add(new Elements.CreateCalledFilterTreeProvider(new MethodFilter[0]),
				CalledFilterTreeProvider.class);

		this.add(new Elements.CreateCallingThreadIdStatisticProvider(),
				CallingThreadIdStatisticProvider.class);

		this.add(new Elements.CreateCallingThreadNameStatisticProvider(),
				CallingThreadNameStatisticProvider.class);

		this.add(new Elements.CreateCallingThreadAnnotationStatisticProvider(0),
				CallingThreadAnnotationStatisticProvider.class);

		this.add(new Elements.CreateCallingMethodStatisticByClassProvider(),
				CallingMethodStatisticByClassProvider.class);

		this.add(new Elements.CreateCallingMethodStatisticByClassLoaderProvider(),
				CallingMethodStatisticByClassLoaderProvider.class);

		this.add(new Elements.CreateCallingMethodStatisticByPackageProvider(),
				CallingMethodStatisticByPackageProvider.class);

		this.add(new Elements.CreateCallingMethodStatisticByPackageTreeProvider(),
				CallingMethodStatisticByPackageTreeProvider.class);

		this.add(new Elements.CreateCallingMethodStatisticProvider(),
				CallingMethodStatisticProvider.class);

		this.add(new Elements.CreateMethodParameterStatisticProvider(),
				MethodParameterStatisticProvider.class);

		// NativeVsNonNativeProvider builds its own native and non-native filters in
		// getStatisticName, so its element needs no filter argument.
		this.add(new Elements.CreateNativeVsNonNativeProvider(),
				NativeVsNonNativeProvider.class);

		this.add(new Elements.CreateParameterValuesStatisticProvider(),
				ParameterValuesStatisticProvider.class);

		this.add(new Elements.CreateMethodInvocationStatisticProvider(),
				MethodInvocationStatisticProvider.class);
		
		this.add(new Elements.CreateCalledThreadNameStatisticProvider(),
				CalledThreadNameStatisticProvider.class);

		this.add(new Elements.CreateCalledThreadIdStatisticProvider(),
				CalledThreadIdStatisticProvider.class);

		this.add(new Elements.CreateCalledThreadAnnotationStatisticProvider(0),
				CalledThreadAnnotationStatisticProvider.class);

		this.add(new Elements.CreateCompiledVsInterpretedProvider(),
				CompiledVsInterpretedProvider.class);

		// The detailed compiled-versus-interpreted provider gets its own element and class,
		// separate from the plain variant above.
		this.add(new Elements.CreateDetailedCompiledVsInterpretedProvider(),
				DetailedCompiledVsInterpretedProvider.class);
	}
}
