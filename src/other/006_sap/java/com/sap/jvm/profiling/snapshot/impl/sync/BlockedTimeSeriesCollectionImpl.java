/*
 * Turns blocking events into time series of two rates, blocking events and blocked time, each
 * scaled by 1000 and divided by the elapsed interval. The base collection does the reading and the
 * series construction. This class supplies the resource name, the event iterator and the per-value
 * conversion hook, getValuesForValue.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.BlockedTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Wraps the blocking time series into a separate class.
 *
 */
public class BlockedTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<TimeAndCount>
                                             implements BlockedTimeSeriesCollection
{
    public BlockedTimeSeriesCollectionImpl(ResourceName name) throws IOException
    {
        super(name);
    }
    
    public BlockedTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
    }
    
    /**
     * The result is constructed first, so an IOException from its constructor is thrown before any
     * iterator is opened.
     */
    public static BlockedTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        BlockedTimeSeriesCollectionImpl result = new BlockedTimeSeriesCollectionImpl(name);
        
        SynchronizationEventIteratorImpl iterator = new SynchronizationEventIteratorImpl(name, reporter, I18n.___2("Creating the time series ... (<%> %)"), false);
        
        // The base collection walks the iterator and calls getValuesForValue for each value it
        // turns into points.
        result.createTimeSeries(iterator);

        return result;
    }

    @Override
    protected void getValuesForValue(long[] values, long elapsed, TimeAndCount value)
    {
        // The multiplication by 1000 comes before the division to keep precision. For example, a
        // count of 5 over an elapsed of 2000 gives 5000 / 2000 = 2, while a count of 1 over 3000
        // truncates to 0. elapsed must be nonzero, since a long division by zero throws
        // ArithmeticException.
        values[0] = value.getCount()    * 1000L / elapsed; // Blocking events per second
        // Uses the same scaling as the count, so a duration of 300 over an elapsed of 2000 yields
        // 300000 / 2000 = 150.
        values[1] = value.getDuration() * 1000L / elapsed; // Blocked time per second
    }    
}
