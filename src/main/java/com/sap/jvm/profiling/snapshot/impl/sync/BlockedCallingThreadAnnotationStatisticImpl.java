/*
 * Builds and stores a statistic keyed by thread annotation string, with self and total
 * TimeAndCount values for blocked synchronization, for the one annotation slot taken from the
 * resource name. create feeds the synchronization events to a thread annotation statistic creator,
 * and the reader constructor loads what write stored. The progress messages for reading, creating
 * and writing all come from ThreadAnnotationUtil and depend on the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCallingThreadAnnotationStatisticImpl extends
    SelfAndTotalValueStatisticImpl<UTF8String, TimeAndCount> implements BlockedCallingThreadAnnotationStatistic {

  /**
   * Annotation slot read from the resource name once at construction and returned unchanged by
   * getAnnotationSlot.
   */
  private final int slot;

  protected BlockedCallingThreadAnnotationStatisticImpl(ResourceName name) {
    super(name, new UTF8StringColumn(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(),
        new TimeAndCountSerializer());
    this.slot = SnapshotResouceUtil.getAnnotationSlot(name);
  }

  public BlockedCallingThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
  }

  public static BlockedCallingThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // This creator takes a single iterator, not an array as the method creators do.
    SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter,
        ThreadAnnotationUtil.getCreateText(name), false);
    BlockedCallingThreadAnnotationStatisticImpl result = new BlockedCallingThreadAnnotationStatisticImpl(name);
    new CalledCallingThreadAnnotationStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // Calls the inherited three-argument write, with the text derived from this statistic's own
    // resource name.
    write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
  }

  @Override
  public int getAnnotationSlot() {
    return slot;
  }

}
