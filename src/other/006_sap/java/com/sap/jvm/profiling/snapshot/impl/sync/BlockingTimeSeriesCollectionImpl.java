package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.BlockingTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the time series collection for the synchronization blocking 
 * analysis dump type. For a description of the contained time series see
 * {@link BlockingTimeSeriesCollection}.
 */
public class BlockingTimeSeriesCollectionImpl 
    extends AbstractValueTimeSeriesCollection<TimeAndCount>
    implements BlockingTimeSeriesCollection {

    public BlockingTimeSeriesCollectionImpl(ResourceName id) throws IOException {
        super(id);
    }
    
    /**
     * Reads a blocking time series collection from the given reader.
     */
    public BlockingTimeSeriesCollectionImpl(ResourceReader reader, 
            ResourceName id, ProgressReporter progress) throws IOException {
        super(id, reader, progress, I18n.___2("Reading the time series ... (<%> %)"));
    }
    
    /**
     * Creates a {@link BlockingTimeSeriesCollectionImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking time series collection
     * @param progress
     *            the progress reporter
     * @return the filled blocking time series collection
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingTimeSeriesCollectionImpl create(
        ResourceName id, ProgressReporter progress) throws IOException {
        // The collection is created before the iterator, and createTimeSeries consumes the
        // iterator fully.
        BlockingTimeSeriesCollectionImpl result = new BlockingTimeSeriesCollectionImpl(id);
        SynchronizationBlockingEventIteratorImpl it = 
                new SynchronizationBlockingEventIteratorImpl(id, progress,
                I18n.___2("Creating the time series ... (<%> %)"));
        result.createTimeSeries(it);
        return result;
    }

    @Override
    protected void getValuesForValue(long[] result, long length, TimeAndCount value) {
        // Index 0 holds the count rate and index 1 the duration rate. The long literal makes the
        // product long, and multiplying before dividing keeps precision. For example, count 5 and
        // length 2000 give 5*1000/2000 = 2, and duration 300 and length 1500 give 200. The
        // division truncates, and a length of 0 throws ArithmeticException.
        result[0] = (value.getCount()*1000L) / length;
        result[1] = (value.getDuration()*1000L) / length;
    }
}
