package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOTimeSeriesCollection;

import java.io.IOException;

/**
 * IO time series
 * <p>The collection holds 7 time series: Total number of open files, Read size,
 * Read operations, Read time, Write size, Write operations and Write time.</p>
 * 
 * 
 */
public class IOTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<IOOperations> implements
                                                                                               IOTimeSeriesCollection {

    /**
     * This is a running balance of opens minus closes across calls, so values must arrive in event
     * order. It can go negative when a close is seen without its open.
     */
    private long openFiles = 0;
    /**
     * Set only by create(). getValuesForValue dereferences it, so a collection built by the
     * reading constructor must not compute values.
     */
    private IOValueIterator iterator = null;

    /** Creates an empty collection. Use the {@link #create(ResourceName, ProgressReporter)} method to fill it.
     * @param name the resource name
     * @throws IOException
     */
    public IOTimeSeriesCollectionImpl(ResourceName name) throws IOException {
        super(name);
    }

    /**
     * Reads a IOTimeSeriesCollection
     * 
     * @param reader
     *            a reader for retrieving the data associated with this
     *            snapshot.
     * @param name the resource name
     * @param reporter the progress reporter
     * @throws IOException
     */
    public IOTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
                    throws IOException {
        super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
    }

    /**
     * Creates an IO time series from an {@link IOValueIterator}.
     * 
     * @param name
     * @param reporter
     * @return the new IO time series
     * @throws IOException
     */
    public static IOTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        IOTimeSeriesCollectionImpl result = new IOTimeSeriesCollectionImpl(name);

        result.iterator = IOValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
        result.createTimeSeries(result.iterator);

        return result;
    }




    @Override
    protected void getValuesForValue(long[] values, long elapsed, IOOperations value) {
            openFiles += value.getOpenCount();
            openFiles -= value.getCloseCount();

            // Synthetic opens for files already open at the start are reported with an open count
            // of 0. The iterator's separate count adds them back into the total of open files.
            values[OPEN_FILES] = iterator.getNrOfSyntheticOpenEvents() + openFiles;
            
            // Each count is scaled by 1000 / elapsed, with the multiplication first to keep
            // precision. For example, 5000 bytes with elapsed 2000 gives 2500. elapsed must be
            // non-zero, or the division throws ArithmeticException.
            values[READ_BYTES_PER_SECOND] = value.getReadBytes() * 1000L / elapsed;
            values[READ_OPERATIONS_PER_SECOND] = value.getReadOperations() * 1000L / elapsed;
            values[READ_TIME_PER_SECOND] = value.getReadTime() * 1000L / elapsed;

            values[WRITTEN_BYTES_PER_SECOND] = value.getWrittenBytes() * 1000L / elapsed;
            values[WRITE_OPERATIONS_PER_SECOND] = value.getWriteOperations() * 1000L / elapsed; 
            values[WRITE_TIME_PER_SECOND] = value.getWriteTime() * 1000L / elapsed;
    }

}
