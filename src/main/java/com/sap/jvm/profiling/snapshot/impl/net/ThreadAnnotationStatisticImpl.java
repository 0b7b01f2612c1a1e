/*
 * Holds network operations summed per annotation value (a UTF8String) for one thread annotation
 * slot, on top of ValueStatisticImpl. The resource name selects the slot and, through
 * ThreadAnnotationUtil, the progress texts for reading, creating and writing. create walks a
 * NetworkValueIterator and lets the shared ThreadAnnotationStatisticCreator fill the result.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

public final class ThreadAnnotationStatisticImpl extends
        ValueStatisticImpl<UTF8String, NetworkOperations> implements
        ThreadAnnotationStatistic {
    
    /**
     * Sets up only the empty statistic with string key column, operations column and serializer;
     * filling happens afterwards.
     */
    protected ThreadAnnotationStatisticImpl(final ResourceName name) {
        super(name, new UTF8StringColumn(), new NetworkOperationsColumnImpl(),
              new NetworkOperationsSerializer());
    }
    
    public ThreadAnnotationStatisticImpl(final ResourceReader reader,
                                         final ResourceName name,
                                         final ProgressReporter reporter)
            throws IOException {
        this(name);
        // The progress text is derived from the resource name, so each annotation slot's statistic
        // reports its own message.
        read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
    }
    
    public static ThreadAnnotationStatisticImpl create(final ResourceName name,
                                                       final ProgressReporter reporter)
            throws IOException {
        final NetworkValueIterator it;
        it = new NetworkValueIterator(name, reporter, ThreadAnnotationUtil
                .getCreateText(name));
        
        final ThreadAnnotationStatisticImpl result;
        result = new ThreadAnnotationStatisticImpl(name);
        
        // The generic creator does the grouping by annotation value; this class only supplies the
        // iterator and the empty target.
        new ThreadAnnotationStatisticCreator<NetworkOperations>()
                .fillInStatistic(result, it);
        
        return result;
    }
    
    public void write(final ResourceWriter writer,
                      final ProgressReporter reporter)
            throws IOException {
        // The name is not stored here, so the inherited getResourceName supplies it for the write
        // text.
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()),
              reporter);
    }
    
    public int getAnnotationSlot() {
        // Recomputed from the resource name on every call rather than cached.
        return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    }
}
