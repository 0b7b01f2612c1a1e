/*
 * Keeps blocking time and count per blocked thread name, keyed by UTF8String with TimeAndCount
 * values. Loading runs through the reader constructor. create instead walks synchronization events
 * and passes them to a shared thread-name creator, which does the grouping. Threads that share a
 * name land in the same UTF8String key, whereas the thread-id statistic keys on ThreadIdAndName.
 * The protected constructor wires the columns and serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Contains the blocking time and count per blocked thread name.
 *
 */
public final class BlockedThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String,TimeAndCount>
                                                  implements BlockedThreadNameStatistic
{
    /**
     * Empty statistic keyed by plain UTF8String names, the same key column type that the
     * annotation statistic uses.
     */
    protected BlockedThreadNameStatisticImpl(ResourceName name)
    {
        super(name,
              new UTF8StringColumn(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());
    }
    
    public BlockedThreadNameStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);
        // Runs after this(name) so the columns can decode rows; the text is progress output only.
        read(reader, I18n.___2("Reading the blocked thread name statistic ... (<%> %)"), reporter);
    }
    
    public static BlockedThreadNameStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // Event source and trailing false argument are the same as for the id statistic; only the
        // creation text differs.
        SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter, I18n.___2("Creating the blocked thread name statistic ... (<%> %)"), false);

        BlockedThreadNameStatisticImpl result = new BlockedThreadNameStatisticImpl(name);

        // The thread-name creator pulls the name from each event and accumulates the value under
        // it, so every event from a thread with that name goes to one row.
        new ThreadNameStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
        
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // Inherited write, with a progress text specific to thread names.
        write(writer, I18n.___2("Writing the blocked thread name statistic ... (<%> %)"), reporter);
    }
}
