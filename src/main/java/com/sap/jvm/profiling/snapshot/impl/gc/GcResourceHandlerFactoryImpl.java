/*
 * Registers the garbage collection resource types with the snapshot factory machinery, pairing
 * three creating elements with their implementation classes and adding one snapshot element.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

/**
 * {@link SnapshotResourceHandlerFactory} for garbage collection resources of snapshots.
 */
public final class GcResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

    public GcResourceHandlerFactoryImpl() {
        add(new Elements.CreateGcValueStatistic(), GcValueStatisticImpl.class);
        add(new Elements.CreateGcEventValueStatistic(), GcEventValueStatisticImpl.class);
        add(new Elements.CreateTimeSeriesCollection(), GcTimeSeriesCollectionImpl.class);
        // Unlike the calls above, this registration passes no implementation class.
        add(new Elements.GcSnapshotElement(0));
    }

}
