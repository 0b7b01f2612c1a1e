/*
 * Produces a time series of TimeAndCount values from the blocking side of the synchronization
 * events of a resource. It uses SynchronizationBlockingEventIteratorImpl as its event source. The
 * collection is either computed once by create or read from storage through the three-argument
 * constructor. Each value becomes a count and a duration scaled by 1000 over the elapsed time.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockingCalledTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<TimeAndCount> 
                                                    implements BlockingCalledTimeSeriesCollection {
    
    /**
     * Empty collection; it gets its points only when create passes events to createTimeSeries.
     */
    public BlockingCalledTimeSeriesCollectionImpl(final ResourceName name) throws IOException {
        super(name);
    }

    /**
     * Reads a stored collection, reporting progress under the reading message.
     */
    public BlockingCalledTimeSeriesCollectionImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
        super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
    }

    /**
     * Iterates the blocking events with a SynchronizationBlockingEventIteratorImpl, which takes no
     * extra flag. The base class builds the points in createTimeSeries.
     */
    public static BlockingCalledTimeSeriesCollectionImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
        final BlockingCalledTimeSeriesCollectionImpl result = new BlockingCalledTimeSeriesCollectionImpl(name);
        final SynchronizationBlockingEventIteratorImpl iterator = new SynchronizationBlockingEventIteratorImpl(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
        result.createTimeSeries(iterator);
        return result;
    }

    @Override
    protected void getValuesForValue(final long[] values, final long elapsed, final TimeAndCount value) {
        // Slot 0 is the count. Slot 1 is duration × 1000 / elapsed, so 45 over 300 gives 45000 /
        // 300 = 150. Integer division truncates, and an elapsed of zero throws
        // ArithmeticException.
        values[0] = value.getCount();
        values[1] = (value.getDuration() * 1000L) / elapsed;
    }

}
