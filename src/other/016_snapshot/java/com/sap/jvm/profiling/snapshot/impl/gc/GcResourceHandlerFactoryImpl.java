/*
 * Registers the GC snapshot resource handlers with the base factory: six creation elements, each
 * paired with the class that implements the resource it creates, plus the GC snapshot element
 * built with argument 0.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

public final class GcResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

    public GcResourceHandlerFactoryImpl() {
        add(new Elements.CreateGcValueStatistic(), GcValueStatisticImpl.class);
        add(new Elements.CreateGcEventValueStatistic(), GcEventValueStatisticImpl.class);
        add(new Elements.CreateTimeSeriesCollection(), GcTimeSeriesCollectionImpl.class);
        add(new Elements.CreateReportCollection(), GcReportCollectionImpl.class);
        add(new Elements.CreateConfigurationReportCollection(), GcConfigurationReportCollectionImpl.class);
        add(new Elements.CreateGcStatisticAccessor(), GcStatisticAccessorImpl.class);
        // Unlike the others, this element is registered without an implementation class.
        add(new Elements.GcSnapshotElement(0));
    }

}
