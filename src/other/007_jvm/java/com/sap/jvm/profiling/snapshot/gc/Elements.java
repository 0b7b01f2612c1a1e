package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;

import java.io.IOException;

/**
 * Input elements related to GC snapshot loading.
 */
public class Elements {

    /**
     * Virtual input element that enables the creation of a GC value statistic.
     */
    @ResourceNameElementTag("create gc value statistic for the gc trace")
    public static final class CreateGcValueStatistic extends GenericResourceNameElement {
        // nothing else to do
    }

    /**
     * Virtual input element that enables the creation of a time series collection.
     */
    @ResourceNameElementTag("create time series collection for the gc trace")
    public static final class CreateTimeSeriesCollection extends GenericResourceNameElement {
        // nothing else to do
    }

    /**
     * Snapshot element of a GC trace.
     */
    @ResourceNameElementTag("GC snapshot element")
    public static final class GcSnapshotElement extends GenericSnapshotElement {
        /**
         * Identifies the snapshot by its GC trace id, which is passed unchanged to the generic
         * snapshot element.
         */
        public GcSnapshotElement(int gcTraceId) {
            super(gcTraceId);
        }

        /**
         * Restores the element from a resource stream; all reading is done by the generic snapshot
         * element.
         */
        public GcSnapshotElement(ResourceReader reader) throws IOException {
            super(reader);
        }
    }
}
