/*
 * Builds and stores a statistic keyed by thread id and name, with self and total TimeAndCount
 * values for blocked synchronization. create feeds one pass of synchronization events to a thread
 * id statistic creator and returns the filled statistic. The reader constructor instead loads what
 * write stored, after the protected constructor has set the columns and serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockedCallingThreadIdStatisticImpl extends
    SelfAndTotalValueStatisticImpl<ThreadIdAndName, TimeAndCount> implements BlockedCallingThreadIdStatistic {
  
  protected BlockedCallingThreadIdStatisticImpl(ResourceName name) {
    // Thread id and name key column, then two TimeAndCount value columns; the TimeAndCount
    // serializer must match between write and a later read.
    super(name, new ThreadIdAndNameColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(),
        new TimeAndCountSerializer());
  }
  
  public BlockedCallingThreadIdStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, I18n.___2("Reading the blocked thread statistic ... (<%> %)"), reporter);
  }
  
  public static BlockedCallingThreadIdStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // A single iterator, not an array: this creator consumes one event stream.
    SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter,
        I18n.___2("Creating the blocked thread statistic ... (<%> %)"), false);
    BlockedCallingThreadIdStatisticImpl result = new BlockedCallingThreadIdStatisticImpl(name);
    new CalledCallingThreadIdStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // The messages match those of BlockedCallingThreadNameStatisticImpl, so progress output alone
    // does not tell the two apart.
    super.write(writer, I18n.___2("Writing the blocked thread statistic ... (<%> %)"), reporter);
  }
  
}
