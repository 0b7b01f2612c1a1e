/*
 * Registers the GC data model's resource handlers: three creation elements, each passed together
 * with a provider class, plus a time-series selection element wrapping a new
 * GcTimeSeriesSelection. All registration happens in the constructor through the add methods
 * inherited from ProviderResourceHandlerFactory, so a new GC handler is added here.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.gc.Elements;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;

/* Register handlers for model elements serving the GC data model.
 */
public final class GcModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {
	public GcModelResourceHandlerFactoryImpl() {
		add(new Elements.CreateGcValueStatisticProvider(), GcValueStatisticProvider.class);
		add(new Elements.CreateGcEventValueStatisticProvider(), GcEventValueStatisticProvider.class);
		add(new Elements.CreateTimeSeriesProvider(), GcTimeSeriesProvider.class);

		add(new SelectTimeSeriesElement(new GcTimeSeriesSelection()));
	}
}
