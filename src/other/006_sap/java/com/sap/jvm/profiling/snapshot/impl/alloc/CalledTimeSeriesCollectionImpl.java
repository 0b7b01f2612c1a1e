package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;

import java.io.IOException;

/**
 * Contains allocation statistic over time.
 * 
 */
public class CalledTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<BytesAndObjects> implements
        CalledTimeSeriesCollection {
    
    /**
     * Construction: Only sets up the resource name.
     * 
     * @param resourceName name of the time series
     * @throws IOException if the time series could not be initialized
     */
    public CalledTimeSeriesCollectionImpl(ResourceName resourceName) throws IOException {
        super(resourceName);
    }
    
    
    /**
     * Construction: Reads time series from a file.
     * 
     * @param resourceReader reads the data
     * @param resourceName name of the data
     * @param progressReporter to report the progress to
     * @throws IOException if an error occurred when reading
     */
    public CalledTimeSeriesCollectionImpl(ResourceReader resourceReader, ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        // Reading is handed to the base constructor together with its own progress message.
        super(resourceName, resourceReader, progressReporter, I18n.___2("Reading the time series ... (<%> %)"));
    }
    
    /**
     * Construction: Creates the time series data.
     * 
     * @param resourceName name of the time series
     * @param progressReporter to report the progress to
     * @return the created time series
     * @throws IOException if the time series could not be created from the session
     */
    public static CalledTimeSeriesCollectionImpl create(ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        // The collection is built before the event iterator is opened, and either step can end
        // creation with an IOException.
        CalledTimeSeriesCollectionImpl result = new CalledTimeSeriesCollectionImpl(resourceName);

        // A single event iterator is used here, not the array of iterators the statistics use.
        AllocationValueIterator allocationValueIterator = AllocationValueIterator.getEventIterator(resourceName,
                progressReporter, I18n.___2("Creating the time series ... (<%> %)"));

        result.createTimeSeries(allocationValueIterator);

        return result;
    }
    
    
    @Override
    protected void getValuesForValue(long[] values, long deltaMs, BytesAndObjects value) {
        // Each total over deltaMs becomes a per-second rate, multiplied before dividing to keep
        // integer precision: 5,000 heap bytes over 250 ms gives 20,000. Integer division
        // truncates, and a deltaMs of zero throws ArithmeticException. values needs at least four
        // slots, in the order heap bytes, heap objects, stack bytes, stack objects.
        values[0] = (value.getHeapBytes() * 1000L) / deltaMs;
        values[1] = (value.getHeapObjects() * 1000L) / deltaMs;
        values[2] = (value.getStackBytes() * 1000L) / deltaMs;
        values[3] = (value.getStackObjects() * 1000L) / deltaMs;
    }

}
