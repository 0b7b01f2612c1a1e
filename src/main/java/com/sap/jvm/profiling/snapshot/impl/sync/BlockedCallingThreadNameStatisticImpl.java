/*
 * Builds and stores a statistic keyed by thread name as a UTF8 string, with self and total
 * TimeAndCount values for blocked synchronization. create feeds one pass of synchronization events
 * to a thread name statistic creator. The reader constructor loads what write stored, after the
 * protected constructor has set the columns and serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockedCallingThreadNameStatisticImpl extends
    SelfAndTotalValueStatisticImpl<UTF8String, TimeAndCount> implements BlockedCallingThreadNameStatistic {
  
  protected BlockedCallingThreadNameStatisticImpl(ResourceName name) {
    // Same column layout as the annotation statistic: a UTF8 string key column and two
    // TimeAndCount value columns.
    super(name, new UTF8StringColumn(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(),
        new TimeAndCountSerializer());
  }
  
  public BlockedCallingThreadNameStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // Reuses the messages of BlockedCallingThreadIdStatisticImpl, so the two statistics report
    // progress identically.
    read(reader, I18n.___2("Reading the blocked thread statistic ... (<%> %)"), reporter);
  }
  
  public static BlockedCallingThreadNameStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // A single iterator over this resource's events; this creator takes one stream, not an array.
    SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter,
        I18n.___2("Creating the blocked thread statistic ... (<%> %)"), false);
    BlockedCallingThreadNameStatisticImpl result = new BlockedCallingThreadNameStatisticImpl(name);
    new CalledCallingThreadNameStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    super.write(writer, I18n.___2("Writing the blocked thread statistic ... (<%> %)"), reporter);
  }
  
}
