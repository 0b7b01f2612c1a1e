package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.alloc.AllocTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;

import java.io.IOException;

/**
 * Implementation of {@link AllocTimeSeriesCollection}.
 */
public class AllocTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<BytesAndObjects> implements
        AllocTimeSeriesCollection {

    /**
     * Creates an empty time series collection.
     *
     * @param resourceName the resource name
     * @throws IOException if an error occurred
     */
    public AllocTimeSeriesCollectionImpl(ResourceName resourceName) throws IOException {
        super(resourceName);
    }

    /**
     * Reads the time series collection.
     *
     * @param reader the reader
     * @param resourceName the resource name
     * @param reporter the progress reporter
     * @throws IOException if an error occurred
     */
    public AllocTimeSeriesCollectionImpl(ResourceReader reader,
                                         ResourceName resourceName,
                                         ProgressReporter reporter) throws IOException {
        super(resourceName, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
    }

    /**
     * Creates the time series collection from the allocation events of the given resource.
     * @return the new time series collection
     */
    public static AllocTimeSeriesCollectionImpl create(ResourceName resourceName,
                                                       ProgressReporter reporter) throws IOException {
        // Starts empty; the series are then built from the snapshot's allocation events through
        // the iterator below.
        AllocTimeSeriesCollectionImpl result = new AllocTimeSeriesCollectionImpl(resourceName);
        AllocationValueIterator it = AllocationValueIterator.getEventIterator(resourceName,
                                                                              reporter,
                                                                              I18n.___2("Creating the time series ... (<%> %)"));
        result.createTimeSeries(it);
        return result;
    }

    @Override
    protected void getValuesForValue(long[] values, long elapsed, BytesAndObjects value) {
        // Multiplying by 1000 before dividing keeps precision in integer division: 3 bytes over an
        // elapsed of 2 gives 1500, not 1000. Elapsed must be non-zero or this throws
        // ArithmeticException. Slot 0 holds bytes and slot 1 holds objects.
        values[0] = 1000L * value.getBytes() / elapsed;
        values[1] = 1000L * value.getObjects() / elapsed;
    }

}
