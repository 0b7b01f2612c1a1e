/*
 * Configures a GC resource handler factory whose constructor registers, with the inherited
 * registry, five element-to-provider pairings and one producer that selects GC time series.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.gc.Elements;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;

/**
 * Registers the GC providers and resource producers.
 * 
 */
public final class GcModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {
  /**
   * Registers all methods for GC profiling.
   */
  public GcModelResourceHandlerFactoryImpl() {
    // providers
    add(new Elements.CreateGcValueStatisticProvider(), GcValueStatisticProvider.class);
    add(new Elements.CreateGcReportProvider(), GcReportProvider.class);
    // The configuration report element is mapped to the same GcReportProvider class as the plain
    // report element, so both kinds of request are served by a report provider.
    add(new Elements.CreateGcConfigurationReportProvider(), GcReportProvider.class);
    add(new Elements.CreateGcEventValueStatisticProvider(), GcEventValueStatisticProvider.class);
    add(new Elements.CreateTimeSeriesProvider(), GcTimeSeriesProvider.class);

    // resource producers
    add(new SelectTimeSeriesElement(new GcTimeSeriesSelection()));
  }
}
