/*
 * Registers the creators for eight statistic, time-series and tree providers under their provider
 * classes with the inherited factory. Each add call pairs a creator object from Elements with the
 * provider class it is filed under, so that class can later be tied to that creator.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.mpt.Elements;

public final class MethodParameterModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {


    /**
     * All registrations happen in the constructor, so every instance carries the same eight pairs.
     */
    public MethodParameterModelResourceHandlerFactoryImpl() {
	add(new Elements.CreateMethodParameterStatisticProvider(), MethodParameterStatisticProvider.class);
	add(new Elements.CreateParameterValuesStatisticProvider(), ParameterValuesStatisticProvider.class);
	add(new Elements.CreateMethodInvocationStatisticProvider(), MethodInvocationStatisticProvider.class);
	add(new Elements.CreateThreadAnnotationStatisticProvider(0), ThreadAnnotationStatisticProvider.class);
	add(new Elements.CreateThreadNameStatisticProvider(), ThreadNameStatisticProvider.class);
	add(new Elements.CreateThreadIdStatisticProvider(), ThreadIdStatisticProvider.class);
	add(new Elements.CreateTimeSeriesProvider(), TimeSeriesProvider.class);
	add(new Elements.CreateCallingMethodTreeProvider(), CallingMethodTreeProvider.class);
    }

}
