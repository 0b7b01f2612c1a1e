/*
 * Keeps blocking time and count per blocked thread, with ThreadIdAndName keys and TimeAndCount
 * values. An instance is either read from stored data or built by create from the synchronization
 * events of the named resource. In create, grouping by thread is delegated to a shared thread-id
 * creator, which fills an empty instance. The protected constructor fixes the key column, the
 * value column and the serializer that reading and writing use.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Contains the blocking time and count per blocked thread id.
 *
 */
public final class BlockedThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName,TimeAndCount>
                                                implements BlockedThreadIdStatistic
{
    /**
     * Produces an empty statistic whose rows are keyed by thread id and name.
     */
    protected BlockedThreadIdStatisticImpl(ResourceName name)
    {
        super(name,
              new ThreadIdAndNameColumnImpl(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());
    }
    
    public BlockedThreadIdStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);
        // Must follow this(name), since read needs the columns and serializer in place; the text
        // serves only as progress output.
        read(reader, I18n.___2("Reading the blocked thread id statistic ... (<%> %)"), reporter);
    }
    
    public static BlockedThreadIdStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // Same event source and trailing false argument as the other blocked statistics; only the
        // creation text differs.
        SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter, I18n.___2("Creating the blocked thread id statistic ... (<%> %)"), false);

        BlockedThreadIdStatisticImpl result = new BlockedThreadIdStatisticImpl(name);

        // The generic creator reads each event's thread from the iterator and adds the value under
        // that thread's key; this class supplies only the empty target.
        new ThreadIdStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
        
        // The returned instance already holds all the sums, because fillInStatistic consumes the
        // iterator before returning.
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // Writes through the inherited method with this statistic's own progress message.
        write(writer, I18n.___2("Writing the blocked thread id statistic ... (<%> %)"), reporter);
    }
}
